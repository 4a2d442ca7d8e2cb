/*
 * Robolectric tests of the inventory flow against the test server. They cover the dependent make,
 * model, year and price spinners of the search screen, the results list, and the car details
 * screen with its photo flipper, sections, requests and call seller. The DeviceSpinner shadow is
 * installed for every test so spinner listeners fire as they do on a device. setUp starts the
 * server, goes online and clears the log, so posted() sees only the current test's requests.
 */
package com.inventory;

import static com.jackkey.Screens.click;
import static com.jackkey.Screens.createNow;
import static com.jackkey.Screens.dialog;
import static com.jackkey.Screens.posted;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;
import com.velverex.UserProfile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InventoryTest.DeviceSpinner.class)
public class InventoryTest {

	/**
	 * Robolectric's spinner calls its listener on every setSelection, even of the item already
	 * selected, and InventorySearch's listeners select again; a device calls it (at layout) only when
	 * the selection changes, as this does.
	 */
	@Implements(AbsSpinner.class)
	public static class DeviceSpinner extends ShadowAbsSpinner {
		/**
		 * The real spinner this shadow belongs to, injected by Robolectric.
		 */
		@RealObject
		private AbsSpinner spinner;

		@Implementation
		@Override
		protected void setSelection(int position) {
			// directlyOn runs the framework's own AbsSpinner.setSelection and skips
			// ShadowAbsSpinner's version, which calls the listener every time.
			Shadow.directlyOn(spinner, AbsSpinner.class, "setSelection", ClassParameter.from(int.class, position));
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		Screens.online(true);
		Screens.clearLog();
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** The list of the search's results, once it came. */
	private static LinearLayout results(Intent search) throws Exception {
		// The results screen is built from the given intent, and its rows arrive later from the
		// server.
		InventoryListTab results = Robolectric.buildActivity(InventoryListTab.class, search).setup().get();
		LinearLayout rows = (LinearLayout) results.findViewById(R.id.inventoryList);
		// Either a first row or the visible noMatch line ends the wait, so a search with no hits
		// returns an empty list instead of waiting forever.
		waitFor(() -> rows.getChildCount() > 0 || results.findViewById(R.id.noMatch).getVisibility() == View.VISIBLE);
		return rows;
	}

	@Test
	public void theSearchOffersMakesThenModelsAndYearsOfTheMakeAndPricesAndSearchesForTheChoice() throws Exception {
		InventorySearch search = Robolectric.buildActivity(InventorySearch.class).setup().get();
		Spinner make = (Spinner) search.findViewById(R.id.make), model = (Spinner) search.findViewById(R.id.model);
		Spinner year = (Spinner) search.findViewById(R.id.year), price = (Spinner) search.findViewById(R.id.priceRange);
		// Both lists are filled from the server, and these counts show the make and year data has
		// arrived.
		waitFor(() -> make.getCount() == 4 && year.getCount() == 5);
		assertEquals("Kia", make.getItemAtPosition(2));
		assertEquals("Under $10,000", price.getItemAtPosition(1));
		// Touching the model spinner before any make is chosen only gives a hint toast.
		model.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(text(R.string.select_make_to_search), toast());

		// Choosing Kia reloads model and year with Kia's entries, which come from the server.
		make.setSelection(2);
		waitFor(() -> model.getCount() == 3 && year.getCount() == 3);
		assertEquals("Soul", model.getItemAtPosition(2));
		assertEquals("2012", year.getItemAtPosition(2));
		price.setSelection(2);
		// Idling lets the price listener run before the search button reads the choice.
		Screens.idle();
		click(search, R.id.searchBtn);
		// The list is started for request 111 with only make and price extras, so untouched
		// spinners add no extra.
		Intent kia = started(search, InventoryListTab.class, 111);
		assertEquals("Kia", kia.getStringExtra("make"));
		assertEquals("$10,000 - $20,000", kia.getStringExtra("price"));
		assertFalse(kia.hasExtra("model") || kia.hasExtra("year") || kia.hasExtra("all"));

		// The results list the Soul with its price and mileage and open its details.
		LinearLayout rows = results(kia);
		assertEquals(1, rows.getChildCount());
		View soul = rows.getChildAt(0);
		assertEquals("2012 Kia Soul", text(soul, R.id.carName));
		assertEquals("$11,900", text(soul, R.id.carPrice));
		assertEquals("Mileage : 41,250", text(soul, R.id.carMileage));
		soul.performClick();
		// The row's context is the results activity, which starts the details screen for 111. The
		// car's whole record goes along as JSON in "data".
		Intent details = started((Activity) soul.getContext(), InventoryCarDetails.class, 111);
		assertEquals("K2002", details.getStringExtra("stockNo"));
		assertEquals("Kia", details.getStringExtra("make"));
		assertEquals("2012", details.getStringExtra("year"));
		assertEquals("Soul", new JSONObject(details.getStringExtra("data")).getString("s_model"));

		// Clear starts over, and a search for nothing is a search for all.
		click(search, R.id.clearBtn);
		// Clear restores the full make and year lists and leaves one entry in model.
		waitFor(() -> make.getCount() == 4 && model.getCount() == 1 && year.getCount() == 5);
		click(search, R.id.searchBtn);
		// With nothing chosen, the list gets all=true instead of empty filters.
		assertTrue(started(search, InventoryListTab.class, 111).getBooleanExtra("all", false));

		// No match: a line says so.
		assertEquals(0, results(new Intent().putExtra("make", "Kia").putExtra("price", "Over $30,000")).getChildCount());
	}

	@Test
	public void aYearSetBackToAllAfterTheMakeWasSetBackToAllIsNotSearched() throws Exception {
		InventorySearch search = Robolectric.buildActivity(InventorySearch.class).setup().get();
		Spinner make = (Spinner) search.findViewById(R.id.make), year = (Spinner) search.findViewById(R.id.year);
		waitFor(() -> make.getCount() == 4 && year.getCount() == 5);
		make.setSelection(2);
		waitFor(() -> year.getCount() == 3);
		// Make is touched before it is set back to its first entry, as a user opens the list
		// before choosing.
		make.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		make.setSelection(0);
		waitFor(() -> make.getCount() == 4 && year.getCount() == 5);
		// Year goes to index 2 and then back to 0, and each selection is processed before the
		// next.
		year.setSelection(2);
		Screens.idle();
		year.setSelection(0);
		Screens.idle();
		click(search, R.id.searchBtn);
		// all=true shows that neither the earlier Kia make nor year index 2 carried over into the
		// search.
		assertTrue(started(search, InventoryListTab.class, 111).getBooleanExtra("all", false));
	}

	@Test
	public void carDetailsShowThePhotosAndFactsAndTakeRequests() throws Exception {
		// The first row of a Kia Optima search opens the details screen that the rest of the test
		// uses.
		View optima = results(new Intent().putExtra("make", "Kia").putExtra("model", "Optima")).getChildAt(0);
		optima.performClick();
		InventoryCarDetails car = Robolectric.buildActivity(InventoryCarDetails.class,
				started((Activity) optima.getContext(), InventoryCarDetails.class, 111)).setup().get();
		assertEquals("2014 Kia Optima", text(car, R.id.title));
		assertEquals("$21,500", text(car, R.id.price));
		assertEquals("Mileage : 5", text(car, R.id.mileage));
		assertEquals("Stock # : K2001", text(car, R.id.stockId));
		assertEquals("VIN : KNAGM4A74E5200001", text(car, R.id.vin));
		// Trim arrives with a later server answer, so it is awaited, while the other facts are
		// present right after setup.
		waitFor(() -> text(car, R.id.trim).equals("LX"));

		// Three photos: the arrows and a swipe move through them.
		ViewFlipper flipper = (ViewFlipper) car.findViewById(R.id.flipper);
		assertEquals(3, flipper.getChildCount());
		// On the first photo the left arrow is gone. Two clicks right reach the last photo, index
		// 2, where the right arrow is gone.
		assertEquals(View.GONE, visibility(car, R.id.leftArrow));
		click(car, R.id.rightArrow);
		click(car, R.id.rightArrow);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(View.GONE, visibility(car, R.id.rightArrow));
		// A fling from x=100 to x=300, moving right at 900 px/s, steps back one photo to index 1
		// and brings the left arrow back.
		car.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 50, 0), 900, 0);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, visibility(car, R.id.leftArrow));
		click(car, R.id.zoom);
		Intent zoom = started(car, ImageViewer.class, 111);
		// Zoom opens the photo being shown, index 1, whose file ends in _2.
		assertTrue(zoom.getStringExtra("image").endsWith("/images/k2001_2.png"));
		assertEquals("2014 Kia Optima", zoom.getStringExtra("title"));

