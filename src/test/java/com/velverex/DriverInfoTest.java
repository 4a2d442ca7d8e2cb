/*
 * Covers the screens DriverInfo opens: Numberplate for the driver's licence number and expiry, and
 * LicenseInfo for up to three plates. Numberplate stores its values in the "com.jackkey"
 * preferences. open() pauses and resumes the hub before each tap so its rows reflect what has been
 * saved, then builds whichever screen the tap started. The plate tests rely on the hub refusing
 * plates until a licence number exists and hiding the add row once three plates are stored.
 */
package com.velverex;

import static com.jackkey.Screens.press;
import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.jackkey.R;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 and 3: the driver's licence (Numberplate) and the licence plates (LicenseInfo), from DriverInfo. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoTest {

	/**
	 * Created per test instance. The controller is kept so the hub can be paused and resumed to
	 * reload its rows.
	 */
	private ActivityController<DriverInfo> hub = Robolectric.buildActivity(DriverInfo.class).setup();

	/** Taps a row of DriverInfo and opens the screen it starts. */
	private Activity open(int row) {
		hub.pause().resume();
		hub.get().findViewById(row).performClick();
		// Returns null when the tap started nothing, which happens when the hub refuses with a
		// toast.
		ShadowActivity.IntentForResult started = shadowOf(hub.get()).getNextStartedActivityForResult();
		if (started == null)
			return null;
		assertEquals(111, started.requestCode);
		// The screen class is chosen from the started component's name and defaults to
		// LicenseInfo.
		Class<? extends Activity> screen = started.intent.getComponent().getClassName().endsWith("Numberplate")
				? Numberplate.class : LicenseInfo.class;
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Picks 3 March 2027 in the screen's date picker, opened from its calendar button. */
	private void pickDate(Activity screen, int button) {
		screen.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from zero, so 2 is March.
		picker.updateDate(2027, 2, 3);
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private void savePlate(String plate, boolean withDate, Activity screen) {
		((EditText) screen.findViewById(R.id.driver_license)).setText(plate);
		if (withDate)
			pickDate(screen, R.id.calendar_button_licenseinfo);
		screen.findViewById(R.id.submitlicense).performClick();
	}

	@Test
	public void licenseNumberAndExpiry() {
		Activity np = open(R.id.listRL);
		assertEquals("License Info", text(np, R.id.title));
		EditText expiry = (EditText) np.findViewById(R.id.license_plate_explanation);
		// A null key listener means the expiry cannot be typed and can only be set through the
		// picker.
		assertNull(expiry.getKeyListener());
		np.findViewById(R.id.update_driver).performClick();
		assertEquals("Enter Driver's License #", toast());
		// Typed a key at a time, each at the cursor
		EditText plate = (EditText) np.findViewById(R.id.license_plate);
		for (char c : "d123abc".toCharArray())
			plate.getText().insert(plate.getSelectionStart(), String.valueOf(c));
		assertEquals("D123ABC", text(np, R.id.license_plate));
		np.findViewById(R.id.update_driver).performClick();
		assertEquals("Enter License Expiry Date", toast());

		pickDate(np, R.id.calendar_button_numberplate);
		// The formatted date ends with a trailing space, and that space is also what gets stored.
		assertEquals("3-3-2027 ", expiry.getText().toString());
		np.findViewById(R.id.update_driver).performClick();
		assertEquals("Saved successfully", toast());
		assertTrue(np.isFinishing());
		SharedPreferences prefs = np.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		assertEquals("D123ABC", prefs.getString("license_plate", null));
		assertEquals("3-3-2027 ", prefs.getString("license_plate_explanation", null));
		// Opened again, it shows what was stored
		assertEquals("D123ABC", text(open(R.id.listRL), R.id.license_plate));
	}

	@Test
	public void addEditDeletePlates() {
		// No plate before a licence number exists
		assertNull(open(R.id.listRL1));
		// The plate row is refused with this toast while no license_plate value is stored.
		assertEquals("Welcome! Please create your License Info in order to continue", toast());
		hub.get().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit()
				.putString("license_plate", "D123ABC").commit();

		Activity li = open(R.id.listRL1);
		assertEquals("  Add New License Plate", text(li, R.id.title));
		assertEquals(View.GONE, li.findViewById(R.id.lineardelete).getVisibility());
		// A plate without an expiry is refused first. An expiry without a plate is refused with
		// the other message.
		savePlate("abc", false, li);
		assertEquals("Enter License Plate Expiration", toast());
		savePlate("", true, li);
		assertEquals("Enter License Plate #", toast());
		// No new date is picked here. The date chosen in the previous call on this same screen
		// still applies, so the save goes through.
		savePlate("ABC 100", false, li);
		assertTrue(li.isFinishing());

		// Edit it: the form comes with the plate and its expiry
		li = open(R.id.listRL01);
		// listRL01 opens the first plate for editing, with its stored expiry shown.
		assertEquals("License Plate #1", text(li, R.id.title));
		assertEquals("3-3-2027 ", text(li, R.id.license_expiry_date));
		savePlate("ABC 200", false, li);
		// Two more plates are added, for three in all.
		savePlate("XYZ 300", true, open(R.id.listRL1));
		savePlate("XYZ 400", true, open(R.id.listRL1));
		hub.pause().resume();
		assertEquals("License Plate #1- ABC 200", text(hub.get(), R.id.first));
		assertEquals("License Plate #3- XYZ 400", text(hub.get(), R.id.third));
		// With three plates stored, the add row is hidden.
		assertEquals(View.GONE, hub.get().findViewById(R.id.listRL1).getVisibility());

		// Delete the second, after the confirmation
		li = open(R.id.listRL02);
		li.findViewById(R.id.driverdelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting happens only after the confirmation's positive button.
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(li.isFinishing());
		hub.pause().resume();
		// The remaining plates are renumbered: the third moves to #2, the third row hides and
		// adding is allowed again.
		assertEquals("License Plate #2- XYZ 400", text(hub.get(), R.id.second));
		assertEquals(View.GONE, hub.get().findViewById(R.id.listRL03).getVisibility());
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.listRL1).getVisibility());
	}

	@Test
	public void platesAddedAtTheSameTimeOnTwoDaysKeepTheirOwnIds() {
		hub.get().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit()
				.putString("license_plate", "D123ABC").commit();
		View add = hub.get().findViewById(R.id.listRL1);
		TimeZone zone = TimeZone.getDefault();
		try {
			// The same time of day on two days: UTC+14 is a day ahead of UTC-10
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
			// GMT+14 and GMT−10 are 24 hours apart, so two clicks moments apart read the same
			// clock time on different dates.
			add.performClick();
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-10:00"));
			add.performClick();
		} finally {
			// The default zone is restored even if a click throws, so later tests keep the normal
			// zone.
			TimeZone.setDefault(zone);
		}
		for (String plate : new String[] { "ABC 100", "XYZ 300" })
			savePlate(plate, true, Robolectric.buildActivity(LicenseInfo.class,
					shadowOf(hub.get()).getNextStartedActivityForResult().intent).setup().get());
		savePlate("ABC 200", false, open(R.id.listRL01));
		hub.pause().resume();
		// After editing the first plate, the second still shows its own number, so the two saves
		// did not collide.
		assertEquals("License Plate #2- XYZ 300", text(hub.get(), R.id.second));
	}
}
