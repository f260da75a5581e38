/*
 * Builds a vertical menu with one button per entry of IOpenFormatHandler.menu_pane_items_text, and
 * keeps at most one of them selected. indexSelectedMenutBtn records the selected row, or -1 for
 * none, and is shared by onClick, unSelectAllButtons and the row lookups. Those lookups rely on
 * rows being added to scrollLay in array order, with the button as each row's first child. Each
 * selection change swaps background, label and text color, then hands the button to the host
 * activity through MenuPageInterface.
 */
package com.altelin.openformat.apv.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;

public class MenuPaneFragment extends Fragment implements View.OnClickListener {

	IgnitorApplication appInstance;
	MenuPageInterface interfaceMenu;
	/**
	 * Indexes both the scrollLay children and the parallel text arrays, so it must stay below
	 * their length or be -1.
	 */
	int indexSelectedMenutBtn = -1;
	LinearLayout scrollLay;

	public interface MenuPageInterface {
		public void populateRelatedFragment(View menuBtn);
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement MenuPageInterface.
		interfaceMenu = (MenuPageInterface) activity;
		appInstance = (IgnitorApplication) activity.getApplication();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout parent = (RelativeLayout) inflater.inflate(
				R.layout.menu_pane_lay, null);
		RelativeLayout btnMenu;
		Button button;
		scrollLay = (LinearLayout) parent.findViewById(R.id.scrolls);
		Color color = new Color();
		int arraySize = IOpenFormatHandler.menu_pane_items_text.length;
		for (int iterator = 0; iterator < arraySize; iterator++) {
			btnMenu = (RelativeLayout) inflater.inflate(R.layout.menu_item,
					null);
			button = (Button) btnMenu.findViewById(R.id.button_menu_pane);
			button.setText(IOpenFormatHandler.menu_pane_items_text[iterator]);
			// The index tag is what onClick reads to pick labels from the text arrays.
			button.setTag(R.string.menu_button_tag, iterator);
			button.setOnClickListener(this);
			scrollLay.addView(btnMenu);
			button.setClickable(true);
			button.setTextColor(Color.BLACK);

			// Exam mode 2 disables and greys every item except OMR; setClickable runs after
			// setOnClickListener, which itself turns clickability on, so the state set here is the
			// one that holds.
			if (IOpenFormatHandler.menu_pane_items_text[iterator]
					.equals("OMR")) {
				// the OMR item stays clickable in every exam mode
			} else {
				if (appInstance.getExamMode() == 2) {
					button.setClickable(false);
					button.setTextColor(Color.LTGRAY);
				} else {
					button.setClickable(true);
					button.setTextColor(Color.BLACK);
				}
			}

		}
		return parent;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_menu_pane) {
			// Read before the previous selection is cleared, because if v is the selected button
			// the block below unselects it, and the original state is still needed to decide
			// whether this click turns it off.
			boolean deselecting = v.isSelected();
			boolean selectedNow = false;
			Log.d("V clicked b4", "" + deselecting);
			if (indexSelectedMenutBtn >= 0) {

				Button btnSelected = (Button) ((RelativeLayout) scrollLay
						.getChildAt(indexSelectedMenutBtn)).getChildAt(0);

				// For example, with row 2 selected, a click on row 3 resets row 2 here and then
				// selects row 3; a second click on row 2 resets it here, and deselecting keeps it
				// reset.
				if (btnSelected.isSelected()) {
					btnSelected.setSelected(false);
					btnSelected
							.setBackgroundResource(R.drawable.menu_option_background_up);
					btnSelected
							.setText(IOpenFormatHandler.menu_pane_items_text[indexSelectedMenutBtn]);
					btnSelected.setTextColor(Color.BLACK);
					indexSelectedMenutBtn = -1;
				}

			}

			Button button = (Button) v;
			int selectedIndex = (Integer) button
					.getTag(R.string.menu_button_tag);
			if (deselecting) {
				indexSelectedMenutBtn = -1;
				button.setSelected(false);
				button.setBackgroundResource(R.drawable.menu_option_background_up);
				button.setText(IOpenFormatHandler.menu_pane_items_text[selectedIndex]);
				button.setTextColor(Color.BLACK);

			} else {
				indexSelectedMenutBtn = selectedIndex;
				selectedNow = true;
				button.setSelected(true);
				button.setBackgroundResource(R.drawable.menu_option_background_down);
				// The selected label comes from a second array with the same indexes as the plain
				// labels.
				button.setText(IOpenFormatHandler.menu_pane_items_text_selected[selectedIndex]);
				// only the first two items switch to white text when selected
				if (selectedIndex < 2)
					button.setTextColor(Color.WHITE);

			}

			Log.d("Reached This Place", "" + v.getTag());
			Log.d("V clicked after", "" + selectedNow);
			// Called for both selection and deselection, so the activity receives the button with
			// its new selected state already set.
			interfaceMenu.populateRelatedFragment(v);
		}

	}

	/**
	 * Returns true when nothing was selected; otherwise clears the selection, tells the activity,
	 * and returns false.
	 */
	public boolean unSelectAllButtons() {

		if (indexSelectedMenutBtn < 0)
			return true;

		Button btnSelected = (Button) ((RelativeLayout) scrollLay
				.getChildAt(indexSelectedMenutBtn)).getChildAt(0);
		btnSelected.setSelected(false);
		btnSelected
				.setBackgroundResource(R.drawable.menu_option_background_up);
		btnSelected
				.setText(IOpenFormatHandler.menu_pane_items_text[indexSelectedMenutBtn]);
		btnSelected.setTextColor(Color.BLACK);
		// The activity is notified while the index still names the row, and only then is it reset
		// to -1.
		interfaceMenu.populateRelatedFragment(btnSelected);
		indexSelectedMenutBtn = -1;

		return false;
	}

	/**
	 * Resets the row at index 1 directly, without reading or changing indexSelectedMenutBtn; any
	 * exception, such as a missing row, is printed and swallowed.
	 */
	public void unSelectSubmit() {
		try {
			Button btnSelected = (Button) ((RelativeLayout) scrollLay
					.getChildAt(1)).getChildAt(0);
			btnSelected.setSelected(false);
			btnSelected
					.setBackgroundResource(R.drawable.menu_option_background_up);
			btnSelected
					.setText(IOpenFormatHandler.menu_pane_items_text[1]);
			btnSelected.setTextColor(Color.BLACK);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
