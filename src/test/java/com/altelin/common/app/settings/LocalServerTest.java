/*
 * Fills LocalServer's four address boxes and radio choices, presses apply and reads back the
 * config rows it stores. The first test types the address before choosing the host option; the
 * second chooses the option first and then types. Both orders must store the typed host. The rows
 * are read back through ConfigEntry.getConfigs.
 */
package com.altelin.common.app.settings;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.TextView;

import com.altelin.android.lib.pojos.ConfigEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The server setting: the host typed into LocalServer's boxes, its protocol and its port are
 * stored as the config rows the app's server address is built from.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    @Test
    public void applyStoresTheTypedHostProtocolAndPort() {
        LocalServer screen = Robolectric.buildActivity(LocalServer.class).setup().get();
        ((TextView) screen.findViewById(R.id.ip1)).setText("127");
        ((TextView) screen.findViewById(R.id.ip2)).setText("0");
        ((TextView) screen.findViewById(R.id.ip3)).setText("0");
        ((TextView) screen.findViewById(R.id.ip4)).setText("1");
        ((RadioButton) screen.findViewById(R.id.host4)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.proto2)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.port2)).setChecked(true);
        // host4 is the typed-host choice, proto2 leads to is_https true and port2 to port 443;
        // apply writes all of them.
        screen.findViewById(R.id.apply).performClick();

        // A later row with the same key overwrites an earlier one in the map.
        Map<String, String> config = new HashMap<String, String>();
        for (ConfigEntry entry : ConfigEntry.getConfigs(screen, false)) {
            config.put(entry.key, entry.value);
        }
        // The four boxes are joined with dots into one host string.
        assertEquals("127.0.0.1", config.get("server_ip"));
        assertEquals("true", config.get("is_https"));
        assertEquals("443", config.get("server_port"));
        // The chosen port is stored for both the server and downloads.
        assertEquals("443", config.get("download_server_port"));
    }

    @Test
    public void applyStoresAHostTypedAfterChoosingTheOwnHostOption() {
        LocalServer screen = Robolectric.buildActivity(LocalServer.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.host4)).setChecked(true);
        // typed on the soft keyboard, which sends no key events
        ((TextView) screen.findViewById(R.id.ip1)).setText("10");
        ((TextView) screen.findViewById(R.id.ip2)).setText("0");
        ((TextView) screen.findViewById(R.id.ip3)).setText("0");
        ((TextView) screen.findViewById(R.id.ip4)).setText("7");
        // apply must read the boxes' text at the moment it is pressed for the typed host to reach
        // the config.
        screen.findViewById(R.id.apply).performClick();

        // Stays null if no server_ip row was written, which fails the assert.
        String host = null;
        for (ConfigEntry entry : ConfigEntry.getConfigs(screen, false)) {
            if ("server_ip".equals(entry.key)) host = entry.value;
        }
        assertEquals("10.0.0.7", host);
    }
}
