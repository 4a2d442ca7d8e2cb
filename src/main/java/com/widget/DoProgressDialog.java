package com.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.jackkey.R;

/** The "please wait" spinner shown while a screen loads or talks to the server. */
public class DoProgressDialog extends ProgressDialog {

	public DoProgressDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.please_wait));
		setIndeterminate(true);
		setCancelable(false);
	}
}
