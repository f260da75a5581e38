/*
 * Checks that the server setting stored as config rows is what DeviceUtils and NetworkUtils use,
 * by pointing them at a local AppServer and making real HTTP and HTTPS requests. keepSetting
 * records the four keys in KEYS before each test. restoreSetting stops the server, writes back old
 * values or deletes keys that were absent, then reloads DeviceUtils so device data follows the
 * restored rows. startServer binds a free port and, for HTTPS, has StandInServer make the server's
 * certificate accepted.
 */
package com.altelin.android.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.common.app.settings.LocalServer;
import com.altelin.common.app.settings.R;
import com.altelin.deviceconfig.contentprovider.ConfigContentProvider;

import com.google.gson.JsonObject;

import com.altelin.ignitorlite.userregistration.Result;

import org.apache.http.HttpHost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.altelin.ignitor.StandInServer;

import server.AppServer;

/** The server setting (host, protocol, port rows) decides where the app's requests go, and they reach the server there. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    /**
     * The only config keys the tests change, and so the ones saved and restored.
     */
    private static final String[] KEYS = {"server_ip", "server_port", "is_https", "is_download_https"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A null value here records that the key had no row before the test.
     */
    private final Map<String, String> before = new HashMap<>();
    private AppServer server;

    @Before
    public void keepSetting() {
        for (String key : KEYS) {
            before.put(key, DeviceUtils.getValue(app, key));
        }
    }

    @After
    public void restoreSetting() {
        // The server is null when a test never started one.
        if (server != null) server.stop();
        for (String key : KEYS) {
            if (before.get(key) != null) set(key, before.get(key));
            else app.getContentResolver().delete(ConfigContentProvider.CONTENT_URI, "key=?", new String[] {key});
        }
        // Reloading after the restore keeps device data read during the test from outliving it.
        DeviceUtils.reloadDeviceData(app);
    }

    private void set(String key, String value) {
        ConfigEntry.updateConfig(app, new ConfigEntry(key, value, key, null));
    }

    private int startServer(boolean https) throws Exception {
        server = new AppServer(tmp.newFolder("data"));
        // Port 0 lets the system choose a free port; the port actually bound is returned.
        int port = server.start(0, https);
        if (https) {
            StandInServer.trust(server);
        }
        return port;
    }

    @Test
    public void theServerChosenOnTheSettingScreenIsTheOneRequestsReach() throws Exception {
        // setup runs the activity through create, start and resume, so its views exist.
        LocalServer screen = Robolectric.buildActivity(LocalServer.class).setup().get();
        String[] ip = {"127", "0", "0", "1"};
        int[] boxes = {R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4};
        // Fills the four address boxes one part each.
        for (int i = 0; i < 4; i++) ((TextView) screen.findViewById(boxes[i])).setText(ip[i]);
        ((RadioButton) screen.findViewById(R.id.host4)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.proto1)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.port1)).setChecked(true);
        // Applying the fourth host button, the first protocol button and the first port button
        // gives port 80 over plain http, as the summary below shows.
        screen.findViewById(R.id.apply).performClick();

        // The summary text is matched exactly, including its newlines and trailing spaces.
        assertEquals("Server Host : 127.0.0.1\n Server port : 80\n Protocol : http://\n ",
                ((TextView) screen.findViewById(R.id.currentConfig)).getText().toString());
        assertFalse(DeviceUtils.isDownloadHttps(app));

        // The port chosen on the screen is replaced by the server's, so the same host and protocol
        // reach it.
        int port = startServer(false);
        set("server_port", "" + port);
        // The address joins protocol, host and port, with no trailing slash.
        assertEquals("http://127.0.0.1:" + port, DeviceUtils.getServerAddress(app));
        JSONObject answer = new JSONObject(NetworkUtils.getJsonResponse(app, "/get_server_time.json"));
        // A positive time shows the JSON came back from the server.
        assertTrue(answer.getLong("time") > 0);
    }

    @Test
    public void overHttpsTheUsersDetailsAreFetchedAndUpdated() throws Exception {
        // With is_https set to true, the requests below go over TLS to this server.
        int port = startServer(true);
        set("server_ip", "127.0.0.1");
        set("server_port", "" + port);
        set("is_https", "true");
        // The user is created on the server directly; its reply gives both the numeric id and the
        // altelin id.
        JsonObject added = server.addUser(Collections.singletonMap("name", "Asha"));
        String altelinId = added.get("altelin_id").getAsString();

        JSONObject user = NetworkUtils.getUserJson(altelinId, app).getJSONObject("user");
        assertEquals(altelinId, user.getString("altelin_id"));

        JSONObject change = new JSONObject().put("rollno", "R-17");
        HttpHost host = new HttpHost("127.0.0.1", port, "https");
        // The update is addressed by the numeric id, while the fetch uses the altelin id;
        // refetching shows the change was stored.
        assertTrue(NetworkUtils.executePutData(host, null, change, "/users/" + added.get("id") + ".json", app));
        assertEquals("R-17", NetworkUtils.getUserJson(altelinId, app).getJSONObject("user").getString("rollno"));
    }

    @Test
    public void aSignInIsPostedToTheServerAndEachFailureComesBackAsAResult() throws Exception {
        int port = startServer(true);
        HttpHost host = new HttpHost("127.0.0.1", port, "https");
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "Ravi");
        fields.put("password", "pw-7");
        String altelinId = server.addUser(fields).get("altelin_id").getAsString();
        BasicNameValuePair login = new BasicNameValuePair("user[edutorid]", altelinId);

        // The outcome is read from the sign_in field of the JSON kept in desc, true for the right
        // password and false for a wrong one.
        Result accepted = NetworkUtils.getSignInResponse(host, null, login, new BasicNameValuePair("user[password]", "pw-7"),
                null, null, null, null, "/users/session.json", app, "sign_in", null);
        assertTrue(new JSONObject(accepted.desc).getBoolean("sign_in"));
        Result refused = NetworkUtils.getSignInResponse(host, null, login, new BasicNameValuePair("user[password]", "x"),
                null, null, null, null, "/users/session.json", app, "sign_in", null);
        assertFalse(new JSONObject(refused.desc).getBoolean("sign_in"));

        // With the server stopped, the connection fails and comes back as an unsuccessful Result
        // with a fixed message, not as an exception.
        server.stop();
        Result unreachable = NetworkUtils.getSignInResponse(host, null, login, null, null, null, null, null,
                "/users/session.json", app, "sign_in", null);
        assertFalse(unreachable.isSuccess);
        assertEquals("Communication error - G", unreachable.desc);

        // With no active network and no networks at all, sign-in reports Network unavailable and
        // the post returns null.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        network.clearAllNetworks();
        assertEquals("Network unavailable", NetworkUtils.getSignInResponse(host, null, login, null, null, null, null, null,
                "/users/session.json", app, "sign_in", null).desc);
        assertNull(NetworkUtils.executePostDataResponse(host, null, new JSONObject(), "/user_detail.json", app));
    }
}
