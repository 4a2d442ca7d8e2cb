/*
 * Converts text to title case one character at a time, and any whitespace starts a new word.
 */
package com.widget;

/** Text helpers. */
public class StringOperations {

	/** Title case: each word starts with a capital and goes on in lower case ("NEW CARS" gives "New Cars"). */
	public String titleize(String text) {
		StringBuilder result = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			if (Character.isWhitespace(c)) {
				wordStart = true;
				result.append(c);
			} else {
				// Later letters are lowered and only whitespace starts a word, so "jean-luc" gives
				// "Jean-luc" and "McDONALD" gives "Mcdonald".
				result.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
				wordStart = false;
			}
		}
		return result.toString();
	}
}
