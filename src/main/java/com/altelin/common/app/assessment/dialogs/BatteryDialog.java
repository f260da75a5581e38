/*
 * Shows a title-less dialog with an image and a message given to the constructor, plus one cancel
 * button, which is the only thing that dismisses it. onCreate sets the layout and then initDialog
 * binds the views, so the views exist only once the dialog has been created. The back key is
 * logged by the key listener and then ignored by the empty onBackPressed.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;

public class BatteryDialog extends Dialog {
	String batteryMessage;
	int batteryImage;
	
	TextView message;
	ImageView batteryImageView;
	public Button battery_cancel;
	public BatteryDialog(Context context, String msg, int image) {
		super(context);
		batteryMessage = msg;
		this.batteryImage=image;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;

		setContentView(R.layout.battery_info_dialog);

		/**
		 * Setting up the onKeyListener;
		 */
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.d("LandingDialog","onKey");
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					Log.d("LandingDialog","KEYCODE_HOME");
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("LandingDialog","KEYCODE_BACK");
				}

				// Returning false leaves the key unconsumed, so the back key still reaches
				// onBackPressed below.
				return false;
			}

		});
		initDialog();
	}

	/**
	 * Must run after setContentView, because every findViewById here depends on the
	 * battery_info_dialog layout.
	 */
	private void initDialog() {
		batteryImageView = (ImageView) findViewById(R.id.battery_img);
		batteryImageView.setImageResource(batteryImage);
		message = (TextView) findViewById(R.id.battery_message);
		message.setText(batteryMessage);

		battery_cancel = (Button) findViewById(R.id.battery_cancel);
		battery_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}
	
	/**
	 * Left empty so the back key does not cancel the dialog; the cancel button is the way out.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
