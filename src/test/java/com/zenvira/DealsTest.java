/*
 * Robolectric test of the Deals screen. It waits for the four category rows and checks their names
 * and deal counts. It then opens a category's list for request code 111 and gets only a toast for
 * an empty category. Finally it steps the My quote button through its checks for a stored user,
 * then a stored vehicle, before the quote screen opens.
 */
package com.zenvira;

import static com.jackkey.Screens.createNow;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.toast;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jackkey.R;
import com.jackkey.Screens;
import com.velverex.MyVehicleQuote;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	@Before
	public void setUp() {
		Screens.startServer();
		Screens.online(true);
	}

	/**
	 * Reads a TextView inside one row. A missing id gives a NullPointerException and a view that
	 * is not a TextView gives a ClassCastException, either of which fails the test.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void dealsListTheCategoriesWithTheirCountsAndMyQuoteChecksProfileAndVehicle() throws Exception {
		Deals deals = Robolectric.buildActivity(Deals.class).setup().get();
		LinearLayout rows = (LinearLayout) deals.findViewById(R.id.deals);
		waitFor(() -> rows.getChildCount() == 4);
		// Row 0 is New Vehicles with 3 deals and row 3 is Parts with 0, so one tap opens a list
		// and the other only toasts.
		View newVehicles = rows.getChildAt(0), parts = rows.getChildAt(3);
		assertEquals("New Vehicles", text(newVehicles, R.id.dealsText));
		assertEquals("3", text(newVehicles, R.id.dealsValue));
		assertEquals("Parts", text(parts, R.id.dealsText));
		assertEquals("0", text(parts, R.id.dealsValue));

		newVehicles.performClick();
		// The list gets the category's id as type and its name as name, the same pair DealListTest
		// builds by hand.
		Intent list = started(deals, DealList.class, 111);
		assertEquals(1, list.getIntExtra("type", 0));
		assertEquals("New Vehicles", list.getStringExtra("name"));
		parts.performClick();
		// The toast joins no_deal with the category name in lower case: "Parts" becomes " parts".
		assertEquals(Screens.text(R.string.no_deal) + " parts", toast());
		assertNull(shadowOf(deals).getNextStartedActivityForResult());

		// My quote is tapped three times with more data stored each time. With no user it shows
		// the dont_user_profile text and opens UserProfile with view=dealinfo. With a user but no
		// vehicle it shows dont_vehicle_profile and opens VehicleProfileForm. With both stored it
		// opens MyVehicleQuote.
		deals.findViewById(R.id.my_quote).performClick();
		createNow(Screens.text(R.string.dont_user_profile));
		assertEquals("dealinfo", started(deals, UserProfile.class, 111).getStringExtra("view"));
		Screens.storeUser("1", "Ana");
		deals.findViewById(R.id.my_quote).performClick();
		createNow(Screens.text(R.string.dont_vehicle_profile));
		started(deals, VehicleProfileForm.class, 111);
		Screens.storeVehicle("Kia", "Soul", "2012");
		deals.findViewById(R.id.my_quote).performClick();
		started(deals, MyVehicleQuote.class, 111);
	}
}
