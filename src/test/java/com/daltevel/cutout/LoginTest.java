/*
 * Covers the login flow of NH_Activity_Login. A backend path that needs a login starts the login
 * screen, and the typed credentials are posted to wp-login.php. A success saves the login and
 * restarts MainActivity. Tests read the intents started on the application's shadow and the
 * request log of AppHost.backend, counting from a mark so that earlier traffic is ignored.
 * waitForStartedActivity is how tests wait for the login, which finishes asynchronously.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.daltevel.cutout.Requests.NH_SettingsRequest;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** A private blog asks for a login; the right one is saved and the app reloads into the blog. */
	@Test
	public void loginAtThePrivateBlogSavesItAndReloadsTheApp() throws Exception {
		NH_Application app = (NH_Application) AppHost.pointAt("/team");
		AppHost.launch();
		// Launching against /team must start the login activity instead of showing content, with
		// the page URL in the "url" extra.
		Intent loginIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(NH_Activity_Login.class.getName(), loginIntent.getComponent().getClassName());
		String team = AppHost.backend.url() + "/team";
		assertEquals(team, loginIntent.getStringExtra("url"));

		NH_Activity_Login login = Robolectric.buildActivity(NH_Activity_Login.class, loginIntent).setup().get();
		assertEquals("Anmelden", ((Button) login.findViewById(R.id.button_login)).getText().toString());
		assertEquals("Benutzername", ((EditText) login.findViewById(R.id.editText_username)).getHint().toString());
		type(login, "ben", "mond17");
		login.findViewById(R.id.button_login).performClick();

		// A successful login starts MainActivity afresh rather than going back to the earlier one.
		Intent restart = waitForStartedActivity(app);
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		SharedPreferences prefs = app.getSharedPreferences(NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("loggedInRequired", false));
		assertEquals("ben", prefs.getString("username", ""));
		// Only the user name is kept in the preferences; no password entry may exist.
		assertFalse(prefs.contains("password"));
		assertEquals(team, prefs.getString("backendUrl", ""));
		// The cached settings are removed, so the restarted app loads them from the private blog
		// and not from the cache.
		assertFalse(NH_SettingsRequest.getNHCacheFile(app).exists());

		// the reloaded app reads the private blog with the cookie and asks for no login again
		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		AppHost.settle(main);
		// Null means the restarted activity started nothing further, in particular no second
		// login.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", main.getSettings().settings.error.url);
		assertTrue(((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount() > 0);
	}

	/** A JSON answer names the user's own blog: the cookies are cleared and the login is repeated there. */
	@Test
	public void jsonAnswerLogsInAgainAtItsLoginUrl() throws Exception {
		NH_Application app = (NH_Application) AppHost.pointAt("/team");
		String main = AppHost.backend.url();
		int mark = AppHost.backend.requests().size();
		NH_Activity_Login login = openLogin(main + "/team");
		type(login, "anna", "sonne42");
		login.findViewById(R.id.button_login).performClick();

		waitForStartedActivity(app);
		// Keeps only the login posts, in the order they were sent.
		List<String> posts = AppHost.backend.requests().subList(mark, AppHost.backend.requests().size()).stream()
				.filter(r -> r.contains("wp-login.php")).collect(Collectors.toList());
		assertTrue(posts.get(0).startsWith("POST " + main + "/team/wp-login.php"));
		// The second post goes to the root wp-login.php named by the JSON answer, and the app's
		// backend URL switches to the root.
		assertTrue(posts.get(1).startsWith("POST " + main + "/wp-login.php"));
		assertEquals(main, app.getBackendUrl());
	}

	/**
	 * Wrong credentials give a dialog with the page's #login_error text (here through the keyboard's Go
	 * action); a cookie of another user does not count as success.
	 */
	@Test
	public void wrongPasswordShowsTheLoginErrorDespiteAnotherUsersCookie() throws Exception {
		NH_Application app = (NH_Application) AppHost.pointAt("");
		String main = AppHost.backend.url();
		// The first login as anna succeeds and leaves her cookie behind, which the failing login
		// below must not take as success.
		NH_Activity_Login first = openLogin(main);
		type(first, "anna", "sonne42");
		first.findViewById(R.id.button_login).performClick();
		waitForStartedActivity(app);

		NH_Activity_Login login = openLogin(main + "/team");
		type(login, "ben", "falsch");
		((EditText) login.findViewById(R.id.editText_password)).onEditorAction(EditorInfo.IME_ACTION_GO);

		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FEHLER: Das Passwort für den Benutzernamen ben ist nicht korrekt.", shadowOf(dialog).getMessage().toString());
		// No restart, together with unchanged login data and backend URL, shows that the failed
		// attempt left the earlier login in place.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("anna", app.getLoginData().getUsername());
		assertEquals(main, app.getBackendUrl());
	}

	/** Without a user name nothing is sent. */
	@Test
	public void emptyUserNameSendsNothing() throws Exception {
		AppHost.pointAt("/team");
		int mark = AppHost.backend.requests().size();
		NH_Activity_Login login = openLogin(AppHost.backend.url() + "/team");
		// A user name of only spaces must count as empty, so it is trimmed before the check.
		type(login, "  ", "mond17");
		login.findViewById(R.id.button_login).performClick();
		// Idling half a second gives a request time to go out if one were sent, which gives the
		// checks below their meaning.
		AppHost.idle(500);

		assertFalse(AppHost.backend.requests().subList(mark, AppHost.backend.requests().size()).stream().anyMatch(r -> r.contains("wp-login.php")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static NH_Activity_Login openLogin(String url) {
		// Builds and sets up the login activity directly with the given URL, without a launch that
		// would start it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NH_Activity_Login.class).putExtra("url", url);
		return Robolectric.buildActivity(NH_Activity_Login.class, intent).setup().get();
	}

	private static void type(NH_Activity_Login login, String user, String password) {
		((EditText) login.findViewById(R.id.editText_username)).setText(user);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
	}

	private static Intent waitForStartedActivity(NH_Application app) {
		// peek leaves the intent queued while waiting, and get then takes it off, so a later call
		// sees only newer starts.
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}
}
