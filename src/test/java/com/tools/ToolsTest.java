/*
 * Walks the Tools screen's buttons, switching each button's preconditions off and on through
 * Screens. The torch needs the flash feature. The parking marker checks Play services, then GPS,
 * then the network. The collision report needs a stored profile and then a vehicle.
 * Tools.CAMERA_ON is static, so setUp sets it to false before every new activity so that the torch
 * starts in the off state.
 */
package com.tools;

import static com.jackkey.Screens.createNow;
import static com.jackkey.Screens.dialog;
import static com.jackkey.Screens.started;
import static com.jackkey.Screens.text;
import static com.jackkey.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.View;

import com.jackkey.R;
import com.jackkey.Screens;
import com.scanner.CaptureActivity;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;
import com.zalvorio.CollisionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private Tools tools;

	@Before
	public void setUp() {
		Screens.startServer();
		Tools.CAMERA_ON = false;
		tools = Robolectric.buildActivity(Tools.class).setup().get();
	}

	/**
	 * After the click it idles the looper, so that posted UI work and dialogs exist before the
	 * assertions run.
	 */
	private void tap(int id) {
		tools.findViewById(id).performClick();
		Screens.idle();
	}

	@Test
	public void theTorchCalculatorScannerParkingMarkerAndCollisionReportWorkAfterTheirChecks() {
		Screens.feature(PackageManager.FEATURE_CAMERA_FLASH, false);
		tap(R.id.flashlights_off);
		assertEquals(text(R.string.flash_light_not_available), toast());
		// Without the flash feature no camera is opened at all.
		assertNull(tools.cam);

		Screens.feature(PackageManager.FEATURE_CAMERA_FLASH, true);
		tap(R.id.flashlights_off);
		// The camera is captured here because switching the torch off sets tools.cam back to null.
		Camera camera = tools.cam;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, tools.findViewById(R.id.flashlights_on).getVisibility());
		assertEquals(View.GONE, tools.findViewById(R.id.flashlights_off).getVisibility());

		tap(R.id.flashlights_on);
		// Turning the torch off releases the camera and swaps the two buttons back.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(tools.cam);
		assertEquals(View.VISIBLE, tools.findViewById(R.id.flashlights_off).getVisibility());

		tap(R.id.calculator);
		started(tools, ToolsCalculator.class, 111);
		tap(R.id.qr_scanner_icon);
		started(tools, CaptureActivity.class, 111);

		// Parking marker: Play services, then GPS, then the network.
		tap(R.id.parking_marker);
		// The first tap fails on the Play services check before anything else is looked at.
		assertNotNull(dialog(text(R.string.google_play_error_two)));
		Screens.playServices();
		LocationManager location = (LocationManager) tools.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(R.id.parking_marker);
		// The GPS prompt is a literal string, not a resource, so it is matched verbatim.
		assertNotNull(dialog("GPS is disabled in your device. Would you like to enable it?"));
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With Play services and GPS both available, only the network check is left to fail, and
		// it reports by toast.
		Screens.online(false);
		tap(R.id.parking_marker);
		assertEquals(text(R.string.no_internet), toast());
		Screens.online(true);
		tap(R.id.parking_marker);
		started(tools, ParkingMarker.class, 111);

		// The collision report needs the profile and a vehicle; the popups offer to create them.
		tap(R.id.collision_icon);
		// The profile is checked before the vehicle, so the user popup appears first.
		createNow(text(R.string.dont_user_profile));
		started(tools, UserProfile.class, 111);

		Screens.storeUser("1", "Ana");
		tap(R.id.collision_icon);
		createNow(text(R.string.dont_vehicle_profile));
		started(tools, VehicleProfileForm.class, 111);

		Screens.storeVehicle("Kia", "Soul", "2012");
		// With both a user and a vehicle stored, the collision screen opens directly.
		tap(R.id.collision_icon);
		started(tools, CollisionInfo.class, 111);
	}
}
