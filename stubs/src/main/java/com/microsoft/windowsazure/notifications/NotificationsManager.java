// Stand-in for Azure Notifications (com.microsoft.windowsazure.notifications): handleNotifications registers, on the
// application context, a receiver for the GCM push broadcast that hands each push's extras to a new handler instance.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class NotificationsManager {
	private static final String TAG = "NotificationsManager-stand-in";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public static void handleNotifications(Context context, String gcmAppId,
			final Class<? extends NotificationsHandler> notificationsHandlerClass) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					notificationsHandlerClass.newInstance().onReceive(context, intent.getExtras());
				} catch (Exception e) {
					Log.e(TAG, "handler failed: " + e);
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
		Log.i(TAG, "pushes for sender " + gcmAppId + " go to " + notificationsHandlerClass.getName());
	}
}
