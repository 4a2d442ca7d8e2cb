/*
 * Shows a tools screen whose icons open a calculator, a parking marker, a QR scanner and collision
 * info, and whose two flashlight icons switch the camera torch. onCreate routes every icon to the
 * single onClick switch, opens the database and reads the vehicle-profile cursor that the
 * collision tap and showPopUp consult. The camera is shared state: surfaceCreated and initCamera
 * open it, and the torch and navigation branches stop it and free it through
 * releaseCameraAndPreview. The static CAMERA_ON flag records whether the torch is meant to be lit.
 * Every screen launched here uses request 111, and an OK result from any of them finishes this
 * one.
 */
package com.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.CollisionInfo;
import com.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.scanner.CaptureActivity;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.io.IOException;

/**
 * Serves as its own surface callback and click listener, so camera lifecycle events and all icon
 * taps arrive in this class.
 */
public class Tools extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {
	RelativeLayout header;

	TextView title;

	Button back, home;
	/**
	 * Stays null until the collision icon is tapped; showPopUp treats null as no user profile.
	 */
	String userId;
	/**
	 * Vehicle-profile rows. An empty cursor means no vehicle profile exists; the collision branch
	 * replaces it and onDestroy closes it.
	 */
	Cursor cur;
	Context context;
	private ExceptionHandler miCrashHandler;
	SQLiteDatabase database;
	DatabaseHelper dataHelper;

	// camera define
	Camera cam;
	SurfaceView preview;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; initCamera binds the camera preview
	 * to it.
	 */
	SurfaceHolder mHolder;

	// flash light icon
	ImageView flashlight_off, flashlight_on;

	// camera on or off
	public static boolean CAMERA_ON = false;
	/**
	 * Holds the settings initCamera last read; the torch branch edits them and applies them back.
	 */
	Camera.Parameters params = null;
	ImageView calculator;

