package com.altelin.android.ui;

/**
 * A tab fragment of the course screen, told when its tab becomes the selected one.
 */
public interface CourseScreenTabChangeListener {

    void onFragmentSelected();
}
