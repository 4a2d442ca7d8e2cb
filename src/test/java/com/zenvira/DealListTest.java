/*
 * Robolectric tests of the deal screens, with the server started before each test. The first test
 * walks a category's list into one deal's page, passes a Home result back up to the list, then
 * taps the same row again while offline. The second test opens the deal page once with no deal id
 * and once with an id the server does not hold.
 */
package com.zenvira;

import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jackkey.R;
import com.jackkey.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: a category's deals from the server, one deal, and a deal with no id. */
@RunWith(RobolectricTestRunner.class)
public class DealListTest {
	/**
	 * Both tests build screens that read from the server, so it has to be up before either test's
	 * first screen exists.
	 */
	@Before
	public void startServer() {
		Screens.startServer();
	}

	@Test
	public void categoryDealsOpenTheTappedDeal() throws Exception {
		Intent start = new Intent(Screens.app(), DealList.class).putExtra("type", 1).putExtra("name", "New Vehicles");
		// setup() runs the activity through create, start, resume and visible, so the list has
		// asked for its deals before the checks below.
		DealList list = Robolectric.buildActivity(DealList.class, start).setup().get();
		assertEquals("New Vehicles Deals", text(list, R.id.title));
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.dealList);
		// The rows are added after setup returns, so the test waits for all three New Vehicles
		// deals before it reads one; index 1 is the second row.
		waitFor(() -> rows.getChildCount() == 3);
		View row = rows.getChildAt(1);
		assertEquals("Loyalty bonus", text(row, R.id.dealsText));

		row.performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue of started activities,
		// so a later call gets the next one or null. The offline check below relies on this queue
		// being empty by then.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DealInfo.class.getName(), open.getComponent().getClassName());
		// The intent the list started is fed straight into a new DealInfo, so the page sees only
		// the extras the list put on it. Its title matching the list's shows that the category
		// name travels in that intent.
		DealInfo info = Robolectric.buildActivity(DealInfo.class, open).setup().get();
		// The page is read only once the deal text has arrived, since it is filled in after setup.
		waitFor(() -> text(info, R.id.dealText).length() > 0);
		assertEquals("New Vehicles Deals", text(info, R.id.title));
		assertEquals("Loyalty bonus", text(info, R.id.dealName));
		assertEquals("$1,000 off any new vehicle when you trade in a vehicle bought from us.", text(info, R.id.dealText));

		// Home on the deal closes it with RESULT_OK, and the list passes that up
		info.findViewById(R.id.home).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// Robolectric does not carry a finished child's result back by itself, so it is handed to
		// the list here with the same intent the list started.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// Offline, a tap gives the toast and opens nothing
		Screens.online(false);
		// The row is tapped again after the list has finished; with nothing started, the toast is
		// the only sign that the connection check ran.
		row.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(text(R.string.no_internet), toast());
	}

	@Test
	public void dealWithoutIdOrUnknownIdShowsNoDeal() throws Exception {
		// push_home is set but no dealId, so there is nothing to ask the server for, and no_deal
		// is checked at once, with no wait.
		DealInfo info = Robolectric.buildActivity(DealInfo.class,
				new Intent(Screens.app(), DealInfo.class).putExtra("push_home", true)).setup().get();
		assertEquals(text(R.string.no_deal), text(info, R.id.dealName));
		info.findViewById(R.id.back).performClick();
		// Back, unlike Home, ends the page with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());

		// The server holds no deal 999: it refuses, and no_deal is shown
		DealInfo unknown = Robolectric.buildActivity(DealInfo.class,
				new Intent(Screens.app(), DealInfo.class).putExtra("dealId", "999")).setup().get();
		// Here no_deal appears only after the server's reply, so the test waits for the name to be
		// filled before checking it.
		waitFor(() -> text(unknown, R.id.dealName).length() > 0);
		assertEquals(text(R.string.no_deal), text(unknown, R.id.dealName));
	}
}
