package com.widget;

import android.content.Context;
import android.util.Log;

/**
 * Installed by every screen as the default handler of uncaught exceptions: it logs the trace
 * with the screen's name and hands the exception on to the handler the platform had.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	// The handler in place before the first ExceptionHandler, shared by all of them.
	private static Thread.UncaughtExceptionHandler platformHandler;

	private final String screen;

	public ExceptionHandler(Context context) {
		screen = context.getClass().getName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionHandler)) {
			platformHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + screen + " on thread " + thread.getName(), ex);
		if (platformHandler != null) {
			platformHandler.uncaughtException(thread, ex);
		}
	}
}
