/*
 * Drives CaptureActivity's camera preview by hand. The surface is announced as created to every
 * registered callback, and the camera is read from the activity's camera field. Then two synthetic
 * NV21 frames go through the shadow camera's preview callback, one blank and one with a QR code,
 * and the result text is checked after each.
 */
package com.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jackkey.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: a preview frame holding a QR code shows its text; a frame without one shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A white 640x480 NV21 frame (the camera's default preview size) with the matrix drawn black. */
	private static byte[] frame(BitMatrix code) {
		int w = 640, h = 480;
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane:
		// 640*480 = 307200 luma bytes plus 153600, or 460800 in all.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Luma 255 is white, and chroma 128 is neutral, so the frame carries no colour.
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		// The 300x300 matrix is offset 170 to the right and 90 down. Since 170 + 300 + 170 = 640
		// and 90 + 300 + 90 = 480, the code sits centred. Only luma bytes are set to black.
		if (code != null)
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y))
						nv21[(y + 90) * w + x + 170] = 0;
		return nv21;
	}

	@Test
	public void decodesQrCodeFromPreviewFrame() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) capture.findViewById(R.id.preview)).getFakeSurfaceHolder();
		// The fake holder does not announce the surface by itself, so each registered callback is
		// called here before the camera field is read.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		TextView result = (TextView) capture.findViewById(R.id.resultText);

		shadowOf(camera).invokePreviewCallback(frame(null));
		// A frame without a code must leave the text empty.
		assertEquals("", result.getText().toString());

		BitMatrix code = new QRCodeWriter().encode("Dealer coupon 2014-0042", BarcodeFormat.QR_CODE, 300, 300);
		shadowOf(camera).invokePreviewCallback(frame(code));
		assertEquals("Dealer coupon 2014-0042", result.getText().toString());
	}
}
