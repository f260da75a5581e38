/*
 * Describes one section of an assessment: name, duration, jump flag, guidelines, id, an index
 * range, size, score totals and the list of QuestionSet objects in it. Every member is plain
 * storage. Nothing checks the index range, size or scores against the list, so callers must keep
 * them consistent.
 */
package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

public class Section {
    private int end_index;
    private float marksScored;
    private int sectionSize;
    private int start_index;
    private float totalScore;
    private String sectionId = new String();

    String section_name = new String();
    /**
     * Unlike the other strings, this starts as null, so getGuideLines returns null until
     * setGuideLines is called.
     */
    private String guideLines = null;
    int section_duration = 0;
    boolean can_jump = false;
    /**
     * These three public counters have no setters and are changed only by direct field access.
     */
    public int tempStartIndex = 0;
    public int tempEndIndex = 0;
    public int attemptedQuestions = 0;

    /**
     * Starts empty. setQuestionSets swaps in the caller's list, and getQuestionSets returns that
     * same list, so edits made through either affect the section.
     */
    ArrayList<QuestionSet> questionSets = new ArrayList<>();

    public String getGuideLines() {
        return this.guideLines;
    }

    public void setGuideLines(String guideLines) {
        this.guideLines = guideLines;
    }

    public void setSectionStartIndex(int start_index) {
        this.start_index = start_index;
    }

    public int getSectionStartIndex() {
        return this.start_index;
    }

    public void setSectionEndIndex(int end_index) {
        this.end_index = end_index;
    }

    public int getSectionEndIndex() {
        return this.end_index;
    }

    public void set_section_name(String section_name) {
        this.section_name = section_name;
    }

    public String get_section_name() {
        return this.section_name;
    }

    public void set_section_duration(int section_duration) {
        this.section_duration = section_duration;
    }

    public int get_section_duration() {
        return this.section_duration;
    }

    public void set_section_can_jump(boolean can_jump) {
        this.can_jump = can_jump;
    }

    public boolean get_section_can_jump() {
        return this.can_jump;
    }

    public void setQuestionSets(ArrayList<QuestionSet> set) {
        this.questionSets = set;
    }

    public ArrayList<QuestionSet> getQuestionSets() {
        return this.questionSets;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionId() {
        return this.sectionId;
    }

    public void setSectionSize(int sectionSize) {
        this.sectionSize = sectionSize;
    }

    public int getSectionSize() {
        return this.sectionSize;
    }

    /**
     * totalScore and marksScored are set independently; neither is computed from the question
     * list.
     */
    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public void setMarksScored(float marksScored) {
        this.marksScored = marksScored;
    }

    public float getTotalScore() {
        return this.totalScore;
    }

    public float getMarksScored() {
        return this.marksScored;
    }
}
