// Stand-in for Countly (ly.count.android.api): the shared instance records its initialisation and logs it; no data is sent.
package ly.count.android.api;

import android.content.Context;
import android.util.Log;

public class Countly {
	private static final String TAG = "Countly-stand-in";
	private static final Countly instance = new Countly();

	private Context context;

	public static Countly sharedInstance() {
		return instance;
	}

	public synchronized void init(Context context, String serverURL, String appKey) {
		this.context = context;
		Log.i(TAG, "initialised for " + serverURL + " with app key " + appKey);
	}

	// read by tests
	public synchronized Context getContext() {
		return context;
	}
}
