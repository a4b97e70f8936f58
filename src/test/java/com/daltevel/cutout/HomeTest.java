/*
 * Exercises the home screen of MainActivity: the preset tiles and their dog-ears, the
 * self-advancing teaser pager, pull-to-refresh, the backend path that switches the grid between
 * presets and articles, and paging of the article grid by offset. Expected values come from the
 * cache files the app writes or from the requests that AppHost.backend records. The tests
 * therefore check that what the app shows agrees with its traffic. Tests that shrink the static
 * NH_BackendSettings.POSTLIMIT rely on restorePostLimit to put it back, otherwise the smaller page
 * size would carry into later tests.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Requests.NH_TeaserRequest;
import com.daltevel.cutout.Results.NH_HomePresetsResult;
import com.daltevel.cutout.Results.NH_TeaserResult;
import com.daltevel.cutout.adapters.NH_GridData_Adapter;
import com.daltevel.cutout.adapters.NH_GridData_HomePresets_Adapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final int postLimit = NH_BackendSettings.POSTLIMIT;

	@After
	public void restorePostLimit() {
		NH_BackendSettings.POSTLIMIT = postLimit;
	}

	@Test
	public void aTileAndADogEarOpenTheirContent() throws Exception {
		MainActivity activity = AppHost.start();
		NH_HomePresetsResult presets = new ObjectMapper().readValue(NH_HomePresetsRequest.getNHCacheFile(activity), NH_HomePresetsResult.class);
		// The original adapter holds the tiles without the grid's header and footer rows, one per
		// cached preset.
		assertEquals(presets.items().size(), grid(activity).getOriginalAdapter().getCount());
		// a tile rebound to a preset without an image drops the load of the earlier one
		ListAdapter tiles = grid(activity).getOriginalAdapter();
		CategoryGridTest.rebindingDropsThePendingImageLoad(tiles, grid(activity), i -> ((NH_GridData_Item) tiles.getItem(i)).getImageUrl());

		// the fourth tile (category 12) opens its category
		tapTile(activity, 3);
		assertEquals(NH_SubFragment_Grid.class, shown(activity).getClass());
		assertEquals(presets.items().get(3).id, shown(activity).getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));

		// back home, the dog-ear of the first tile (category 3) opens its newest article
		activity.onBackPressed();
		AppHost.settle(activity);
		// Child index getNumColumns() skips the header row, which fills one cell per column, so
		// this is the first tile. It holds only while the grid is scrolled to the top.
		View firstTile = grid(activity).getChildAt(grid(activity).getNumColumns());
		firstTile.findViewById(R.id.button_dogear).performClick();
		AppHost.settle(activity);
		assertEquals(NH_SubFragment_Detail.class, shown(activity).getClass());
		// The dog-ear passes the preset's post_id, not its category id, as the entity id of the
		// detail.
		assertEquals(presets.items().get(0).post_id, shown(activity).getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
	}

	@Test
	public void theTeaserAdvancesEveryFiveSecondsAndATapOpensItsTarget() throws Exception {
		MainActivity activity = AppHost.start();
		NH_TeaserResult teaser = new ObjectMapper().readValue(NH_TeaserRequest.getNHCacheFile(activity), NH_TeaserResult.class);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertTrue(pager.isShown());
		assertEquals(teaser.items().size(), pager.getAdapter().getCount());

		// The pager must reach page 1 by itself before the tap, so the tap below opens the second
		// teaser item.
		AppHost.waitFor(() -> pager.getCurrentItem() == 1);

		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		// The up event follows the down by 50 ms. Idling the main looper past the double-tap
		// timeout, plus 50 ms, gives a tap that waits out a possible second tap time to fire
		// before the fragment is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		AppHost.settle(activity);
		assertEquals(NH_SubFragment_Detail.class, shown(activity).getClass());
		assertEquals(teaser.items().get(1).id, shown(activity).getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
	}

	@Test
	public void theTeaserAdvancesAgainAfterPauseAndResume() throws Exception {
		AppHost.pointAt("");
		// The activity is built through a controller instead of AppHost.launch so that pause and
		// resume can be driven on it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.settle(controller.get());
		controller.pause().resume();
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		final int page = pager.getCurrentItem();
		// Passes only if the automatic advance runs again after resume. An advance stopped in
		// pause and not restarted leaves the page unchanged.
		AppHost.waitFor(() -> pager.getCurrentItem() != page);
	}

	@Test
	public void pullToRefreshReloadsSettingsAndData() throws Exception {
		MainActivity activity = AppHost.start();
		// Requests sent before the pull are counted, so that only later ones are searched.
		int sent = AppHost.backend.requests().size();

		PullToRefreshLayout ptr = (PullToRefreshLayout) activity.findViewById(R.id.ptr_layout);
		float x = ptr.getWidth() / 2f;
		float y = 40;
		// The drag starts at y=40 and ends 60% of the layout height lower. For example, a 1000 px
		// layout ends the drag at y=640.
		float end = y + ptr.getHeight() * 0.6f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 40, 0));
		// Once the first 40 px move is made, the pull text must already be visible, which shows
		// the gesture was taken as a pull.
		assertTrue(ptr.findViewById(R.id.ptr_text).isShown());
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, end, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, end, 0));
		AppHost.settle(activity);

		List<String> later = AppHost.backend.requests().subList(sent, AppHost.backend.requests().size());
		for (String name : new String[] { "nh_settings", "nh_categories", "nh_homepresets", "nh_teaser" }) {
			// Each of the four request kinds must show up at least once after the pull, and the
			// message names the missing one.
			assertNotNull(name, SyncTest.find(later, "ynaa=" + name));
		}
		assertTrue(grid(activity).getOriginalAdapter().getCount() > 0);
	}

	@Test
	public void theTilesFollowHomescreenTypeAndSortType() throws Exception {
		MainActivity presets = AppHost.start();
		assertTrue(grid(presets).getOriginalAdapter() instanceof NH_GridData_HomePresets_Adapter);

		// The /neu path is expected to list the newest articles. Deleting the cache makes the next
		// launch load afresh instead of redrawing the presets from files.
		AppHost.pointAt("/neu");
		MainActivity.deleteFiles(presets.getCacheDir() + "/nh_cache/");
		MainActivity recent = AppHost.launch();
		List<String> recentTitles = titles(recent);
		assertEquals(NH_BackendSettings.POSTLIMIT, recentTitles.size());
		List<NH_GridData_Item> items = items(recent);
		for (int i = 1; i < items.size(); i++) {
			// Timestamps are parsed as longs and must not grow from one tile to the next, so equal
			// times are allowed.
			assertTrue(Long.parseLong(items.get(i - 1).getTimestamp()) >= Long.parseLong(items.get(i).getTimestamp()));
		}
		CategoryGridTest.rebindingDropsThePendingImageLoad(grid(recent).getOriginalAdapter(), grid(recent), i -> items.get(i).getImageUrl());

		AppHost.pointAt("/beliebt");
		MainActivity.deleteFiles(presets.getCacheDir() + "/nh_cache/");
		int sent = AppHost.backend.requests().size();
		MainActivity popular = AppHost.launch();
		List<String> later = AppHost.backend.requests().subList(sent, AppHost.backend.requests().size());
		// The /beliebt path must ask only with nh_sorttype=popular. It must give a list of the
		// same size but different from the recent one.
		assertNotNull(SyncTest.find(later, "nh_sorttype=popular"));
		assertNull(SyncTest.find(later, "nh_sorttype=recent"));
		assertEquals(NH_BackendSettings.POSTLIMIT, titles(popular).size());
		assertNotEquals(recentTitles, titles(popular));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilError36() throws Exception {
		// With five articles per page, the 35 articles take seven pages, so paging runs many
		// times.
		NH_BackendSettings.POSTLIMIT = 5;
		AppHost.pointAt("/neu");
		int sent = AppHost.backend.requests().size();
		MainActivity activity = AppHost.launch();

		scrollThroughAllPages(activity);
		// one more scroll to the end after the error sends no request
		int beforeLastScroll = AppHost.backend.requests().size();
		scrollToEnd(activity);
		assertNull(SyncTest.find(AppHost.backend.requests().subList(beforeLastScroll, AppHost.backend.requests().size()), "ynaa=nh_articles"));
		// the stand-in has 35 articles: seven pages, then error 36 ends the paging
		List<String> later = AppHost.backend.requests().subList(sent, AppHost.backend.requests().size());
		assertEquals(35, items(activity).size());
		// Pages at offsets 0 to 30 hold the 35 articles. The request at offset 35 is the one ended
		// by error 36, so offset 40 must never be sent.
		for (int offset = 5; offset <= 35; offset += 5) {
			assertNotNull("offset " + offset, SyncTest.find(later, "nh_offset=" + offset + "&"));
		}
		assertNull(SyncTest.find(later, "nh_offset=40&"));
	}

	@Test
	public void aReloadPagesOnFromTheFirstPage() throws Exception {
		NH_BackendSettings.POSTLIMIT = 5;
		AppHost.pointAt("/neu");
		MainActivity activity = AppHost.launch();
		scrollThroughAllPages(activity);
		List<String> all = titles(activity);
		assertEquals(35, all.size());
		// as on an answer with changes: the shown fragment redraws from its caches (the first page)
		// and pages on from there, however many pages fit on the screen
		activity.reloadData();
		AppHost.settle(activity);
		scrollToEnd(activity);
		List<String> shown = titles(activity);
		// More than five titles shows paging went past the first page after the reload. The equal
		// prefix shows it started again from the first page rather than after the 35th article.
		assertTrue(shown.size() > 5);
		assertEquals(all.subList(0, shown.size()), shown);
	}

	private static void scrollThroughAllPages(MainActivity activity) {
		// Scrolls until a scroll adds no items. Starting at -1 forces at least one scroll, even
		// with an empty grid.
		for (int shown = -1; shown != items(activity).size();) {
			shown = items(activity).size();
			scrollToEnd(activity);
		}
	}

	private static void scrollToEnd(MainActivity activity) {
		// getAdapter() is the wrapping adapter with header and footer rows, so its last position
		// is the very end of the grid, where the next page is loaded.
		grid(activity).setSelection(grid(activity).getAdapter().getCount() - 1);
		AppHost.settle(activity);
	}

	private static GridViewWithHeaderAndFooter grid(MainActivity activity) {
		return (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview);
	}

	static Fragment shown(MainActivity activity) {
		// Returns whatever fragment sits in content_frame at the moment of the call.
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void tapTile(MainActivity activity, int index) {
		GridViewWithHeaderAndFooter grid = grid(activity);
		// Tile positions start after the header row of getNumColumns() cells. Subtracting the
		// first visible position turns the position into a child index. For example, with 2
		// columns, index 3 is position 5, which is child 5 at the top.
		int position = grid.getNumColumns() + index;
		View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
		AppHost.settle(activity);
	}

	private static List<NH_GridData_Item> items(MainActivity activity) {
		ListAdapter adapter = grid(activity).getOriginalAdapter();
		// Only an NH_GridData_Adapter is accepted, so callers must have the home screen showing an
		// article list.
		assertTrue(adapter instanceof NH_GridData_Adapter);
		List<NH_GridData_Item> items = new ArrayList<NH_GridData_Item>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((NH_GridData_Item) adapter.getItem(i));
		}
		return items;
	}

	private static List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (NH_GridData_Item item : items(activity)) {
			titles.add(item.getTitle());
		}
		return titles;
	}
}
