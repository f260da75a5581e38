/*
 * Holds one build flavor's settings as interface constants: package and display name, fourteen
 * theme colors, drawer menu labels for the default and teacher roles, feature switches, screen
 * labels and one store object. Every field is implicitly public, static and final. Constant-valued
 * ones are compile-time constants, so code that reads them embeds their values.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.AltelinStore;

/**
 * Fields declared here hide any fields of the same name inherited from PackageNames.
 */
public interface Generic extends PackageNames {
    String PACKAGE_NAME = "com.ignitor.home";

    boolean IS_ACE_BUILD = false;

    boolean ASK_PASSWORD_ON_LOGOUT = false;
    String APPLICATION_NAME = "Ignitor";
    boolean CLOSE_NAVIGATION_DRAWER = true;

    /**
     * theme
     */
    String THEME_COLOR_1 = "#3f51b5";
    String THEME_COLOR_2 = "#1a237e";
    String THEME_COLOR_3 = "#8c9eff";
    String THEME_COLOR_4 = "#ec5564";
    String THEME_COLOR_5 = "#4e4e4e";
    String THEME_COLOR_6 = "#e7e9ee";
    String THEME_COLOR_7 = "#bcbdbf";
    String THEME_COLOR_8 = "#ec5564";
    String THEME_COLOR_9 = "#63b4e3";
    String THEME_COLOR_10 = "#4CAF50";
    String THEME_COLOR_11 = "#cccccc";
    String THEME_COLOR_12 = "#A9A9A9";
    String THEME_COLOR_13 = "#008000";
    String THEME_COLOR_14 = "#BC3CBC";//heavenly purple

    // Screen Navigation items
    String[] NAVIGATION_MENU_ITEMS = {
            "Notes","Redeem","Store","Profile","Settings","Scan QrCode","Contact Us","Logout"
    };
    /**
     * The teacher list is the default list plus Portal and Dashboard, inserted after Scan QrCode.
     * Only the array reference is final, so a change to any element is seen by every reader.
     */
    String[] NAVIGATION_MENU_ITEMS_TEACHER = {
            "Notes","Redeem","Store","Profile","Settings",
            "Scan QrCode","Portal","Dashboard","Contact Us","Logout"
    };

    boolean SHOW_DEFAULT_LOADING_PAGE = true;
    boolean SHOW_BOOK_ICON = true;
    boolean ASSESSMENT_LANDING_FRAGMENT_ENABLED = true;
    /**
     * Created once, when the interface is initialized. Every reader of store shares this single
     * AltelinStore instance.
     */
    AbstractStore store = new AltelinStore();

    boolean ENABLE_SAVE_AND_SEND_ANNOTATIONS = false;

    boolean DISABLE_OLYMPIAD_TEST_RESULTS = false;
    boolean DISABLE_IIT_TEST_RESULTS = false;

    /**
     * Joined at compile time to "/data/data/com.ignitor.home", so this path follows any change to
     * PACKAGE_NAME.
     */
    String PROFILE_PIC_LOCATION = "/data/data/" + PACKAGE_NAME;

    String PROGRESS_BAR_PROGRESS = "#999999";
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";

    String BOOK_SHELF_TEXT = "MY BOOKS";

    String CHAPTERS_NAME = "CHAPTERS";
    String TOPICS_NAME = "TOPICS";

    boolean SHOW_CHAPTER_INDEX = true;

    /**
     * ConfigFactory gives a standard license when Constants.BUILD_NAME holds BuildName.GENERIC.
     */
    BuildName BUILD_NAME = BuildName.GENERIC;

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
     * This path and the next two all resolve to "com.mytopicbrowser.SampleHitBooks".
     */
    public static final String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
    public static final String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
    public static final String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = TOPIC_BROWSER_PACKAGE_NAME + ".SampleHitBooks";
}
