/*
 * Home screen activity that wires six feature tiles and a customize button to one click handler,
 * records a screen view with Google Analytics, registers the device with GCM and then uploads the
 * stored user profile. onCreate fills myPrefs and stores the GCM registration id before calling
 * callAPIRequest, which reads both back. The upload runs only while the shared
 * DatabaseHelper.status flag is set, and it clears that flag. Geofence removal handlers check
 * Google Play services first, through servicesConnected. An inner receiver posts a notification
 * for each geofence broadcast and then dispatches on its action.
 */
package com.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.DatabaseHelper;
import com.nornerex.InformationMain;
import com.zenvira.DealInfo;
import com.zenvira.Deals;
import com.geofencing.GeofenceRemover;
import com.geofencing.GeofenceRequester;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.inventory.InventorySearch;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.news.News;
import com.service.ServiceDashboard;
import com.velverex.Settings;
import com.tools.Tools;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tile, so all navigation is decided in onClick by
 * view id.
 */
public class Main extends Activity implements View.OnClickListener {
	private RelativeLayout service, deals, information, news, tools, inventory;
	private Button customize;
	private TextView serviceText, dealsText, infoText, newsText, toolsText, inventoryText;
	private ExceptionHandler miCrashHandler;
	private SharedPreferences myPrefs;
	private GeofenceRequester mGeofenceRequester;
	private GeofenceRemover mGeofenceRemover;
	/**
	 * Holds the one-id list built by the most recent unregister click, for example ["1"] after
	 * onUnregisterGeofence1Clicked.
	 */
	private List<String> mGeofenceIdsToRemove;
	private DealershipApplication application;
	private String userId;
	/**
	 * The cursor, database and helper are assigned in callAPIRequest, not in onCreate.
	 */
	private Cursor miCursor;
	private SQLiteDatabase database;
	private DatabaseHelper dataHelper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Installed as the default handler, it receives uncaught exceptions from every thread, not
		// only the UI thread.
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		
		application = (DealershipApplication)this.getApplicationContext();
		
		// Being offline only shows a warning here; setup continues, and the deals, inventory and
		// news tiles check the connection again when clicked.
		if(!DealershipApplication.isConnection(this)) {
			new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
		}
		
		customize = (Button)findViewById(R.id.customize);
		customize.setVisibility(RelativeLayout.VISIBLE);
		service = (RelativeLayout)findViewById(R.id.mainservice);
		deals = (RelativeLayout)findViewById(R.id.deals);
		information = (RelativeLayout)findViewById(R.id.information);
		news = (RelativeLayout)findViewById(R.id.news_updates);
		tools = (RelativeLayout)findViewById(R.id.tools);
		inventory = (RelativeLayout)findViewById(R.id.inventory);
		
		serviceText = (TextView)findViewById(R.id.serviceText);
		dealsText = (TextView)findViewById(R.id.dealsText);
		infoText = (TextView)findViewById(R.id.infoText);
		newsText = (TextView)findViewById(R.id.newsText);
		toolsText = (TextView)findViewById(R.id.toolsText);
		inventoryText = (TextView)findViewById(R.id.inventoryText);
		
		application.changeLabelTypeface(serviceText, dealsText, infoText, newsText, toolsText, inventoryText);
		
		//Get Tracker.
        Tracker easyTracker = EasyTracker.getInstance(this);
        //Set Screen name.
        easyTracker.set("&cd", getResources().getString(R.string.home_screen));
        easyTracker.send(MapBuilder.createAppView().build());
		 
		service.setOnClickListener(this);
		customize.setOnClickListener(this);
		deals.setOnClickListener(this);
		information.setOnClickListener(this);
		news.setOnClickListener(this);
		tools.setOnClickListener(this);
		inventory.setOnClickListener(this);
		
		mGeofenceRequester = new GeofenceRequester(this);
		mGeofenceRemover = new GeofenceRemover(this);
		
		// Both checks run before any GCM registration call in this method.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		String regId = GCMRegistrar.getRegistrationId(this);
		
		// Preferences are stored in the "com.jackkey" file, which callAPIRequest reads for
		// user_id, push_noti and reg_id.
		myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		SharedPreferences.Editor PrefsEditor = myPrefs.edit();
		 
		// The id is stored even when it is empty, and the profile upload later reads it back as
		// its token.
		PrefsEditor.putString("reg_id", regId);
		PrefsEditor.commit();
		 
		// An empty id means the device has no GCM registration yet, so registration with the app's
		// sender id is started.
		if (regId.equals("")) {
			GCMRegistrar.register(this, DealershipApplication.SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				(new DoToast(getApplicationContext(), "Already registered with GCM")).show();
			}
		}
		
