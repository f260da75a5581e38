/*
 * A Dialog that uses the light panel theme unless a theme resource is passed in.
 */
package com.altelin.android.video.annotations;

import android.app.Dialog;
import android.content.Context;

public class FloatingDialog extends Dialog {

    public FloatingDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
    }

    public FloatingDialog(Context context, int theme) {
        super(context, theme);
    }

}
