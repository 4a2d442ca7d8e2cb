// Stand-in for Google Maps' BitmapDescriptor: the picture of a marker (a drawable resource id).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
