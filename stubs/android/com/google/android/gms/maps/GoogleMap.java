// Stand-in for Google Maps' GoogleMap: keeps the camera, the markers, the shown info window and the
// listeners, and reads "my location" from Android's LocationManager. It draws no map. Taps on the
// SupportMapFragment's view reach it through tap(): the screen maps linearly around the camera target
// (view centre = target, 360 / (256 * 2^zoom) degrees per dp, north up); a tap within 24dp of a marker
// moves the camera to it and shows its info window (when it has a title; the view's content
// description then reads "title\nsnippet"); a tap in the shown info window (200dp wide, from 88dp to
// 24dp above its marker) goes to the OnInfoWindowClickListener; any other tap hides the info window
// and goes to the OnMapClickListener with the tapped LatLng.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final Context context;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private boolean myLocationEnabled;
	private Marker infoWindowMarker;
	View view;

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The last known GPS fix, else the network one; null while the layer is off or there is none. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera at once (there is nothing to animate). */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public Marker addMarker(MarkerOptions options) {
		// The marker reads the options object itself, so changing those options later changes the
		// marker; the library's markers keep their own copy.
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		showInfoWindow(null);
	}

	void tap(float x, float y) {
		float dp = view.getResources().getDisplayMetrics().density;
		if (infoWindowMarker != null) {
			float[] p = toScreen(infoWindowMarker.getPosition());
			if (Math.abs(x - p[0]) <= 100 * dp && y >= p[1] - 88 * dp && y < p[1] - 24 * dp) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
				}
				return;
			}
		}
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			float[] p = toScreen(marker.getPosition());
			if (marker.isVisible() && Math.abs(x - p[0]) <= 24 * dp && Math.abs(y - p[1]) <= 24 * dp) {
				camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
				showInfoWindow(marker.getTitle() != null ? marker : null);
				return;
			}
		}
		showInfoWindow(null);
		if (mapClickListener != null) {
			double degrees = degreesPerPixel();
			mapClickListener.onMapClick(new LatLng(camera.target.latitude - (y - view.getHeight() / 2f) * degrees,
					camera.target.longitude + (x - view.getWidth() / 2f) * degrees));
		}
	}

	private float[] toScreen(LatLng point) {
		double degrees = degreesPerPixel();
		return new float[] {
				(float) (view.getWidth() / 2f + (point.longitude - camera.target.longitude) / degrees),
				(float) (view.getHeight() / 2f - (point.latitude - camera.target.latitude) / degrees) };
	}

	private double degreesPerPixel() {
		// The library's maps use the Web Mercator projection, so away from the equator a latitude
		// found from a tap here differs from the one the library would report.
		return 360 / (256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density);
	}

	private void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		if (view != null) {
			view.setContentDescription(marker == null ? null
					: marker.getTitle() + (marker.getSnippet() != null ? "\n" + marker.getSnippet() : ""));
		}
	}
}
