// Stand-in for Google Analytics v3's Tracker: keeps the fields set on it and logs each hit sent
// (those fields plus the hit's own) with android.util.Log instead of sending it to a server.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker() {
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.i("GAV3", "Hit: " + hit);
	}
}
