package com.service;

import static com.jackkey.Screens.press;
import static com.jackkey.Screens.send;
import static com.jackkey.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;
import com.velverex.VehicleProfileForm;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: service feedback. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFeedbackTest {

	private ServiceFeedback feedback;
	private EditText service, comment;
	private Spinner vehicle;

	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		// clearLog runs right after the server starts, so posted sees only this test's requests.
		Screens.clearLog();
		// The user's id and e-mail as UserProfile stores them (user 1 is known to the service)
		Screens.app().getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit().putString("user_id", "1")
				.putString("emailval", "ana@example.com").commit();
		VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class).setup().get();
		((EditText) form.findViewById(R.id.make)).setText("Kia");
		((EditText) form.findViewById(R.id.model)).setText("Rio");
		// Saving the vehicle first gives the feedback spinner an entry at position 1. The refused
		// test shows that the start position 0 counts as no vehicle.
		form.findViewById(R.id.save).performClick();

		feedback = Robolectric.buildActivity(ServiceFeedback.class).setup().get();
		service = (EditText) feedback.findViewById(R.id.service);
		comment = (EditText) feedback.findViewById(R.id.comment);
		vehicle = (Spinner) feedback.findViewById(R.id.vehicle);
		// The service field has the focus, as when the user typed in it
		service.requestFocus();
		shadowOf(feedback).setCurrentFocus(service);
	}

	private void check(int box) {
		((CheckBox) feedback.findViewById(box)).setChecked(true);
	}

	private boolean checked(int box) {
		return ((CheckBox) feedback.findViewById(box)).isChecked();
	}

	/** Picks the day that is days away from today; its text, "M-d-yyyy". */
	private String pickDay(int days) {
		// Opens the date picker, sets the day and confirms it with the positive button, as a user
		// would.
		feedback.findViewById(R.id.pickDate).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// Calendar months start at 0, so the month is raised by one, and nothing is zero-padded.
		// For example, month index 2 and day 5 give 3-5- followed by the year.
		return (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH) + "-" + day.get(Calendar.YEAR);
	}

	/**
	 * The boxes of a group act as a single choice: checking box 2 after box 4 leaves box 4
	 * unchecked, and a group left alone keeps its box 5. The posted request maps courtesy box 2 to
	 * Poor, quality box 3 to Average, and the untouched overall group to Excellent.
	 */
	@Test
	public void sendFeedback() throws Exception {
		String today = ((TextView) feedback.findViewById(R.id.pickDateValue)).getText().toString();
		vehicle.setSelection(1);
		service.setText("Oil Change");
		String day = pickDay(-3);
		check(R.id.courtesyCheckBox4);
		check(R.id.courtesyCheckBox2);
		assertFalse(checked(R.id.courtesyCheckBox4));
		check(R.id.qualityCheckBox3);
		assertTrue(checked(R.id.timelineCheckBox5));
		// The comments take capitalised words (the label does not)
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, comment.getInputType());
		comment.setText("Quick and friendly");

		AlertDialog thanks = send(feedback);
		assertEquals(feedback.getString(R.string.thankyou_feedback), shadowOf(thanks).getMessage().toString());
		// The first SERVICE_FEEDBACK request since clearLog. Its date must begin with the picked
		// day followed by a space.
		JSONObject sent = Screens.posted(DealershipApplication.SERVICE_FEEDBACK).get(0);
		assertEquals("Rio", sent.getString("model"));
		assertTrue(sent.getString("date").startsWith(day + " "));
		assertEquals("Oil Change", sent.getString("service"));
		assertEquals("Poor", sent.getString("courtesy"));
		assertEquals("Average", sent.getString("quality"));
		assertEquals("Excellent", sent.getString("overall"));
		assertEquals("Quick and friendly", sent.getString("comments"));
		// "New Feedback" gives an empty form again
		press(thanks, DialogInterface.BUTTON_POSITIVE);
		assertFalse(thanks.isShowing());
		assertFalse(feedback.isFinishing());
		// After New Feedback every field returns to its start: the first spinner entry, empty
		// texts, today's date and courtesy box 5 checked again.
		assertEquals(0, vehicle.getSelectedItemPosition());
		assertEquals("", service.getText().toString());
		assertEquals("", comment.getText().toString());
		assertEquals(today, ((TextView) feedback.findViewById(R.id.pickDateValue)).getText().toString());
		assertTrue(checked(R.id.courtesyCheckBox5));
		assertFalse(checked(R.id.courtesyCheckBox2));
	}

	/**
	 * Each refusal is shown as a toast with no alert, in this order: vehicle, a date after today,
	 * an empty service type, a rating group with nothing checked, and last the network. Each step
	 * clears the previous cause so that the next check is reached. Today passes the date check,
	 * while tomorrow does not.
	 */
	@Test
	public void refusedFeedback() throws Exception {
		assertNull(send(feedback));
		assertEquals("Please select Vehicle", toast());
		vehicle.setSelection(1);
		pickDay(1);
		assertNull(send(feedback));
		assertEquals(" Select Valid Date ", toast());
		pickDay(0);
		assertNull(send(feedback));
		assertEquals("Please check Service Type", toast());
		service.setText("Oil Change");
		// Every group starts on Excellent; with none chosen in a group, it is refused
		((CheckBox) feedback.findViewById(R.id.courtesyCheckBox5)).setChecked(false);
		assertNull(send(feedback));
		assertEquals("Please select Courtesy Rating", toast());
		check(R.id.courtesyCheckBox5);
		Screens.online(false);
		assertNull(send(feedback));
		// Being offline is reported only after every field has passed.
		assertEquals(feedback.getString(R.string.no_internet), toast());
	}
}
