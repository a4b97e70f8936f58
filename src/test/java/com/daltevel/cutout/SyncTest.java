/*
 * Robolectric tests of start-up and sync against AppHost's backend. On a first launch every answer
 * must be written to its cache file, the settings' colours must reach the action bar and the
 * tiles, and the logo and tooltips must be requested. A second start must fill the grid from the
 * caches before it resumes; after it resumes, it must send each request with the timestamp taken
 * from its cache, and the cache files must stay byte for byte the same. The helper find picks a
 * matching request out of AppHost.backend.requests() strings.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_CategoriesRequest;
import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Requests.NH_RecentRequest;
import com.daltevel.cutout.Requests.NH_SettingsRequest;
import com.daltevel.cutout.Requests.NH_SettingsServer_SettingsRequest;
import com.daltevel.cutout.Requests.NH_TeaserRequest;
import com.daltevel.cutout.Results.NH_HomePresetsResult;
import com.daltevel.cutout.Results.NH_TeaserResult;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Start and sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void firstStartCachesEachAnswerAndAppliesTheSettings() throws Exception {
		// The backend site path must be chosen before launch, because the first start already
		// fetches from it.
		AppHost.pointAt("/neu");
		final MainActivity activity = AppHost.launch();

		// Each of the six cache files must exist; the file name is the failure message.
		for (File cache : new File[] { NH_SettingsRequest.getNHCacheFile(activity), NH_CategoriesRequest.getNHCacheFile(activity),
				NH_HomePresetsRequest.getNHCacheFile(activity), NH_TeaserRequest.getNHCacheFile(activity),
				NH_RecentRequest.getNHCacheFile(activity), NH_SettingsServer_SettingsRequest.getNHCacheFile(activity) }) {
			assertTrue(cache.getName(), cache.exists());
		}
		// the settings' colours on the action bar and the tiles (theme "1": title in color-02)
		View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		// Reflection reads the action bar container's private mBackground field; the cast assumes
		// the settings set a plain colour drawable.
		assertEquals(Color.parseColor("#12384A"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview);
		// Child index getNumColumns() is the first view of the second row, skipping the header
		// row; with 3 columns that is child 3.
		TextView firstTile = (TextView) grid.getChildAt(grid.getNumColumns()).findViewById(R.id.textView);
		assertEquals(Color.parseColor("#F4F1EA"), firstTile.getCurrentTextColor());
		// the logo in the action bar; the tooltips are asked for (new ones only once per device)
		AppHost.waitFor(() -> logo(activity).getDrawable() instanceof BitmapDrawable);
		assertEquals(240, ((BitmapDrawable) logo(activity).getDrawable()).getBitmap().getWidth());
		assertNotNull(find(AppHost.backend.requests(), "www.settings.example", "bas=tooltip"));
	}

	@Test
	public void nextStartShowsTheCacheAndAsksWithItsTimestamps() throws Exception {
		// The first start fills the caches that the second start is expected to reuse.
		MainActivity first = AppHost.start();
		File[] caches = { NH_SettingsRequest.getNHCacheFile(first), NH_HomePresetsRequest.getNHCacheFile(first),
				NH_TeaserRequest.getNHCacheFile(first) };
		// Raw bytes of the caches are kept so that it can be shown later that the sync answers
		// left the files unchanged.
		byte[][] before = new byte[caches.length][];
		for (int i = 0; i < caches.length; i++) {
			before[i] = Files.readAllBytes(caches[i].toPath());
		}
		ObjectMapper json = new ObjectMapper();
		String[] timestamps = { first.getSettings().settings.timestamp,
				json.readValue(caches[1], NH_HomePresetsResult.class).homepresets.timestamp,
				json.readValue(caches[2], NH_TeaserResult.class).teaser.timestamp };
		// Requests sent so far are counted, so that the sublist below holds only the second
		// start's requests.
		int sent = AppHost.backend.requests().size();

		// The second activity is only created and started, not resumed, so the grid count below
		// proves that the cache alone filled it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) controller.get().findViewById(R.id.gridview);
		assertTrue(grid.getOriginalAdapter().getCount() > 0);
		// the cached labels: the pull header's text
		assertEquals("Zum Aktualisieren ziehen...", ((TextView) controller.get().findViewById(R.id.ptr_text)).getText().toString());
		controller.resume().visible();
		AppHost.settle(controller.get());

		List<String> later = AppHost.backend.requests().subList(sent, AppHost.backend.requests().size());
		String[] names = { "nh_settings", "nh_homepresets", "nh_teaser" };
		for (int i = 0; i < names.length; i++) {
			// The trailing "&" makes the timestamp match exactly: "nh_ts=123&" does not match
			// inside "nh_ts=1234&".
			assertNotNull(names[i], find(later, "ynaa=" + names[i], "nh_ts=" + timestamps[i] + "&"));
			// the answer has "changes" 0 and leaves the cache as it was
			assertArrayEquals(names[i], before[i], Files.readAllBytes(caches[i].toPath()));
		}
		assertTrue(grid.getOriginalAdapter().getCount() > 0);
	}

	private static ImageView logo(MainActivity activity) {
		return (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.logo);
	}

	/**
	 * Returns the first request that contains every given part, or null if none does; &= keeps
	 * testing all parts instead of stopping at the first match.
	 */
	static String find(List<String> requests, String... parts) {
		for (String request : requests) {
			boolean all = true;
			for (String part : parts) {
				all &= request.contains(part);
			}
			if (all) {
				return request;
			}
		}
		return null;
	}
}