		// Must come after myPrefs is assigned above, because the upload reads its values from
		// there.
		callAPIRequest();
	}
	
	/**
	 * Sends the first stored profile row for the saved user to the server at most once per setting
	 * of DatabaseHelper.status; with no saved user_id, or no matching row, nothing is sent.
	 */
	private void callAPIRequest() {
		
		userId = myPrefs.getString("user_id", null);
		
		database = DealershipApplication.openDb(this);
		
		dataHelper = DealershipApplication.getDatabaseHelper(this);
		
		if(DatabaseHelper.status) {
			// The flag is cleared before the upload, so a later onCreate does not send the profile
			// again unless something sets it back to true.
			DatabaseHelper.status = false;
			
			if(userId != null) {
				
				System.out.println("UserId : " + userId);
				
				miCursor = dataHelper.getUserProfileById(database, userId);
				
				Log.v("Main Activity", "Coursor Count::::: "+miCursor.getCount());
				
				// Nonzero means enabled: a stored 1 gives true, while 0 or a missing key gives
				// false.
				Boolean pushNotiFlag = myPrefs.getInt("push_noti", 0) != 0;
				
				// moveToNext moves from before the first row onto row 0, so only the first
				// matching profile row is sent.
				if(miCursor.getCount() > 0 && miCursor.moveToNext()) {
					String firstName = miCursor.getString(miCursor.getColumnIndex("fname"));
					String lastName = miCursor.getString(miCursor.getColumnIndex("lname"));
					String phoneNo = miCursor.getString(miCursor.getColumnIndex("phone"));
					String email = miCursor.getString(miCursor.getColumnIndex("email"));
					String address = miCursor.getString(miCursor.getColumnIndex("address"));
					String zipcode = miCursor.getString(miCursor.getColumnIndex("zipcode"));
					
					JSONObject jObjectData = new JSONObject();
					try {
						// userId is non-null on this path, so the payload is built for
						// UPDATE_USER_PROFILE with the stored push flag.
						if (userId != null) {
							jObjectData.put("webservice", DealershipApplication.UPDATE_USER_PROFILE);
							jObjectData.put("pushNotifFlag", pushNotiFlag);
						} 
						else {
							jObjectData.put("webservice", DealershipApplication.ADD_USER_PROFILE);
							jObjectData.put("pushNotifFlag", true);
						}
						jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
						
						if (userId != null) {
									jObjectData.put("userId", userId);
								}
						jObjectData.put("firstName", firstName);
						jObjectData.put("lastName", lastName);
						jObjectData.put("phoneNumber", phoneNo);
						jObjectData.put("email", email);
						jObjectData.put("address", address);
						jObjectData.put("postalCode", zipcode);
						jObjectData.put("userName", "");
						jObjectData.put("password", "");
						// This is the value that onCreate stored, so it may be an empty string
						// right after a first registration request.
						String registrationId = myPrefs.getString("reg_id", null);
						jObjectData.put("device", "Android");
						jObjectData.put("token", registrationId);
						
						// Called only after every field has been put without a JSONException.
						DealershipApplication.setPushStatus();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					(new CallAPI(this, false)).execute(jObjectData.toString());
				}
				// The cursor is only opened inside this userId check, so it is closed here as
				// well.
				miCursor.close();
			}
		}
	}
	
	/**
	 * Being a non-static inner class, it needs an enclosing Main instance, which it uses for
	 * Main.this.getString in the invalid-action branch.
	 */
	public class GeofenceSampleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's data URI text is used as both the ticker and the body of the
			// notification.
			Uri temp = intent.getData();
			
			int icon = R.drawable.launch_icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(icon, temp.toString(), when);
			
			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, DealInfo.class);
			notificationIntent.putExtra("push_home", true);
			
			// If DealInfo is already in the task, it is brought to the front and the activities
			// above it are cleared, rather than a new instance being stacked.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// Request code 0 and flags 0 mean every notification from here shares one
			// PendingIntent identity.
			PendingIntent intents = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			
			notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(temp.toString()).setWhen(when).setContentTitle(title).setContentText("Received Geofencing " + temp.toString()).setContentIntent(intents).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// The fixed id 0 makes each new notification replace the previous one rather than add
			// another.
			notificationManager.notify(0, notification);
			
			// TextUtils.equals accepts null, so an intent with no action falls through to the
			// invalid-action branch.
			final String action = intent.getAction();
			if(TextUtils.equals(action, "com.geofencing.android.geofence.ACTION_GEOFENCES_ERROR")) {
				handleGeofenceError(context, intent);
			} else if(TextUtils.equals(action, "com.geofencing.android.geofence.ACTION_GEOFENCES_ADDED")
					|| TextUtils.equals(action, "com.geofencing.android.geofence.ACTION_GEOFENCES_DELETED")) {
				handleGeofenceStatus(context, intent);
			} else if(TextUtils.equals(action, "com.geofencing.android.geofence.ACTION_GEOFENCE_TRANSITION")) {
				handleGeofenceTransition(context, intent);
			} else {
				LogMessage.e("Geofence Detection", Main.this.getString(R.string.invalid_action_detail, action));
				Toast.makeText(context, R.string.invalid_action, Toast.LENGTH_LONG).show();
			}
			
		}
		
		private void handleGeofenceStatus(Context context, Intent intent) {
			
		}

		private void handleGeofenceTransition(Context context, Intent intent) {
			
		}

		private void handleGeofenceError(Context context, Intent intent) {
			// The status text comes from the intent extra and is both logged and shown to the
			// user.
			String msg = intent.getStringExtra("com.geofencing.android.geofence.EXTRA_GEOFENCE_STATUS");
			LogMessage.e("Geofence Detection", msg);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}

	}
	
	/* check Google Play services availability */
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(resultCode == ConnectionResult.SUCCESS) {
			LogMessage.d("Geofence Detection", getString(R.string.play_services_available));
			
			return true;
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
			if(errorDialog != null) {
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);
				errorFragment.show(getFragmentManager(), "Geofence Detection");
			}
			
			return false;
		}
	}
	
	/**
	 * Static and given a public no-argument constructor, as the framework requires to create a
	 * DialogFragment.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;
		
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}
		
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}
	
	/**
	 * Removes every geofence registered through the requester's PendingIntent. An
	 * UnsupportedOperationException is reported with the remove_geofences_already_requested_error
	 * message.
	 */
	public void onUnregisterByPendingIntentClicked(View view) {
		if(servicesConnected()) {
			try {
				mGeofenceRemover.removeGeofencesByIntent(mGeofenceRequester.getRequestPendingIntent());
			} catch(UnsupportedOperationException e) {
				Toast.makeText(this, R.string.remove_geofences_already_requested_error, Toast.LENGTH_LONG).show();
			}
        }
	}
	
	/**
	 * Removes only the geofence with the fixed id "1"; an IllegalArgumentException is just logged.
	 */
	public void onUnregisterGeofence1Clicked(View view) {
		mGeofenceIdsToRemove = Collections.singletonList("1");
		if(servicesConnected()) {
			try {
				mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}catch(UnsupportedOperationException e) {
				Toast.makeText(this, R.string.remove_geofences_already_requested_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Same as the handler above, but for the geofence id "2".
	 */
	public void onUnregisterGeofence2Clicked(View view) {
		mGeofenceIdsToRemove = Collections.singletonList("2");
		if(servicesConnected()) {
			try {
				mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}catch(UnsupportedOperationException e) {
				Toast.makeText(this, R.string.remove_geofences_already_requested_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void onRegisterGeoFencing(double latitude, double longitude,
            float radius, int duration) {
		if(servicesConnected()) {
			
		}
	}

	/**
	 * The deals, inventory and news tiles check for a connection at click time and show the
	 * no_internet toast instead of opening their screen; the other tiles open their screen without
	 * this check.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.deals:	
				if(DealershipApplication.isConnection(Main.this)) {
					
					Intent dealIntent = new Intent(Main.this,Deals.class);
					startActivity(dealIntent);
				}
				else {
					new DoToast(Main.this, getResources().getString(R.string.no_internet));
				}
				break;
		case R.id.customize:
				Intent setting = new Intent(Main.this, Settings.class);
				startActivity(setting);
				break;
		case R.id.mainservice:
				Intent service = new Intent(Main.this, ServiceDashboard.class);
				startActivity(service);
				break;
		case R.id.inventory:
				if(DealershipApplication.isConnection(Main.this)) {
					Intent inventoryIntent = new Intent(Main.this, InventorySearch.class);
					startActivity(inventoryIntent);
				}
				else {
					new DoToast(Main.this, getResources().getString(R.string.no_internet));
				}
				break;
		case R.id.information:
				Intent informationIntent = new Intent(getBaseContext(), InformationMain.class);
				startActivity(informationIntent);
				break;
		case R.id.news_updates:
				if(DealershipApplication.isConnection(Main.this)) {
					Intent newsIntent = new Intent(getBaseContext(), News.class);
					startActivity(newsIntent);
				}
				else {
					new DoToast(Main.this, getResources().getString(R.string.no_internet));
				}
				break;
		case R.id.tools:
				Intent toolsIntent = new Intent(getBaseContext(), Tools.class);
				startActivity(toolsIntent);
				break;
		}

	}
}
