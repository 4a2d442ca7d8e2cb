/*
 * Fetches one deal and shows its name and text. With a "dealId" extra, onCreate builds a JSON
 * request from GET_DEAL_BY_ID, the dealer_id resource and the deal id, and gives it to CallAPI.
 * The answer comes back in onTaskFinished, where any parse failure or nonzero resultCode falls
 * back to the no_deal text. Back finishes with RESULT_CANCELED and home with RESULT_OK. A
 * RESULT_OK from request 111 is passed up as well.
 */
package com.zenvira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one deal. DealList starts it with the deal id in "dealId" (a String) and the list title in
 * "name"; the notification and UserProfile start it without a deal id, and then no_deal is shown.
 */
public class DealInfo extends Activity implements
		CallAPI.CallAPIFinishedListener, View.OnClickListener {
	private static final String TAG = "Deal Info::::";
	private static final int SUCCESS = 0;
	private Button home, back;
	private TextView title, dealName, dealText;
	private DealershipApplication application;
	private RelativeLayout header;
	private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_info);
		// setDefaultUncaughtExceptionHandler is process-wide, so this handler also gets uncaught
		// exceptions from every other thread, not just this screen's.
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		application = (DealershipApplication) getApplicationContext();

		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		Intent intent = getIntent();
		// Without a "name" extra the title uses the generic deals string.
		if (intent.hasExtra("name")) {
			title.setText(intent.getStringExtra("name"));
		} else {
			title.setText(getResources().getString(R.string.deals));
		}
		header.setBackgroundResource(R.drawable.top_bg_deal);
		application.changeTypeface(title, back);

		dealName = (TextView) findViewById(R.id.dealName);
		dealText = (TextView) findViewById(R.id.dealText);

		if (intent.hasExtra("dealId")) {
			JSONObject jObjectData = new JSONObject();

			try {
				jObjectData.put("webservice", DealershipApplication.GET_DEAL_BY_ID);
				jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
				jObjectData.put("dealId", intent.getStringExtra("dealId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The request is sent as JSON text, and this activity is both the context and the
			// listener that receives the answer.
			new CallAPI(this, this).execute(jObjectData.toString());
		} else {
			dealName.setText(getResources().getString(R.string.no_deal));
		}
	}

	@Override
	public void onTaskFinished(String result) {
		LogMessage.i(TAG, "Deal onreceive: " + result);
		try {
			// Text that is not JSON, a missing resultCode, name or text field, or a non-numeric
			// code all throw and end at the no_deal line below. Only code 0 with both fields shows
			// the deal.
			JSONObject jb = new JSONObject(result);
			// Any other result code means the server holds no such deal.
			if (Integer.parseInt(jb.getString("resultCode")) == SUCCESS) {
				dealName.setText(jb.getString("name"));
				dealText.setText(jb.getString("text"));
				// Returning here skips the no_deal fallback.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dealName.setText(getResources().getString(R.string.no_deal));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from request 111 is passed on and this screen closes, the same as pressing
		// home here.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
