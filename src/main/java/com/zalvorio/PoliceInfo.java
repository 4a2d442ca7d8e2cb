/*
 * Shows a four-field police form (officer name, phone, batch, report number) for the collision
 * whose id is kept in the app's private preferences, and fills it from the local police-info
 * table. onCreateView wires the views, database and preferences and loads stored values through
 * getCollection. The save button calls Insert, which writes the row locally and then calls RunApi;
 * its CallAPI task returns through onTaskFinished into processResult. Views, cursor, database,
 * preferences and the collision id are static, so the static setClear can refresh the form without
 * an instance, but only after onCreateView has assigned them. A successful reply ends in the
 * host's PoliceInfoData callback.
 */
package com.zalvorio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.StringOperations;
import com.widget.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class PoliceInfo extends Fragment implements CallAPI.CallAPIFinishedListener {

	/**
	 * Holds this fragment itself, set in onCreateView, so the anonymous click listener can hand it
	 * to Insert as the receiver of the web reply.
	 */
	CallAPI.CallAPIFinishedListener CallAPIFinishedListener;
	
	/**
	 * Static, and assigned by the two-argument constructor and on attach to a host that implements
	 * it; processResult calls it on every successful save.
	 */
	private static PoliceInfoData miResultData;
	
    static SharedPreferences myPrefs;
    static SharedPreferences.Editor prefsEditor;
    static EditText colli_police_batch;
	static EditText colli_police_phno;
	static EditText colli_police_offname;
	static EditText colli_police_report;

	static Cursor cur;
	static SQLiteDatabase database;
	static DatabaseHelper dataHelper;
	static Bundle data;
	static int res;
	/**
	 * The resultCode that processResult treats as a saved record; every other code goes to the
	 * default branch.
	 */
	public static final int SUCCESS = 0;

	static boolean update = false;
	static int collisionId;
	
	/**
	 * Set by the text watcher on any edit and cleared by Insert and processResult, so it marks
	 * field changes not yet sent.
	 */
	static boolean updated = false;
	
	Button colli_saveContinue;
	
	StringOperations strop;
	
	boolean currentTab1 = false;
	boolean currentTab2 = false;
	boolean currentTab3 = false;
	boolean currentTab4 = false;
	
	int before,after;
	
	static String userId;
	
	static String OfficersName;
	static String PoliceNumber;
	static String PoliceBatch;
	static String PoliceReport;
	static String Addrs;
	
	boolean isRegistered=false;
	
	static Context mContext; 
	static JSONObject jb;
	
	private ExceptionHandler miCrashHandler;
	
	static String Collision_Id;
	/**
	 * False once the view is built and true as soon as RunApi starts a request.
	 */
	static boolean saveButton = true;
	
	public PoliceInfo()	{
		
	}
	
	/**
	 * Only the callback is kept, in the static field; the activity argument is not stored.
	 */
	public PoliceInfo(Activity context, PoliceInfoData resultData){
		miResultData = resultData;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that implements the interface replaces any callback given to the two-argument
		// constructor.
		if (activity instanceof PoliceInfoData) {
			miResultData = (PoliceInfoData) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			
		super.onActivityCreated(savedInstanceState);
	}

	private View fragmentView;
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		fragmentView = inflater.inflate(R.layout.police_info,container, false);
		
		// Locks the host activity to portrait while this form is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mContext = getActivity();
		CallAPIFinishedListener = this;
		
		saveButton = false;
		
		miCrashHandler = new ExceptionHandler(mContext);
	    // The handler is installed for the whole process, not just this fragment, and a new one is
	    // set each time the view is built.
	    Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
	    
		strop = new StringOperations();
		//initialize all editviews and buttons
		colli_police_offname = (EditText) fragmentView.findViewById(R.id.colli_police_offname);
		colli_police_phno = (EditText) fragmentView.findViewById(R.id.colli_police_phno);
		colli_police_phno.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				colli_police_phno.requestFocusFromTouch();
				// Returning false lets normal touch handling (cursor placement, keyboard) run
				// after focus is taken.
				return false;
			}
		});
		colli_police_batch = (EditText) fragmentView.findViewById(R.id.colli_police_batch);
		colli_police_report = (EditText) fragmentView.findViewById(R.id.colli_police_report);
		colli_saveContinue = (Button) fragmentView.findViewById(R.id.colli_police_saveContinue);
		
		// Batch and report numbers are typed in capitals; the officer's name below capitalises
		// each word.
		colli_police_batch.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		colli_police_report.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		colli_police_offname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		colli_police_report.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds before ||, so the keyboard hides on an Enter key event or on the Done
				// action whatever the event is; returning false keeps the default action as well.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(colli_police_report.getWindowToken(), 0);
				}
				
				return false;
			}
		});
		validate = new Validate();
		
		//Setup Database
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);

		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		prefsEditor = myPrefs.edit();
		
		// Null when no user id has been stored yet.
		userId = myPrefs.getString("user_id", null);
		
		Tracker easyTracker = EasyTracker.getInstance(mContext);
		