		// The two sections open and close.
		click(car, R.id.general_layout);
		assertEquals(View.VISIBLE, visibility(car, R.id.general_info));
		click(car, R.id.general_image_up);
		assertEquals(View.GONE, visibility(car, R.id.general_info));
		click(car, R.id.detail_image_down);
		assertEquals(View.VISIBLE, visibility(car, R.id.detail_info));

		// Requests need the profile; then they are posted and thanked for.
		click(car, R.id.requestInfo);
		createNow(text(R.string.dont_user_profile));
		assertEquals("inventory", started(car, UserProfile.class, 102).getStringExtra("view"));
		Screens.storeUser("1", "Ana");
		click(car, R.id.requestInfo);
		// Once a user is stored, each request shows its thank-you dialog and posts the car's and
		// user's data.
		assertNotNull(dialog(text(R.string.thankyou_requestinfo)));
		click(car, R.id.scheduleInfo);
		assertNotNull(dialog(text(R.string.inventory_thankyou)));
		// Exactly one test-drive post is expected, and its fields must match the car on screen.
		waitFor(() -> posted("SumbitInventoryTestDrive").size() == 1);
		JSONObject testDrive = posted("SumbitInventoryTestDrive").get(0);
		assertEquals("K2001", testDrive.getString("StockNo"));
		assertEquals("Kia", testDrive.getString("cMake"));
		assertEquals("2014", testDrive.getString("year"));
		assertEquals("Ana", posted(DealershipApplication.INV_REQUEST_INFO).get(0).getString("firstName"));

		// Call seller dials when the SIM is ready.
		Screens.sim(false);
		// While the SIM is not ready, call seller only shows the no_sim toast.
		click(car, R.id.callSeller);
		assertEquals(text(R.string.no_sim), toast());
		Screens.sim(true);
		click(car, R.id.callSeller);
		// With the SIM ready it starts ACTION_CALL on "tel:" followed by the dealer_sales_no
		// string.
		Intent call = shadowOf(car).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(R.string.dealer_sales_no), call.getDataString());
	}
}
