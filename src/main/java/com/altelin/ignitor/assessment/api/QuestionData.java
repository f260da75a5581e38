/*
 * Holds one question: its type, format type, file, replay flag, value and data strings, plus its
 * option list, match pairs, a SequenceSteps_FIB_Data object and a list of hints. Each collection
 * field starts as a new empty instance, so its getter returns a usable object until a setter
 * stores something else. Setters store the passed list or object itself, so later changes the
 * caller makes to it show up here. The getters likewise return the stored objects, not copies.
 */
package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

public class QuestionData {

    private String questionType = new String();

    private String questionFormatType = new String();

    private String questionFile = new String();

    /**
     * Replay starts as the string "0", matching OptionData's option_replay.
     */
    private String questionReplay = "0";

    private String questionValue = new String();

    private String questionData = new String();

    /**
     * Package-private. Both getOptionData and getOptionList return this same list, so a change
     * made through one is seen through the other.
     */
    ArrayList<OptionData> opd = new ArrayList<OptionData>();

    private ArrayList<MTFOptionData> mtfDataPairs = new ArrayList<MTFOptionData>();

    /**
     * Created per question so getSequenceStepsObj has an object to return before any setter runs.
     */
    private SequenceSteps_FIB_Data sequenceStepsData = new SequenceSteps_FIB_Data();

    private ArrayList<String> hints = new ArrayList<String>();

    public void set_question_type(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void set_question_format_type(String questionFormatType) {
        this.questionFormatType = questionFormatType;
    }

    public String getQuestionFormatType() {
        return questionFormatType;
    }

    public void setQuestionFile(String questionFile) {
        this.questionFile = questionFile;
    }

    /**
     * Returns questionFile, which is set through setQuestionFile.
     */
    public String getFile() {
        return questionFile;
    }

    public void setQuestionReplay(String questionReplay) {
        this.questionReplay = questionReplay;
    }

    public String getQuestionReplay() {
        return questionReplay;
    }

    public void setQuestionValue(String questionValue) {
        this.questionValue = questionValue;
    }

    public String getQuestionValue() {
        return questionValue;
    }

    public void setQuestionData(String questionData) {
        this.questionData = questionData;
    }

    public String getQuestionData() {
        return questionData;
    }

    public ArrayList<OptionData> getOptionData() {
        return opd;
    }

    public ArrayList<OptionData> getOptionList() {
        return opd;
    }

    public void setOptionData(ArrayList<OptionData> opd) {
        // Replaces the list reference; a list fetched earlier through either getter no longer
        // belongs to this question.
        this.opd = opd;
    }

    public void setMTFOptionsPairs(ArrayList<MTFOptionData> dataPairs) {
        this.mtfDataPairs = dataPairs;
    }

    public ArrayList<MTFOptionData> getMTFOptionsPairs() {
        return mtfDataPairs;
    }

    public void setHintList(ArrayList<String> temp) {
        // Stores the caller's list itself, so adding to it afterwards also changes this question's
        // hints.
        hints = temp;
    }

    public ArrayList<String> getHintList() {
        return hints;
    }

    public void setSequenceStepsObj(SequenceSteps_FIB_Data sequenceStepsData) {
        this.sequenceStepsData = sequenceStepsData;
    }

    public SequenceSteps_FIB_Data getSequenceStepsObj() {
        return this.sequenceStepsData;
    }
}
