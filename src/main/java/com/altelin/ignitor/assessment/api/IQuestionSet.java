package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

/**
 * One question of a paper (QuestionSet, and QuestionSet2 for open-format papers).
 */
public interface IQuestionSet {
    String getOptions();
    ArrayList<OptionData> getOptionsData();
    String getQuestionId();
    String getQuestionNum();
    float getScore();
    float getTimeTaken();
}
