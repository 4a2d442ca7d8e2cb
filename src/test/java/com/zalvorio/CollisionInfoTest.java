/*
 * Walks a user through CollisionInfo's four tabbed steps (accident, other driver, police,
 * additional) under Robolectric. The shared state is a Screens test server, SharedPreferences and
 * the app database. setUp stores a user id, an e-mail and one vehicle, and registers Media as the
 * media store so picture choices resolve to real files. Each step's button posts to the server,
 * and the reply moves the tab on, so save() clicks and then waits for the tab index. The collision
 * id that save() reads from preferences keys the rows read back through DatabaseHelper.
 */
package com.zalvorio;

import static com.jackkey.Screens.toast;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.jackkey.Screens;
import com.tools.MapScreen;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The collision report: its four steps, as a user fills them in CollisionInfo. */
@RunWith(RobolectricTestRunner.class)
public class CollisionInfoTest {

	private Application app;
	private SharedPreferences prefs;
	private SQLiteDatabase db;
	private DatabaseHelper helper;
	private CollisionInfo a;
	/**
	 * Counts gallery pictures so that each one gets a new file name: picture1.png, picture2.png
	 * and so on.
	 */
	private int pictures;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Screens.startServer();
		// What the profile screens would have stored: the user, the e-mail and one vehicle.
		prefs = app.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
		// commit is synchronous, so these values are on disk before the activity reads them.
		prefs.edit().putString("user_id", "1").putString("emailval", "me@example.com").commit();
		db = DealershipApplication.openDb(app);
		helper = DealershipApplication.getDatabaseHelper(app);
		Bundle vehicle = new Bundle();
		vehicle.putString("model", "Civic");
		// Only the model is set. The vehicle spinner shows this entry at position 1, which
		// chooseVehicle selects, and the row later stores it as the collision vehicle.
		helper.insertVehicleProfile(db, vehicle);
		// Registers Media under the media store authority, so the activity's lookups of gallery
		// and camera URIs reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void accidentStepStoresTheReportAndMovesOn() throws Exception {
		open();
		// A future day is refused; the picked hour gives AM/PM, whatever the clock says now.
		Calendar day = Calendar.getInstance();
		// Tomorrow is refused as a future date. Two days back from there, which is yesterday, is
		// accepted and opens the time picker.
		day.add(Calendar.DATE, 1);
		pickDate(day);
		assertEquals(app.getString(R.string.future_date), toast());
		day.add(Calendar.DATE, -2);
		pickDate(day);
		// The hour is picked on the other half of the day from now: 15:05 in the morning, giving
		// 3: 05 PM, and otherwise 9:05, giving 9: 05 AM. This way the AM/PM shown can only come
		// from the picked hour, not the clock.
		boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(am ? 15 : 9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Calendar counts months from 0, hence the + 1. Date parts are joined by dashes and
		// followed by three spaces, then the hour unpadded, a colon and a space, and the minutes.
		String when = (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE) + "-" + day.get(Calendar.YEAR)
				+ "   " + (am ? "3: 05 PM" : "9: 05 AM");
		assertEquals(when, text(R.id.colli_date_time));

		// The address comes back from the map screen.
		Screens.playServices();
		// The map button starts MapScreen for a result only when Play services are available and
		// the GPS provider is enabled.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(R.id.mapview);
		IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MapScreen.class.getName(), map.intent.getComponent().getClassName());
		// The map's reply is an OK result carrying the address extra, which fills the accident's
		// address.
		shadowOf(a).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("address", "12 Main St"));
		idle();
		((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
		chooseVehicle();
		type(R.id.colli_description, "Rear-ended at the light");

		// One photo from the gallery, one from the camera; then the first is viewed and replaced.
		click(R.id.photo);
		choose(0);
		final String picked = gallery();
		// A gallery picture is filled in by background work, so the test waits for path 1 rather
		// than asserting at once.
		waitFor(() -> picked.equals(DealershipApplication.getPath1()));
		click(R.id.photo);
		choose(1);
		String shot = camera();
		// The camera result sets path 2 by the time the looper is idle, with no waiting needed.
		assertEquals(shot, DealershipApplication.getPath2());
		click(R.id.image1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(((ImageView) popup.getContentView().findViewById(R.id.replace_image)).getDrawable() != null);
		// Tapping image 1 opens a popup showing the picture. Its replace button reopens the source
		// dialog, and the new shot then takes slot 1.
		popup.getContentView().findViewById(R.id.replacebutton).performClick();
		choose(1);
		final String replaced = camera();
		waitFor(() -> replaced.equals(DealershipApplication.getPath1()));

		// The accident save moves the report to tab 1. The collision id returned is the key of the
		// stored row.
		int id = save(R.id.colli_acci_SavCon, 1);
		Cursor row = helper.getAccidentInfoById(db, id);
		assertTrue(row.moveToFirst());
		// The row holds the replacement shot in slot 1, the first shot in slot 2, and an empty
		// third slot.
		assertEquals(Arrays.asList(when, "12 Main St", "Rain", "Civic",
				"Rear-ended at the light", replaced, shot, ""),
				values(row, "collision_date_time", "collision_address", "collision_weather", "collision_vehicle",
						"collision_description", "collision_image1", "collision_image2", "collision_image3"));
		assertEquals(app.getString(R.string.saved_success), toast());
	}

	@Test
	public void accidentStepRefusesWithoutVehicleGpsOrConnection() throws Exception {
		open();
		type(R.id.colli_addr_txt, "12 Main St");
		click(R.id.photo);
		// Adding a photo before a vehicle is chosen is refused with a toast.
		assertEquals(app.getString(R.string.select_vehicle_toast), toast());
		click(R.id.colli_acci_SavCon);
		// The save button's own message includes its trailing space.
		assertEquals("Select Vehicle ", toast());
		chooseVehicle();
		Screens.playServices();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.mapview);
		// With GPS off, the map button shows a dialog instead of starting the map.
		assertEquals(app.getString(R.string.gps_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Screens.online(false);
		click(R.id.colli_acci_SavCon);
		assertEquals(app.getString(R.string.no_internet), toast());
		// Nothing was saved: the collision id stays -1, no row exists for it, no activity was
		// started, and the report is still on the first tab.
		assertEquals(-1, prefs.getInt("collision_id", 0));
		assertEquals(0, helper.getAccidentInfoById(db, -1).getCount());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, currentTab());
	}

	@Test
	public void otherDriverStepStoresDriverAndPhotos() throws Exception {
		open();
		int id = saveAccident();
		type(R.id.colli_1_drivername, "Ann Lee");
		type(R.id.colli_1_phno, "5550100");
		type(R.id.colli_1_driverLic, "D123");
		type(R.id.colli_1_Licplate, "ABC 123");
		type(R.id.colli_1_insuranceComp, "Acme Insurance");
		type(R.id.colli_1_policy, "P-77");
		click(R.id.other_image1);
		choose(0);
		String picked = gallery();
		click(R.id.other_image3);
		choose(1);
		String shot = camera();
		// Once a slot has a picture, its label switches to the edit text; slot 2 was never filled.
		assertEquals(app.getString(R.string.edit_picture), text(R.id.first_picture_text));
		assertEquals(app.getString(R.string.edit_picture), text(R.id.third_picture_text));

		// The other driver step saves under the same collision id and moves to tab 2.
		assertEquals(id, save(R.id.colli_others_saveContinue, 2));
		Cursor row = helper.getOtherDriverInfoById(db, id);
		assertTrue(row.moveToFirst());
		// Columns collision_image6 to collision_image8 hold the three other-driver images in
		// order. The untouched middle one is null.
		assertEquals(Arrays.asList("Ann Lee", "5550100", "D123", "ABC 123", "Acme Insurance", "P-77", picked, null, shot),
				values(row, "collision_other_drivername", "collision_other_driverphone", "collision_other_driverlic",
						"collision_other_driver_plate_pic", "collision_other_driver_insurance_co",
						"collision_other_driver_insurance_no_pic", "collision_image6", "collision_image7",
						"collision_image8"));
	}

	@Test
	public void policeStepStoresTheOfficersReport() throws Exception {
		open();
		int id = saveAccident();
		// The police tab is opened by hand, because saving the accident only moves to tab 1.
		tab(2);
		type(R.id.colli_police_offname, "Sgt Ray");
		type(R.id.colli_police_phno, "5550199");
		type(R.id.colli_police_batch, "B42");
		type(R.id.colli_police_report, "R-2024-1");
		assertEquals(id, save(R.id.colli_police_saveContinue, 3));
		Cursor row = helper.getPoliceInfoById(db, id);
		assertTrue(row.moveToFirst());
		assertEquals(Arrays.asList("Sgt Ray", "5550199", "B42", "R-2024-1"), values(row, "collision_police_name",
				"collision_police_phone", "collision_police_batch", "collision_report_no"));
	}

	@Test
	public void additionalStepMailsTheReportAndTheNextReportStartsClean() throws Exception {
		// First report, with a photo in the accident and the other driver steps.
		open();
		chooseVehicle();
		click(R.id.photo);
		choose(1);
		String accidentShot = camera();
		int first = save(R.id.colli_acci_SavCon, 1);
		type(R.id.colli_1_drivername, "Ann Lee");
		click(R.id.other_image1);
		choose(1);
		String otherShot = camera();
		save(R.id.colli_others_saveContinue, 2);
		type(R.id.colli_police_offname, "Sgt Ray");
		save(R.id.colli_police_saveContinue, 3);
		type(R.id.colli_addi_witness1, "Bo Diaz");
		type(R.id.colli_addi_witness1_phone, "5550111");
		type(R.id.colli_addi_witness2, "Cy Fox");
		type(R.id.colli_addi_witness2_phone, "5550122");
		type(R.id.colli_addr_notes, "Wet road");

		// An unsaved edit in an earlier step stops both buttons.
		type(R.id.colli_police_offname, "Sgt Ray Jr");
		click(R.id.save_and_email);
		assertEquals(" Check Police Info ", toast());
		click(R.id.send_collision_report);
		assertEquals(" Check Police Info ", toast());
		tab(2);
		// Saving from tab 2 lands on tab 3 again, and the mail then carries the edited officer
		// name.
		save(R.id.colli_police_saveContinue, 3);

		// save_and_email stores the additional step and opens an ACTION_SEND_MULTIPLE mail
		// addressed to the stored e-mail.
		Intent mail = mail(R.id.save_and_email);
		assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		for (String part : new String[] { "Accident Info", "Civic", "Other Driver's Info", "Ann Lee", "Police Info",
				"Sgt Ray Jr", "Additional Info", "Bo Diaz", "5550111", "Cy Fox", "5550122", "Wet road" }) {
			assertTrue(part, body.contains(part));
		}
		HashSet<String> attached = new HashSet<String>();
		for (Uri stream : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			attached.add(stream.getPath());
		}
		// Only this report's camera shots are attached. They are compared by path as a set, so
		// their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList(accidentShot, otherShot)), attached);
		Cursor row = helper.getAdditionalInfoById(db, first);
		assertTrue(row.moveToFirst());
		assertEquals(Arrays.asList("Bo Diaz", "5550111", "Cy Fox", "5550122", "Wet road"), values(row,
				"collision_witness1_name", "collision_witness1_contact", "collision_witness2_name",
				"collision_witness2_contact", "collision_notes"));

		// The second report gets its own id and none of the first one's photos.
		open();
		int second = saveAccident();
		assertNotEquals(first, second);
		save(R.id.colli_others_saveContinue, 2);
		save(R.id.colli_police_saveContinue, 3);
		mail = mail(R.id.send_collision_report);
		// send_collision_report leaves the recipient empty, and with no photos the attachment list
		// is empty.
		assertEquals("", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
		row = helper.getOtherDriverInfoById(db, second);
		assertTrue(row.moveToFirst());
		// Slot 6 is null in the second report's other-driver row.
		assertNull(row.getString(row.getColumnIndex("collision_image6")));
	}

	@Test
	public void policeStepMovesOnAfterTheScreenIsRecreated() throws Exception {
		ActivityController<CollisionInfo> screen = Robolectric.buildActivity(CollisionInfo.class).setup();
		a = screen.get();
		int id = saveAccident();
		// A rotation: the system makes the steps anew through their no-argument constructors.
		a = screen.recreate().get();
		tab(2);
		type(R.id.colli_police_offname, "Sgt Ray");
		assertEquals(id, save(R.id.colli_police_saveContinue, 3));
	}

	@Test
	public void additionalStepLeftBeforeTheReplyStillSaves() throws Exception {
		ActivityController<CollisionInfo> screen = Robolectric.buildActivity(CollisionInfo.class).setup();
		a = screen.get();
		saveAccident();
		save(R.id.colli_others_saveContinue, 2);
		save(R.id.colli_police_saveContinue, 3);
		final int toasts = ShadowToast.shownToastCount();
		// The reply to save_and_email has not arrived when the user goes back and the screen is
		// destroyed, yet the success toast still shows later.
		click(R.id.save_and_email);
		click(R.id.back);
		screen.pause().stop().destroy();
		// Taking the toast count before the click tells the new toast apart from earlier ones.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(app.getString(R.string.saved_success), toast());
	}

	@Test
	public void accidentClearShowsTheStoredRowAgain() throws Exception {
		open();
		chooseVehicle();
		((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
		click(R.id.photo);
		choose(0);
		String first = gallery();
		click(R.id.photo);
		choose(0);
		String second = gallery();
		// Two gallery pictures fill slots 1 and 2 before the save.
		waitFor(() -> second.equals(DealershipApplication.getPath2()));
		save(R.id.colli_acci_SavCon, 1);
		// Unsaved: a third photo, other weather, no vehicle; the reload drops them.
		click(R.id.photo);
		choose(1);
		camera();
		((Spinner) a.findViewById(R.id.spinner)).setSelection(3);
		((Spinner) a.findViewById(R.id.vehicle)).setSelection(0);
		idle();
		((AccidentInfo) step(0)).setClear();
		waitFor(() -> shown(R.id.image2));
		assertFalse(shown(R.id.image3));
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) a.findViewById(R.id.vehicle)).getSelectedItemPosition());
		// A new photo takes the next free slot.
		click(R.id.photo);
		choose(0);
		String third = gallery();
		// After the reload, the next photo takes slot 3, and slot 1 still holds the first saved
		// picture.
		waitFor(() -> third.equals(DealershipApplication.getPath3()));
		assertEquals(first, DealershipApplication.getPath1());
	}

	@Test
	public void otherDriverClearReloadsPhotosAndCancelledShotKeepsOne() throws Exception {
		open();
		saveAccident();
		click(R.id.other_image2);
		choose(0);
		String picked = gallery();
		save(R.id.colli_others_saveContinue, 2);
		((Other_Driver_Info) step(1)).setClear();
		waitFor(() -> shown(R.id.other_image2));
		click(R.id.other_image2);
		// Slot 2 is replaced through the camera, and the camera is then cancelled.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.replacebutton).performClick();
		choose(1);
		// A cancelled result carries no data intent.
		shadowOf(a).receiveResult(startedForResult().intent, Activity.RESULT_CANCELED, null);
		// The save's reply comes after any picture task the cancel started.
		tab(1);
		save(R.id.colli_others_saveContinue, 2);
		// The static path7 still holds the gallery picture's path after the cancel, and the slot
		// still shows it.
		assertEquals(picked, Other_Driver_Info.path7);
		assertTrue(shown(R.id.other_image2));
	}

	@Test
	public void stepsGoOnWhenTheScreenIsMadeAgain() throws Exception {
		ActivityController<CollisionInfo> screen = Robolectric.buildActivity(CollisionInfo.class).setup();
		a = screen.get();
		saveAccident();
		save(R.id.colli_others_saveContinue, 2);
		// A shot in slot 2, then one in slot 3, each still unsaved when the screen is made again.
		int[][] slots = { { R.id.other_image2, R.id.second_picture_text }, { R.id.other_image3, R.id.third_picture_text } };
		for (final int[] slot : slots) {
			click(slot[0]);
			choose(1);
			camera();
			// Each shot is taken and the screen recreated before any save. The slot's label on the
			// new screen must still show the edit text.
			a = screen.recreate().get();
			waitFor(() -> text(slot[1]).equals(app.getString(R.string.edit_picture)));
		}
		// The new screen moves on after each save, and keeps the user id the server sends back.
		tab(0);
		save(R.id.colli_acci_SavCon, 1);
		// The user id is removed locally. It is back as 1 after the next save, so the screen
		// stores the id from the server's reply.
		prefs.edit().remove("user_id").commit();
		save(R.id.colli_others_saveContinue, 2);
		assertEquals("1", prefs.getString("user_id", null));
		// A collision id without a stored row gives a blank form.
		prefs.edit().putInt("collision_id", 0).commit();
		a = screen.recreate().get();
		idle();
		assertEquals("", text(R.id.colli_addr_txt));
	}

	/**
	 * The device's media store. Its entries are files; the platform scans a camera's file address
	 * into an entry, as it does for an app of this target.
	 */
	public static class Media extends ContentProvider {
		/**
		 * A file's index in this list is the last path segment of the URI that add returns, so
		 * file(uri) reverses add. The list is static and grows across tests.
		 */
		static final ArrayList<File> FILES = new ArrayList<File>();

		static Uri add(File file) {
			FILES.add(file);
			// For example, the first file added gets the external images URI followed by /0.
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (FILES.size() - 1));
		}

		static File file(Uri uri) {
			return FILES.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Any query answers with one row whose data column is the file's path, whatever the
			// selection or columns asked for.
			cursor.addRow(new Object[] { file(uri).getPath() });
			return cursor;
		}

		/**
		 * call registers the file named by arg as a new entry and returns its URI under
		 * EXTRA_STREAM. This is how a camera's output path gets a URI that file(uri) can resolve.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		/**
		 * The remaining provider methods do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private void open() {
		// Each call builds a new screen for a fresh report.
		a = Robolectric.buildActivity(CollisionInfo.class).setup().get();
		idle();
		assertEquals(-1, prefs.getInt("collision_id", 0));
	}

	private int saveAccident() throws Exception {
		chooseVehicle();
		return save(R.id.colli_acci_SavCon, 1);
	}

	/** Taps a step's button and waits until the server's reply moved the report to the next tab. */
	private int save(int button, final int nextTab) throws Exception {
		click(button);
		// The id is read only after the tab has changed, so it is the value stored once the reply
		// came.
		waitFor(() -> currentTab() == nextTab);
		return prefs.getInt("collision_id", 0);
	}

	/** Taps an e-mail button of the last step and waits for the e-mail it opens. */
	private Intent mail(int button) throws Exception {
		click(button);
		// peek leaves the intent queued while waiting; it is taken off the queue right after.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		return mail;
	}

	private void chooseVehicle() {
		((Spinner) a.findViewById(R.id.vehicle)).setSelection(1);
		idle();
	}

	private void pickDate(Calendar day) {
		click(R.id.calendar_button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Item 0 (Gallery) or 1 (Camera) of the photo source dialog. */
	private void choose(int item) {
		// clickOnItem picks a list item of the latest alert dialog, and idling runs what that
		// choice starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** The gallery hands back a picture of the media store; its path. */
	private String gallery() throws Exception {
		IntentForResult pick = startedForResult();
		// The activity starts a chooser. The intent wrapped under EXTRA_INTENT is the ACTION_PICK.
		Intent wanted = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, wanted.getAction());
		// A real PNG is written, so decoding a bitmap from it succeeds.
		File file = new File(Environment.getExternalStorageDirectory(), "picture" + (++pictures) + ".png");
		// The result's data is a media store URI that Media resolves back to this file.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picture(file))));
		idle();
		return file.getPath();
	}

	/** The camera writes its picture where it was asked to; the path. */
	private String camera() throws Exception {
		IntentForResult shot = startedForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The EXTRA_OUTPUT URI is resolved through Media to the file the activity chose. The
		// picture is written there before the OK result, as a camera would do.
		File file = picture(Media.file((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		idle();
		return file.getPath();
	}

	/**
	 * The activity last started for a result, taken off both of Robolectric's lists: left on the
	 * plain one, it would pass for the e-mail that mail() waits for.
	 */
	private IntentForResult startedForResult() {
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static File picture(File file) throws Exception {
		// The app's car image serves as every picture, and an existing file is overwritten.
		Files.copy(Paths.get("src/main/res/drawable/car_img.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	private int currentTab() {
		return ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	/** A tap on a tab (Robolectric's TabHost draws no tab views to tap). */
	private void tab(int index) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ArrayList<String> values(Cursor row, String... columns) {
		ArrayList<String> values = new ArrayList<String>();
		for (String column : columns) {
			// Values come back in the order of the columns given. A column holding null gives
			// null, as slot 7 of the other driver row shows.
			values.add(row.getString(row.getColumnIndex(column)));
		}
		return values;
	}

	private void idle() {
		// idleFor runs the tasks due within the next 10 ms, including short delayed posts, and not
		// just those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private Fragment step(int index) {
		// Steps are found by their tag in CollisionInfo.STEPS, indexed like the tabs.
		return a.getSupportFragmentManager().findFragmentByTag(CollisionInfo.STEPS[index]);
	}

	/** Whether the image view shows a picture. */
	private boolean shown(int id) {
		Drawable picture = ((ImageView) a.findViewById(id)).getDrawable();
		// Only a BitmapDrawable that holds a bitmap counts; any other drawable, or none, does not.
		return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null;
	}
}
