/*
 * Supplies an AlertDialog builder whose show() recolours the platform title divider with the app
 * theme colour once the dialog is on screen.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.altelin.ignitorreader.ignitorwlite.R;

public class IgnitorAlertDialog extends AlertDialog {

	protected IgnitorAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public AlertDialog show() {
			AlertDialog alert = super.show();
			// The divider id is looked up by name in the android package at run time; if no such
			// view exists the dialog is returned unchanged.
			int dividerId = getContext().getApplicationContext().getResources().getIdentifier("titleDivider", "id", "android");
			View divider = alert.findViewById(dividerId);
			if (divider != null) {
				divider.setBackgroundColor(getContext().getResources().getColor(R.color.theme_color));
			}
			return alert;
		}
	}
}
