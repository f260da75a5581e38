package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Sign-up: the form's checks, then the account created on the server the app's server setting names. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up screen.
     */
    private final SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    private AppServer server;

    @After
    public void stop() {
        // Null when a test never started a server or has already stopped it itself.
        if (server != null) server.stop();
    }

    /**
     * One call is one full submission: all four fields are set, then sign-up is clicked. The
     * institute field is left as it was.
     */
    private void fill(String name, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.name_edit)).setText(name);
        ((EditText) screen.findViewById(R.id.email_edit)).setText(email);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password_edit)).setText(confirm);
        screen.findViewById(R.id.signup_button).performClick();
    }

    @Test
    public void newAccountIsCreatedOnTheServer() throws Exception {
        // Must come before fill, because start points the app's server settings at this new
        // server, and that is where the sign-up request goes.
        server = StandInServer.start(RuntimeEnvironment.getApplication(), tmp.newFolder("data"));
        ((EditText) screen.findViewById(R.id.institute_edit)).setText("S4201");
        fill("Ravi", "ravi4201@example.com", "secret123", "secret123");

        // Polls up to 300 times, 100 ms apart (about 30 seconds), idling the main looper so a
        // toast posted after the background request can appear. It stops at the first toast.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // the sign-in that follows at once may toast its own answer in the same pass of the looper
        assertTrue(ShadowToast.showedToast("User Created Successfully! Please Wait..."));
        // The data folder is new, so the first user record is the account just created.
        JsonElement user = server.col("users").get(0);
        assertEquals("ravi4201@example.com", user.getAsJsonObject().get("email").getAsString());
        // The institute field's value is stored as the user's school_uid.
        assertEquals("S4201", user.getAsJsonObject().get("school_uid").getAsString());
    }

    @Test
    public void signUpWithNoAnswerFromTheServerSaysItFailed() throws Exception {
        server = StandInServer.start(RuntimeEnvironment.getApplication(), tmp.newFolder("data"));
        // Starting and then stopping the server leaves the app's settings pointing at a port where
        // nothing answers.
        server.stop();
        // Cleared so the @After hook does not stop the server a second time.
        server = null;
        fill("Ravi", "ravi4202@example.com", "secret123", "secret123");

        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Sign up failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() {
        // No server is started and no polling is done, so each check must report as soon as the
        // click happens. A password mismatch is shown as an error on the confirm field, not as a
        // toast.
        fill("Ravi", "ravi@example.com", "secret123", "secret124");
        assertEquals("Passwords do not match", ((EditText) screen.findViewById(R.id.confirm_password_edit)).getError().toString());
        // Each submission breaks exactly one rule, so every message belongs to one check alone.
        fill("", "ravi@example.com", "secret123", "secret123");
        assertEquals("Name field can't be empty", ShadowToast.getTextOfLatestToast());
        fill("Ravi", "", "secret123", "secret123");
        assertEquals("Email field can't be empty", ShadowToast.getTextOfLatestToast());
        fill("Ravi", "ravi.example.com", "secret123", "secret123");
        assertEquals("Enter complete Email-Id including @xxxxx.com ", ShadowToast.getTextOfLatestToast());
        // "secret" has 6 characters, below the 8 the check requires.
        fill("Ravi", "ravi@example.com", "secret", "secret");
        assertEquals("Password must be atleast 8 characters in length", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelReturnsToTheLoginOptions() {
        // Cancel must do two things: start the login options screen and finish this one.
        screen.findViewById(R.id.signup_cancel_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginOptionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
