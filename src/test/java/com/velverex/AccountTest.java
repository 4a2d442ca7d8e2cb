/*
 * Covers the account screens against the test server and the app's own database. UserProfile
 * checks its fields, posts an add or an update, stores the row locally and opens the screen named
 * by its "view" extra. Settings opens four child screens for result and finishes when a child
 * returns RESULT_OK. InsuranceInfo is prefilled from the database and refuses a bad agent phone or
 * email before anything is posted.
 */
package com.velverex;

import static com.jackkey.Screens.app;
import static com.jackkey.Screens.posted;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.tap;
import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;
import com.tools.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		Screens.online(true);
		Screens.clearLog();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String field(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static Cursor storedRow(String userId) {
		// Reads the user's row straight from the local database. moveToFirst is asserted, so a
		// missing row fails here rather than at a column read.
		Cursor row = DealershipApplication.getDatabaseHelper(app()).getUserProfileById(DealershipApplication.openDb(app()), userId);
		assertTrue(row.moveToFirst());
		return row;
	}

	private static String column(Cursor row, String name) {
		return row.getString(row.getColumnIndex(name));
	}

	@Test
	public void accountInfoChecksTheFieldsAddsOrUpdatesTheUserAndOpensItsView() throws Exception {
		UserProfile form = Robolectric.buildActivity(UserProfile.class,
				new Intent(app(), UserProfile.class).putExtra("view", "tools")).setup().get();
		type(form, R.id.firstname, "ana");
		type(form, R.id.lastname, "baca");
		type(form, R.id.phone, "5755551001");
		type(form, R.id.email, "ana@example");
		type(form, R.id.address, "100 north main street");
		type(form, R.id.postalcode, "88001");
		tap(form, R.id.submit);
		// An email without a domain suffix is refused with a toast and nothing is posted.
		assertEquals(text(R.string.invalid), toast());
		assertTrue(posted(DealershipApplication.ADD_USER_PROFILE).isEmpty());

		type(form, R.id.email, "Ana@Example.com");
		tap(form, R.id.submit);
		// Saving completes asynchronously, and the form finishes once the user id has been stored
		// in preferences.
		waitFor(() -> form.isFinishing());
		String userId = app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).getString("user_id", null);
		assertNotNull(userId);
		// The first name is posted capitalised even though it was typed in lower case.
		assertEquals("Ana", posted(DealershipApplication.ADD_USER_PROFILE).get(0).getString("firstName"));
		Cursor row = storedRow(userId);
		// The stored email is lower-cased and the address is title-cased, whatever case was typed.
		assertEquals("ana@example.com", column(row, "email"));
		assertEquals("100 North Main Street", column(row, "address"));
		// The "view" extra of "tools" decides which screen opens after a successful save.
		started(form, Tools.class, 111);

		// Opened again (no view), the form shows the stored row and sends an update under the stored id.
		UserProfile again = Robolectric.buildActivity(UserProfile.class).setup().get();
		assertEquals("Ana", field(again, R.id.firstname));
		assertEquals("88001", field(again, R.id.postalcode));
		type(again, R.id.phone, "5755559999");
		tap(again, R.id.submit);
		waitFor(() -> again.isFinishing());
		JSONObject update = posted(DealershipApplication.UPDATE_USER_PROFILE).get(0);
		assertEquals(userId, update.getString("userId"));
		assertEquals("5755559999", update.getString("phoneNumber"));
		assertEquals("5755559999", column(storedRow(userId), "phone"));
		// Without a "view" extra, the update leaves the result as RESULT_CANCELED and starts no
		// further screen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void aNewUserIsStoredAfterAnEarlierFormShowedAStoredProfile() throws Exception {
		Screens.storeUser("1", "Ana");
		Robolectric.buildActivity(UserProfile.class).setup();
		// A failed save removes the stored id, so the next form is for a new user
		app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit().remove("user_id").commit();
		UserProfile form = Robolectric.buildActivity(UserProfile.class).setup().get();
		type(form, R.id.firstname, "Rosa");
		type(form, R.id.lastname, "Diaz");
		type(form, R.id.phone, "5755552000");
		type(form, R.id.email, "rosa@example.com");
		// Sent with no field holding the focus
		Screens.click(form, R.id.submit);
		waitFor(() -> form.isFinishing());
		String userId = app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).getString("user_id", null);
		assertEquals("Rosa", column(storedRow(userId), "fname"));
	}

	@Test
	public void settingsOpensEachOfItsFourScreensAndUnwindsOnAChildsHome() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// rows and screens are parallel arrays: the i-th row must start the i-th class with
		// request code 111.
		int[] rows = { R.id.accountInfo, R.id.vehicleInfo, R.id.driverInfo, R.id.insuranceInfo };
		Class<?>[] screens = { UserProfile.class, VehicleProfile.class, DriverInfo.class, InsuranceInfo.class };
		Intent last = null;
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			last = started(settings, screens[i], 111);
		}
		// A child that returns RESULT_CANCELED leaves Settings open. Only RESULT_OK unwinds it,
		// and it passes RESULT_OK on.
		shadowOf(settings).receiveResult(last, Activity.RESULT_CANCELED, null);
		assertFalse(settings.isFinishing());
		shadowOf(settings).receiveResult(last, Activity.RESULT_OK, null);
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void insuranceInfoIsPrefilledRefusesABadPhoneOrEmailAndStoresWhatItSent() throws Exception {
		Screens.storeUser("1", "Ana");
		Bundle insurance = new Bundle();
		insurance.putString("userId", "1");
		insurance.putString("vendor", "Sun Mutual");
		insurance.putString("policy_number", "P-100");
		// The insurance fields are written to the local database first, so the form opens already
		// filled.
		DealershipApplication.getDatabaseHelper(app()).updateInsurance(DealershipApplication.openDb(app()), insurance);

		InsuranceInfo form = Robolectric.buildActivity(InsuranceInfo.class).setup().get();
		assertEquals("Sun Mutual", field(form, R.id.policy_vendor));
		assertEquals("P-100", field(form, R.id.policy_no));
		type(form, R.id.agent_name, "Rosa Diaz");
		type(form, R.id.agent_phone, "call me");
		tap(form, R.id.update);
		// A free-text phone is refused, while the dashed form below is accepted.
		assertEquals("Enter a valid Phone No", toast());
		type(form, R.id.agent_phone, "575-555-2000");
		type(form, R.id.agent_mail, "rosa@");
		tap(form, R.id.update);
		// The message has two spaces and is matched exactly as the screen shows it.
		assertEquals("Enter a valid  Agent Email", toast());
		// No insurance post happens while validation fails.
		assertTrue(posted("submitInsuranceProfile").isEmpty());

		type(form, R.id.agent_mail, "rosa@sunmutual.example.com");
		tap(form, R.id.update);
		waitFor(() -> form.isFinishing());
		assertEquals(text(R.string.saved_success), toast());
		JSONObject sent = posted("submitInsuranceProfile").get(0);
		assertEquals("1", sent.getString("userId"));
		assertEquals("575-555-2000", sent.getString("InsuranceAgentPhone"));
		Cursor row = storedRow("1");
		assertEquals("Rosa Diaz", column(row, "agent_name"));
		assertEquals("575-555-2000", column(row, "agent_no"));
		// The locally stored row holds the agent details that were posted.
		assertEquals("rosa@sunmutual.example.com", column(row, "agent_email"));
	}
}
