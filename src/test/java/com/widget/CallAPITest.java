/*
 * Checks how CallAPI and JSONReader behave when nothing listens on the server's port. A free port
 * is found by opening and closing a server socket, and the helper is pointed at it. The test then
 * polls the main looper until the callback replaces the UNSET marker. CallAPI reads its server
 * address from the server_url string, so a context wrapper hands it resources that answer that one
 * id with the closed port's address.
 */
package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.jackkey.R;

/** The failure rules of the two network helpers: an unreachable server gives null (CallAPI) or "" (JSONReader). */
@RunWith(RobolectricTestRunner.class)
public class CallAPITest {

	/**
	 * This marker differs from both null and the empty string, so waitForReply can tell "no reply
	 * yet" apart from either failure reply.
	 */
	private static final String UNSET = "unset";
	private String reply = UNSET;
	private boolean onMainThread;

	/**
	 * Port 0 lets the system choose a free port. Closing the socket right away leaves that port
	 * with nothing listening, so connections to it are refused.
	 */
	private static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private void waitForReply() throws InterruptedException {
		// The loop polls at most 200 times, 50 ms apart, which is about ten seconds. Each turn
		// idles the main looper so that callbacks posted from the background thread get to run.
		for (int i = 0; i < 200 && UNSET.equals(reply); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void unreachableServiceGivesNullOnMainThreadAndDropsDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String url = "http://localhost:" + closedPort() + "/service";
		Resources base = activity.getResources();
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? url : super.getString(id);
			}
		};
		Context context = new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		new CallAPI(context, new CallAPI.CallAPIFinishedListener() {
			@Override
			public void onTaskFinished(String result) {
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
				reply = result;
			}
		}).execute("{\"webservice\":\"getAllDeals\",\"dealerId\":\"1\"}");
		// The progress dialog is already showing once execute returns, before any reply.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForReply();
		assertNull(reply);
		// Even on failure, the callback runs on the main thread and the dialog is dismissed.
		assertTrue(onMainThread);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreachableGeocoderGivesEmptyAddress() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new JSONReader(activity, new JSONReader.GetUserAddress() {
			@Override
			public void getUserAddress(String address) {
				reply = address;
			}
		}, "http://localhost:" + closedPort() + "/geocode?latlng=43.65,-79.38&sensor=false");
		waitForReply();
		assertEquals("", reply);
	}
}
