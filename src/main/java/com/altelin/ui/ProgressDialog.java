/*
 * Thin subclass of the platform progress dialog that forwards its two constructors unchanged.
 */
package com.altelin.ui;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog{

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ProgressDialog(Context context) {
		super(context);
	}
	
}
