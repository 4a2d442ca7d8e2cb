/*
 * Adds, edits or deletes one stored license plate and its expiration date, entirely in the local
 * database with no network call. The launching intent sets the mode: its visible flag selects
 * update and shows the delete area, insertId names the row to update, info_values and expiry
 * prefill the fields, and heading sets the title. The expiration field takes no typing and is
 * filled only through a date picker built in onCreateDialog. Save checks that both fields are
 * non-empty, writes through the database helper and closes; delete asks for confirmation and
 * removes the entry by its original plate value.
 */
package com.velverex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.StringOperations;
import com.widget.Validate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LicenseInfo extends Activity implements View.OnClickListener {
	private DatabaseHelper dataHelper;
    private SQLiteDatabase database;
    int pushNotiFlag;
    Cursor cur;
	Bundle data;
	private ExceptionHandler miCrashHandler;
	Button back,home,save,calendarbutton,deletebutton;
	TextView title;
	EditText license_plate,license_exp_date,one,two;
	DealershipApplication application;
	static int imeOptions;
	LinearLayout delete;
	RelativeLayout header;
	Context context;
	boolean update = false;
	LinearLayout lineardelete;
	/**
	 * Plate value passed in by the caller. It prefills the field and is also the key used by
	 * delete, even after the field is edited.
	 */
	String info_values = "";
	/**
	 * True when an existing entry is being edited: save then updates instead of inserting, and the
	 * delete area is shown.
	 */
	boolean visible = false;
	/**
	 * Stored expiry text from the caller; the value Nill means none and leaves the field empty.
	 */
	String expiryDate = "";
	/**
	 * Id of the entry being edited, put into the saved bundle under the key id.
	 */
	String insertId = "";
	private Intent miIntent;
	Validate validate;
   String heading ="",registration_ids;
	 StringOperations strop;
	/**
	 * Request code passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 0;
	    IntentFilter intentFilter;
	    Boolean pushNoti;
	    Boolean result;
		public static final int UNDEFINED_ERROR = 1;
		public static final int DATABASE_ERROR = 2;

		public static final int WEBSERVICE_ERROR = 3;
		
		public static final int INVALID_USERNAME = 4;
		public static final int INVALID_PASSWORD = 5;

		public static final int SUCCESS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_info);
				
		calendarbutton = (Button)findViewById(R.id.calendar_button_licenseinfo);
		application = (DealershipApplication)getApplicationContext();
		header = (RelativeLayout)findViewById(R.id.mainheader);
		lineardelete = (LinearLayout)findViewById(R.id.lineardelete);
		
		title = (TextView)findViewById(R.id.title);
		save = (Button)findViewById(R.id.submitlicense);
		delete =(LinearLayout)findViewById(R.id.lineardelete);
		deletebutton=(Button)findViewById(R.id.driverdelete);
		
		miIntent = this.getIntent();
		// The extras are read only when heading, insertId and info_values are all present.
		// Otherwise every field keeps its default, so visible stays false and a save inserts.
		if(miIntent.hasExtra("heading")&&miIntent.hasExtra("heading")&&miIntent.hasExtra("insertId")&&miIntent.hasExtra("info_values"))
		{
			info_values = miIntent.getStringExtra("info_values");
			visible = miIntent.getBooleanExtra("visible",false);
			heading = miIntent.getStringExtra("heading");
			insertId = miIntent.getStringExtra("insertId");
			expiryDate = miIntent.getStringExtra("expiry");
		}
		
		miCrashHandler = new ExceptionHandler(this); 
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler); 
		LogMessage.d("License Info:::::","Heading:::::"+heading);
		// Callers mark a new plate with the literal text null as heading. Any other value,
		// including the empty default, is shown after the # sign, so a missing heading gives
		// License Plate # alone.
		if(heading.equals("null"))
		{
		title.setText("  Add New License Plate");
		}
		else
		{
		title.setText("License Plate #"+heading);
		}
		Intent i = getIntent();
		// Home and back are looked up and wired only outside the initial_screen flow. With that
		// extra set, they never get this activity as click listener.
		if(!i.getBooleanExtra("initial_screen", false)) {
			
			
			home = (Button)findViewById(R.id.home);
			home.setVisibility(View.VISIBLE);
			home.setOnClickListener(this);
			
			back = (Button)findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			back.setText(getResources().getString(R.string.back));
			back.setOnClickListener(this);
			application.changeTypeface(new Button[]{back});
		}
		
		header.setBackgroundResource(R.drawable.settings_top_bg);
		application.changeTypeface(title);
		context = this;
		validate = new Validate();
		data = new Bundle();
		database = DealershipApplication.openDb(context);
	    dataHelper = DealershipApplication.getDatabaseHelper(context);
	    
	    // delete and lineardelete are both found by R.id.lineardelete, so each pair of calls here
	    // acts on the same view.
	    if(visible){
		delete.setVisibility(View.VISIBLE);
		lineardelete.setVisibility(View.VISIBLE);
		}
		else
		{
			delete.setVisibility(View.GONE);
			lineardelete.setVisibility(View.GONE);
		}
		
		license_plate = (EditText)findViewById(R.id.driver_license);
	    license_plate.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	    license_exp_date =(EditText)findViewById(R.id.license_expiry_date);
	    // Removing the key listener stops typing into the expiration field, so its text comes only
	    // from the stored value or the date picker.
	    license_exp_date.setKeyListener(null);
	    license_exp_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog(DATE_DIALOG_ID);
			}
		});
	    // Asks the input method to hide any keyboard for the window that holds the expiration
	    // field.
	    InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(license_exp_date.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
		 license_plate.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 strop = new StringOperations();
		 cur = dataHelper.getDriverLicenseList(database);
		 cur.close();
		LogMessage.d("License Infor:::::","Insert ID::::::"+insertId);
		LogMessage.i("Coursor ID:::::","IDDDDD::::Matched:::");
		
		    
		    if(!expiryDate.equals("Nill"))
		    {
		    license_exp_date.setText(expiryDate);
		    }
		    license_plate.setText(info_values);
	    	calendarbutton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					showDialog(DATE_DIALOG_ID);
				}
			});
	    	save.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					
						
						// The plate is checked first, then the expiration date, and each empty
						// field stops the save with its own toast. When both are filled, the
						// bundle gets driver_license, driver_exp_date and id, and visible picks
						// update or insert. The success toast and finish follow whatever the
						// helper call returns.
						if(license_plate.getText().toString().length()>0)
						{
							if(license_exp_date.getText().toString().length()>0)
							{
							// data is created once in onCreate, so each save overwrites the same
							// three keys.
							data.putString("driver_license", license_plate.getText().toString());
							data.putString("driver_exp_date", license_exp_date.getText().toString());
							data.putString("id", insertId);
							LogMessage.i("License Infro:::::","Checked Status::::"+visible);
							if(visible)
							{
								System.out.println("RRRR");
								dataHelper.updateDriverLicense(database, data);
							}
							else
							{
							dataHelper.insertDriverLicense(database, data);
							}
							 new DoToast(getBaseContext(), getResources().getString(R.string.saved_success));
							 finish();
							
							}
							else
							{
							new DoToast(getBaseContext(),"Enter License Plate Expiration");
							}
							
						}
						else
						{
						new DoToast(getBaseContext(), "Enter License Plate #");
						}
						
					
				}
			});
	    	deletebutton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					openDialog();
				}
			});
	}
	
	/**
	 * Confirms the deletion. Yes deletes by info_values, the plate passed in, not the current
	 * field text. Example: opened with info_values ABC1 and the field edited to ABC2, Yes still
	 * deletes the entry stored as ABC1 and then closes the screen; No only dismisses the dialog.
	 */
	protected void openDialog() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Are you sure, you want to delete this License plate: "+info_values+"?");
		alertDialogBuilder
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
				
				dataHelper.deleteDriverLicenseByValue(database,info_values+"");
				dialog.dismiss();
				finish();
				
			}
		  })
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
		
	}
	        @Override
	        protected Dialog onCreateDialog(int id) {
	            switch (id) {
	            case DATE_DIALOG_ID:
	                // Get the current date
	                final Calendar c = Calendar.getInstance();
	                int mYear = c.get(Calendar.YEAR);
	                int mMonth = c.get(Calendar.MONTH);
	                int mDay = c.get(Calendar.DAY_OF_MONTH);
	                return new DatePickerDialog(this,
	                        datePickerListener, mYear, mMonth, mDay);
	            }
	            return null;
	    }
	   
	    public DatePickerDialog.OnDateSetListener datePickerListener 
	                    = new DatePickerDialog.OnDateSetListener() {

	        @Override
	        public void onDateSet(DatePicker view, int selectedYear,
	                int selectedMonth, int selectedDay) {
	        	
	        	// DatePicker months are zero-based, hence the +1. The text is month-day-year
	        	// without zero padding and ends in a space. Example: selectedMonth 0 and
	        	// selectedDay 9 give text starting 1-9-.
	        	license_exp_date.setText((selectedMonth+1) + "-" + selectedDay
	        		+ "-" + selectedYear + " ");
	        	
	        }
	        
	    };
	    /**
	     * Returns true when SimpleDateFormat can parse the text as dd-MM-yyyy and false on
	     * ParseException. The formatter is lenient by default, so out-of-range parts such as day
	     * 32 roll over instead of failing, and any text after a parsed date is ignored.
	     */
	    public boolean validateDate(String date) {

	    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

			try {
				sdf.parse(date);
				return true;
			} catch (ParseException pe) {
				return false;
			}
	    }

	/**
	 * Handles only the header buttons: back returns RESULT_CANCELED and home returns RESULT_OK
	 * before the screen closes.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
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

}
