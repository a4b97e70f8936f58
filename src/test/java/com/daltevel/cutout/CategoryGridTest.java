/*
 * Drives the category grid under Robolectric. Each UI test starts the app through AppHost, opens a
 * category, and lets the looper settle. It then checks the sticky-header grid, the adapter it
 * wraps, the first page read back with Jackson from the category's cache file, and the request log
 * kept by AppHost.backend. The time-header test instead calls createTimeHeaders directly with
 * fixed millisecond times and needs no views. The package-visible helpers for unwrapping the
 * adapter, reading headers and pulling to refresh are also used by other tests, such as EventsTest
 * calling pull.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_ArticlesRequest;
import com.daltevel.cutout.Results.NH_ArticlesResult;
import com.daltevel.cutout.Results.NH_language;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.IntFunction;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryGridTest {

	@Test
	public void aCategoryShowsAPageThenTheRestUnderTimeHeadersAndATapOpensALaterArticle() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Stadt");

		// The grid's own adapter is the library wrapper that adds header and filler cells;
		// headered unwraps it, so the counts below are article counts only.
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) BrowseTest.shown(activity).getView().findViewById(R.id.gridview);
		StickyGridHeadersBaseAdapter adapter = headered(grid);
		// The cache file for category id 3 holds what the first load wrote, which is the first
		// page of 20.
		NH_ArticlesResult cached = new ObjectMapper().readValue(NH_ArticlesRequest.getNHCacheFile(activity, "3"), NH_ArticlesResult.class);
		// Stadt with its subcategories Verkehr and Kultur: 22 articles of the stand-in, the newest of today; the first page holds 20
		assertEquals(20, cached.items().size());
		// Header 0 groups the newest articles, so today's article must put it first.
		assertEquals("Heute", headerTitle(adapter, 0, grid));
		assertEquals("Gestern", headerTitle(adapter, 1, grid));

		// scrolled to the end three times: the next page, then error 36, then nothing more
		for (int i = 0; i < 3; i++) {
			// Selecting the last position scrolls to the end, which is what makes the grid ask for
			// another page. Settling after each pass lets that request and its answer finish
			// before the next scroll.
			grid.setSelection(grid.getAdapter().getCount() - 1);
			AppHost.settle(activity);
		}
		// 20 from the first page plus 2 from the next; the header counts must add up to the same
		// 22, so no article is left outside a header.
		assertEquals(22, adapter.getCount());
		assertEquals(22, headerCounts(adapter).stream().mapToInt(Integer::intValue).sum());
		List<String> pages = new ArrayList<String>();
		// Only page requests carry nh_limit=20; lastArticlesRequest uses the opposite test to find
		// the non-paged loads.
		for (String request : AppHost.backend.requests()) {
			if (request.contains("ynaa=nh_articles") && request.contains("nh_id=3") && request.contains("nh_limit=20")) {
				pages.add(request);
			}
		}
		// Two page requests: the one that returned the last two articles and the one answered with
		// error 36. The third scroll must send none.
		assertEquals(2, pages.size());
		// The next page is asked for after the id of the 20th cached article, the last one shown.
		// The trailing "&" stops a shorter id from matching a longer one.
		assertTrue(pages.get(0).contains("nh_post_id=" + cached.items().get(19).id + "&"));

		// the last tile, from the later page (fillers have no text)
		View tile = null;
		// Keeps the last child that has a title view, skipping fillers, so tile ends as the last
		// article tile. It stays null if no child has one.
		for (int i = 0; i < grid.getChildCount(); i++) {
			tile = grid.getChildAt(i).findViewById(R.id.textView) != null ? grid.getChildAt(i) : tile;
		}
		String title = ((TextView) tile.findViewById(R.id.textView)).getText().toString();
		// The title differs from every first-page title, so the tile really came from the later
		// page.
		for (NH_ArticlesResult.ContentItem item : cached.items()) {
			assertNotEquals(title, item.title);
		}
		grid.performItemClick(tile, grid.getPositionForView(tile), 0);
		AppHost.settle(activity);

		Fragment detail = BrowseTest.shown(activity);
		assertTrue(detail instanceof NH_SubFragment_Detail);
		assertEquals(title, ((TextView) detail.getView().findViewById(R.id.textView_Title)).getText().toString());
	}

	@Test
	public void reopeningAsksWithTheCachedTimestampAndAPullAsksForAll() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Stadt");
		// The timestamp the cached first load stored, which the reopened grid must send back.
		String ts = new ObjectMapper().readValue(NH_ArticlesRequest.getNHCacheFile(activity, "3"), NH_ArticlesResult.class).articles.timestamp;
		activity.onBackPressed();
		AppHost.settle(activity);

		BrowseTest.openFromDrawer(activity, "Stadt");
		// lastArticlesRequest appends "&", so this also matches when nh_ts is the last parameter.
		assertTrue(lastArticlesRequest().contains("nh_ts=" + ts + "&"));
		View ptr = BrowseTest.shown(activity).getView();
		// The reopened grid shows the 20 cached articles again; the extra page from an earlier
		// scroll is not kept.
		assertEquals(20, headered((StickyGridHeadersGridView) ptr.findViewById(R.id.gridview)).getCount());

		pull(ptr);
		AppHost.settle(activity);
		// A pull sends nh_ts=-1, asking for every article rather than changes since the cached
		// timestamp.
		assertTrue(lastArticlesRequest().contains("nh_ts=-1&"));
	}

	@Test
	public void aCellReboundToAnArticleWithoutImageDropsItsPendingLoad() throws Exception {
		MainActivity activity = AppHost.start();
		Bundle args = new Bundle();
		args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, "12");
		// Opens category 12 directly with the same args key a drawer entry fills.
		activity.switchToContent(NH_InternalLinkEnum.CAT, args, "Wirtschaft", false);
		AppHost.settle(activity);

		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) BrowseTest.shown(activity).getView().findViewById(R.id.gridview);
		StickyGridHeadersBaseAdapter adapter = headered(grid);
		// The lambda reads each grid item's image URL, which picks the cells to bind.
		rebindingDropsThePendingImageLoad(adapter, grid, i -> ((NH_GridData_Item) adapter.getItem(i)).getImageUrl());
	}

	/** Binds a cell to the first item with an image, then at once to the first without: no load may stay pending for it. */
	static void rebindingDropsThePendingImageLoad(ListAdapter adapter, ViewGroup parent, IntFunction<String> imageUrl) {
		// Walking from the end down leaves with and without at the lowest index of each kind, that
		// is, the first item with and the first without an image. An index stays -1 if no item of
		// that kind exists.
		int with = -1;
		int without = -1;
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			if (imageUrl.apply(i) == null || imageUrl.apply(i).isEmpty()) {
				without = i;
			} else {
				with = i;
			}
		}
		// A null convertView gives a fresh cell; a non-null loading URI means the image load for
		// its ImageView is pending.
		View cell = adapter.getView(with, null, parent);
		ImageView image = (ImageView) cell.findViewById(R.id.image);
		assertNotNull(ImageLoader.getInstance().getLoadingUriForView(image));
		// Passing the same cell as convertView repeats what the grid does when it reuses a
		// scrolled-out cell. If the pending load were kept, the earlier article's image would
		// later land in this cell.
		adapter.getView(without, cell, parent);
		assertNull(ImageLoader.getInstance().getLoadingUriForView(image));
	}

	@Test
	public void timeHeadersFollowTheCalendarAndCountEveryItem() {
		// Friday, 17 May 2024, noon: this week began on Monday the 13th
		long now = time(2024, 5, 17, 12);
		// The times are listed newest first and each band below gets at least one. A time exactly
		// at midnight of the current day still counts as Today. A late-evening time on the Sunday
		// before the current Monday falls in Last week, so the expected counts treat weeks as
		// starting on Monday. A previous-month time that is also in the week before last goes to
		// that week, not to Last month, so each time lands in the first band that holds it.
		List<Long> times = Arrays.asList(time(2024, 5, 17, 10), time(2024, 5, 17, 0), time(2024, 5, 16, 23), time(2024, 5, 15, 9),
				time(2024, 5, 13, 9), time(2024, 5, 12, 23), time(2024, 5, 6, 1), time(2024, 4, 30, 9), time(2024, 4, 10, 9),
				time(2024, 3, 31, 9), time(2024, 1, 1, 0), time(2023, 12, 31, 23), time(2022, 12, 31, 23));

		// A default NH_language gives the English titles checked below.
		List<NH_GridData_HeaderItem> headers = NH_SubFragment_Grid.createTimeHeaders(new NH_language(), times, now);

		List<String> titles = new ArrayList<String>();
		List<Integer> counts = new ArrayList<Integer>();
		for (NH_GridData_HeaderItem header : headers) {
			titles.add(header.getTitle());
			counts.add(header.getItemCount());
		}
		assertEquals(Arrays.asList("Today", "Yesterday", "The day before yesterday", "This week", "Last week", "The week before last",
				"Last month", "Second last month", "This year", "Last year", "Older than last year"), titles);
		// The counts add up to the 13 times, so every time lands in exactly one header.
		assertEquals(Arrays.asList(2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1), counts);
	}

	private static long time(int year, int month, int day, int hour) {
		// GregorianCalendar months are zero-based, hence month - 1; the time is in the default
		// time zone.
		return new GregorianCalendar(year, month - 1, day, hour, 0).getTimeInMillis();
	}

	static StickyGridHeadersBaseAdapter headered(StickyGridHeadersGridView grid) {
		// The cast holds only while the grid's adapter is the library wrapper.
		return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
	}

	static List<Integer> headerCounts(StickyGridHeadersBaseAdapter adapter) {
		List<Integer> counts = new ArrayList<Integer>();
		for (int h = 0; h < adapter.getNumHeaders(); h++) {
			counts.add(adapter.getCountForHeader(h));
		}
		return counts;
	}

	static String headerTitle(StickyGridHeadersBaseAdapter adapter, int header, StickyGridHeadersGridView grid) {
		// Builds a fresh header view with no convertView and reads its title text.
		return ((TextView) adapter.getHeaderView(header, null, grid).findViewById(R.id.textView)).getText().toString();
	}

	private static String lastArticlesRequest() {
		String last = "";
		for (String request : AppHost.backend.requests()) {
			if (request.contains("ynaa=nh_articles") && request.contains("nh_id=3") && !request.contains("nh_limit")) {
				// A request counts only if it is a non-paged load of category 3, that is, one
				// without nh_limit. The last such request wins, and "&" is added so a parameter at
				// the end of the URL still matches a search string ending in "&".
				last = request + "&";
			}
		}
		return last;
	}

	/** A finger pulling the top of the content down by most of its height. */
	static void pull(View layout) {
		// One time base for all four events keeps them a single gesture with rising event times.
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		// The drag starts 5 px below the top and ends at 90% of the height, so the content's top
		// is pulled far down.
		float bottom = layout.getHeight() * 0.9f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 60, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, bottom, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, bottom, 0));
	}
}
