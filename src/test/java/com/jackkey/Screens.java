package com.jackkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StandInServer;

/** What the screens' tests share: the stand-in server, device state, waiting, and the app's own data. */
public final class Screens {
	/**
	 * Index into the server's log where the current test begins. It is static, so it carries over
	 * between tests in one class loader until clearLog sets it again. posted skips every entry
	 * below it.
	 */
	private static int seen;

	private Screens() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in server on server_url's port (or finds it running). */
	public static void startServer() {
		// Only the port is taken from server_url. The server is reached again through the same URL
		// in received.
		StandInServer.start(Uri.parse(app().getString(R.string.server_url)).getPort());
	}

	/** The requests of the service ws the server got since clearLog, oldest first. */
	public static List<JSONObject> posted(String ws) throws Exception {
		JSONArray all = received();
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Starts at seen: with 5 entries logged before clearLog and 7 now, only entries 5 and 6
		// are read. Each entry is itself a JSON string and is parsed again into an object.
		for (int i = seen; i < all.length(); i++) {
			JSONObject request = new JSONObject(all.getString(i));
			// optString gives an empty string when the key is missing, so a request without
			// webservice never matches a non-empty ws.
			if (ws.equals(request.optString("webservice"))) {
				found.add(request);
			}
		}
		return found;
	}

	/** Marks where the test begins: posted leaves out what came before. */
	public static void clearLog() throws Exception {
		seen = received().length();
	}

	/**
	 * All the server got, read back over HTTP: the server serving the port may be the one a
	 * test of another Robolectric sandbox (another class loader) started.
	 */
	private static JSONArray received() throws Exception {
		// Resolving /received against server_url keeps its host and port and replaces only the
		// path.
		InputStream in = new URL(new URL(app().getString(R.string.server_url)), "/received").openStream();
		try {
			// The finally closes the stream even when the body is not a JSON array and parsing
			// throws.
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not the looper's clock, so the ten seconds hold however
		// far idleFor moves the scheduler.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advancing the looper by 10 ms each round lets posted and delayed main-thread work
			// run. The 20 ms sleep below gives background threads real time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that first holds on the
			// last round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// When on, the active network is a connected Wi-Fi NetworkInfo. When off, it is null,
		// which the tests expect the screens to treat as having no internet.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static void sim(boolean ready) {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
	}

	public static void playServices() {
		PackageInfo info = new PackageInfo();
		// Installing a package under this name is what lets the Play services checks find it.
		// DealerScreensTest removes it again by the same name.
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	public static void feature(String name, boolean present) {
		shadowOf(app().getPackageManager()).setSystemFeature(name, present);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(int id) {
		return app().getString(id);
	}

	/** The text the screen's view shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** A click as a finger gives it: the view takes the focus first. */
	public static void tap(Activity screen, int id) {
		shadowOf(screen).setCurrentFocus(screen.findViewById(id));
		click(screen, id);
	}

	/** Taps Send and waits for the reply to be handled; the dialog it opened, if any. */
	public static AlertDialog send(Activity screen) throws InterruptedException {
		// Keeping the latest alert from before the click tells a dialog left over from an earlier
		// step apart from one this send opened.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.send).performClick();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Polls while a progress dialog is the latest alert and still showing: at most 400 rounds
		// of 25 ms, about ten seconds. Each round runs the main looper so the reply handler can
		// dismiss the progress dialog and open its result.
		for (int i = 0; i < 400 && latest instanceof ProgressDialog && latest.isShowing(); i++) {
			Thread.sleep(25);
			idle();
			latest = ShadowAlertDialog.getLatestAlertDialog();
		}
		// Null both when no new alert appeared, as when the screen only shows a toast, and when
		// the progress dialog is still up after the rounds run out.
		return latest == before || latest instanceof ProgressDialog ? null : latest;
	}

	/** The shown alert with this message, or null. */
	public static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void createNow(String message) {
		// Presses the positive button of the shown alert that carries this message. press then
		// runs the looper.
		press(dialog(message), DialogInterface.BUTTON_POSITIVE);
	}

	/** The intent of the next screen the activity started for a result; fails unless it is screen for requestCode. */
	public static Intent started(Activity activity, Class<?> screen, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// Both sides join the class name and the request code, so a single failure message shows
		// which of the two differed.
		assertEquals(screen.getName() + " for " + requestCode,
				next.intent.getComponent().getClassName() + " for " + next.requestCode);
		return next.intent;
	}

	/** The intent of the next screen any activity started, or null. */
	public static Intent started() {
		// Robolectric hands out started intents one at a time from a queue. Each call takes the
		// next intent, and a later call does not see it again. Tests assert null here to show that
		// a click started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static GoogleMap googleMap(FragmentActivity screen, int id) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	/** The map's own view (support-v4 wraps a fragment's view in a frame). */
	public static View mapView(FragmentActivity screen, int id) {
		return ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(id).getView()).getChildAt(0);
	}

	/** Stores the user (the profile row and the user_id preference) as UserProfile does. */
	public static void storeUser(String userId, String firstName) {
		Bundle row = new Bundle();
		row.putString("user_id", userId);
		row.putString("fname", firstName);
		row.putString("lname", "Baca");
		row.putString("phone", "5755551001");
		row.putString("email", "ana@example.com");
		row.putString("address", "100 North Main Street");
		row.putString("zipcode", "88001");
		// The row goes through the app's database helper and the id goes into the com.jackkey
		// preferences. Screens reading either source then find the same user.
		DealershipApplication.getDatabaseHelper(app()).insertUserProfile(DealershipApplication.openDb(app()), row);
		app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
	}

	public static void storeVehicle(String make, String model, String year) {
		// Only make, model and year vary; mileage is always 12500.
		Bundle row = new Bundle();
		row.putString("make", make);
		row.putString("model", model);
		row.putString("year", year);
		row.putString("mileage", "12500");
		DealershipApplication.getDatabaseHelper(app()).insertVehicleProfile(DealershipApplication.openDb(app()), row);
	}
}
