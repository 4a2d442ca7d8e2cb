/*
 * Each removal is one full cycle. startRemoval records the target and connects a new
 * LocationClient, and onConnected asks for the removal by ids or by intent, depending on which
 * field is set. The result callback broadcasts the outcome, and finishRemoval disconnects and
 * clears the state. The inProgress flag guards the whole cycle, so a second request made before
 * the result or a connection failure throws instead of replacing the stored target.
 */
package com.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.List;

/**
 * Removes geofences, by their ids or by the PendingIntent they were added with, through a
 * LocationClient of its own: it connects, asks for the removal, reports the outcome as a broadcast
 * (ACTION_GEOFENCES_DELETED, or ACTION_GEOFENCES_ERROR with EXTRA_GEOFENCE_STATUS; the data names
 * what was removed) and disconnects. One removal runs at a time.
 */
public class GeofenceRemover implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnRemoveGeofencesResultListener {
	public static final String ACTION_GEOFENCES_ERROR = "com.geofencing.android.geofence.ACTION_GEOFENCES_ERROR";
	public static final String ACTION_GEOFENCES_DELETED = "com.geofencing.android.geofence.ACTION_GEOFENCES_DELETED";
	public static final String ACTION_GEOFENCE_TRANSITION = "com.geofencing.android.geofence.ACTION_GEOFENCE_TRANSITION";
	public static final String EXTRA_GEOFENCE_STATUS = "com.geofencing.android.geofence.EXTRA_GEOFENCE_STATUS";

	private final Context context;
	private LocationClient locationClient;
	private List<String> geofenceIds;
	private PendingIntent pendingIntent;
	/**
	 * Set from startRemoval until a result or a connection failure arrives; while it is set, new
	 * removals are refused.
	 */
	private boolean inProgress;

	public GeofenceRemover(Context context) {
		this.context = context;
	}

	/** Throws UnsupportedOperationException while an earlier removal is running. */
	public void removeGeofencesByIntent(PendingIntent requestIntent) {
		startRemoval(null, requestIntent);
	}

	/** Throws IllegalArgumentException for no ids, UnsupportedOperationException while a removal runs. */
	public void removeGeofencesById(List<String> geofenceIdsToRemove) {
		// A null list would make onConnected remove by intent instead, so null is rejected here
		// along with an empty list.
		if (geofenceIdsToRemove == null || geofenceIdsToRemove.isEmpty()) {
			throw new IllegalArgumentException("No geofence ids to remove");
		}
		startRemoval(geofenceIdsToRemove, null);
	}

	private void startRemoval(List<String> ids, PendingIntent intent) {
		if (inProgress) {
			throw new UnsupportedOperationException("A removal of geofences is already running");
		}
		// The flag is set before connecting, so a call made while the connection is still pending
		// is refused.
		inProgress = true;
		geofenceIds = ids;
		pendingIntent = intent;
		// Each removal gets a new client, with this object as both the connection listener and the
		// failure listener.
		locationClient = new LocationClient(context, this, this);
		locationClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// startRemoval sets exactly one of the two targets, and the id list is used when it is
		// present.
		if (geofenceIds != null) {
			locationClient.removeGeofences(geofenceIds, this);
		} else {
			locationClient.removeGeofences(pendingIntent, this);
		}
	}

	@Override
	public void onDisconnected() {
		inProgress = false;
		locationClient = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		inProgress = false;
		locationClient = null;
		// The failure is broadcast with "connection" as the data, so receivers can tell it apart
		// from a failed removal.
		report(ACTION_GEOFENCES_ERROR, "Connection failed: " + result.getErrorCode(), "connection");
	}

	@Override
	public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
		// The ids come back joined by commas, so ["a", "b"] becomes "a,b" in the broadcast data.
		finishRemoval(statusCode, TextUtils.join(",", geofenceRequestIds));
	}

	@Override
	public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent requestIntent) {
		finishRemoval(statusCode, "intent");
	}

	private void finishRemoval(int statusCode, String removed) {
		if (statusCode == LocationStatusCodes.SUCCESS) {
			report(ACTION_GEOFENCES_DELETED, "Geofences removed: " + removed, removed);
		} else {
			report(ACTION_GEOFENCES_ERROR, "Removing geofences failed: " + statusCode, removed);
		}
		// onDisconnected is called right after disconnect to clear inProgress and the client at
		// once, so the next removal can start.
		locationClient.disconnect();
		onDisconnected();
	}

	private void report(String action, String status, String removed) {
		Intent broadcast = new Intent(action);
		// The removed ids travel in the data Uri, for example geofence:a,b, and the status text in
		// EXTRA_GEOFENCE_STATUS.
		broadcast.setData(Uri.fromParts("geofence", removed, null));
		broadcast.putExtra(EXTRA_GEOFENCE_STATUS, status);
		context.sendBroadcast(broadcast);
	}
}
