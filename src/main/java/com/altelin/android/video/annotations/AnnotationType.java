/*
 * Lists the annotation kinds, each with the integer code used when saving, a display name returned
 * by toString, and a flag for kinds tied to text positions. fromType maps a stored code back to
 * its constant.
 */
package com.altelin.android.video.annotations;

/**
 * Video Annotation Types Enumeration
 * 
 */
public enum AnnotationType {

    /**
     * Codes run from 1 to 7 in declaration order; only the first three are text annotations.
     */
    HIGHLIGHT(1, "Highlight", true), STRIKETHROUGH(2, "StrikeThrough", true), UNDERLINE(3,
            "Underline", true), FREEDRAW(4, "Draw", false), NOTE(5, "Note", false), ASSET(6,
            "Asset", false), ERASER(7, "Eraser", false);

    private int type;
    private String name;
    private boolean isText;

    private AnnotationType(int type, String name, boolean isText) {
        this.type = type;
        this.name = name;
        this.isText = isText;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return true if it's a Text position annotation type (Highlight, StrikeThrough or Underline)
     */
    public boolean isTextAnnotation() {
        return isText;
    }

    @Override
    public String toString() {
        // Returns the display name rather than the constant name, so "StrikeThrough" instead of
        // STRIKETHROUGH.
        return this.name;
    }

    /**
     * @param type
     *            the save index of the annotation
     * @return The annotation Type
     */
    public static AnnotationType fromType(int type) {
        AnnotationType ret;
        switch (type) {
            case 1:
                ret = HIGHLIGHT;
                break;
            case 2:
                ret = STRIKETHROUGH;
                break;
            case 3:
                ret = UNDERLINE;
                break;
            case 4:
                ret = FREEDRAW;
                break;
            case 5:
                ret = NOTE;
                break;
            case 6:
                ret = ASSET;
                break;
            case 7:
                ret = ERASER;
                break;
            default:
                // Any code outside 1 to 7, including 0 or a negative value, is rejected rather
                // than mapped to a default.
                throw new IllegalArgumentException("Unknown annotation type");
        }
        return ret;
    }

}
