/*
 * Runs the accident-details form of a collision report: date and time, address, description,
 * weather, the vehicle involved and up to five photos. onCreateView binds the views, loads the
 * stored row for the collision id kept in shared preferences through DatabaseHelper, and fills the
 * vehicle spinner from the vehicle profile table. Photos come from the gallery or the camera
 * through onActivityResult and are decoded off the UI thread by ImageLoaderTask, while their paths
 * are mirrored in DealershipApplication, which Insert reads when saving. Save and continue writes
 * the form to the local database and posts it as JSON through CallAPI, and onTaskFinished hands
 * the reply to processResult, which stores the server's collision id and notifies the
 * AccidentInfoData listener. Many views, form values and flags are static fields shared by every
 * instance, and the updated flag tracks changes not yet saved.
 */
package com.zalvorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.tools.MapScreen;
import com.widget.CallAPI;
import com.widget.CallAPI.CallAPIFinishedListener;
import com.widget.DoProgressDialog;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.StringOperations;
import com.widget.Validate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the buttons and the five image slots, the date-set
 * listener of the date dialog and the listener that receives the CallAPI reply. Its
 * uncaughtException does nothing; onCreateView installs an ExceptionHandler as the default handler
 * instead.
 */
public class AccidentInfo extends Fragment implements UncaughtExceptionHandler, OnClickListener, OnDateSetListener, CallAPIFinishedListener {

	Uri fileUri;
	Camera camera;
	int dialog_id=1;
	/**
	 * showDateDialog builds a dialog only for this id; any other id makes it return null.
	 */
	private static final int DATE_DIALOG_ID=2;
	/**
	 * Set just before the date dialog is shown and cleared by the first onDateSet, so one opening
	 * of the dialog leads to at most one time picker.
	 */
	boolean fired = false;
	static EditText date_time;
	/**
	 * Handed to the TimePickerDialog constructor, then replaced with the current time before the
	 * picker is shown; onTimeSet stores the picked values here, with hours above 12 reduced by 12.
	 */
	int hour=0;
	int minute=0;
	
	static String Collision_Id; 
	/**
	 * Copies of the stored row's date, address and description, filled by getCollection and
	 * setClear; saveData writes them back into the fields when update is true.
	 */
	static String Date; 
	static String Address;
	static String Description;
	
	
	
	Button mapview;
	static EditText description;
	static EditText addr_intersect;

	/**
	 * The five photo slots, numbered 1 to 5 by placeImage and the result handlers; each shows a
	 * downsampled bitmap of the path kept in the matching pathN.
	 */
	static ImageView image1;
	static ImageView image2;
	static ImageView image3;
	static ImageView image4;
	static ImageView image5;
	/**
	 * Paths of slots 1 to 5. Each change is also copied to DealershipApplication with setPathN,
	 * and editImage and Insert read those copies, not these fields.
	 */
	static String path1,path2,path3,path4,path5;
	/**
	 * Request code for a gallery pick that adds a photo. The other codes used with
	 * startActivityForResult are 200 for replacing a slot from the gallery, CAMERA_PIC_REQUEST for
	 * a new camera photo, 300 for replacing a slot from the camera, and 1 for an address from the
	 * map screen.
	 */
	protected static final int SELECT_PHOTO = 0;
	Button photo;
	static Spinner spinner;


	/**
	 * File path given to the camera by takePhoto or ReplacePhoto. The camera result handlers
	 * decode the file at this path, and onSaveInstanceState stores it so it is still known when
	 * the result arrives.
	 */
	static String imageUrl;
	protected static final int CAMERA_PIC_REQUEST = 100;
	static Bitmap bitm;
	Button calendar_button;
	Bitmap image;
	/**
	 * Number of the last filled slot. Adding a photo increments it before the slot is chosen, and
	 * takebtnPhoto refuses a new photo once it is above 4.
	 */
	static int imagecount=0;
	static Cursor cur;

	static Context mContext;
	/**
	 * Column values handed to DatabaseHelper. Insert starts a new bundle, RunApi adds to it, and
	 * processResult puts the server's id in it under "Id".
	 */
	static Bundle data;
	static SQLiteDatabase database;
	static DatabaseHelper dataHelper;
	static SharedPreferences myPrefs;
	static SharedPreferences.Editor prefsEditor;

	/**
	 * jb holds the last parsed server reply; jObjectData is the request body that RunApi fills and
	 * sends.
	 */
	static JSONObject jb;
	static JSONObject jObjectData;
	/**
	 * Row ids of the vehicles, aligned with vehicle_models. Index 0 belongs to the prompt entry
	 * and stays null. Example: three stored vehicles give an array of length 4 with their ids at
	 * indices 1 to 3.
	 */
	String[] posId;

	static Spinner vehicle; 
	ArrayAdapter<String> vehicleAdapter;

	/**
	 * Current weather and vehicle text. The weather starts as the first list entry, getCollection
	 * and setClear load both from the row, and Insert reads both from the spinners again before
	 * saving.
	 */
	static String spinnerSelect,vehicleSelect;
	String retrievedSpinner;
	List<String> vehicle_models;
	List<String> weather_list;
	Validate validate;
	Button saveContinue;
	static Bitmap bitmap_1;
	static Bitmap bitmap_2;
	static Bitmap bitmap_3;
	static Bitmap bitmap_4;
	static Bitmap bitmap_5;
	static String userId;
	int after;
	int before;

	private ExceptionHandler miCrashHandler;
	/**
	 * resultCode in the server reply that processResult treats as a successful save.
	 */
	public static final int SUCCESS = 0;

	int id;
	private static AccidentInfoData miResultData;

	/**
	 * Non-null image columns of the stored row in column order; addImages and setClear number the
	 * slots from it.
	 */
	ArrayList<String> patharr;
	boolean image_1 =false;
	boolean image_2 = false;
	boolean image_3 =false;
	boolean image_4 = false;
	boolean image_5 =false;
	/**
	 * When true, saveData restores the fields from the stored copies; processResult clears it
	 * after a successful save.
	 */
	static boolean update = false;
	String ColliOne,ColliTwo,ColliThree; 
	/**
	 * Marks unsaved changes. Text edits, user choices in the spinners and every activity result
	 * set it; saveContinue, setClear, processResult and the end of onCreateView clear it.
	 */
	static boolean updated = false;
	boolean Re_image_1 =false;
	boolean Re_image_2 = false;
	boolean Re_image_3 =false;
	boolean Re_image_4 = false;
	boolean Re_image_5 =false;
	boolean addbuttonclicked = false;
	/**
	 * Set to 1 when a save starts; AcciReceiver resets it to 0.
	 */
	static int dbinsert = 0;
	int orientation = 0;
	/**
	 * Set by a touch on the weather spinner; until the first touch, selection events on it don't
	 * mark the form updated.
	 */
	static boolean weatherOk = false;
	String manufacturer;
	/**
	 * Id of the collision row, read from the preference collision_id with 0 as default. A value of
	 * -1 leaves the id out of the request and skips loading a row in onCreateView.
	 */
	static int collisionId = 0;
	static int res = 0;
	private View fragmentView;
	/**
	 * Holds this fragment; saveContinue passes it to Insert so the server reply comes back to
	 * onTaskFinished.
	 */
	CallAPIFinishedListener CallAPIFinishedListener;
	/**
	 * Set by a touch on the vehicle spinner and used up by the next selection, so that only a
	 * selection the user makes sets updated.
	 */
	static boolean spinnerOk = false;
	/**
	 * True while the vehicle spinner shows an entry without "Choose" in its text; the photo button
	 * needs it.
	 */
	static boolean vehicleSelected = false;
	String vehicleIntentCheck;
	StringOperations strop;
	String path;
	static boolean saveButton = false;

	// Constructors
	
	public AccidentInfo() {
		super();
	}
	
