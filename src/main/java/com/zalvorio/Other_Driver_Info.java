/*
 * Edits another driver's details for a collision: six text fields and three picture slots, saved
 * to a local database row and then posted to a web service. On view creation it reads the user id
 * and collision id from shared preferences, fills the fields from the stored row and loads each
 * stored picture path into its slot in the background. Tapping a slot opens a gallery-or-camera
 * chooser, or a popup to replace a picture that is already shown; onActivityResult decodes the
 * returned picture into the slot and records its path in path6, path7 or path8. Save stores fields
 * and paths through Insert, then sends them as JSON through RunApi, and processResult handles the
 * reply and notifies the host. Views, paths, bitmaps and flags are mostly static, so every
 * instance in the process shares them.
 */
package com.zalvorio;

import static android.widget.ImageView.ScaleType.FIT_XY;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.CallAPI.CallAPIFinishedListener;
import com.widget.DoProgressDialog;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.StringOperations;
import com.widget.Validate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the three image views and the save button itself, and takes the web service
 * reply as a CallAPIFinishedListener, whose onTaskFinished passes it to processResult.
 */
public class Other_Driver_Info extends Fragment implements OnClickListener,
		CallAPIFinishedListener {

	String collisionimagepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + "AutoDealer/";

	/**
	 * Picture paths by slot index 0 to 2, filled by addImages or setClear; each entry with a path
	 * is loaded into the slot of its index by placeImage.
	 */
	ArrayList<String> patharr;

	/**
	 * Labels under the slots; each is set to the edit_picture string once its slot shows a
	 * picture.
	 */
	private TextView firstPicture;
	private TextView secondPicture;
	private TextView thirdPicture;
	// Other Driver Info.
	static EditText colli_1_drivername, colli_1_phno, colli_1_driverLic,
			colli_1_Licplate, colli_1_insuranceComp, colli_1_policy;

	/**
	 * The bitmap handed to saveReplaceImageToExternalStorage, kept until replaceAsyncTaskRunner
	 * puts it in the slot chosen by imageId.
	 */
	private Bitmap image;
	/**
	 * File path that goes with image; replaceAsyncTaskRunner copies it into path6, path7 or path8.
	 */
	private String path;

	/**
	 * Opened in onCreateView and again in each Insert call.
	 */
	static DatabaseHelper dataHelper;
	static SQLiteDatabase database;
	/**
	 * Row values built by Insert; processResult writes the collision id into it again, so it needs
	 * Insert to have run first.
	 */
	static Bundle data;
	Button saveContinue;
	static ImageView image1, image2, image3;
	/**
	 * Most recent query result; getCollection, addImages, Insert and setClear each replace it.
	 */
	static Cursor cur;

	/**
	 * Request code of the gallery pick started from ShowDialog; onActivityResult matches on it.
	 */
	protected static final int SELECT_PHOTO = 0;
	static SharedPreferences myPrefs;
	static SharedPreferences.Editor prefsEditor;
	/**
	 * Null when no user_id has been stored; processResult then takes the id from the server reply.
	 */
	static String userId;
	/**
	 * Read from preferences with default 0, so a missing key selects the row with id 0.
	 */
	static int collisionId;
	/**
	 * EXIF orientation read by rotateImage; when reading fails, the value from the previous call
	 * is used.
	 */
	int orientation = 0;
	/**
	 * jb holds the last parsed reply; jObjectData is the request body, replaced by Insert before
	 * each send.
	 */
	static JSONObject jb, jObjectData;
	public static final int SUCCESS = 0;
	static int res = 0;
	/**
	 * Set to 1 by RunApi when a request is sent and put back to 0 by OtherDriverReceiver.
	 */
	static int dbinsert = 0;

	int after;
	/**
	 * Length of a field's text just before its latest edit, recorded by textWatcher.
	 */
	int before;
	/**
	 * True between registering userreceiver in onCreateView and unregistering it in onStop, so a
	 * second onStop does not unregister it again.
	 */
	boolean isRegistered = false;

	IntentFilter intentFilter;
	/**
	 * Listens for broadcasts on this class's full name and on "OtherDriver".
	 */
	OtherDriverReceiver userreceiver;

	/**
	 * Request code of the camera shot started from ShowDialog through takePhoto.
	 */
	protected static final int CAMERA_PIC_REQUEST = 100;
	protected static final int IMAGE1 = 1;
	protected static final int IMAGE2 = 2;
	protected static final int IMAGE3 = 3;

	/**
	 * Decoded picture of each slot; onClick shows the replace popup only when the slot has both a
	 * path and a bitmap.
	 */
	static Bitmap bitmap1, bitmap2, bitmap3;
	/**
	 * path6, path7 and path8 belong to slots 1, 2 and 3 and go to columns collision_image6, 7 and
	 * 8 in Insert. The other strings are the field values last read from the row, which saveData
	 * writes back.
	 */
	static String path6, path7, path8, Drivername, PhoneNum;
	static String DriverLic, LicPlate, InsuranceCompany, Policy;
	/**
	 * imageUrl is the file the camera is told to write; it is static, so onActivityResult reads it
	 * even in a new instance in the same process. Addrs comes from collision_vehicle.
	 */
	static String imageUrl, Addrs;
	static String Collision_Id;

	String ColliOne;
	String ColliTwo;
	String ColliThree;

	/**
	 * Slot chosen by the last tap, used by requests 0 and 100; all three start false, so a result
	 * with no earlier tap fills no slot.
	 */
	static boolean Image_1;
	static boolean Image_2;
	static boolean Image_3 = false;
	/**
	 * False after each view creation, true once RunApi has sent a request.
	 */
	static boolean saveButton;
	/**
	 * Set true at the start of every onActivityResult.
	 */
	static boolean clearImage = false;
	/**
	 * Cleared by processResult after a successful save.
	 */
	static boolean update = false;
	static boolean onActivity = false;
	static boolean open = false;
	/**
	 * True once a field or picture changes; cleared when a save starts and again when it succeeds.
	 */
	static boolean updated = false;

	Validate validate;
	/**
	 * View id of the last tapped slot; request 200 and replaceAsyncTaskRunner pick the slot from
	 * it rather than from the Image_ flags.
	 */
	int imageId;
	StringOperations strop;
	/**
	 * This fragment, passed to Insert and on to RunApi and CallAPI.
	 */
	CallAPIFinishedListener CallAPIFinishedListener;

	/**
	 * Installed as the default handler for every thread each time the view is created.
	 */
	private ExceptionHandler miCrashHandler;

	/**
	 * Latest inflated form; static, so it is shared across instances.
	 */
	private static View fragmentView;
	/**
	 * Set only by the constructor that takes an activity.
	 */
	private Activity miContext;
	/**
	 * The host activity from onCreateView; setClear casts it to Activity to find views.
	 */
	static Context mContext;

	/**
	 * Static, so the listener passed to the last constructed instance, or the last host that is
	 * one (taken when the view is created), serves every instance.
	 */
	private static OtherDriverInfoData miResultData;

	/**
	 * With this constructor miContext and miResultData are not set by this instance.
	 */
	public Other_Driver_Info() {
	}

	// constructor with activity reference
	public Other_Driver_Info(Activity context,
			OtherDriverInfoData miResultData) {
		miContext = context;
		Other_Driver_Info.miResultData = miResultData;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		// The receiver was registered on mContext, which is this same host activity.
		if (isRegistered) {
			getActivity().unregisterReceiver(userreceiver);
			isRegistered = false;
		}
		super.onStop();
	}

	/**
	 * Inflates the form, binds and configures the fields, sends an analytics screen view, opens
	 * the database, registers the receiver and reads preferences, then fills the fields with
	 * getCollection and starts the picture loads with addImages. Both loads read collisionId, so
	 * the preferences read must come first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.other_driverinfo, container,
				false);
		// The request applies to the whole host activity, not only this form.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mContext = getActivity();
		// The host is the listener, also when the system made this fragment again for a new host.
		if (getActivity() instanceof OtherDriverInfoData) {
			miResultData = (OtherDriverInfoData) getActivity();
		}
		CallAPIFinishedListener = this;
		strop = new StringOperations();
		// Reset here so saveButton tells whether this view has sent a request.
		saveButton = false;
		// A new empty list each time, which the add(index) calls in addImages rely on to build
		// indices 0, 1, 2 in order.
		patharr = new ArrayList<String>();

		miCrashHandler = new ExceptionHandler(mContext);
		// Replaces the process-wide default handler, so uncaught errors on any thread go to
		// miCrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		// Cleared so a tap shows the chooser until the loading tasks started by addImages set the
		// slots.
		bitmap1 = null;
		bitmap2 = null;
		bitmap3 = null;

		colli_1_drivername = (EditText) fragmentView
				.findViewById(R.id.colli_1_drivername);
		colli_1_phno = (EditText) fragmentView
				.findViewById(R.id.colli_1_phno);
		
    	// Moves focus to the phone field on touch; returning false lets the field still handle the
    	// touch itself.
    	colli_1_phno.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				colli_1_phno.requestFocusFromTouch();
				return false;
			}
		});
		
		colli_1_driverLic = (EditText) fragmentView
				.findViewById(R.id.colli_1_driverLic);
		colli_1_Licplate = (EditText) fragmentView
				.findViewById(R.id.colli_1_Licplate);
		colli_1_insuranceComp = (EditText) fragmentView
				.findViewById(R.id.colli_1_insuranceComp);
		colli_1_policy = (EditText) fragmentView
				.findViewById(R.id.colli_1_policy);

		// Names and insurance company capitalise each word; license, plate and policy capitalise
		// every letter.
		colli_1_drivername.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
		colli_1_driverLic.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		colli_1_Licplate.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		colli_1_policy.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		 colli_1_insuranceComp.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
		 | InputType.TYPE_CLASS_TEXT);

		colli_1_policy.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter key arrives with an event and the keyboard's Done action with
				// actionId, so either hides the keyboard.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(colli_1_policy.getWindowToken(),
							0);
				}
				// False leaves the default editor action to run as well.
				return false;
			}
		});

		image1 = (ImageView) fragmentView.findViewById(R.id.other_image1);
		image2 = (ImageView) fragmentView.findViewById(R.id.other_image2);
		image3 = (ImageView) fragmentView.findViewById(R.id.other_image3);

		// GAnalytics
		Tracker easyTracker = EasyTracker
				.getInstance(mContext);
		// Sets the screen name on the tracker before sending the app view, so the hit carries that
		// name.
		easyTracker.set("&cd", "Collision OtherDriverInfo Screen");
		easyTracker.send(MapBuilder.createAppView()
				.build());
		// GAnalytics

		validate = new Validate();
		// Start with an empty request body; Insert replaces it again before sending.
		jObjectData = new JSONObject();
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);

		// Intent Filter
		userreceiver = new OtherDriverReceiver();
		// The filter matches two actions, this class's full name and "OtherDriver".
		intentFilter = new IntentFilter(getClass().getName());
		intentFilter.addAction("OtherDriver");
		mContext.registerReceiver(userreceiver, intentFilter);
		
		isRegistered = true;

		// SharedPreference
		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		prefsEditor = myPrefs.edit();
		// Null default, so a missing user id stays null rather than an empty string.
		userId = myPrefs.getString("user_id", null);
		Addrs = myPrefs.getString("collision_vehicle", "");

		ColliOne = myPrefs.getString("ColliOne", "");
		ColliTwo = myPrefs.getString("ColliTwo", "");
		ColliThree = myPrefs.getString("ColliThree", "");
		
		// Writes the id back with the same default, so collision_id exists in preferences
		// afterwards, 0 when it was missing.
		collisionId = myPrefs.getInt("collision_id", 0);
		prefsEditor.putInt("collision_id", collisionId);
		prefsEditor.commit();
		// Copies collision_vehicle into collision_address; Addrs defaults to "", so an empty
		// string is stored when it is absent.
		prefsEditor.putString("collision_address",
				Addrs + "");
		prefsEditor.commit();

		firstPicture = (TextView) fragmentView
				.findViewById(R.id.first_picture_text);
		secondPicture = (TextView) fragmentView
				.findViewById(R.id.second_picture_text);
		thirdPicture = (TextView) fragmentView
				.findViewById(R.id.third_picture_text);

		// No text watcher is attached yet, since onResume adds them later, so filling the fields
		// here does not set updated.
		getCollection();
		addImages();

		saveContinue = (Button) fragmentView
				.findViewById(R.id.colli_others_saveContinue);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		saveContinue.setOnClickListener(this);

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before reloading, so a save elsewhere triggers exactly one reload of
		// the fields. The watchers of an earlier resume are taken off first and added again below,
		// so the reload does not set updated and they don't pile up.
		colli_1_drivername.removeTextChangedListener(textWatcher);
		colli_1_phno.removeTextChangedListener(textWatcher);
		colli_1_driverLic.removeTextChangedListener(textWatcher);
		colli_1_Licplate.removeTextChangedListener(textWatcher);
		colli_1_insuranceComp.removeTextChangedListener(textWatcher);
		colli_1_policy.removeTextChangedListener(textWatcher);
		if (DealershipApplication.getSaveStatus("Other Driver's Info")) {
			DealershipApplication.setSaveStatus("Other Driver's Info", false);
			getCollection();
			LogMessage.i("Other Driver's Info:::",
					"Status True:::: SO Clearing:::");
		}

		myPrefs = mContext.getSharedPreferences("com.jackkey",
				Context.MODE_PRIVATE);
		// Read after the possible reload, so later saves and clears use the id now in preferences.
		collisionId = myPrefs.getInt("collision_id", 0);

		colli_1_drivername.addTextChangedListener(textWatcher);
		colli_1_phno.addTextChangedListener(textWatcher);
		colli_1_driverLic.addTextChangedListener(textWatcher);
		colli_1_Licplate.addTextChangedListener(textWatcher);
		colli_1_insuranceComp.addTextChangedListener(textWatcher);
		colli_1_policy.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		// For each slot: with no stored path, or a path but no bitmap, the chooser opens; with
		// both, the picture is decoded again from its path and shown in the replace popup. For
		// example, slot 2 loaded from a stored row has path7 and bitmap2 set, so a tap shows the
		// popup.
		switch (v.getId()) {

		case R.id.other_image1:

			imageId = R.id.other_image1;

			// Exactly one flag is true after a tap, which is what onActivityResult tests for
			// requests 0 and 100.
			Image_1 = true;
			Image_2 = false;
			Image_3 = false;

			if (path6 == null) {
				LogMessage.d("Other Driver Infor:::::::::::", "Path 6 Null:::");

				ShowDialog();

			} else if (path6 != null && bitmap1 != null) {
				LogMessage.d("Other Driver Infor:::::::::::",
						"Path 6 not Null:::");

				// Decoded again from the path rather than reusing bitmap1, and the new bitmap
				// replaces the old one.
				bitmap1 = decodeImage(path6);
				replacePopupWindow(bitmap1);

			} else if (bitmap1 == null) {

				LogMessage.d("Other Driver Infor:::::::::::", "Path 6 Null:::");
				ShowDialog();
			}

			break;

		case R.id.other_image2:

			imageId = R.id.other_image2;

			Image_1 = false;
			Image_2 = true;
			Image_3 = false;

			if (path7 == null) {
				ShowDialog();

			} else if (path7 != null && bitmap2 != null) {
				bitmap2 = decodeImage(path7);
				replacePopupWindow(bitmap2);

			} else if (bitmap2 == null) {

				ShowDialog();
			}
			break;
		case R.id.other_image3:

			imageId = R.id.other_image3;

			Image_1 = false;
			Image_2 = false;
			Image_3 = true;

			if (path8 == null) {
				ShowDialog();

			} else if (path8 != null && bitmap3 != null) {
				bitmap3 = decodeImage(path8);
				replacePopupWindow(bitmap3);

			} else if (bitmap3 == null) {
				ShowDialog();
			}
			break;

		case R.id.colli_others_saveContinue:

			// Without a connection nothing is written, neither to the database nor to the server.
			if (DealershipApplication.isConnection(mContext)) {
				saveContinue();
			} else {
				new DoToast(mContext, getResources().getString(
						R.string.no_internet));
			}

			break;

		}
	}

	private void saveContinue() {
		// Insert then writes the local row before RunApi sends the same values.
		updated = false;

		Insert(CallAPIFinishedListener);
	}

	/**
	 * Decodes a stored image. Content URIs go through decodeStream, and plain paths through
	 * decodeFile with 10 and 0. A null or empty path, or a directory, yields null.
	 */
	private Bitmap decodeImage(String path) {
		Bitmap bitmap = null;
		if (path != null) {
			Uri selectedImage = Uri.parse(path);

			if (!TextUtils.isEmpty(path)) {

				LogMessage.i("OtherDriver Info INfor::::::::::",
						"LLLpath::" + path);

				File file = new File(path);

				if (selectedImage.toString().startsWith("content")) {

					bitmap = DealershipApplication.decodeStream(file,
							selectedImage, mContext);

				} else {

					if (file.isDirectory()) {

					} else {

						bitmap = DealershipApplication.decodeFile(file, 10, 0);
					}
				}

			}
		}
		return bitmap;
	}

	/**
	 * Copies the first row for collisionId into the six fields and into the static copies that
	 * saveData restores; with no row, fields and copies keep their values.
	 */
	private void getCollection() {

		// Uses the collisionId current at call time, so it must be read from preferences first.
		cur = dataHelper.getOtherDriverInfoById(database, collisionId);

		if (cur.moveToNext()) {

			colli_1_drivername.setText(cur.getString(cur
					.getColumnIndex("collision_other_drivername")));
			colli_1_phno.setText(cur.getString(cur
					.getColumnIndex("collision_other_driverphone")));
			colli_1_driverLic.setText(cur.getString(cur
					.getColumnIndex("collision_other_driverlic")));
			colli_1_Licplate.setText(cur.getString(cur
					.getColumnIndex("collision_other_driver_plate_pic")));
			colli_1_insuranceComp
					.setText(cur.getString(cur
							.getColumnIndex("collision_other_driver_insurance_co")));
			colli_1_policy.setText(cur.getString(cur
					.getColumnIndex("collision_other_driver_insurance_no_pic")));

			Drivername = cur.getString(cur
					.getColumnIndex("collision_other_drivername"));
			PhoneNum = cur.getString(cur
					.getColumnIndex("collision_other_driverphone"));
			DriverLic = cur.getString(cur
					.getColumnIndex("collision_other_driverlic"));
			LicPlate = cur.getString(cur
					.getColumnIndex("collision_other_driver_plate_pic"));
			InsuranceCompany = cur.getString(cur
					.getColumnIndex("collision_other_driver_insurance_co"));
			Policy = cur.getString(cur
					.getColumnIndex("collision_other_driver_insurance_no_pic"));

		}
	}

	/**
	 * Takes each slot's path from its column, falling back to DealershipApplication.getPath6/7/8
	 * when the column is empty, and starts a background load for each path found. Example: image6
	 * empty with getPath6 returning a path, image7 set, image8 empty with getPath8 empty gives
	 * patharr of three entries? No: [fallback6, image7], and slots 1 and 2 load while slot 3 stays
	 * as it was.
	 */
	private void addImages() {

		cur = dataHelper.getOtherDriverInfoById(database, collisionId);
		// With no row, patharr stays empty and no slot is loaded.
		if (cur.moveToNext()) {

			// patharr
			String pathsix = cur.getString(cur
					.getColumnIndex("collision_image6"));
			path6 = pathsix;
			
			String pathseven = cur.getString(cur
					.getColumnIndex("collision_image7"));

			path7 = pathseven;
			String patheight = cur.getString(cur
					.getColumnIndex("collision_image8"));

			path8 = patheight;

			// A slot with no picture holds null, so each path keeps its slot's index.
			if (!TextUtils.isEmpty(pathsix)) {
				patharr.add(0, pathsix);

			} else if (!TextUtils.isEmpty(DealershipApplication.getPath6())) {
				path6 = DealershipApplication.getPath6();
				patharr.add(0, DealershipApplication.getPath6());
			} else {
				patharr.add(0, null);
			}

			if (!TextUtils.isEmpty(pathseven)) {

				// add(index) needs index <= size; the first slot always holds an entry.
				if (patharr.size() > 0) {
					patharr.add(1, pathseven);

				}

			} else if (!TextUtils.isEmpty(DealershipApplication.getPath7())) {
				path7 = DealershipApplication.getPath7();
				patharr.add(1, DealershipApplication.getPath7());
			} else {
				patharr.add(1, null);
			}

			// Two entries always precede the third.
			if (!TextUtils.isEmpty(patheight) && patharr.size() > 1) {
				patharr.add(2, patheight);

			} else if (!TextUtils.isEmpty(DealershipApplication.getPath8())) {
				path8 = DealershipApplication.getPath8();
				patharr.add(2, DealershipApplication.getPath8());
			}

			// Only indices present in patharr are visited, so a slot left out at the end is
			// skipped like a null one.
			for (int i = 0; i < patharr.size(); i++) {
				if (patharr.get(i) != null) {
					placeImage(patharr.get(i), i);
				}
			}
		}
	}

	/**
	 * Starts an ImageLoaderTask with the slot index as a string, which the task parses back.
	 */
	public void placeImage(String path, int i) {
		try {

			// The catches cover creating and starting the task; decoding runs later on a
			// background thread.
			new ImageLoaderTask().execute(path, i + "");

		} catch (Exception e) {

			e.printStackTrace();

		} catch (OutOfMemoryError e) {

			new DoToast(mContext, getResources()
					.getString(R.string.out_of_memory));
		}

	}

	/* replace image pop-up window */
	private void replacePopupWindow(Bitmap bmp) {

		// A focusable popup centred on screen shows bmp; Replace closes it and opens
		// ChangeImageDialog, Close only closes it. Any error is printed and no popup appears.
		try {

			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.replaceimage, null);
			final PopupWindow pwindo = new PopupWindow(layout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			Button close = (Button) layout.findViewById(R.id.closebutton);
			ImageView replace_image = (ImageView) layout
					.findViewById(R.id.replace_image);

			replace_image.setImageBitmap(bmp);

			Button replace = (Button) layout.findViewById(R.id.replacebutton);
			replace.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pwindo.dismiss();
					ChangeImageDialog();
				}
			});
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pwindo.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same choices as ShowDialog, but with request codes 200 and 300, whose results replace the
	 * picture of the slot in imageId.
	 */
	public void ChangeImageDialog() {

		String[] arr = { "Gallery ", "Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Select")
				.setItems(arr, new DialogInterface.OnClickListener() {
					// The 'item' argument contains the index position
					// of the selected item
					@Override
					public void onClick(DialogInterface dialogs, int item) {

						if (item == 0) {
							Intent photoPickIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(
									photoPickIntent, "Select photo"), 200);

						} else if (item == 1) {

							// A camera choice clears all three values given to
							// DealershipApplication before the shot, not only the current slot's.
							DealershipApplication.setPath6(null);
							DealershipApplication.setPath7(null);
							DealershipApplication.setPath8(null);

							ReplacePhoto();

						}
					}
				});
		builder.show();
	}

	/**
	 * File names follow day-month-year hour-minute-second. Calendar months start at 0, hence the
	 * +1. The hour is of the 24-hour clock, so names differ by the second within a day.
	 */
	public void ReplacePhoto() {
		Intent photoIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory()
				+ "/"
				+ getResources().getString(R.string.app_name));

		if (!mediaStorageDir.exists()) {

			mediaStorageDir.mkdir();

		}
		Calendar c = Calendar.getInstance();
		String new_Date = c.get(Calendar.DAY_OF_MONTH) + "-"
				+ ((c.get(Calendar.MONTH)) + 1) + "-" + c.get(Calendar.YEAR)
				+ " " + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE)
				+ "-" + c.get(Calendar.SECOND);

		// Fields are not zero-padded: day 5, month index 2, hour 14, minute 7, second 9 give
		// "5-3-" then the year, then " 14-7-9", inside Other_Driver_Info(...).png. Two shots in
		// the same second get the same name.
		imageUrl = String.format(Environment.getExternalStorageDirectory()
				+ "/" + getResources().getString(R.string.app_name)
				+ "/%s.png", ("Other_Driver_Info(" + new_Date + ")"));

		// The camera writes the full picture to this file, and onActivityResult decodes it from
		// imageUrl.
		photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				imageUrl)));
		startActivityForResult(photoIntent, 300);
	}

	/* Send the other driver's info to the web service */
	public void RunApi(final CallAPIFinishedListener listener) {

		// Builds the request from the fields as they are now, not from the Bundle stored by
		// Insert, and sends it through CallAPI. The plate field goes under
		// CollisionOtherDriverLicPic and the policy field under
		// CollisionOtherDriverInsuranceNoPic.
		saveButton = true;

		try {
			
			// When userId is null, put removes the key, so userId and PersonalProfileUserId are
			// left out of the request.
			jObjectData.put("userId", userId);
			jObjectData.put("CollisionID", collisionId);
			jObjectData.put("webservice", "submitOtherDriverInfo");

			jObjectData.put("CollisionOtherDriverInsuranceCo",
					colli_1_insuranceComp.getText().toString());
			
			jObjectData.put("CollisionOtherDriverName", colli_1_drivername
					.getText().toString());

			jObjectData.put("CollisionOtherDriverLicPic",
					colli_1_Licplate.getText().toString());
			
			jObjectData.put("CollisionOtherDriverLic", colli_1_driverLic
					.getText().toString());

			jObjectData.put("CollisionOtherDriverPhone", colli_1_phno.getText()
					.toString());

			jObjectData.put("CollisionNo", "2");
			jObjectData.put("PersonalProfileUserId", userId);
			jObjectData.put("PersonalProfileCollisionNo", "1");
			jObjectData.put("CollisionOtherDriverPlate", "");
			jObjectData.put("CollisionOtherDriverPlatePic", "");
			
			jObjectData.put("CollisionOtherDriverInsuranceNoPic",
					colli_1_policy.getText().toString());
			
			jObjectData.put("CollisionOtherDriverInsuranceNo", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Marks a request as sent; OtherDriverReceiver sets it back to 0.
		dbinsert = 1;

		// CallAPI is given the listener passed in, which for saves from the button is this
		// fragment.
		new CallAPI(mContext, listener).execute(jObjectData.toString());

	}

	/**
	 * Same file naming as ReplacePhoto, but with request code 100, so the result fills the slot
	 * chosen by the Image_ flags.
	 */
	public void takePhoto() {

		Intent photoIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory()
				+ "/"
				+ getResources().getString(R.string.app_name));

		if (!mediaStorageDir.exists()) {

			mediaStorageDir.mkdir();

		}
		Calendar c = Calendar.getInstance();
		String new_Date = c.get(Calendar.DAY_OF_MONTH) + "-"
				+ ((c.get(Calendar.MONTH)) + 1) + "-" + c.get(Calendar.YEAR)
				+ " " + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE)
				+ "-" + c.get(Calendar.SECOND);

		imageUrl = String.format(Environment.getExternalStorageDirectory()
				+ "/" + getResources().getString(R.string.app_name)
				+ "/%s.png", ("Other_Driver_Info(" + new_Date + ")"));

		photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				imageUrl)));
		// The result comes back to this fragment's onActivityResult because the fragment starts
		// the activity.
		startActivityForResult(photoIntent, CAMERA_PIC_REQUEST);

	}

	/**
	 * Offers gallery (item 0, request 0) or camera (item 1, request 100) for the slot chosen by
	 * the last tap.
	 */
	public void ShowDialog() {

		String[] arr = { "Gallery ", "Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Select")
				.setItems(arr, new DialogInterface.OnClickListener() {
					// The 'item' argument contains the index position
					// of the selected item
					@Override
					public void onClick(DialogInterface dialogs, int item) {

						if (item == 0) {

							Intent photoPickIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(
									photoPickIntent, "Select photo"),
									SELECT_PHOTO);
						}

						else if (item == 1) {

							// The camera choice clears all three DealershipApplication values, so
							// addImages' fallback holds only paths stored after this.
							DealershipApplication.setPath6(null);
							DealershipApplication.setPath7(null);
							DealershipApplication.setPath8(null);

							takePhoto();
						}
					}
				});
		builder.show();
	}





	/**
	 * The gallery branches act only when an Intent comes back, the camera shot only when a picture
	 * decodes from imageUrl, and the replacing shot only when the camera returns OK (the old picture
	 * stays when it is cancelled). Request codes: 0 is a gallery
	 * pick, 100 a camera shot, 200 a replacing gallery pick, 300 a replacing camera shot.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		Bitmap bitm = null;
		String path = null;
		// Set for every result, whatever the request code.
		clearImage = true;

		LogMessage.i("requestCode", requestCode + " requestCode");

		if (requestCode == SELECT_PHOTO) {

			if (imageReturnedIntent != null) {

				Uri selectedUri = imageReturnedIntent.getData();
				// Turns the content URI into a file path from the media DATA column; null shows
				// the error toast and changes no slot.
				String filepath = getRealPathFromURI(selectedUri);

				if (filepath != null) {

					path = filepath.toString();

					try {

						Uri selectedImage = Uri.parse(path);
						File file = new File(path);
						path = file.getAbsolutePath();

						if (selectedImage.toString().startsWith("content")) {

							bitm = DealershipApplication.decodeStream(file,
									selectedImage, mContext);

						} else {

							bitm = DealershipApplication.decodeFile(file,
									10, 0);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// If decoding threw, bitm is null and the slot is emptied while the path is
					// still recorded.
					if (Image_1) {

						path6 = path;
						image1.setScaleType(FIT_XY);
						image1.setImageBitmap(bitm);
						firstPicture.setText(getResources().getString(
								R.string.edit_picture));
						bitmap1 = bitm;
						updated = true;

					} else if (Image_2) {

						path7 = path;
						image2.setScaleType(FIT_XY);
						image2.setImageBitmap(bitm);
						secondPicture.setText(getResources().getString(
								R.string.edit_picture));
						bitmap2 = bitm;
						updated = true;

					} else if (Image_3) {

						path8 = path;
						image3.setScaleType(FIT_XY);
						image3.setImageBitmap(bitm);
						thirdPicture.setText(getResources().getString(
								R.string.edit_picture));
						bitmap3 = bitm;
						updated = true;
					}

				} else {

					new DoToast(mContext, mContext.getResources()
							.getString(R.string.error_image));
				}

			}

		} else if (requestCode == CAMERA_PIC_REQUEST) {

			// resultCode is not tested here; whether the slot changes depends only on the file at
			// imageUrl decoding.
			String filepath = null;
			Bitmap thumbnails = null;
			try {

				Uri selectedImage = Uri.parse(imageUrl);
				File file = new File(imageUrl);
				filepath = file.getAbsolutePath();

				if (selectedImage.toString().startsWith("content")) {

					thumbnails = DealershipApplication.decodeStream(file,
							selectedImage, mContext);

				} else {

					thumbnails = DealershipApplication.decodeFile(file, 10, 0);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (thumbnails != null) {
				if (Image_1) {

					updated = true;

					path6 = filepath;
					image1.setScaleType(FIT_XY);
					image1.setImageBitmap(thumbnails);
					firstPicture.setText(getResources().getString(
							R.string.edit_picture));
					bitmap1 = thumbnails;
					// Also hands the path to DealershipApplication.setPath6; addImages falls back
					// to getPath6 when the stored column is empty.
					DealershipApplication.setPath6(path6);

				} else if (Image_2) {

					updated = true;
					path7 = filepath;
					image2.setScaleType(FIT_XY);
					image2.setImageBitmap(thumbnails);
					secondPicture.setText(getResources().getString(
							R.string.edit_picture));
					bitmap2 = thumbnails;
					DealershipApplication.setPath7(path7);

				} else if (Image_3) {

					updated = true;
					path8 = filepath;
					image3.setScaleType(FIT_XY);
					image3.setImageBitmap(thumbnails);
					thirdPicture.setText(getResources().getString(
							R.string.edit_picture));
					bitmap3 = thumbnails;
					DealershipApplication.setPath8(path8);
				}
			}

		} else if (requestCode == 200) {

			// The slot comes from imageId, so a replaced picture lands in the slot whose popup was
			// opened.
			if (imageReturnedIntent != null) {

				try {

					Uri selectedUri = imageReturnedIntent.getData();
					String filepath = getRealPathFromURI(selectedUri);

					if (filepath != null) {

						path = filepath.toString();

						try {

							Uri selectedImage = Uri.parse(path);
							File file = new File(path);
							path = file.getAbsolutePath();

							Bitmap bitmap = null;

							if (selectedImage.toString().startsWith("content")) {

								bitmap = DealershipApplication.decodeStream(
										file, selectedImage, mContext);

							} else {

								bitmap = DealershipApplication.decodeFile(file,
										10, 0);
							}

							if (selectedUri != null) {

								updated = true;

								// An imageId that matches no slot still sets updated but changes
								// no picture.
								switch (imageId) {
								case R.id.other_image1:

									path6 = path;
									image1.setImageBitmap(bitmap);
									firstPicture.setText(getResources()
											.getString(R.string.edit_picture));
									bitmap1 = bitmap;
									break;

								case R.id.other_image2:

									path7 = path;
									image2.setImageBitmap(bitmap);
									secondPicture
											.setText(getResources().getString(
													R.string.edit_picture));
									bitmap2 = bitmap;

									break;

								case R.id.other_image3:

									path8 = path;
									image3.setImageBitmap(bitmap);
									thirdPicture.setText(getResources()
											.getString(R.string.edit_picture));
									bitmap3 = bitmap;
									break;

								default:
									break;
								}

							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else {

						new DoToast(mContext, mContext.getResources()
								.getString(R.string.error_image));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {

			// Needs RESULT_OK but does not test the decoded bitmap, so a null decode still empties
			// the slot through replaceAsyncTaskRunner.
			Uri selectedImage = Uri.parse(imageUrl);

			File file = new File(imageUrl);

			Bitmap bitmapSelectedImage = null;

			if (selectedImage.toString().startsWith("content")) {

				bitmapSelectedImage = DealershipApplication.decodeStream(file,
						selectedImage, mContext);

			} else {

				bitmapSelectedImage = DealershipApplication.decodeFile(file,
						10, 0);
			}

			// The absolute path of imageUrl is what replaceAsyncTaskRunner records for the slot.
			saveReplaceImageToExternalStorage(bitmapSelectedImage,
					file.getAbsolutePath());
		}
	}

	/* Async task that shows the replacement image in the selected slot */
	public class replaceAsyncTaskRunner extends
			AsyncTask<Bitmap, Bitmap, Bitmap> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
		}

		/**
		 * Uses the fields image and path set by saveReplaceImageToExternalStorage, not result; the
		 * slot comes from imageId, and the path also goes to DealershipApplication.setPath6/7/8.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			Bitmap bitm = null;

			bitm = image;

			File file = new File(path);
			switch (imageId) {
			case R.id.other_image1:

				updated = true;

				path6 = path;
				image1.setImageBitmap(bitm);
				firstPicture.setText(getResources().getString(
						R.string.edit_picture));
				image1.setScaleType(FIT_XY);
				bitmap1 = bitm;
				DealershipApplication.setPath6(path6);

				break;

			case R.id.other_image2:

				updated = true;
				path7 = path;
				image2.setImageBitmap(bitm);
				image2.setScaleType(FIT_XY);
				bitmap2 = bitm;
				secondPicture.setText(getResources().getString(
						R.string.edit_picture));
				DealershipApplication.setPath7(path7);

				break;

			case R.id.other_image3:

				updated = true;
				path8 = path;
				DealershipApplication.setPath8(path8);
				image3.setImageBitmap(bitm);
				thirdPicture.setText(getResources().getString(
						R.string.edit_picture));
				image3.setScaleType(FIT_XY);
				bitmap3 = bitm;
				break;

			default:
				break;
			}

		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			// The background step does no work; it hands back the bitmap already decoded on the
			// calling thread.
			return image;

		}
	}

	/* keeps the replacement image and its path, then shows it */
	public void saveReplaceImageToExternalStorage(Bitmap image, String path) {

		// Both fields must be set before execute, since the task reads them when it finishes.
		this.image = image;
		this.path = path;
		new replaceAsyncTaskRunner().execute();
	}

	/**
	 * Implemented by the host; processResult calls it once a save succeeds.
	 */
	public interface OtherDriverInfoData {

		public void getOtherInfoResultData();
	}

	/**
	 * Returns the DATA column of the first row for contentUri, or null when the query returns no
	 * cursor.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };

		// managedQuery ties the cursor to the activity's lifecycle.
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null,
				null);
		if (cursor != null) {

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);

		}
		return result;
	}

	public Bitmap rotateImage(Bitmap bmp, String imgPath) {

		Bitmap bitmap;
		if (bmp != null) {

			try {

				ExifInterface ei = new ExifInterface(imgPath);
				orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

			} catch (IOException e) {
				e.printStackTrace();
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
			case ExifInterface.ORIENTATION_UNDEFINED:
				break;
			default:
				break;
			}

			bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

		} else {
			bitmap = bmp;
		}
		return bitmap;

	}

	/**
	 * Expects a JSON reply whose resultCode parses as an int. Only SUCCESS (0) stores the user id,
	 * shows the saved toast, clears the updated flags and notifies miResultData.
	 */
	public void processResult(String result) {

		try {

			jb = new JSONObject(result);
			// The resultCode is sent as a string and parsed here; a non-numeric value is not
			// caught by the JSONException handler.
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			LogMessage.d("Other Driver Infor::::::::::::", "process Result:::"
					+ responseCode);
			switch (responseCode) {

			case SUCCESS:

				myPrefs = mContext.getSharedPreferences("com.jackkey",
						Context.MODE_PRIVATE);
				collisionId = myPrefs.getInt("collision_id", 0);
				prefsEditor = myPrefs.edit();
				userId = myPrefs.getString("user_id", null);

				collisionId = myPrefs.getInt("collision_id", 0);

				data.putInt("Id", collisionId);

				// A stored user id is kept; without one, the id from the reply is stored.
				if (userId != null) {

					prefsEditor.putString("user_id", userId);

				} else {
					prefsEditor.putString("user_id", jb.getString("userId"));
				}
				new DoToast(mContext, getResources().getString(
						R.string.saved_success));

				// Committed before the host is told, so the host already sees the stored user id.
				prefsEditor.commit();

				updated = false;
				update = false;

				// Throws if no listener was ever set, since miResultData is then null.
				miResultData.getOtherInfoResultData();

				break;

			default:
				// Any other code leaves fields, flags and host unchanged; the null put means
				// removal but stays uncommitted on prefsEditor here.
				prefsEditor.putString("user_id", null);
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the row from the six fields and three paths, keyed by column name, then updates the
	 * row for collisionId or inserts one, and always goes on to RunApi whatever res holds.
	 * Example: no row for the id gives an insert with collision_value "inserted"; a row whose
	 * collision_value is null is updated and marked "inserted"; a row already marked is updated
	 * without that key.
	 */
	public void Insert(CallAPIFinishedListener listener) {

		// A fresh body each save, so keys removed by a null value do not linger from an earlier
		// request.
		jObjectData = new JSONObject();
		database = DealershipApplication.openDb(mContext);
		dataHelper = DealershipApplication.getDatabaseHelper(mContext);

		myPrefs = mContext.getSharedPreferences("com.jackkey",
				Context.MODE_PRIVATE);
		// Re-read so the saved row and the request use the id now in preferences.
		collisionId = myPrefs.getInt("collision_id", 0);

		data = new Bundle();
		data.putInt("Id", collisionId);

		data.putString("collision_other_drivername", (colli_1_drivername
				.getText().toString()));

		data.putString("collision_other_driverphone",
				(colli_1_phno.getText().toString()));

		data.putString("collision_other_driverlic",
				(colli_1_driverLic.getText().toString()));

		data.putString("collision_other_driver_plate_pic",
				(colli_1_Licplate.getText().toString()));

		data.putString("collision_other_driver_insurance_co",
				(colli_1_insuranceComp.getText().toString()));

		data.putString("collision_other_driver_insurance_no_pic",
				(colli_1_policy.getText().toString()));

		// Null paths stay null in the Bundle, so a slot with no picture is saved as null.
		data.putString("collision_image6", (path6));
		data.putString("collision_image7", (path7));
		data.putString("collision_image8", (path8));

		cur = dataHelper.getOtherDriverInfoById(database, collisionId);

		// Only the first row for the id decides between update and insert.
		if (cur.moveToNext()) {

			if (cur.getString(cur.getColumnIndex("collision_value")) != null) {
				res = dataHelper.update_OtherDriverInfo(database, data, true);

			} else {

				data.putString("collision_value", "inserted");
				res = dataHelper.update_OtherDriverInfo(database, data, true);
			}

		} else {

			data.putString("collision_value", "inserted");
			res = dataHelper.insert_OtherDriverInfo(database, data, true);
		}
		// Sent even when the local write returned a failure code, since res is not tested.
		RunApi(listener);
	}

	/**
	 * Shared by all six fields; onResume removes and adds it so each field has it once.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Stores the length before the change in the field before, not the parameter of the
			// same name in onTextChanged.
			before = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit, including a setText from code while attached, marks the form as changed.
			updated = true;

		}
	};

	public static boolean CheckEditText() {

		return false;

	}

	/**
	 * Writes the copies last read by getCollection or setClear back into the fields; a null copy
	 * empties its field because setText treats null as empty text.
	 */
	public static void saveData() {

		colli_1_drivername.setText(Drivername);
		colli_1_phno.setText(PhoneNum);
		colli_1_driverLic.setText(DriverLic);
		colli_1_Licplate.setText(LicPlate);
		colli_1_insuranceComp.setText(InsuranceCompany);
		colli_1_policy.setText(Policy);

	}

	/**
	 * Resets the form from the stored row for the id now in preferences: bitmaps and pictures are
	 * cleared to the placeholder, fields and paths are refilled from the row, and stored pictures
	 * are loaded again. With no row, every field and path is emptied instead.
	 */
	public void setClear() {

		myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		collisionId = myPrefs.getInt("collision_id", 0);

		cur = dataHelper.getOtherDriverInfoById(database, collisionId);

		// Cleared first, so until the loads finish a tap on any slot opens the chooser.
		bitmap1 = null;
		bitmap2 = null;
		bitmap3 = null;

		if (cur.moveToNext()) {

			// Temporary; replaced below by the column values of the row.
			path6 = "";
			path7 = "";
			path8 = "";

			image1.setImageDrawable(null);
			image2.setImageDrawable(null);
			image3.setImageDrawable(null);

			if (image1 == null) {

				LogMessage.d("IJNside if Clearing:::::",
						"Inside if Clearing:::");
			}

			image1.setBackgroundResource(R.drawable.car_img);
			image2.setBackgroundResource(R.drawable.car_img);
			image3.setBackgroundResource(R.drawable.car_img);

			// Other Driver Information
			LogMessage.d("Other Driver Info",
					"Driver name: "
							+ TextUtils
									.isEmpty(cur.getString(cur
											.getColumnIndex("collision_other_drivername"))));

			LogMessage.i("Other Driver Info", "Driver name: "
					+ colli_1_drivername.getText().toString());

			if (TextUtils.isEmpty(cur.getString(cur
					.getColumnIndex("collision_other_drivername")))) {

				colli_1_drivername.setText("");
			} else {
				colli_1_drivername.setText(cur.getString(cur
						.getColumnIndex("collision_other_drivername")));
			}

			LogMessage.v("Other Driver Info", "Driver name: "
					+ colli_1_drivername.getText().toString());
			colli_1_phno.setText(cur.getString(cur
					.getColumnIndex("collision_other_driverphone")));

			colli_1_driverLic.setText(cur.getString(cur
					.getColumnIndex("collision_other_driverlic")));

			colli_1_Licplate
					.setText(cur.getString(cur
							.getColumnIndex("collision_other_driver_plate_pic")));
			colli_1_insuranceComp
					.setText(cur.getString(cur
							.getColumnIndex("collision_other_driver_insurance_co")));
			colli_1_policy
					.setText(cur.getString(cur
							.getColumnIndex("collision_other_driver_insurance_no_pic")));

			Drivername = cur.getString(cur
					.getColumnIndex("collision_other_drivername"));
			PhoneNum = cur.getString(cur
					.getColumnIndex("collision_other_driverphone"));
			DriverLic = cur.getString(cur
					.getColumnIndex("collision_other_driverlic"));
			LicPlate = cur.getString(cur
					.getColumnIndex("collision_other_driver_plate_pic"));
			InsuranceCompany = cur.getString(cur
					.getColumnIndex("collision_other_driver_insurance_co"));
			Policy = cur.getString(cur
					.getColumnIndex("collision_other_driver_insurance_no_pic"));

			// patharr
			String pathsix = cur.getString(cur
					.getColumnIndex("collision_image6"));
			// Unlike addImages, no DealershipApplication fallback is used here, so only paths in
			// the row come back.
			path6 = pathsix;
			String pathseven = cur.getString(cur
					.getColumnIndex("collision_image7"));

			path7 = pathseven;
			String patheight = cur.getString(cur
					.getColumnIndex("collision_image8"));

			path8 = patheight;

			// One entry a slot, null where the slot has no path, so each path keeps its slot's index.
			ArrayList<String> pathadd = new ArrayList<String>(Arrays.asList(null, null, null));
			if (pathsix != null) {

				pathadd.set(0, pathsix);
			}

			if (pathseven != null) {

				pathadd.set(1, pathseven);
			}

			if (patheight != null) {

				pathadd.set(2, patheight);
			}

			patharr = pathadd;

			// isEmpty skips both null and empty paths, where addImages skips only null entries.
			for (int i = 0; i < patharr.size(); i++) {

				if (!TextUtils.isEmpty(patharr.get(i))) {
					placeImage(patharr.get(i), i);

				}
			}

		} else {

			LogMessage.d("IJNside else Clearing:::::",
					"Inside Else Clearing:::");

			bitmap1 = null;
			bitmap2 = null;
			bitmap3 = null;

			path6 = "";
			path7 = "";
			path8 = "";

			colli_1_drivername.setText("");
			colli_1_driverLic.setText("");
			colli_1_phno.setText("");
			colli_1_Licplate.setText("");
			colli_1_insuranceComp.setText("");
			colli_1_drivername.setText("");
			colli_1_policy.setText("");

			// Looked up in the activity's view tree, so mContext must be the activity showing this
			// form.
			image1 = (ImageView) ((Activity) mContext)
					.findViewById(R.id.other_image1);
			image2 = (ImageView) ((Activity) mContext)
					.findViewById(R.id.other_image2);
			image3 = (ImageView) ((Activity) mContext)
					.findViewById(R.id.other_image3);

			image1.setImageDrawable(null);
			image2.setImageDrawable(null);
			image3.setImageDrawable(null);

			image1.setBackgroundResource(R.drawable.car_img);
			image2.setBackgroundResource(R.drawable.car_img);
			image3.setBackgroundResource(R.drawable.car_img);
		}
	}

	/**
	 * 
	 * Loads a stored image (file path or content URI) into one of the three
	 * image slots.
	 * 
	 */

	private class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Each task shows its own progress dialog, so loading three slots opens three dialogs,
		 * each closed by its own task.
		 */
		private DoProgressDialog miLoadingProgress;
		int imageCount;
		String imagepath;
		Uri selectedImage;

		@Override
		protected void onPreExecute() {

			miLoadingProgress = new DoProgressDialog(mContext);
			miLoadingProgress.show();
			super.onPreExecute();

		}

		/**
		 * Decodes the image from its content URI or file path.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			imagepath = params[0];

			selectedImage = Uri.parse(imagepath);
			Bitmap bitm = null;
			// The slot index comes as the second parameter, as placeImage passes it.
			imageCount = Integer.parseInt(params[1]);
			File file = new File(imagepath);
			String path = file.getAbsolutePath();

			if (selectedImage.toString().startsWith("content")) {

				bitm = DealershipApplication.decodeStream(file, selectedImage,
						mContext);

			} else {

				// Plain paths pass 16 here, where the other decode calls in this class pass 10.
				bitm = DealershipApplication.decodeFile(file, 16, 0);
			}

			return bitm;
		}

		/**
		 * Set bitmap to the ImageView.
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// Both branches put result in the slot of imageCount and record imagepath as given; an
			// index outside 0 to 2 changes no slot but still closes the dialog.
			if (imagepath.contains("sdcard")) {

				if (imageCount == 0) {

					bitmap1 = result;
					image1.setScaleType(FIT_XY);
					image1.setImageBitmap(result);
					firstPicture.setText(getResources().getString(
							R.string.edit_picture));
					// The path as passed in, not made absolute as in onActivityResult.
					path6 = imagepath;
				} else if (imageCount == 1) {

					bitmap2 = result;
					image2.setScaleType(FIT_XY);
					secondPicture.setText(getResources().getString(
							R.string.edit_picture));
					image2.setImageBitmap(result);
					path7 = imagepath;

				} else if (imageCount == 2) {

					bitmap3 = result;
					image3.setScaleType(FIT_XY);
					thirdPicture.setText(getResources().getString(
							R.string.edit_picture));
					image3.setImageBitmap(result);
					path8 = imagepath;

				}

			} else {

				if (imageCount == 0) {

					bitmap1 = result;
					image1.setScaleType(FIT_XY);
					firstPicture.setText(getResources().getString(
							R.string.edit_picture));
					image1.setImageBitmap(result);
					path6 = imagepath;

				} else if (imageCount == 1) {

					bitmap2 = result;
					image2.setScaleType(FIT_XY);
					secondPicture.setText(getResources().getString(
							R.string.edit_picture));
					image2.setImageBitmap(result);
					path7 = imagepath;

				} else if (imageCount == 2) {

					bitmap3 = result;
					image3.setScaleType(FIT_XY);
					thirdPicture.setText(getResources().getString(
							R.string.edit_picture));
					image3.setImageBitmap(result);
					path8 = imagepath;

				}
			}
			miLoadingProgress.dismiss();
		}
	}

	/**
	 * Called with the web service reply, which processResult parses.
	 */
	@Override
	public void onTaskFinished(String result) {
		LogMessage.d("Other Driver Info:::::::::::",
				"On Task Finished:::::");
		processResult(result);

	}

	/**
	 * Registered in onCreateView for this class's name and "OtherDriver"; any matching broadcast
	 * sets dbinsert from 1 back to 0.
	 */
	public class OtherDriverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A value other than 1 is left unchanged.
			if (dbinsert == 1) {
				dbinsert = 0;
			}
		}
	}

}
