/*
 * Inflates one of the app's layouts with no theme chosen and checks that its title uses the app's
 * TextView in packaged white and that the progress view is CircularProgressView. getType reports
 * BUTTON for Button and null for LinearLayout.
 */
package com.altelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.altelin.ui.constants.HandledComponents;
import com.schand.mystudygear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own widgets as its layouts inflate them, with the packaged look when no theme is chosen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void theActionBarLayoutInflatesWithTheAppsWidgets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        View bar = LayoutInflater.from(activity).inflate(R.layout.topic_browser_action_bar_layout, null);

        TextView title = bar.findViewById(R.id.actionBarTitle);
        // 0xffffffff is opaque white, the packaged title colour when no theme is set.
        assertEquals(0xffffffff, title.getCurrentTextColor());
        // The view with this id must inflate as the app's CircularProgressView, not a platform
        // view.
        assertTrue(bar.findViewById(R.id.download_progress_book) instanceof CircularProgressView);
    }

    @Test
    public void buttonsNameTheirTypeAndLayoutsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Button reports its component type, while the layout widget reports none.
        assertEquals(HandledComponents.ComponentList.BUTTON, new Button(activity, null).getType());
        assertNull(new LinearLayout(activity, null).getType());
    }
}
