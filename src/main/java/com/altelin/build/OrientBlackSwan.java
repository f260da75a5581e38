/*
 * Holds one more build flavor's settings as interface constants under the field names that Generic
 * also uses. Theme colors 4, 12, 13 and 14 all share the value #A40F04, and colors 5 to 11 match
 * Generic's. The default menu leads with Store and the teacher menu with Redeem. The flavor
 * supplies its own store class, while the remaining switches and labels keep the generic values.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.OrientBlackSwanStore;

/**
 * Fields declared here hide any fields of the same name inherited from PackageNames.
 */
public interface OrientBlackSwan extends PackageNames {
    String PACKAGE_NAME = "com.b2c.orientblackswan";
    boolean IS_ACE_BUILD = false;
    boolean ASK_PASSWORD_ON_LOGOUT = false;
    String APPLICATION_NAME = "Ignitor";
    boolean CLOSE_NAVIGATION_DRAWER = true;

    /**
     * theme
     */
    String THEME_COLOR_1 = "#ED1C24";
    String THEME_COLOR_2 = "#00142b";
    String THEME_COLOR_3 = "#636363";
    String THEME_COLOR_4 = "#A40F04";
    String THEME_COLOR_5 = "#4e4e4e";
    String THEME_COLOR_6 = "#e7e9ee";
    String THEME_COLOR_7 = "#bcbdbf";
    String THEME_COLOR_8 = "#ec5564";
    String THEME_COLOR_9 = "#63b4e3";
    String THEME_COLOR_10 = "#4CAF50";
    String THEME_COLOR_11 = "#cccccc";
    String THEME_COLOR_12 = "#A40F04";
    String THEME_COLOR_13 = "#A40F04";
    String THEME_COLOR_14 = "#A40F04";

    // Screen Navigation items
    String[] NAVIGATION_MENU_ITEMS_TEACHER = { "Redeem", "Profile", "Settings", "Scan QrCode", "Dashboard", "Contact Us", "Logout" };
    String[] NAVIGATION_MENU_ITEMS = { "Store", "Profile", "Redeem", "Settings", "Support", "Logout" };

    boolean SHOW_DEFAULT_LOADING_PAGE = true;
    boolean SHOW_BOOK_ICON = true;
    boolean ASSESSMENT_LANDING_FRAGMENT_ENABLED = true;
    /**
     * A single OrientBlackSwanStore, made when the interface is initialized and shared by all
     * readers of store.
     */
    AbstractStore store = new OrientBlackSwanStore();

    boolean ENABLE_SAVE_AND_SEND_ANNOTATIONS = false;

    boolean DISABLE_OLYMPIAD_TEST_RESULTS = false;
    boolean DISABLE_IIT_TEST_RESULTS = false;

    /**
     * Has the compile-time value "/data/data/com.b2c.orientblackswan".
     */
    String PROFILE_PIC_LOCATION = "/data/data/" + PACKAGE_NAME;

    String PROGRESS_BAR_PROGRESS = "#999999";
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";

    String BOOK_SHELF_TEXT = "MY BOOKS";

    String CHAPTERS_NAME = "CHAPTERS";
    String TOPICS_NAME = "TOPICS";

    boolean SHOW_CHAPTER_INDEX = true;

    /**
     * ConfigFactory gives this build name a standard license with a holder string that differs
     * from the MSG and GENERIC branches.
     */
    BuildName BUILD_NAME = BuildName.ORIENT_BLACK_SWAN;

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
    /**
     * This path and the next two all resolve to one class name,
     * "com.mytopicbrowser.SampleHitBooks".
     */
    public static final String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
    public static final String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
    public static final String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
}
