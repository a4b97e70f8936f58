// Stand-in for Azure Notification Hubs (com.microsoft.windowsazure.messaging): keeps the hub's registrations
// (registration id -> tags) as the service would, per hub name, and logs each register/unregister.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NotificationHub {
	private static final String TAG = "NotificationHub-stand-in";
	// hub name -> (registration id -> tags): the service side
	private static final Map<String, Map<String, Set<String>>> hubs = new HashMap<String, Map<String, Set<String>>>();

	private final String notificationHubPath;

	public NotificationHub(String notificationHubPath, String connectionString, Context context) {
		this.notificationHubPath = notificationHubPath;
		Log.i(TAG, "hub " + notificationHubPath + " for " + context.getPackageName());
	}

	public void register(String pnsHandle, String... tags) throws Exception {
		Set<String> tagSet = new LinkedHashSet<String>(Arrays.asList(tags));
		synchronized (hubs) {
			registrations(notificationHubPath).put(pnsHandle, tagSet);
		}
		Log.i(TAG, "register " + pnsHandle + " tags " + tagSet);
	}

	public void unregisterAll(String pnsHandle) throws Exception {
		synchronized (hubs) {
			registrations(notificationHubPath).remove(pnsHandle);
		}
		Log.i(TAG, "unregisterAll " + pnsHandle);
	}

	private static Map<String, Set<String>> registrations(String hubPath) {
		Map<String, Set<String>> regs = hubs.get(hubPath);
		if (regs == null) {
			regs = new HashMap<String, Set<String>>();
			hubs.put(hubPath, regs);
		}
		return regs;
	}

	/** The hub's current registrations, registration id -> tags (read by tests). */
	public static Map<String, Set<String>> getRegistrations(String hubPath) {
		synchronized (hubs) {
			Map<String, Set<String>> copy = new HashMap<String, Set<String>>();
			for (Map.Entry<String, Set<String>> e : registrations(hubPath).entrySet()) {
				copy.put(e.getKey(), Collections.unmodifiableSet(new LinkedHashSet<String>(e.getValue())));
			}
			return copy;
		}
	}
}
