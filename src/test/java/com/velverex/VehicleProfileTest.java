/*
 * Exercises the vehicle list, VehicleProfile, and its form, VehicleProfileForm, together. A row
 * tap starts the form for a result, and the form is built from that intent, filled and saved. The
 * list is then paused and resumed to show the change. The list ends with an Add Vehicle row until
 * the number of vehicles reaches DealershipApplication.VEHICLE_LIST_COUNT. The tests cover adding,
 * editing with prefilled fields, deleting, refusing an empty make or model, and the result the
 * form hands back on Home.
 */
package com.velverex;

import static com.jackkey.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jackkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the vehicle list and the vehicle form. */
@RunWith(RobolectricTestRunner.class)
public class VehicleProfileTest {

	/**
	 * Each test method gets its own list activity, because JUnit makes a new instance per test and
	 * this field is initialised with it. Every helper then works on the same list.
	 */
	private ActivityController<VehicleProfile> list = Robolectric.buildActivity(VehicleProfile.class).setup();

	/** Taps a row of the list and opens the form it starts, with the extras it passed. */
	private VehicleProfileForm openRow(int pos) {
		// Pausing and resuming first lets the list reload, so a row index taken right after a save
		// points at the current rows.
		list.pause().resume();
		ListView view = (ListView) list.get().findViewById(R.id.vehicleList);
		// The row view is taken from the adapter because performItemClick needs a view; both
		// position and id are pos.
		view.performItemClick(view.getAdapter().getView(pos, null, view), pos, pos);
		ShadowActivity.IntentForResult started = shadowOf(list.get()).getNextStartedActivityForResult();
		// The list starts the form with request code 111. The started intent carries the row's
		// extras, so a form built from it opens as either add or edit.
		assertEquals(111, started.requestCode);
		return Robolectric.buildActivity(VehicleProfileForm.class, started.intent).setup().get();
	}

	private void fill(VehicleProfileForm form, String make, String model, String mileage) {
		((EditText) form.findViewById(R.id.make)).setText(make);
		((EditText) form.findViewById(R.id.model)).setText(model);
		((EditText) form.findViewById(R.id.year)).setText("2012");
		((EditText) form.findViewById(R.id.mileage)).setText(mileage);
		// The year is always 2012; only make, model and mileage vary between calls.
		form.findViewById(R.id.save).performClick();
	}

	/** The list's rows, after coming back to it. */
	private String rows() {
		list.pause().resume();
		ListAdapter adapter = ((ListView) list.get().findViewById(R.id.vehicleList)).getAdapter();
		StringBuilder s = new StringBuilder();
		// Rows are joined with a bar and no trailing bar. For example, two vehicles and the add
		// row give Vehicle #1 - Rio|Vehicle #2 - Leaf|Add Vehicle.
		for (int i = 0; i < adapter.getCount(); i++)
			s.append(adapter.getItem(i)).append(i + 1 < adapter.getCount() ? "|" : "");
		return s.toString();
	}

	@Test
	public void addEditDeleteVehicles() {
		assertEquals("Add Vehicle", rows());
		VehicleProfileForm form = openRow(0);
		assertEquals("Add Vehicle", ((android.widget.TextView) form.findViewById(R.id.title)).getText().toString());
		// The form for a new vehicle hides its delete button.
		assertEquals(View.GONE, form.findViewById(R.id.delete).getVisibility());
		fill(form, "Kia", "Rio", "12500");
		assertTrue(form.isFinishing());
		// After one vehicle is saved, the Add row moves to position 1, so that is the row tapped
		// for the second vehicle.
		fill(openRow(1), "Nissan", "Leaf", "800");
		assertEquals("Vehicle #1 - Rio|Vehicle #2 - Leaf|Add Vehicle", rows());

		// Edit the first one: the form comes prefilled, mileage kept with separators
		form = openRow(0);
		assertEquals("Kia", ((EditText) form.findViewById(R.id.make)).getText().toString());
		assertEquals("12,500", ((EditText) form.findViewById(R.id.mileage)).getText().toString());
		// A mileage typed with a separator, such as 13,000, is accepted on save.
		fill(form, "Kia", "Soul", "13,000");
		// Delete the second one
		form = openRow(1);
		form.findViewById(R.id.delete).performClick();
		assertTrue(form.isFinishing());
		// Vehicle numbers follow the position in the list, so the remaining vehicle is numbered 1
		// again.
		assertEquals("Vehicle #1 - Soul|Add Vehicle", rows());

		// At VEHICLE_LIST_COUNT vehicles the Add row is gone
		for (int i = 1; i < com.jackkey.DealershipApplication.VEHICLE_LIST_COUNT; i++)
			fill(openRow(i), "Kia", "Car" + i, "");
		// The loop starts at 1 because one vehicle remains after the delete. Each pass taps the
		// Add row, which sits right after the last vehicle, so VEHICLE_LIST_COUNT - 1 more saves
		// fill the list and the Add row disappears.
		assertFalse(rows().contains("Add Vehicle"));
	}

	@Test
	public void emptyMakeOrModelIsRefused() {
		VehicleProfileForm form = openRow(0);
		// Each refusal leaves the form open and stores nothing, as the unchanged list shows.
		fill(form, "", "Rio", "");
		assertEquals("Please check Make", toast());
		// A model made of a single space counts as empty too.
		fill(form, "Kia", " ", "");
		assertEquals("Please check Model", toast());
		assertFalse(form.isFinishing());
		assertEquals("Add Vehicle", rows());
		// Home unwinds: the form hands RESULT_OK up
		form.findViewById(R.id.home).performClick();
		// Even with nothing saved, leaving through Home sets RESULT_OK.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());
	}
}
