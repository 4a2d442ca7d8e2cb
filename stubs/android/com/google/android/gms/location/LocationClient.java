// Stand-in for Google Play services' LocationClient: connects when the Play services package is
// installed and hands location updates on to Android's LocationManager (GPS and network providers).
// It offers no way to add geofences (nothing in the app adds one), so a removal finds none to remove.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	public interface OnRemoveGeofencesResultListener {
		void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

		void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> relays =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/** Returns at once; onConnected (or onConnectionFailed) follows on the main thread. */
	@Override
	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (status == ConnectionResult.SUCCESS) {
					connected = true;
					callbacks.onConnected(null);
				} else {
					PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE)), 0);
					failedListener.onConnectionFailed(new ConnectionResult(status, resolution));
				}
			}
		});
	}

	@Override
	public void disconnect() {
		for (LocationListener listener : relays.keySet().toArray(new LocationListener[0])) {
			removeLocationUpdates(listener);
		}
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/** High accuracy listens to the GPS and network providers, any other priority to the network one. */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		// No connection check is made here, whereas the library's LocationClient throws
		// IllegalStateException when this is called before onConnected. The request's fastest
		// interval is never read, and 0f asks for fixes with no minimum distance.
		removeLocationUpdates(listener);
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		relays.put(listener, relay);
		LocationManager manager = locationManager();
		List<String> present = manager.getAllProviders();
		// Every priority but high accuracy gets active network fixes here, even PRIORITY_NO_POWER,
		// for which the library only passes on fixes that other apps asked for.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (present.contains(provider) && (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
					|| provider.equals(LocationManager.NETWORK_PROVIDER))) {
				manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener relay = relays.remove(listener);
		if (relay != null) {
			locationManager().removeUpdates(relay);
		}
	}

	public void removeGeofences(List<String> geofenceRequestIds, final OnRemoveGeofencesResultListener listener) {
		if (geofenceRequestIds == null || geofenceRequestIds.isEmpty()) {
			throw new IllegalArgumentException("geofenceRequestIds can't be null nor empty.");
		}
		final String[] ids = geofenceRequestIds.toArray(new String[0]);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, ids);
			}
		});
	}

	public void removeGeofences(final PendingIntent pendingIntent, final OnRemoveGeofencesResultListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
			}
		});
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
