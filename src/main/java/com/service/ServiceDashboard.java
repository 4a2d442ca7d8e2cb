/*
 * Service menu screen with four actions: calling the dealer's service number, opening an
 * appointment request, opening an online scheduling page in a web view, and opening a feedback
 * form. The request and feedback actions need a saved user id in shared preferences and at least
 * one vehicle profile row. When either is missing, showPopUp offers to create it, reading the same
 * userId and cur fields that onClick has just set. Each child screen starts with request code 111,
 * and onActivityResult closes this screen when a child returns RESULT_OK, so an OK result unwinds
 * back to the caller.
 */
package com.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;
import com.tools.MyWebView;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

public class ServiceDashboard extends Activity implements OnClickListener {
	
	private Button home;
	private TextView title;
	private Button callService;
	private Button requestAppointment;
	private Button scheduleAppointment;
	private Button feedback;
	/**
	 * Set on each request or feedback click and read again by the popup's button handler to choose
	 * which profile screen to open.
	 */
	private String userId;
	private SharedPreferences myPrefs;
	private DatabaseHelper dataHelper;
	/**
	 * Vehicle profile cursor from the last request or feedback click; it stays open as a field
	 * because the popup's create button reads its count later, and it is closed before each
	 * replacement and in onDestroy.
	 */
	private Cursor cur;
	private Context context;
	private RelativeLayout header;
	private ExceptionHandler miCrashHandler;
	private SQLiteDatabase database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_dashboard);
		
		home=(Button)findViewById(R.id.home);
		title=(TextView)findViewById(R.id.title);
		title.setText(" Service ");
		
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		
		miCrashHandler = new ExceptionHandler(ServiceDashboard.this);
		// Installs the handler as the process-wide default for uncaught exceptions on any thread
		// that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		
		context = this;
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);
		
		header=(RelativeLayout)findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.top_bg_service);
		
		callService = (Button) findViewById(R.id.callServiceBTN);
		requestAppointment = (Button) findViewById(R.id.requestAppointmentBTN);		
		scheduleAppointment = (Button) findViewById(R.id.schedualAppointmentBTN);
		feedback = (Button) findViewById(R.id.feedbackBtn);
		
		callService.setOnClickListener(this);
		requestAppointment.setOnClickListener(this);
		scheduleAppointment.setOnClickListener(this);
		feedback.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.callServiceBTN:
			// ACTION_CALL places the call directly instead of opening the dialer; without a usable
			// SIM only a toast is shown.
			if (DealershipApplication.checkSimCardStatus(ServiceDashboard.this)) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
			    callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.dealer_service_no)));
				startActivity(callIntent);
			}else {
				new DoToast(ServiceDashboard.this, getResources().getString(R.string.no_sim));
			}

			break;
		case R.id.requestAppointmentBTN:
			
			userId = myPrefs.getString("user_id", null);
			// Closing the previous cursor first keeps repeated clicks from leaving cursors open.
			if (cur != null) cur.close();
			cur = dataHelper.getVehicleProfile(database);
			
			// The user check runs before the vehicle check, so a missing user id is reported even
			// when vehicle rows exist.
			if (userId == null) {
				showPopUp(getResources().getString(R.string.dont_user_profile));
			} else if (cur.getCount() == 0) {
				showPopUp(getResources().getString(R.string.dont_vehicle_profile));
			} else {
				Intent requestIntent = new Intent(getBaseContext(), Service.class);
				startActivityForResult(requestIntent, 111);
			}	
			
			break;
		case R.id.schedualAppointmentBTN:
			// Connectivity is checked first; when offline, a toast is shown and nothing starts.
			if (DealershipApplication.isConnection(ServiceDashboard.this)) {
				Intent scheduleIntent = new Intent(getBaseContext(), MyWebView.class);
				scheduleIntent.putExtra("website", "http://consumer.xtime.com/mobile7/?webKey=YOUR_WEB_KEY&country=US&language=en");
				scheduleIntent.putExtra("title", "Schedule Kia Service");
				scheduleIntent.putExtra("from", "service");
				startActivityForResult(scheduleIntent, 111);
			}else {
				new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
			}

			break;
		case R.id.feedbackBtn:
			
			// Unlike the request branch, this one fetches the preferences again; the checks that
			// follow match that branch.
			myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
			userId = myPrefs.getString("user_id", null);
			if (cur != null) cur.close();
			cur = dataHelper.getVehicleProfile(database);
			if (userId == null) {
				showPopUp(getResources().getString(R.string.dont_user_profile));
			} else if (cur.getCount() == 0) {
				showPopUp(getResources().getString(R.string.dont_vehicle_profile));
			} else {
				Intent feedbackIntent = new Intent(getBaseContext(), ServiceFeedback.class);
				startActivityForResult(feedbackIntent, 111);
			}			
			
			break;

		default:
			break;
		}
	}
	
	private void showPopUp(String message) {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(
				ServiceDashboard.this);
		helpBuilder.setTitle(getResources().getString(R.string.welcome));
		// Not cancelable, so the back key does not dismiss it and one of the two buttons must be
		// chosen.
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(message);
		helpBuilder.setPositiveButton(getResources().getString(R.string.create_now),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Same order as in onClick: with no user id the user profile screen opens;
						// otherwise, with no vehicle rows, the vehicle path is reset to an empty
						// string and the vehicle form opens. If both exist by now, the button only
						// closes the dialog.
						if (userId == null) {
							Intent intent = new Intent(getBaseContext(), UserProfile.class);
							intent.putExtra("view", "service");
							startActivityForResult(intent,
									111);
						} else if (cur.getCount() == 0) {
							DealershipApplication.setVehiclePath("");
							Intent intent = new Intent(getBaseContext(), VehicleProfileForm.class);
							startActivityForResult(intent,
									111);
						}
					}
				});

		helpBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogMessage.d("Service Dashboard::::::", ":::::Inside on Activity Result::::" + requestCode);
		
		// Any child that returns RESULT_OK under code 111 closes this screen too. A result code of
		// 22, under any request code, instead opens the same appointment request screen that the
		// request button starts.
		if (resultCode == RESULT_OK && requestCode == 111) {
			finish();
		}else if (resultCode == 22) {
			Intent requestIntent = new Intent(getBaseContext(), Service.class);
			startActivityForResult(requestIntent, 111);
		}
	}

	@Override
	protected void onDestroy() {
		// Closed before super so the last cursor kept for the popup is released.
		if (cur != null) cur.close();
		super.onDestroy();
	}
	

}
