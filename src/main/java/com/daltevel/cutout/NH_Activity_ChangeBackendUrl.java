package com.daltevel.cutout;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.daltevel.cutout.Requests.NH_Cache;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

/**
 * The change-URL screen: a MainActivity showing NH_Fragment_ChangeBackendUrl instead of the home
 * screen, without the sync. The field is prefilled with the "url" extra when given; confirming
 * saves the URL, clears the caches and restarts the app. With "activeBackbutton" true, back (and
 * the action bar's up button) returns to the previous screen, otherwise back leaves the app.
 */
public class NH_Activity_ChangeBackendUrl extends MainActivity {

	private static final int MENU_CONFIRM = 1;

	private NH_Fragment_ChangeBackendUrl changeUrlFragment;
	private boolean activeBackbutton = false;
	private String url = null;

	@Override
	protected void showStartContent(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activeBackbutton = bundle.getBoolean("activeBackbutton", false);
			url = bundle.getString("url");
		}

		if (savedInstanceState == null) {
			changeUrlFragment = new NH_Fragment_ChangeBackendUrl();
			changeUrlFragment.setArguments(NH_FragmentUtil.createFragmentArguments(getLang().menue_changeBackendUrl, null));
			getFragmentManager().beginTransaction().replace(R.id.content_frame, changeUrlFragment, NH_Fragment_ChangeBackendUrl.TAG).commit();
		} else {
			changeUrlFragment = (NH_Fragment_ChangeBackendUrl) getFragmentManager().findFragmentByTag(NH_Fragment_ChangeBackendUrl.TAG);
			// the field keeps what was typed
			url = null;
		}

		disableDrawerToggle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(activeBackbutton);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment fills the field with the saved URL when its view is created (before
		// onStart); a given URL replaces it once.
		if (url != null) {
			changeUrlFragment.setUrlInputField(url);
			url = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem confirm = menu.add(Menu.NONE, MENU_CONFIRM, Menu.NONE, getLang().ok);
		confirm.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CONFIRM) {
			changeBackendUrl(changeUrlFragment.getUrlInputField());
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the URL, clears the caches and starts the app again against it.
	 */
	private void changeBackendUrl(String backendUrl) {
		NH_Application app = (NH_Application) getApplication();
		app.saveBackendUrlAndPushIds(backendUrl, "");
		getSpiceManager().removeAllDataFromCache();
		MainActivity.deleteFiles(NH_Cache.getNHCache_Path(this));
		app.reloadApp();
		finish();
	}

	@Override
	public void onBackPressed() {
		if (activeBackbutton) {
			finish();
		} else {
			((NH_Application) getApplication()).closeApp();
		}
	}
}
