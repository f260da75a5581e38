/*
 * Holds one answer option of a question: type, file, replay flag, value, data, feedback, tag, id
 * and whether it is the correct answer. Most string fields start as empty strings rather than
 * null. optionTag and optionId start as null, and option_replay starts as "0". Every setter stores
 * its argument as given, except setOptionFeedback, which ignores null so the feedback stays
 * non-null.
 */
package com.altelin.ignitor.assessment.api;

public class OptionData {

    private String option_type = new String();

    private String option_file = new String();

    /**
     * Replay is kept as the string "0", not a number or boolean, until a setter replaces it.
     */
    private String option_replay = "0";

    private String optionValue = new String();

    private String optionData = new String();

    private String optionFeedback = new String();

    /**
     * optionTag and optionId stay null until their setters run.
     */
    private String optionTag;

    /**
     * Options count as wrong unless setIsAnswer(true) is called.
     */
    private boolean isAnswer = false;

    private String optionId;

    public void set_option_type(String option_type) {
        this.option_type = option_type;
    }

    public void set_option_file(String option_file) {
        this.option_file = option_file;
    }

    public String get_option_type() {
        return option_type;
    }

    /**
     * The only reader of option_file.
     */
    public String get_option_file() {
        return option_file;
    }

    public void set_option_replay(String option_replay) {
        this.option_replay = option_replay;
    }

    public String get_option_replay() {
        return option_replay;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getOptionData() {
        return optionData;
    }

    public void setOptionData(String optionData) {
        this.optionData = optionData;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionFeedback(String optionFeedback) {
        // Null is ignored and the earlier value stays, so getOptionFeedback never returns null.
        if (optionFeedback != null)
            this.optionFeedback = optionFeedback;
    }

    public String getOptionFeedback() {
        return optionFeedback;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionTag() {
        return optionTag;
    }

    public void setOptionTag(String optionTag) {
        this.optionTag = optionTag;
    }
}
