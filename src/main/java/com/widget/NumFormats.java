/*
 * Puts thousands separators into the whole-number part of a plain decimal string and copies any
 * fraction unchanged.
 */
package com.widget;

/** Number formats. */
public class NumFormats {

	/**
	 * Groups the digits of a number in threes: "12500" gives "12,500", "25995.50" gives
	 * "25,995.50". Text that is no number comes back as it was.
	 */
	public String numberWithCommas(String number) {
		// Only unsigned digits with an optional fraction pass, so "-5", "1e3" and "" come back
		// untouched; a null number throws NullPointerException.
		if (!number.matches("[0-9]+(\\.[0-9]+)?")) {
			return number;
		}
		int point = number.indexOf('.');
		String whole = point < 0 ? number : number.substring(0, point);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < whole.length(); i++) {
			// A comma goes before index i when the digits from i to the end are a multiple of
			// three: for "12500", i=2 leaves 3 digits, which gives "12,500".
			if (i > 0 && (whole.length() - i) % 3 == 0) {
				result.append(',');
			}
			result.append(whole.charAt(i));
		}
		if (point >= 0) {
			result.append(number.substring(point));
		}
		return result.toString();
	}
}
