package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.timeusermanager.TimeService;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Logging out clears the signed-in flags and returns the user to the login options; sign-in and logout are session rows. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logoutClearsTheLoginFlagsAndOpensTheLoginOptions() {
        IgnitorApplication app = (IgnitorApplication) RuntimeEnvironment.getApplication();
        SharedPreferences login = app.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        login.edit().putBoolean("LOGGED_IN", true).putBoolean("STAY_SIGNED_IN", true).commit();

        IgnitorApplication.logoutApplication();

        assertFalse(login.getBoolean("LOGGED_IN", true));
        assertFalse(login.getBoolean("STAY_SIGNED_IN", true));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.altelin.ignitor.LoginOptionsActivity", next.getComponent().getClassName());
    }

    @Test
    public void signInAndLogoutReachTheServerAsSessions() throws Exception {
        IgnitorApplication app = (IgnitorApplication) RuntimeEnvironment.getApplication();
        AppServer server = StandInServer.start(app, tmp.newFolder("data"));
        String user = StandInServer.addUser(server, 2540, Map.of("school_uid", "S2541", "password", "secret")).get("id").getAsString();
        app.getContentResolver().delete(TimeService.CONTENT_URI_SESSION, "user_id=?", new String[] {user});
        try {
            SignedIn run = SignedIn.withSchoolId(app, "S2541", "secret");
            // the user logs out once the sign-in's own row is written (its service waits five seconds first, and a logout
            // that comes meanwhile waits for it); a sign-in of an earlier test, still waiting then, may also write one for this user
            assertTrue(run.runUntil(() -> sessions(server, user).contains("1") && !ReflectionHelpers.<Boolean>getField(run.service(TimeService.class), "logging"), 60));

            ListView menu = run.screen.findViewById(R.id.left_drawer); // the drawer's Profile entry
            menu.performItemClick(null, 0, 0);
            Activity profile = Robolectric.buildActivity(NewProfileActivity.class, shadowOf(run.screen).getNextStartedActivity()).setup().get();
            shadowOf(profile).clickMenuItem(R.id.log_out_menu);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the logout is stamped after the clock check, which waits up to a minute for a time server
            assertTrue(run.runUntil(() -> sessions(server, user).contains("-1"), 180));
        } finally {
            server.stop();
        }
    }

    /** The types (1 login, -1 logout) of the user's sessions the stand-in holds. */
    private static List<String> sessions(AppServer server, String user) {
        List<String> types = new ArrayList<>();
        for (JsonElement e : server.col("sessions"))
            if (user.equals(e.getAsJsonObject().get("user_id").getAsString())) types.add(e.getAsJsonObject().get("type").getAsString());
        return types;
    }
}
