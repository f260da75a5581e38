package com.altelin.ignitor;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity shadow answers getCurrentFocus with only the view a test set, never the
 * window's; a device answers with the view that holds the focus in the window. This shadow
 * (robolectric.properties) answers as a device does when no test set one.
 */
@Implements(Activity.class)
public class WindowFocusShadowActivity extends ShadowActivity {
    @Implementation
    @Override
    protected View getCurrentFocus() {
        View set = super.getCurrentFocus();
        return set != null || realActivity.getWindow() == null ? set : realActivity.getWindow().getCurrentFocus();
    }
}
