package com.tools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.ExceptionHandler;
import com.widget.JSONReader;
import com.widget.LogMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Lets the user pick a point on the map, starting at the current position. It returns latitude,
 * longitude and the looked-up address with RESULT_OK.
 */
public class MapScreen extends FragmentActivity implements
		GoogleMap.OnMapClickListener,View.OnClickListener,LocationListener, 
	    GooglePlayServicesClient.ConnectionCallbacks,
	    GooglePlayServicesClient.OnConnectionFailedListener, 	JSONReader.GetUserAddress{

	// Global constants
	/*
	 * Define a request code to send to Google Play services This code is
	 * returned in Activity.onActivityResult
	 */
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 20000;
	/*
	 * Constants for location update parameters
	 */
	public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5L;
	public static final long MIN_TIME_BW_UPDATES = 5000L;

	// Update interval in milliseconds
	int UPDATE_INTERVAL_IN_MILLISECONDS = 0;
	// A fast frequency ceiling in milliseconds
	int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 0;

	// A request to connect to Location Services
	private LocationRequest mLocationRequest;

	// Stores the current instantiation of the location client in this object
	private LocationClient mLocationClient;

	private ExceptionHandler miCrashHandler;
	private GoogleMap mMap;

	// Handles to UI widgets
	private TextView title;
	private Button back,marklocator;
	private DealershipApplication application;

	private RelativeLayout loadingView;

	private Context mContext;

	private String addressText;

	// Holds the current location
	private CameraPosition cameraPosition;
	private Location location;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		application = (DealershipApplication)getApplicationContext();
		
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.sheltersview)).getMap();
		mMap.setOnMapClickListener(this);
		mMap.setMyLocationEnabled(true);
		mContext = this;
		// Define an object that holds accuracy and frequency parameters
		mLocationRequest = LocationRequest.create();
		// Set the update interval
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the interval ceiling
		mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);

		// Create a new location client, using the enclosing class to handle
		// callbacks.
		mLocationClient = new LocationClient(this, this, this);

		mLocationClient.connect();
		loadingView = (RelativeLayout) findViewById(R.id.loading);
		// Stays visible until the first fix in onLocationChanged hides it.
		loadingView.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.mapviewtitle);
		title.setText(getResources().getString(R.string.location));
		marklocator = (Button) findViewById(R.id.marklocator);
		marklocator.setTextColor(Color.WHITE);
		back = (Button) findViewById(R.id.mapback);
		back.setVisibility(View.VISIBLE);
		application.changeTypeface(title,back);
		
		back.setText(getResources().getString(R.string.back));

		back.setOnClickListener(this);
		marklocator.setOnClickListener(this);
		miCrashHandler = new ExceptionHandler(mContext);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		saveLogReport("Map Screen : Starting:");
	}

	private void initViews() {
		try {
			LatLng latLng = getUserPresentLocation();
			if (latLng != null) {

				
				// Clearing first keeps a single marker on the map.
				mMap.clear();
				cameraPosition = new CameraPosition.Builder().target(latLng)
						.zoom(14.2f).bearing(360).tilt(15f).build();

				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
					
				mMap.addMarker(new MarkerOptions()
						.position(latLng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_red)));
				
				// The located position becomes the answer if the user never taps the map.
				latitude = latLng.latitude;
				longitude = latLng.longitude;


			} else {
				saveLogReport("Inside Could not Get Location::");
				LogMessage.d("Map Screen::::::", "::Could not Get Location:");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the map's own my-location layer, then the last fix from onLocationChanged. Returns
	 * null when neither exists.
	 */
	private LatLng getUserPresentLocation() {
		LatLng myPosition = null;
		try {
			saveLogReport("Inside Trying to get User Location::");

			Location loc = mMap.getMyLocation();

			if (loc != null) {

				saveLogReport("Inside we got User Location::from Default Google Map::");
				LogMessage.i("Parking Marker:::", "Parking Marker:::::::::");
				myPosition = new LatLng(loc.getLatitude(), loc.getLongitude());

			} else if (location != null) {
				saveLogReport("Inside we got User Location::from Location Class::");
				LogMessage.i("Parking Marker:::",
						"Inside Gps Default Location:::::::::");

				myPosition = new LatLng(location.getLatitude(),
						location.getLongitude());
			} else {
				saveLogReport("Inside we could not get User Location::");
			}
		} catch (Exception e) {

			e.printStackTrace();
			saveLogReport("Getting Exception at Get User Present Location::"+e.getMessage());
		}

		return myPosition;
	}



	/**
	 * The point handed back to the caller. initViews sets it to the located position and each map
	 * tap overwrites it. Both stay 0.0 until one of these happens.
	 */
	double latitude,longitude,lat,lng;
	@Override
	public void onMapClick(LatLng point) {
		if (point != null) {
			try {
				latitude=point.latitude;
				longitude=point.longitude;
				// Same single-marker rule as initViews: the old marker goes before the tapped
				// point gets one.
				mMap.clear();
				mMap.addMarker(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_red)));
						
			
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.marklocator:

			
				LogMessage.d("Map Screen:::::","On Click Called:::");
				String link = mContext.getResources().getString(
						R.string.location_address);
				// The resource text gets "lat,lng&sensor=false" appended. For latitude 12.5 and
				// longitude 77.25 the result is link + "12.5,77.25&sensor=false".
				String REVERSEGEOCODE_URL = new StringBuilder(link).append(latitude).append(",")
						.append(longitude).append("&sensor=false").toString();

				// The reader looks up the address and reports back through getUserAddress
				@SuppressWarnings("unused")
				JSONReader obj = new JSONReader(this,this,REVERSEGEOCODE_URL);

			break;

		case R.id.mapback:
			stopGPS();
			setResult(RESULT_CANCELED);
			// Leaving this way returns no coordinates.
			finish();
			break;

		}
	}

	

	/**
	 * 
	 * This Method will save the log messages
	 * 
	 */
	private void saveLogReport(String message) {
		// Entries are written only while external storage is mounted. Otherwise the message is
		// dropped.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			BufferedWriter buf = null;
			File sdCard, gpxfile, dir;
			try {

				sdCard = Environment.getExternalStorageDirectory();
				
				String timeStamp = DateFormat.getDateTimeInstance()
						.format(new Date());
				
				 dir = new File(sdCard.getAbsolutePath() + "/"
						+ mContext.getResources().getString(R.string.app_name)
						+ "/log");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				gpxfile = new File(dir, "MarkingLocation.txt");

				// Append mode keeps earlier entries. Each call adds one line to <external
				// storage>/<app_name>/log/MarkingLocation.txt, with the timestamp followed
				// directly by the message.
				buf = new BufferedWriter(new FileWriter(gpxfile, true));
				buf.append("Marking Location Log at::" + timeStamp + message);
				buf.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed whether or not the write went through.
				try {
					if (buf != null)
						buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


	// Define the callback method that receives location updates
   @Override
   public void onLocationChanged(Location location) {
       if(location!=null){
    	   saveLogReport("Map Screen : ON Location Changed::Location Points:::::::::"+location.getLatitude() + " : " + location.getLongitude());
    	   LogMessage.d("User Location FInder:::", "Location Points:::::::::"+location.getLatitude() + " : " + location.getLongitude());
    	   // Stored before initViews because getUserPresentLocation falls back to this field when
    	   // the map has no my-location fix yet.
    	   this.location = location;
    	   initViews();
    	   // Only the first non-null fix is used. stopGPS removes the updates, disconnects and
    	   // drops the client, so later fixes never re-centre the camera or move the marker.
    	   stopGPS();
    	   if (loadingView != null) {
   			loadingView.setVisibility(View.INVISIBLE);
   		}
    	   
       }

   }
   
   @Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			try {

				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {

				// Log the error
				e.printStackTrace();
			}
		}
	}

   @Override
   public void onConnected(Bundle hint) {
	   saveLogReport("Map Screen : Location Service Connected:::");
       // Updates are requested here rather than after connect() in onCreate because the client
       // must be connected first. A stop before the connection came has dropped the client.
       if (mLocationClient != null)
    	   mLocationClient.requestLocationUpdates(mLocationRequest, this);
   }

   @Override
   public void onDisconnected() {
	   saveLogReport("Map Screen : Location Service Dis Connected:::");    
	   stopGPS();
   }
   
   /**
    * Clearing the Location Services
    */
   public void stopGPS() {

		try {
			saveLogReport("Map Screen : Stoping GPS:::");
			// stopGPS is reached from the back button, onBackPressed, onDestroy, onDisconnected
			// and the first fix. Once both fields are null, repeat calls only write the log line.
			if(mLocationClient!=null){
				if(mLocationClient.isConnected()){
				saveLogReport("Map Screen : Removing Updates:::");

				mLocationClient.removeLocationUpdates(this);	
				mLocationClient.disconnect();
				mLocationClient =null;
				}else{
					mLocationClient.disconnect();
					mLocationClient =null;
				}
			}
			
			if(mLocationRequest!=null){
				saveLogReport("Map Screen : Removing Request:::");
				mLocationRequest = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Play services resolved the failed connection: the client connects again.
		if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
			mLocationClient.connect();
		}
	}

	@Override
	protected void onDestroy() {
		saveLogReport("Map Screen : On Destroy::");
		stopGPS();
		super.onDestroy();
	}
	@Override
	 public void onBackPressed() {
		saveLogReport("Map Screen : On Back::");
		stopGPS();
		super.onBackPressed();
	}

	
	
				
	/**
	 * A null or empty address becomes "", so the "address" extra is never null. The coordinates
	 * are returned with RESULT_OK even when no address came back.
	 */
	@Override
	public void getUserAddress(String address) {

		if (address != null) {
			if (!TextUtils.isEmpty(address)) {
				addressText = address;
				
			} else{
				addressText = "";
			}

		} else{
			addressText = "";
		}
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("latitude",latitude);
		returnIntent.putExtra("longitude",longitude);
		returnIntent.putExtra("address",addressText);
		setResult(RESULT_OK,returnIntent);  
		finish();
	}
}
