/*
 * Splash screen that shows its layout for five seconds, then finishes itself and starts Main; it
 * installs the same crash handler that Main uses.
 */
package com.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jackkey.R;
import com.widget.ExceptionHandler;

public class Splash extends Activity {
	private static final long SPLASH_TIME = 5000;
	private ExceptionHandler miCrashHandler;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		
		// Runs on the main thread after SPLASH_TIME milliseconds, so the 5000 value sets how long
		// the splash stays up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Splash.this.finish();
				
				Intent toWhichscreen = new Intent(Splash.this, Main.class);
				startActivity(toWhichscreen);
				
			}
		}, SPLASH_TIME);
	}

	/** Leaving the splash before its five seconds end opens no home screen. */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
