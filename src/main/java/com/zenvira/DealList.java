/*
 * Shows the deals in one category, fetched from a web service, and lets the user open any of them.
 * onCreate builds the header from the launching intent. When the intent has a "type" extra,
 * onCreate sends a JSON request with the dealer id and that category id through CallAPI.
 * onTaskFinished passes a non-null reply to processDealList, which adds one row per deal on result
 * code 0. A row click opens DealInfo, and a RESULT_OK that comes back from it, like the home
 * button, is passed up to this screen's caller.
 */
package com.zenvira;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealList extends Activity implements
		CallAPI.CallAPIFinishedListener, View.OnClickListener {
	private static final String TAG = "Deal List::::";
	/**
	 * Result code that means a successful call; the switch ignores every other code, so the list
	 * stays empty.
	 */
	private static final int SUCCESS = 0;
	private Button home, back;
	private TextView title;
	private DealershipApplication application;
	private LinearLayout deals;
	/**
	 * Kept so that each row's click listener can reuse the "name" extra.
	 */
	private Intent intent;
    private RelativeLayout header;
    private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_list);
        miCrashHandler = new ExceptionHandler(this);
        // Sets the default handler for the whole process, replacing any handler installed earlier.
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

		intent = getIntent();
		// Without a "name" extra, the title keeps its layout text.
		if (intent.hasExtra("name")) {
			title.setText(intent.getStringExtra("name") + " "
					+ getResources().getString(R.string.deals));
		}
        header.setBackgroundResource(R.drawable.top_bg_deal);
		application.changeTypeface(title,back);

		deals = (LinearLayout) findViewById(R.id.dealList);

		// Without a "type" extra, no request is sent and the list stays empty.
		if (intent.hasExtra("type")) {
			JSONObject jObjectData = new JSONObject();

			try {
				jObjectData.put("webservice",
						DealershipApplication.GET_DEAL_BY_CATEGORY);
				jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
				jObjectData.put("categoryId", intent.getIntExtra("type", 0));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This activity is passed as the listener, so the reply arrives in onTaskFinished.
			new CallAPI(this, this).execute(jObjectData.toString());
		} 

	}

	@Override
	public void onTaskFinished(String result) {
		
		// A null result is dropped and no rows are shown.
		if (result != null)
			processDealList(result);
	}

	public void processDealList(String result) {
		LogMessage.i("test", "Deals onreceive: " + result);
		try {
			JSONObject jb = new JSONObject(result);
			LogMessage.i("test",
					"Deals result code: "
							+ Integer.parseInt(jb.getString("resultCode")));
			// The code is sent as a string, so it is read with getString and then parsed to an
			// int.
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			switch (responseCode) {
			case SUCCESS:
				// getString returns the array's JSON text, which is then parsed again as a
				// JSONArray.
				JSONArray ja = new JSONArray(jb.getString("deals"));
				AddDealLayout(ja);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void AddDealLayout(JSONArray ja) {
		LayoutInflater vi = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = new JSONObject(ja.getString(i));
				// Inflated without a parent, so the LayoutParams passed to addView below set the
				// row's size.
				View v = vi.inflate(R.layout.deals_layout, null);
                RelativeLayout view = (RelativeLayout) v.findViewById(R.id.dealLayout);
                view.setBackgroundResource(R.drawable.input_box_arrow);
				TextView dealsText = (TextView) v.findViewById(R.id.dealsText);
				dealsText.setText(jb.getString("name"));

				TextView dealsValue = (TextView) v
						.findViewById(R.id.dealsValue);
                // Deal rows show only the name, so the value column is hidden.
                dealsValue.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each listener gets the deal id and the same "<name> deals" title as this
				// screen's header.
				v.setOnClickListener(new ListClickListener(jb.getInt("id"),intent.getStringExtra("name") + " "
						+ getResources().getString(R.string.deals)));

				deals.addView(v, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen asked to go home: pass it on and close this one too
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				LogMessage.i(TAG, "Inside on Activity Result::::");
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Holds one deal's id and title and opens that deal when its row is tapped.
	 */
	public class ListClickListener implements View.OnClickListener {

		private final int dealId;
		private final String name;

		public ListClickListener(int dealId,String name) {
			this.dealId = dealId;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// Without a connection, only a toast is shown and no screen is opened.
			if (DealershipApplication.isConnection(DealList.this)) {
				Intent dealListIntent = new Intent(getBaseContext(),
						DealInfo.class);
				LogMessage.d("Deal List::::", "Type:::::::::" + dealId);
				// DealInfo receives the id as a string extra, not as an int.
				dealListIntent.putExtra("dealId", dealId + "");
				dealListIntent.putExtra("name", name);

				startActivityForResult(dealListIntent, 111);
			} else {
				new DoToast(DealList.this, getResources().getString(
						R.string.no_internet));
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// RESULT_CANCELED goes back one screen only; the RESULT_OK from home also closes each
			// caller that handles code 111.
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
