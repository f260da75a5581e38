/*
 * Declares the reading side of a question paper. It fills question lists from the paper's XML in a
 * regular and an open-format form. It also exposes the paper's settings: timing, answer and score
 * display, pause and shuffle rules, sections and identifiers.
 */
package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parser of a question paper, kept by IgnitorApplication for the assessment screens.
 */
public interface IQuestionPaperParser {
    ArrayList<QuestionSet> populateDataFromAnXML();
    String getVersionNumber();
    void moveParser();
    void createETXParser();
    String getContentId();
    String getBookId();
    /**
     * NullPointerException is unchecked, so this throws clause only documents it and callers are
     * not forced to catch it.
     */
    String getRelativePath() throws NullPointerException;
    String getFilePath();
    String getDisplayName();
    boolean getIsRedirect();
    String getTestPassword();
    boolean getIsMultiAnswer();
    void close();
    HashMap<String, Integer> getAllTagsInfo();
    ArrayList<String> getAnswerList();
    String getExamId();
    String getExamType();
    void setExamType(String examType);
    String getGuidelines();
    float getHoursToShowAnswer();
    float getHoursToShowScores();
    boolean getIsPausedAllowed();
    int getLevel();
    String getLevelAsString();
    String getPdfSourceFile();
    String getPublisherId();
    ArrayList<IQuestionSet> getQuestionData();
    ArrayList<QuestionSet> getQuestionSets();
    HashMap<Integer, QuestionSet> getQuestionSetsHashMap();
    ArrayList<IQuestionSet> getQuestionSetsOF();
    CharSequence getRequisites();
    ArrayList<Float> getScoreList();
    ArrayList<Section> getSectionList();
    long getTestEndTime();
    String getTestPaperId();
    long getTestStartTime();
    int getTime();
    int getTotalQuestions();
    String inferExamType();
    /**
     * Boxed Boolean, unlike the primitive getters such as getIsPausedAllowed, so a null result
     * throws when unboxed in a condition.
     */
    Boolean isShuffleRequired();
    ArrayList<IQuestionSet> populateDataFromAnXMLOF();
    Boolean shouldAllowPause();
    Boolean shouldScoresBeShown();
}
