/*
 * Runs an Android screen that builds a service appointment request and posts it as JSON through
 * CallAPI. The user picks a vehicle, a date, a service type, optional shuttle or rental with a
 * location, and extra instructions. onResume fills the vehicle spinner and loads the user row from
 * the local database, then installs the send handler, which checks the fields in a fixed order and
 * sends. The reply comes back through onTaskFinished to processResult, which shows a thank-you
 * dialog on result code 0. A missing user or vehicle record opens a popup that leads to the
 * matching profile screen.
 */
package com.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;
import com.widget.CallAPI;
import com.widget.CallAPI.CallAPIFinishedListener;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.Validate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Service extends Activity implements OnClickListener, CallAPIFinishedListener{
    
	private static final String TAG = "Service:::"; 
	/**
	 * Value of the reply's resultCode that counts as success; processResult ignores every other
	 * code without any feedback.
	 */
	private static final int SUCCESS = 0;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private boolean result;
	private ExceptionHandler miCrashHandler;
	private CallAPIFinishedListener miCallAPIFinishedListener;
	private Context context;
	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	/**
	 * Date as month-day-year with a trailing space, for example "3-5-Y ", sent as AppointmentDate.
	 */
	private String selectedDate;
	/**
	 * 1 means the picked date is today or later, 0 means it is before today; the send handler
	 * refuses to submit while it is 0.
	 */
	private int validateServiceDate = 1;
	private TextView pickDateValue;
	private SharedPreferences myPrefs;
	private DealershipApplication application;

	//Date
	private int mYear;
	/**
	 * mYear, mMonth and mDay hold today's date from onCreate; mMonth is zero-based as Calendar
	 * returns it, so every display adds 1.
	 */
	private int mMonth;
	private int mDay;
	private String userId;
	/**
	 * Runs parallel to the spinner entries: index 0 is the placeholder and stays null, and index
	 * i+1 holds the _id of the i-th vehicle row.
	 */
	private String[] posId;
	private Validate validate;
	private Spinner vehicle;
	private EditText service,location_Val;
	private TextView welcome;
	private EditText instr;
	private CheckBox  check_box1,check_box2;
	private Button send;
	private RelativeLayout pickDate;
	private Button home, back;
	private TextView title;
	private ArrayAdapter<String> vehicleAdapter;
	private RelativeLayout header;
	/**
	 * addItemsOnVehicle opens cur and onResume closes it after the count check. userCursor stays
	 * open because the send handler reads the profile columns from it. vehicleCursor is opened and
	 * closed on each send.
	 */
	private Cursor cur, userCursor, vehicleCursor;
	private LinearLayout locationlayout;

	//Date picker listener
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		// Sets the displayed and stored date to the picked day in every branch, and only decides
		// whether it is valid. For example, if today is day 5 of month index 2, picking day 4 of
		// month index 2 parses to "4-3-Y", which is before "5-3-Y", so the flag becomes 0.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			Calendar newDate = Calendar.getInstance();
			newDate.set(year, monthOfYear, dayOfMonth);
			LogMessage.i(TAG, "calender date" + year + "-" + monthOfYear + "-"
					+ dayOfMonth);

			// Converts the zero-based picker month to the 1-based month that the dd-MM-yyyy
			// pattern expects.
			int monthCal = monthOfYear + 1;
			int monthMax = mMonth + 1;
			System.out.println("MAX -   " + mDay + "-" + monthMax + "-" + mYear);
			System.out.println("CUR -   " + dayOfMonth + "-" + monthCal + "-"
					+ year);
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
			try {
				Date Max = sdf1.parse(mDay + "-" + (monthMax) + "-" + mYear);
				Date current = sdf1.parse((dayOfMonth) + "-" + (monthCal) + "-" + year);
				// Matching strings mean the same day as today, which is valid. Both parsed dates
				// fall at the start of their day, so before() would also be false here.
				if ((mDay + "-" + (monthMax) + "-" + mYear).equals((dayOfMonth)
						+ "-" + (monthCal) + "-" + year)) {
					System.out.println("EQUALS");
					validateServiceDate = 1;
					pickDateValue.setText((monthOfYear + 1) + "-" + dayOfMonth
							+ "-" + year + " ");
					selectedDate = (monthOfYear + 1) + "-" + dayOfMonth + "-"
							+ year + " ";
				} else {
					// Only strictly earlier days mark the date invalid; the chosen text is still
					// shown and stored.
					if (current.before(Max)) {
						validateServiceDate = 0;
						pickDateValue.setText((monthOfYear + 1) + "-"
								+ dayOfMonth + "-" + year + " ");
						selectedDate = (monthOfYear + 1) + "-" + dayOfMonth
								+ "-" + year + " ";
					} else {
						validateServiceDate = 1;
						pickDateValue.setText((monthOfYear + 1) + "-"
								+ dayOfMonth + "-" + year + " ");
						selectedDate = (monthOfYear + 1) + "-" + dayOfMonth
								+ "-" + year + " ";
					}
				}
			} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		   
		miCrashHandler  = new ExceptionHandler(this);
		// Installs the handler as the default for every thread that has no handler of its own, not
		// just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		// CallAPI is given this activity as its listener so that finished requests reach
		// onTaskFinished.
		miCallAPIFinishedListener = this;
		
		application = (DealershipApplication) getApplicationContext();
		
		header = (RelativeLayout) findViewById(R.id.mainheader);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.request_appointment));

		locationlayout=(LinearLayout) findViewById(R.id.locationlayout);
		location_Val=(EditText) findViewById(R.id.location_Val);
		// The location row stays hidden until one of the two checkboxes is ticked.
		locationlayout.setVisibility(View.GONE);
				
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		back = (Button) findViewById(R.id.back);
		back.setText(getResources().getString(R.string.back));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		header.setBackgroundResource(R.drawable.top_bg_service);
		application.changeTypeface(title, back);
		
		context = this;
		validate = new Validate();		
		// All later queries go through this shared database handle and helper.
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);
		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		// May be null when no profile is saved; onResume reads it again on each resume.
		userId = myPrefs.getString("user_id", null);

		vehicle = (Spinner) findViewById(R.id.vehicle);
		service = (EditText) findViewById(R.id.service);
		service.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);	
		
		location_Val.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		welcome = (TextView) findViewById(R.id.welcome);
		instr = (EditText) findViewById(R.id.instr);
		instr.setImeOptions(EditorInfo.IME_ACTION_DONE);
		send = (Button) findViewById(R.id.send);
		
		pickDate = (RelativeLayout) findViewById(R.id.pickDate);
		pickDateValue = (TextView) findViewById(R.id.pickDateValue);
		
		check_box1 = (CheckBox) findViewById(R.id.service_checkBox1);
		check_box2 = (CheckBox) findViewById(R.id.service_checkBox2);
				
		check_box1.setOnClickListener(this);
		check_box2.setOnClickListener(this);
		
		pickDate.setOnClickListener(this);
		// Today's date becomes both the initial selection and the lower bound used by the date
		// listener.
		Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
		validateServiceDate = 1;
		
		instr.setOnKeyListener(new OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Consumes Enter once the field already has five or more lines, which caps how
				 // many lines can be typed; other keys pass through.
				 if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
	             {
	               if(((EditText)v).getLineCount()>=5)
	                  return true;
	             }
				 return false;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Resets the selection to today and marks it valid. For example, mMonth 2 and mDay 5 give
	 * "3-5-Y ".
	 */
	private void updateDateDisplay() {
		pickDateValue.setText((mMonth + 1) + "-" + mDay + "-" + mYear + " ");
		selectedDate = (mMonth + 1) + "-" + mDay + "-" + mYear + " ";
		validateServiceDate = 1;
	}
	
	/**
	 * addItemsOnVehicle must run first because it opens cur, which is checked and closed below.
	 * The send listener is set again on each resume, replacing the previous one.
	 */
	protected void onResume() {
		addItemsOnVehicle();
		
		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		userId = myPrefs.getString("user_id", null);
		if (userId == null) {
			showPopUp(getResources().getString(R.string.dont_user_profile));
		} else {
			// Closes the cursor from the previous resume before querying again, so cursors do not
			// pile up.
			if (userCursor != null) userCursor.close();
			userCursor = dataHelper.getUserProfileById(database, userId);
			// Reads only the first row, then breaks. The cursor stays on that row, which the send
			// handler later reads fname, lname, phone and email from.
			if (userCursor.getCount() > 0) {
				while (userCursor.moveToNext()) {
					welcome.setText(getResources().getString(R.string.welcome_back)
							+ " "
							+ userCursor.getString((userCursor
									.getColumnIndex("fname"))) + "!");
					break;
				}
			}
		}
		// The vehicle popup is shown only when a user exists, so at most one of the two popups
		// appears per resume.
		if (cur.getCount() == 0 && userId != null) {
			showPopUp(getResources().getString(R.string.dont_vehicle_profile));
		}
		cur.close();
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

				String errorMessage = "";
				// The alphanumeric check runs up front, but its result matters only if the earlier
				// checks pass.
				result = validate.validateField(DealershipApplication.VALIDATE_ALPHA_NUM,service.getText().toString());

				// Checks run in order: vehicle placeholder, past date, service text, then location
				// if a checkbox is ticked. The first failure sets the single message that is
				// shown.
				if (vehicle.getSelectedItemPosition() == 0) {
					errorMessage = getResources().getString(R.string.please_check_select)+ " "+ getResources().getString(R.string.vehicle);  
				} else if (validateServiceDate == 0) {
					errorMessage = " Select Valid Date ";
				} else if (TextUtils.isEmpty(service.getText().toString()) || !result) {
					errorMessage = errorMessage
							+ getResources().getString(R.string.please_check)+ " "+ getResources().getString(R.string.service_type);
				} else {
					// Either shuttle or rental requires a non-empty location.
					if(check_box2.isChecked()){							
						if (location_Val.length() == 0) {
							errorMessage = errorMessage + getResources().getString(R.string.please_check)+ " "+ getResources().getString(R.string.tolocation);
						}
					} else if(check_box1.isChecked()){
							if (location_Val.length() == 0) {
							errorMessage = errorMessage + getResources().getString(R.string.please_check)+ " "+ getResources().getString(R.string.tolocation);
							}
						
					}
				}
				if (errorMessage == "") {
					JSONObject jObjectData = new JSONObject();
					try {
						jObjectData.put("webservice", DealershipApplication.SERVICE_REQUEST);
						jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
						jObjectData.put("userId", userId);
						jObjectData.put("AppointmentFirstName",
								userCursor.getString((userCursor.
										getColumnIndex("fname"))));
						jObjectData.put("AppointmentLastName",
								userCursor.getString((userCursor.
										getColumnIndex("lname"))));
						jObjectData.put("AppointmentPhoneNumber",
								userCursor.getString((userCursor.
										getColumnIndex("phone"))));
						jObjectData.put("AppointmentEmail",
								userCursor.getString((userCursor.
										getColumnIndex("email"))));
						jObjectData.put("AppointmentService",
								service.getText().toString());
						
						// Defaults are no rental and no shuttle, then overridden below. onClick
						// keeps the two checkboxes from both being ticked, so at most one override
						// applies.
						jObjectData.put("CarRental", 0);
						jObjectData.put("RequireShuttle", 0);
						jObjectData.put("location", location_Val.getText().toString());
						
						if(check_box1.isChecked()){
							jObjectData.put("RequireShuttle", 1);
							jObjectData.put("location", location_Val.getText().toString());
							jObjectData.put("CarRental", 0);
						}
						if(check_box2.isChecked()){
							jObjectData.put("CarRental", 1);
							jObjectData.put("RequireShuttle", 0);
							jObjectData.put("location", location_Val.getText().toString());
						}
						
						jObjectData.put("AppointmentDate", selectedDate);
						
						// The spinner position maps to the vehicle _id through posId. Position 0
						// is already rejected above, so the entry used here is filled.
						vehicleCursor=dataHelper.getVehicleProfileById(database ,Integer.parseInt(posId[vehicle.getSelectedItemPosition()]));
						if( vehicleCursor.getCount()>0){
							while(vehicleCursor.moveToNext()){
								jObjectData.put("AppointmentMake",					vehicleCursor.getString(vehicleCursor.getColumnIndex("make")));
								jObjectData.put("AppointmentModel",vehicleCursor.getString(vehicleCursor.getColumnIndex("model")));
								jObjectData.put("AppointmentCarYear",
										vehicleCursor.getString(vehicleCursor.getColumnIndex("year")));
								break;	
								}
						}
						vehicleCursor.close();
						jObjectData.put("AppointmentAdditionalInfo", instr
								.getText().toString());					
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sends only when a user_id preference exists; otherwise the click does
					// nothing further.
					if (myPrefs.contains("user_id")) {
						if(DealershipApplication.isConnection(Service.this)){
							
							// Runs asynchronously, and the response string arrives later in
							// onTaskFinished.
							new CallAPI(context, miCallAPIFinishedListener).execute(jObjectData.toString());
							
						} else {
							new DoToast(Service.this, getResources().getString(R.string.no_internet));
						}
					}
				} else {
					new DoToast(getBaseContext(), "" + errorMessage);
				}
			}
		});
		super.onResume();
	}

	/**
	 * Reads resultCode as a string and parses it as an int. Code 0 opens the thank-you dialog, and
	 * any other code does nothing.
	 */
	private void processResult(String result) {
		JSONObject jb;
		try {
			jb = new JSONObject(result);

			LogMessage
					.i(TAG, "Service result code: " + Integer.parseInt(jb.getString("resultCode")));

			int responseCode = Integer.parseInt(jb.getString("resultCode"));

			switch (responseCode) {
			case SUCCESS:
				showThankyou();
				break;
			default:
				break;
			
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts a placeholder at position 0, then one label per row. For example, two rows give three
	 * entries and a posId of {null, id1, id2}. cur is left open for onResume to check and close.
	 */
	public void addItemsOnVehicle() {
		List<String> list = new ArrayList<String>();
		cur = dataHelper.getVehicleProfile(database);
		posId = new String[cur.getCount() + 1];
		list.add(getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < cur.getCount(); i++) {
			if(cur.moveToNext()){
			list.add(getResources().getString(R.string.vehicle) 
							+ " #" + (i + 1)
							+ " - "
							+ cur.getString(cur.getColumnIndex("model")));
			posId[i + 1] = cur.getLong((cur.getColumnIndex("_id"))) + "";
		  }
		}
		vehicleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		vehicleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicle.setAdapter(vehicleAdapter);
	}

	/**
	 * The dialog cannot be dismissed without a choice. Create opens UserProfile when there is no
	 * user, or VehicleProfileForm otherwise, both with request code 111. Cancel closes this
	 * screen.
	 */
	private void showPopUp(String message) {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(getResources().getString(R.string.welcome));
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(message);
		helpBuilder.setPositiveButton(getResources().getString(R.string.create_now),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (userId == null) {
							intent = new Intent(getBaseContext(),
									UserProfile.class);
							intent.putExtra("view", "vehicleprofile");

						} else {
							DealershipApplication.setVehiclePath("");
							intent = new Intent(getBaseContext(),
									VehicleProfileForm.class);
						}
						startActivityForResult(intent, 111);

					}
				});
		helpBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	/**
	 * Confirming returns result code 22 to the caller and closes the screen.
	 */
	private void showThankyou() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(getResources().getString(R.string.thankyou));
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(getResources().getString(R.string.thankyou_service));
		helpBuilder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						setResult(22);
						finish();
					}
				});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.back:
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.pickDate:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.service_checkBox1:
			
			// Shows the location row and clears the other box. If this click just unticked the
			// only ticked box, the row is hidden again.
			locationlayout.setVisibility(View.VISIBLE);
			
			if(check_box2.isChecked())
			check_box2.setChecked(false);
			
			if(!check_box2.isChecked() && !check_box1.isChecked())
			locationlayout.setVisibility(View.GONE);
				
			break;
		case R.id.service_checkBox2:
			
			locationlayout.setVisibility(View.VISIBLE);
			
			if(check_box1.isChecked())
			check_box1.setChecked(false);
			
			if(!check_box2.isChecked() && !check_box1.isChecked())
				locationlayout.setVisibility(View.GONE);
		
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A profile screen opened from the popup that reports success also closes this screen with
		// RESULT_OK.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onTaskFinished(String result) {
		// Null or empty responses are dropped without any message to the user.
		if(result != null && !TextUtils.isEmpty(result)){
			processResult(result);
		}
	}	
}
