/*
 * Asks whether to resume an interrupted test or start a new one. It reuses the landing page
 * layout, hides its battery image and message, and relabels its two buttons. No click handlers are
 * set here: the buttons and views are public fields for the caller to wire up, and they stay null
 * until onCreate runs when the dialog is first shown. The back key does nothing, so the dialog
 * closes only through code the caller attaches.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;

public class InterruptedTest extends Dialog {

	public String batteryMessage;
	public int batteryImage;
	
	public TextView message;
	public TextView message_Battery;
	public ImageView batteryImageView;
	public Button takeNewTest;
	public  Button takeOldTest;
	
	public InterruptedTest(Context context, String msg, int image) {
		super(context);
		batteryMessage = msg;
		this.batteryImage=image;
	}
	
	public InterruptedTest(Context context) {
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
	
	
	/**
	 * The image and message from the three-argument constructor are set but then hidden, so
	 * neither is shown.
	 */
	private void initDialog() {
		
		message = (TextView) findViewById(R.id.textView2);
		message.setText("Do you want to take previous Interrupted test or new test?");
		batteryImageView = (ImageView) findViewById(R.id.battery_img);
		batteryImageView.setImageResource(batteryImage);
		batteryImageView.setVisibility(View.GONE);
		message_Battery = (TextView) findViewById(R.id.battery_message);
		message_Battery.setText(batteryMessage);
		message_Battery.setVisibility(View.GONE);
		
		takeNewTest = (Button) findViewById(R.id.start_test);
		takeNewTest.setText("Take New Test");
		takeOldTest = (Button) findViewById(R.id.exit_test);
		takeOldTest.setText("Take Old Test");
		
	}
	
	@Override
	public void onBackPressed() {
		
	}
}
