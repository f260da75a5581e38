/*
 * Panel-themed dialog with a text field and a search button; pressing the button copies the field
 * text, sets a flag and dismisses. Callers check searchEnabled after dismissal to learn whether
 * the button was used, then read getText for the query; closing any other way leaves the flag
 * false.
 */
package com.altelin.android.content.manager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class QuickSearchDialog extends Dialog {
	
	private EditText searchText;
	private ImageButton searchButton;
	/**
	 * Stays null until the search button is pressed.
	 */
	private String text;
	private boolean searchEnabled;

	// Constructor
	
	public QuickSearchDialog(Context context) {
		super(context, android.R.style.Theme_Light_Panel);
	}
	
	// Methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_search_dialog);
		
		searchText = (EditText) findViewById(R.id.quick_search_text);
		searchButton = (ImageButton) findViewById(R.id.quick_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				text = searchText.getText().toString();
				searchEnabled = true;
				dismiss();
			}
		});
	}
	
	// Getters
	public String getText() {
		return text;
	}
	
	public boolean searchEnabled() {
		return searchEnabled;
	}
}
