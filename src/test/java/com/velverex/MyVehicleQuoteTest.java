/*
 * Drives the quote request screen, MyVehicleQuote, under Robolectric against the test server that
 * Screens starts. setUp stores a user and saves one vehicle through VehicleProfileForm before the
 * quote screen is built, so the screen's vehicle spinner holds a placeholder row plus that
 * vehicle. One test picks the vehicle, edits the mileage, and checks both the thank-you dialog and
 * the JSON posted to the quote service. The other test checks the two refusals: no vehicle
 * selected, and no connection.
 */
package com.velverex;

import static com.jackkey.Screens.press;
import static com.jackkey.Screens.send;
import static com.jackkey.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the vehicle quote request. */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleQuoteTest {

	private MyVehicleQuote quote;
	private EditText mileage;
	private Spinner vehicle;

	@Before
	public void setUp() throws Exception {
		// The server is started and its log cleared before anything posts, so that Screens.posted
		// later reads only this test's requests.
		Screens.startServer();
		Screens.clearLog();
		// The user's profile and id, stored the way UserProfile does (user 1 is known to the service)
		Screens.storeUser("1", "Ana");
		// A vehicle, added through its form as a new one (no extras, as Deals opens it)
		VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class).setup().get();
		((EditText) form.findViewById(R.id.make)).setText("Kia");
		((EditText) form.findViewById(R.id.model)).setText("Rio");
		((EditText) form.findViewById(R.id.mileage)).setText("12500");
		// The vehicle is saved before the quote screen is set up. The spinner in that screen must
		// already list it, as the count of 2 in sendQuoteRequest expects.
		form.findViewById(R.id.save).performClick();

		quote = Robolectric.buildActivity(MyVehicleQuote.class).setup().get();
		mileage = (EditText) quote.findViewById(R.id.mileage);
		vehicle = (Spinner) quote.findViewById(R.id.vehicle);
		// The mileage field has the focus, as when the user typed in it
		mileage.requestFocus();
		// The shadow's current focus is set as well, so the activity reports the mileage field as
		// focused. refusedRequests clears it again to cover the case with no focused view.
		shadowOf(quote).setCurrentFocus(mileage);
	}

	/**
	 * A selection's callback is posted to the main looper. Idling runs it, so the screen's
	 * reaction, such as refilling the mileage, is done before the next assertion.
	 */
	private void choose(int pos) {
		vehicle.setSelection(pos);
		Screens.idle();
	}

	@Test
	public void sendQuoteRequest() throws Exception {
		// Position 0 is the placeholder and position 1 is the saved vehicle, labelled by its
		// number and model.
		assertEquals(2, vehicle.getCount());
		assertEquals("Vehicle #1 - Rio", vehicle.getItemAtPosition(1));
		choose(1);
		// Choosing the vehicle fills its stored mileage back in, so 12500 comes back with a
		// thousands separator as 12,500.
		assertEquals("12,500", mileage.getText().toString());
		mileage.setText("13000");

		AlertDialog thanks = send(quote);
		assertTrue(thanks.isShowing());
		assertEquals(quote.getString(R.string.thankyou_quote), shadowOf(thanks).getMessage().toString());
		JSONObject sent = Screens.posted(DealershipApplication.QUOTE_REQUEST).get(0);
		assertEquals("Ana", sent.getString("firstName"));
		assertEquals("Kia", sent.getString("make"));
		assertEquals("Rio", sent.getString("model"));
		// The typed 13000 is posted as 13,000, so the mileage is formatted before it is sent.
		assertEquals("13,000", sent.getString("mileage"));
		press(thanks, DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog resets the form: the spinner goes back to the placeholder and the
		// mileage is empty.
		assertEquals(0, vehicle.getSelectedItemPosition());
		assertEquals("", mileage.getText().toString());
	}

	@Test
	public void refusedRequests() throws Exception {
		// No vehicle chosen, and no view holds the focus
		shadowOf(quote).setCurrentFocus(null);
		// send returns null when no dialog opened; the refusal is shown as a toast instead.
		assertNull(send(quote));
		assertEquals("Please select Vehicle", toast());
		// Offline
		choose(1);
		// With a vehicle now chosen, only the lost connection is left to refuse the request.
		Screens.online(false);
		assertNull(send(quote));
		assertEquals(quote.getString(R.string.no_internet), toast());
	}
}
