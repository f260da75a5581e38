/*
 * Popup keypad for entering a page number. Buttons in the grid append their label to a text field,
 * one removes the last character and one dismisses the popup. Callers build it with the current
 * page and call show. After dismissal they read getPageNumber and changed to decide whether to
 * move.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PageSelectorDialog extends PopupWindow {
	/**
	 * Holds the typed text; getPageNumber parses it on each call rather than storing a number.
	 */
	private TextView pageno;

	/**
	 * Page the popup was opened for; changed() compares the typed value with it.
	 */
	private int original;
	
	public PageSelectorDialog(Context context, int original) {
		// Parent constructor call
		super(context);

		this.original = original;
		
		// Inflate layout
		setContentView(LayoutInflater.from(context).inflate(
				R.layout.pageselectiondialog, null));

		// Set width/height
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);

		// Allow touches outside of the popup
		setOutsideTouchable(true);
		setFocusable(true);

		// Page number
		pageno = (TextView) getContentView().findViewById(R.id.pageno);
		GridLayout buttonGrid = (GridLayout) getContentView().findViewById(R.id.grid1);
		
		// Click listeners
		View.OnClickListener digitListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Every view wired to this listener is cast to Button, so only Buttons may use it;
				// its label is appended, e.g. "1" then "2" gives "12".
				Button tv = (Button) v;
				String current = pageno.getText().toString();
				current += tv.getText();
				pageno.setText(current);
			}
		};
		View.OnClickListener backspaceListener = new View.OnClickListener() {
			public void onClick(View v) {
				String current = pageno.getText().toString();
				// Guard keeps backspace on an empty field from calling substring with an end of
				// -1.
				if(current.length() > 0)
				{
					current = current.substring(0, current.length() - 1);
					pageno.setText(current);
				}
			}
		};
		View.OnClickListener closeListener = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		// Wiring follows grid1's child order: children 0–8 and 10 append their label, 9 backspaces
		// and 11 closes, so reordering the layout changes what each button does.
		for(int i = 0; i < 9; i++)
			buttonGrid.getChildAt(i).setOnClickListener(digitListener);
		buttonGrid.getChildAt(9).setOnClickListener(backspaceListener);
		buttonGrid.getChildAt(10).setOnClickListener(digitListener);
		buttonGrid.getChildAt(11).setOnClickListener(closeListener);
	}

	public int getPageNumber() {
		// Empty text, unparsable text or a value outside int range all give 0, e.g. "" gives 0 and
		// "007" gives 7.
		int pageNumber = 0;
		try {
			pageNumber = Integer.parseInt(pageno.getText().toString());
		} catch (NumberFormatException e) {
		}
		return pageNumber;
	}
		
	public boolean changed() {
		// Empty input reads as 0, so this is true unless the original page was 0.
		return getPageNumber() != original;
	}
	
	public void show(View parent) {
		showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		showAsDropDown(parent);
	}
}
