// Stand-in for Google Play services' LocationStatusCodes: the status a geofence request reports.
package com.google.android.gms.location;

public final class LocationStatusCodes {

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;

	private LocationStatusCodes() {
	}
}
