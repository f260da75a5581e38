/*
 * Starts the app from its launcher intent in Robolectric and follows the chain of screens it
 * opens, printing each screen's class and its visible texts. launch first writes the preferences
 * into SharedPreferences. It then starts each intent through start, prints the screen with print,
 * which walks the view tree through collect, and idles the main looper to catch the next started
 * activity. run caps the walk at four screens and fails only when no screen started at all.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from the manifest's launcher intent and follows each screen that opens, printing its
 * activity and visible texts. The README's run command:
 * {@code mvn -o -q test -Dtest=AppRun -Dapp.prefs="LOGIN_PREFS.LOGGED_IN=true"}
 * (app.prefs: FILE.key=value pairs separated by ';', true/false stored as booleans, else strings).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        // With the empty default, "".split(";") yields one empty string, which has no '=' and is
        // skipped, so no preferences are written.
        List<Activity> screens = launch(System.getProperty("app.prefs", ""), 4);
        assertFalse(screens.isEmpty());
    }

    /** Sets the preferences, starts the launcher activity and follows up to maxScreens started screens. */
    static List<Activity> launch(String prefs, int maxScreens) {
        Application app = RuntimeEnvironment.getApplication();
        // Example: "LOGIN_PREFS.LOGGED_IN=true;A.b=x" stores boolean LOGGED_IN=true in file
        // LOGIN_PREFS and string b="x" in file A.
        for (String pair : prefs.split(";")) {
            if (!pair.contains("=")) continue;
            // Splitting at the first '=' lets a value contain '='. The key must contain a '.',
            // since the file name is taken before its first dot.
            String key = pair.substring(0, pair.indexOf('=')).trim();
            String value = pair.substring(pair.indexOf('=') + 1).trim();
            SharedPreferences.Editor editor = app.getSharedPreferences(key.substring(0, key.indexOf('.')),
                    Context.MODE_PRIVATE).edit();
            String name = key.substring(key.indexOf('.') + 1);
            // Only the exact lowercase words become booleans; "TRUE" is stored as a string.
            if (value.equals("true") || value.equals("false")) editor.putBoolean(name, Boolean.parseBoolean(value));
            else editor.putString(name, value);
            // commit writes synchronously, so the values are in place before the launcher activity
            // reads them.
            editor.commit();
        }
        List<Activity> screens = new ArrayList<>();
        // Null when the manifest declares no launcher activity; the loop then never runs and run's
        // assertion fails.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null && screens.size() < maxScreens) {
            Activity activity = start(next);
            screens.add(activity);
            print(activity);
            next = null;
            // Each pass advances the main looper clock by one second so delayed posts fire; it
            // gives up after ten simulated seconds.
            for (int second = 0; second < 10 && next == null; second++) {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                next = shadowOf(app).getNextStartedActivity();
            }
            // Checked before the intent is started, since start needs a component class name.
            if (next != null && next.getComponent() == null) break; // a screen outside the app (a permission request) ends the walk
        }
        return screens;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start, resume and visible, and passes the
            // intent so its extras reach the screen.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped, so only texts under visible ancestors are
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
