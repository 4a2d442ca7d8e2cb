/*
 * Static wrappers pass each log level to android.util.Log after String.valueOf, so a null message
 * never reaches Log as null. The one instance method builds a single-button AlertDialog from the
 * given title and message and shows it.
 */
package com.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/** Logging over android.util.Log (a null message is logged as "null"), and the Play services alert. */
public class LogMessage {

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void v(String tag, String message) {
		Log.v(tag, String.valueOf(message));
	}

	/** Tells the user that Google Play services is missing, with an OK button. */
	public void playServiceAlert(Context context, String title, String message) {
		// The OK button has a null listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
