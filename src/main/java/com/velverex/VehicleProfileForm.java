package com.velverex;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.NumFormats;

/**
 * The form for one vehicle. Extra "vid" is the row's _id, or "0" (or no extra at all) for a new
 * vehicle; "pos" is its place in VehicleProfile's list. Save and Delete finish with no setResult,
 * like the sibling forms, so the caller stays open and reloads its list.
 */
public class VehicleProfileForm extends Activity implements View.OnClickListener
{
	Button back, home, save, delete;
	RelativeLayout header;
	TextView title;
	EditText make, model, year, mileage;
	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	private ExceptionHandler miCrashHandler;
	DealershipApplication application;
	NumFormats numFormat;
	/**
	 * 0 for a new vehicle, otherwise the _id of the row being edited.
	 */
	int vid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_profile_form);
		application = (DealershipApplication) getApplicationContext();
		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.settings_top_bg);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		application.changeTypeface(title, back);
		database = DealershipApplication.openDb(this);
		dataHelper = DealershipApplication.getDatabaseHelper(this);
		numFormat = new NumFormats();

		make = (EditText) findViewById(R.id.make);
		model = (EditText) findViewById(R.id.model);
		year = (EditText) findViewById(R.id.year);
		mileage = (EditText) findViewById(R.id.mileage);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		if (getIntent().hasExtra("vid"))
			vid = Integer.parseInt(getIntent().getStringExtra("vid"));
		if (vid == 0)
		{
			title.setText(getResources().getString(R.string.add_vehicle));
		}
		else
		{
			title.setText(getResources().getString(R.string.vehicle) + " #"
					+ (Integer.parseInt(getIntent().getStringExtra("pos")) + 1));
			delete.setVisibility(View.VISIBLE);
			Cursor cur = dataHelper.getVehicleProfileById(database, vid);
			if (cur.moveToNext())
			{
				make.setText(cur.getString(cur.getColumnIndex("make")));
				model.setText(cur.getString(cur.getColumnIndex("model")));
				year.setText(cur.getString(cur.getColumnIndex("year")));
				mileage.setText(cur.getString(cur.getColumnIndex("mileage")));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.save:
			String errorText = "";
			if (TextUtils.isEmpty(make.getText().toString().trim()))
				errorText = getResources().getString(R.string.make);
			else if (TextUtils.isEmpty(model.getText().toString().trim()))
				errorText = getResources().getString(R.string.model);
			if (errorText.length() > 0)
			{
				new DoToast(getBaseContext(), getResources().getString(R.string.please_check) + " " + errorText);
				break;
			}
			// Mileage is kept with thousands separators, as MyVehicleQuote shows it.
			mileage.setText(numFormat.numberWithCommas(mileage.getText().toString()
					.replace(",", "").replace("Km", "").trim()));
			Bundle data = new Bundle();
			data.putString("make", make.getText().toString().trim());
			data.putString("model", model.getText().toString().trim());
			data.putString("year", year.getText().toString().trim());
			data.putString("mileage", mileage.getText().toString());
			if (vid > 0)
				data.putInt("id", vid);
			if (dataHelper.insertVehicleProfile(database, data) == 1)
			{
				new DoToast(getBaseContext(), getResources().getString(R.string.saved_success));
				finish();
			}
			break;
		case R.id.delete:
			if (dataHelper.deleteVehicleProfileById(database, vid) == 1)
			{
				new DoToast(getBaseContext(), getResources().getString(R.string.delete_vehicle_success));
				finish();
			}
			break;
		}
	}
}
