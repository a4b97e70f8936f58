/*
 * Tests the push center. Ticking categories saves their ids as a comma list in the pushIDs
 * preference and registers them as tags at the notification hub. A received message becomes a
 * notification that opens MainActivity. The helpers read the same places the app writes: the
 * backend preferences, the registration id in the MainActivity preferences, the backup file on
 * external storage, and the hub's registrations. The registrations are looked up by the hub name
 * from azureconfig.properties. waitForRegistration ties these together by waiting until the stored
 * id maps to the expected tags.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push center saves pushIDs and registers them as tags at the hub; a push shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushCenterRegistersTheTickedCategoriesAndAPushShowsANotification() throws Exception {
		MainActivity activity = AppHost.start();
		SubscriptionTest.openDrawerEntry(activity, "Benachrichtigungen");
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NH_Fragment_PushCenterList);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
		TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		assertEquals(activity.getLang().pushCenterText, header.getText().toString());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertFalse(SubscriptionTest.group(adapter, 1).getSubscripted());

		SubscriptionTest.tapGroup(adapter, 1, activity); // Sport (8)
		SubscriptionTest.tapChild(adapter, 3, 0, activity); // Garten (15)
		// Each saved id ends with a comma, so ids 8 and 15 give "8,15,".
		assertEquals("8,15,", prefs().getString("pushIDs", null));
		String regId = waitForRegistration(new HashSet<String>(Arrays.asList("8", "15")));
		// The registration id is also backed up to a file, whose content must equal the stored id.
		assertEquals(regId, new String(Files.readAllBytes(backupFile().toPath())));

		// The broadcast carries the text in the "message" extra, and the notification must show it
		// unchanged.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Neuer Artikel in Sport"));
		AppHost.idle(100);
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Neuer Artikel in Sport", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void pushIDsAreReadAndWrittenAsCommaListOrKeinPush() throws Exception {
		AppHost.pointAt("");
		// Seeds one saved id before launch, so the list must open with that group ticked.
		prefs().edit().putString("pushIDs", "8,").commit();
		MainActivity activity = AppHost.launch();
		SubscriptionTest.openDrawerEntry(activity, "Benachrichtigungen");
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter();
		assertTrue(SubscriptionTest.group(adapter, 1).getSubscripted());

		SubscriptionTest.tapGroup(adapter, 1, activity); // untick the only one
		// With no category left, the preference holds "keinPush" rather than an empty string, and
		// the hub keeps the id with an empty tag set.
		assertEquals("keinPush", prefs().getString("pushIDs", null));
		waitForRegistration(new HashSet<String>());

		activity.onBackPressed();
		SubscriptionTest.openDrawerEntry(activity, "Benachrichtigungen");
		adapter = ((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter();
		assertFalse(SubscriptionTest.group(adapter, 1).getSubscripted());
		SubscriptionTest.tapGroup(adapter, 2, activity); // Wirtschaft (12)
		// A new tick after "keinPush" starts a fresh list instead of appending to the marker.
		assertEquals("12,", prefs().getString("pushIDs", null));
		waitForRegistration(new HashSet<String>(Arrays.asList("12")));
	}

	@Test
	public void aNewRegistrationIdReplacesTheOldOneAtTheHub() throws Exception {
		AppHost.pointAt("");
		prefs().edit().putString("pushIDs", "3,").commit();
		MainActivity activity = AppHost.launch();
		activity.setPushTags();
		String oldId = waitForRegistration(new HashSet<String>(Arrays.asList("3")));

		// after an app update the stored id no longer counts and GCM gives a new one
		app().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("appVersion", -1).commit();
		activity.setPushTags();
		// Waits for both a new stored id and its registration at the hub, after which the old id
		// must be gone from the hub.
		AppHost.waitFor(() -> !oldId.equals(storedRegId()) && registrations().containsKey(storedRegId()));
		assertFalse(registrations().containsKey(oldId));
		assertEquals(storedRegId(), new String(Files.readAllBytes(backupFile().toPath())));
	}

	/** Waits until the hub holds the stored registration id with exactly these tags; returns the id. */
	private static String waitForRegistration(Set<String> tags) {
		AppHost.waitFor(() -> tags.equals(registrations().get(storedRegId())));
		return storedRegId();
	}

	private static Map<String, Set<String>> registrations() {
		try {
			Properties config = new Properties();
			config.load(app().getAssets().open("azureconfig.properties"));
			return NotificationHub.getRegistrations(config.getProperty("NotificationHubName"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String storedRegId() {
		// Returns an empty string when no id has been stored yet.
		return app().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString(NH_Application.PROPERTY_REG_ID, "");
	}

	private static File backupFile() {
		// The folder under the public external storage root is named after the app_name string.
		return new File(Environment.getExternalStoragePublicDirectory("daltevel/" + app().getString(R.string.app_name)), "RegistrationID.txt");
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences(NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
