/*
 * Checks that the Apps workspace screen lists an installed, launchable app that has a row in the
 * workspace table, and that tapping its icon starts the app's launcher activity. setUp signs in,
 * removes any leftover row, installs a package with a label, icon and MAIN/LAUNCHER activity into
 * Robolectric's package manager, then inserts the workspace row. clean runs after each test and
 * also at the start of setUp, so a row left by an aborted run does not linger.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The Apps screen lists the workspace's launchable apps and starts the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class AppsWorkspaceTest {
    private static final String APP = "org.example.maths";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeScreenTest.signIn(app);
        // Runs before the insert so a row left by an earlier run does not appear twice.
        clean();
        // An installed app with a launcher activity.
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        // The label the package manager reports for the app; the test expects it as the listed
        // name.
        info.applicationInfo.nonLocalizedLabel = "Maths Lab";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(APP, new ColorDrawable(0xff3366cc));
        ComponentName main = new ComponentName(APP, APP + ".Main");
        // Without this activity and its MAIN/LAUNCHER filter, the package would have no launch
        // intent to start.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        ContentValues row = new ContentValues();
        row.put("package_name", APP);
        row.put("workspace", 3);
        row.put("launch_activity", "");
        app.getContentResolver().insert(AppsWorkspaceActivity.CONTENT_URI, row);
    }

    @After
    public void clean() {
        // The selection argument limits the delete to this package's rows.
        app.getContentResolver().delete(AppsWorkspaceActivity.CONTENT_URI, "package_name=?", new String[]{APP});
    }

    @Test
    public void listedAppStartsOnTap() {
        AppsWorkspaceActivity screen = Robolectric.buildActivity(AppsWorkspaceActivity.class).setup().get();
        // Lets work the screen posted to the main looper finish before the list is inspected.
        ShadowLooper.idleMainLooper();
        // The placeholder must be INVISIBLE, not GONE, once the app is listed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.default_text).getVisibility());
        GridView apps = screen.findViewById(R.id.myGrid);
        // Nothing attaches a window, so the grid is measured and laid out by hand; it creates its
        // cell views only during layout.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        View first = apps.getChildAt(0);
        assertEquals("Maths Lab", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        // The click goes to the icon inside the cell, not to the cell itself.
        first.findViewById(R.id.app_icon).performClick();
        // Robolectric records started intents instead of launching them; this takes the oldest
        // recorded one.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(APP + ".Main", launched.getComponent().getClassName());
    }
}
