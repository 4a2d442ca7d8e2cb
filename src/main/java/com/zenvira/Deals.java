/*
 * Lists deal categories with their deal counts and offers a "my quote" shortcut. initViews, called
 * from onCreate, sets up the header, opens the database, reads the stored user id and a vehicle
 * profile cursor, then asks the web service for all categories. onTaskFinished and processDeal add
 * one row per category when the result code is 0. Tapping a category with a nonzero count opens
 * DealList for it. My Quote first checks that both profiles exist and offers to create a missing
 * one. Any child started with code 111 that returns RESULT_OK closes this screen.
 */
package com.zenvira;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.velverex.MyVehicleQuote;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.StringOperations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deals extends Activity implements
		CallAPI.CallAPIFinishedListener, View.OnClickListener {
	private static String TAG = "DEALS:::";
	private static final int SUCCESS = 0;
	private Button btnHome, myQuote;
	private TextView title;
	private DealershipApplication application;
	private LinearLayout deals;
	private StringOperations stringOp;
	private SQLiteDatabase database;
	private DatabaseHelper dataHelper;
	private SharedPreferences myPrefs;
	private String userId;
	/**
	 * Vehicle profile cursor; it is replaced on each My Quote click and closed in onDestroy.
	 */
	private Cursor cur;
	private ExceptionHandler miCrashHandler;
    private RelativeLayout header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.deals);

		application = (DealershipApplication) getApplicationContext();
        miCrashHandler = new ExceptionHandler(this);
        // Replaces the process-wide default handler, as DealList does.
        Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		initViews();

	}

	private void initViews() {
        header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		btnHome = (Button) findViewById(R.id.home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);
		title.setText(getResources().getString(R.string.deals));
        header.setBackgroundResource(R.drawable.top_bg_deal);
		application.changeTypeface(title);

		database = DealershipApplication.openDb(this);
		dataHelper = DealershipApplication.getDatabaseHelper(this);

		stringOp = new StringOperations();
		deals = (LinearLayout) findViewById(R.id.deals);
		myQuote = (Button) findViewById(R.id.my_quote);
		myQuote.setOnClickListener(this);

		myPrefs = getSharedPreferences("com.jackkey",
				Context.MODE_PRIVATE);
		// A null user id means no user profile has been saved yet.
		userId = myPrefs.getString("user_id", null);
		// Queried here so that onDestroy always has a cursor to close.
		cur = dataHelper.getVehicleProfile(database);

		JSONObject jObjectData = new JSONObject();

		try {
			jObjectData.put("webservice", DealershipApplication.ALL_DEAL_REQUEST);
			jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The reply arrives in onTaskFinished because this activity is the listener.
		new CallAPI(this, this).execute(jObjectData.toString());
	}

	private void showPopUp(String message) {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(getResources().getString(R.string.welcome));
		// Not cancelable, so only the two buttons can close the dialog.
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(message);
		helpBuilder.setPositiveButton(getResources().getString(R.string.create_now),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;

						// With no user id, the user profile screen opens first and receives "view"
						// set to "dealinfo". Otherwise an empty vehicle path is set and the
						// vehicle profile form opens.
						if (userId == null) {
							intent = new Intent(getBaseContext(),
									UserProfile.class);
							intent.putExtra("view", "dealinfo");
						} else {
                            DealershipApplication.setVehiclePath("");
							intent = new Intent(getBaseContext(),
									VehicleProfileForm.class);
						}

						dialog.dismiss();
						// Uses code 111, so a RESULT_OK from the form closes this screen as well.
						startActivityForResult(intent, 111);
					}
				});
		helpBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Remember, create doesn't show the dialog
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	@Override
	public void onTaskFinished(String result) {

		if (result != null)
			processDeal(result);
	}

	public void processDeal(String result) {
		LogMessage.i(TAG, "Deals onreceive: " + result);
		try {
			JSONObject jb = new JSONObject(result);
			LogMessage.i(TAG,
					"Deals result code: "
							+ Integer.parseInt(jb.getString("resultCode")));
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			switch (responseCode) {
			case SUCCESS:
				// "categories" is read as JSON text and then parsed again as an array.
				JSONArray ja = new JSONArray(jb.getString("categories"));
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
				View v = vi.inflate(R.layout.deals_layout, null);
				TextView dealsText = (TextView) v.findViewById(R.id.dealsText);
				// The same titleized name goes to the listener, so the toast and DealList's title
				// match this label.
				dealsText.setText(stringOp.titleize(jb.getString("name")));

				TextView dealsValue = (TextView) v
						.findViewById(R.id.dealsValue);
				// The count is shown as text here, and the listener parses it to an int.
				dealsValue.setText(jb.getString("number"));

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so each row gets 5px on every side.
				params.setMargins(5, 5, 5, 5);
				// The count is parsed when the row is built, not when it is clicked.
				v.setOnClickListener(new ListClickListener(jb.getInt("id"),stringOp.titleize(jb.getString("name")),jb.getString("number")));

				deals.addView(v, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen asked to go home
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		cur.close();
		super.onDestroy();
	}

	/**
	 * Holds one category's id, display name and deal count.
	 */
	public class ListClickListener implements View.OnClickListener {

		private final int categoryId;
		private final String name;
		private final int number;

		public ListClickListener(int categoryId, String name, String number) {
			this.categoryId = categoryId;
			this.name = name;
			this.number = Integer.parseInt(number);
		}

		@Override
		public void onClick(View v) {
			// A count of 0 only shows a toast: the no_deal text plus the lowercased name, so
			// "Service" becomes "service". Any other count, negatives included, opens the list.
			if (number != 0) {
				if (DealershipApplication.isConnection(Deals.this)) {
					Intent dealListIntent = new Intent(getBaseContext(),
							DealList.class);
					// DealList reads this with getIntExtra("type", 0).
					dealListIntent.putExtra("type", categoryId);
					LogMessage.d("Clicking Name::::", ":::::" + name);
					dealListIntent.putExtra("name", name);
					startActivityForResult(dealListIntent, 111);
				} else {
					new DoToast(Deals.this, getResources().getString(
							R.string.no_internet));
				}
			} else {
				new DoToast(getBaseContext(), getResources().getString(
						R.string.no_deal)
						+ " " + name.toLowerCase());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_quote:
			// Reopens the database and reruns the query, so a profile created since the screen
			// opened is counted.
			database = DealershipApplication.openDb(this);
			dataHelper = DealershipApplication.getDatabaseHelper(this);
			// The old cursor is closed before the field is replaced, so only one stays open.
			cur.close();
			cur = dataHelper.getVehicleProfile(database);
			myPrefs = getSharedPreferences("com.jackkey",
					Context.MODE_PRIVATE);
			userId = myPrefs.getString("user_id", null);
			// The user profile is checked before the vehicle profile, so a user with neither sees
			// only the user prompt.
			if (userId == null) {
				showPopUp(getResources().getString(R.string.dont_user_profile));
			} else if (cur.getCount() == 0) {
				showPopUp(getResources().getString(R.string.dont_vehicle_profile));
			} else {
				Intent intent = new Intent(getBaseContext(),
						MyVehicleQuote.class);
				startActivityForResult(intent, 111);
			}
			break;
		case R.id.home:
			// RESULT_OK tells a caller that handles code 111 to close as well.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
