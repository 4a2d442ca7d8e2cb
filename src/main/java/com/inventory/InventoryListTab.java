/*
 * onCreate builds the search request as JSON and runs it through CallAPI. The response comes back
 * through onTaskFinished to processResult, which fills the list only when resultCode is 0. Each
 * row keeps its vehicle's JSONObject in a CarClickListener, so the details screen gets the full
 * record. Results travel back the other way: a RESULT_OK from the details screen, or the home
 * button, finishes this screen with RESULT_OK as well.
 */
package com.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.NumFormats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The results of the inventory search. InventorySearch opens it with "all" (true) or with the
 * make, model, year and price chosen; it asks the web service for the matching vehicles and lists
 * each one. Tapping a vehicle opens InventoryCarDetails with its stock number and JSON.
 */
public class InventoryListTab extends Activity implements View.OnClickListener, CallAPI.CallAPIFinishedListener {
	private static final String TAG = "Inventory List::::";
	/**
	 * The resultCode the service sends for a successful search; any other code leaves the list as
	 * it is.
	 */
	private static final int SUCCESS = 0;
	private RelativeLayout header;
	private TextView title, noMatch;
	private Button back, home;
	private LinearLayout inventoryList;
	private NumFormats numFormat;
	private ExceptionHandler miCrashHandler;
	private DealershipApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_list_tab);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		application = (DealershipApplication) getApplicationContext();
		numFormat = new NumFormats();

		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.top_bg_inv);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.search_results));
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		application.changeTypeface(title, back);

		noMatch = (TextView) findViewById(R.id.noMatch);
		inventoryList = (LinearLayout) findViewById(R.id.inventoryList);

		Intent intent = getIntent();
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData.put("webservice", DealershipApplication.INV_SEARCH);
			// With "all", no filters are sent. Otherwise a null filter is left out, because
			// JSONObject.put with a null value removes the key.
			if (intent.getBooleanExtra("all", false)) {
				jObjectData.put("all", true);
			} else {
				jObjectData.put("make", intent.getStringExtra("make"));
				jObjectData.put("model", intent.getStringExtra("model"));
				jObjectData.put("year", intent.getStringExtra("year"));
				jObjectData.put("price", intent.getStringExtra("price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// CallAPI sends the request, and its answer comes back to this activity through
		// onTaskFinished.
		new CallAPI(this, this).execute(jObjectData.toString());
	}

	@Override
	public void onTaskFinished(String result) {
		// A null or empty response is ignored, and the list stays as laid out.
		if (result != null && !TextUtils.isEmpty(result)) {
			processResult(result);
		}
	}

	public void processResult(String result) {
		LogMessage.i(TAG, "Inventory search onreceive: " + result);
		try {
			JSONObject jb = new JSONObject(result);
			// resultCode arrives as a string and is parsed before it is compared with SUCCESS.
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			switch (responseCode) {
			case SUCCESS:
				addItemsOnList(jb.getJSONArray("inventory"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** One row per vehicle: year, make and model, price and mileage; a line says when none match. */
	private void addItemsOnList(JSONArray ja) throws JSONException {
		LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Visibility is set before the loop, so the no-match line shows only for an empty array.
		noMatch.setVisibility(ja.length() == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < ja.length(); i++) {
			// getString throws when a vehicle lacks a key such as "year". The listing then stops
			// at that vehicle, and the rows already added stay.
			JSONObject car = ja.getJSONObject(i);
			// Commas are removed before formatting, so a list price of "12,500" reaches
			// numberWithCommas as "12500".
			View v = vi.inflate(R.layout.inventory_list_item, null);
			((TextView) v.findViewById(R.id.carName)).setText(car.getString("year") + " "
					+ car.getString("c_make") + " " + car.getString("s_model"));
			((TextView) v.findViewById(R.id.carPrice)).setText("$"
					+ numFormat.numberWithCommas(car.getString("list").replace(",", "").trim()));
			((TextView) v.findViewById(R.id.carMileage)).setText(getResources().getString(R.string.mileage_inv)
					+ " : " + numFormat.numberWithCommas(car.getString("miles").replace(",", "").trim()));
			// Each listener holds the JSONObject of its own row, so a tap opens that row's
			// vehicle.
			v.setOnClickListener(new CarClickListener(car));
			inventoryList.addView(v);
		}
	}

	public class CarClickListener implements View.OnClickListener {

		private final JSONObject car;

		public CarClickListener(JSONObject car) {
			this.car = car;
		}

		@Override
		public void onClick(View v) {
			Intent details = new Intent(InventoryListTab.this, InventoryCarDetails.class);
			details.putExtra("stockNo", car.optString("stock_number"));
			details.putExtra("data", car.toString());
			details.putExtra("year", car.optString("year"));
			details.putExtra("make", car.optString("c_make"));
			// Request code 111 is the one onActivityResult checks, so this screen closes when the
			// details screen goes home.
			startActivityForResult(details, 111);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
