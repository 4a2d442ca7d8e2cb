/*
 * Lets the user pick one of their stored vehicles, confirm its mileage and send a quote request to
 * the web service. onResume fills the spinner from the local vehicle table and keeps a parallel
 * array of row ids, so each spinner position maps to a database row; choosing a vehicle copies its
 * stored mileage into the field. The send button checks the input, builds a JSON payload from the
 * user row, the vehicle row and shared preferences, and runs CallAPI. onTaskFinished hands the
 * reply to processResult, which shows a thank-you dialog that resets the form, or a toast when the
 * reply reports an error or cannot be parsed.
 */
package com.velverex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.NumFormats;
import com.widget.Validate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleQuote extends Activity implements View.OnClickListener, CallAPI.CallAPIFinishedListener {

	// header
	private TextView title;
	private Button back, home;
	private RelativeLayout header;
	private DealershipApplication application;
	private ExceptionHandler miCrashHandler;
	private SQLiteDatabase database;
	private DatabaseHelper dataHelper;

	private ArrayAdapter<String> vehicleAdapter;
	private Validate validate;
	private Spinner vehicle;
	private EditText mileage;
	private Button send;
	private String userId, address;
	private Boolean result;
	/**
	 * SUCCESS and DB_ERROR are the resultCode values processResult acts on; any other code gets no
	 * response on screen.
	 */
	private final int SUCCESS = 0;
	private final int DB_ERROR = 2;
	private SharedPreferences myPrefs;
	private Cursor userCursor, cur, vehicleCursor;
	private NumFormats numFormat;
	/**
	 * Row ids as strings, indexed by spinner position; index 0 belongs to the "select vehicle"
	 * prompt and is left null, so ids are only looked up for positions above 0.
	 */
	private String[] posId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vehicle_quote);

		application = (DealershipApplication) getApplicationContext();

		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(this.getResources().getString(R.string.back));

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText(this.getResources().getString(R.string.my_quote));
		header.setBackgroundResource(R.drawable.top_bg_deal);
		application.changeTypeface(title);
		miCrashHandler = new ExceptionHandler(MyVehicleQuote.this);
		// Installs the handler for every thread in the process, not only for this activity.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		validate = new Validate();
		database = DealershipApplication.openDb(MyVehicleQuote.this);
		dataHelper = DealershipApplication
				.getDatabaseHelper(MyVehicleQuote.this);
		vehicle = (Spinner) findViewById(R.id.vehicle);
		mileage = (EditText) findViewById(R.id.mileage);
		send = (Button) findViewById(R.id.send);
		numFormat = new NumFormats();
		
		// reformat the mileage with thousands separators when the field loses focus
		mileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Commas and a "Km" suffix are stripped before formatting, so an already formatted
				// value such as "12,345 Km" reaches the formatter as "12345".
				if (!hasFocus)
					mileage.setText(numFormat.numberWithCommas(mileage.getText()
							.toString().replace(",", "").replace("Km", "").trim()));
				
			}
		});
	
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on every resume, which also replaces posId, so vehicles saved on
		// another screen show up when the user comes back.
		addItemsOnVehicle();
		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		// May be null if no user id has been stored; the payload is built with it either way.
		userId = myPrefs.getString("user_id", null);

		vehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the prompt, so it clears the mileage instead of looking up a row.
				if (vehicle.getSelectedItemPosition() != 0) {
					vehicleCursor = dataHelper.getVehicleProfileById(database,
							Integer.parseInt(posId[vehicle
									.getSelectedItemPosition()]));
					if (vehicleCursor.getCount() > 0
							&& vehicleCursor.moveToNext()) {
						// Overwrites whatever the user typed with the stored mileage each time the
						// selection changes.
						mileage.setText(vehicleCursor.getString(vehicleCursor.getColumnIndex("mileage")));
					}
					vehicleCursor.close();
				} else {
					mileage.setText("");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		send.setOnClickListener(this);
		super.onResume();
	}

	public void processResult(String result) {
		int responseCode = SUCCESS;
		LogMessage.i("test", "Service onreceive: " + result);

		try {
			JSONObject jb = new JSONObject(result);
			// A reply containing "categories" is skipped entirely; only other replies are read for
			// resultCode.
			if (!jb.has("categories")) {
				LogMessage.i("test",
						"Service result code: "
								+ Integer.parseInt(jb.getString("resultCode")));
				responseCode = Integer.parseInt(jb.getString("resultCode"));
				switch (responseCode) {
				case SUCCESS:
					showThankyou();
					break;
				case DB_ERROR:
					new DoToast(getBaseContext(), this.getResources()
							.getString(R.string.error_occured));
					break;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			new DoToast(getBaseContext(), this.getResources()
					.getString(R.string.error_occured));
		}

	}

	private void showThankyou() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(this.getResources().getString(R.string.thankyou));
		// Not cancelable, so the form is reset only through the OK button.
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(this.getResources().getString(
				R.string.thankyou_quote));

		helpBuilder.setPositiveButton(
				this.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Moving the spinner back to position 0 fires the selection listener,
						// whose else branch also clears the mileage.
						vehicle.setSelection(0);
						mileage.setText("");
					}
				});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	public void addItemsOnVehicle() {
		List<String> list = new ArrayList<String>();
		cur = dataHelper.getVehicleProfile(database);
		// One extra slot for the prompt at index 0; for example, 3 rows put their ids at indices 1
		// to 3.
		posId = new String[cur.getCount() + 1];
		LogMessage.i("test", "Service: Count: " + cur.getCount());
		list.add(this.getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < cur.getCount(); i++) {
			if (cur.moveToNext()) {
				// Labels are numbered from 1 in cursor order, e.g. the second row becomes the
				// vehicle string + " #2 - " + its model.
				list.add(this.getResources().getString(R.string.vehicle)
						+ " #" + (i + 1) + " - "
						+ cur.getString(cur.getColumnIndex("model")));
				posId[i + 1] = new StringBuilder().append(
						cur.getLong(cur.getColumnIndex("_id"))).toString();
			}
		}
		cur.close();

		vehicleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		vehicleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicle.setAdapter(vehicleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.home:

			// RESULT_OK versus RESULT_CANCELED lets the calling activity tell the home button from
			// the back button.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.send:
			// Without a connection nothing is checked or sent; only the no-internet toast appears.
			if (DealershipApplication.isConnection(this)) {

				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				String errorText = "";
				result = validate.validateField(
						DealershipApplication.VALIDATE_ALPHA_NUM,
						mileage.getText().toString());
				// Only one error is shown at a time: a missing vehicle is reported before a bad or
				// empty mileage.
				if (vehicle.getSelectedItemPosition() == 0) {
					errorText = this.getResources().getString(
							R.string.please_check_select)
							+ " "
							+ this.getResources().getString(R.string.vehicle);
				} else if (TextUtils.isEmpty(mileage.getText().toString())
						|| !result) {
					errorText = errorText
							+ this.getResources().getString(
									R.string.please_check)
							+ " "
							+ this.getResources().getString(R.string.mileage);
				}

				if (errorText == "") {
					JSONObject jObjectData = new JSONObject();
					// Normalises the mileage the same way as the focus listener, so the formatted
					// value is sent even if the field never lost focus.
					mileage.setText(numFormat.numberWithCommas(mileage
							.getText().toString().replace(",", "").replace("Km", "")
							.trim()));
					try {
						jObjectData.put("webservice",
								DealershipApplication.QUOTE_REQUEST);
						jObjectData.put("dealerId", this.getResources()
								.getString(R.string.dealer_id));
						jObjectData.put("userId", userId);

						Calendar c = Calendar.getInstance();

						int mYear = c.get(Calendar.YEAR);
						int mMonth = c.get(Calendar.MONTH);
						int mDay = c.get(Calendar.DAY_OF_MONTH);
						// Calendar months start at 0, hence the +1; no zero padding is added, so
						// month index 0, day 7 gives "1-7-" followed by the year.
						jObjectData.put("date", "" + (mMonth + 1) + "-"
								+ mDay + "-" + mYear);
						userCursor = dataHelper.getUserProfileById(database,
								userId);
						// If no user row is found, the name, phone and email keys are left out of
						// the payload.
						if (userCursor.getCount() > 0 && userCursor.moveToNext()) {
							jObjectData.put("firstName", userCursor.getString(userCursor.getColumnIndex("fname")));
							jObjectData.put("lastName", userCursor.getString(userCursor.getColumnIndex("lname")));
							jObjectData.put("phoneNumber", userCursor.getString(userCursor.getColumnIndex("phone")));
							jObjectData.put("email", userCursor.getString(userCursor.getColumnIndex("email")));
						}
						userCursor.close();
						vehicleCursor = dataHelper
								.getVehicleProfileById(
										database,
										Integer.parseInt(posId[vehicle
												.getSelectedItemPosition()]));
						if (vehicleCursor.getCount() > 0 && vehicleCursor.moveToNext()) {
							jObjectData.put("make", vehicleCursor.getString(vehicleCursor.getColumnIndex("make")));
							jObjectData.put("model", vehicleCursor.getString(vehicleCursor.getColumnIndex("model")));
							jObjectData.put("year", vehicleCursor.getString(vehicleCursor.getColumnIndex("year")));
						}
						vehicleCursor.close();

						jObjectData.put("mileage", mileage.getText()
								.toString());
						address=myPrefs.getString("address", "");
						jObjectData.put("location", address);

					} catch (JSONException e) {
						// A JSONException only stops adding fields; the object built so far is
						// still sent below.
						e.printStackTrace();
					}
					// The reply comes back later through onTaskFinished.
					new CallAPI(this, this).execute(jObjectData.toString());

				} else {
					new DoToast(getBaseContext(), "" + errorText);
				}
			} else {
				new DoToast(getBaseContext(), ""
						+ getResources().getString(R.string.no_internet));
			}

			break;

		}
	}

	@Override
	public void onTaskFinished(String result) {

		// Null or empty replies are dropped without any message to the user.
		if(result!=null &&! TextUtils.isEmpty(result))	
			processResult(result);
		
	}
}