	ImageView collision, parkingmarker, qr_scanner_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);

		// camera preview
		preview = (SurfaceView) findViewById(R.id.PREVIEW);
		// This local hides the field of the same name; the field is assigned only when
		// surfaceCreated passes in the holder.
		final SurfaceHolder mHolder = preview.getHolder();
		mHolder.addCallback(this);

		back = (Button) findViewById(R.id.back);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);

		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.top_bg_tools);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.tools));

		context = this;
		miCrashHandler = new ExceptionHandler(Tools.this);
		// Installs the crash handler for the whole process, replacing any default handler set
		// before.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		database = DealershipApplication.openDb(Tools.this);
		dataHelper = DealershipApplication.getDatabaseHelper(Tools.this);
		// Read here so that showPopUp has a cursor before any collision tap replaces it.
		cur = dataHelper.getVehicleProfile(database);

		collision = (ImageView) findViewById(R.id.collision_icon);
		flashlight_on = (ImageView) findViewById(R.id.flashlights_on);

		flashlight_off = (ImageView) findViewById(R.id.flashlights_off);
		// The screen starts in the off state; each branch that shows one flashlight icon hides the
		// other.
		flashlight_off.setVisibility(View.VISIBLE);
		flashlight_on.setVisibility(View.GONE);

		calculator = (ImageView) findViewById(R.id.calculator);
		parkingmarker = (ImageView) findViewById(R.id.parking_marker);
		qr_scanner_icon = (ImageView) findViewById(R.id.qr_scanner_icon);

		// Google Analytics for Tools Tabs
		// ============================================================================================
		final Tracker easyTracker = EasyTracker.getInstance(this);
		// "&cd" is the screen-name field carried by the app-view hit sent next.
		easyTracker.set("&cd", "Tools Screen");
		easyTracker.send(MapBuilder.createAppView().build());
		// ============================================================================================

		flashlight_on.setOnClickListener(this);
		collision.setOnClickListener(this);
		flashlight_off.setOnClickListener(this);
		flashlight_on.setOnClickListener(this);
		calculator.setOnClickListener(Tools.this);
		qr_scanner_icon.setOnClickListener(Tools.this);
		parkingmarker.setOnClickListener(Tools.this);

		// Back is hidden, and home, which also calls onBackPressed, is the visible way out.
		back.setVisibility(View.INVISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		home.setOnClickListener(this);
	}

	/**
	 * Offers the system location settings. Cancel only dismisses the dialog, so the parking marker
	 * opens only after GPS is on and the icon is tapped again.
	 */
	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(
						"GPS is disabled in your device. Would you like to enable it?")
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
	 * Maps the display density bucket to 1 for low, 2 for medium, 3 for high and 4 for extra-high.
	 * Any other value, such as 480 dpi, matches no case and returns 0.
	 */
	public int CheckDensity() {
		int checkvalue = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		switch (densityDpi) {
		case (DisplayMetrics.DENSITY_LOW):

			checkvalue = 1;

			LogMessage.i("1", "Low Density");

			break;

		case (DisplayMetrics.DENSITY_MEDIUM):

			checkvalue = 2;
			LogMessage.i("2", "Medium Density");
			break;

		case (DisplayMetrics.DENSITY_HIGH):

			checkvalue = 3;
			LogMessage.i("3", "High Density");
			break;

		case (DisplayMetrics.DENSITY_XHIGH):

			checkvalue = 4;
			LogMessage.i("4", "X High Density");
			break;
		}

		return checkvalue;
	}

	/**
	 * Acts only while the torch flag is set: it reads the parameters, puts torch mode on that
	 * copy, then stops the preview and frees the camera.
	 */
	public void checkFlash() {
		if (CAMERA_ON) {
			params = cam.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			cam.stopPreview();
			cam.release();

		}
	}

	/**
	 * The argument is shown as the message under a fixed welcome title. "Create now" repeats the
	 * collision tap's checks in the same order: no user id opens UserProfile, an empty vehicle
	 * cursor opens VehicleProfileForm, and otherwise CollisionInfo opens.
	 */
	private void showPopUp(String title) {

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(Tools.this);
		helpBuilder.setTitle(getResources().getString(R.string.welcome));
		helpBuilder.setCancelable(false);
		helpBuilder.setMessage(title);
		helpBuilder.setPositiveButton(
				getResources().getString(R.string.create_now),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (userId == null) {
							Intent intent = new Intent(getBaseContext(),
									UserProfile.class);
							startActivityForResult(intent, 111);

						} else if (cur.getCount() == 0) {
							DealershipApplication.setVehiclePath("");
							Intent intent = new Intent(getBaseContext(),
									VehicleProfileForm.class);
							startActivityForResult(intent, 111);
						} else {
							Intent intent = new Intent(getBaseContext(),
									CollisionInfo.class);
							startActivityForResult(intent, 111);
						}

					}
				});

		helpBuilder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing but close the dialog
						dialog.cancel();
					}

				});

		// Remember, create doesn't show the dialog
		final AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The holder must be stored before initCamera, which binds the preview to mHolder. Any
			// failure, including Camera.open throwing because another app holds the camera, is
			// only printed.
			mHolder = holder;
			initCamera(); // init the camera
			cam.setPreviewDisplay(mHolder);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// cam is already null when the torch or a navigation tap has freed it, so the null check
		// guards stopPreview.
		if (cam != null)
			cam.stopPreview();

		mHolder = null;
		releaseCameraAndPreview();

	}

	/**
	 * Camera.open throws a RuntimeException when the camera is in use, and callers catch it. On
	 * success, params holds the current settings for the torch branch to change.
	 */
	public void initCamera() {
		cam = Camera.open();
		try {
			cam.setPreviewDisplay(mHolder);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// initialize params to the camera's current parameters
		params = cam.getParameters();
	}

	/**
	 * Setting cam to null after release lets later null checks tell a freed camera from a live
	 * one.
	 */
	private void releaseCameraAndPreview() {
		if (cam != null) {
			cam.release();
			cam = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes whichever cursor the collision branch opened last.
		cur.close();
		super.onDestroy();
	}
/**
 * If the torch flag is still set on return, only the icons go back to the off state; the flag
 * itself keeps its value.
 */
protected void onResume() {
		super.onResume();
		
		if (CAMERA_ON)
		{
			flashlight_off.setVisibility(View.VISIBLE);
			flashlight_on.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.home:
			onBackPressed();
			break;
		case R.id.parking_marker:
			
			// The torch is turned off and the camera freed before any check or launch for the
			// parking map.
			if (CAMERA_ON)
			{
				CAMERA_ON = false;
				flashlight_off.setVisibility(View.VISIBLE);
				flashlight_on.setVisibility(View.GONE);
			
				if (cam != null) {
					cam.stopPreview();
					releaseCameraAndPreview();
				}
			}
			
			LocationManager service = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			boolean enabled = service
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// The checks run in order: Play services installed and connected, then GPS enabled,
			// then a network connection. Each failure shows its own message and stops there.
			if (DealershipApplication.checkAppInstalledOrNot(Tools.this)
					&& DealershipApplication.isServicesConnected(Tools.this)) {
				if (enabled) {
					if (DealershipApplication.isConnection(Tools.this)) {

						Intent intent = new Intent(Tools.this,
								ParkingMarker.class);
						startActivityForResult(intent, 111);
					} else {
						new DoToast(Tools.this, getResources().getString(
								R.string.no_internet));
					}

				} else {
					showGPSDisabledAlertToUser();
				}
			} else {
				new LogMessage()
						.playServiceAlert(
								Tools.this,
								getResources()
										.getString(R.string.google_play_error),
								getResources()
										.getString(
												R.string.google_play_error_two));
			}
			break;
		case R.id.calculator:
			Intent calculatorIntent = new Intent(Tools.this, ToolsCalculator.class);
			startActivityForResult(calculatorIntent, 111);
			break;
		case R.id.collision_icon:
			SharedPreferences preferences = getSharedPreferences(
					"com.jackkey", Context.MODE_PRIVATE);
			userId = preferences.getString("user_id", null);
			// Re-read on every tap so that a profile created since onCreate is seen; showPopUp
			// relies on both values. The cursor read before is closed first.
			cur.close();
			cur = dataHelper.getVehicleProfile(database);

			// The user profile is checked before the vehicle profile, so when both are missing the
			// user-profile message is shown.
			if (userId == null) {
				showPopUp(getResources()
						.getString(R.string.dont_user_profile));
			} else if (cur.getCount() == 0) {
				showPopUp(getResources().getString(
						R.string.dont_vehicle_profile));
			} else {
				Intent settings = new Intent(getBaseContext(),
						CollisionInfo.class);
				startActivityForResult(settings, 111);
			}

			break;
		case R.id.qr_scanner_icon:
			// The torch is turned off and the camera freed before the scanner screen is started.
			if (CAMERA_ON)
			{
				CAMERA_ON = false;
				flashlight_off.setVisibility(View.VISIBLE);
				flashlight_on.setVisibility(View.GONE);
				if (cam != null) {
					cam.stopPreview();
					releaseCameraAndPreview();
				}
			}
			Intent settings = new Intent(getBaseContext(), CaptureActivity.class);
			startActivityForResult(settings, 111);
			break;

		case R.id.flashlights_on:

			// The flag is cleared before release, so onResume will not touch the icons later.
			CAMERA_ON = false;
			if (cam != null) {
				cam.stopPreview();
				releaseCameraAndPreview();
			}
			flashlight_on.setVisibility(View.GONE);
			flashlight_off.setVisibility(View.VISIBLE);

			break;
		case R.id.flashlights_off:
			// On a device without a flash, only a toast is shown and the flag keeps its value.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				CAMERA_ON = true;
				flashlight_off.setVisibility(View.GONE);
				flashlight_on.setVisibility(View.VISIBLE);
				// Frees any camera still held from the preview surface so that the Camera.open
				// call in initCamera can succeed.
				releaseCameraAndPreview();
				try {
					initCamera();
				} catch (RuntimeException e) {
					// Camera.open fails while another app holds the camera; the torch stays off.
					CAMERA_ON = false;
					flashlight_on.setVisibility(View.GONE);
					flashlight_off.setVisibility(View.VISIBLE);
					new DoToast(Tools.this, getResources().getString(
							R.string.flash_light_not_available));
					break;
				}
				// The torch lights only after the new parameters are applied and the preview
				// starts. The icons were switched beforehand, and the catch above switches them
				// back if opening fails.
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				cam.setParameters(params);
				cam.startPreview();
			} else {
				new DoToast(Tools.this, getResources().getString(
						R.string.flash_light_not_available));
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogMessage.d("Tools::::::", ":::::Inside on Activity Result::::"
				+ requestCode);
		// All launches here use request 111, so an OK result from any started screen closes this
		// screen as well.
		if (resultCode == RESULT_OK && requestCode == 111) {

			finish();

		}

	}
}
