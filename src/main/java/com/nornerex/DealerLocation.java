/*
 * Shows a map centred on one of several fixed coordinates chosen by the "mapviewfrom" extra, and
 * turns a tap on the marker's info window into a directions page. onCreate places the marker and
 * connects a location client. onConnected then requests high-accuracy updates, and
 * onLocationChanged keeps the first non-null fix and calls stopGPS. On a tap,
 * getUserLocationAndCallDirection takes the map's own location or that stored fix and asks
 * JSONReader to turn it into an address. getUserAddress passes the result to callIntent, which
 * opens MyWebView for request 111. Lifecycle steps and location events are appended to a log file
 * on external storage.
 */
package com.nornerex;

import android.content.Intent;
import android.content.IntentSender;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.tools.MyWebView;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.JSONReader;
import com.widget.LogMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

public class DealerLocation extends FragmentActivity implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener, LocationListener,
														GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, JSONReader.GetUserAddress {
	
	private DealershipApplication application;
	/** Header Title **/
	private TextView titleText;
	/** Back Button **/
	private Button btnBack;
	private Button btnHome;
	/**
	 * Holds the "from" extra; it only selects the header background in onCreate.
	 */
	private String viewFrom;
	private RelativeLayout headerView;
	private GoogleMap mapView;
	/**
	 * Set only by a matching branch in onCreate; with no match both stay 0.0.
	 */
	private double latitude = 0.0, longitude = 0.0;
	private LatLng miLatLng;
	/**
	 * Directions URL built by callIntent; if no key matches there, it keeps its earlier value.
	 */
	private String dataString;
	private String userAddress = "";
	/**
	 * Passed to startResolutionForResult and matched again in onActivityResult to reconnect after
	 * Play services resolves a failure.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 20000;
	
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	/**
	 * Both intervals stay 0 ms and are copied into every LocationRequest built in onCreate.
	 */
	private int UPDATE_INTERVAL_IN_MILLISECONDS = 0;
	private int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 0;
	/**
	 * Last fix from onLocationChanged, used when the map's own my-location layer has none.
	 */
	private Location location;
	/**
	 * Key read in onCreate and read again by callIntent to pick the destination string, so both
	 * if-chains must list the same keys.
	 */
	private String mapViewFrom;
	private Intent intent;
	
	private ExceptionHandler miCrashHandler;
	
	/** Field Tag **/
	private static final String TAG = "Dealer Location::";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dealer_location);
	    
	    // Cached so both extras below are read from the same intent.
	    intent = getIntent();
	    /** Create a new global exception handler for this activity **/
		miCrashHandler = new ExceptionHandler(DealerLocation.this);
		/** Install it as the default uncaught exception handler **/
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
	    
	    /** Reference to Application class**/
	    application = (DealershipApplication) getApplicationContext();
	    /** Reference to Header Layout **/
		headerView = (RelativeLayout) findViewById(R.id.mainheader);
		/** Reference to Header Title field **/
		titleText = (TextView) findViewById(R.id.title);
		/** Reference to Back Button **/
		btnBack = (Button) findViewById(R.id.back);
		// The back button is shown, given its label and routed to onClick like the home button.
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(getResources().getString(R.string.back));
		btnBack.setOnClickListener(this);
		/** Reference to Home button **/
		btnHome = (Button) findViewById(R.id.home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);
		/** Setting the Header Title **/ 
		titleText.setText(getResources().getString(R.string.location));
		// Default header; the "from" extra below may replace it.
		headerView.setBackgroundResource(R.drawable.top_bg_info);
		
		// Matching is case-insensitive: the parking-marker string selects the parking header,
		// "tools" selects the tools header, and any other value keeps the info header.
		if(intent != null && intent.hasExtra("from")) {
			viewFrom = intent.getStringExtra("from");
			if(viewFrom != null && !TextUtils.isEmpty(viewFrom)) {
				if(viewFrom.equalsIgnoreCase(getResources().getString(R.string.parkingmarker)))
					headerView.setBackgroundResource(R.drawable.top_bg_parking);
				if(viewFrom.equalsIgnoreCase("tools"))
					headerView.setBackgroundResource(R.drawable.top_bg_tools);
			}
		}
		
		/** Changing the Type Styele to Title **/
		application.changeTypeface(titleText, btnBack);
		
		// The map from the layout fragment is used directly by every branch below.
		mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		// Every branch repeats the same steps with its own coordinates and marker strings. An
		// absent or unknown key leaves the map unmoved, adds no marker and creates no location
		// client.
		if(intent != null && intent.hasExtra("mapviewfrom")) {
			mapViewFrom = intent.getStringExtra("mapviewfrom");
			LogMessage.v(TAG, "From View:::" + mapViewFrom);
			if(mapViewFrom != null && !TextUtils.isEmpty(mapViewFrom)) {
				if(mapViewFrom.equalsIgnoreCase("autogroup")) {
					latitude = 32.290081;
					longitude = -106.774506;
					miLatLng = new LatLng(latitude, longitude);
					// Zoom 12, tilt 0 and bearing 0 around the fixed point.
					CameraPosition miCameraPosition = new CameraPosition(miLatLng, 12, 0, 0);
					// Enabling the my-location layer is what lets getMyLocation later return a
					// fix.
					mapView.setMyLocationEnabled(true);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					mapView.addMarker(new MarkerOptions()
						.position(miLatLng)
						.title(getResources().getString(R.string.dealer_name_info))
						.snippet(getResources().getString(R.string.dealer_address))
						.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_red)).visible(true));
					// A tap on the marker's info window goes to onInfoWindowClick.
					mapView.setOnInfoWindowClickListener(this);
					/** Request for Location Service **/
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
					// The activity is both the connection callback and the failure listener;
					// connect returns at once and onConnected or onConnectionFailed follows.
					mLocationClient = new LocationClient(DealerLocation.this, DealerLocation.this, DealerLocation.this);
					mLocationClient.connect();
				} else if(mapViewFrom.equalsIgnoreCase("nissan")) {
					// Same steps as the branch above, with this key's coordinates and its "_n"
					// title and address strings.
					latitude = 32.261622;
					longitude = -106.757882;
					miLatLng = new LatLng(latitude, longitude);
					CameraPosition miCameraPosition = new CameraPosition(miLatLng, 12, 0, 0);
					mapView.setMyLocationEnabled(true);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					mapView.addMarker(new MarkerOptions()
						.position(miLatLng)
						.title(getResources().getString(R.string.dealer_name_info_n))
						.snippet(getResources().getString(R.string.dealer_address_n))
						.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_red)).visible(true));
					mapView.setOnInfoWindowClickListener(this);
					/** Request for Location Service **/
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
					mLocationClient = new LocationClient(DealerLocation.this, DealerLocation.this, DealerLocation.this);
					mLocationClient.connect();
				} else if(mapViewFrom.equalsIgnoreCase("kia")) {
					// Same steps, with this key's coordinates and its "_k" strings.
					latitude = 32.292025;
					longitude = -106.784658;
					miLatLng = new LatLng(latitude, longitude);
					CameraPosition miCameraPosition = new CameraPosition(miLatLng, 12, 0, 0);
					mapView.setMyLocationEnabled(true);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					mapView.addMarker(new MarkerOptions()
						.position(miLatLng)
						.title(getResources().getString(R.string.dealer_name_info_k))
						.snippet(getResources().getString(R.string.dealer_address_k))
						.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_red)).visible(true));
					mapView.setOnInfoWindowClickListener(this);
					/** Request for Location Service **/
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
					mLocationClient = new LocationClient(DealerLocation.this, DealerLocation.this, DealerLocation.this);
					mLocationClient.connect();
				} else if(mapViewFrom.equalsIgnoreCase("alom")) {
					// Same steps, with this key's coordinates and its "_a" strings.
					latitude = 32.858853;
					longitude = -105.999688;
					miLatLng = new LatLng(latitude, longitude);
					CameraPosition miCameraPosition = new CameraPosition(miLatLng, 12, 0, 0);
					mapView.setMyLocationEnabled(true);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					mapView.addMarker(new MarkerOptions()
						.position(miLatLng)
						.title(getResources().getString(R.string.dealer_name_info_a))
						.snippet(getResources().getString(R.string.dealer_address_a))
						.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_red)).visible(true));
					mapView.setOnInfoWindowClickListener(this);
					/** Request for Location Service **/
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
					mLocationClient = new LocationClient(DealerLocation.this, DealerLocation.this, DealerLocation.this);
					mLocationClient.connect();
				} else if(mapViewFrom.equalsIgnoreCase("chrys")) {
					// Same steps, with this key's coordinates and its "_c" strings.
					latitude = 32.317635;
					longitude = -106.780894;
					miLatLng = new LatLng(latitude, longitude);
					CameraPosition miCameraPosition = new CameraPosition(miLatLng, 12, 0, 0);
					mapView.setMyLocationEnabled(true);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					mapView.addMarker(new MarkerOptions()
						.position(miLatLng)
						.title(getResources().getString(R.string.dealer_name_info_c))
						.snippet(getResources().getString(R.string.dealer_address_c))
						.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_red)).visible(true));
					mapView.setOnInfoWindowClickListener(this);
					/** Request for Location Service **/
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
					mLocationClient = new LocationClient(DealerLocation.this, DealerLocation.this, DealerLocation.this);
					mLocationClient.connect();
				} else if(mapViewFrom.equalsIgnoreCase("deming")) {
					// Same steps, with this key's coordinates and its "_d" strings.
					latitude = 32.268688;
					longitude = -107.735629;
					miLatLng = new LatLng(latitude, longitude);
					CameraPosition miCameraPosition = new CameraPosition(miLatLng, 12, 0, 0);
					mapView.setMyLocationEnabled(true);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					mapView.addMarker(new MarkerOptions()
						.position(miLatLng)
						.title(getResources().getString(R.string.dealer_name_info_d))
						.snippet(getResources().getString(R.string.dealer_address_d))
						.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_red)).visible(true));
					mapView.setOnInfoWindowClickListener(this);
					/** Request for Location Service **/
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
					mLocationClient = new LocationClient(DealerLocation.this, DealerLocation.this, DealerLocation.this);
					mLocationClient.connect();
				}
			}
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Logs the event and releases the location client before the default handling finishes the
		// activity.
		saveLogReport("Dealer Location : On Back::");
		stopGPS();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back returns RESULT_CANCELED. Home returns RESULT_OK, the same code this class's
			// onActivityResult treats as a signal to finish itself after request 111.
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
			
		default:
			break;
		}		
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// The address lookup and the directions page both need a network, so without one only a
		// toast is shown.
		if(DealershipApplication.isConnection(DealerLocation.this)) {
			getUserLocationAndCallDirection();
		} else {
			new DoToast(DealerLocation.this, getResources().getString(R.string.no_internet));
		}
	}

	private void saveLogReport(String message) {
		// Writing happens only when external storage is mounted; otherwise the message is dropped
		// without notice.
		if( Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				File root = android.os.Environment.getExternalStorageDirectory();			
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				// The path is <external root>/<app_name string>/log/DealerLocation.txt.
				File dir = new File (root.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/log");
				if(!dir.exists())
					dir.mkdirs();
				File file = new File(dir, "DealerLocation.txt");
				// The second argument, true, opens the file in append mode, so each call adds one
				// line and earlier lines stay.
				BufferedWriter buf = new BufferedWriter(new FileWriter(file, true)); 
				// The date and the message are joined with no separator, e.g. "Marking Location
				// Log at::<date>Dealer Location : On Destroy::".
				buf.append("Marking Location Log at::" + currentDateTimeString + message);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failure without a resolution is ignored and the client is not retried.
		if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
		}		
	}

	@Override
	public void onConnected(Bundle arg0) {
		saveLogReport("Dealer Location : Location Service Connected:::");
		// A stop before the connection came has dropped the client.
		if(mLocationClient != null)
			mLocationClient.requestLocationUpdates(mLocationRequest, DealerLocation.this);		
	}

	@Override
	public void onDisconnected() {
		// Releasing the client here means later stopGPS calls only log.
		saveLogReport("Dealer Location : Location Service Dis Connected:::");
		stopGPS();		
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored. The first real fix is stored and stopGPS drops the client, so at
		// most one fix is taken per connection.
		if(location != null) {
			saveLogReport("Dealer Location : ON Location Changed::" +
					"Location Points:::::::::" + location.getLatitude() + " : "
											+ location.getLongitude());
			LogMessage.d("User Location FInder:::", 
					"Location Points:::::::::" + location.getLatitude() + " : "
					+ location.getLongitude());
			this.location = location;
			stopGPS();
		}
	}
	
	/**
	 * Removes updates only if the client is connected, then disconnects it and drops both client
	 * and request. After that, repeated calls from back, onDisconnected and onDestroy only log.
	 * Any exception is swallowed.
	 */
	public void stopGPS() {
		try {
			saveLogReport("Dealer Location : Stoping GPS:::");
			
			if(mLocationClient != null) {
	    		// Updates are removed only while connected. In both branches the client is
	    		// disconnected and set to null, so onConnected's null check skips a late
	    		// connection.
	    		if(mLocationClient.isConnected()) {
	    			saveLogReport("Dealer Location : Removing Updates:::");
	    			mLocationClient.removeLocationUpdates(DealerLocation.this);
	    			mLocationClient.disconnect();
					mLocationClient = null;
	    		} else {
	    			mLocationClient.disconnect();
	    			mLocationClient = null;
	    			}
	    		} 
			
			// The request is dropped too; it is only rebuilt by onCreate.
			if(mLocationRequest != null) {
    			saveLogReport("Dealer Location : Removing Request:::");
    			mLocationRequest = null;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogMessage.i("Dealer Location::", "On Activity Result:::" + requestCode + "::" + resultCode);
		// Request 111 is the MyWebView started by callIntent; RESULT_OK from it finishes this
		// activity with RESULT_OK as well.
		if(requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		// Play services resolved the failed connection: the client connects again.
		if(requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
			mLocationClient.connect();
		}
	}

	private void getUserLocationAndCallDirection() {
		try{
			saveLogReport("Inside Trying to get User Location::");
			// The map's my-location layer is tried first, then the stored fix, and otherwise
			// directions open with an empty start.
			Location location = mapView.getMyLocation();
			LatLng miCurrentLatLng = null;
			if(location != null) {
				saveLogReport("Inside we got User Location::from Default Google Map::");
				LogMessage.i("Dealer Location:::", "Dealer Location:::::::::");
				miCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			} else if(this.location != null) {
				saveLogReport("Inside we got User Location::from Location Class::");
				LogMessage.i("Dealer Location:::", "Inside Gps Default Location:::::::::");
				miCurrentLatLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
			} else {
				saveLogReport("Inside we could not get User Location::");
				miCurrentLatLng = null;
			}
			
			if(miCurrentLatLng != null) {
				// Appends "lat,lng&sensor=false" to the location_address string; e.g. a fix of
				// 32.3, -106.7 gives "<location_address>32.3,-106.7&sensor=false".
				String address = getResources().getString(R.string.location_address)
									+ miCurrentLatLng.latitude + "," + miCurrentLatLng.longitude + "&sensor=false";
				// JSONReader reports the result through getUserAddress, which continues to
				// callIntent.
				new JSONReader(DealerLocation.this, DealerLocation.this, address);
			} else {
				// With no fix, the directions page still opens, with an empty start address.
				callIntent("");
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure still opens the directions page with an empty start.
			callIntent("");
			saveLogReport("Getting Exception at Get User Present Location::" + e.getMessage());
		}
	}

	@Override
	public void getUserAddress(String address) {
		// Null and empty input both become "", so callIntent never gets null.
		if(address != null){
			if(!TextUtils.isEmpty(address)) {
				userAddress = address;
			} else {
				userAddress = "";
			}
		} else {
			userAddress = "";
		}
		LogMessage.v(TAG, "User Address: " + userAddress);
		
		callIntent(userAddress);
	}
	
	private void callIntent(String userAddress) {
		try {
			// The start and destination are URL-encoded as UTF-8; e.g. "1 Main St" becomes
			// "1+Main+St", and an empty start gives "saddr=&daddr=...".
			if(mapViewFrom.equalsIgnoreCase("autogroup")) {
				dataString = "http://maps.google.com/maps?saddr=" + URLEncoder.encode(userAddress, "UTF-8")
							+ "&daddr=" + URLEncoder.encode(getResources().getString(R.string.dealer_address),"UTF-8");
			} else if(mapViewFrom.equalsIgnoreCase("nissan")) {
				dataString = "http://maps.google.com/maps?saddr=" + URLEncoder.encode(userAddress, "UTF-8")
						+ "&daddr=" + URLEncoder.encode(getResources().getString(R.string.dealer_address_n),"UTF-8");
			} else if(mapViewFrom.equalsIgnoreCase("kia")) {
				dataString = "http://maps.google.com/maps?saddr=" + URLEncoder.encode(userAddress, "UTF-8")
						+ "&daddr=" + URLEncoder.encode(getResources().getString(R.string.dealer_address_k),"UTF-8");
			} else if(mapViewFrom.equalsIgnoreCase("alom")) {
				dataString = "http://maps.google.com/maps?saddr=" + URLEncoder.encode(userAddress, "UTF-8")
						+ "&daddr=" + URLEncoder.encode(getResources().getString(R.string.dealer_address_a),"UTF-8");
			} else if(mapViewFrom.equalsIgnoreCase("chrys")) {
				dataString = "http://maps.google.com/maps?saddr=" + URLEncoder.encode(userAddress, "UTF-8")
						+ "&daddr=" + URLEncoder.encode(getResources().getString(R.string.dealer_address_c),"UTF-8");
			} else if(mapViewFrom.equalsIgnoreCase("deming")) {
				dataString = "http://maps.google.com/maps?saddr=" + URLEncoder.encode(userAddress, "UTF-8")
						+ "&daddr=" + URLEncoder.encode(getResources().getString(R.string.dealer_address_d),"UTF-8");
			}
			
			LogMessage.v(TAG, "Address::: " + dataString);
			
			// MyWebView gets the URL, the "direction" source and a title; its result comes back as
			// request 111.
			Intent website = new Intent(getBaseContext(), MyWebView.class);
			website.putExtra("website", dataString);
			website.putExtra("from", "direction");
			website.putExtra("title", getResources().getString(R.string.direction));
			startActivityForResult(website, 111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		saveLogReport("Dealer Location : On Destroy::");
		// The same release as on back; calling it twice only logs.
		stopGPS();
		super.onDestroy();
	}
}
