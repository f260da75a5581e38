/*
 * Builds the AltelinSettings screen and checks which rows it lists, that About and Event Log start
 * their activities, and that Request all messages resets the stored message sync value and shows a
 * toast. Rows are looked up by their label through the list's adapter.
 */
package com.altelin.common.app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.app.editprofile.EventLog;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings list: the rows this device shows and what a tap on each runs. */
@RunWith(RobolectricTestRunner.class)
public class AltelinSettingsTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own freshly
     * set-up activity.
     */
    private final AltelinSettings screen = Robolectric.buildActivity(AltelinSettings.class).setup().get();

    /**
     * Finds the label among the adapter's items and inflates that row with getView. Because that
     * view is not inside the ListView, a click on it works only through a listener set on the row
     * view itself. Throws an AssertionError naming the label if no item matches.
     */
    private TextView row(String name) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).equals(name)) return (TextView) adapter.getView(i, null, list);
        throw new AssertionError("no row " + name);
    }

    @After
    public void clear() {
        // Removes the config row the messages test seeds, so the provider does not keep it for
        // later tests.
        screen.getContentResolver().delete(ConfigEntry.CONTENT_URI, "key = ?", new String[] {"4301_messages"});
    }

    @Test
    public void rowsOpenTheirScreens() {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listview)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
        // The list must hold exactly these four rows, in this order.
        assertEquals(Arrays.asList("Event Log", "About", "Sync All", "Request all messages"), rows);

        row("About").performClick();
        // getNextStartedActivity returns started intents in order, so each check must follow its
        // own click.
        assertEquals(AboutAppActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        row("Event Log").performClick();
        assertEquals(EventLog.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestAllMessagesSyncsThemFromTheStart() {
        Preferences.getInstance(screen).setAltelinId("ES-04301");
        // Seeds a non-zero value under the key, so the reset to 0 below is visible.
        ConfigEntry.updateConfig(screen, new ConfigEntry("4301_messages", "1797480000000", null, null));
        row("Request all messages").performClick();
        // A value of 0 means the messages are synced again from the start.
        assertEquals("0", DeviceUtils.getValue(screen, "4301_messages"));
        assertEquals("Syncing old messages, please wait", ShadowToast.getTextOfLatestToast());
    }
}
