/*
 * Tests the event list and event detail screens, and the date text built by NH_EventData_Adapter.
 * The UI tests open the list from the drawer and check row texts and alternating row backgrounds.
 * They also check that a pull sends one more full event load and that a tap opens the detail with
 * the event id as its argument. The offline test points the proxy port and the stored backend URL
 * at a port that was just freed, drops pooled connections and the request cache, then recreates
 * the activity, so only the list's own cache can fill it.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.cutout.Results.NH_language;
import com.daltevel.cutout.adapters.NH_EventData_Adapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.squareup.okhttp.ConnectionPool;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void theEventListRefreshesOnPullAndATapOpensTheEventDetail() throws Exception {
		// a blog whose colour 1 has eight digits
		AppHost.pointAt("/farbe");
		MainActivity activity = AppHost.launch();
		BrowseTest.openFromDrawer(activity, "Termine");

		View content = BrowseTest.shown(activity).getView();
		ListView list = (ListView) content.findViewById(R.id.list);
		// the stand-in's four events by start: market opening, council meeting, run (all-day), culture days
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals("Eröffnung des Wochenmarkts", text(first, R.id.txtTitle));
		assertTrue(text(first, R.id.txtDate).matches("\\d\\d\\.\\d\\d\\.\\d{4}, 08:00 bis 13:00"));
		assertEquals("Lindenplatz", text(first, R.id.txtLocation));
		// Neighbouring rows get different backgrounds.
		assertNotEquals(background(first), background(second));
		// odd rows: colour 1 at alpha 0x16
		assertEquals(0x16000000 | (Color.parseColor("#1B5E7A80") & 0xFFFFFF), background(second));

		// Baseline of full event loads, that is, requests with nh_ts=-1.
		int fullLoads = fullEventLoads();
		CategoryGridTest.pull(content);
		AppHost.settle(activity);
		// The pull sends exactly one more full load.
		assertEquals(fullLoads + 1, fullEventLoads());

		// The row is read again because the refresh can rebind the list's children.
		first = list.getChildAt(0);
		list.performItemClick(first, 0, 0);
		AppHost.settle(activity);

		Fragment detail = BrowseTest.shown(activity);
		assertTrue(detail instanceof NH_SubFragment_EventDetail);
		assertEquals("301", detail.getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
		View view = detail.getView();
		assertEquals("Eröffnung des Wochenmarkts", text(view, R.id.textView_eventTitle));
		// The detail shows the same date text as the tapped row.
		assertEquals(text(first, R.id.txtDate), text(view, R.id.textView_eventDate));
		assertEquals("Lindenplatz", text(view, R.id.textView_eventLocation));
		assertEquals("Der Bürgermeister eröffnet um 8 Uhr den neuen Wochenmarkt. Die Stadtkapelle spielt.", text(view, R.id.textView_eventText).trim());
		assertEquals(View.VISIBLE, view.findViewById(R.id.imageView_event).getVisibility());
		// The detail loads the event's image from the backend.
		assertTrue(AppHost.backend.requests().stream().anyMatch(r -> r.endsWith("/standin/img/event-301-1.png")));
	}

	@Test
	public void theEventListIsFilledFromItsCacheWhenTheActivityIsRecreatedOffline() throws Exception {
		Application app = AppHost.pointAt("");
		// setup creates, starts, resumes and shows the activity, so the first load can run and
		// fill the cache.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.settle(controller.get());
		BrowseTest.openFromDrawer(controller.get(), "Termine");

		// offline: neither the backend nor the settings server answers, so no answer reloads the list
		int closed;
		// Binding to port 0 takes a free port, and closing the socket at once leaves nothing
		// listening there, so connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Proxied requests go to the closed port too, so the settings server cannot answer either.
		System.setProperty("http.proxyPort", String.valueOf(closed));
		app.getSharedPreferences(NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("backendUrl", "http://127.0.0.1:" + closed).commit();
		// Evicting pooled connections stops a still-open connection to the old server from being
		// reused.
		ConnectionPool.getDefault().evictAll();
		// Emptying the request cache, and waiting for it with get, leaves the list's own cache as
		// the only data source.
		controller.get().getSpiceManager().removeAllDataFromCache().get();
		controller.recreate();
		ListView list = (ListView) BrowseTest.shown(controller.get()).getView().findViewById(R.id.list);
		// The recreated list still shows the four cached events.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void theDateTextTellsAllDaySameDayAndMultiDayEventsApart() {
		NH_language lang = new NH_language();
		// "1" marks an all-day event, whose empty times are ignored. A same-day event shows one
		// date with a time range. Different days show only the two dates, and the times are
		// dropped.
		assertEquals("12.10.2024, all-day", NH_EventData_Adapter.makeDateHuman(lang, "1", "12.10.2024", "", "12.10.2024", ""));
		assertEquals("12.10.2024, 19:00 to 21:30", NH_EventData_Adapter.makeDateHuman(lang, "0", "12.10.2024", "19:00", "12.10.2024", "21:30"));
		assertEquals("12.10.2024 to 15.10.2024", NH_EventData_Adapter.makeDateHuman(lang, "0", "12.10.2024", "10:00", "15.10.2024", "22:00"));
	}

	private static int fullEventLoads() {
		// Only requests with nh_ts=-1 directly before ynaa=nh_events count as full loads.
		return (int) AppHost.backend.requests().stream().filter(r -> r.contains("nh_ts=-1&ynaa=nh_events")).count();
	}

	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.linearlayout_textpart).getBackground()).getColor();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
