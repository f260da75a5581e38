/*
 * Serializable holder for an explanation's type, file, replay, value and data strings, filled
 * through setters and read back unchanged.
 */
package com.altelin.ignitor.assessment.api;

import java.io.Serializable;

public class ExplanationData implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1531568583376324166L;

    private String explanationType;

    private String explanationFile;

    private String explanationReplay;

    private String explanationValue;

    /**
     * Starts as an empty string, while the other four fields start as null until set.
     */
    private String explanationData = new String();

    public void setExplanationType(String param) {
        this.explanationType = param;
    }

    public String getExplanationType() {
        return explanationType;
    }

    public void setExplanationFile(String param) {
        this.explanationFile = param;
    }

    public String getExplanationFile() {
        return explanationFile;
    }

    public void setExplanationReplay(String param) {
        this.explanationReplay = param;
    }

    public String getExplanationReplay() {
        return explanationReplay;
    }

    public void setExplanationValue(String param) {
        this.explanationValue = param;
    }

    public String getExplanationValue() {
        return explanationValue;
    }

    public void setExplanationData(String param) {
        this.explanationData = param;
    }

    public String getExplanationData() {
        return explanationData;
    }

    @Override
    public String toString() {
        // explanationData is left out of this text. Unset fields print as "null".
        return ("File:" + explanationFile + " Value : " + explanationValue + " Type : " + explanationType + " Replay : " + explanationReplay);
    }
}
