/*
 * Shows tooltips through CustomToolTipLayout under Robolectric, then checks where the pointer
 * lands and how wide a tooltip may grow. Set-up makes the layout the activity's content at 720 by
 * 1000 pixels. It runs the main looper so the layout is measured and placed, and records the
 * layout's screen position. The tests give their rects relative to that position, so the results
 * do not depend on where the window sits.
 */
package com.altelin.ToolTips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's tooltip layer: a tooltip shown for a rect on the page, within the layer's size. */
@RunWith(RobolectricTestRunner.class)
public class CustomToolTipLayoutTest {

    private CustomToolTipLayout layout;
    private int[] at = new int[2];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new CustomToolTipLayout(activity);
        activity.setContentView(layout, new ViewGroup.LayoutParams(720, 1000));
        // Runs the pending main-thread work, including layout, before the screen position is read.
        shadowOf(Looper.getMainLooper()).idle();
        layout.getLocationOnScreen(at);
    }

    @Test
    public void aWideTooltipPointsAtTheCentreOfAWideRectNearTheLeftEdge() {
        TextView content = new TextView(layout.getContext());
        content.setWidth(400);
        CustomToolTipView tip = layout.showToolTipForRect(new ToolTip().withContentView(content),
                new Rect(at[0] + 20, at[1] + 400, at[0] + 620, at[1] + 440));
        shadowOf(Looper.getMainLooper()).idle();
        View pointer = tip.getChildAt(0);
        // The rect runs from 20 to 620, so its centre is at 320. The pointer's centre, found as
        // tip x plus pointer x plus half its width, must fall within 1 pixel of that.
        assertEquals(320, tip.getX() + pointer.getX() + pointer.getWidth() / 2, 1);
    }

    @Test
    public void aLongTooltipWrapsWithinTheSizeSet() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++)
            text.append("leaf ");
        // A hundred repetitions of "leaf " are far wider than 300 pixels, so the tooltip can stay
        // within the size set only by wrapping.
        layout.setSize(new Point(300, 500));
        CustomToolTipView tip = layout.showToolTipForRect(new ToolTip().withText(text), new Rect(at[0], at[1] + 300, at[0] + 100, at[1] + 340));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.getWidth() + " px", tip.getWidth() <= 300);
    }
}
