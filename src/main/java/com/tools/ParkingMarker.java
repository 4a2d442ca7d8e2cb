/*
 * Lets the user mark where they parked on a map, keep that spot across launches, clear it, and
 * open driving directions to it. onCreate wires the buttons, hides the park and directions
 * buttons, starts a location client and shows a loading view. The first fix that reaches
 * onLocationChanged is stored and runs initViews, which draws either the saved car marker or the
 * current position; location updates then stop. The saved spot lives in the app's private shared
 * preferences as a status flag plus latitude and longitude strings, written by updatePreferences
 * and by the clear branch of onClick. Progress messages are appended to a log file on external
 * storage.
 */
package com.tools;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Acts as its own location, connection and click listener, so each callback below works on the
 * fields of this one instance.
 */
public class ParkingMarker extends FragmentActivity implements LocationListener,GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,OnClickListener{
	private GoogleMap miMap;
	private CameraPosition miCameraPosition;
	private Button parkHere,showDirection,homeButton,backButton;
	private TextView title;
	/**
	 * Preference keys: the status flag says whether a spot is saved, and both coordinates are
	 * stored as strings rather than doubles.
	 */
	private final String LATITUDE="latitude";
	private final String LONGITUDE="longitude";
	private final String PARKING_STATUS="parkingStatus";
	private SharedPreferences miSharedPreferences;
	private Editor miEditor;
	private LatLng miParkedLocation;
	private RelativeLayout headerView,loadingView;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	/**
	 * Both start at 0, and onCreate passes them to the location request as the normal and the
	 * fastest update interval.
	 */
	int UPDATE_INTERVAL_IN_MILLISECONDS = 0,FAST_INTERVAL_CEILING_IN_MILLISECONDS = 0;
	private  static final int 
    CONNECTION_FAILURE_RESOLUTION_REQUEST = 20000;
	/**
	 * Latest fix from the location client; getUserPresentLocation and the park button fall back to
	 * it when the map has no location of its own.
	 */
	private Location location;
	private ExceptionHandler miCrashHandler;
	/**
	 * Set only in initViews from the saved strings; the directions button reads the preferences
	 * again instead of using these.
	 */
	private double parkedLatitude,parkedLongitude;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.parkingmarker);
		
		LogMessage.d("Parking Marker::::","OnCreate:::::");
		parkHere=(Button)findViewById(R.id.park_here);
		parkHere.setOnClickListener(this);
		showDirection=(Button)findViewById(R.id.direction);
		showDirection.setOnClickListener(this);
		backButton=(Button)findViewById(R.id.back);
		backButton.setText(getResources().getString(R.string.back));
		backButton.setOnClickListener(this);
		homeButton=(Button)findViewById(R.id.home);
		homeButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.VISIBLE);
		loadingView=(RelativeLayout)findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		
		headerView=(RelativeLayout)findViewById(R.id.mainheader);
		headerView.setBackgroundResource(R.drawable.top_bg_parking);
		// The request is built before the client connects because onConnected passes it to
		// requestLocationUpdates once the connection completes.
		mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Use high accuracy
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
		miSharedPreferences=getSharedPreferences(getPackageName(), MODE_PRIVATE);
		miEditor=miSharedPreferences.edit();
		miCrashHandler=new ExceptionHandler(this);
		// The default handler applies to uncaught exceptions on every thread of the process, not
		// just this screen.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		// Enabling the my-location layer is what lets getMyLocation return a position later, which
		// the park button and getUserPresentLocation try first.
		miMap=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.parkingmarker)).getMap();
		miMap.setMyLocationEnabled(true);
	        // Hidden until the first fix arrives, so nothing can be parked or routed before
	        // initViews has chosen the button label.
	        parkHere.setVisibility(View.INVISIBLE);
	        showDirection.setVisibility(View.INVISIBLE);
	        title=(TextView)findViewById(R.id.title);
			title.setText(getResources().getString(R.string.parkingmarker));
		
	}
	/**
	 * Runs from onLocationChanged after the first fix. With a saved spot it draws the car marker
	 * and relabels the park button as clear; otherwise it centres on the present position and
	 * hides directions.
	 */
	private void initViews(){
		LogMessage.d("Parking Marker New:::","Inside Init Views:::");
		  	
	        parkHere.setVisibility(View.VISIBLE);
	        showDirection.setVisibility(View.VISIBLE);
	        
		if(miSharedPreferences.getBoolean(PARKING_STATUS, false)){
			parkedLatitude=Double.parseDouble(miSharedPreferences.getString(LATITUDE, "0.00"));
			parkedLongitude=Double.parseDouble(miSharedPreferences.getString(LONGITUDE, "0.00"));
			// The getString defaults apply only to missing keys, and both parse to 0.0; a
			// coordinate of exactly 0.0 on either axis skips the marker, though the button still
			// reads clear.
			if(parkedLatitude!=0.0 && parkedLongitude!=0.0){
				miParkedLocation=new LatLng(parkedLatitude, parkedLongitude);
				// Every camera move in this class uses zoom 13.2, bearing 360 (the same as north)
				// and a 15 degree tilt.
				miCameraPosition = new CameraPosition.Builder().target(miParkedLocation).zoom(13.2f).bearing(360).tilt(15).build();
				miMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.car)).position(miParkedLocation));
				miMap.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
				saveLogReport("Successfully Plotted already Parked Location::");
			}
			parkHere.setText(getResources().getString(R.string.clear));
			showDirection.setVisibility(View.VISIBLE);
		}else{
			parkHere.setText(getResources().getString(R.string.park_here));
			showDirection.setVisibility(View.INVISIBLE);
			// Unlike the saved-spot branch this needs a live position; if neither the map nor the
			// stored fix has one, the camera does not move.
			LatLng tempLocation=getUserPresentLocation();
			if(tempLocation!=null){
				miCameraPosition = new CameraPosition.Builder().target(tempLocation).zoom(13.2f).bearing(360).tilt(15).build();
				miMap.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
				saveLogReport("Successfully zoomed to Location::");
			}else{
				LogMessage.d("Parking Marker::::","Inside Location is null:::::");
			}
		}
	}
  @Override
	public void onClick(View v){ 
		switch(v.getId()){
		// Back returns RESULT_CANCELED, home returns RESULT_OK and finishes; both stop location
		// updates first.
		case R.id.back:
			stopGPS();
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.home:
			stopGPS();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.park_here:
			// The button label is the mode switch: it reads park here when nothing is saved and
			// clear after parking, compared ignoring case.
			String mButtonText=parkHere.getText().toString();
			if(mButtonText.equalsIgnoreCase(getResources().getString(R.string.park_here))){
				// The map's own location is preferred and the stored fix is the fallback; with
				// neither, only a log line is written and nothing is saved.
				if(miMap.getMyLocation()!=null){
					LogMessage.d("Parking Marker:::", "Inside Zooomed based on Default map point:::");
					miMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.car)).position(new LatLng(miMap.getMyLocation().getLatitude(), miMap.getMyLocation().getLongitude())));
					miCameraPosition = new CameraPosition.Builder().target(new LatLng(miMap.getMyLocation().getLatitude(), miMap.getMyLocation().getLongitude())).zoom(13.2f).bearing(360).tilt(15).build();
					miMap.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					parkHere.setText(getResources().getString(R.string.clear));
					showDirection.setVisibility(View.VISIBLE);
					saveLogReport("Successfully Parked from default Map Location after clicking park here button::");
					// Persisting the spot is what lets the next launch of this screen show it in
					// initViews.
					updatePreferences(miMap.getMyLocation().getLatitude(), miMap.getMyLocation().getLongitude());
				}else if(location!=null){
					LogMessage.d("Parking Marker:::", "Inside Zooomed based on Location Point::");
					miMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.car)).position(new LatLng(location.getLatitude(),location.getLongitude())));
					miCameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(),location.getLongitude())).zoom(13.2f).bearing(360).tilt(15).build();
					miMap.animateCamera(CameraUpdateFactory.newCameraPosition(miCameraPosition));
					parkHere.setText(getResources().getString(R.string.clear));
					showDirection.setVisibility(View.VISIBLE);
					saveLogReport("Successfully Parked from Location Class after clicking park here button::");
					updatePreferences(location.getLatitude(),location.getLongitude());
				}else{
					saveLogReport("Could not Get GPS Location:::");
				}
			}else{
				// Clearing removes every marker on the map and resets the saved spot; the 0.0
				// coordinates make any later read treat it as unset.
				miMap.clear();
				parkHere.setText(getResources().getString(R.string.park_here));
				showDirection.setVisibility(View.INVISIBLE);
				miEditor.putBoolean(PARKING_STATUS, false);
				miEditor.putString(LATITUDE, "0.0");
				miEditor.putString(LONGITUDE, "0.0");
				miEditor.commit();
			}
			break;
		case R.id.direction:
			// Directions open in a web view, so a network connection is checked first and a toast
			// is shown without one.
			if(DealershipApplication.isConnection(ParkingMarker.this)){
				LatLng userCurrentLocation=getUserPresentLocation();
				LatLng parkedOldLocation=null;
				if(miSharedPreferences!=null){
					// Reads the saved strings, so a spot parked earlier in this session counts
					// too. If the current location is null or the saved spot is 0.0 on either
					// axis, the click does nothing.
					parkedOldLocation=new LatLng(Double.parseDouble(miSharedPreferences.getString(LATITUDE, "0.00")), Double.parseDouble(miSharedPreferences.getString(LONGITUDE, "0.00")));
					if(userCurrentLocation!=null && parkedOldLocation!=null && parkedOldLocation.latitude!=0.0 && parkedOldLocation.longitude!=0.0){
						Intent mySiteIntent=new Intent(ParkingMarker.this,MyWebView.class);
						mySiteIntent.putExtra("title", getResources().getString(R.string.direction));
						mySiteIntent.putExtra("from",getResources().getString(R.string.parkingmarker));
						// Current position is the start and the parked spot the destination, e.g.
						// current 12.9,77.6 and parked 12.95,77.64 give saddr=12.9,77.6 and
						// daddr=12.95,77.64 with driving mode.
						mySiteIntent.putExtra("website", "http://maps.google.com/maps?saddr="+userCurrentLocation.latitude+","+userCurrentLocation.longitude+"&daddr="+parkedOldLocation.latitude+","+parkedOldLocation.longitude+"&mode=driving");
						// Request code 111 is matched in onActivityResult, where an OK result
						// closes this screen as well.
						startActivityForResult(mySiteIntent, 111);
					}
				}
			}else{
				new DoToast(ParkingMarker.this, getResources().getString(R.string.no_internet));
			}
			break;
		}
	}
  
  /**
   * Tries the map's own location first, then the stored fix, and returns null when neither is
   * available; callers check for null.
   */
  private LatLng getUserPresentLocation(){
	  LatLng userLocation=null;
	  saveLogReport("Inside Trying to get User Location::");
	  Location mCurrentLocation=miMap.getMyLocation();
		if(mCurrentLocation!=null){
			saveLogReport("Inside we got User Location::from Default Google Map::");
			LogMessage.i("Parking Marker:::","Parking Marker:::::::::");
			userLocation=new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
		}else if(location!=null){
			saveLogReport("Inside we got User Location::from Location Class::");
			LogMessage.i("Parking Marker:::","Inside Gps Default Location:::::::::");
			userLocation=new LatLng(location.getLatitude(), location.getLongitude());
		}
		return userLocation;
  }
  
  /**
   * Status and both coordinates are committed together, synchronously; a double such as 12.9 is
   * stored as the string "12.9" and read back with Double.parseDouble.
   */
  private void updatePreferences(double latitude,double longitude){
	  miEditor.putBoolean(PARKING_STATUS, true);
	  miEditor.putString(LATITUDE, ""+latitude);
	  miEditor.putString(LONGITUDE, ""+longitude);
	  miEditor.commit();
  }
  
  /**
   * Appends one line, timestamp then text, to ParkingMarker.txt in a log folder named after the
   * app on external storage; nothing is written when storage is not mounted, and write errors are
   * only printed.
   */
  private void saveLogReport(String text){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				File root = Environment.getExternalStorageDirectory();
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				File dir = new File (root.getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/log");
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file = new File(dir,"ParkingMarker.txt");
				// Append mode keeps earlier entries; the writer is opened and closed on each call.
				BufferedWriter buf = new BufferedWriter(new FileWriter(file, true)); 
				buf.append("Parking Marker Log at:"+currentDateTimeString+text); 
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
			  // Only a failure with a resolution starts the Play services dialog, whose result
			  // returns to onActivityResult under request code 20000; other failures get no
			  // handling here.
			  if (connectionResult.hasResolution()) {
			    try {
			      connectionResult.startResolutionForResult(
			      this,CONNECTION_FAILURE_RESOLUTION_REQUEST);
			    } catch (IntentSender.SendIntentException e) {
			      e.printStackTrace();
			    }
			  }
	}
	@Override
	public void onConnected(Bundle arg0) {
		saveLogReport("Map Screen : Location Service Connected:::");
		// Both intervals are 0, so fixes are requested as often as the provider delivers them.
		// onLocationChanged stops them after the first. A stop before the connection came has
		// dropped the client.
		if(mLocationClient!=null)
			mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}
	@Override
	public void onDisconnected() {
		// Losing the connection releases the client through stopGPS, so no more fixes are
		// delivered.
		saveLogReport("Parking Marker : Location Service Dis Connected:::");
		stopGPS();
	}
	@Override
	public void onLocationChanged(Location location) {
		if(location!=null){
			LogMessage.d("User Location FInder:::","Location Points:::::::::"+location.getLatitude()+" : "+location.getLongitude());
			saveLogReport("Map Screen : ON Location Changed::Location Received:::::::::");
			this.location=location;
			initViews();
			stopGPS();
			if(loadingView!=null){
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Releases and nulls both the client and the request, so later calls find nothing to stop and
	 * only log. A connected client has its updates removed before disconnecting; any exception is
	 * printed and swallowed.
	 */
	public void stopGPS(){
		try{
			saveLogReport("Map Screen : Stoping GPS:::");
			if(mLocationClient!=null){
				if(mLocationClient.isConnected()){
					saveLogReport("Map Screen : Removing Updates:::");
					 mLocationClient.removeLocationUpdates(this);
					 mLocationClient.disconnect();
					 mLocationClient=null;
				}else{
					mLocationClient.disconnect();
					mLocationClient=null;
				}
			}
			if(mLocationRequest!=null){
				saveLogReport("Map Screen : Removing Request:::");
				mLocationRequest=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override 
	protected void onDestroy() {
		// Stops updates for exits that bypass the back and home buttons.
		stopGPS();
		super.onDestroy();
	} 
	@Override
	public void onBackPressed() {
		stopGPS();
		super.onBackPressed();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A directions screen that ends with OK closes this screen with OK too.
		if(requestCode==111 && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		// Play services resolved the failed connection: the client connects again.
		if(requestCode==CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode==RESULT_OK){
			mLocationClient.connect();
		}
		
	}
}
