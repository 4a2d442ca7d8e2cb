/*
 * Runs a service feedback form: the user picks one of their stored vehicles and a service date,
 * types a service and a comment, and rates courtesy, quality, timeline and overall on a five-step
 * scale. Vehicles come from the local database through DatabaseHelper, and the spinner position
 * maps back to a row id through posId. Each group of five check boxes acts as a single choice and
 * records its step in the shared rate array. Send checks the input, builds a JSON request with the
 * vehicle's make, model and year, and passes it to CallAPI. The reply arrives in onTaskFinished,
 * and a success code shows a thank-you dialog that can reset the form.
 */
package com.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.CallAPI.CallAPIFinishedListener;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header buttons and as the CallAPI completion listener, so
 * results come back through onTaskFinished.
 */
public class ServiceFeedback extends Activity implements OnClickListener,
		CallAPIFinishedListener
{
	/**
	 * Read again on every send to get the stored user id and e-mail, and to decide whether a
	 * request is sent at all.
	 */
	private SharedPreferences myPrefs;

	private static final String TAG = "Service Feedback:::";
	private DealershipApplication application;
	private Button back, home;
	private TextView title;
	private RelativeLayout header, pickDate;
	private Context context;
	private ExceptionHandler miCrashHandler;
	/**
	 * The resultCode value in a server reply that counts as success; every other code is ignored.
	 */
	private static final int SUCCESS = 0;

	private String userId;
	private Spinner vehicle;
	/**
	 * Row ids of the vehicles as strings, indexed by spinner position; addItemsOnVehicle leaves
	 * slot 0 empty for the "select vehicle" entry.
	 */
	private String[] posId;
	private EditText service, comment;
	private TextView commentLabel, showDate;

	/**
	 * Labels sent to the server, indexed by a group's step from 0 to 4; for example step 2 sends
	 * "Average".
	 */
	private String[] rating =
	{ "Very Poor", "Poor", "Average", "Good", "Excellent" };
	/**
	 * Chosen step per rating group: index 0 courtesy, 1 quality, 2 timeline, 3 overall (the
	 * checkBox group), each from 0 to 4.
	 */
	private int[] rate = new int[4];

	private CallAPIFinishedListener miCallAPIFinishedListener;

	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	private Cursor cur, vehicleCursor;

	private Button send;

	private ArrayAdapter<String> serviceAdapter, vehicleAdapter;

	private CheckBox checkbox1, checkbox2, checkbox3, checkbox4, checkbox5, qualityCheckbox1,
			qualityCheckbox2, qualityCheckbox3, qualityCheckbox4,
			qualityCheckbox5, timelineCheckbox1, timelineCheckbox2,
			timelineCheckbox3, timelineCheckbox4, timelineCheckbox5,
			courtesyCheckbox1, courtesyCheckbox2, courtesyCheckbox3,
			courtesyCheckbox4, courtesyCheckbox5;

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 0;
	/**
	 * The date the activity was created; mMonth is zero-based as Calendar gives it, so each
	 * display adds 1.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * Date string sent as "date" in the request, in the form month-day-year followed by a space,
	 * with no zero padding.
	 */
	private String selectedDate;
	/**
	 * Set to 0 when the picked date is later than the creation date, which blocks sending; 1
	 * otherwise.
	 */
	private int validateServiceDate = 1;

	// the callback received when the user "sets" the date in the dialog
			private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				// Compares the picked day with the creation date held in mDay, mMonth and mYear.
				// The same day and any earlier day are accepted, and a later day sets
				// validateServiceDate to 0. In all three branches the label shows month-day-year,
				// and selectedDate gets the current hour, minute and second of the moment the date
				// is set, without padding.
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					newDate.set(year, monthOfYear, dayOfMonth);
					LogMessage.i(TAG,"calender date"+ year + "-"+ monthOfYear +"-"+dayOfMonth);
					// Both months are shifted from Calendar's zero-based value to 1 to 12 so the
					// strings below parse with the dd-MM-yyyy pattern.
					int months=monthOfYear+1;
					String month_value;
					int Mon=mMonth+1;
					if(Mon<=9)
					{
						 month_value=String.valueOf(Mon);
						month_value="0"+month_value;
						
					}
					else
					{
						month_value=String.valueOf(Mon);
					}
					
					System.out.println("MAX -   "+mDay+"-"+Mon+"-"+mYear);
					System.out.println("CUR -   "+dayOfMonth+"-"+months+"-"+year);

					int minute = Calendar.getInstance().get(Calendar.MINUTE);	
					 int second = Calendar.getInstance().get(Calendar.SECOND);
					 int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);					
					
					

					String current_hour = String.valueOf(hour);
					String current_minute = String.valueOf(minute);
					String current_second = String.valueOf(second);
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
					try {
						// Max is the creation date and current is the picked date, both parsed at
						// midnight, so after() compares whole days only.
						Date Max=sdf1.parse(mDay+"-"+Mon+"-"+mYear);
						Date current=sdf1.parse(dayOfMonth+"-"+months+"-"+year);
						// Both strings are built the same way from unpadded numbers, so they are
						// equal exactly when the day, month and year all match; the same day is
						// then treated as valid.
						if((mDay+"-"+Mon+"-"+mYear).equals((dayOfMonth+"-"+months+"-"+year)))
						{
							validateServiceDate=1;
							showDate.setText(new StringBuilder()
							.append(monthOfYear + 1).append("-")
							.append(dayOfMonth).append("-")
							.append(year).append(" "));
							
							selectedDate=(new StringBuilder()
									.append(monthOfYear + 1).append("-")
									.append(dayOfMonth).append("-")
									.append(year).append(" ")).toString()+current_hour+":"+current_minute+":"+current_second;
						}
						
						else if(current.after(Max))
						{
							// A future service date is still shown and kept in selectedDate, but
							// the send handler rejects it while the flag is 0.
							validateServiceDate=0;
								showDate.setText(new StringBuilder()
							.append(monthOfYear + 1).append("-")
							.append(dayOfMonth).append("-")
							.append(year).append(" "));
								selectedDate=(new StringBuilder()
										.append(monthOfYear + 1).append("-")
										.append(dayOfMonth).append("-")
										.append(year).append(" ")).toString()+current_hour+":"+current_minute+":"+current_second;
						}
							else
							{
								// Any day before the creation date is accepted.
								validateServiceDate=1;
								showDate.setText(new StringBuilder()
								.append(monthOfYear + 1).append("-")
								.append(dayOfMonth).append("-")
								.append(year).append(" "));
								selectedDate=(new StringBuilder()
								.append(monthOfYear + 1).append("-")
								.append(dayOfMonth).append("-")
								.append(year).append(" ")).toString()+current_hour+":"+current_minute+":"+current_second;
							}
					}
					
					catch(Exception e)
					{
						// If parsing fails, the label, selectedDate and the flag keep their
						// earlier values.
						e.printStackTrace();
					}
					

				}
			};

	/**
	 * Makes each row of five check boxes behave like radio buttons. When a box becomes checked,
	 * its group's rate slot gets its step from 0 to 4 and the other four boxes are cleared. Those
	 * clears call back here with isChecked false, which is ignored, so they cause no loop.
	 */
	private OnCheckedChangeListener listener=new OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
		{
			LogMessage.i("Checked ID ", ""+arg0.getId());
			// Unchecking a box by hand does nothing here, which can leave a group with no box
			// checked while its rate slot keeps the old step; the send handler checks for that
			// case.
			if(isChecked)
			{
				// For example, checking courtesyCheckBox3 sets rate[0] to 2, so "Average" is sent
				// as courtesy.
				switch(arg0.getId())
				{
				case R.id.courtesyCheckBox1:
				{
					LogMessage.i("CCB 1","CCB 1");
					rate[0] = 0;
					courtesyCheckbox1.setChecked(true);
					courtesyCheckbox2.setChecked(false);
					courtesyCheckbox3.setChecked(false);
					courtesyCheckbox4.setChecked(false);
					courtesyCheckbox5.setChecked(false);
					break;
				}
				case R.id.courtesyCheckBox2:
				{
					LogMessage.i("CCB 2","CCB 2");
					rate[0] = 1;
					courtesyCheckbox1.setChecked(false);
					courtesyCheckbox2.setChecked(true);
					courtesyCheckbox3.setChecked(false);
					courtesyCheckbox4.setChecked(false);
					courtesyCheckbox5.setChecked(false);
					break;
				}
				case R.id.courtesyCheckBox3:
				{
					LogMessage.i("CCB 3","CCB 3");
					rate[0] = 2;
					courtesyCheckbox1.setChecked(false);
					courtesyCheckbox2.setChecked(false);
					courtesyCheckbox3.setChecked(true);
					courtesyCheckbox4.setChecked(false);
					courtesyCheckbox5.setChecked(false);
					break;
				}
				case R.id.courtesyCheckBox4:
				{
					LogMessage.i("CCB 4","CCB 4");
					rate[0] = 3;
					courtesyCheckbox1.setChecked(false);
					courtesyCheckbox2.setChecked(false);
					courtesyCheckbox3.setChecked(false);
					courtesyCheckbox4.setChecked(true);
					courtesyCheckbox5.setChecked(false);
					break;
				}
				case R.id.courtesyCheckBox5:
				{
					LogMessage.i("CCB 5","CCB 5");
					rate[0] = 4;
					courtesyCheckbox1.setChecked(false);
					courtesyCheckbox2.setChecked(false);
					courtesyCheckbox3.setChecked(false);
					courtesyCheckbox4.setChecked(false);
					courtesyCheckbox5.setChecked(true);
					break;
				}
				
				case R.id.qualityCheckBox1:
				{
					LogMessage.i("QA 1","QA 1");
					rate[1] = 0;
					qualityCheckbox1.setChecked(true);
					qualityCheckbox2.setChecked(false);
					qualityCheckbox3.setChecked(false);
					qualityCheckbox4.setChecked(false);
					qualityCheckbox5.setChecked(false);
					break;
				}
				case R.id.qualityCheckBox2:
				{
					LogMessage.i("QA 2","QA 2");
					rate[1] = 1;
					qualityCheckbox1.setChecked(false);
					qualityCheckbox2.setChecked(true);
					qualityCheckbox3.setChecked(false);
					qualityCheckbox4.setChecked(false);
					qualityCheckbox5.setChecked(false);
					break;
				}
				case R.id.qualityCheckBox3:
				{
					LogMessage.i("QA 3","QA 3");
					rate[1] = 2;
					qualityCheckbox1.setChecked(false);
					qualityCheckbox2.setChecked(false);
					qualityCheckbox3.setChecked(true);
					qualityCheckbox4.setChecked(false);
					qualityCheckbox5.setChecked(false);
					break;
				}
				case R.id.qualityCheckBox4:
				{
					LogMessage.i("QA 4","QA 4");
					rate[1] = 3;
					qualityCheckbox1.setChecked(false);
					qualityCheckbox2.setChecked(false);
					qualityCheckbox3.setChecked(false);
					qualityCheckbox4.setChecked(true);
					qualityCheckbox5.setChecked(false);
					break;
				}
				case R.id.qualityCheckBox5:
				{
					LogMessage.i("QA 5","QA 5");
					rate[1] = 4;
					qualityCheckbox1.setChecked(false);
					qualityCheckbox2.setChecked(false);
					qualityCheckbox3.setChecked(false);
					qualityCheckbox4.setChecked(false);
					qualityCheckbox5.setChecked(true);
					break;
				}
				
				case R.id.timelineCheckBox1:
				{
					LogMessage.i("TL 1","TL 1");
					rate[2] = 0;
					timelineCheckbox1.setChecked(true);
					timelineCheckbox2.setChecked(false);
					timelineCheckbox3.setChecked(false);
					timelineCheckbox4.setChecked(false);
					timelineCheckbox5.setChecked(false);
					break;
				}
				case R.id.timelineCheckBox2:
				{
					LogMessage.i("TL 2","TL 2");
					rate[2] = 1;
					timelineCheckbox1.setChecked(false);
					timelineCheckbox2.setChecked(true);
					timelineCheckbox3.setChecked(false);
					timelineCheckbox4.setChecked(false);
					timelineCheckbox5.setChecked(false);
					break;
				}
				case R.id.timelineCheckBox3:
				{
					LogMessage.i("TL 3","TL 3");
					rate[2] = 2;
					timelineCheckbox1.setChecked(false);
					timelineCheckbox2.setChecked(false);
					timelineCheckbox3.setChecked(true);
					timelineCheckbox4.setChecked(false);
					timelineCheckbox5.setChecked(false);
					break;
				}
				case R.id.timelineCheckBox4:
				{
					LogMessage.i("TL 4","TL 4");
					rate[2] = 3;
					timelineCheckbox1.setChecked(false);
					timelineCheckbox2.setChecked(false);
					timelineCheckbox3.setChecked(false);
					timelineCheckbox4.setChecked(true);
					timelineCheckbox5.setChecked(false);
					break;
				}
				case R.id.timelineCheckBox5:
				{
					LogMessage.i("TL 5","TL 5");
					rate[2] = 4;
					timelineCheckbox1.setChecked(false);
					timelineCheckbox2.setChecked(false);
					timelineCheckbox3.setChecked(false);
					timelineCheckbox4.setChecked(false);
					timelineCheckbox5.setChecked(true);
					break;
				}
				case R.id.checkBox1:
				{
					LogMessage.i("CB 1","CB 1");
					rate[3] = 0;
					checkbox1.setChecked(true);
					checkbox2.setChecked(false);
					checkbox3.setChecked(false);
					checkbox4.setChecked(false);
					checkbox5.setChecked(false);
					break;
				}
				case R.id.checkBox2:
				{
					LogMessage.i("CB 2","CB 2");
					rate[3] = 1;
					checkbox1.setChecked(false);
					checkbox2.setChecked(true);
					checkbox3.setChecked(false);
					checkbox4.setChecked(false);
					checkbox5.setChecked(false);
					break;
				}
				case R.id.checkBox3:
				{
					LogMessage.i("CB 3","CB 3");
					rate[3] = 2;
					checkbox1.setChecked(false);
					checkbox2.setChecked(false);
					checkbox3.setChecked(true);
					checkbox4.setChecked(false);
					checkbox5.setChecked(false);
					break;
				}
				case R.id.checkBox4:
				{
					LogMessage.i("CB 4","CB 4");
					rate[3] = 3;
					checkbox1.setChecked(false);
					checkbox2.setChecked(false);
					checkbox3.setChecked(false);
					checkbox4.setChecked(true);
					checkbox5.setChecked(false);
					break;
				}
				case R.id.checkBox5:
				{
					LogMessage.i("CB 5","CB 5");
					rate[3] = 4;
					checkbox1.setChecked(false);
					checkbox2.setChecked(false);
					checkbox3.setChecked(false);
					checkbox4.setChecked(false);
					checkbox5.setChecked(true);
					break;
				}
				
				// Ids outside the four groups are only logged.
				default:
					LogMessage.d("Not Matching::",":::");
			}
			
		}
	}
	};
	

	/**
	 * Binds the header, form fields and the four check-box groups, opens the database, and
	 * captures today's date as both the default service date and the upper limit used by the date
	 * listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_feedback);
		miCallAPIFinishedListener = this;
		application = (DealershipApplication) getApplicationContext();
		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.feedback));
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		
		// Matches the fifth box that is checked below in each group; those setChecked calls run
		// before any listener is attached, so they do not update rate themselves.
		rate[0] = 4;
		rate[1] = 4;
		rate[2] = 4;
		rate[3] = 4;
		
		miCrashHandler = new ExceptionHandler(this);
		// Replaces the default handler for uncaught exceptions on every thread of the process, not
		// just this screen.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		header.setBackgroundResource(R.drawable.top_bg_service);
		application.changeTypeface(title, back);

		context = ServiceFeedback.this;
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);

		vehicle = (Spinner) findViewById(R.id.vehicle);
		service = (EditText) findViewById(R.id.service);
		comment = (EditText) findViewById(R.id.comment);
		service.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		pickDate=(RelativeLayout)findViewById(R.id.pickDate);
		showDate=(TextView)findViewById(R.id.pickDateValue);
		
		commentLabel = (TextView) findViewById(R.id.commentTxt);
		comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		send = (Button) findViewById(R.id.send);

		checkbox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkbox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkbox5 = (CheckBox) findViewById(R.id.checkBox5);
		// Each group starts at its fifth box, step 4, "Excellent".
		checkbox5.setChecked(true);
		checkbox1.setOnCheckedChangeListener(listener);
		checkbox2.setOnCheckedChangeListener(listener);
		checkbox3.setOnCheckedChangeListener(listener);
		checkbox4.setOnCheckedChangeListener(listener);
		checkbox5.setOnCheckedChangeListener(listener);
		
		
		courtesyCheckbox1 = (CheckBox) findViewById(R.id.courtesyCheckBox1);
		courtesyCheckbox2 = (CheckBox) findViewById(R.id.courtesyCheckBox2);
		courtesyCheckbox3 = (CheckBox) findViewById(R.id.courtesyCheckBox3);
		courtesyCheckbox4 = (CheckBox) findViewById(R.id.courtesyCheckBox4);
		courtesyCheckbox5 = (CheckBox) findViewById(R.id.courtesyCheckBox5);
		courtesyCheckbox5.setChecked(true);
		courtesyCheckbox1.setOnCheckedChangeListener(listener);
		courtesyCheckbox2.setOnCheckedChangeListener(listener);
		courtesyCheckbox3.setOnCheckedChangeListener(listener);
		courtesyCheckbox4.setOnCheckedChangeListener(listener);
		courtesyCheckbox5.setOnCheckedChangeListener(listener);
		
		
		qualityCheckbox1 = (CheckBox) findViewById(R.id.qualityCheckBox1);
		qualityCheckbox2 = (CheckBox) findViewById(R.id.qualityCheckBox2);
		qualityCheckbox3 = (CheckBox) findViewById(R.id.qualityCheckBox3);
		qualityCheckbox4 = (CheckBox) findViewById(R.id.qualityCheckBox4);
		qualityCheckbox5 = (CheckBox) findViewById(R.id.qualityCheckBox5);
		qualityCheckbox5.setChecked(true);
		qualityCheckbox1.setOnCheckedChangeListener(listener);
		qualityCheckbox2.setOnCheckedChangeListener(listener);
		qualityCheckbox3.setOnCheckedChangeListener(listener);
		qualityCheckbox4.setOnCheckedChangeListener(listener);
		qualityCheckbox5.setOnCheckedChangeListener(listener);
		
		
		timelineCheckbox1 = (CheckBox) findViewById(R.id.timelineCheckBox1);
		timelineCheckbox2 = (CheckBox) findViewById(R.id.timelineCheckBox2);
		timelineCheckbox3 = (CheckBox) findViewById(R.id.timelineCheckBox3);
		timelineCheckbox4 = (CheckBox) findViewById(R.id.timelineCheckBox4);
		timelineCheckbox5 = (CheckBox) findViewById(R.id.timelineCheckBox5);
		timelineCheckbox5.setChecked(true);
		timelineCheckbox1.setOnCheckedChangeListener(listener);
		timelineCheckbox2.setOnCheckedChangeListener(listener);
		timelineCheckbox3.setOnCheckedChangeListener(listener);
		timelineCheckbox4.setOnCheckedChangeListener(listener);
		timelineCheckbox5.setOnCheckedChangeListener(listener);

		// showDialog builds the picker once through onCreateDialog, using the creation date as its
		// start value.
		pickDate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID);
			}
		});

		// get the current date
		final Calendar c = Calendar.getInstance();
		// These three values stay fixed for the life of the activity and serve as both the initial
		// display and the latest date allowed.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// display the current date
		updateDateDisplay();
		// The default date is today, which the date listener also accepts.
		validateServiceDate=1;
	}

	/**
	 * Reloads the vehicle list on every resume so vehicles added elsewhere appear, and attaches
	 * the send handler again. The handler checks, in order: a vehicle chosen, a date that is not
	 * in the future, and a non-empty service. Then it builds the request, checks each rating group
	 * and sends the request only when a network connection exists.
	 */
	@Override
	protected void onResume()
	{
		// Replacing the adapter resets the spinner to the placeholder entry at position 0.
		addItemsOnVehicle();
		send.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// Hides the soft keyboard from the focused view before any toast or request.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				String errorTxt = "";
				// Position 0 is the "select vehicle" placeholder added by addItemsOnVehicle.
				if (vehicle.getSelectedItemPosition() == 0)
				{
					errorTxt = getResources().getString(
							R.string.please_check_select)
							+ " "
							+ getResources().getString(R.string.vehicle);
				}
				else if((validateServiceDate==0))
				{
					// Set when the date listener found a day later than the creation date.
					errorTxt=" Select Valid Date ";
				}

				else if (TextUtils.isEmpty(service.getText().toString()))
				{
					errorTxt = getResources().getString(
							R.string.please_check)
							+ " "
							+ getResources().getString(R.string.service_type);
				}

				// errorTxt keeps its starting literal only when none of the three checks above
				// assigned a message.
				if (errorTxt == "")
				{
					JSONObject jObjectData = new JSONObject();
					myPrefs = getSharedPreferences("com.jackkey",
							Context.MODE_PRIVATE);
					// userId may be null here; the request is only sent below when the key exists.
					userId = myPrefs.getString("user_id", null);
					try
					{
						jObjectData
								.put("webservice",
										DealershipApplication.SERVICE_FEEDBACK);
						jObjectData.put("dealerId",
								getResources().getString(R.string.dealer_id));
						jObjectData.put("userId", userId);
						String mailaddress = myPrefs.getString("emailval", "");
						jObjectData.put("email", mailaddress);
						jObjectData.put("service", service.getText().toString());
						jObjectData.put("date", selectedDate);
						
						
						// Spinner position indexes posId directly because slot 0 belongs to the
						// placeholder; for example position 2 reads posId[2], the second vehicle's
						// row id.
						vehicleCursor = dataHelper
								.getVehicleProfileById(database,
										Integer.parseInt(posId[vehicle
												.getSelectedItemPosition()]));

						// When no row matches, make, model and year are left out of the request.
						if (vehicleCursor.getCount() > 0)
						{
							if (vehicleCursor.moveToNext())
							{
								jObjectData
										.put(
												"make",
												vehicleCursor
														.getString(vehicleCursor
																.getColumnIndex("make")));
								jObjectData
										.put(
												"model",
												vehicleCursor
														.getString(vehicleCursor
																.getColumnIndex("model")));
								jObjectData
										.put(
												"year",
												vehicleCursor
														.getString(vehicleCursor
																.getColumnIndex("year")));
							}
						}
						vehicleCursor.close();
						
						// Overall rating
						jObjectData
						.put("overall",rating[rate[3]]);						
						
						// Each group's rate step picks its label from rating, so a step of 4 sends
						// "Excellent".
						jObjectData
						.put("quality",rating[rate[1]]);

						jObjectData
						.put("comments",comment.getText().toString());						
						
						jObjectData
						.put("timeline",rating[rate[2]]);					

						jObjectData
						.put("courtesy",rating[rate[0]]);
						System.out.println("rating[rate[0]]  --   "+rating[rate[0]]);
					} catch (JSONException e)
					{
						// Any failure while building the request is only printed, and the object
						// sent below may then be missing fields added after the failure.
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Without a stored user id nothing is sent and no message is shown.
					if (myPrefs.contains("user_id"))
					{
						// These four checks catch a group left with no box checked, since the
						// listener ignores unchecking; they run in the order courtesy, quality,
						// timeline, overall.
						if((!courtesyCheckbox1.isChecked())&&(!courtesyCheckbox2.isChecked())&&(!courtesyCheckbox3.isChecked())&&(!courtesyCheckbox4.isChecked())&&(!courtesyCheckbox5.isChecked()))
						{
							errorTxt = getResources().getString(
									R.string.please_check_select)
									+ " "
									+ getResources().getString(R.string.courtesy_rating);
							new DoToast(getBaseContext(), errorTxt);
						}
						else if((!qualityCheckbox1.isChecked())&&(!qualityCheckbox2.isChecked())&&(!qualityCheckbox3.isChecked())&&(!qualityCheckbox4.isChecked())&&(!qualityCheckbox5.isChecked()))
						{
							errorTxt = getResources().getString(
									R.string.please_check_select)
									+ " "
									+ getResources().getString(R.string.quality_rating);
							new DoToast(getBaseContext(), errorTxt);
						}
						else if((!timelineCheckbox1.isChecked())&&(!timelineCheckbox2.isChecked())&&(!timelineCheckbox3.isChecked())&&(!timelineCheckbox4.isChecked())&&(!timelineCheckbox5.isChecked()))
						{
							errorTxt =getResources().getString(
									R.string.please_check_select)
									+ " "
									+ getResources().getString(R.string.timeline_rating);
							new DoToast(getBaseContext(), errorTxt);
						}

						else if((!checkbox1.isChecked())&&(!checkbox2.isChecked())&&(!checkbox3.isChecked())&&(!checkbox4.isChecked())&&(!checkbox5.isChecked()))
						{
							errorTxt = getResources().getString(
									R.string.please_check_select)
									+ " "
									+ getResources().getString(R.string.overall_rating);
							new DoToast(getBaseContext(), errorTxt);
						}
						else
						{
							// CallAPI sends the JSON text and reports back through onTaskFinished
							// on this activity.
							if (DealershipApplication.isConnection(ServiceFeedback.this))
							{
								new CallAPI(context,miCallAPIFinishedListener)
										.execute(jObjectData.toString());
							}
							else
							{
								new DoToast(ServiceFeedback.this,
								getResources().getString(
										R.string.no_internet));
							}
						}
					}
				}
				else
				{
					// Shows whichever of the first three checks failed.
					new DoToast(getBaseContext(), errorTxt);
				}
			}
		});

		// The vehicle list and send listener are set up before the superclass call, so they are
		// ready before the screen resumes.
		super.onResume();
	}
	
	/**
	 * Parses the reply as JSON and reads resultCode, a string holding an integer. Only SUCCESS
	 * shows the thank-you dialog; other codes, a missing key or text that is not JSON are logged
	 * or printed and otherwise ignored.
	 */
	public void processResult(String result)
	{
		int responseCode = -1;

		try
		{
			JSONObject jb = new JSONObject(result);
			LogMessage
					.i(TAG, "Service result code: " + Integer.parseInt(jb.getString("resultCode")));
			// The code is parsed a second time after the log line; if parsing throws, responseCode
			// stays -1 and no case matches.
			responseCode = Integer.parseInt(jb.getString("resultCode"));
			switch (responseCode)
			{
				case SUCCESS :
					showThankyou();
					
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a dialog that cannot be dismissed without choosing a button, offering to fill in
	 * another form or to leave the screen.
	 */
	private void showThankyou()
	{

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(getResources().getString(R.string.thankyou));
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(getResources().getString(R.string.thankyou_feedback));
		helpBuilder.setPositiveButton(getResources().getString(R.string.back_to_feedback),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						// Clears the form so a further feedback can be entered on the same screen.
						dialog.cancel();
						updateFields();
					}
				});
		helpBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						// Closes the activity without setting a result.
						finish();
						
					}
				});
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}
	
	/**
	 * Called by the framework for showDialog; returns the date picker for DATE_DIALOG_ID and null
	 * for any other id.
	 */
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DATE_DIALOG_ID :
				// Starts at the creation date, which is also the latest day the listener accepts.
				return new DatePickerDialog(this, mDateSetListener, mYear,mMonth, mDay);
		}
		return null;
	}

	/**
	 * Returns the form to its starting state after a successful send: placeholder vehicle, empty
	 * texts, the creation date and "Excellent" in every group.
	 */
	private void updateFields()
	{
		vehicle.setSelection(0);
		service.setText("");
		comment.setText("");
		// Resets selectedDate to the creation date without a time part, unlike a date set through
		// the picker.
		updateDateDisplay();
		
		// The other four boxes are cleared before the fifth is checked; checking it fires the
		// listener, which sets that group's rate slot back to 4.
		timelineCheckbox1.setChecked(false);
		timelineCheckbox2.setChecked(false);
		timelineCheckbox3.setChecked(false);
		timelineCheckbox4.setChecked(false);
		timelineCheckbox5.setChecked(true);
		
		qualityCheckbox1.setChecked(false);
		qualityCheckbox2.setChecked(false);
		qualityCheckbox3.setChecked(false);
		qualityCheckbox4.setChecked(false);
		qualityCheckbox5.setChecked(true);
		
		courtesyCheckbox1.setChecked(false);
		courtesyCheckbox2.setChecked(false);
		courtesyCheckbox3.setChecked(false);
		courtesyCheckbox4.setChecked(false);
		courtesyCheckbox5.setChecked(true);
		
		checkbox1.setChecked(false);
		checkbox2.setChecked(false);
		checkbox3.setChecked(false);
		checkbox4.setChecked(false);
		checkbox5.setChecked(true);

	}

	/**
	 * Shows the creation date and stores it in selectedDate as month-day-year followed by a space.
	 */
	private void updateDateDisplay()
	{
		showDate.setText(new StringBuilder().append(mMonth + 1).append("-")
				.append(mDay).append("-").append(mYear).append(" "));
		// mMonth is zero-based, so a month index of 0 is shown and sent as 1.
		selectedDate=mMonth + 1 + "-"+ mDay + "-"+ mYear+ " ";
	}

	/**
	 * Fills the vehicle spinner from all vehicle profile rows, with a placeholder first, and
	 * rebuilds posId so that each spinner position maps to the row id at the same index.
	 */
	public void addItemsOnVehicle()
	{
		List<String> list = new ArrayList<String>();
		cur = dataHelper.getVehicleProfile(database);
		// One extra slot for the placeholder; for two vehicles posId has length 3, with slot 0
		// left null and slots 1 and 2 holding the row ids.
		posId = new String[cur.getCount() + 1];
		LogMessage.i(TAG, "Service: Count: " + cur.getCount());
		list.add(getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < cur.getCount(); i++)
		{
			
			if (cur.moveToNext())
			{
				list.add(getResources().getString(R.string.vehicle) + " #"
						+ (i + 1) + " - "
						+ cur.getString(cur.getColumnIndex("model")));
				// Ids are stored as strings and turned back into integers with Integer.parseInt
				// when sending.
				posId[i + 1] = cur.getLong(cur.getColumnIndex("_id")) + "";
			}
		}
		// The cursor is closed here because only the list and posId are kept.
		cur.close();
		vehicleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		vehicleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Setting a new adapter each time selects position 0, the placeholder.
		vehicle.setAdapter(vehicleAdapter);
	}

	/**
	 * Builds a vehicle list like addItemsOnVehicle but with no placeholder, so posId slot 0 holds
	 * the first vehicle's id. The adapter is stored in serviceAdapter only and is not attached to
	 * a view here.
	 */
	public void addItemsOnService()
	{
		List<String> list = new ArrayList<String>();
		cur = dataHelper.getVehicleProfile(database);
		// Replaces the posId array that the send handler indexes by spinner position.
		posId = new String[cur.getCount()];
		LogMessage.i(TAG, "Service: Count: " + cur.getCount());
		for (int i = 0; i < cur.getCount(); i++)
		{
			if (cur.moveToNext())
			{
				list.add(getResources().getString(R.string.vehicle) + " #"
						+ (i + 1));
				posId[i] = cur.getLong(cur.getColumnIndex("_id")) + "";
			}
		}
		cur.close();
		serviceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		serviceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Handles the two header buttons registered in onCreate.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back :
				// Sets RESULT_CANCELED before going back, so the calling activity sees it as a
				// cancel.
				setResult(RESULT_CANCELED);
				onBackPressed();
				break;

			case R.id.home :
				// Sets RESULT_OK before finishing, so the calling activity can tell Home apart
				// from Back.
				setResult(RESULT_OK);
				finish();
				break;

		}

	}

	/**
	 * CallAPI calls this when the request completes.
	 */
	public void onTaskFinished(String result)
	{
		// A null or empty reply is dropped without any message to the user.
		if (result != null && !TextUtils.isEmpty(result))
		{
			processResult(result);
		}
	}
}
