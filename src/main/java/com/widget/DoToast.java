package com.widget;

import android.content.Context;
import android.widget.Toast;

/** A short toast, shown as soon as it is made; show() shows it again. */
public class DoToast {

	private final Toast toast;

	public DoToast(Context context, String message) {
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void show() {
		toast.show();
	}
}
