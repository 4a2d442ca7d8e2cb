/*
 * Maps a field-type constant to one full-match pattern and reports whether the whole text fits it;
 * an unknown type is always rejected.
 */
package com.widget;

import java.util.regex.Pattern;

import android.util.Patterns;

import com.jackkey.DealershipApplication;

/** Checks a field's text against its type (the DealershipApplication VALIDATE_* constants). */
public class Validate {

	// Letters, digits, spaces and the punctuation of names and of formatted numbers ("12,500").
	private static final Pattern ALPHA_NUM = Pattern.compile("[\\p{L}0-9 .,'-]+");
	/**
	 * One or more digits only, so "" and "12,500" fail here even though ALPHA_NUM accepts
	 * "12,500".
	 */
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	/** True when text fits the type. */
	public boolean validateField(int type, String text) {
		switch (type) {
		case DealershipApplication.VALIDATE_ALPHA_NUM:
			// matches() needs the entire text to fit, so one trailing "!" fails, and a null text
			// throws NullPointerException.
			return ALPHA_NUM.matcher(text).matches();
		case DealershipApplication.NUMBER_ONLY:
			return NUMBER.matcher(text).matches();
		case DealershipApplication.VALIDATE_PHONE:
			return Patterns.PHONE.matcher(text).matches();
		case DealershipApplication.VALIDATE_EMAIL:
			return Patterns.EMAIL_ADDRESS.matcher(text).matches();
		default:
			return false;
		}
	}
}
