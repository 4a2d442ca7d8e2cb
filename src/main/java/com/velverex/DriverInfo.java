/*
 * Shows up to three saved driver license entries from the database and lets the user open one, or
 * add a new one, in a LicenseInfo screen. onResume rebuilds three parallel lists (plate, row id,
 * expiry date) from the license cursor each time the screen comes to the front, and shows one row
 * layout per entry. onClick reads those lists at fixed indexes 0 to 2, and each index can only be
 * clicked while its row is visible. A new entry gets a time-based id and is allowed only once a
 * license_plate preference is stored. RESULT_OK from any child started with 111 is passed up, so
 * the chain of screens closes.
 */
package com.velverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.util.ArrayList;
import java.util.Calendar;

public class DriverInfo extends Activity implements OnClickListener {
	private TextView title;
	private RelativeLayout listRL;
	private RelativeLayout listRL1;
	private RelativeLayout listRL01;
	private RelativeLayout listRL02;
	private RelativeLayout listRL03;
	/**
	 * Parallel lists: index i of each list holds the plate, row id and expiry of the same cursor
	 * row, filled in onResume.
	 */
	private ArrayList<String> licensePlateNo;
	private ArrayList<String> licenseID;
	private ArrayList<String> licenseExpiry;
	private SharedPreferences myPrefs;
	/**
	 * Editor used by onClick; values written through it go to the same preferences file that
	 * myPrefs reads.
	 */
	private Editor prefsEditor;
	private DatabaseHelper dataHelper;
	private Cursor cur;
	private TextView first;
	private TextView second;
	private TextView third;
	private static final String TAG = "Driver Infor:::::";
	private Context context;
	private SQLiteDatabase database;
	private Button home;
	private Button back;
	private RelativeLayout header;
	private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_info);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.driver_info));

		miCrashHandler = new ExceptionHandler(DriverInfo.this);
		// The handler becomes the default for uncaught exceptions on every thread that has none of
		// its own.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		prefsEditor = myPrefs.edit();

		licensePlateNo = new ArrayList<String>();
		licenseID = new ArrayList<String>();
		licenseExpiry = new ArrayList<String>();

		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.settings_top_bg);

		// listRL stays visible throughout, while onResume sets listRL1's visibility again
		// depending on how many entries exist.
		listRL = (RelativeLayout) findViewById(R.id.listRL);
		listRL.setVisibility(View.VISIBLE);
		listRL1 = (RelativeLayout) findViewById(R.id.listRL1);
		listRL1.setVisibility(View.VISIBLE);

		listRL01 = (RelativeLayout) findViewById(R.id.listRL01);
		listRL02 = (RelativeLayout) findViewById(R.id.listRL02);
		listRL03 = (RelativeLayout) findViewById(R.id.listRL03);

		first = (TextView) findViewById(R.id.first);
		second = (TextView) findViewById(R.id.second);
		third = (TextView) findViewById(R.id.third);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);

		listRL01.setOnClickListener(this);
		listRL02.setOnClickListener(this);
		listRL03.setOnClickListener(this);

		context = this;
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);
		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);

		listRL.setOnClickListener(this);
		listRL1.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();

		// Queried again on every resume so edits made in LicenseInfo show up after returning; the
		// lists are cleared first so rows are not appended twice.
		cur = dataHelper.getDriverLicenseList(database);
		LogMessage.i(TAG, "Cursor count: " + cur.getCount());
		licensePlateNo.clear();
		licenseID.clear();
		licenseExpiry.clear();
		// Only 1 to 3 rows are listed. With 0 rows or more than 3, all three row layouts are
		// hidden and the lists stay empty, so none of the index-based row clicks can fire.
		if (cur.getCount() > 0 && cur.getCount() <= 3) {
			while (cur.moveToNext()) {
				LogMessage.i(TAG,
						"Driver license::::"
								+ cur.getString(
										cur.getColumnIndex("driver_license"))
										.toString());
				// Values are read in cursor order, so entry 1 on screen is the first row the query
				// returns.
				licensePlateNo.add(cur.getString(cur
						.getColumnIndex("driver_license")));
				licenseID.add(cur.getString(cur.getColumnIndex("id")));
				licenseExpiry.add(cur.getString(cur
						.getColumnIndex("driver_expirydate")));
				LogMessage
						.d(TAG,
								"Cursor ID::::"
										+ cur.getString(cur
												.getColumnIndex("id")));
			}
			// One row layout per entry, and listRL1 is hidden only when all three slots are
			// filled. For example, two rows fill first and second, hide the third layout and keep
			// listRL1 visible.
			if (cur.getCount() == 1) {
				listRL01.setVisibility(View.VISIBLE);
				first.setText("License Plate #1- " + licensePlateNo.get(0));
				listRL02.setVisibility(View.GONE);
				listRL03.setVisibility(View.GONE);
				listRL1.setVisibility(View.VISIBLE);
			} else if (cur.getCount() == 2) {
				first.setText("License Plate #1- " + licensePlateNo.get(0));
				second.setText("License Plate #2- " + licensePlateNo.get(1));
				listRL01.setVisibility(View.VISIBLE);
				listRL02.setVisibility(View.VISIBLE);
				listRL03.setVisibility(View.GONE);
				listRL1.setVisibility(View.VISIBLE);
			} else if (cur.getCount() == 3) {
				first.setText("License Plate #1- " + licensePlateNo.get(0));
				second.setText("License Plate #2- " + licensePlateNo.get(1));
				third.setText("License Plate #3- " + licensePlateNo.get(2));
				listRL01.setVisibility(View.VISIBLE);
				listRL02.setVisibility(View.VISIBLE);
				listRL03.setVisibility(View.VISIBLE);
				listRL1.setVisibility(View.GONE);
			}

		} else {
			listRL01.setVisibility(View.GONE);
			listRL02.setVisibility(View.GONE);
			listRL03.setVisibility(View.GONE);
			listRL1.setVisibility(View.VISIBLE);
		}
		// Safe to close here because every needed value has been copied into the lists.
		cur.close();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listRL:
			Intent numberplate = new Intent(DriverInfo.this, Numberplate.class);
			// commit writes synchronously, so these values are stored before Numberplate starts.
			prefsEditor.putBoolean("visible", false);
			prefsEditor.putString("heading", "License Info");
			prefsEditor.commit();
			startActivityForResult(numberplate, 111);
			break;
		case R.id.listRL01:
			// heading carries the entry's position as text, insertId the row id, and visible is
			// true for an existing entry.
			Intent it1 = new Intent(DriverInfo.this, LicenseInfo.class);
			it1.putExtra("info_values", licensePlateNo.get(0));
			it1.putExtra("heading", "1");
			it1.putExtra("insertId", licenseID.get(0));
			it1.putExtra("expiry", licenseExpiry.get(0));
			it1.putExtra("visible", true);
			startActivityForResult(it1, 111);
			break;
		case R.id.listRL02:
			Intent it2 = new Intent(DriverInfo.this, LicenseInfo.class);
			it2.putExtra("info_values", licensePlateNo.get(1));
			it2.putExtra("heading", "2");
			it2.putExtra("insertId", licenseID.get(1));
			it2.putExtra("expiry", licenseExpiry.get(1));
			it2.putExtra("visible", true);
			startActivityForResult(it2, 111);
			break;
		case R.id.listRL03:
			Intent it3 = new Intent(DriverInfo.this, LicenseInfo.class);
			it3.putExtra("info_values", licensePlateNo.get(2));
			it3.putExtra("insertId", licenseID.get(2));
			it3.putExtra("expiry", licenseExpiry.get(2));
			it3.putExtra("heading", "3");
			it3.putExtra("visible", true);
			startActivityForResult(it3, 111);
			break;
		case R.id.listRL1:
			// An empty string means no license plate is stored yet, in which case only a toast is
			// shown.
			String chk = myPrefs.getString("license_plate", "");
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int minute = Calendar.getInstance().get(Calendar.MINUTE);
			int second = Calendar.getInstance().get(Calendar.SECOND);

			// The new entry's id is built from the current date and time of day
			String Hour = String.valueOf(hour);
			LogMessage.d(TAG, new StringBuilder().append("Hour").append(Hour)
					.toString());
			String Minute = String.valueOf(minute);
			LogMessage.d(TAG, new StringBuilder().append("Minute  ")
					.append(Minute).toString());
			String Second = String.valueOf(second);
			LogMessage.d(TAG, new StringBuilder().append("Second  ")
					.append(Second).toString());
			// The year and the day of the year lead, and the parts are zero-padded, so each second
			// has its own id. For example, 14:05:09 on 3 March 2027 gives pk 2027062140509, a long.
			String total = String.format("%tY%<tj%02d%02d%02d", Calendar.getInstance(), hour, minute, second);
			long pk = Long.parseLong(total);

			// The new entry is sent with an empty value, the text null as heading, Nill as expiry,
			// visible false and the time-based id as insertId.
			if (chk.length() > 0) {
				Intent it4 = new Intent(DriverInfo.this, LicenseInfo.class);
				cur = dataHelper.getDriverLicenseList(database);
				cur.close();
				it4.putExtra("info_values", "");
				it4.putExtra("heading", "null");
				it4.putExtra("expiry", "Nill");
				it4.putExtra("visible", false);
				it4.putExtra("insertId", String.valueOf(pk));
				startActivityForResult(it4, 111);
			} else {
				new DoToast(
						getBaseContext(),
						"Welcome! Please create your License Info in order to continue");
			}
			break;
		case R.id.back:
			// back reports RESULT_CANCELED while home reports RESULT_OK, so only home also closes
			// a caller that finishes on OK.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returned RESULT_OK under code 111 makes this screen report RESULT_OK and
		// close too, carrying the result one level further up.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			LogMessage.i("Deal List::::", "Inside on Activity Result::::");
			setResult(RESULT_OK);
			finish();
		}
	}

}
