/*
 * Drives the Facebook feed screen under Robolectric. Each test opens it from the drawer and checks
 * the sticky-header grid against the feed cache that NH_FacebookRequest writes. The first test
 * then follows a tap on a post into NH_SubFragment_Detail. Both tests read the parsed cache
 * through feed, so the grid and the cache file are checked against each other rather than against
 * fixed posts.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_FacebookRequest;
import com.daltevel.cutout.Results.NH_FacebookResult;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void theFeedShowsItsPostsAndATapShowsThePostInTheDetail() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Facebook");

		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) BrowseTest.shown(activity).getView().findViewById(R.id.gridview);
		assertEquals("Heute", CategoryGridTest.headerTitle(CategoryGridTest.headered(grid), 0, grid));
		View tile = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Keeps the last child that holds an R.id.textView, so tile ends as the last such cell
			// on screen and children without that id are passed over. If no child has one, tile
			// stays null and the next line fails.
			tile = grid.getChildAt(i).findViewById(R.id.textView) != null ? grid.getChildAt(i) : tile;
		}
		String message = ((TextView) tile.findViewById(R.id.textView)).getText().toString();
		grid.performItemClick(tile, grid.getPositionForView(tile), 0);
		AppHost.settle(activity);

		Fragment detail = BrowseTest.shown(activity);
		assertTrue(detail instanceof NH_SubFragment_Detail);
		assertFalse(detail.getArguments().getString(NH_FragmentUtil.ARGS_FACEBOOK_CONTENT).isEmpty());
		NH_FacebookResult.ContentItem post = null;
		// Finds the tapped post in the cache by its message text. With duplicate messages the last
		// match wins, and with no match post stays null.
		for (NH_FacebookResult.ContentItem item : feed(activity).items()) {
			post = item.message.equals(message) ? item : post;
		}
		View view = detail.getView();
		assertEquals(message, text(view, R.id.textView_content));
		// The detail title is the caption, or the name when the caption is empty.
		assertEquals(post.caption.isEmpty() ? post.name : post.caption, text(view, R.id.textView_Title));
		assertFalse(text(view, R.id.textView_Date).isEmpty());
		// the post's view is recorded with its feed id and title
		assertEquals("Article_" + post.id + "_" + text(view, R.id.textView_Title),
				TrackingTest.lastHit(((NH_Application) activity.getApplication()).getGA_Tracker()).get("&cd"));
	}

	@Test
	public void postsWithoutAMessageAreDroppedFromTheGridAndTheCache() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Facebook");

		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) BrowseTest.shown(activity).getView().findViewById(R.id.gridview);
		StickyGridHeadersBaseAdapter adapter = CategoryGridTest.headered(grid);
		// the stand-in serves six posts, two of them in a row without a message
		assertEquals(4, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			assertFalse(((NH_GridData_FacebookItem) adapter.getItem(i)).getTitle().isEmpty());
		}
		// The header counts must add up to the same four items, so the dropped posts leave no gap
		// in any section.
		assertEquals(4, CategoryGridTest.headerCounts(adapter).stream().mapToInt(Integer::intValue).sum());
		// The cache file also holds only the four posts with a message, so a grid redrawn from the
		// cache shows the same posts.
		assertEquals(4, feed(activity).items().size());
		// a cell rebound to the post without a picture drops the load of the earlier one
		CategoryGridTest.rebindingDropsThePendingImageLoad(adapter, grid, i -> ((NH_GridData_FacebookItem) adapter.getItem(i)).getImageUrl());
	}

	private static NH_FacebookResult feed(MainActivity activity) throws Exception {
		// Parses the cache file with Jackson on every call, so the result reflects what the app
		// last wrote.
		return new ObjectMapper().readValue(NH_FacebookRequest.getNHCacheFile(activity), NH_FacebookResult.class);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
