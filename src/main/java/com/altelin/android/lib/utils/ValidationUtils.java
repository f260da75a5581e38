package com.altelin.android.lib.utils;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Utilities for validation purpose
 *
 */
public class ValidationUtils {

	/**
	 * {0,} accepts empty text. matches() needs the whole text to match, so "Anne Marie" fails on
	 * the space.
	 */
	private static final String NAME_PATTERN_NULLS = "[a-zA-Z]{0,}";
	public static final String EMAIL_ADDRESS_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
			+ "\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
			+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+";
	/**
	 * Exactly ten digits, with no plus sign, spaces or dashes.
	 */
	private static final String MOBILE_PATTERN = "[0-9]{10}";
	/**
	 * Counts characters of any kind.
	 */
	private static final int MINIMUM_PASSWORD_LENGTH = 4;
	private static final String ALPHA_NUMERIC = "[a-zA-Z0-9]+";
    
	/**
	 * Validate editText for non-null and show error if validation not satisfied
	 */
	public static boolean validateNameNotNull(EditText editText, Animation anim,
			Drawable dr) {
		// Only empty text fails; whitespace-only text passes. On failure every validator here
		// animates, shows dr on the right, takes focus and sets the error. On success it clears
		// the drawables.
		if (editText.getText() != null
				&& !editText.getText().toString().equals("")) {
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}
		editText.setAnimation(anim);
		editText.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
		editText.requestFocus();
		editText.setError("Oops! Invalid name", dr);
		return false;
	}

	/**
	 * Validate editText for letters only, allowing empty input, and show error
	 * if validation not satisfied
	 */
	public static boolean validateNameAllowNull(EditText editText,
			Animation anim, Drawable dr) {
        
		if (!editText.getText().toString().matches(NAME_PATTERN_NULLS)) {
			editText.setAnimation(anim);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, dr,
					null);
			editText.requestFocus();
			editText.setError("Oops! Invalid name", dr);
			return false;
		}
		editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		return true;
	}

	/**
	 * Validate editText for valid email id and show error if validation not
	 * satisfied
	 */

	public static boolean validateEmail(EditText editTextEmail, Animation anim,
			Drawable dr) {
		if (!editTextEmail.getText().toString()
				.matches(EMAIL_ADDRESS_PATTERN)) {
			editTextEmail.setAnimation(anim);
			editTextEmail.setCompoundDrawablesWithIntrinsicBounds(null, null,
					dr, null);
			editTextEmail.requestFocus();
			editTextEmail.setError("Oops! Invalid E-mail", dr);
			return false;
		}
		editTextEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		return true;
	}

	/**
	 * Validate editText for mobile number and show error if validation not
	 * satisfied
	 */

	public static boolean validateMobile(EditText editTextmobileNo,
			Animation anim, Drawable dr) {
		if (!editTextmobileNo.getText().toString().matches(MOBILE_PATTERN)) {
			editTextmobileNo.setAnimation(anim);
			editTextmobileNo.setCompoundDrawablesWithIntrinsicBounds(null,
					null, dr, null);
			editTextmobileNo.requestFocus();
			editTextmobileNo.setError("Oops! Invalid number", dr);
			return false;
		}
		editTextmobileNo.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		return true;
	}

	/**
	 * Validate editText for password and show error if validation not satisfied
	 */
	public static boolean validatePassword(EditText editTextPassword,
			Animation anim, Drawable dr) {
		if (editTextPassword.getText().length() < MINIMUM_PASSWORD_LENGTH) {
			editTextPassword.setAnimation(anim);
			editTextPassword.setCompoundDrawablesWithIntrinsicBounds(null,
					null, dr, null);
			editTextPassword.requestFocus();
			editTextPassword.setError("Oops! must be atleast "
					+ MINIMUM_PASSWORD_LENGTH + " digits", dr);
			return false;
		}
		editTextPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		return true;
	}

	/**
	 * Validate editText for alpha numerics and show error if validation not
	 * satisfied
	 */
	public static boolean validateAlphaNumeric(EditText editTextMobile,
			Animation anim, Drawable dr) {
		// "+" requires at least one character, so empty text fails.
		if (!editTextMobile.getText().toString().matches(ALPHA_NUMERIC)) {
			editTextMobile.setAnimation(anim);
			editTextMobile.setCompoundDrawablesWithIntrinsicBounds(null, null,
					dr, null);
			editTextMobile.requestFocus();
			editTextMobile.setError("Oops! Invalid number", dr);
			return false;
		}
		editTextMobile.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		return true;
	}

	/**
	 * Validate editText for float value and show error if validation not
	 * satisfied
	 */
	public static boolean validateFloatValues(EditText editText,
			Animation anim, Drawable dr) {
		// parseFloat trims whitespace and accepts forms such as "1e3", "NaN" and "Infinity". Empty
		// text throws and fails.
		try {
			Float.parseFloat(editText.getText().toString());
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			editText.setAnimation(anim);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, dr,
					null);
			editText.requestFocus();
			editText.setError("Oops! Invalid number", dr);
			return false;
		}
		return true;
	}

	/**
	 * Validate spinner and show error if validation not satisfied
	 */
	public static boolean validateSpinner(Spinner spinnerItem, Animation anim) {
		// Position 0 is treated as the unselected prompt. Only the animation is set, with no error
		// text.
		if (spinnerItem.getSelectedItemPosition() == 0) {
			spinnerItem.setAnimation(anim);
			return false;
		}
		return true;
	}
	
}
