// Stand-in for Google Cloud Messaging (Play services gcm): register gives a new registration id made from the sender
// id and a random UUID; nothing leaves the machine.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String TAG = "GCM-stand-in";
	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		String regId = String.join(",", senderIds) + ":" + UUID.randomUUID();
		Log.i(TAG, "registered " + context.getPackageName() + " as " + regId);
		return regId;
	}
}
