/*
 * Holds a display name and a relative path, both trimmed on construction, plus a type code. The
 * code starts as FILE_ENTRY and can be changed to APK_ENTRY or any other int through setType.
 */
package com.altelin.android.lib.pojos;

public class FileEntry {
    public static final int FILE_ENTRY = 1;
    public static final int APK_ENTRY = 2;
    private String displayName;
    private String quizRelativePath;
    protected int type;

    /**
     * A null argument throws NullPointerException from trim; the setters store values without
     * trimming.
     */
    public FileEntry(final String displayName, final String fileRelativePath) {
        this.displayName = displayName.trim();
        this.quizRelativePath = fileRelativePath.trim();
        this.type = FILE_ENTRY;
    }

    public int getType() {
        return this.type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getQuizRelativePath() {
        return quizRelativePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public void setQuizRelativePath(String fileRelativePath) {
        this.quizRelativePath = fileRelativePath;
    }

}
