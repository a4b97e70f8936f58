/*
 * Robolectric tests of the subscription list screen (NH_Fragment_SubscriptionList) inside a
 * running MainActivity, checking that edits made there reach the home grid. Each test gets an
 * activity from AppHost, opens the list from the drawer entry or from the home grid's MORE tile,
 * and taps group or child rows. It then reads back the home presets cache file with Jackson and,
 * in the first test, the home grid's tiles. The cache file is the state the list and the grid
 * share: ticking a row rewrites it, and the grid shown after Back reflects it. AppHost.settle or
 * AppHost.idle follows every tap and navigation so that queued work has run before anything is
 * asserted.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Results.NH_HomePresetsResult;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subscription list (MORE) edits the home presets the home grid shows. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	@Test
	public void moreTicksThePresetCategoriesAndTheHomeGridShowsTheChange() throws Exception {
		MainActivity activity = AppHost.start();
		openDrawerEntry(activity, "Meine Startseite");
		// Every later cast to ExpandableListView and NH_Subscription_ExpandableGroup relies on the
		// drawer entry having put this fragment into content_frame.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NH_Fragment_SubscriptionList);
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter();

		// presets hold 3, 8, 12 and 6 (a subcategory of 3)
		assertEquals("Stadt", group(adapter, 0).getTitle());
		assertTrue(group(adapter, 0).getSubscripted());
		assertTrue(group(adapter, 1).getSubscripted());
		assertTrue(group(adapter, 2).getSubscripted());
		assertFalse(group(adapter, 3).getSubscripted());
		// Subcategory rows carry their own ticked state: under Stadt, child 1 (6) is ticked while
		// child 0 is not, even though their parent group is ticked.
		assertFalse(child(adapter, 0, 0).getSubscripted());
		assertTrue(child(adapter, 0, 1).getSubscripted());

		// Ticking happens before unticking so the tail check below sees 14 as the newest id.
		tapGroup(adapter, 3, activity); // tick Ratgeber (14)
		tapGroup(adapter, 0, activity); // untick Stadt (3)
		assertFalse(group(adapter, 0).getSubscripted());
		List<String> ids = cachedPresetIds(activity);
		// A newly ticked id is inserted just before the entry "-99", which stays last, so after
		// ticking 14 the list ends [..., "14", "-99"] rather than with 14.
		assertEquals("-99", ids.get(ids.size() - 1));
		assertEquals("14", ids.get(ids.size() - 2));
		// Unticking removes the id from the cached presets altogether instead of marking it.
		assertFalse(ids.contains("3"));

		// Back leaves the list for the home grid, and settle lets the grid rebuild before its
		// tiles are read.
		activity.onBackPressed();
		AppHost.settle(activity);
		List<String> tiles = homeTileIds(activity);
		assertTrue(tiles.contains("14"));
		assertFalse(tiles.contains("3"));
	}

	@Test
	public void theMoreTileOpensItAndSubcategoryRowsTickBeforeTheLastPreset() throws Exception {
		MainActivity activity = AppHost.start();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Every MORE tile is clicked, since the loop does not stop at the first one; items that
		// are not NH_GridData_Item, such as header entries, are skipped by the instanceof check.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof NH_GridData_Item && ((NH_GridData_Item) item).getType() == NH_InternalLinkEnum.MORE) {
				grid.performItemClick(null, i, 0);
			}
		}
		AppHost.settle(activity);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NH_Fragment_SubscriptionList);
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter();
		// The snapshot is taken before any tap so that the expected list can be derived from it
		// rather than hard-coded.
		List<String> before = cachedPresetIds(activity);

		tapChild(adapter, 3, 0, activity); // tick Garten (15)
		tapChild(adapter, 0, 1, activity); // untick Kultur (6)

		// Worked example: from a snapshot [a, 6, b, -99], removing "6" and inserting "15" at
		// size-1 gives [a, b, 15, -99].
		List<String> expected = new ArrayList<String>(before);
		// "6" is a String, so this calls remove(Object) and drops the element equal to "6"; it
		// does not remove by index.
		expected.remove("6");
		expected.add(expected.size() - 1, "15");
		// Comparing the whole list also proves that the untouched ids keep their order.
		assertEquals(expected, cachedPresetIds(activity));
		assertTrue(child(adapter, 3, 0).getSubscripted());
		assertFalse(child(adapter, 0, 1).getSubscripted());
	}

	@Test
	public void theListFollowsAShorterCategoriesCacheAndNeedsThePresets() throws Exception {
		MainActivity activity = AppHost.start();
		openDrawerEntry(activity, "Meine Startseite");
		// The BrowseTest helper reloads the open list from a categories cache that lacks its last
		// category; the first test shows a fourth group (index 3), so 3 groups means the list
		// followed the shorter cache.
		assertEquals(3, BrowseTest.groupsAfterAReloadWithoutTheLastCategory(activity));

		// without a presets cache the list stays empty
		activity.onBackPressed();
		AppHost.settle(activity);
		// The delete must succeed, which also proves that the presets cache existed at this point.
		assertTrue(NH_HomePresetsRequest.getNHCacheFile(activity).delete());
		openDrawerEntry(activity, "Meine Startseite");
		// With no presets cache the list never gets an adapter, so getExpandableListAdapter is
		// null instead of returning an empty one.
		assertNull(((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter());
	}

	/**
	 * Finds the drawer row by exact title and clicks it with a view built through the adapter; if
	 * no title matches it throws AssertionError, so a misspelt title fails the test instead of
	 * passing silently.
	 */
	static void openDrawerEntry(MainActivity activity, String title) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (title.equals(((NH_DrawerMenuItem) drawer.getAdapter().getItem(i)).getTitle())) {
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
				AppHost.settle(activity);
				return;
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	static NH_Subscription_ExpandableGroup group(ExpandableListAdapter adapter, int g) {
		return (NH_Subscription_ExpandableGroup) adapter.getGroup(g);
	}

	static NH_Subscription_ExpandableGroup child(ExpandableListAdapter adapter, int g, int c) {
		return (NH_Subscription_ExpandableGroup) adapter.getChild(g, c);
	}

	/** A tap on the group row's tick button, as bound by the adapter. */
	static void tapGroup(ExpandableListAdapter adapter, int g, MainActivity activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
		adapter.getGroupView(g, true, null, list).findViewById(R.id.button1).performClick();
		AppHost.idle(50);
	}

	/**
	 * Unlike tapGroup, this clicks the whole child row view rather than a button inside it.
	 */
	static void tapChild(ExpandableListAdapter adapter, int g, int c, MainActivity activity) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
		adapter.getChildView(g, c, false, null, list).performClick();
		AppHost.idle(50);
	}

	/**
	 * Parses the cache file on every call, so the result is what was last written to disk, in file
	 * order.
	 */
	private static List<String> cachedPresetIds(MainActivity activity) throws Exception {
		NH_HomePresetsResult presets = new ObjectMapper().readValue(NH_HomePresetsRequest.getNHCacheFile(activity), NH_HomePresetsResult.class);
		List<String> ids = new ArrayList<String>();
		for (NH_HomePresetsResult.ContentItem item : presets.items()) {
			ids.add(item.id);
		}
		return ids;
	}

	private static List<String> homeTileIds(MainActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof NH_GridData_Item) {
				ids.add(((NH_GridData_Item) item).getId());
			}
		}
		return ids;
	}
}
