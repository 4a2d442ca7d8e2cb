/*
 * Checks that ImageViewer shows its title extra and either a downloaded bitmap or the
 * inventory_detail placeholder. open starts the viewer with an image address and a fixed title and
 * checks the title. placeholder recognizes the drawable by the resource it was created from.
 */
package com.inventory;

import static com.jackkey.Screens.text;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.jackkey.R;
import com.jackkey.Screens;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the image viewer loads an address through ImageLoader; "null" shows the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	private ImageView open(String image) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer.class)
				.putExtra("image", image).putExtra("title", "2013 Kia Soul");
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
		assertEquals("2013 Kia Soul", text(viewer, R.id.title));
		return (ImageView) viewer.findViewById(R.id.image);
	}

	private static boolean placeholder(Drawable d) {
		return shadowOf(d).getCreatedFromResId() == R.drawable.inventory_detail;
	}

	@Test
	public void loadsFromServerOrShowsPlaceholder() throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		Screens.startServer();
		// The first file listed in the server's image folder is used, so that folder needs at
		// least one image, and it is expected to be 64 pixels wide.
		String name = new File("stubs/server/data/images").list()[0];

		ImageView image = open("http://localhost:" + port + "/images/" + name);
		// The placeholder shows until the download lands, so the test waits for it to be replaced
		// instead of checking at once.
		waitFor(() -> !placeholder(image.getDrawable()));
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// No wait is needed here, because the placeholder must be in place right after setup.
		assertTrue(placeholder(open("null").getDrawable()));
	}
}
