// Stand-in for Azure Notifications (com.microsoft.windowsazure.notifications): the handler a push is handed to.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
	public void onReceive(Context context, Bundle bundle) {
	}
}
