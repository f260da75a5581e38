/*
 * Stores one user's app settings: license agreement, last purchase time, server URLs, the
 * autologin token, login flags, reading positions in EPUB and PDF books, device id and profile
 * data. Callers first go through getInstance, which re-runs Initialize on every call, so the
 * backing file follows whatever user id USER_INFO holds at that moment. Every getter and setter
 * then works on mPrefs. Setters save with apply, except setAutologinToken, which uses commit.
 * Book-position keys join a prefix, "#" and the book id, so each book keeps its own entry.
 */
package com.altelin.ignitor.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton over one SharedPreferences file per user. The file is named after the "altelin_id"
 * stored in the "USER_INFO" file, or is the default preferences file when no id is stored.
 */
public class Preferences {

    /**
     * Public so callers can read and write it through getBoolean or writePreference; the typed
     * getter below falls back to -1.
     */
    public static final String LAST_SELECTED_COURSE_POSITION = "LAST_SELECTED_COURSE_POSITION";
    private static final String LAST_CONTENT_PURCHASED = "LAST_CONTENT_PURCHASED";
    private static final String IS_AGREED = "IS_AGREE";
    private static final String EPUB_CHAPTER_POSITION = "LAST_SELECTED_CHAPTER_EPUB";
    private static final String LAST_READ_BOOK_ID = "LAST_READ_BOOK_ID";
    private static final String EPUB_TOPIC_POSITION = "LAST_READ_TOPIC_EPUB";
    private static final String PDF_TOPIC = "PDF_TOPIC";
    private static final String TIMES_URL = "TIMES_URL";
    private static final String AUTOLOGIN_TOKEN = "AUTOLOGIN_TOKEN";
    /**
     * These three keys are public. STAY_SIGNED_IN has no typed accessor in this class, so callers
     * reach it only through writePreference and getBoolean.
     */
    public static final String IS_PASSWORD_CHANGED = "IS_PASSWORD_CHANGED";
    public static final String FIRST_LOGIN_ATTEMPT = "FIRST_LOGIN_ATTEMPT";
    public static final String STAY_SIGNED_IN = "STAY_SIGNED_IN";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String ALTELIN_ID = "ALTELIN_ID";
    private static final String STORE_URL = "STORE_URL";
    private static final String EMAIL = "EMAIL";
    private static final String MOBILE = "MOBILE";
    private static final String USER_PROFILE_NAME = "USER_PROFILE_NAME";
    private static final String USER_PROFILE_IMAGE_URL = "USER_PROFILE_IMAGE_URL";
    private static final String IS_MYLESTONE_LOGIN = "IS_MYLESTONE_LOGIN";
    private static final String USER_PROFILE_GRADE = "USER_PROFILE_GRADE";
    private static final String USER_AGREEMENT_DISPLAY = "USER_AGREEMENT_DISPLAY";
    /**
     * The one shared instance. It is replaced only when it is null or when a caller forces a new
     * one.
     */
    private static Preferences mInstance;
    /**
     * Null until Initialize runs. Every getter and setter dereferences it, so calls must come
     * through getInstance.
     */
    private SharedPreferences mPrefs;
    private Context mContext;
    private String mAltelinId;

    /**
     * getInstance passes the application context here, so the instance does not hold onto a
     * short-lived Activity.
     */
    private Preferences(Context pContext) {
        mContext = pContext;
    }

    /**
     * A true pForceNew always builds a new instance. Either way Initialize runs again, so the
     * instance is pointed at the file of the currently stored user even when it is reused.
     */
    public static Preferences getInstance(Context pContext, boolean pForceNew) {
        if (pForceNew || null == mInstance) {
            mInstance = new Preferences(pContext.getApplicationContext());
        }

        mInstance.Initialize(pContext);
        return mInstance;
    }

    /**
     * Same as the two-argument form with pForceNew false; an existing instance is reused, but its
     * file is re-chosen.
     */
    public static Preferences getInstance(Context pContext) {
        if (null == mInstance) {
            mInstance = new Preferences(pContext.getApplicationContext());
        }

        mInstance.Initialize(pContext);
        return mInstance;
    }

