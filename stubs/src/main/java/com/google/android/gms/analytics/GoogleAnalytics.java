// Stand-in for Google Analytics (Play services analytics): GoogleAnalytics entry point with the members the app calls;
// trackers record their hits locally instead of dispatching them.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GAv4-stand-in";

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		Log.i(TAG, "local dispatch period " + dispatchPeriodInSeconds + " s");
	}

	public Tracker newTracker(String trackingId) {
		Log.i(TAG, "new tracker " + trackingId);
		return new Tracker(trackingId);
	}

	public static class Logger {
		public void setLogLevel(int level) {
			Log.i(TAG, "log level " + level);
		}
	}
}
