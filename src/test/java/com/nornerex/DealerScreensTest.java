package com.nornerex;

import static com.jackkey.Screens.click;
import static com.jackkey.Screens.googleMap;
import static com.jackkey.Screens.idle;
import static com.jackkey.Screens.mapView;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.jackkey.R;
import com.jackkey.Screens;
import com.tools.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** The dealer information screens: dealer list, dealer page, team, roadside help and the dealer map. */
@RunWith(RobolectricTestRunner.class)
public class DealerScreensTest {

	private Application app;

	@Before
	public void setUp() {
		// The shared application, whose queue of started activities started() reads.
		app = RuntimeEnvironment.getApplication();
		Screens.startServer();
		// Location permissions are granted up front so the map screen can read the position.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Screens.playServices();
	}

	/**
	 * For each of the six tiles in order, the click must start DealerInfo for request code 111
	 * with the tile's key as the from extra. The page must show that dealer's name, and its result
	 * is handed back to the list. Back on tiles 0 to 4 leaves the list open. Home on tile 5 makes
	 * the list finish too, with RESULT_OK.
	 */
	@Test
	public void eachTileOpensItsDealerAndHomeUnwindsWhileBackStays() {
		InformationMain list = Robolectric.setupActivity(InformationMain.class);
		int[] tiles = { R.id.group, R.id.chrysler_jeep, R.id.alomogordo, R.id.nissan, R.id.kia, R.id.Deming };
		String[] keys = { "autogroup", "chrys", "alom", "nissan", "kia", "deming" };
		int[] names = { R.string.dealer_name_info, R.string.dealer_name_info_c, R.string.dealer_name_info_a,
				R.string.dealer_name_info_n, R.string.dealer_name_info_k, R.string.dealer_name_info_d };
		for (int i = 0; i < tiles.length; i++) {
			click(list, tiles[i]);
			IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
			assertEquals(DealerInfo.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(keys[i], started.intent.getStringExtra("from"));
			assertEquals(111, started.requestCode);
			DealerInfo info = Robolectric.buildActivity(DealerInfo.class, started.intent).setup().get();
			assertEquals(text(names[i]), text(info, R.id.dealer_name));
			// Back from the first dealers leaves the list open; Home from the last one closes both.
			click(info, i < tiles.length - 1 ? R.id.back : R.id.home);
			assertTrue(info.isFinishing());
			// receiveResult delivers the dealer page's result code to the list as onActivityResult
			// would. This is how Home on the page closes the list.
			shadowOf(list).receiveResult(started.intent, shadowOf(info).getResultCode(), null);
			assertEquals(i == tiles.length - 1, list.isFinishing());
		}
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	/**
	 * Mail buttons start a chooser. The mail intent is the EXTRA_INTENT parcel inside it, and its
	 * first EXTRA_EMAIL address is checked. Each click is followed by exactly one started() read,
	 * since every read takes the next queued intent.
	 */
	@Test
	public void dealerPageShowsItsDealerAndCallsMailsAndOpensItsScreens() {
		DealerInfo alom = dealer("alom");
		assertEquals(text(R.string.dealer_address_a), text(alom, R.id.address));
		assertEquals(text(R.string.dealer_hour_of_operation_monday_ap), text(alom, R.id.monday_s));
		assertEquals(text(R.string.dealer_hour_of_operation_sunday_ap), text(alom, R.id.sun_p));
		// The alom page hides the roadside button, and the group page further down hides the sales
		// hours.
		assertEquals(View.GONE, alom.findViewById(R.id.roadside).getVisibility());
		click(alom, R.id.service_No);
		assertEquals("tel:" + text(R.string.dealer_service_no_a), started().getData().toString());
		click(alom, R.id.sales_email);
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(R.string.dealer_sales_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(alom, R.id.website);
		Intent site = started();
		assertEquals(MyWebView.class.getName(), site.getComponent().getClassName());
		assertEquals(text(R.string.dealer_website_a), site.getStringExtra("website"));
		click(alom, R.id.dealerLocation);
		Intent map = started();
		assertEquals(DealerLocation.class.getName(), map.getComponent().getClassName());
		assertEquals("alom", map.getStringExtra("mapviewfrom"));

		DealerInfo group = dealer("autogroup");
		assertEquals(text(R.string.dealer_name_info), text(group, R.id.dealer_name));
		assertEquals(View.GONE, group.findViewById(R.id.sales_hours_view).getVisibility());
		click(group, R.id.parts_no);
		assertEquals("tel:" + text(R.string.dealer_parts_no), started().getData().toString());
		click(group, R.id.parts_email);
		mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(R.string.dealer_parts_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(group, R.id.website);
		assertEquals(text(R.string.dealer_website), started().getStringExtra("website"));
		click(group, R.id.team);
		assertEquals(DealerTeam.class.getName(), started().getComponent().getClassName());
		click(group, R.id.roadside);
		assertEquals(DealerRoadside.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * Each refusal is shown twice: nothing in the started queue, and the expected toast or alert.
	 * Without a SIM only the call is refused. Offline, both the mail and the map are refused. With
	 * Play services removed, the map click opens an alert titled google_play_error.
	 */
	@Test
	public void dealerPageRefusesWithoutSimNetworkOrPlayServices() {
		DealerInfo kia = dealer("kia");
		Screens.sim(false);
		click(kia, R.id.sales_No);
		assertNull(started());
		assertEquals(text(R.string.no_sim), toast());

		Screens.online(false);
		click(kia, R.id.service_email);
		click(kia, R.id.dealerLocation);
		assertNull(started());
		assertEquals(text(R.string.no_internet), toast());

		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		click(kia, R.id.dealerLocation);
		assertNull(started());
		assertEquals(text(R.string.google_play_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Robolectric's TabActivity and TabHost shadows fake a detached TabHost; these let the real ones run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The platform starts a tab's activity through ActivityThread, which Robolectric lacks: start it here. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * One activity per tab id, so switching back to a tab reuses the activity built the first
		 * time instead of creating another.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		/**
		 * The activity of the tab started last. getCurrentActivity returns it, and it is null
		 * before any tab starts.
		 */
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = started.get(id);
			if (current == null) {
				// The class comes from the intent's component name. asSubclass throws unless it is
				// an Activity.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The tab activity goes through create, start and resume so its views and adapter
				// exist before the team test reads them.
				current = Robolectric.buildActivity(type, intent).create().start().resume().get();
				started.put(id, current);
			}
			// Like the framework's LocalActivityManager, this returns the started activity's
			// Window, whose decor view the TabHost shows as the tab's content.
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	/**
	 * Tab 0 lists every member. Tabs 1 to 3 list only the members whose dept_code equals mgnt,
	 * sales or service. The resource arrays are read in parallel by index i, while row counts the
	 * rows of the current tab. Outside tab 0, each member's mail and phone icons must start a mail
	 * chooser and a call.
	 */
	@Test
	@Config(shadows = { RealTabActivity.class, RealTabHost.class, RealTabSpec.class, TabActivities.class })
	public void teamTabsListEachDepartmentAndItsIconsMailAndCall() {
		DealerTeam team = Robolectric.setupActivity(DealerTeam.class);
		String[] names = app.getResources().getStringArray(R.array.members);
		String[] mails = app.getResources().getStringArray(R.array.mail);
		String[] phones = app.getResources().getStringArray(R.array.members_phone);
		String[] depts = app.getResources().getStringArray(R.array.dept);
		String[] codes = app.getResources().getStringArray(R.array.dept_code);
		String[] tabCodes = { null, "mgnt", "sales", "service" };
		assertEquals(4, team.getTabHost().getTabWidget().getTabCount());
		assertEquals(text(R.string.management), ((TextView) team.getTabHost().getTabWidget()
				.getChildTabViewAt(1).findViewById(R.id.text)).getText().toString());
		for (int tab = 0; tab < 4; tab++) {
			team.getTabHost().setCurrentTab(tab);
			idle();
			ListView list = (ListView) team.getLocalActivityManager().getCurrentActivity().findViewById(R.id.memberList);
			// populateItems makes the ListView create its child rows from the adapter, so
			// getChildAt can return them.
			shadowOf(list).populateItems();
			int row = 0;
			for (int i = 0; i < names.length; i++) {
				if (tabCodes[tab] != null && !tabCodes[tab].equals(codes[i]))
					continue;
				View item = list.getChildAt(row++);
				assertEquals(names[i], ((TextView) item.findViewById(R.id.memberName)).getText().toString());
				assertEquals(depts[i], ((TextView) item.findViewById(R.id.memberTeam)).getText().toString());
				assertNotNull(((android.widget.ImageView) item.findViewById(R.id.memberImage)).getDrawable());
				if (tab == 0)
					continue;
				item.findViewById(R.id.mailImage).performClick();
				Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(mails[i], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
				item.findViewById(R.id.phoneImage).performClick();
				assertEquals("tel:" + phones[i], started().getData().toString());
			}
			// The tab must list exactly as many rows as there are matching members, no more.
			assertEquals(row, list.getCount());
		}
	}

	/**
	 * The call is ACTION_CALL with the number from toll_free_no. With the SIM absent, the second
	 * click starts nothing and shows the no_sim toast.
	 */
	@Test
	public void roadsideCallsTheNumberOnItsButtonUnlessNoSim() {
		DealerRoadside roadside = Robolectric.setupActivity(DealerRoadside.class);
		assertEquals(text(R.string.roadside_des), text(roadside, R.id.roadsideDes));
		click(roadside, R.id.tollFreeNo);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(R.string.toll_free_no), call.getData().toString());
		Screens.sim(false);
		click(roadside, R.id.tollFreeNo);
		assertNull(started());
		assertEquals(text(R.string.no_sim), toast());
	}

	/**
	 * For alom, the camera must be centred on the dealer at zoom 12. A tap on the map's centre
	 * must set the map view's content description to the dealer's name and address. A tap 56 dp
	 * higher must open MyWebView with a Google Maps URL running from the geocoded start to the
	 * dealer. For kia there is no last known location, so saddr is empty, and offline the same tap
	 * only shows the no_internet toast.
	 */
	@Test
	public void dealerMapMarksTheDealerAndItsInfoWindowOpensDirections() throws Exception {
		// A known position: the address the geocoder gives for it is the start of the route.
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.3119);
		here.setLongitude(-106.7785);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(here);
		DealerLocation alom = map("alom");
		View mapView = mapView(alom, R.id.mapView);
		GoogleMap googleMap = googleMap(alom, R.id.mapView);
		assertEquals(32.858853, googleMap.getCameraPosition().target.latitude, 1e-6);
		assertEquals(12f, googleMap.getCameraPosition().zoom, 0f);
		tap(mapView, 0, 0);
		assertEquals(text(R.string.dealer_name_info_a) + "\n" + text(R.string.dealer_address_a),
				mapView.getContentDescription());
		tap(mapView, 0, -56);
		// The directions intent is read through awaitStarted, not started(), because it is
		// expected only after the start address is looked up.
		Intent directions = awaitStarted();
		assertEquals(MyWebView.class.getName(), directions.getComponent().getClassName());
		assertEquals("http://maps.google.com/maps?saddr=" + enc("100 North Main Street, Las Cruces, NM 88001, USA")
				+ "&daddr=" + enc(text(R.string.dealer_address_a)), directions.getStringExtra("website"));

		// With no position the route starts nowhere; offline the tap only says so.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// A new screen reads the cleared position, so its route has no start.
		DealerLocation kia = map("kia");
		mapView = mapView(kia, R.id.mapView);
		assertEquals(-106.784658, googleMap(kia, R.id.mapView).getCameraPosition().target.longitude, 1e-6);
		tap(mapView, 0, 0);
		assertEquals(text(R.string.dealer_name_info_k) + "\n" + text(R.string.dealer_address_k),
				mapView.getContentDescription());
		tap(mapView, 0, -56);
		assertEquals("http://maps.google.com/maps?saddr=&daddr=" + enc(text(R.string.dealer_address_k)),
				started().getStringExtra("website"));
		Screens.online(false);
		tap(mapView, 0, -56);
		assertNull(started());
		assertEquals(text(R.string.no_internet), toast());
	}

	/**
	 * The screen is only created, never started or resumed, and is left at once. idle runs any
	 * work posted meanwhile. The test passes if nothing throws and the screen is finishing.
	 */
	@Test
	public void dealerMapLeftBeforeTheLocationServiceConnectsClosesCleanly() {
		DealerLocation kia = Robolectric.buildActivity(DealerLocation.class,
				new Intent(app, DealerLocation.class).putExtra("mapviewfrom", "kia")).create().get();
		kia.onBackPressed();
		idle();
		assertTrue(kia.isFinishing());
	}

	/**
	 * Builds the dealer page fully set up for one dealer key, the same key the list's tiles pass
	 * in the from extra.
	 */
	private DealerInfo dealer(String key) {
		return Robolectric.buildActivity(DealerInfo.class, new Intent(app, DealerInfo.class).putExtra("from", key))
				.setup().get();
	}

	private DealerLocation map(String key) {
		DealerLocation screen = Robolectric.buildActivity(DealerLocation.class,
				new Intent(app, DealerLocation.class).putExtra("mapviewfrom", key)).setup().get();
		// Runs work posted during setup before the test reads the map.
		idle();
		return screen;
	}

	/** A finger lifted dx, dy dp away from the map's centre. */
	private static void tap(View view, float dx, float dy) {
		float dp = view.getResources().getDisplayMetrics().density;
		// Offsets are in dp and are scaled by density. On a 400x600 view at density 2, tap(view,
		// 0, -56) lands at x 200, y 300 - 112 = 188.
		float x = view.getWidth() / 2f + dx * dp, y = view.getHeight() / 2f + dy * dp;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart in event time, make a single tap rather
		// than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private Intent awaitStarted() throws InterruptedException {
		// Polls for up to 20 s of wall time in 50 ms rounds, running the looper each time. It
		// returns null if nothing has been started by then.
		long end = System.currentTimeMillis() + 20000;
		Intent intent;
		while ((intent = started()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		return intent;
	}

	private static String enc(String text) throws Exception {
		// Form encoding in UTF-8, which turns spaces into plus signs, matching how the expected
		// URLs are built.
		return URLEncoder.encode(text, "UTF-8");
	}
}
