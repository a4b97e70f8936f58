package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.GridView;

import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/** Countly starts with the app; the settings' tracking id starts the tracker, which records the article's screen view. */
	@Test
	public void trackingIdFromTheSettingsRecordsArticleViews() throws Exception {
		NH_Application app = (NH_Application) AppHost.pointAt("");
		assertSame(app, Countly.sharedInstance().getContext());
		assertNull(app.getGA_Tracker());

		MainActivity main = AppHost.launch();
		Tracker tracker = app.getGA_Tracker();
		GridView home = (GridView) main.findViewById(R.id.gridview);
		// the eighth home tile is article 112; the teaser header fills the first row
		home.performItemClick(null, 7 + home.getNumColumns(), 0);
		AppHost.settle(main);

		Map<String, String> hit = lastHit(tracker);
		assertEquals("UA-31415926-1", hit.get("&tid"));
		assertEquals("Article_112_So sparen Sie Heizkosten im Winter", hit.get("&cd"));
	}

	static Map<String, String> lastHit(Tracker tracker) {
		List<Map<String, String>> hits = tracker.getSentHits();
		return hits.get(hits.size() - 1);
	}
}
