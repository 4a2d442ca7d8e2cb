/*
 * Builds the transitions' PendingIntent once per instance and hands every caller the same one, so
 * adding geofences and later removing them by intent use one target.
 */
package com.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Owns the PendingIntent that geofence transitions are delivered to: a broadcast with the action
 * ACTION_GEOFENCE_TRANSITION. Removing geofences by this intent removes every geofence added with
 * it.
 */
public class GeofenceRequester {
	private final Context context;
	private PendingIntent geofencePendingIntent;

	public GeofenceRequester(Context context) {
		this.context = context;
	}

	/** The transitions' PendingIntent, made once and kept. */
	public PendingIntent getRequestPendingIntent() {
		if (geofencePendingIntent == null) {
			Intent intent = new Intent(GeofenceRemover.ACTION_GEOFENCE_TRANSITION);
			intent.setPackage(context.getPackageName());
			// setPackage keeps the broadcast inside this app. With request code 0 and
			// FLAG_UPDATE_CURRENT, the system gives back one PendingIntent for this action.
			geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return geofencePendingIntent;
	}
}
