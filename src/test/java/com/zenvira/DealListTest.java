package com.zenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jackkey.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** Jobs 1 and 2: a category's deals from the server, one deal, and a deal with no id. */
@RunWith(RobolectricTestRunner.class)
public class DealListTest {
	private Context context;

	@Before
	public void startServer() {
		context = RuntimeEnvironment.getApplication();
		StandInServer.start(Uri.parse(context.getString(R.string.server_url)).getPort());
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryDealsOpenTheTappedDeal() {
		Intent start = new Intent(context, DealList.class).putExtra("type", 1).putExtra("name", "New Vehicles");
		DealList list = Robolectric.buildActivity(DealList.class, start).setup().get();
		assertEquals("New Vehicles Deals", text(list, R.id.title));
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.dealList);
		waitFor(() -> rows.getChildCount() == 3);
		View row = rows.getChildAt(1);
		assertEquals("Loyalty bonus", ((TextView) row.findViewById(R.id.dealsText)).getText().toString());

		row.performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DealInfo.class.getName(), open.getComponent().getClassName());
		DealInfo info = Robolectric.buildActivity(DealInfo.class, open).setup().get();
		waitFor(() -> text(info, R.id.dealText).length() > 0);
		assertEquals("New Vehicles Deals", text(info, R.id.title));
		assertEquals("Loyalty bonus", text(info, R.id.dealName));
		assertEquals("$1,000 off any new vehicle when you trade in a vehicle bought from us.", text(info, R.id.dealText));

		// Home on the deal closes it with RESULT_OK, and the list passes that up
		info.findViewById(R.id.home).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// Offline, a tap gives the toast and opens nothing
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dealWithoutIdOrUnknownIdShowsNoDeal() {
		DealInfo info = Robolectric.buildActivity(DealInfo.class,
				new Intent(context, DealInfo.class).putExtra("push_home", true)).setup().get();
		assertEquals(context.getString(R.string.no_deal), text(info, R.id.dealName));
		info.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());

		// The server holds no deal 999: it refuses, and no_deal is shown
		DealInfo unknown = Robolectric.buildActivity(DealInfo.class,
				new Intent(context, DealInfo.class).putExtra("dealId", "999")).setup().get();
		waitFor(() -> text(unknown, R.id.dealName).length() > 0);
		assertEquals(context.getString(R.string.no_deal), text(unknown, R.id.dealName));
	}
}
