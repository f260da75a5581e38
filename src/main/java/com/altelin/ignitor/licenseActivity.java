/*
 * Walks the user through three bundled policy pages in order and returns RESULT_OK only after the
 * third agree tap, or RESULT_CANCELED from the cancel control. count tracks the step, and each
 * agree tap marks a check image and loads the next page. Back presses are ignored, so the result
 * always comes from one of the two controls.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altelin.android.lib.utils.Utils;

public class licenseActivity extends Activity implements View.OnTouchListener{
	private TextView licenseCancel, licenseTitle, licenseIAgree;
	private WebView licenseWebView;
	private Intent returnIntent;
	private ImageButton checked1, checked2, checked3;
	/**
	 * Pages agreed so far: 0 on terms, 1 on privacy, 2 on refund; the tap at 2 finishes with OK.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_dialog);
		licenseCancel = (TextView) findViewById(R.id.license_cancel);
		licenseTitle = (TextView) findViewById(R.id.license_title);
		licenseWebView = (WebView) findViewById(R.id.license_text);
		// Step 0 shows the terms page.
		licenseWebView.loadUrl("file:///android_asset/termsOfUse.html");
		licenseWebView.getSettings().setJavaScriptEnabled(true);
		licenseIAgree = (TextView) findViewById(R.id.license_i_agree);
		checked1 = (ImageButton) findViewById(R.id.checked1);
		checked2 = (ImageButton) findViewById(R.id.checked2);
		checked3 = (ImageButton) findViewById(R.id.checked3);
		licenseIAgree.setOnTouchListener(this);
		licenseCancel.setOnTouchListener(this);
		
		licenseCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();

				
			}
		});

		licenseIAgree.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {			
				if (count == 0) {
					checked1.setImageResource(R.drawable.green_circle);
					licenseTitle.setText("Privacy Policy");
					licenseWebView.loadUrl("file:///android_asset/privacyPolicy.html");
					count++;
				} else if (count == 1) {
					checked2.setImageResource(R.drawable.green_circle);
					licenseTitle.setText("Refund Policy");
					licenseWebView.loadUrl("file:///android_asset/refundPolicy.html");count++;
				} else if (count == 2) {
					checked3.setImageResource(R.drawable.green_circle);
					returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
	
 	   // Runs the view's own touch handling first so its click listener still fires, then dims it
 	   // through Utils.
 	   boolean result = view.onTouchEvent(event);
	  Utils.makeButtonTransparent(view, event,0.3);
	  return result;
	}

	/**
	 * Left empty so back cannot close the screen without a result.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
	}
	
	
	
	
}
