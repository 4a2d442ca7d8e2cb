// Stand-in for the GCM client library's GCMRegistrar. The push service can't be had, so registering
// makes a registration id on the device and keeps it in this class's own SharedPreferences; no
// message ever arrives, so no manifest entries for receiving them are needed.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/** The stand-in receives nothing, so the manifest needs no receiver or permission for it. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the device has not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * The senderIds are ignored and a random id is stored before this returns; the GCM library
	 * instead asks the push service and delivers the id later to the app's
	 * GCMBaseIntentService.onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
	}

	/** Whether the app told this class that its server has the id (nothing here sets it). */
	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
