package com.altelin.ignitorreader.android.lib.utils;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Class contains all the functionality specific to validation
 * 
 */
public class ValidationUtils {

	/**
	 * Counts characters of any kind, despite the "digits" wording in the error text.
	 */
	private static final int MINIMUM_PASSWORD_LENGTH = 4;
	public static final String EMAIL_ADDRESS_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
			+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
			+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+";
	
	/**
	 * Exactly 10 digits, so a leading "+", spaces or dashes fail.
	 */
	private static final String MOBILE_PATTERN = "[0-9]{10}";
	/**
	 * Letters only, zero or more: an empty field passes, while "Ann Lee" fails on the space.
	 */
	private static final String NAME_PATTERN_NULLS = "[a-zA-Z]{0,}";
	/**
	 * One or more characters, so an empty field fails.
	 */
	private static final String ALPHA_NUMERIC = "[a-zA-Z0-9]+";
	
	
	/**
	 * Valiadte spinner component status
	 * 
	 * @param spinner
	 * @param shake
	 * @return
	 */
	public static boolean validateSpinner(Spinner spinner, Animation shake) {

		int spinnerSelectedItemPosition = spinner.getSelectedItemPosition();
		// If spinner value is zero then its default value, hence not selected
		if (spinnerSelectedItemPosition == 0) {
			spinner.setAnimation(shake);
			return false;
		}
		return true;
	}

	
	
	/**
	 * Validate that name is not null or empty
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validateNameNotNull(EditText edittext,
			Animation shake, Drawable x) {

		// Whitespace-only text passes. The error set on failure is not cleared on success, only
		// the drawable.
		if (edittext.getText() == null
				|| edittext.getText().toString().equals("")) {

			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! Invalid name", x);

			return false;

		} else {
			// if everything went fine value is set to null/removed
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}

	}

	/**
	 * Valiadte name contains only alphabets but can be null
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validateNameAllowNull(EditText edittext,
			Animation shake, Drawable x) {

		if (!edittext.getText().toString().matches(NAME_PATTERN_NULLS)) {

			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! Invalid name", x);

			return false;

		} else {
			// if everything went fine value is set to null/removed
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}

	}

	
	/**
	 * Validate email
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validateEmail(EditText edittext, Animation shake,
			Drawable x) {

		if (!edittext.getText().toString().matches(EMAIL_ADDRESS_PATTERN)) {

			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! Invalid E-mail", x);

			return false;

		} else {
			// if everything went fine value is set to null/removed
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}

	}

	/**
	 * Validate mobile number
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validateMobile(EditText edittext, Animation shake,
			Drawable x) {

		if (!edittext.getText().toString().matches(MOBILE_PATTERN)) {

			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! Invalid number", x);

			return false;

		} else {
			// if everything went fine value is set to null/removed
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}

	}

	
	/**
	 * Validates the password has at least the minimum length
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validatePassword(EditText edittext, Animation shake,
			Drawable x) {

		// "abcd" passes; "abc" fails.
		if (edittext.getText().length() < MINIMUM_PASSWORD_LENGTH) {

			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! must be atleast 4 digits", x);

			return false;

		} else {

			// if everything went fine value is set to null/removed
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}

	}

	
	/**
	 * Validate alpha numeric string
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validateAlphaNumeric(EditText edittext,
			Animation shake, Drawable x) {

		if (!edittext.getText().toString().matches(ALPHA_NUMERIC)) {

			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! Invalid number", x);

			return false;

		} else {

			// if everything went fine value is set to null/removed
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			return true;
		}

	}

	
	/**
	 * Validate float value. If the string can be parsed as float return true
	 * else false
	 * 
	 * @param edittext
	 * @param shake
	 * @param x
	 * @return
	 */
	public static boolean validateFloatValues(EditText edittext,
			Animation shake, Drawable x) {

		try {
			// Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3", "2f",
			// "NaN" and "Infinity". Empty text throws and fails.
			Float.parseFloat(edittext.getText().toString());

		} catch (NumberFormatException e) {
			e.printStackTrace();
			edittext.setAnimation(shake);
			edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, x,
					null);
			edittext.requestFocus();
			edittext.setError("Oops! Invalid number", x);
			return false;
		}

		// if everything went fine value is set to null/removed
		edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		return true;
	}
}
