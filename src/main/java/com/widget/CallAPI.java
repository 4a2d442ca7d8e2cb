package com.widget;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.AsyncTask;

import com.jackkey.R;

/**
 * Posts a request's JSON text to the web service (the string resource server_url) and hands
 * the reply text to the listener on the UI thread; null when the call failed.
 */
public class CallAPI extends AsyncTask<String, Void, String> {

	/** Receives the reply of a web-service call. */
	public interface CallAPIFinishedListener {
		public void onTaskFinished(String result);
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final Context context;
	private final CallAPIFinishedListener listener;
	private final boolean showDialog;
	private final String serverUrl;
	private DoProgressDialog dialog;

	/** A call whose reply goes to listener, with the progress dialog shown while it runs. */
	public CallAPI(Context context, CallAPIFinishedListener listener) {
		this(context, listener, true);
	}

	/** A call whose reply is not needed; showDialog says whether the progress dialog shows. */
	public CallAPI(Context context, boolean showDialog) {
		this(context, null, showDialog);
	}

	private CallAPI(Context context, CallAPIFinishedListener listener, boolean showDialog) {
		this.context = context;
		this.listener = listener;
		this.showDialog = showDialog;
		this.serverUrl = context.getString(R.string.server_url);
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			dialog = new DoProgressDialog(context);
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(params[0].getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			LogMessage.e("CallAPI", "Call failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (listener != null) {
			listener.onTaskFinished(result);
		}
	}
}
