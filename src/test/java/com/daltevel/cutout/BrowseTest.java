/*
 * Robolectric tests of the category browse list, opened from the drawer, shown as a dialog,
 * reached through an app link, and rebuilt after its cached categories change. Each test starts
 * MainActivity through AppHost. It taps rows found by their title text and then reads which
 * fragment content_frame holds. The static helpers shown, openFromDrawer and
 * groupsAfterAReloadWithoutTheLastCategory are package-visible.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_CategoriesRequest;
import com.daltevel.cutout.Results.NH_CategoriesResult;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.io.File;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void drawerOpensTheCategoriesAndASubcategoryTapOpensItsGrid() throws Exception {
		MainActivity activity = AppHost.start();
		openFromDrawer(activity, "Rubriken");

		Fragment browse = shown(activity);
		assertTrue(browse instanceof NH_Fragment_BrowseList);
		ExpandableListView list = (ExpandableListView) browse.getView().findViewById(R.id.listView);
		// the stand-in's categories: Stadt (Verkehr, Kultur), Sport (Fußball, Laufen), Wirtschaft, Ratgeber (Garten)
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(list.isGroupExpanded(i));
		}
		// Nine flat rows: four groups plus five children (two, two, zero, one), counted because
		// every group is expanded.
		assertEquals(9, list.getAdapter().getCount());

		// row searches only the views the list has laid out, so the target row must be attached.
		row(list, "Kultur").performClick();
		AppHost.settle(activity);

		Fragment grid = shown(activity);
		assertTrue(grid instanceof NH_SubFragment_Grid);
		// The grid gets the tapped subcategory's id and title as fragment arguments.
		assertEquals("6", grid.getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
		assertEquals("Kultur", grid.getArguments().getString(NH_FragmentUtil.ARGS_TITLE));
		// The count is 2 here, against 1 in the dialog test, where the browse list was shown as a
		// dialog and not in content_frame.
		assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void inDialogModeATapDismissesTheDialogAndOpensTheCategoryOverHome() throws Exception {
		MainActivity activity = AppHost.start();
		NH_Fragment_BrowseList dialog = new NH_Fragment_BrowseList();
		dialog.setArguments(NH_FragmentUtil.createFragmentArguments("Rubriken", null));
		// Shown as a dialog under TAG, so it sits outside content_frame and can be looked up by
		// that tag.
		dialog.show(activity.getFragmentManager(), NH_Fragment_BrowseList.TAG);
		AppHost.settle(activity);

		ExpandableListView list = (ExpandableListView) dialog.getView().findViewById(R.id.listView);
		row(list, "Sport").performClick();
		AppHost.settle(activity);

		// A null lookup by tag shows that the dialog was dismissed after the tap.
		assertNull(activity.getFragmentManager().findFragmentByTag(NH_Fragment_BrowseList.TAG));
		Fragment grid = shown(activity);
		assertTrue(grid instanceof NH_SubFragment_Grid);
		assertEquals("8", grid.getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void anAppLinkWithTheVirtualIdOpensTheSubscriptionsInsteadOfTheBrowseList() throws Exception {
		MainActivity activity = AppHost.start();
		Bundle args = new Bundle();
		// The id -99 on an APP link is expected to open the subscription list and not the browse
		// list.
		args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, "-99");
		activity.switchToContent(NH_InternalLinkEnum.APP, args, "Mehr", false);
		AppHost.settle(activity);

		assertTrue(shown(activity) instanceof NH_Fragment_SubscriptionList);
	}

	@Test
	public void aReloadShowsOnlyTheCategoriesStillCached() throws Exception {
		MainActivity activity = AppHost.start();
		openFromDrawer(activity, "Rubriken");
		// Four cached categories minus the removed last one leave 3 groups.
		assertEquals(3, groupsAfterAReloadWithoutTheLastCategory(activity));
	}

	/** Drops the last of the four categories from the cache and lets the shown list reload: its group count. */
	static int groupsAfterAReloadWithoutTheLastCategory(MainActivity activity) throws Exception {
		// Edits the categories cache in place with Jackson: reads it, removes index 3 (the last of
		// four), and writes it back before reloadData.
		File cache = NH_CategoriesRequest.getNHCacheFile(activity);
		NH_CategoriesResult categories = new ObjectMapper().readValue(cache, NH_CategoriesResult.class);
		categories.items().remove(3);
		new ObjectMapper().writeValue(cache, categories);
		activity.reloadData();
		// Reads the count from whatever fragment is in content_frame, so the browse list must be
		// the one shown.
		return ((ExpandableListView) shown(activity).getView().findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount();
	}

	static Fragment shown(MainActivity activity) {
		// Returns the fragment in content_frame, or null if there is none; a fragment shown as a
		// dialog is not found here.
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void openFromDrawer(MainActivity activity, String title) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Unlike AccountTest's helper, this one settles after the click so that the opened screen
		// has finished loading.
		for (int i = 0; i < drawer.getCount(); i++) {
			if (((NH_DrawerMenuItem) drawer.getItemAtPosition(i)).getTitle().equals(title)) {
				drawer.performItemClick(null, i, i);
				AppHost.settle(activity);
				return;
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	/**
	 * Checks only the list's attached child views and compares textView1 exactly, skipping rows
	 * that lack that view.
	 */
	private static View row(ViewGroup list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textView1);
			if (text != null && text.getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when no attached row shows that title.
		throw new AssertionError("no row " + title);
	}
}