	/**
	 * Stores the result listener in a static field. It is shared by all instances and replaced
	 * each time this constructor runs, or by the host when the view is created in one that is a
	 * listener.
	 */
	public AccidentInfo(Activity context, AccidentInfoData miResultData) {
		this.miResultData = miResultData;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		fragmentView = inflater.inflate(R.layout.accident_info, container, false); 
		// Locks the host activity to portrait before anything else is set up.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Static context used by the dialogs, toasts, decoders and tasks in the rest of the class.
		mContext = getActivity();
		// The host is the listener, also when this fragment is kept or made again for a new host.
		if (getActivity() instanceof AccidentInfoData) {
			miResultData = (AccidentInfoData) getActivity();
		}
		CallAPIFinishedListener=this;
		miCrashHandler = new ExceptionHandler(mContext);  
		// Replaces the process-wide default handler each time the view is made.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		date_time=(EditText) fragmentView.findViewById(R.id.colli_date_time);
		addr_intersect=(EditText) fragmentView.findViewById(R.id.colli_addr_txt);
		description=(EditText) fragmentView.findViewById(R.id.colli_description);
		saveContinue=(Button) fragmentView.findViewById(R.id.colli_acci_SavCon);
		saveContinue.setOnClickListener(this);
		spinner = (Spinner) fragmentView.findViewById(R.id.spinner);
		vehicle = (Spinner) fragmentView.findViewById(R.id.vehicle);
		photo=(Button)fragmentView.findViewById(R.id.photo);
		calendar_button=(Button)fragmentView.findViewById(R.id.calendar_button);
		calendar_button.setOnClickListener(this);
		image1=(ImageView) fragmentView.findViewById(R.id.image1);
		image2=(ImageView) fragmentView.findViewById(R.id.image2);
		image3=(ImageView) fragmentView.findViewById(R.id.image3);
		image4=(ImageView) fragmentView.findViewById(R.id.image4);
		image5=(ImageView) fragmentView.findViewById(R.id.image5);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		image5.setOnClickListener(this);



		manufacturer = Build.MANUFACTURER;

		// Fresh containers and flags for this view; imagecount starts at 0 so that addImages
		// counts the stored photos from scratch.
		jObjectData = new JSONObject();
		weather_list = new ArrayList<String>();
		vehicle_models = new ArrayList<String>();
		data = new Bundle();
		updated=false;
		patharr = new ArrayList<String>();
		imagepath = new ArrayList<String>();
		imagecount=0;
		spinnerOk = false;
		vehicleSelected = false;
		strop = new StringOperations();
		// Get tracker.
		Tracker easyTracker = EasyTracker.getInstance(mContext);
		//GA Google Analytics
		easyTracker.set("&cd", "Collision AccidentInfo Screen");	
		easyTracker.send(MapBuilder.createAppView().build());

		addr_intersect.setInputType(InputType.TYPE_CLASS_TEXT|
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// Without a key listener the date can't be typed; it is set only by the date and time
		// pickers or loaded from the row.
		date_time.setKeyListener(null);
		description.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Enter or the Done action hides the keyboard; returning false lets the default handling
		// go on as well.
		description.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
		        }
		        return false;
		        }
		});
		mapview = (Button)fragmentView.findViewById(R.id.mapview);
		// The order matters: getCollection maps stored weather names to the indices 0 to 4 of this
		// list.
		weather_list.add("Clear");
		weather_list.add("Sunny");
		weather_list.add("Rain");
		weather_list.add("Fog");
		weather_list.add("Snow");

		validate = new Validate();

		vehicleSelect = "";

		// The database handle, helper and preferences are static and used again by Insert,
		// setClear and processResult.
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);
		myPrefs = mContext.getSharedPreferences("com.jackkey",Context.MODE_PRIVATE);

		ColliOne = myPrefs.getString("ColliOne", "");

		ColliTwo = myPrefs.getString("ColliTwo", "");

		ColliThree = myPrefs.getString("ColliThree", "");

		prefsEditor = myPrefs.edit();

		// Address starts from the preference collision_vehicle; getCollection overwrites it when a
		// row exists.
		Address = myPrefs.getString("collision_vehicle", "");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, weather_list);
		dataAdapter.setDropDownViewResource
		(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinnerSelect = weather_list.get(0);

		//collision id
		myPrefs = mContext.getSharedPreferences("com.jackkey",Context.MODE_PRIVATE);
		// With no stored preference the id is 0, so the row with id 0 is looked up.
		collisionId = myPrefs.getInt("collision_id", 0);
		// A stored id other than -1 fills the fields from its row and queues its photos into
		// slots.
		if(collisionId != -1){
			
			cur =dataHelper.getAccidentInfoById(database, collisionId);
			getCollection();
			addImages();
			posId = new String[cur.getCount()+1];
		}

		// The fields are cleared only after the decode tasks were queued; each ImageLoaderTask
		// sets its slot's path again when it finishes, and the DealershipApplication copies keep
		// the stored values meanwhile.
		patharr.clear();
		path1="";path2="";path3="";path4="";path5="";
		userId = myPrefs.getString("user_id", "");
		vehicleIntentCheck = myPrefs.getString("vid", "");
		// Tapping the date field opens the same date dialog as the calendar button.
		date_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				fired = true;
				showDateDialog(DATE_DIALOG_ID).show();
			}
		});

		// A selection after a touch counts as the user's: it records the text, sets
		// vehicleSelected and updated, and uses up spinnerOk. A selection without a touch, such as
		// one from setSelection, clears updated and only sets vehicleSelected from the text.
		vehicle.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {

				if(spinnerOk){
					vehicleSelect = vehicle.getSelectedItem().toString();
					if(vehicleSelect.contains("Choose")){
						vehicleSelected = false;
					}else{
						vehicleSelected = true;
					}
					updated = true;
					spinnerOk = false;
				}else{
					String Text = vehicle.getSelectedItem().toString();
					updated = false;
					if(Text.contains("Choose")){
						spinnerOk = false;
						vehicleSelected = false;
					}else{

						vehicleSelected = true;
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		mapview.setOnClickListener(this);
		photo.setOnClickListener(this);

		// Returns false so the spinner still opens; the touch only marks the next selection as the
		// user's.
		vehicle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				spinnerOk = true;
				return false;
			}
		});

		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				weatherOk = true;
				return false;
			}
		});

		weatherOk = false;
		// Every selection is stored in spinnerSelect, but updated is set only once the spinner has
		// been touched; onNothingSelected clears updated.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				spinnerSelect = weather_list.get(position);
				if(weatherOk){
					updated = true;
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				updated = false;
			}
		});

		// Runs after getCollection so the loops below can select the stored vehicle and weather in
		// the filled lists.
		addItemsOnVehicle();

		// Selects each model whose text contains the stored vehicle, so the last match wins.
		// Example: with models "Choose vehicle", "Civic", "Civic LX" and stored "Civic", indices 1
		// and 2 both match and 2 stays selected. An empty stored value selects 0.
		for(int i=0;i<vehicle_models.size();i++)
		{
			String val = vehicle_models.get(i);
			if( vehicleSelect != null && vehicleSelect.length() !=0 ){
				if(val.contains(vehicleSelect))
				{

					if(vehicleSelect.contains("Choose")){
						vehicle.setSelection(0);
						vehicleSelected = false;
					}else{
						vehicle.setSelection(i);
						vehicleSelected = true;
					}
				}
			}
			else
			{
				vehicle.setSelection(0);
			}
		}

		// Selects each weather entry whose text contains the current weather; with these names,
		// "Clear" matches only index 0.
		for(int i=0;i<weather_list.size();i++)
		{
			String val = weather_list.get(i);
			if( spinnerSelect != null && spinnerSelect.length() !=0  ){
				if(val.contains(spinnerSelect))
				{
					spinner.setSelection(i);
				}
			}

		}
		// Keeps this instance across configuration changes, so its non-static fields outlive the
		// host activity.
		setRetainInstance(true);

		// Clears any change flag set while the form was being filled, so a freshly loaded form
		// starts unchanged.
		updated=false;
		
		return fragmentView;
	}

	/**
	 * Queues every non-null, non-empty stored path into the next free slot, so the slots are
	 * packed. Example: for the columns "", "a", null, "b", "" the image at "a" goes to slot 1 and
	 * "b" to slot 2. imagecount is not reset here; onCreateView sets it to 0 first, and afterwards
	 * it holds the number of slots in use. With no stored row it adds nothing.
	 */
	void addImages() {
		if(!cur.moveToFirst()) return;
		// Each column is copied to DealershipApplication as it is read, null included, so
		// editImage and Insert see the stored paths before any decode finishes.
		path1 = cur.getString(cur.getColumnIndex("collision_image1")) ;
		DealershipApplication.setPath1(path1);
		path2 = cur.getString(cur.getColumnIndex("collision_image2")) ;
		DealershipApplication.setPath2(path2);
		path3 = cur.getString(cur.getColumnIndex("collision_image3")) ;
		DealershipApplication.setPath3(path3);
		path4 = cur.getString(cur.getColumnIndex("collision_image4")) ;
		DealershipApplication.setPath4(path4);
		path5 = cur.getString(cur.getColumnIndex("collision_image5")) ;
		DealershipApplication.setPath5(path5);

		if(path1!=null)patharr.add(path1);
		if(path2!=null)patharr.add(path2);
		if(path3!=null)patharr.add(path3);
		if(path4!=null)patharr.add(path4);
		if(path5!=null)patharr.add(path5);

		for (int i = 0; i < patharr.size(); i++) {
			if (!patharr.get(i).equals("")) {
				LogMessage.d("Accident Infor::::", "Path ::::"+patharr.get(i));
				imagecount++;
				LogMessage.d("Accident Infor::::", "Path Array Size:::::"+patharr.size()+"::::Image Count:::"+imagecount);
				
				placeImage(patharr.get(i), imagecount);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The save flag for "Accident Info" is consumed once: the form is reloaded from the
		// database and the flag cleared. The watchers of an earlier resume are taken off first
		// and added again after it, so the reload does not set updated and they don't pile up.
		addr_intersect.removeTextChangedListener(textWatcher);
		description.removeTextChangedListener(textWatcher);
		date_time.removeTextChangedListener(textWatcher);
		if (DealershipApplication.getSaveStatus("Accident Info")) {
			DealershipApplication.setSaveStatus("Accident Info", false);
			getCollection();
			LogMessage.i("Accident Info:::", "Status True:::: SO Clearing:::");
		}
		addr_intersect.addTextChangedListener(textWatcher);
		description.addTextChangedListener(textWatcher);
		date_time.addTextChangedListener(textWatcher);
	}

	public TextWatcher textWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updated = true;

		}          
	};


	/**
	 * Reloads the row for collisionId into the fields and the static copies; with no row it blanks
	 * the form and picks "Clear". Only vehicleSelect changes for the vehicle; the spinner itself
	 * is set by onCreateView's loop. An exception, such as from a null weather column, is printed
	 * and leaves the remaining fields as they were.
	 */
	private void getCollection() {
		try {
			cur = dataHelper.getAccidentInfoById(database,collisionId);
			if(cur.moveToNext()){
				LogMessage.d("Accident Info:::::::", ":::::Inside Cursor Clearing::::");
				LogMessage.d("Accident Infor::::::", ":::Address Text:::"+cur.getString(cur.getColumnIndex("collision_address")));
				addr_intersect.setText(cur.getString(cur.getColumnIndex("collision_address")));
				Address = cur.getString(cur.getColumnIndex("collision_address"));
				description.setText(cur.getString(cur.getColumnIndex("collision_description")));
				Description = cur.getString(cur.getColumnIndex("collision_description"));
				vehicleSelect = (cur.getString(cur.getColumnIndex("collision_vehicle")));
				LogMessage.d("Accident Infor::::", "Vehicle Spinner Value::::" +vehicleSelect);
				spinnerSelect = (cur.getString(cur.getColumnIndex("collision_weather")));
				LogMessage.d("Accident Infor::::", "Climate Spinner Value::::" +spinnerSelect);

				// Name to list index, ignoring case; "Clear" and unknown names give 0. Example:
				// "rain" selects 2.
				if(spinnerSelect.equalsIgnoreCase("Sunny"))
					spinner.setSelection(1);
				else if(spinnerSelect.equalsIgnoreCase("Rain"))
					spinner.setSelection(2);
				else if(spinnerSelect.equalsIgnoreCase("Fog"))
					spinner.setSelection(3);
				else if(spinnerSelect.equalsIgnoreCase("Snow"))
					spinner.setSelection(4);
				else
					spinner.setSelection(0);

				date_time.setText(cur.getString(cur.getColumnIndex("collision_date_time")));
				Date = (cur.getString(cur.getColumnIndex("collision_date_time")));

			}else{
				LogMessage.d("Accident Infor::::", "Else Clearing:::");
				addr_intersect.setText("");
				Address ="";
				description.setText("");
				Description ="";	
				vehicleSelect = "";
				LogMessage.d("Accident Infor::::", "Vehicle Spinner Value::::" +vehicleSelect);
				spinnerSelect = "Clear";
				LogMessage.d("Accident Infor::::", "Climate Spinner Value::::" +spinnerSelect);
				if(spinnerSelect.equalsIgnoreCase("Sunny"))
					spinner.setSelection(1);
				else if(spinnerSelect.equalsIgnoreCase("Rain"))
					spinner.setSelection(2);
				else if(spinnerSelect.equalsIgnoreCase("Fog"))
					spinner.setSelection(3);
				else if(spinnerSelect.equalsIgnoreCase("Snow"))
					spinner.setSelection(4);
				else
					spinner.setSelection(0);
				date_time.setText("");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.calendar_button:
			
			fired = true;
			showDateDialog(DATE_DIALOG_ID).show();
			break;
		case R.id.mapview:
			// The map needs a network connection; without one only a toast is shown.
			if(DealershipApplication.isConnection(mContext)){
				mapView();
			}else{
				new DoToast(mContext, getResources().getString(R.string.no_internet));
			}
			break;
		case R.id.photo:
			// A photo can be added only after a vehicle is chosen.
			if(vehicleSelected){
			takebtnPhoto();
			}else{
				new DoToast(mContext, getResources().getString(R.string.select_vehicle_toast));
			}
			break;
		// Each slot records its view id in imageId before editImage, so a later replace result,
		// 200 or 300, knows which slot to change.
		case R.id.image1:
			imageId = R.id.image1;
			editImage(0);
			break;
		case R.id.image2:

			imageId = R.id.image2;
			editImage(1);
			break;
		case R.id.image3:
			imageId = R.id.image3;
			editImage(2);
			break;
		case R.id.image4:
			imageId = R.id.image4;
			editImage(3);
			break;
		case R.id.image5:
			imageId = R.id.image5;
			editImage(4);
			break;
		case R.id.colli_acci_SavCon:
			saveContinue();
			break;

		default:
			break;
		}

	}

	/**
	 * Index 0 to 4 picks the stored path of slots 1 to 5 from DealershipApplication. When it
	 * decodes, a popup shows it with a replace option; otherwise only a log line is written.
	 * Exceptions and running out of memory end the call without a message.
	 */
	private void editImage(int i) {
		String tempPath=null;
		Bitmap tempBitMap=null;
		try{
			switch(i){
			case 0:   /*  first image */
				tempPath = DealershipApplication.getPath1();
				tempBitMap = decodeImage(tempPath);
				if(tempBitMap!=null){
					replacePopupWindow(tempBitMap);
				}else{
					LogMessage.e("Accident Inof:::::", ":::Fist Image Path is Null:::");
				}

				break;
			case 1:   /*  second image */

				tempPath = DealershipApplication.getPath2();
				tempBitMap = decodeImage(tempPath);
				if(tempBitMap!=null){
					replacePopupWindow(tempBitMap);
				}else{
					LogMessage.e("Accident Inof:::::", ":::Second Image Path is Null:::");
				}
				break;
			case 2:   /*  Third image */

				tempPath = DealershipApplication.getPath3();
				tempBitMap = decodeImage(tempPath);
				if(tempBitMap!=null){
					replacePopupWindow(tempBitMap);
				}else{
					LogMessage.e("Accident Inof:::::", ":::Third Image Path is Null:::");
				}
				break;
			case 3:   /*  forth image */

				tempPath = DealershipApplication.getPath4();
				tempBitMap = decodeImage(tempPath);
				if(tempBitMap!=null){
					replacePopupWindow(tempBitMap);
				}else{
					LogMessage.e("Accident Inof:::::", ":::Fourth Image Path is Null:::");
				}
				break;
			case 4:   /*  fifth image */
				tempPath = DealershipApplication.getPath5();
				tempBitMap = decodeImage(tempPath);
				if(tempBitMap!=null){
					replacePopupWindow(tempBitMap);
				}else{
					LogMessage.e("Accident Inof:::::", ":::Fifth Image Path is Null:::");
				}
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError out){
		}
	}

	/**
	 * Returns null for a null or empty path. A path starting with "content" is decoded as a
	 * content URI; any other path that is not a directory is decoded as a file with the value 10
	 * passed to decodeFile.
	 */
	private Bitmap decodeImage(String path) {
		Bitmap bmp = null;
		Uri selectedImage = null;
		File temp_file = null;
		if (path != null)
		{
			selectedImage = Uri.parse(path);
			if(!TextUtils.isEmpty(path))
			{
				LogMessage.i("Accident INfor::::::::::", "LLLpath::" + path);
				temp_file = new File(path);
				if(selectedImage.toString().startsWith("content")){
					bmp=DealershipApplication.decodeStream(temp_file, selectedImage, mContext);
				}else if (!temp_file.isDirectory()) { 
					bmp=DealershipApplication.decodeFile(temp_file, 10,0);
				}
			}
		}
		return bmp;
	} 

	/**
	 * Opens the map screen under request code 1 only when the two helpers report success and the
	 * GPS provider is on; otherwise it shows the GPS alert or the Play services alert. The chosen
	 * address comes back through onActivityResult.
	 */
	private void mapView() {
		try {
			LocationManager locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean GpsStatus = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if (DealershipApplication.checkAppInstalledOrNot(mContext)&& DealershipApplication.isServicesConnected(mContext)) {
				if (GpsStatus == true) {
					Intent intent = new Intent(mContext, MapScreen.class);
					startActivityForResult(intent, 1);
				} 
				
				else {
					showGPSDisabledAlertToUser();
				}
			} else {
				new LogMessage().playServiceAlert(mContext,getResources().getString(R.string.google_play_error),getResources().getString(R.string.google_play_error_two));
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void takebtnPhoto() {
		// A count of 0 to 4 still leaves a free slot; at 5 a toast refuses the photo.
		if(imagecount <=4)
		{		
			ShowDialog();


		}else {		
			new DoToast(mContext, "Already five images were loaded");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogMessage.d("Accident INFO:::", ":::Config Changed:::");
	}



	/**
	 * Saves the camera target and the camera photo paths, then queues each non-empty entry of
	 * imagepath for decoding again into slot index + 1.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageUrl", imageUrl);
		outState.putStringArrayList("imagepath", imagepath);
		if(imagepath.size()!=0 && outState!=null){
			imageUrl = outState.getString("imageUrl");

			for(int i=0;i<imagepath.size();i++){
				if(!imagepath.get(i).equals("") )
					placeImage(imagepath.get(i), (i+1));	
			}
			return;
		}

	}

	ArrayList<String> imagepath;
	/**
	 * Reads back the camera target saved under "imageUrl" when a bundle is given.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			imageUrl = savedInstanceState.getString("imageUrl");

		}
	}


	/**
	 * View id of the slot being replaced, set by onClick and read by the replace results.
	 */
	int imageId;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set for every result, cancelled ones included, since it comes before any result code
		// check.
		updated = true;
		// Request 1 is the map screen; its "address" extra replaces the address text.
		if(requestCode == 1){
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getStringExtra("address");
				addr_intersect.setText("");
				addr_intersect.setText(address);
			}
		}

		try {
			if (resultCode == Activity.RESULT_OK) {
				LogMessage.d("Accident Infr:::::", "Request code:::"+requestCode);

				// Gallery pick for a new photo: the content URI is turned into a file path through
				// MediaStore, imagecount is raised and the photo is queued into that slot. A
				// missing path only shows a toast.
				if (requestCode == SELECT_PHOTO) {
					if(data == null){
						Toast.makeText(mContext, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
						return;
					}
					Uri selectedImage = data.getData();


					String filepath= getRealPathFromURI(selectedImage);  
					if(filepath!=null){
						File temp_file = new File(filepath.toString());
						String path = temp_file.getAbsolutePath();
						imagecount++;
						placeImage(path, imagecount);
					}else{
						new DoToast(mContext, mContext.getResources().getString(R.string.error_image));
					}

				}
				else if(requestCode==200){
					Uri selectedUri = data.getData();
					String filepath= getRealPathFromURI(selectedUri); 

					Bitmap bmp = null;
					if(filepath!=null){
						String path = filepath.toString();

						Uri selectedImage = null; 
						File temp_file = null;
						try{
							selectedImage = Uri.parse(path);
							temp_file = new File(path);
							path = (temp_file).getAbsolutePath();
							if(selectedImage.toString().startsWith("content")){
								bmp=DealershipApplication.decodeStream(temp_file, selectedImage, mContext);
							}else{
								bmp=DealershipApplication.decodeFile(temp_file, 2, 0);
							}
							if (selectedImage != null ) {		
								updated = true;
								switch (imageId) {

								case R.id.image1:
									path1 = path;
									DealershipApplication.setPath1(path1);
									image1.setScaleType(ScaleType.FIT_XY);
									image1.setImageBitmap(bmp);
									break;

								case R.id.image2:
									image2.setScaleType(ScaleType.FIT_XY);				
									path2 = path;
									DealershipApplication.setPath2(path2);
									image2.setImageBitmap(bmp);
									break;
								case R.id.image3:
									image3.setScaleType(ScaleType.FIT_XY);
									path3=path;
									DealershipApplication.setPath3(path3);
									image3.setImageBitmap(bmp);
									break;
								case R.id.image4:
									image4.setScaleType(ScaleType.FIT_XY);
									path4=path;
									DealershipApplication.setPath4(path4);
									image4.setImageBitmap(bmp);
									break;
								case R.id.image5:
									image5.setScaleType(ScaleType.FIT_XY);	
									path5 = path;
									DealershipApplication.setPath5(path5);
									image5.setImageBitmap(bmp);
									break; 
								}
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}catch(OutOfMemoryError out){
							new DoToast(mContext, getResources().getString(R.string.out_of_memory));
						}

					}else{
						new DoToast(mContext, mContext.getResources().getString(R.string.error_image));
						return;
					}

				} else if (requestCode == CAMERA_PIC_REQUEST){
					updated = true;
					LogMessage.d("Accident Infr:::::", "Updatd:::"+updated);
					imagecount++;
					Uri selectedImage = Uri.parse(imageUrl);
					Bitmap bitm = null;


					File temp_file = new File(imageUrl);
					if(selectedImage.toString().startsWith("content")){
						bitm=DealershipApplication.decodeStream(temp_file, selectedImage, mContext);
					}else{
						bitm=DealershipApplication.decodeFile(temp_file, 2, 0);
					}
					String image_path = temp_file.getAbsolutePath();					
					// Slots filled from the gallery hold "" here, so each path keeps its slot's index.
					while(imagepath.size() < imagecount-1) imagepath.add("");
					// Example: imagecount 3 with one entry in imagepath pads the list to two
					// entries, then inserts the new path at index 2.
					switch (imagecount) {
					case 1:
						image1.setScaleType(ScaleType.FIT_XY);
						image1.setImageBitmap(bitm);
						path1=image_path;
						DealershipApplication.setPath1(path1);
						imagepath.add(0, path1);
						break;
					case 2:
						image2.setScaleType(ScaleType.FIT_XY);
						image2.setImageBitmap(bitm);
						path2=image_path;
						DealershipApplication.setPath2(path2);
						imagepath.add(1, path2);
						break;
					case 3:
						path3=image_path;
						DealershipApplication.setPath3(path3);
						image3.setScaleType(ScaleType.FIT_XY);
						image3.setImageBitmap(bitm);
						imagepath.add(2, path3);
						break;
					case 4:
						path4=image_path;
						DealershipApplication.setPath4(path4);
						image4.setScaleType(ScaleType.FIT_XY);
						image4.setImageBitmap(bitm);
						imagepath.add(3, path4);
						break;
					case 5:
						path5=image_path;
						DealershipApplication.setPath5(path5);
						image5.setScaleType(ScaleType.FIT_XY);
						image5.setImageBitmap(bitm);
						imagepath.add(4, path5);
						break;
					}
				}else if(requestCode ==300){
					Uri selectedImage = Uri.parse(imageUrl);
					Bitmap bitmapSelectedImage = null;
					File temp_file = new File(imageUrl);
					if(selectedImage.toString().startsWith("content")){
						bitmapSelectedImage=DealershipApplication.decodeStream(temp_file, selectedImage, mContext);
					}else{
						bitmapSelectedImage=DealershipApplication.decodeFile(temp_file, 2, 0);
					}
					saveReplaceImageToExternalStorage(bitmapSelectedImage,temp_file.getAbsolutePath());

				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError out){
			new DoToast(mContext, getResources().getString(R.string.out_of_memory));	
		}
	}

	/*Android decode image Method */

	public  static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Picks the smaller of the rounded height and width ratios, so both sides stay at least
		// about the requested size; images not larger than requested use 1. Example: 3000 by 4000
		// against 500 by 500 gives ratios 6 and 8, so 6.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if(height > reqHeight || width > reqWidth){

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);


			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
		}

		return inSampleSize;
	}

	/*Resize the bitmap */
	public static Bitmap getSampleBitmapFromFile(String bitmapFilePath, int reqWidth, int reqHeight) throws FileNotFoundException
	{
		// The first pass only reads the bounds into options; the second decodes with the sample
		// size those bounds give. A missing file throws FileNotFoundException.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new FileInputStream(new File(bitmapFilePath)), null, options);
		final int scale = calculateInSampleSize(options, reqWidth, reqHeight);
		final BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		return BitmapFactory.decodeStream(new FileInputStream(new File(bitmapFilePath)), null, o2);
	}

	public void processResult(String result) {
		try {
			 // resultCode and CollisionID are read as strings and parsed; a missing key throws
			 // JSONException, which is printed.
			 jb = new JSONObject(result);			
			int res = Integer.parseInt(jb.getString("resultCode"));
			// This local collisionId hides the static field of the same name, so the field keeps
			// its old value until Insert or setClear reads the preference again.
			int collisionId = Integer.parseInt(jb.getString("CollisionID"));
			LogMessage.i("collisionId", collisionId +" collisionIdcollisionId");
			switch (res) {
			case SUCCESS:
				myPrefs = mContext.getSharedPreferences("com.jackkey",Context.MODE_PRIVATE);
				prefsEditor = myPrefs.edit();
					prefsEditor.putInt("collision_id", collisionId);
					prefsEditor.commit();
					collisionId = myPrefs.getInt("collision_id", 0);
					LogMessage.i("collisionId", collisionId +" collisionId");
					data.putInt("Id", collisionId);
					// Passes -1 and the bundle holding the server's id to UpdateCollisionId; a
					// return of 1 stores the reply's userId and shows the saved toast.
					if (dataHelper.UpdateCollisionId(database, -1, data) == 1) {
						prefsEditor.putString("userid",jb.getString("userId"));
						prefsEditor.commit();
						new DoToast(mContext, getResources().getString(R.string.saved_success));
					} else {
						prefsEditor.putString("user_id",null);
						prefsEditor.commit();
					}
				updated=false;
				update=false;
				// This notifies the host, or the listener given to the two-argument constructor
				// when the host is none.
				miResultData.getAccidentInfoResultData();
				break;

			// Any other resultCode deletes the collision entry with id -1.
			default:
				dataHelper.deleteCollisionIdById(database, -1);
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

	}

	private void showGPSDisabledAlertToUser() {
			// A dialog the user can't dismiss by tapping outside: "Enable GPS" opens the location
			// settings screen, "Cancel" closes it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
			alertDialogBuilder
			.setMessage(getResources().getString(R.string.gps_disabled))
			.setCancelable(false)
			.setPositiveButton("Enable GPS",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent callGPSSettingIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(callGPSSettingIntent);
				}
			});
			alertDialogBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		
		
	}




	/**
	 * Implemented by the host to learn that the collision info was saved; processResult calls it
	 * after a success reply.
	 */
	public static interface AccidentInfoData {
		public void getAccidentInfoResultData();
	}

	public void RunApi(CallAPIFinishedListener listener){
		
		// Builds the submitCollisionInfo request from the current fields. CollisionID is sent only
		// when the stored id is not -1, the six picture keys are sent empty, and the same text
		// values also go into data. The JSON is handed to CallAPI with the given listener, whose
		// onTaskFinished receives the reply.
		saveButton = true;

		try {

			jObjectData.put("webservice", "submitCollisionInfo");
			jObjectData.put("userId", userId);

			if(collisionId != -1)	
				jObjectData.put("CollisionID", collisionId);

			jObjectData.put("CollisionNo", "1");
			jObjectData.put("CollisionDateTime", date_time.getText().toString());
			jObjectData.put("CollisionAddress", addr_intersect.getText().toString());

			data.putString("userId", userId);
			data.putString("collision_date_time", date_time.getText().toString());
			data.putString("collision_address", addr_intersect.getText().toString());
			data.putString("collision_description", description.getText().toString());
			jObjectData.put("CollisionVehicle", vehicleSelect);
			jObjectData.put("CollisionWeather", spinnerSelect);
			jObjectData.put("CollisionPic0", "");
			jObjectData.put("CollisionPic1", "");
			jObjectData.put("CollisionPic2", "");
			jObjectData.put("CollisionPic3", "");
			jObjectData.put("CollisionPic4", "");
			jObjectData.put("CollisionPic5", "");
			jObjectData.put("CollisionDescription", description.getText().toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		dbinsert=1;
		new CallAPI(mContext,listener).execute(jObjectData.toString());

	}
	//Take photo from camera 
	public void takePhoto() {
		// Starts the camera with EXTRA_OUTPUT set to a file named from the current time, so the
		// photo lands at imageUrl for the CAMERA_PIC_REQUEST branch. The app-named folder on
		// external storage is made first if missing. Example: day 7, month index 2, hour 14,
		// minute 5, second 9 give "Accident_Info(7-3-YYYY 14-5-9).png", with no zero padding.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File folder = new File(Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.app_name));
		if (!folder.exists()) {
			folder.mkdir();
		}
		
		Calendar c = Calendar.getInstance(); 
		int seconds = c.get(Calendar.SECOND);
		int minutes = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int day = c.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence +1. HOUR_OF_DAY is the 24-hour value, so photos
		// taken twelve hours apart get different names.
		int month = c.get(Calendar.MONTH)+1;
		int year = c.get(Calendar.YEAR);
		String new_Date= day+"-"+month+"-"+year+" "+hour+"-"+minutes+"-"+seconds;

		imageUrl = String.format(Environment.getExternalStorageDirectory()
				+ "/"+ getResources().getString(R.string.app_name)+"/%s.png", "Accident_Info("+new_Date+")");
		File photo = new File(imageUrl);

		cameraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		cameraIntent.putExtra("exit", "false");
		cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photo));
		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}

	public void  ReplacePhoto(){

		// Same file naming as takePhoto, but the result returns under 300, which replaces the slot
		// in imageId instead of adding one.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File folder = new File(Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.app_name));
		if (!folder.exists()) {
			folder.mkdir();
		}

		Calendar c = Calendar.getInstance(); 
		int seconds = c.get(Calendar.SECOND);
		int minutes = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int day = c.get(Calendar.DATE);
		int month = c.get(Calendar.MONTH)+1;
		int year = c.get(Calendar.YEAR);
		String new_Date= day+"-"+month+"-"+year+" "+hour+"-"+minutes+"-"+seconds;

		imageUrl = String.format(Environment.getExternalStorageDirectory()
				+ "/"+ getResources().getString(R.string.app_name)+"/%s.png", "Accident_Info("+new_Date+")");
		File photo = new File(imageUrl);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photo));
		startActivityForResult(cameraIntent,300);
	}




	public void  ShowDialog(){

		// Item 0 opens the gallery chooser under SELECT_PHOTO, item 1 the camera through
		// takePhoto; both add a photo.
		String[] arr={"Gallery ","Camera"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Select").setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogs, int item) {

				if (item==0){

					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(
							Intent.createChooser(photoPickerIntent,
									"Select photo"), SELECT_PHOTO);

				}
				else if (item==1){					
					takePhoto();

				}
			}
		});
		builder.show();
	}

	public void  ChangeImageDialog(){

		// Same choices as ShowDialog, but the gallery returns under 200 and the camera goes
		// through ReplacePhoto, so both replace the slot in imageId.
		String[] arr={"Gallery ","Camera"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Select").setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogs, int item) {

				if (item==0){
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(Intent.createChooser(photoPickerIntent,"Select photo"), 200);

				}
				else if (item==1){
					ReplacePhoto();
				}
			}
		});
		builder.show();
	}

	public Bitmap rotateImage(Bitmap bmp,String imagePath) {
		// Reads the EXIF orientation into the orientation field; if reading fails the field keeps
		// its previous value, 0 at first. Rotation by 90 or 180 is applied; any other value still
		// returns a new bitmap of the same content. A null bitmap is returned as is.
		Bitmap rotateBmp = bmp;
		if (bmp != null) {
			try {
				ExifInterface exif = new ExifInterface(imagePath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				LogMessage.v("test", "ORIENTATION : " + orientation);
			} catch (IOException e) {
			}
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			default:
				break;
			}
			// Rotating Bitmap
			rotateBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
					true);
		}

		return rotateBmp;
	}

	public String getRealPathFromURI(Uri contentUri) {
		// Asks MediaStore for the DATA column of the URI and returns it; a null cursor gives null.
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor =  mContext.getContentResolver().query(contentUri,  proj, null, null, null);

		if (cursor != null) {
			int column_index =cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);

		}
		return result;
	}

	public DatePickerDialog showDateDialog(int id) {
		// The dialog opens on today's date and reports to this fragment's onDateSet.
		DatePickerDialog dialog = null ;
		switch(id){
		case DATE_DIALOG_ID: 
			final Calendar c = Calendar.getInstance();
			final int mYear = c.get(Calendar.YEAR);
			final int mMonth = c.get(Calendar.MONTH);
			final int mDay = c.get(Calendar.DAY_OF_MONTH);			
			dialog = new DatePickerDialog( mContext, this, mYear, mMonth , mDay);
			break;		
		}
		return dialog;
	}

	/**
	 * Date listener with the same future-date check and text format as onDateSet; it seeds its
	 * time picker with Calendar.HOUR, the 12-hour value.
	 */
	public  OnDateSetListener datePickerListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);
			final int year = selectedYear;
			final int month = selectedMonth;
			final int day = selectedDay;
			Calendar cur = Calendar.getInstance();

			Date date = c.getTime();
			Date current = cur.getTime();

			if(fired){
				fired=false;
				if (date.after(current)) {
					Toast.makeText(mContext, "Future date is not valid.", Toast.LENGTH_SHORT).show();

				} else {
					TimePickerDialog mTimePicker = 
					new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() 
					{
						@Override
						public void onTimeSet(TimePicker timePicker,int selectedHour, int selectedMinute) {
							hour = selectedHour;
							minute = selectedMinute;  
							// Hours 13 to 23 become 1 to 11, while AM or PM is chosen from the
							// picked hour.
							if(hour>12){
								hour = hour-12;
							}
							String minute_string = minute+"";
							if(minute_string.length()<2){
								minute_string = "0"+minute_string;
							}
							date_time.setText(""
									+ (month + 1) + "-" + day +"-"+year+" " + 
									"  " + hour + ": "+ minute_string + " " +(selectedHour < 12 ? "AM" : "PM"));
						}
					}, hour, minute, false);
					mTimePicker.setTitle("Select Time");
					hour = c.get(Calendar.HOUR);
					minute = c.get(Calendar.MINUTE);
					mTimePicker.updateTime(hour, minute);
					mTimePicker.show();
				}
			}
		}
	};

	/**
	 * Shows the decoded slot image in a focusable popup at the centre. Replace closes it and opens
	 * ChangeImageDialog; close only dismisses it and clears the image_N flags. Errors while
	 * building it are printed.
	 */
	private void replacePopupWindow(Bitmap bmp) {
		try{
			final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.replaceimage,null);
			final PopupWindow pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			Button close = (Button)layout.findViewById(R.id.closebutton);
			ImageView replace_image = (ImageView)layout.findViewById(R.id.replace_image);
			replace_image.setImageBitmap(bmp);
			Button replace = (Button)layout.findViewById(R.id.replacebutton);

			replace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwindo.dismiss();
					ChangeImageDialog();

				}
			});
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pwindo.dismiss();
					image_1 =false;
					image_2 = false;
					image_3 =false;
					image_4 = false;
					image_5 =false;
				}
			});
		}	
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addItemsOnVehicle(){

		// The prompt string takes index 0, then each vehicle's model follows in cursor order with
		// its row id at the same index of posId. The list is appended to, so it relies on
		// onCreateView having just made it new.
		cur=dataHelper.getVehicleProfile(database);
		posId = new String[cur.getCount()+1];
		vehicle_models.add(getResources().getString(R.string.select_vehicle));

		for (int i=0;i<cur.getCount();i++){
			if(cur.moveToNext()){				
				vehicle_models.add(cur.getString(cur
						.getColumnIndex("model")));

				posId[i+1] = (cur.getLong(cur
						.getColumnIndex("_id")))+"";
			}

		}

		vehicleAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item, vehicle_models);
		vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicle.setAdapter(vehicleAdapter);

		
	}
	
	@Override
	public void onLowMemory() {
		// Asks for a garbage collection and shows a toast before the default handling.
		System.gc();
		Toast.makeText(mContext, "Low Memory .", Toast.LENGTH_SHORT).show();
		super.onLowMemory();
	}


	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		// Scales to width maxSize and keeps the aspect ratio. Example: 800 by 600 with 400 gives
		// ratio 1.33 and 400 by 300; 600 by 800 gives 400 by 533. The else branch runs only when
		// the ratio is 0, that is for width 0.
		int width = image.getWidth();
		int height = image.getHeight();
		float bitmapRatio = (float)width / (float) height;
		if (bitmapRatio > 0) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}


	public void Insert(CallAPIFinishedListener listener) throws JSONException{

		// Reloads the database, helper, preferences and user id, and starts new data and
		// jObjectData so nothing from an earlier save is carried over. The spinners are read
		// again, so their current text is what gets stored.
		data = new Bundle();
		jObjectData = new JSONObject();
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);
		myPrefs = mContext.getSharedPreferences("com.jackkey",Context.MODE_PRIVATE);
		userId =  myPrefs.getString("user_id", "");

		vehicleSelect = vehicle.getSelectedItem().toString();
		spinnerSelect = spinner.getSelectedItem().toString();

		data.putString("userId", userId);
		data.putString("collision_date_time", date_time.getText().toString());
		data.putString("collision_address", addr_intersect.getText().toString());
		data.putString("collision_description", description.getText().toString());
		data.putString("collision_vehicle", vehicleSelect);
		data.putString("collision_weather", spinnerSelect);
		data.putString("collision_image1", DealershipApplication.getPath1());
		data.putString("collision_image2", DealershipApplication.getPath2());
		data.putString("collision_image3", DealershipApplication.getPath3());
		data.putString("collision_image4", DealershipApplication.getPath4());
		data.putString("collision_image5", DealershipApplication.getPath5());

		// The preference is read again here, and Id carries that value, -1 included.
		collisionId = myPrefs.getInt("collision_id", 0);
		if(collisionId==-1){
			data.putInt("Id", -1);
		}else{
			data.putInt("Id", collisionId);
		}

		// An existing row is updated, and one whose collision_value is null also gets "inserted".
		// With no row a new one is inserted marked "inserted". The result goes to res, and the
		// request is sent in every case.
		cur =dataHelper.getAccidentInfoById(database, collisionId);
		if (cur.moveToNext()) {
			if(cur.getString(cur.getColumnIndex("collision_value")) != null){
				res = dataHelper.update_AccidentInfo(database, data, false);

			}else{
				data.putString("collision_value", "inserted");
				res = dataHelper.update_AccidentInfo(database, data, false);
			}
		}else{
			data.putString("collision_value", "inserted");
			res = dataHelper.insert_AccidentInfo(database, data, false);
		}

		RunApi(listener);
	}

	public boolean CheckEditText() {
		// True when at least one of date, address or description has text; the spinners and photos
		// are not checked, and the first non-empty field ends the test.
		boolean hasText = false;

		if (date_time.getText().length() > 0) {
			hasText = true;
		}else if (addr_intersect.getText().length() > 0) {
			hasText = true;
		} else if (description.getText().length() > 0) {
			hasText = true;
		}

		return hasText;
	}

	public void saveData() {

		// With update set, the fields get the stored copies back; otherwise each field is set to
		// its own text, which still calls any attached text watchers and so sets updated.
		if(update){
			addr_intersect.setText(Address);
			description.setText(Description);
			date_time.setText(Date);
		}else if(!update){

			addr_intersect.setText(addr_intersect.getText().toString());
			description.setText(description.getText().toString());
			date_time.setText(date_time.getText().toString());
		}
	}

	

	public void setClear() {
		// Reloads the form from the row for the stored collision id, or blanks it when there is
		// none. Each slot is emptied and imagecount reset first, so the reload below counts again.
		updated = false;
		image1.setImageBitmap(null);
		image2.setImageBitmap(null);
		image3.setImageBitmap(null);
		image4.setImageBitmap(null);
		image5.setImageBitmap(null);
		imagecount=0;
		myPrefs = mContext.getSharedPreferences("com.jackkey",Context.MODE_PRIVATE);
		collisionId = myPrefs.getInt("collision_id", 0);
		Address = myPrefs.getString("collision_vehicle", "");
		cur = dataHelper.getAccidentInfoById(database,collisionId);
		path1="";path2="";path3="";path4="";path5="";

		if (cur.moveToNext()) {
			LogMessage.d("Accident Infor::::", ":::Inside Cursor::Clearing all Values");
			image1.setImageBitmap(null);
			image2.setImageBitmap(null);
			image3.setImageBitmap(null);
			image4.setImageBitmap(null);
			image5.setImageBitmap(null);
			image1.setBackgroundResource(R.drawable.car_img);
			image2.setBackgroundResource(R.drawable.car_img);
			image3.setBackgroundResource(R.drawable.car_img);
			image4.setBackgroundResource(R.drawable.car_img);
			image5.setBackgroundResource(R.drawable.car_img);
			LogMessage.d("Accident Info::::", "Description Field::::::::"+cur.getString(cur.getColumnIndex("collision_description")) );
			LogMessage.d("Accident Info::::", "Address Field::::::::"+cur.getString(cur.getColumnIndex("collision_address")) );
			LogMessage.d("Accident Info::::", "Date Field::::::::"+cur.getString(cur.getColumnIndex("collision_date_time")) );
			LogMessage.d("Accident Info::::", "Spinner Field::::::::"+cur.getString(cur.getColumnIndex("collision_weather")));
			addr_intersect.setText(cur.getString(cur.getColumnIndex("collision_address")));
			Address = cur.getString(cur.getColumnIndex("collision_address"));
			description.setText(""+cur.getString(cur.getColumnIndex("collision_description")));
			Description = cur.getString(cur.getColumnIndex("collision_description"));
			date_time.setText(""+cur.getString(cur.getColumnIndex("collision_date_time")));
			Date = (cur.getString(cur.getColumnIndex("collision_date_time")));
			spinner.setTag(""+cur.getString(cur.getColumnIndex("collision_weather")));
			spinnerSelect = cur.getString(cur.getColumnIndex("collision_weather"));
			// indexOf gives -1 for an unknown value, and Math.max turns it into entry 0. Example:
			// "Fog" selects 3, "Hail" selects 0.
			spinner.setSelection(Math.max(0, weather_list.indexOf(spinnerSelect)));
			vehicleSelect = cur.getString(cur.getColumnIndex("collision_vehicle"));
			vehicle.setSelection(Math.max(0, vehicle_models.indexOf(vehicleSelect)));

			//add View Images bitmap

			patharr = new ArrayList<String>();

			path1 = cur.getString(cur.getColumnIndex("collision_image1"));

			path2 = cur.getString(cur.getColumnIndex("collision_image2"));

			path3 = cur.getString(cur.getColumnIndex("collision_image3"));

			path4 = cur.getString(cur.getColumnIndex("collision_image4"));

			path5 = cur.getString(cur.getColumnIndex("collision_image5"));

			DealershipApplication.setPath1(path1);
			DealershipApplication.setPath2(path2);
			DealershipApplication.setPath3(path3);
			DealershipApplication.setPath4(path4);
			DealershipApplication.setPath5(path5);

			if(path1!=null)patharr.add(path1);
			if(path2!=null)patharr.add(path2);
			if(path3!=null)patharr.add(path3);
			if(path4!=null)patharr.add(path4);
			if(path5!=null)patharr.add(path5);

			// Unlike addImages, slots here follow the position in patharr, so empty entries leave
			// a gap: for "a", "", "b" the images land in slots 1 and 3. Null columns are dropped
			// before numbering and shift later images down. imagecount ends at the last slot
			// filled, so a new photo goes after it.
			for (int i = 0; i < patharr.size(); i++) {
				if (patharr.get(i) != null && !patharr.get(i).equals("") && patharr.get(i) != null) {
					// image slots are numbered from 1
					placeImage(patharr.get(i), (i+1));	
					imagecount = i+1;
				}	
			}

		}else{
			LogMessage.d("Accident Infor::::", ":::Inside Else::Clearing all Values");

			date_time.setText("");
			addr_intersect
			.setText("");
			description.setText("");
			spinner.setSelection(0);
			vehicle.setSelection(0);
			path1="";path2="";path3="";path4="";path5="";
			image1.setImageBitmap(null);
			image2.setImageBitmap(null);
			image3.setImageBitmap(null);
			image4.setImageBitmap(null);
			image5.setImageBitmap(null);
			image1.setBackgroundResource(R.drawable.car_img);
			image2.setBackgroundResource(R.drawable.car_img);
			image3.setBackgroundResource(R.drawable.car_img);
			image4.setBackgroundResource(R.drawable.car_img);
			image5.setBackgroundResource(R.drawable.car_img);
		}	
	}

	/**
	 * Fills the slot in imageId with the bitmap and path left in the fragment's image and path
	 * fields. doInBackground just returns image, and onPostExecute reads the fields, not its
	 * argument. The slot's imagepath entry is replaced only when the list already reaches that
	 * index; example: a list of size 2 and slot 3 leave the list as it is.
	 */
	public class replaceAsyncTaskRunner extends AsyncTask<Bitmap, Bitmap, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap result) {
			Bitmap bitm = image;
			switch (imageId) {
			
			case R.id.image1:
				
				updated = true;
				path1 = path;

				image1.setScaleType(ScaleType.FIT_XY);
				image1.setImageBitmap(bitm);
				DealershipApplication.setPath1(path1);
				if(imagepath.size()>=1){

					imagepath.remove(0);
					imagepath.add(0, path1);
				}
				break;

			case R.id.image2:
				updated = true;
				path2=path;
				DealershipApplication.setPath2(path2);
				image2.setScaleType(ScaleType.FIT_XY);
				image2.setImageBitmap(bitm);

				if(imagepath.size()>=2){
					imagepath.remove(1);
					imagepath.add(1, path2);
				}
				break;
			case R.id.image3:
				updated = true;
				path3=path;
				DealershipApplication.setPath3(path3);
				image3.setScaleType(ScaleType.FIT_XY);
				image3.setImageBitmap(bitm);
				if(imagepath.size()>=3){
					imagepath.remove(2);
					imagepath.add(2, path3);
				}
				break;
			case R.id.image4:
				updated = true;
				path4=path;
				DealershipApplication.setPath4(path4);
				if(imagepath.size()>=4){
					imagepath.remove(3);
					imagepath.add(3, path4);
				}
				image4.setScaleType(ScaleType.FIT_XY);
				image4.setImageBitmap(bitm);
				break;
			case R.id.image5:
				updated = true;
				path5=path;
				DealershipApplication.setPath5(path5);
				image5.setScaleType(ScaleType.FIT_XY);
				image5.setImageBitmap(bitm);
				if(imagepath.size()>=5){
					imagepath.remove(4);
					imagepath.add(4, path5);
					
				}
				break; 
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Bitmap... text) {

		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {

			return image;

		}
	}

	public void saveReplaceImageToExternalStorage(Bitmap image,String path)
	{
		
		// Both fields must be set before execute, since the task reads them.
		this.image = image;
		this.path=path;
		replaceAsyncTaskRunner task = new replaceAsyncTaskRunner();  
		task.execute();                           
	}

	/**
	 * On any broadcast it resets dbinsert from 1 to 0; other values are left as they are.
	 */
	public class AcciReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (dbinsert == 1){
				dbinsert = 0;
			}

		}
	}
	
	/**
	 * Decodes one photo off the UI thread and puts it in the slot given as its second parameter,
	 * with a progress dialog shown meanwhile. Its own imagecount and imagepath fields hide the
	 * fragment's, so a task's slot number does not change the fragment's count.
	 */
	private class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

		private DoProgressDialog miLoadingProgress;
		int imagecount;
		String imagepath;
		@Override
		protected void onPreExecute() {
			miLoadingProgress = new DoProgressDialog(mContext);
			miLoadingProgress.show();
			super.onPreExecute();
		}


		@Override
		protected Bitmap doInBackground(String... params) {

			// params[0] is the path and params[1] the slot number as text, as placeImage passes
			// them.
			imagecount = Integer.parseInt(params[1]);
			imagepath = params[0];
			Bitmap bitm=null;
			try { 				
				Uri selectedImage = Uri.parse(imagepath);
				File temp_file = new File(imagepath);
				String path = (temp_file).getAbsolutePath();
				if(selectedImage.toString().startsWith("content")){
					bitm=DealershipApplication.decodeStream(temp_file, selectedImage, mContext);
				}else{
					// Files are decoded with 16 passed to decodeFile, so slots show a small
					// version of the photo.
					bitm=DealershipApplication.decodeFile(temp_file, 16, 0);	
				}
			} catch(Exception e){
				e.printStackTrace();
			}catch(OutOfMemoryError out){
				// Out of memory yields null, and the slot is then given a null bitmap.
				bitm=null;

			}
			return bitm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try{
			LogMessage.d("Accident Infor:::::", ":Images Count:::::::::::"+imagecount);
			// A slot outside 1 to 5 changes nothing and only closes the dialog.
			switch(imagecount){
			case 1:
				image1.setScaleType(ScaleType.FIT_XY);
				image1.setImageBitmap(result);
				path1=imagepath;
				DealershipApplication.setPath1(path1);
				break;
			case 2:

				image2.setScaleType(ScaleType.FIT_XY);
				image2.setImageBitmap(result);
				path2=imagepath;
				DealershipApplication.setPath2(path2);

				break;
			case 3:

				path3=imagepath;
				image3.setScaleType(ScaleType.FIT_XY);
				image3.setImageBitmap(result);
				DealershipApplication.setPath3(path3);
				break;
			case 4:

				path4=imagepath;
				image4.setScaleType(ScaleType.FIT_XY);
				image4.setImageBitmap(result);
				DealershipApplication.setPath4(path4);
				break;
			case 5:

				path5=imagepath;
				image5.setScaleType(ScaleType.FIT_XY);
				image5.setImageBitmap(result);
				DealershipApplication.setPath5(path5);
				break;
			}

			miLoadingProgress.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
			}catch(OutOfMemoryError out){
				out.printStackTrace();
			}
		}

	}
	
	public void placeImage(String path, int count) {
		// Starts one ImageLoaderTask per call, passing the slot as text; each task writes only the
		// slot it was given.
		new ImageLoaderTask().execute(path,count+"");
	}
	
	private void saveContinue(){
		// Order of checks: the change flag is cleared, a real vehicle must be chosen, and a
		// connection must exist before Insert writes locally and sends the request. Without a
		// connection nothing is stored.
		updated = false;
		vehicleSelect = vehicle.getSelectedItem().toString();
		if (!vehicleSelect.contains("Choose")) {

			if (DealershipApplication.isConnection(mContext)) {
				dbinsert=1;
				try {
					Insert(CallAPIFinishedListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				new DoToast(mContext, getResources().getString(R.string.no_internet));
			}

		} else {
			new DoToast(mContext, "Select Vehicle ");
		}
	}


	@Override
	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

		// The calendar keeps the current time of day on the picked date, and the second calendar
		// is made just after it, so picking today is not counted as future; any later day is
		// rejected with a toast.
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, selectedYear);
		c.set(Calendar.MONTH, selectedMonth);
		c.set(Calendar.DAY_OF_MONTH, selectedDay);
		final int year = selectedYear;
		final int month = selectedMonth;
		final int day = selectedDay;
		Calendar cur = Calendar.getInstance();

		Date date = c.getTime();
		Date current = cur.getTime();

		if(fired){
			fired=false;
			if (date.after(current)) {
				new DoToast(mContext, getResources().getString(R.string.future_date));			   

			} else {
				TimePickerDialog mTimePicker = 
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() 
				{
					@Override
					public void onTimeSet(TimePicker timePicker,int selectedHour, int selectedMinute) {
						hour = selectedHour;
						minute = selectedMinute;  
						String minute_string = minute+"";
						if(minute_string.length()<2){
							minute_string = "0"+minute_string;
						}
						// Hours 13 to 23 become 1 to 11; 0 and 12 stay as they are. AM/PM follows the
						// picked hour. Example: 15:05 is shown as "3: 05 PM".
						if(hour>12){
							hour = hour-12;
						}
						LogMessage.d("Accident Information:::", "HOur:::::"+hour);
						date_time.setText(""
								+ (month + 1) + "-" + day +"-"+year+" " + 
								"  " + hour + ": "+ minute_string + " " +(selectedHour < 12 ? "AM" : "PM"));
					}
				}, hour, minute, false);
				mTimePicker.setTitle("Select Time");
				// The picker is shown on the current 24-hour time, though it displays in 12-hour
				// mode.
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
				mTimePicker.updateTime(hour, minute);
				mTimePicker.show();
			}
		}
	}

	@Override
	public void onTaskFinished(String result) {
		LogMessage.d("Accident Info:::::::::::", "On Task Finished:::::");
		// A null or empty reply is ignored, so nothing is saved or reported.
		if(result!=null && !TextUtils.isEmpty(result)){
			processResult(result);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
