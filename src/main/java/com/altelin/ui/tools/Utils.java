/*
 * Static UI helpers for converting dp to pixels with the system display density, showing a logout
 * dialog gated by a typed password, and hiding or showing the soft keyboard for an EditText. The
 * helpers share no state.
 */
package com.altelin.ui.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.altelin.ignitor.application.IgnitorApplication;

public class Utils {

	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4 px
		// (4.5 truncated).
		int px = (int) (dp * displayMetrics.density);
		return px;
	}

	/**
	 * The dialog's only input is an EditText; logout happens only when OK is pressed and the typed
	 * text equals the fixed string, otherwise the dialog just closes.
	 */
	public static void showLogoutConfirmationDialog(final Context c) {
		final EditText et = new EditText(c);
		new AlertDialog.Builder(c).setMessage("Enter admin password to logout")

		.setView(et).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				String value = et.getText().toString();
				try {
					if (value.equals("9oKfIiCuAt93oOJ")) {
						IgnitorApplication.logoutApplication();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			// Cancel needs no action because AlertDialog buttons dismiss the dialog themselves.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	public static void hideOnScreenKeyboard(Activity a, EditText et) {
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs the EditText attached to a window, since its window token picks the input to hide;
		// flags 0 means no restriction such as HIDE_IMPLICIT_ONLY.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public static void showOnScreenKeyboard(Activity a, EditText et) {
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}
}
