/*
 * Asks whether to take the test, showing a battery image and message on the landing page layout
 * along with a start button and an exit button. No listeners are attached here: the caller adds
 * them through the public fields after onCreate has bound them on first show. The empty
 * onBackPressed keeps the back key from closing the dialog.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;

public class LandingPageDialog extends Dialog {

	public String batteryMessage;
	public int batteryImage;
	
	public TextView message;
	public TextView message_Battery;
	public ImageView batteryImageView;
	public Button takeTest;
	public Button exitTest;
	
	public LandingPageDialog(Context context, String msg, int image) {
		super(context);
		batteryMessage = msg;
		this.batteryImage=image;
	}
	
	/**
	 * With this constructor the message stays null and the image id stays 0, and initDialog still
	 * passes both to the views.
	 */
	public LandingPageDialog(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;

		setContentView(R.layout.landing_page_dialog);
		initDialog();
	}
	
	
	private void initDialog() {
		
		message = (TextView) findViewById(R.id.textView2);
		message.setText("Do you want to take this test?");
		batteryImageView = (ImageView) findViewById(R.id.battery_img);
		batteryImageView.setImageResource(batteryImage);
		message_Battery = (TextView) findViewById(R.id.battery_message);
		message_Battery.setText(batteryMessage);
		
		takeTest = (Button) findViewById(R.id.start_test);
		exitTest = (Button) findViewById(R.id.exit_test);

	}
	
	@Override
	public void onBackPressed() {
		
	}
}
