/*
 * Shows a choice screen for validating the content SD card. The online option hands over to
 * ChipValidation and closes this screen, while the offline option only shows a toast.
 */
package com.altelin.ignitorlite.userregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.altelin.lib.AltelinSecureActivity;
import com.altelin.library.R;

/**
 * Request chip validation UI 
 * */
public class RequestChipValidation extends AltelinSecureActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_chip_validation);
	}

	public void startOnlineChipRegistration(View view)
	{
		try
		{
			startActivity(new Intent(this, ChipValidation.class));
			// Finishing after the start means pressing back in ChipValidation does not return
			// here.
			finish();
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	public void startOfflineChipRegistration(View view)
	{
		Toast.makeText(this, "Offline chip registration disabled", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hides the proceed panel and shows the registration-mode panel in its place.
	 */
	public void hideButtons(View view) {
		findViewById(R.id.proceed_chooser).setVisibility(View.GONE);
		findViewById(R.id.regmode_chooser).setVisibility(View.VISIBLE);
	}
	
	public void startBookShelf(View view)
	{	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
