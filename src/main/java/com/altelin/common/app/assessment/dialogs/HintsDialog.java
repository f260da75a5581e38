/*
 * Shows a title-less hints dialog with a fixed heading and an "Ok, Thanks" button, and both that
 * button and the back key dismiss it. The body is filled later by loadHints, which puts
 * caller-supplied HTML into a web view. onCreate runs when the dialog is first shown and sets the
 * layout, and it must have run before loadHints can find that web view.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;

public class HintsDialog extends Dialog {

	public HintsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		setContentView(R.layout.hints_dialog);

		/**
		 * Setting up the onKeyListener;
		 */
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.d("HintsSubmitDialogFragment","onKey");
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					Log.d("HintsSubmitDialogFragment","KEYCODE_HOME");
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("HintsSubmitDialogFragment","KEYCODE_BACK");
				}

				// Not consuming the key lets back reach onBackPressed, which dismisses.
				return false;
			}

		});
		((TextView)findViewById(R.id.hintsMessage)).setText("Hints");
		Button ok = ((Button)findViewById(R.id.ok));
		ok.setText("Ok, Thanks");
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}
	
	
	/**
	 * Relative links and images in the HTML resolve against baseUrl, and the data is loaded as
	 * UTF-8 text/html.
	 */
	public void loadHints(String baseUrl, String html) {
		AltelinWebView hintsView = (AltelinWebView)findViewById(R.id.webView1);
		hintsView.setVisibility(View.VISIBLE);
		hintsView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		
	}

}
