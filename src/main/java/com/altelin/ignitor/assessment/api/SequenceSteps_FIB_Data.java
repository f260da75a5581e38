/*
 * Keeps two maps keyed by fill-in-the-blank identifier: the input for each step, and whether that
 * blank ignores case. Putting an existing identifier again replaces its value.
 */
package com.altelin.ignitor.assessment.api;

import java.util.HashMap;

public class SequenceSteps_FIB_Data {
    HashMap<Integer, Boolean> fibIgnoreCaseHash = new HashMap<>();
    HashMap<Integer, String> stepsSequenceHash = new HashMap<>();

    public void putStepIntoHashMap(int fIBIdentifier, String userInput) {
        this.stepsSequenceHash.put(Integer.valueOf(fIBIdentifier), userInput);
    }

    public HashMap<Integer, String> getStepsFromHashMap() {
        return this.stepsSequenceHash;
    }

    public void putIfIgnoreCase(Integer fIBIdentifier, boolean ignoreCase) {
        this.fibIgnoreCaseHash.put(fIBIdentifier, Boolean.valueOf(ignoreCase));
    }

    /**
     * Throws NullPointerException for an identifier never passed to putIfIgnoreCase, because get
     * returns null before unboxing.
     */
    public boolean getIfIgnoreCase(Integer fIBIdentifier) {
        return this.fibIgnoreCaseHash.get(fIBIdentifier).booleanValue();
    }
}