    public void Initialize(Context pContext) {
        mContext = pContext.getApplicationContext();
        // This "altelin_id" entry in USER_INFO is a separate value from the ALTELIN_ID key that
        // setAltelinId writes into the per-user file. Changing that key does not change which file
        // is chosen here.
        String userId = pContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("altelin_id", null);
        // Null and empty ids both fall back to the default file. For example, an id "u42" selects
        // the file "u42".
        if (userId != null && !userId.isEmpty()) {
            mPrefs = pContext.getSharedPreferences(userId, Context.MODE_PRIVATE);
        } else {

            mPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        }
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a getter
     * called right after sees the new value.
     */
    public void writePreference(String pKey, String pValue) {
        SharedPreferences.Editor vEditor = this.mPrefs.edit();
        vEditor.putString(pKey, pValue);
        vEditor.apply();
    }

    public void writePreference(final String pKey, boolean pFlag) {
        SharedPreferences.Editor vEditor = this.mPrefs.edit();
        vEditor.putBoolean(pKey, pFlag);
        vEditor.apply();
    }

    public void writePreference(final String pKey, int pTimes) {
        SharedPreferences.Editor vEditor = this.mPrefs.edit();
        vEditor.putInt(pKey, pTimes);
        vEditor.apply();
    }


    public String getString(String pKey, String pDefault) {
        return mPrefs.getString(pKey, pDefault);
    }

    public boolean getBoolean(String pKey, boolean defaultValue) {
        return mPrefs.getBoolean(pKey, defaultValue);
    }

    public boolean getIsLicenseAgreed() {
        return mPrefs.getBoolean(IS_AGREED, false);
    }

    public void setIsLicenseAgreed(boolean isAgree) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(IS_AGREED, isAgree);
        editor.apply();
    }

    public long getPrevLastPurchaseTime() {
        return mPrefs.getLong(LAST_CONTENT_PURCHASED, 0);
    }

