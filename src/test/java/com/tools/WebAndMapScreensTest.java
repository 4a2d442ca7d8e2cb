/*
 * Covers MyWebView, ParkingMarker and MapScreen with simulated GPS fixes, a local server and a
 * fake Play services install. MyWebView takes its URL, title and header from its extras, and
 * routes tel: links to the dialer. ParkingMarker stores the parked spot in the "com.jackkey"
 * preferences and builds a driving route back to it. MapScreen returns either the current fix or a
 * tapped point, together with a looked-up address. fix() feeds a location and idles the looper, so
 * every assertion after it sees the screen's updated state.
 */
package com.tools;

import static com.jackkey.Screens.click;
import static com.jackkey.Screens.googleMap;
import static com.jackkey.Screens.idle;
import static com.jackkey.Screens.mapView;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.jackkey.R;
import com.jackkey.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page, the parking marker and the point picker. */
@RunWith(RobolectricTestRunner.class)
public class WebAndMapScreensTest {

	/**
	 * Two fixed points; the tests move the simulated device between them.
	 */
	private static final LatLng PLAZA = new LatLng(32.3119, -106.7785);
	private static final LatLng UNIVERSITY = new LatLng(32.2796, -106.7476);

	private Application app;
	private LocationManager locations;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Screens.startServer();
		// Location permissions are granted on the application, so the map screens can ask for
		// updates without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Screens.playServices();
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void webPageLoadsTheAddressWithItsTitleAndHeaderAndReturnsByHomeOrBack() {
		MyWebView site = Robolectric.buildActivity(MyWebView.class, new Intent(app, MyWebView.class)
				.putExtra("website", text(R.string.dealer_website_k))
				.putExtra("title", text(R.string.dealer_website_title)).putExtra("from", "info")).setup().get();
		assertEquals(text(R.string.dealer_website_k), shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(text(R.string.dealer_website_title), text(site, R.id.title));
		// The "info" origin selects the info header drawable. Home finishes with RESULT_OK.
		assertEquals(R.drawable.top_bg_info, shadowOf(site.findViewById(R.id.mainheader).getBackground()).getCreatedFromResId());
		click(site, R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(site).getResultCode());

		// An empty saddr in the route is passed through unchanged to the web view.
		String route = "http://maps.google.com/maps?saddr=&daddr=700+East+Pine+Street";
		site = Robolectric.buildActivity(MyWebView.class, new Intent(app, MyWebView.class)
				.putExtra("website", route).putExtra("from", "tools")).setup().get();
		assertEquals(route, shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
		// Without a "title" extra, the title falls back to R.string.website.
		assertEquals(text(R.string.website), text(site, R.id.title));
		assertEquals(R.drawable.top_bg_tools, shadowOf(site.findViewById(R.id.mainheader).getBackground()).getCreatedFromResId());
		click(site, R.id.back);
		// Back finishes with RESULT_CANCELED, unlike home.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(site).getResultCode());
	}

	@Test
	public void webPageHandsAPhoneLinkToTheDialer() {
		MyWebView site = Robolectric.buildActivity(MyWebView.class, new Intent(app, MyWebView.class)
				.putExtra("website", text(R.string.dealer_website_k))).setup().get();
		WebView web = (WebView) site.findViewById(R.id.webview);
		// Returning true means the web view does not load the tel: link itself. Instead a dialer
		// intent is started and the last loaded URL stays the dealer page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5755550100"));
		assertEquals("tel:5755550100", started().getDataString());
		assertEquals(text(R.string.dealer_website_k), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void parkingMarkerParksShowsTheRouteClearsAndRemembersTheSpot() {
		ParkingMarker parking = Robolectric.setupActivity(ParkingMarker.class);
		Button park = (Button) parking.findViewById(R.id.park_here);
		View directions = parking.findViewById(R.id.direction);
		// The park button stays invisible until the first fix arrives.
		assertEquals(View.INVISIBLE, park.getVisibility());
		fix(PLAZA);
		assertEquals(text(R.string.park_here), park.getText().toString());
		assertEquals(View.INVISIBLE, directions.getVisibility());

		click(parking, R.id.park_here);
		assertEquals(text(R.string.clear), park.getText().toString());
		assertEquals(View.VISIBLE, directions.getVisibility());
		// Parking centres the map on the current fix and stores the latitude as a string in
		// preferences.
		assertEquals(PLAZA.toString(), googleMap(parking, R.id.parkingmarker).getCameraPosition().target.toString());
		SharedPreferences prefs = app.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		assertEquals(String.valueOf(PLAZA.latitude), prefs.getString("latitude", null));

		// Walked away to the university: the route leads back to the car.
		fix(UNIVERSITY);
		// After moving, the route's saddr is the current fix and its daddr is the stored spot,
		// both written as "lat,long".
		click(parking, R.id.direction);
		Intent route = started();
		assertEquals(MyWebView.class.getName(), route.getComponent().getClassName());
		assertEquals("http://maps.google.com/maps?saddr=" + UNIVERSITY.latitude + "," + UNIVERSITY.longitude
				+ "&daddr=" + PLAZA.latitude + "," + PLAZA.longitude + "&mode=driving", route.getStringExtra("website"));

		click(parking, R.id.park_here);
		assertEquals(text(R.string.park_here), park.getText().toString());
		assertEquals(View.INVISIBLE, directions.getVisibility());
		// Clearing stores parkingStatus as false. The default true in the query proves the key was
		// actually written.
		assertEquals(false, prefs.getBoolean("parkingStatus", true));

		// Parked at the university; the screen opened again shows that spot.
		click(parking, R.id.park_here);
		// The second park happened while the last fix was at UNIVERSITY, so that is the stored
		// spot. The new screen shows it even though its own fix is PLAZA.
		parking.finish();
		parking = Robolectric.setupActivity(ParkingMarker.class);
		fix(PLAZA);
		assertEquals(text(R.string.clear), ((Button) parking.findViewById(R.id.park_here)).getText().toString());
		assertEquals(View.VISIBLE, parking.findViewById(R.id.direction).getVisibility());
		assertEquals(UNIVERSITY.toString(), googleMap(parking, R.id.parkingmarker).getCameraPosition().target.toString());
	}

	@Test
	public void pointPickerReturnsTheFixOrTheTappedPointWithItsAddressAndBackReturnsNothing() throws Exception {
		MapScreen picker = Robolectric.setupActivity(MapScreen.class);
		fix(PLAZA);
		assertEquals(PLAZA.toString(), googleMap(picker, R.id.sheltersview).getCameraPosition().target.toString());
		// The loading indicator hides once a fix has centred the map.
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.loading).getVisibility());
		// Mark with no tap returns the fix itself and the address found for it.
		Intent result = mark(picker);
		assertEquals(PLAZA.latitude, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("100 North Main Street, Las Cruces, NM 88001, USA", result.getStringExtra("address"));

		// A tap 77 dp north and 32 dp west of the fix lands by the Chrysler store.
		picker = Robolectric.setupActivity(MapScreen.class);
		fix(PLAZA);
		View view = mapView(picker, R.id.sheltersview);
		float dp = view.getResources().getDisplayMetrics().density;
		// Starts from the view's centre and moves 32 dp left and 77 dp up, converted to pixels by
		// density. At density 1 on a 320×480 view that gives (128, 163).
		float x = view.getWidth() / 2f - 32 * dp, y = view.getHeight() / 2f - 77 * dp;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at the same spot count as a tap that moves the marked
		// point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		result = mark(picker);
		// Because the tapped point depends on the map's projection, latitude and longitude are
		// compared within 2e-4 degrees.
		assertEquals(32.3176, result.getDoubleExtra("latitude", 0), 2e-4);
		assertEquals(-106.7809, result.getDoubleExtra("longitude", 0), 2e-4);
		assertEquals("3100 North Main Street, Las Cruces, NM 88001, USA", result.getStringExtra("address"));

		picker = Robolectric.setupActivity(MapScreen.class);
		click(picker, R.id.mapback);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		// Back sets no result intent, so the caller receives nothing.
		assertNull(shadowOf(picker).getResultIntent());
	}

	@Test
	public void mapScreensLeftBeforeTheLocationServiceConnectsCloseCleanly() {
		// Only create() is run, so location updates have not started by the time the screen is
		// left. Back must still finish both screens.
		MapScreen picker = Robolectric.buildActivity(MapScreen.class).create().get();
		click(picker, R.id.mapback);
		ParkingMarker parking = Robolectric.buildActivity(ParkingMarker.class).create().get();
		click(parking, R.id.back);
		idle();
		assertTrue(picker.isFinishing() && parking.isFinishing());
	}

	@Test
	public void mapScreensConnectAgainOncePlayServicesAreInstalled() {
		// Removing the Play services package makes both screens start a resolution request through
		// an IntentSender.
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		ParkingMarker parking = Robolectric.setupActivity(ParkingMarker.class);
		MapScreen picker = Robolectric.setupActivity(MapScreen.class);
		idle();
		Screens.playServices();
		for (Activity screen : new Activity[] { parking, picker }) {
			// Answering each screen's own request code with RESULT_OK after reinstalling makes it
			// connect again. Only then does the later fix reach both screens.
			shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
		}
		idle();
		fix(PLAZA);
		assertEquals(View.VISIBLE, parking.findViewById(R.id.park_here).getVisibility());
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.loading).getVisibility());
	}

	/** Taps Mark and waits for the address lookup to finish the screen. */
	private Intent mark(MapScreen picker) throws InterruptedException {
		click(picker, R.id.marklocator);
		// The address lookup does not finish within one idle, so the loop polls for up to 20 s. On
		// timeout the result-code assertion fails.
		long end = System.currentTimeMillis() + 20000;
		while (!picker.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	private void fix(LatLng point) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);
		// The fix is stamped with the current time so it counts as recent.
		location.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(location);
		idle();
	}
}
