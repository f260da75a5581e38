/*
 * Declares what the exam screens need from an open-format exam. This covers recording answers and
 * flags per question, timing, submitting and scoring, and rank, taken and published counts. It
 * also covers sync state and restoring or marking options in the question and OMR layouts. Attempt
 * data is written through a SharedPreferences editor.
 */
package com.altelin.ignitor.assessment.api;

import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handler of an open-format exam, kept by IgnitorApplication for the exam screens.
 */
public interface IOpenFormatHandler {
    /** Menu pane of the open-format exam: item 0 toggles the OMR sheet, item 1 submits. */
    String[] menu_pane_items_text = { "OMR", "Submit" };
    /**
     * Same labels as menu_pane_items_text; as interface fields both arrays are public, static and
     * final, yet their entries can still be reassigned.
     */
    String[] menu_pane_items_text_selected = { "OMR", "Submit" };

    int updateAttemptsStore(boolean isCheckbox, int questionno, int questionCount, String value, String id);
    int getAttemptedCount();
    void updateFlaggedQuestionsList(int qno, boolean isFlagged);
    String getDisplayName();
    float getTotalTime();
    String getSubmitMessage();
    float submitTest();
    String getContentID();
    int getTotalQuestions();
    float getTestScore();
    float getTotalMarks();
    String getPDFSource();
    void setMode(int mode1);
    boolean prepareForExplanationsMode();
    ArrayList<IQuestionSet> getQuestionData();
    HashMap<Integer, String> getReviewStatusList();
    HashMap<Integer, String> getFlaggedQuestionsList();
    void setCorrectedOptions(int index, final RelativeLayout questionLayout, final LinearLayout omrLinearLayout);
    void writeAttemptedData(SharedPreferences.Editor editor);
    /**
     * Takes both the question layout and the OMR layout, so one call covers both views of question
     * qno.
     */
    void restoreAttemptedOptions(int qno, RelativeLayout questionLayout, LinearLayout omrLinearLayout);
    void setLastModified(long lastModified);
    void setUserIdFromUserLoginDialog(Integer userId);
    long getLastModified();
    boolean getEvaluationPolicy();
    int getTestTakenTime();
    void setTestTakenTime(int time);
    boolean hasTestResultSynced();
    void setTestResultSynced(boolean isSynced);
    void setToNofStudentsPublished(int nofPublished);
    void setNofStudentsTaken(int nofTaken);
    void setStudentRank(int rank);
    int getToNofStudentsPublished();
    int getNofStudentsTaken();
    int getStudentRank();
    void setFirstAttempt(boolean isFirstAttempt);
    boolean isFirstAttempted();
}
