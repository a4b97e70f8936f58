/*
 * Robolectric tests for the drawer's logout and blog change entries and for the change URL screen.
 * Each test launches MainActivity through AppHost against the test backend, triggers the action,
 * then checks the saved state and the next started activity. A reload is checked by building a new
 * MainActivity from the captured restart intent and settling it. Only the backend requests logged
 * after a mark taken just before that build are then scanned.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daltevel.cutout.Requests.NH_SettingsRequest;
import com.daltevel.cutout.adapters.NH_GridData_HomePresets_Adapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.net.HttpCookie;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** LOGOUT resets the backend, the logged-in state and the cookies, and the app reloads against the reset backend. */
	@Test
	public void logoutResetsBackendAndCookiesAndReloads() throws Exception {
		// logged in at a blog whose home screen is the recent list
		AppHost.pointAt("/neu");
		// Uses launch rather than start, because start would repoint the app at the main blog and
		// drop the "/neu" site set just above.
		MainActivity main = AppHost.launch();
		NH_Application app = (NH_Application) main.getApplication();
		app.setLoggedIn();
		app.setCookies(Collections.singletonList(new HttpCookie("wordpress_logged_in_x", "anna")));

		clickMenuEntry(main, "Abmelden");

		// Robolectric records started activities instead of running them, so the restart intent is
		// read from the application's shadow.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// After logout the saved URL is the default one, no longer the "/neu" site the test began
		// on.
		assertEquals("http://www.customer.example/", app.getBackendUrl());
		assertFalse(app.getLoggedInRequiredBool());
		assertFalse(app.getLoggedInStatus());
		assertTrue(app.getCookies().isEmpty());

		// Requests before this index came from the first launch; only the later ones show that the
		// reloaded activity asked the reset backend for its settings.
		int mark = AppHost.backend.requests().size();
		MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		AppHost.settle(reloaded);
		assertTrue(AppHost.backend.requests().subList(mark, AppHost.backend.requests().size()).stream()
				.anyMatch(r -> r.startsWith("GET http://www.customer.example/?") && r.contains("ynaa=nh_settings")));
		// the default blog's home screen: its home presets
		assertTrue(((GridViewWithHeaderAndFooter) reloaded.findViewById(R.id.gridview)).getOriginalAdapter() instanceof NH_GridData_HomePresets_Adapter);
	}

	/** CHANGEURL shows the saved URL; confirming saves the new one, clears the caches and the app reloads from it. */
	@Test
	public void changeUrlSavesItAndReloadsFromTheNewBackend() throws Exception {
		MainActivity main = AppHost.start();
		NH_Application app = (NH_Application) main.getApplication();
		clickMenuEntry(main, "Blog wechseln");

		Intent intent = shadowOf(app).getNextStartedActivity();
		// Built from the captured intent, so the screen sees the same extras it would get when
		// started for real.
		NH_Activity_ChangeBackendUrl change = Robolectric.buildActivity(NH_Activity_ChangeBackendUrl.class, intent).setup().get();
		EditText field = (EditText) change.findViewById(R.id.editText_url);
		// With no URL passed in, the field shows the saved backend URL, which AppHost.start set to
		// the main blog.
		assertEquals(AppHost.backend.url(), field.getText().toString());
		String neu = AppHost.backend.url() + "/neu";
		field.setText(neu);
		// Clicking menu item 1 triggers the save whose effects are asserted below.
		shadowOf(change).clickMenuItem(1);

		assertEquals(neu, app.getBackendUrl());
		// The settings cache file is gone, so the reload cannot reuse settings from the old
		// backend.
		assertFalse(NH_SettingsRequest.getNHCacheFile(app).exists());
		assertTrue(change.isFinishing());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		int mark = AppHost.backend.requests().size();
		MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		AppHost.settle(reloaded);
		assertTrue(AppHost.backend.requests().subList(mark, AppHost.backend.requests().size()).stream()
				.anyMatch(r -> r.startsWith("GET " + neu + "?") && r.contains("ynaa=nh_articles")));
		// The reloaded app reports the "recent" sort type, and its grid holds at least one item.
		assertEquals("recent", reloaded.getSettings().settings.sorttype);
		assertTrue(((GridView) reloaded.findViewById(R.id.gridview)).getAdapter().getCount() > 0);
	}

	/** A given URL fills the field; back leaves the app without the back button, with it back (or up) closes the screen. */
	@Test
	public void givenUrlIsShownAndBackFollowsActiveBackbutton() throws Exception {
		MainActivity main = AppHost.start();
		NH_Application app = (NH_Application) main.getApplication();

		app.loadChangeUrlViewWithUrl("http://blog.example/");
		NH_Activity_ChangeBackendUrl change = Robolectric.buildActivity(NH_Activity_ChangeBackendUrl.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("http://blog.example/", ((EditText) change.findViewById(R.id.editText_url)).getText().toString());
		change.onBackPressed();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(change.isFinishing());

		app.loadChangeUrlView(true);
		change = Robolectric.buildActivity(NH_Activity_ChangeBackendUrl.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// getDisplayOptions packs several flags into one int, so the up flag is tested with a bit
		// mask.
		assertTrue((change.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(change).clickMenuItem(android.R.id.home);
		assertTrue(change.isFinishing());
		// Leaving through up starts no other activity and keeps the saved backend URL.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(AppHost.backend.url(), app.getBackendUrl());
	}

	/**
	 * Clicks the first drawer entry whose title matches exactly, passing the position as the id
	 * too. It does not settle afterwards, so callers read the started intent right away.
	 */
	private static void clickMenuEntry(MainActivity main, String title) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((NH_DrawerMenuItem) drawer.getAdapter().getItem(i)).getTitle().equals(title)) {
				drawer.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no entry has that title.
		throw new AssertionError("no menu entry " + title);
	}
}
