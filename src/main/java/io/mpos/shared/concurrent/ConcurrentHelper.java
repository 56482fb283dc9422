/*
 * Logs an exception and hands it to the default uncaught-exception handler on the main thread, so
 * that the failure surfaces there instead of on the calling thread.
 */
package io.mpos.shared.concurrent;

import tasks.Task;

import io.mpos.shared.helper.Log;

import java.util.concurrent.Callable;

public class ConcurrentHelper {
	
	private static final String TAG = "ConcurrentHelper";
	
	public static void throwUncaughtExceptionOnMainThread(final Exception ex) {
		Task.runOnMainThread(new Callable<Object>() {

			@Override
			public Object call() {
				String message = " Oops. An uncaught exception=" + ex;
				Log.e(TAG, message);
				// This runs inside the callable given to runOnMainThread, so
				// Thread.currentThread() is the main thread here, not the thread that made the
				// call.
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
						ex);
				return null;
			}
		});
	}
}