//		ScreenName
		easyTracker.set(Fields.SCREEN_NAME, "Collision PoliceInfo Screen");
		easyTracker.send(MapBuilder.createAppView().build());
		 
		 // The collision id defaults to 0, and writing it straight back means the key exists in
		 // preferences from here on.
		 Addrs = myPrefs.getString("collision_address", null);
		 collisionId= myPrefs.getInt("collision_id", 0);
	      prefsEditor.putInt("collision_id", collisionId);
	      prefsEditor.commit();
		
		// Runs before onResume adds the text watchers, so these first setText calls do not set
		// updated.
		getCollection();
		colli_saveContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if (DealershipApplication.isConnection(mContext)) {
					Insert(CallAPIFinishedListener);
				} else {
					new DoToast(mContext, getResources().getString(R.string.no_internet));
				}
			}
		});
		
		return fragmentView;
	}
	
	//reload stored data when the save status was set, then watch the fields for edits
	@Override
	public void onResume() {
		
		super.onResume();
		 // The application keeps a per-screen save flag; it is cleared before reloading so the
		 // reload runs once per setting.
		 if(DealershipApplication.getSaveStatus("Police Info")){
			 
		      DealershipApplication.setSaveStatus("Police Info", false);	
		      getCollection();
		      LogMessage.i("Police Info:::", "Status True:::: SO Clearing:::");
		 }
		
		 
		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		collisionId= myPrefs.getInt("collision_id", 0);
		
		// Added after the reload above, so on the first resume the stored values do not count as
		// edits.
		colli_police_offname.addTextChangedListener(textWatcher);
		colli_police_phno.addTextChangedListener(textWatcher);
		colli_police_batch.addTextChangedListener(textWatcher);
		colli_police_report.addTextChangedListener(textWatcher);
		
	}

	/**
	 * Reads only the first row for collisionId; with no row the fields and the static copies keep
	 * whatever they held, and the cursor is closed either way.
	 */
	private void getCollection() {
		cur=dataHelper.getPoliceInfoById(database, collisionId);
		if(cur.moveToNext())
		{
			LogMessage.i("collision_police_name  : ",""+ cur.getString(cur.getColumnIndex("collision_police_name")));
			colli_police_offname.setText(cur.getString(cur.getColumnIndex("collision_police_name")));
			
			colli_police_phno.setText(cur.getString(cur.getColumnIndex("collision_police_phone")));
			LogMessage.i("collision_police_phone  : ",""+ cur.getString(cur.getColumnIndex("collision_police_phone")));
		
			colli_police_batch.setText(cur.getString(cur.getColumnIndex("collision_police_batch")));
			LogMessage.i("collision_police_batch  : ",""+ cur.getString(cur.getColumnIndex("collision_police_batch")));
			
			colli_police_report.setText(cur.getString(cur.getColumnIndex("collision_report_no")));
			LogMessage.i("collision_report_no  : ",""+ cur.getString(cur.getColumnIndex("collision_report_no")));
			
			OfficersName = cur.getString(cur.getColumnIndex("collision_police_name"));
			PoliceNumber = cur.getString(cur.getColumnIndex("collision_police_phone"));
			PoliceBatch = cur.getString(cur.getColumnIndex("collision_police_batch"));
			PoliceReport = cur.getString(cur.getColumnIndex("collision_report_no"));
		}
		cur.close();
	}

	
	// Text Watcher
	
	public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Records the text length before each change; onTextChanged does nothing.
			before = arg0.length();

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Any change to any of the four fields marks the form as edited.
			updated = true;
		}
	};
	
	static JSONObject jObjectData;
	/**
	 * Builds the request from the current field text, not from the stored row, and starts CallAPI;
	 * the reply arrives later in onTaskFinished. If a put throws, the stack trace is printed and
	 * whatever was built so far is still sent.
	 */
	public void RunApi(CallAPI.CallAPIFinishedListener listener){
		
		saveButton = true;
		try {
			
			jObjectData = new JSONObject();
			jObjectData.put("userId", myPrefs.getString("user_id",null));
			// Overwrites the value put above; when userId is null, JSONObject.put removes the key,
			// so the request then carries no userId.
			jObjectData.put("userId", userId);
			jObjectData.put("CollisionID", collisionId);
			jObjectData.put("webservice", "submitPoliceInfo");
			jObjectData.put("CollisionPoliceName",colli_police_offname.getText().toString());
			jObjectData.put("CollisionPolicePhone",colli_police_phno.getText().toString());
			jObjectData.put("CollisionPoliceBatch",colli_police_batch.getText().toString());
			jObjectData.put("PersonalProfileCollisionNo", "1");
			jObjectData.put("CollisionNo", "3");
			jObjectData.put("CollisionPoliceReportNumber",colli_police_report.getText().toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new CallAPI(mContext, listener).execute(jObjectData.toString());
		
	}
	
	public void processResult(String result) {
			
		try {
			
			jb = new JSONObject(result);
			// resultCode arrives as a string. No reply (null), one that is not JSON or a
			// non-numeric resultCode ends in the catch below, which tells the user.
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			
			// A resultCode string such as "0" parses to SUCCESS.
			switch (responseCode) {

			case SUCCESS:

				myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
				collisionId= myPrefs.getInt("collision_id", 0);
				myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
				prefsEditor = myPrefs.edit();
				
				collisionId= myPrefs.getInt("collision_id", 0);
				// A known id is kept; only when none was stored does the server's userId become
				// the saved one, which the next Insert then reads back.
				if (userId != null) {
					prefsEditor.putString("user_id", userId);
				} else {
					prefsEditor.putString("user_id", jb.getString("userId"));
				}

					new DoToast(mContext, mContext.getResources().getString(R.string.saved_success));
					prefsEditor.commit();
				prefsEditor.commit();
				
				// Both flags are cleared only after the server confirmed the save.
				updated = false;
				update = false;
				// Tells the host the step is finished.
				miResultData.getPoliceInfoResultData();
				break;

			default:

				prefsEditor.putString("user_id", null);

			}

		} catch (Exception e) {
			e.printStackTrace();
			new DoToast(mContext, mContext.getResources().getString(R.string.error_occured));
		}
	}

	Validate validate;

	//function to insert data into database
	public void Insert(CallAPI.CallAPIFinishedListener listener) 
	{
		// Writes locally first, then calls the server; the local row is stored whether or not the
		// later request succeeds.
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);
		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		
		updated=false;
		
		DealershipApplication.setCurrentCollision(3);
		
		data=new Bundle();
		
		collisionId = myPrefs.getInt("collision_id", 0);
		// The collision id is stored as text, e.g. 42 becomes "42", or "0" when none was saved.
		data.putString("Id", ""+collisionId);
		data.putString("userId", userId);
		data.putString("collision_police_name", colli_police_offname.getText().toString());
		data.putString("collision_police_phone", colli_police_phno.getText().toString());
		data.putString("collision_police_batch", colli_police_batch.getText().toString());
		data.putString("collision_report_no", colli_police_report.getText().toString());	
		jObjectData = new JSONObject();
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);
		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		// Re-read, this replaces the value put into data above. It stays null when no id is stored,
		// so processResult stores the one the server returns.
		userId = myPrefs.getString("user_id", null);
		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		userId = myPrefs.getString("user_id", null);
		data.putString("userId", userId);
		collisionId = myPrefs.getInt("collision_id", 0);
		cur = dataHelper.getPoliceInfoById(database, collisionId);
		if (cur.moveToNext()) // row exists
	      {
	        if (cur.getString(cur.getColumnIndex("collision_value")) == null) // not marked yet
	        {
	          // The marker is added only when the column is still empty; an existing value is left
	          // out of data, so the update carries no collision_value.
	          data.putString("collision_value", "inserted");
	          res = dataHelper.update_PoliceInfo(database, data);
	        }
	        else
	        {
	          res = dataHelper.update_PoliceInfo(database, data); // update
	        }
	      }
	      else // no row yet
	      {
	        data.putString("collision_value", "inserted");
	        res = dataHelper.insert_PoliceInfo(database, data); // Insert
	      }
		cur.close();
		// RunApi reads the four fields again rather than using data.
		RunApi(listener);
	}
	
	
	/**
	 * Static so other screens can reset the form; it reads the stored row for the current
	 * collision id and fills the four fields, or blanks all four when no row exists.
	 */
	public static void setClear(){
		updated = false;
		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		collisionId= myPrefs.getInt("collision_id", 0);
	      myPrefs.getString("collision_vehicle", "");
	      
	      cur=dataHelper.getPoliceInfoById(database, collisionId);
	      
	      
	      if (cur.moveToNext()) {
	    	  
	    	  colli_police_offname.setText(cur.getString(cur.getColumnIndex("collision_police_name")));
	    	  colli_police_phno.setText(cur.getString(cur.getColumnIndex("collision_police_phone")));
	    	  colli_police_batch.setText(cur.getString(cur.getColumnIndex("collision_police_batch")));
	    	  colli_police_report.setText(cur.getString(cur.getColumnIndex("collision_report_no")));
	    	  
		}else {
			colli_police_offname.setText("");
	    	  colli_police_phno.setText("");
	    	  colli_police_batch.setText("");
	    	  colli_police_report.setText("");
		}
		cur.close();
	}
	
	
	/**
	 * Implemented by the host to learn the police step was saved; processResult calls it only on a
	 * SUCCESS reply.
	 */
	public interface  PoliceInfoData{
		public void getPoliceInfoResultData();
	}
	
	/**
	 * CallAPI's completion callback; the raw reply goes straight to processResult, which parses it
	 * and reports any failure to the user.
	 */
	@Override
	public void onTaskFinished(String result) {
		processResult(result);
	}
	
}
