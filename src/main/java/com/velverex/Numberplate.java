/*
 * Edits a licence plate number and its expiry date, both kept in shared preferences. onCreate
 * fills the two fields from preferences, forces the plate text to upper case, and makes the expiry
 * field read-only so it can only be set through the date picker opened by the field or the
 * calendar button. Save requires both fields, writes them back to preferences and closes the
 * screen. RunApi sends the values to the web service; onTaskFinished passes the reply to
 * processResult, which on a success code deletes or writes a row through the database helper, with
 * callDelete and id choosing the branch.
 */
package com.velverex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Numberplate extends Activity implements View.OnClickListener, CallAPI.CallAPIFinishedListener {

	/**
	 * Key passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private TextView title;
	private Button back;
	private RelativeLayout header;
	private Button save, calendarbutton;
	private EditText license_plate,  license_plate_explanation;
	private static final String TAG = "Number Plate:::";
	private Context context;
	private JSONObject jObjectData;
	private Button home;
	private ExceptionHandler miCrashHandler;
	private SharedPreferences myPrefs;
	private String userId, license_plt, license_plate_exp;
	/**
	 * 0 means a new entry, for which the server's "Number Plate" value is copied into the saved
	 * data; above 0 means that row is updated and its id is passed to the helper.
	 */
	private int id;
	private SQLiteDatabase database;
	private DatabaseHelper dataHelper;
	private SharedPreferences.Editor prefsEditor;
	private final int SUCCESS = 0;
	/**
	 * 1 sends processResult down the delete branch; any other value takes the save branch.
	 */
	private int callDelete=0;

	public DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// DatePicker months start at 0, hence the +1; the text ends with a space, which is
			// also saved to preferences, e.g. month index 11, day 3 gives "12-3-" + year + " ".
			license_plate_explanation.setText((selectedMonth + 1) + "-" + selectedDay
					+ "-" + selectedYear + " ");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_plate);
		context = this;
		jObjectData = new JSONObject();
		title = (TextView) findViewById(R.id.title);
		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.settings_top_bg);
		calendarbutton=(Button)findViewById(R.id.calendar_button_numberplate);
		
		// create exception handler, set as default for all threads
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(context.getResources().getString(R.string.back));
		back.setOnClickListener(this);
		calendarbutton.setOnClickListener(this);

		// Records a screen view under the name "Driver Info Screen".
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Driver Info Screen");

		easyTracker.send(MapBuilder.createAppView().build());

		license_plate = (EditText) findViewById(R.id.license_plate);
		license_plate_explanation = (EditText) findViewById(R.id.license_plate_explanation);
		// A null key listener stops typing into the field; clicks on it open the date picker
		// instead.
		license_plate_explanation.setKeyListener(null);
		license_plate_explanation.setOnClickListener(this);
		// The cap-characters flag only asks the keyboard for capitals; the TextWatcher below
		// converts pasted or hardware-keyboard text as well.
		license_plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		save = (Button) findViewById(R.id.update_driver);
		myPrefs = this
				.getSharedPreferences("com.jackkey", MODE_PRIVATE);
		String heading = myPrefs.getString("heading", null);
		// A missing key gives null, and with it the add title.
		if (heading == null) {
			title.setText("  Add New License Plate");
		} else
			title.setText(heading);
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);
		prefsEditor = myPrefs.edit();
	
		userId = myPrefs.getString("user_id", null);
		// The empty-string defaults leave both fields blank on the first visit.
		license_plt=myPrefs.getString("license_plate", "");
		license_plate_exp=myPrefs.getString("license_plate_explanation","");
		if(license_plt!=null)
		license_plate.setText(license_plt);
		if(license_plate_exp!=null)
		license_plate_explanation.setText(license_plate_exp);
		license_plate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable et) {

				String s = et.toString();
				// The setText call triggers afterTextChanged again. The second pass finds the text
				// already upper case, so it stops there. The cursor is put back where it was.
				if (!s.equals(s.toUpperCase())) {
					s = s.toUpperCase();
					// The cursor position is read before setText, because setText moves the
					// cursor.
					int at = license_plate.getSelectionStart();
					license_plate.setText(s);
					license_plate.setSelection(at);
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					// The plate is checked first, so with both fields empty only the licence
					// number message appears.
					if (license_plate.getText().toString().length() > 0) {

						if (license_plate_explanation.getText().toString().length()>0){
								//Save values to prefs
								prefsEditor.putString("license_plate", license_plate.getText().toString());
								prefsEditor.putString("license_plate_explanation",  license_plate_explanation.getText().toString());
								// commit writes to storage before finish runs, so the next screen
								// to read these preferences sees the new values.
								prefsEditor.commit();
								new DoToast(getBaseContext(), getResources().getString(R.string.saved_success));
								finish();
						}else{
							new DoToast(getBaseContext(), "Enter License Expiry Date");
						}					
						
					} else {
						new DoToast(getBaseContext(), "Enter Driver's License #");

					}
				}
    		
    	});
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on today's date; showDialog builds a dialog only the first time for
			// an id and reuses it afterwards, so this runs once per activity.
			Calendar c = Calendar.getInstance();

			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);

			// open datepicker dialog.
			// set date picker for current date
			return new DatePickerDialog(this, datePickerListener, mYear, mMonth,
					mDay);
		}
		// Any id other than DATE_DIALOG_ID gets null.
		return dialog;
	}

	public void RunApi() {
		LogMessage.i(" RUNAPI ", " RUNAPI");


			try {

					// The userId key is left out when no user id is stored.
					if (userId != null)
						jObjectData.put("userId", userId);
			
				jObjectData.put("webservice", "submitDriverProfile");
				jObjectData.put("PlateNo1", license_plate.getText().toString());
				jObjectData.put("PlateExp1", license_plate_explanation.getText().toString());
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// jObjectData is one object made in onCreate, so repeated calls write into it again and
		// replace these keys.
		new CallAPI(context, this).execute(jObjectData.toString());
	}

	public void processResult(String result) {
		int responseCode = SUCCESS;

		LogMessage.i(TAG, "vehicleProfileForm onreceive: " + result);

		try {
			JSONObject jb = new JSONObject(result);
			LogMessage.i(TAG,
					"vehicleProfileForm result code: ");
			// Only SUCCESS is handled; other codes show nothing.
			responseCode = Integer.parseInt(jb.getString("resultCode"));
			switch (responseCode) {
			case SUCCESS:
				if(callDelete==1){ // Try to delete profile
					
					int res=dataHelper.deleteVehicleProfileById(database, id);
					// The toast and finish happen only when the helper reports 1.
					if(res==1)
					{
						new DoToast(
								getBaseContext(), getResources().getString(
										R.string.delete_numberplate_success));
						finish();
					}
				}
				else{	// Run save profile..
					Bundle data = new Bundle();
					data.putString("userid", userId);
					if (id == 0) {
						// getString throws JSONException if the reply lacks "Number Plate", which
						// ends in the error toast below.
						data.putString("Number Plate",
								jb.getString("Number Plate"));
					}
					
					data.putString("liucense_plate", license_plate.getText()
							.toString());
					data.putString("license_plate_explanation", license_plate_explanation.getText()
							.toString());
					
					if (id > 0) {
						data.putInt("id", id);
					}
					int res = dataHelper.insertVehicleProfile(database,
							data);
					// As with delete, the screen stays open unless the helper returns 1.
					if (res == 1) {
						if (id > 0) {
							new DoToast(
									getBaseContext(), getResources().getString(
											R.string.update_numberplate_success));
						} else {
							new DoToast(
									getBaseContext(), getResources().getString(
											R.string.add_numberplate_success));

						}
						
						finish();
					}
				}
				
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
			new DoToast(getBaseContext(), getResources().getString(R.string.error_occured));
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
		// Both the read-only date field and the calendar button open the same picker.
		case R.id.license_plate_explanation:
            showDialog(DATE_DIALOG_ID);
            break;
		case R.id.calendar_button_numberplate:
			showDialog(DATE_DIALOG_ID);
			break;
		}
	}

	@Override
	public void onTaskFinished(String result) {
		// Null or empty replies never reach processResult.
		if(result!=null &&! TextUtils.isEmpty(result))	
			processResult(result);
	}
}
