package com.altelin.ignitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.content.syncmanager.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app as a device runs it around a test: started from its launcher, signed in with a school ID
 * on the login screen's controls, and each service it asks for started (one instance a service, as
 * Android keeps them).
 */
final class SignedIn {
    final Application app;
    /** The screen the sign-in opened, and that screen started (as the device starts it). */
    final Intent next;
    final Activity screen;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Service requests not started yet. */
    private final List<Intent> held = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private SignedIn(Application app, Intent next) throws Exception {
        this.app = app;
        this.next = next;
        screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    static SignedIn withSchoolId(Application app, String schoolId, String password) throws Exception {
        // receivers that screens of earlier tests left in the process-wide LocalBroadcastManager go with it
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // as does the asset manager an earlier test's application made
        ReflectionHelpers.setStaticField(AssetManager.class, "assetManager", null);
        // and a book sync an earlier test started ends first: while one runs, the app starts no other
        for (int i = 0; i < 600 && ReflectionHelpers.<Boolean>getStaticField(SyncService.class, "IS_BOOKS_THREAD_RUNNING"); i++) Thread.sleep(100);
        List<Activity> screens = AppRun.launch("", 2);
        Activity login = screens.get(screens.size() - 1);
        shadowOf(app).getNextStartedActivity(); // the storage and camera permission request
        login.findViewById(R.id.mylestone_text).performClick();
        ((EditText) login.findViewById(R.id.school_id)).setText(schoolId);
        ((EditText) login.findViewById(R.id.school_id_password)).setText(password);
        login.findViewById(R.id.fab_mobile_login).performClick();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100); // the sign-in asks the server on a background thread
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        return new SignedIn(app, next);
    }

    /** The one instance of a service the app started in this run. */
    Service service(Class<? extends Service> type) {
        return services.get(type).get();
    }

    /** Idles the main looper and starts the services the app asks for until done holds or the seconds pass. */
    @SuppressWarnings("unchecked")
    boolean runUntil(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            Intent request;
            while ((request = shadowOf(app).getNextStartedService()) != null) held.add(request);
            for (Iterator<Intent> requests = held.iterator(); requests.hasNext(); ) {
                request = requests.next();
                ResolveInfo info = app.getPackageManager().resolveService(request, 0);
                Class<? extends Service> type = info == null ? null : (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                // a package is unpacked once the book sync beside it has stored the books' details: unpacked
                // before, its book keeps the memory card's path until the user opens it (the app's own race)
                if (type == ExecutionService.class && ReflectionHelpers.<Boolean>getStaticField(SyncService.class, "IS_BOOKS_THREAD_RUNNING")) continue;
                requests.remove();
                if (type == null) continue;
                services.computeIfAbsent(type, t -> Robolectric.buildService(type, null).create())
                        .withIntent(request).startCommand(0, i);
            }
            if (done.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
