// Stand-in for Google Analytics (Play services analytics): Tracker keeps the fields set on it and records every sent
// hit (hit params merged with the tracker's fields, "&cd" = screen name, "&tid" = tracking id) in a list and the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		synchronized (sentHits) {
			sentHits.add(Collections.unmodifiableMap(hit));
		}
		Log.i(GoogleAnalytics.TAG, "hit " + hit);
	}

	/** The hits sent so far, oldest first (read by tests). */
	public List<Map<String, String>> getSentHits() {
		synchronized (sentHits) {
			return new ArrayList<Map<String, String>>(sentHits);
		}
	}
}
