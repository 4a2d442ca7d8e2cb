package com.jackkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
	private static int seen;

	private Screens() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in server on server_url's port (or finds it running). */
	public static void startServer() {
		StandInServer.start(Uri.parse(app().getString(R.string.server_url)).getPort());
	}

	/** The requests of the service ws the server got since clearLog, oldest first. */
	public static List<JSONObject> posted(String ws) throws Exception {
		JSONArray all = received();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = seen; i < all.length(); i++) {
			JSONObject request = new JSONObject(all.getString(i));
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
		InputStream in = new URL(new URL(app().getString(R.string.server_url)), "/received").openStream();
		try {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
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
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static void sim(boolean ready) {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
	}

	public static void playServices() {
		PackageInfo info = new PackageInfo();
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
		press(dialog(message), DialogInterface.BUTTON_POSITIVE);
	}

	/** The intent of the next screen the activity started for a result; fails unless it is screen for requestCode. */
	public static Intent started(Activity activity, Class<?> screen, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName() + " for " + requestCode,
				next.intent.getComponent().getClassName() + " for " + next.requestCode);
		return next.intent;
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
		DealershipApplication.getDatabaseHelper(app()).insertUserProfile(DealershipApplication.openDb(app()), row);
		app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
	}

	public static void storeVehicle(String make, String model, String year) {
		Bundle row = new Bundle();
		row.putString("make", make);
		row.putString("model", model);
		row.putString("year", year);
		row.putString("mileage", "12500");
		DealershipApplication.getDatabaseHelper(app()).insertVehicleProfile(DealershipApplication.openDb(app()), row);
	}
}
