/*
 * Drives the first-time setup screen by pressing its login button twice and reading the latest
 * toast after each press. With both fields empty it asks for the name first. Once a name is typed
 * but no grade is chosen, it asks for the grade, so the name check runs before the grade check.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** First-time setup sends nothing until it has a name and a chosen grade. */
@RunWith(RobolectricTestRunner.class)
public class GradeSelectionActivityTest {

    @Test
    public void nameAndGradeAreBothNeeded() {
        GradeSelectionActivity screen = Robolectric.buildActivity(GradeSelectionActivity.class).setup().get();

        screen.findViewById(R.id.fab_login).performClick();
        assertEquals("Please fill your name", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.name)).setText("Asha");
        // The same button pressed again after a name is typed shows that a name alone still does
        // not pass.
        screen.findViewById(R.id.fab_login).performClick();
        assertEquals("Please select a grade", ShadowToast.getTextOfLatestToast());
    }
}
