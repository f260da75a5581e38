/*
 * Holds a build flavor's settings as interface constants under the shared field names: package and
 * app name, fourteen theme colors, default and teacher menu labels, feature switches, shelf and
 * section labels, and a store instance. All are implicitly public, static and final. Its
 * CHAPTERS_NAME reads CONTENTS where Generic uses CHAPTERS, and its other switches match the
 * generic values.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.OxfordFajarStore;

public interface OxfordFajar extends PackageNames {
    String PACKAGE_NAME = "com.b2c.oxfordfajar";
    boolean IS_ACE_BUILD = false;
    boolean ASK_PASSWORD_ON_LOGOUT = false;
    String APPLICATION_NAME = "Ignitor";
    boolean CLOSE_NAVIGATION_DRAWER = true;

    /**
     * theme
     */
    String THEME_COLOR_1 = "#002147";
    /**
     * Colors 5 to 12 match Generic's. Colors 1 to 4, 13 and 14 are this flavor's own.
     */
    String THEME_COLOR_2 = "#00142b";
    String THEME_COLOR_3 = "#7D848A";
    String THEME_COLOR_4 = "#68a1db";
    String THEME_COLOR_5 = "#4e4e4e";
    String THEME_COLOR_6 = "#e7e9ee";
    String THEME_COLOR_7 = "#bcbdbf";
    String THEME_COLOR_8 = "#ec5564";
    String THEME_COLOR_9 = "#63b4e3";
    String THEME_COLOR_10 = "#4CAF50";
    String THEME_COLOR_11 = "#cccccc";
    String THEME_COLOR_12 = "#A9A9A9";
    String THEME_COLOR_13 = "#39b998";
    String THEME_COLOR_14 = "#9965cc";//heavenly purple

    // Screen Navigation items
    String[] NAVIGATION_MENU_ITEMS_TEACHER = { "Notes","Redeem","Profile","Settings",
                                               "Scan QrCode","Portal","Dashboard","Contact Us","Logout"  };
    /**
     * The default list keeps Store and leaves out the teacher list's Scan QrCode, Portal and
     * Dashboard. Redeem sits after Profile here but before it in the teacher list.
     */
    String[] NAVIGATION_MENU_ITEMS = { "Notes","Store","Profile","Redeem","Settings","Contact Us","Logout" };

    boolean SHOW_DEFAULT_LOADING_PAGE = true;
    boolean SHOW_BOOK_ICON = true;
    boolean ASSESSMENT_LANDING_FRAGMENT_ENABLED = true;
    /**
     * A shared OxfordFajarStore instance, built once when the interface is initialized.
     */
    AbstractStore store = new OxfordFajarStore();

    boolean ENABLE_SAVE_AND_SEND_ANNOTATIONS = false;

    boolean DISABLE_OLYMPIAD_TEST_RESULTS = false;
    boolean DISABLE_IIT_TEST_RESULTS = false;

    /**
     * Equals "/data/data/com.b2c.oxfordfajar" at compile time.
     */
    String PROFILE_PIC_LOCATION = "/data/data/" + PACKAGE_NAME;

    String PROGRESS_BAR_PROGRESS = "#999999";
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";

    String BOOK_SHELF_TEXT = "MY BOOKS";

    String CHAPTERS_NAME = "CONTENTS";
    String TOPICS_NAME = "TOPICS";

    boolean SHOW_CHAPTER_INDEX = true;

    /**
     * This is the value tested by ConfigFactory's second branch, which gives a standard license.
     */
    BuildName BUILD_NAME = BuildName.OXFORD_FAZAR;

    String DEFAULT_VIDEO_PASSWORD = "<VIDEO_PASSWORD>";

    String PARENT_LOGIN_URL_PATH = "";
    String DASHBOARD_URL_PATH = "";

    boolean ALWAYS_VERIFY_MOBILE = false;

    boolean DISABLE_SCREEN_NAME_CHANGE = true;//The value should be true to disable the Screen name

    boolean DISABLE_FORUMS = true;//The value should be true to disable the forums

    boolean OFFICE_365_LOGIN_ENABLED = false;

    boolean ENABLE_LIVEPAGE_PLAYLIST = true;

    boolean ALLOW_SCREENSHOT = true;// True If you want to allow Screenshot/Other screen recording

    public static final String TOPIC_BROWSER_PACKAGE_NAME = "com.mytopicbrowser";
    public static final String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
    public static final String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
    /**
     * This path and the two above all evaluate to "com.mytopicbrowser.SampleHitBooks".
     */
    public static final String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
}
