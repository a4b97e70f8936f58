/*
 * Checks the navigation drawer against the menu stored in the cached settings file. The expected
 * order is the menu items read with Jackson and sorted by their natural ordering. Rows, colours
 * and click targets in the drawer list are compared with that list. Clicks go through
 * performItemClick on the visible row so the activity's item listener runs, and settling
 * afterwards lets fragment changes and started intents appear. Entries that leave the app are
 * checked by the intent they start; the rest by the fragment class shown.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_SettingsRequest;
import com.daltevel.cutout.Results.NH_SettingsResult;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void theDrawerListsTheMenuInPosOrderAndOpensAnEntry() throws Exception {
		MainActivity activity = AppHost.start();
		// Sorting a copy of the cached menu gives the order the drawer is expected to list.
		List<NH_SettingsResult.ContentItem> menu = sortedMenu(activity);
		ListView drawer = openDrawer(activity);
		// The drawer has one row per menu item, no more and no fewer.
		assertEquals(menu.size(), drawer.getCount());
		for (int i = 0; i < menu.size(); i++) {
			assertEquals(menu.get(i).title, ((NH_DrawerMenuItem) drawer.getItemAtPosition(i)).getTitle());
		}
		View row = drawer.getAdapter().getView(0, null, drawer);
		// The first row's background and title colour must come out as these exact values.
		assertEquals(Color.parseColor("#12384A"), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.parseColor("#E07A2E"), ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());

		// The first CAT entry in menu order is the one clicked.
		int cat = indexOf(menu, NH_InternalLinkEnum.CAT);
		click(activity, drawer, cat);
		Fragment shown = HomeTest.shown(activity);
		assertEquals(NH_SubFragment_Grid.class, shown.getClass());
		// A category entry passes its item id and title to the grid fragment as arguments.
		assertEquals(menu.get(cat).item_id, shown.getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
		assertEquals(menu.get(cat).title, shown.getArguments().getString(NH_FragmentUtil.ARGS_TITLE));
	}

	@Test
	public void eachMenuTypeOpensItsScreen() throws Exception {
		MainActivity activity = AppHost.start();
		ShadowActivity shadow = shadowOf(activity);
		List<NH_SettingsResult.ContentItem> menu = sortedMenu(activity);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.size(); i++) {
			NH_SettingsResult.ContentItem item = menu.get(i);
			click(activity, drawer, i);
			// getNextStartedActivity consumes the intent it returns, so each pass sees only what
			// this click started, or null.
			Intent started = shadow.getNextStartedActivity();
			switch (item.type) {
				case MAIL:
					// The started intent carries the mailto intent in EXTRA_INTENT; its
					// scheme-specific part is the receiver.
					Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
					assertEquals("mailto", mail.getScheme());
					assertEquals(item.receiver, mail.getData().getSchemeSpecificPart());
					assertEquals(item.subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
					break;
				case WEBVIEW:
					assertEquals(Intent.ACTION_VIEW, started.getAction());
					assertEquals(item.url, started.getDataString());
					break;
				case CHANGEURL:
					assertEquals(NH_Activity_ChangeBackendUrl.class.getName(), started.getComponent().getClassName());
					break;
				case LOGOUT:
					// Logout starts MainActivity again.
					assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
					break;
				default:
					// Entries shown in the app must start nothing; the title is the message, so a
					// failure names the entry.
					assertNull(item.title, started);
					Class<?> expected = switch (item.type) {
						case HOME -> NH_Fragment_GridView.class;
						case APP -> NH_Fragment_BrowseList.class;
						case CAT -> NH_SubFragment_Grid.class;
						case FACEBOOK -> NH_SubFragment_Facebook.class;
						case POST -> NH_SubFragment_Detail.class;
						case MORE -> NH_Fragment_SubscriptionList.class;
						case EVENTS -> NH_Fragment_EventList.class;
						case MAP -> NH_Fragment_Map.class;
						case PUSHCENTER -> NH_Fragment_PushCenterList.class;
						// Any other type throws AssertionError with that type, so a new menu type
						// cannot pass unchecked.
						default -> throw new AssertionError(item.type);
					};
					assertEquals(item.title, expected, HomeTest.shown(activity).getClass());
			}
		}

		Fragment before = HomeTest.shown(activity);
		// EMPTYCELL must neither replace the shown fragment nor start an activity.
		activity.switchToContent(NH_InternalLinkEnum.EMPTYCELL, new Bundle(), "", true);
		AppHost.idle(100);
		assertSame(before, HomeTest.shown(activity));
		assertNull(shadow.getNextStartedActivity());
	}

	private static List<NH_SettingsResult.ContentItem> sortedMenu(MainActivity activity) throws Exception {
		NH_SettingsResult cached = new ObjectMapper().readValue(NH_SettingsRequest.getNHCacheFile(activity), NH_SettingsResult.class);
		List<NH_SettingsResult.ContentItem> menu = new ArrayList<NH_SettingsResult.ContentItem>(cached.menuItems());
		Collections.sort(menu);
		return menu;
	}

	private static int indexOf(List<NH_SettingsResult.ContentItem> menu, NH_InternalLinkEnum type) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.get(i).type == type) {
				return i;
			}
		}
		// Fails the test when the menu has no entry of that type.
		throw new AssertionError(type);
	}

	private static ListView openDrawer(MainActivity activity) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer);
		// Idling lets the drawer open before its rows are read.
		AppHost.idle(100);
		return drawer;
	}

	private static void click(MainActivity activity, ListView drawer, int position) {
		// getChildAt takes an index among the visible children, hence the offset by the first
		// visible position; a row scrolled out of view gives null.
		View row = drawer.getChildAt(position - drawer.getFirstVisiblePosition());
		drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
		AppHost.settle(activity);
	}
}
