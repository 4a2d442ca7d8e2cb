/*
 * Holds app-wide state in static fields that every screen reads and writes: one lazily made
 * DatabaseHelper, the per-key save and home flags, the eight collision photo paths and a vehicle
 * photo path. onCreate resets them all when the process starts, so nothing carries over from an
 * earlier run. The static helpers check the network, the SIM and Google Play services, and decode
 * pictures. The two instance methods cache typefaces and apply them to header and label views.
 */
package com.jackkey;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The application class: app-wide settings, the shared database, device checks and the state
 * the screens hand to one another (save and home flags, collision photo paths).
 */
public class DealershipApplication extends Application {

	// Names of the web services, sent as the "webservice" value of each request.
	public static final String ADD_USER_PROFILE = "addUserProfile";
	public static final String UPDATE_USER_PROFILE = "updateUserProfile";
	public static final String SERVICE_REQUEST = "submitServiceRequest";
	public static final String SERVICE_FEEDBACK = "submitServiceFeedback";
	public static final String QUOTE_REQUEST = "submitQuoteRequest";
	public static final String ALL_DEAL_REQUEST = "getAllDeals";
	public static final String GET_DEAL_BY_CATEGORY = "getDealByCategory";
	public static final String GET_DEAL_BY_ID = "getDealById";
	public static final String GET_NEWS = "getNews";
	public static final String INV_GET_MAKE = "GetInventoryMake";
	public static final String INV_GET_MODEL = "GetInventoryModel";
	public static final String INV_GET_YEAR = "GetInventoryYear";
	public static final String INV_GET_YEAR_ALL = "GetInventoryYearAll";
	public static final String INV_REQUEST_INFO = "SubmitInventoryRequestInfo";
	public static final String INV_SEARCH = "GetInventorySearch";

	// Field types for com.widget.Validate.validateField.
	public static final int VALIDATE_ALPHA_NUM = 1;
	public static final int VALIDATE_EMAIL = 2;
	public static final int VALIDATE_PHONE = 3;
	public static final int NUMBER_ONLY = 4;

	// The most vehicles a user keeps.
	public static final int VEHICLE_LIST_COUNT = 5;

	// The sender id the app registers with for push messages.
	public static final String SENDER_ID = "100000000001";

	// The package of Google Play services.
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * getDatabaseHelper makes it on first use and keeps it for the life of the process, so every
	 * screen shares one helper.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * A key with no entry reads as false, so a flag that was cleared and one that was never set
	 * look the same.
	 */
	private static HashMap<String, Boolean> saveStatus = new HashMap<String, Boolean>();
	private static HashMap<String, Boolean> homeStatus = new HashMap<String, Boolean>();
	private static String path1, path2, path3, path4, path5, path6, path7, path8;
	private static String vehiclePath;
	private static int currentCollision;
	private static boolean pushStatus;

	private Typeface headerTypeface;
	private Typeface labelTypeface;

	@Override
	public void onCreate() {
		super.onCreate();
		// A new process starts with no app-wide state.
		databaseHelper = null;
		saveStatus = new HashMap<String, Boolean>();
		homeStatus = new HashMap<String, Boolean>();
		clearPaths();
		vehiclePath = null;
		currentCollision = 0;
		pushStatus = false;
	}

	/** True when a network connection is up. */
	public static boolean isConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/** True when the SIM is ready, so a call can be placed. */
	public static boolean checkSimCardStatus(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than ready, such as absent or locked, gives false.
		return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** True when Google Play services is installed. */
	public static boolean checkAppInstalledOrNot(Context context) {
		try {
			// This only checks that the package is present; isServicesConnected checks that it can
			// be used.
			context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when Google Play services is available for use. */
	public static boolean isServicesConnected(Context context) {
		// Any result other than SUCCESS, such as a version that needs an update, gives false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/** The one database helper of the app. */
	public static DatabaseHelper getDatabaseHelper(Context context) {
		if (databaseHelper == null) {
			// The application context is used, so the helper never holds on to the activity that
			// asked for it first.
			databaseHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return databaseHelper;
	}

	/** The app's database, open for writing. */
	public static SQLiteDatabase openDb(Context context) {
		// The first call creates or upgrades the file; SQLiteOpenHelper keeps the opened database,
		// so later calls get the same one.
		return getDatabaseHelper(context).getWritableDatabase();
	}

	/** Whether the step saved under key must reload its data. */
	public static boolean getSaveStatus(String key) {
		Boolean status = saveStatus.get(key);
		// A key that was never set reads as false.
		return status != null && status;
	}

	public static void setSaveStatus(String key, boolean status) {
		saveStatus.put(key, status);
	}

	/** Whether the screen named by key was asked to go back to the home screen. */
	public static boolean getHomeStatus(String key) {
		Boolean status = homeStatus.get(key);
		return status != null && status;
	}

	public static void setHomeStatus(String key, boolean status) {
		homeStatus.put(key, status);
	}

	/** The photo path of the vehicle being edited. */
	public static void setVehiclePath(String path) {
		vehiclePath = path;
	}

	/** The collision report step last saved. */
	public static void setCurrentCollision(int step) {
		currentCollision = step;
	}

	/** Notes that the push settings were handed to the server in this run. */
	public static void setPushStatus() {
		pushStatus = true;
	}

	// Photo paths of the collision report: 1 to 5 for the accident, 6 to 8 for the other driver.
	public static String getPath1() { return path1; }
	public static String getPath2() { return path2; }
	public static String getPath3() { return path3; }
	public static String getPath4() { return path4; }
	public static String getPath5() { return path5; }
	public static String getPath6() { return path6; }
	public static String getPath7() { return path7; }
	public static String getPath8() { return path8; }
	public static void setPath1(String path) { path1 = path; }
	public static void setPath2(String path) { path2 = path; }
	public static void setPath3(String path) { path3 = path; }
	public static void setPath4(String path) { path4 = path; }
	public static void setPath5(String path) { path5 = path; }
	public static void setPath6(String path) { path6 = path; }
	public static void setPath7(String path) { path7 = path; }
	public static void setPath8(String path) { path8 = path; }

	/** Forgets all collision photo paths, for a new report. */
	public static void clearPaths() {
		// The chained assignment sets all eight paths to null and leaves vehiclePath as it was.
		path1 = path2 = path3 = path4 = path5 = path6 = path7 = path8 = null;
	}

	/**
	 * Decodes the picture behind a content address through the ContentResolver. The file is not
	 * read (it is only the address as a path). Null when the picture can't be read.
	 */
	public static Bitmap decodeStream(File file, Uri uri, Context context) {
		// The stream is closed in finally even when decoding fails, and any exception, such as a
		// picture that can't be found, gives null.
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Decodes a picture file, keeping one pixel in sampleSize along each side. The last argument
	 * is 0 at every call and is not used. Null for a missing or unreadable file.
	 */
	public static Bitmap decodeFile(File file, int sampleSize, int unused) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sampleSize of 4 keeps one pixel in four along each side, which is a sixteenth of the
		// pixels; values below 1 are treated as 1.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** Gives the header views (title, buttons) the app's header typeface. */
	public void changeTypeface(TextView... views) {
		// The typeface is made once per application object and reused for every screen's header.
		if (headerTypeface == null) {
			headerTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		}
		for (TextView view : views) {
			view.setTypeface(headerTypeface);
		}
	}

	/** Gives the home screen's six section labels their typeface. */
	public void changeLabelTypeface(TextView... views) {
		if (labelTypeface == null) {
			labelTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		}
		for (TextView view : views) {
			view.setTypeface(labelTypeface);
		}
	}
}
