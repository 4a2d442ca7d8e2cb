/*
 * Runs the app from start to home screen so it can be looked at; nothing is asserted. The server
 * port is read from the server_url resource, the main looper is advanced past the splash delay,
 * and the home screen's decor view is drawn into a PNG. printTexts walks the view tree depth first
 * and prints every non-empty, visible TextView.
 */
package com.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jackkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.StandInServer;

/**
 * Starts the app in its host: the stand-in server runs, Robolectric launches Splash, its five
 * seconds pass and the home screen shows; its texts are printed and a picture of it is saved to
 * target/home-screen.png. Run it with: mvn -o -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Reusing the port of the configured server_url lets the app's requests reach
		// StandInServer without changing the URL.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		StandInServer.start(port);
		System.out.println("Stand-in server on port " + port);

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("Splash shown; five seconds pass");
		// Five seconds of looper time runs the splash's delayed start of Main, and the intent it
		// started is taken next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent toHome = shadowOf(splash).getNextStartedActivity();
		Main home = Robolectric.buildActivity(Main.class, toHome).setup().get();
		// One more idle runs the messages posted during Main's setup, so the screen is settled
		// before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = home.getWindow().getDecorView();
		System.out.println("Home screen texts:");
		printTexts(screen);
		// The bitmap takes the laid-out size of the decor view, and a zero width or height would
		// make createBitmap throw. NATIVE graphics mode is what makes draw put real pixels into
		// it.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/home-screen.png");
		// The target directory must already exist, because FileOutputStream does not create
		// directories.
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the home screen: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible or gone view cuts off its whole subtree, so children of hidden views are
		// never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
