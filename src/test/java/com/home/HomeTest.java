/*
 * Robolectric tests of the splash and home screens against the server that Screens.startServer
 * runs. They cover the splash's five-second hand-off, the home tiles and their offline gating, the
 * profile upload done once per process, leaving the splash early, and the geofence removal
 * controls. Before each test, setUp starts the server and marks the device online.
 */
package com.home;

import static com.jackkey.Screens.app;
import static com.jackkey.Screens.posted;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.geofencing.GeofenceRemover;
import com.google.android.gcm.GCMRegistrar;
import com.inventory.InventorySearch;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;
import com.news.News;
import com.nornerex.InformationMain;
import com.service.ServiceDashboard;
import com.tools.Tools;
import com.velverex.Settings;
import com.zenvira.Deals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Screens.startServer();
		Screens.online(true);
	}

	/**
	 * Pops the next activity the home screen started and returns its class name, or null if it
	 * started none. Each call consumes one intent.
	 */
	private static String started(Main main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void splashShowsFiveSecondsThenTheHomeScreenOpensEachSection() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// At 4900 ms the splash is still running. The further 100 ms reaches the 5000 ms mark and
		// it finishes, so the test pins the delay to within 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		// The home screen is built from the exact intent the splash started.
		Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();

		int[] labels = { R.id.serviceText, R.id.dealsText, R.id.infoText, R.id.newsText, R.id.toolsText, R.id.inventoryText };
		String[] texts = { "Service", "Deals", "Information", "News", "Tools", "Inventory" };
		// Labels and texts are parallel arrays, and so are tiles and screens: index i pairs a view
		// id with its expected text or started screen.
		for (int i = 0; i < labels.length; i++) {
			assertEquals(texts[i], ((TextView) main.findViewById(labels[i])).getText().toString());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.customize).getVisibility());
		int[] tiles = { R.id.mainservice, R.id.deals, R.id.information, R.id.news_updates, R.id.tools, R.id.inventory, R.id.customize };
		Class<?>[] screens = { ServiceDashboard.class, Deals.class, InformationMain.class, News.class, Tools.class,
				InventorySearch.class, Settings.class };
		for (int i = 0; i < tiles.length; i++) {
			// started() consumes each click's intent, so the next tile is checked against its own
			// intent only.
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
		}

		// Offline, deals, inventory and news stay shut with the toast; the others still open.
		Screens.online(false);
		for (int tile : new int[] { R.id.deals, R.id.inventory, R.id.news_updates }) {
			main.findViewById(tile).performClick();
			// A null here means the click started nothing, and the toast check confirms the
			// reason.
			assertNull(started(main));
			assertEquals(Screens.text(R.string.no_internet), Screens.toast());
		}
		main.findViewById(R.id.mainservice).performClick();
		assertEquals(ServiceDashboard.class.getName(), started(main));
	}

	@Test
	public void theStoredProfileIsSentOncePerStart() throws Exception {
		Screens.storeUser("1", "Ana");
		// push_noti set to 1 is expected back as pushNotifFlag true in the posted profile.
		app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit().putInt("push_noti", 1).commit();
		GCMRegistrar.register(app(), DealershipApplication.SENDER_ID);
		String regId = GCMRegistrar.getRegistrationId(app());
		DatabaseHelper.status = true; // as when the process starts
		// Clearing the log makes the size checks count only the requests made in this test.
		Screens.clearLog();

		Robolectric.buildActivity(Main.class).setup();
		// The test waits for exactly one profile post. Its fields come from the stored user, the
		// preference and the GCM registration id.
		waitFor(() -> posted(DealershipApplication.UPDATE_USER_PROFILE).size() == 1);
		JSONObject sent = posted(DealershipApplication.UPDATE_USER_PROFILE).get(0);
		assertEquals("1", sent.getString("userId"));
		assertEquals("Ana", sent.getString("firstName"));
		assertTrue(sent.getBoolean("pushNotifFlag"));
		assertEquals(regId, sent.getString("token"));

		// The home screen shown again in the same run sends nothing: its Deals' request is the next one.
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		again.findViewById(R.id.deals).performClick();
		Robolectric.buildActivity(Deals.class, shadowOf(again).getNextStartedActivity()).setup();
		waitFor(() -> posted(DealershipApplication.ALL_DEAL_REQUEST).size() == 1);
		// Waiting first for the Deals request gives a second profile post, if one were sent, time
		// to appear before this count.
		assertEquals(1, posted(DealershipApplication.UPDATE_USER_PROFILE).size());
	}

	@Test
	public void leavingTheSplashEarlyOpensNoHomeScreen() {
		// The splash is torn down at once, before its delay runs out.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy().get();
		// Nothing starts even after the full 5000 ms, so the pending hand-off must be dropped when
		// the splash goes away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void theUnregisterControlsRemoveTheGeofencesByIdAndByIntent() {
		Screens.playServices();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onUnregisterGeofence1Clicked(null);
		// Idling between the clicks lets the first removal broadcast before the second starts.
		// That fixes the order that the indexes below depend on.
		Screens.idle();
		main.onUnregisterByPendingIntentClicked(null);
		Screens.idle();
		List<Intent> sent = shadowOf(main).getBroadcastIntents();
		// Only the first broadcast's action is checked. The data strings tell the by-id removal
		// from the by-intent one.
		assertEquals(GeofenceRemover.ACTION_GEOFENCES_DELETED, sent.get(0).getAction());
		assertEquals("geofence:1", sent.get(0).getDataString());
		assertEquals("geofence:intent", sent.get(1).getDataString());
	}
}
