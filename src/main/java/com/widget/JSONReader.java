package com.widget;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Looks an address up with the reverse geocoder: made with the lookup's address, it fetches it
 * at once and hands the first formatted_address to getUserAddress on the UI thread ("" when the
 * server can't be reached or knows no place there).
 */
public class JSONReader extends AsyncTask<String, Void, String> {

	/** Receives the address found. */
	public interface GetUserAddress {
		public void getUserAddress(String address);
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final GetUserAddress listener;

	public JSONReader(Context context, GetUserAddress listener, String url) {
		this.listener = listener;
		execute(url);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			JSONObject json = new JSONObject(reply.toString("UTF-8"));
			JSONArray results = json.optJSONArray("results");
			if ("OK".equals(json.optString("status")) && results != null && results.length() > 0) {
				return results.getJSONObject(0).optString("formatted_address", "");
			}
			return "";
		} catch (Exception e) {
			LogMessage.e("JSONReader", "Address lookup failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String address) {
		listener.getUserAddress(address);
	}
}
