/*
 * Drives the service dashboard and the service-request form end to end under Robolectric, against
 * the test server that Screens starts. It covers the call button with and without a SIM, the
 * scheduling page, and the profile and vehicle popups that gate feedback and requests. It then
 * checks the form's validation order and the JSON it posts. The form is built from the exact
 * intent the dashboard started, so whatever extras the dashboard put on it reach the form. Every
 * test begins with the server running, the network online and an empty post log.
 */
package com.service;

import static com.jackkey.Screens.createNow;
import static com.jackkey.Screens.dialog;
import static com.jackkey.Screens.posted;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.tap;
import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;
import com.tools.MyWebView;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		Screens.online(true);
		// Clearing the log makes posted(...).get(0) below refer to this test's request and not to
		// one left by an earlier test.
		Screens.clearLog();
	}

	/**
	 * Opens the form's date picker, sets a day relative to today and confirms it. Calendar.add
	 * carries month and year rollovers, so -1 and 1 mean yesterday and tomorrow on any run date.
	 */
	private static void pickDate(Service form, int daysFromToday) {
		tap(form, R.id.pickDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		Screens.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theServiceMenuCallsSchedulesTakesAnAppointmentRequestAndFeedback() throws Exception {
		ServiceDashboard menu = Robolectric.buildActivity(ServiceDashboard.class).setup().get();
		// With no SIM the dashboard only shows a toast. Because no call intent is queued, the
		// later getNextStartedActivity returns the call made after the SIM is restored.
		Screens.sim(false);
		tap(menu, R.id.callServiceBTN);
		assertEquals(text(R.string.no_sim), toast());
		Screens.sim(true);
		tap(menu, R.id.callServiceBTN);
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(R.string.dealer_service_no), call.getDataString());
		tap(menu, R.id.schedualAppointmentBTN);
		// started asserts that the activity was launched for result with request code 111 and
		// returns its intent, here carrying "from" = "service".
		assertEquals("service", started(menu, MyWebView.class, 111).getStringExtra("from"));

		// Without a profile, then without a vehicle, the popup offers to create it.
		tap(menu, R.id.requestAppointmentBTN);
		// createNow answers the popup's offer to create the missing item. Without a stored user,
		// the request button leads to the profile screen.
		createNow(text(R.string.dont_user_profile));
		assertEquals("service", started(menu, UserProfile.class, 111).getStringExtra("view"));
		Screens.storeUser("1", "Ana");
		tap(menu, R.id.feedbackBtn);
		createNow(text(R.string.dont_vehicle_profile));
		started(menu, VehicleProfileForm.class, 111);
		Screens.storeVehicle("Kia", "Soul", "2012");
		tap(menu, R.id.feedbackBtn);
		started(menu, ServiceFeedback.class, 111);
		tap(menu, R.id.requestAppointmentBTN);
		// This intent is kept because it both builds the form below and is handed back with result
		// 22 at the end.
		Intent request = started(menu, Service.class, 111);

		Service form = Robolectric.buildActivity(Service.class, request).setup().get();
		assertEquals(text(R.string.welcome_back) + " Ana!", ((TextView) form.findViewById(R.id.welcome)).getText().toString());
		tap(form, R.id.send);
		// With nothing filled in, the first complaint concerns the vehicle, so the spinner is
		// checked before the other fields.
		assertEquals(text(R.string.please_check_select) + " " + text(R.string.vehicle), toast());
		((Spinner) form.findViewById(R.id.vehicle)).setSelection(1);
		((EditText) form.findViewById(R.id.service)).setText("Oil Change");
		pickDate(form, -1);
		tap(form, R.id.send);
		// A valid vehicle and service still fail when the date is yesterday, with the literal
		// padded message.
		assertEquals(" Select Valid Date ", toast());
		pickDate(form, 1);
		// Ticking the shuttle box shows the location row and makes a location required on the next
		// send.
		tap(form, R.id.service_checkBox1);
		assertEquals(View.VISIBLE, form.findViewById(R.id.locationlayout).getVisibility());
		tap(form, R.id.send);
		assertEquals(text(R.string.please_check) + " " + text(R.string.tolocation), toast());
		((EditText) form.findViewById(R.id.location_Val)).setText("100 North Main Street");
		tap(form, R.id.send);

		// The send completes asynchronously, so the test polls until the thank-you dialog appears
		// before it reads the post log.
		waitFor(() -> dialog(text(R.string.thankyou_service)) != null);
		JSONObject sent = posted(DealershipApplication.SERVICE_REQUEST).get(0);
		assertEquals("Kia", sent.getString("AppointmentMake"));
		assertEquals("Oil Change", sent.getString("AppointmentService"));
		// The checked shuttle box is posted as the integer 1.
		assertEquals(1, sent.getInt("RequireShuttle"));
		assertEquals("100 North Main Street", sent.getString("location"));
		Screens.press(dialog(text(R.string.thankyou_service)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		// Confirming the thank-you finishes the form with result code 22, a value the dashboard
		// reacts to.
		assertEquals(22, shadowOf(form).getResultCode());

		// The thank-you's result reopens an empty request.
		shadowOf(menu).receiveResult(request, 22, null);
		// On result 22 the dashboard opens the request form again, once more for request code 111.
		started(menu, Service.class, 111);
	}
}
