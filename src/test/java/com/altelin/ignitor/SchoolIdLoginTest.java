package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.altelin.android.datamanagers.UserManager;
import com.altelin.ignitor.application.Preferences;
import com.altelin.android.content.BooksOpenHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

/** Issue 3: a user added to the server stand-in signs in with school ID and password on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SchoolIdLoginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private String altelinId;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(app, tmp.newFolder("data"));

        // an organisation record first, so the user gets an id of this test's own
        JsonObject school = new JsonObject();
        school.addProperty("id", 4100);
        school.addProperty("group", "institution");
        server.put("users", school);
        Map<String, String> user = new HashMap<>();
        user.put("school_uid", "S4101");
        user.put("password", "secret");
        user.put("name", "Asha");
        altelinId = server.addUser(user).get("altelin_id").getAsString();
        clear();
    }

    @After
    public void stop() throws Exception {
        clear();
        server.stop();
    }

    private void clear() throws Exception {
        BooksOpenHelper.getDatabaseInstance(app).getDatabase()
                .delete("altelin_user_details", "altelin_id = ?", new String[] {altelinId});
    }

    @Test
    public void addedUserSignsInAndTheHomeScreenOpens() throws Exception {
        LoginOptionsActivity screen = Robolectric.buildActivity(LoginOptionsActivity.class).setup().get();
        shadowOf(screen).getNextStartedActivity(); // the storage and camera permission request
        screen.findViewById(R.id.mylestone_text).performClick();
        ((EditText) screen.findViewById(R.id.school_id)).setText("S4101");
        ((EditText) screen.findViewById(R.id.school_id_password)).setText("secret");
        screen.findViewById(R.id.fab_mobile_login).performClick();

        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100); // the sign-in task asks the server on a background thread
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(IgnitorHomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(altelinId, app.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("altelin_id", null));
        assertEquals(altelinId, Preferences.getInstance(app).getAltelinId());
        assertEquals("Asha", UserManager.getProfileName());
    }
}
