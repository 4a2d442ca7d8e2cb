// Stand-in for Google Maps' SupportMapFragment: a support-library Fragment holding a GoogleMap. Its
// view is a plain View that draws no map (a map renderer is not rebuilt); it passes each tap (a touch
// lifted) on to the GoogleMap, which turns it into a marker, info-window or map click.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	/**
	 * The map is made as soon as an activity is attached; the library's getMap gives null until
	 * the fragment's view is ready.
	 */
	public GoogleMap getMap() {
		if (map == null && getActivity() != null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final GoogleMap googleMap = getMap();
		googleMap.view = new View(getActivity()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					googleMap.tap(event.getX(), event.getY());
				}
				return true;
			}
		};
		return googleMap.view;
	}
}