    public void setLastPurchaseTime(long lastPurchaseTime) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(LAST_CONTENT_PURCHASED, lastPurchaseTime);
        editor.apply();
    }

    public void setTimesUrl(String timesUrl) {
        writePreference(TIMES_URL, timesUrl);
    }

    public String getTimesUrl() {
        return mPrefs.getString(TIMES_URL, "");
    }

    public void setStoreUrl(String storeUrl) {
        writePreference(STORE_URL, storeUrl);
    }

    public String getStoreUrl() {
        return mPrefs.getString(STORE_URL, "");
    }

    public String getAutologinToken() {
        return mPrefs.getString(AUTOLOGIN_TOKEN, "");
    }

    /**
     * Unlike the other setters, commit writes to disk before returning. Its boolean result is not
     * used.
     */
    public void setAutologinToken(String pAutologinToken) {

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(AUTOLOGIN_TOKEN, pAutologinToken);
        editor.commit();
    }

    public void setIsPasswordChanged(boolean pIsPasswordChanged) {
        writePreference(IS_PASSWORD_CHANGED, pIsPasswordChanged);
    }

    public boolean getIsPasswordChanged() {

        return mPrefs.getBoolean(IS_PASSWORD_CHANGED, false);
    }

    public void setFirstLoginAttempt(boolean pFirstLoginAttempt) {
        writePreference(FIRST_LOGIN_ATTEMPT, pFirstLoginAttempt);
    }

    public boolean getFirstLoginAttempt() {

        // Defaults to true, so a user with no stored entry counts as making a first attempt.
        return mPrefs.getBoolean(FIRST_LOGIN_ATTEMPT, true);
    }

    public void setUserAgreementDisplay(String pCurrentUserId, boolean pUserAgreementDisplay) {
        // The user id is joined to the key with no separator. For example, "u42" gives
        // "u42USER_AGREEMENT_DISPLAY", which is one entry per user inside the current file.
        writePreference(pCurrentUserId + USER_AGREEMENT_DISPLAY, pUserAgreementDisplay);
    }

    public boolean getUserAgreementDisplay(String pCurrentUserId) {

        // Defaults to true when nothing is stored for that user.
        return mPrefs.getBoolean(pCurrentUserId + USER_AGREEMENT_DISPLAY, true);
    }

    public int getLastSelectedCoursePosition() {
        // -1 means no course has been selected yet.
        return mPrefs.getInt(LAST_SELECTED_COURSE_POSITION, -1);
    }

    public void setLastSelectedCoursePosition(int lastSelectedCoursePosition) {
        writePreference(LAST_SELECTED_COURSE_POSITION, lastSelectedCoursePosition);
    }

    public void setEpubChapterPosition(String pBookId, int pPostion) {
        // Key example: book "b7" gives "LAST_SELECTED_CHAPTER_EPUB#b7"; getEpubChapterPosition
        // reads the same key and falls back to 0.
        writePreference(EPUB_CHAPTER_POSITION + "#" + pBookId, pPostion);
    }

    public void setPdfTopic(String bookId, String filename) {
        // The key ends in a trailing "#", for example "PDF_TOPIC#b7#". getPdfTopic must build it
        // exactly the same way.
        writePreference(PDF_TOPIC + "#" + bookId + "#", filename);
    }

    public String getPdfTopic(String pBookId) {
        // When nothing is stored, this returns the literal "nothingthingno" instead of null.
        return mPrefs.getString(PDF_TOPIC + "#" + pBookId + "#", "nothingthingno");
    }

    public void setEpubTopicPosition(String pBookId, String pTopicString, String pPosition) {
        // Removing all special characters and changing to trim and lowerase to avoid
        // error during substring matching while retrievel process.
        pBookId = EPUB_TOPIC_POSITION + "#" + pBookId + "#" + trimString(pTopicString);
        writePreference(pBookId, pPosition);
    }

    public String trimString(final String pInputString) {
        // A null input throws NullPointerException. toLowerCase uses the default locale.
        String tString = pInputString.trim().toLowerCase();
        // Without the Unicode flag, \w matches only ASCII letters, digits and underscore, so
        // spaces, punctuation and accented letters are all removed. For example, " Ch 2: Intro! "
        // becomes "ch2intro".
        tString = tString.replaceAll("[^\\w]", "");
        return tString;
    }

    public String getEpubTopicPosition(String pBookId, String pTopicString) {

        // This repeats trimString's steps inline; the two must stay identical, or a stored topic
        // position will not be found again.
        pTopicString = pTopicString.trim().toLowerCase();
        pTopicString = pTopicString.replaceAll("[^\\w]", "");

        // Returns null when no position was stored for that book and topic.
        return mPrefs.getString(EPUB_TOPIC_POSITION + "#" + pBookId + "#" + pTopicString, null);
    }


    public int getEpubChapterPosition(String pBookId) {
        return mPrefs.getInt(EPUB_CHAPTER_POSITION + "#" + pBookId, 0);
    }

    public void setDeviceId(String pDeviceId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(DEVICE_ID, pDeviceId);
        editor.apply();
    }

    public String getDeviceId() {
        return mPrefs.getString(DEVICE_ID, "");
    }

    public void setAltelinId(String pAltelinId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Writes into the current per-user file, not into USER_INFO, so Initialize's choice of
        // file is unaffected.
        editor.putString(ALTELIN_ID, pAltelinId);
        editor.apply();
    }

    public String getAltelinId() {
        return mPrefs.getString(ALTELIN_ID, "");
    }

    public void setLastReadBookId(String pBookId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(LAST_READ_BOOK_ID, pBookId);
        editor.apply();
    }

    public String getLastReadBookId() {
        return mPrefs.getString(LAST_READ_BOOK_ID, "");
    }

    public void setIsMylestoneLogin(boolean pIsMylestoneLogin) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(IS_MYLESTONE_LOGIN, pIsMylestoneLogin);
        editor.apply();
    }

    public boolean getIsMylestoneLogin() {
        return mPrefs.getBoolean(IS_MYLESTONE_LOGIN, false);
    }

    public void setUserProfileImageURL(String pUrl) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(USER_PROFILE_IMAGE_URL, pUrl);
        editor.apply();
    }

    public String getUserProfileImageURL() {
        // Unlike the other string getters, this defaults to null rather than "".
        return mPrefs.getString(USER_PROFILE_IMAGE_URL, null);
    }
}
