/*
 * Extends QuestionSet with catalogue metadata (number, id, category, subject, chapter, topic,
 * board, class, course, page), per-question scores for wrong and blank answers, a string option
 * list and a growing OptionData list. Most methods only forward to the parent, so all attempt
 * state and its rules still live in QuestionSet. It replaces the parent's placeholders for option
 * data, question id and question number with real fields. isRight() returns its own isRight field.
 */
package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuestionSet2 extends QuestionSet implements IQuestionSet {
    private int pageLocation;
    private int pageNum;
    private String qCategory;
    private String qChapter;
    /**
     * Package-private, so classes in this package can write it directly as well as through
     * setQuestionNum.
     */
    String qNum;
    private String qSubject;
    private String qTopic;
    /**
     * Separate from the parent's optionsArray: setQuestionOptions stores the caller's list
     * reference and does not touch the list that setOptions builds.
     */
    private ArrayList<String> optionsList;
    /**
     * Hides the parent's isRight field. isRight() dispatches here, but q.isRight on a
     * QuestionSet-typed reference reads the parent's copy, so the two can differ.
     */
    public int isRight;
    /**
     * Both values stay 0.0 until their setters run.
     */
    private float qWrongNScore = 0.0f;
    private float qBlankNScore = 0.0f;
    private String question_ID;
    private String question_board;
    private String question_class;
    private String question_course;
    /**
     * Starts empty and only grows through setOptionsData; nothing in this class removes entries.
     */
    private ArrayList<OptionData> optionData = new ArrayList<>();
    public boolean multi_answer = true;

    /**
     * qNum and question_ID start as "" and isRight starts at -1. The other string metadata fields
     * stay null until set.
     */
    public QuestionSet2() {
        this.qNum = "";
        this.question_ID = "";
        this.isRight = -1;
    }

    public void setQuestionNum(String qNum) {
        this.qNum = qNum;
    }

    public String getQuestionNum() {
        return this.qNum;
    }

    public void setQuestionWrongNScore(float qWrongNScore) {
        this.qWrongNScore = qWrongNScore;
    }

    public float getQuestionWrongNScore() {
        return this.qWrongNScore;
    }

    public void setQuestionBlankNScore(float qBlankNScore) {
        this.qBlankNScore = qBlankNScore;
    }

    public float getQuestionBlankNScore() {
        return this.qBlankNScore;
    }

    public void setQuestionCategory(String qCategory) {
        this.qCategory = qCategory;
    }

    public String getQuestionCategory() {
        return this.qCategory;
    }

    public void setQuestionSubject(String qSubject) {
        this.qSubject = qSubject;
    }

    public String getQuestionSubject() {
        return this.qSubject;
    }

    public void setQuestionChapter(String qChapter) {
        this.qChapter = qChapter;
    }

    public String getQuestionChapter() {
        return this.qChapter;
    }

    public void setQuestionTopic(String qTopic) {
        this.qTopic = qTopic;
    }

    public String getQuestionTopic() {
        return this.qTopic;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public void setPageLocation(int pageLocation) {
        this.pageLocation = pageLocation;
    }

    /**
     * This no-argument overload reads pageLocation back; the int overload above writes it.
     */
    public int setPageLocation() {
        return this.pageLocation;
    }

    public void setQuestionOptions(ArrayList<String> optionsList) {
        this.optionsList = optionsList;
    }

    public ArrayList<String> getQuestionOptions() {
        return this.optionsList;
    }

    /**
     * This and the other forwarding overrides behave exactly like the parent, so the slot and
     * counting rules of setAttemptedAnswer apply unchanged.
     */
    public void setAnswer(String answer) {
        super.setAnswer(answer);
    }

    public void setDifficulty(int difficulty) {
        super.setDifficulty(difficulty);
    }

    public String getOptions() {
        return super.getOptions();
    }

    public String getAnswer() {
        return super.getAnswer();
    }

    public QuestionData getQuestionData() {
        return super.getQuestionData();
    }

    public void setQuestionData(QuestionData question) {
        super.setQuestionData(question);
    }

    public ExplanationData getExplanation() {
        return super.getExplanation();
    }

    public void setExplanationData(ExplanationData explanation) {
        super.setExplanationData(explanation);
    }

    public void setOptions(String options) {
        super.setOptions(options);
    }

    /**
     * Appends rather than replaces, so calling it twice with the same data stores it twice, and a
     * null is stored as an entry.
     */
    public void setOptionsData(OptionData data) {
        this.optionData.add(data);
    }

    public ArrayList<OptionData> getOptionsData() {
        return this.optionData;
    }

    public boolean isFlagged() {
        return super.isFlagged();
    }

    public void setFlagged(boolean isFlagged) {
        super.setFlagged(isFlagged);
    }

    public String getAttemptedAnswer() {
        return super.getAttemptedAnswer();
    }

    public JSONArray getAttemptedAnswerJSON() {
        return super.getAttemptedAnswerJSON();
    }

    /**
     * Forwards to the two-argument string version with the "0" marker; the three-argument overload
     * is inherited as is.
     */
    public void setAttemptedAnswer(String attemptedAnswer, boolean increaseAttemptCount) {
        super.setAttemptedAnswer(attemptedAnswer, increaseAttemptCount);
    }

    public void setAttemptedAnswer(JSONArray attAns, boolean increaseAttemptCount) {
        super.setAttemptedAnswer(attAns, increaseAttemptCount);
    }

    public void setLastAttemptedAnswer(String lastAttemptedAnswer) {
        super.setLastAttemptedAnswer(lastAttemptedAnswer);
    }

    public void setLastAttemptedAnswer(JSONArray lastAttemptedAns) {
        super.setLastAttemptedAnswer(lastAttemptedAns);
    }

    public String getLastAttemptedAnswer() {
        return super.getLastAttemptedAnswer();
    }

    public JSONArray getLastAttemptedAnswerJSON() {
        return super.getLastAttemptedAnswerJSON();
    }

    public String getWhichAreAttempted() {
        return super.getWhichAreAttempted();
    }

    public JSONArray getWhichAreAttemptedJSON() {
        return super.getWhichAreAttemptedJSON();
    }

    public void setExtraAttemptedAnswers(String extraAttempted) {
        super.setExtraAttemptedAnswers(extraAttempted);
    }

    public void setExtraAttemptedAnswers(JSONArray extraAttemptedJSON) {
        super.setExtraAttemptedAnswers(extraAttemptedJSON);
    }

    public String getQuestionFormatType() {
        return super.getQuestionFormatType();
    }

    public int getDifficulty() {
        return super.getDifficulty();
    }

    public void setSkills(JSONArray skills) {
        super.setSkills(skills);
    }

    public JSONArray getSkills() {
        return super.getSkills();
    }

    public void setTeacherComment(String teacherComment) {
        super.setTeacherComment(teacherComment);
    }

    public String getTeacherComment() {
        return super.getTeacherComment();
    }

    public boolean isQuizQuestionEvaluated() {
        return super.isQuizQuestionEvaluated();
    }

    public void setIsQuizQuestionEvaluated(boolean isQuestionDone) {
        super.setIsQuizQuestionEvaluated(isQuestionDone);
    }

    public void setRead() {
        super.setRead();
    }

    public boolean getIsRead() {
        return super.getIsRead();
    }

    public void addTimeTaken(float time) {
        super.addTimeTaken(time);
    }

    public void setTimeTaken(float time) {
        super.setTimeTaken(time);
    }

    public float getTimeTaken() {
        return super.getTimeTaken();
    }

    /**
     * The parent's setAttemptedAnswer calls incrementAttemptCount, which dispatches here and then
     * to super, so the count still rises by exactly one.
     */
    public void incrementAttemptCount() {
        super.incrementAttemptCount();
    }

    public int getAttemptCount() {
        return super.getAttemptCount();
    }

    public void setTime(int time) {
        super.setTime(time);
    }

    public int getTime() {
        return super.getTime();
    }

    /**
     * Supplies the id that the parent's getQuestionId always returns as "".
     */
    public void setQuestionId(String question_ID) {
        this.question_ID = question_ID;
    }

    public String getQuestionId() {
        return this.question_ID;
    }

    public void setQuestionClass(String question_class) {
        this.question_class = question_class;
    }

    public void setQuestionCourse(String question_course) {
        this.question_course = question_course;
    }

    public void setQuestionBoard(String question_board) {
        this.question_board = question_board;
    }

    public String getQuestionClass() {
        return this.question_class;
    }

    public String getQuestionCourse() {
        return this.question_course;
    }

    public String getQuestionBoard() {
        return this.question_board;
    }

    public int isRight() {
        return this.isRight;
    }
}
