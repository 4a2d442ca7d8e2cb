package com.velverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.ExceptionHandler;

/**
 * The screen behind the home screen's customize button: the way into the account's screens
 * (account, vehicle, driver and insurance info). Children are started with request 111, and a
 * child's RESULT_OK (its Home) closes this screen too.
 */
public class Settings extends Activity implements View.OnClickListener {
	private RelativeLayout header;
	private TextView title;
	private Button back, home;
	private TextView accountInfo, vehicleInfo, driverInfo, insuranceInfo;
	private ExceptionHandler miCrashHandler;
	private DealershipApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		application = (DealershipApplication) getApplicationContext();

		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.settings_top_bg);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.settings));
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		application.changeTypeface(title, back);

		accountInfo = (TextView) findViewById(R.id.accountInfo);
		vehicleInfo = (TextView) findViewById(R.id.vehicleInfo);
		driverInfo = (TextView) findViewById(R.id.driverInfo);
		insuranceInfo = (TextView) findViewById(R.id.insuranceInfo);
		accountInfo.setOnClickListener(this);
		vehicleInfo.setOnClickListener(this);
		driverInfo.setOnClickListener(this);
		insuranceInfo.setOnClickListener(this);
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
		case R.id.accountInfo:
			startActivityForResult(new Intent(this, UserProfile.class), 111);
			break;
		case R.id.vehicleInfo:
			startActivityForResult(new Intent(this, VehicleProfile.class), 111);
			break;
		case R.id.driverInfo:
			startActivityForResult(new Intent(this, DriverInfo.class), 111);
			break;
		case R.id.insuranceInfo:
			startActivityForResult(new Intent(this, InsuranceInfo.class), 111);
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
