/*
 * Collects left-hand and right-hand entries in two independent lists. The getters return the live
 * lists, and nothing keeps their lengths equal.
 */
package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

public class MTFOptionData {

    private ArrayList<String> optionLhsList = new ArrayList<String>();

    private ArrayList<String> optionRhsList = new ArrayList<String>();

    public void addOptionLHS(String optionLHS) {
        optionLhsList.add(optionLHS);
    }

    public void addOptionRHS(String optionRHS) {
        optionRhsList.add(optionRHS);
    }

    public ArrayList<String> getOptionRHS() {
        return optionRhsList;
    }

    public ArrayList<String> getOptionLHS() {
        return optionLhsList;
    }

}
