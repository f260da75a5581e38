/*
 * Builds an ActionPopup for one highlight on a plain activity, clicks an action by its label, and
 * then clicks a choice in the popup that action opens. Each test checks the highlight's colour in
 * memory, the colour AnnotationsDataSource stored for the page, and how often the callback fired.
 * JUnit makes a new instance for each test, so `notified` starts at zero every time.
 */
package com.altelin.android.content.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.content.annotations.HighLightAnnotation;
import com.altelin.android.content.annotations.data.AnnotationsDataSource;
import com.altelin.android.lib.utils.DeviceUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF page's annotation popup recolours a highlight and changes its opacity, and saves it. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationActionsTest {

    private Activity activity;
    private HighLightAnnotation annot;
    /**
     * Counts handleNotify calls across every popup opened in one test.
     */
    private int notified;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The highlight is on page 3 of "book-1", the same page that storedColor reads back.
        annot = new HighLightAnnotation(new BookModel("book-1").getOrCreatePage(3, activity));
        annot.addRegion(new RectF(10, 20, 110, 40));
        annot.setUser_id(String.valueOf(DeviceUtils.getUserID(activity, "LivePage")));
    }

    /**
     * Shows the action popup, clicks each child TextView whose text equals the label, and returns
     * the newest popup, which is the one that click opened.
     */
    private PopupWindow openAction(String label) {
        ActionPopup popup = new ActionPopup(activity.getWindow().getDecorView(),
                new ActionBase.ActionCallback() {
                    public void handleNotify() {
                        notified++;
                    }
                }, activity, annot, 1.5f, 0, 0);
        popup.show();
        // Robolectric tracks the most recently shown PopupWindow on the application's shadow; its
        // content view holds the action buttons.
        ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < actions.getChildCount(); i++) {
            View v = actions.getChildAt(i);
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
                v.performClick();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads through a new AnnotationsDataSource, so the colour returned is the one that was saved,
     * and requires exactly one row.
     */
    private int storedColor() {
        List<AnnotationBase> stored = new AnnotationsDataSource(activity)
                .getAnnotations(new BookModel("book-1").getOrCreatePage(3, activity), activity);
        assertEquals(1, stored.size());
        return stored.get(0).getFG();
    }

    @Test
    public void colourKeepsTheAlphaAndOpacityKeepsTheColour() {
        // A highlight with no colour yet takes the alpha of the highlight default (0x60).
        ViewGroup colours = (ViewGroup) openAction("Color").getContentView();
        colours.getChildAt(4).performClick(); // ColorChooser.buttonColors[4] is red
        // Red from the button combined with the default alpha 0x60.
        assertEquals(Color.argb(0x60, 255, 0, 0), annot.getFG());
        assertEquals(annot.getFG(), storedColor());

        ViewGroup alphas = (ViewGroup) openAction("Opacity").getContentView();
        // The third choice, 90, replaces only the alpha and keeps the red.
        alphas.getChildAt(2).performClick(); // alphas 30, 60, 90, ...
        assertEquals(Color.argb(90, 255, 0, 0), annot.getFG());
        assertEquals(annot.getFG(), storedColor());
        // One notification for each value chosen.
        assertEquals(2, notified);
    }

    @Test
    public void touchOutsideLeavesTheColourButStillNotifies() {
        annot.setFG(Color.BLUE);
        PopupWindow colours = openAction("Color");
        // An outside touch on the colour popup's root view chooses no colour, yet the callback
        // still fires once.
        colours.getContentView().getRootView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(Color.BLUE, annot.getFG());
        assertEquals(1, notified);
    }
}
