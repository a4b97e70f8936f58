package com.daltevel.cutout;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_CategoriesRequest;
import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Requests.NH_MostPopularRequest;
import com.daltevel.cutout.Requests.NH_RecentRequest;
import com.daltevel.cutout.Requests.NH_SettingsRequest;
import com.daltevel.cutout.Requests.NH_SettingsServer_SettingsRequest;
import com.daltevel.cutout.Requests.NH_SettingsServer_TooltipRequest;
import com.daltevel.cutout.Requests.NH_TeaserRequest;
import com.daltevel.cutout.Results.NH_CategoriesResult;
import com.daltevel.cutout.Results.NH_HomePresetsResult;
import com.daltevel.cutout.Results.NH_MostPopularResult;
import com.daltevel.cutout.Results.NH_SettingsResult;
import com.daltevel.cutout.Results.NH_SettingsServer_SettingsResult;
import com.daltevel.cutout.Results.NH_SettingsServer_TooltipResult;
import com.daltevel.cutout.Results.NH_TeaserResult;
import com.daltevel.cutout.Results.NH_language;
import com.daltevel.cutout.adapters.NH_DrawerMenuAdapter;
import com.daltevel.cutout.adapters.ShareIntentListAdapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.daltevel.cutout.settings_utils.NH_JsonSpiceService;
import com.daltevel.cutout.settings_utils.NH_Settings_Colors;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The launcher. It shows the cached settings and the home screen at once, then loads settings,
 * categories, home presets, teaser, the recent or popular list and the settings-server data,
 * caches every answer that has changes and lets the shown fragment redraw from the caches.
 * Fragments are shown in the content frame, the settings menu in the drawer.
 */
public class MainActivity extends AppCompatActivity {

	public static final String TAG = "com.nebelhorn.daltevel.MainActivity";

	public static boolean activate_Map = true;
	public static boolean activate_Sharing = true;
	public static boolean activate_Countly = true;

	// One SpiceManager for the activity and all its fragments: started in onStart, stopped in onStop.
	private SpiceManager spiceManager = new SpiceManager(NH_JsonSpiceService.class);

	private NH_SettingsResult settings = new NH_SettingsResult();
	private NH_SettingsServer_SettingsResult settingsServer = new NH_SettingsServer_SettingsResult();
	private NH_Settings_Colors colors = new NH_Settings_Colors();
	private Bitmap logoBitmap = null;
	private String logoUrl = "";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(getClass().getName(), "MainActivity - onCreate");

		NH_BackendSettings.init(this);

		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				NH_DrawerMenuItem item = (NH_DrawerMenuItem) parent.getItemAtPosition(position);
				mDrawerLayout.closeDrawer(mDrawerList);
				switchToContent(item.getType(), item.getArguments(), item.getTitle(), true);
			}
		});

		// show the cached settings at once
		NH_SettingsResult cachedSettings = readCache(NH_SettingsRequest.getNHCacheFile(getApplicationContext()), NH_SettingsResult.class);
		if (cachedSettings != null && cachedSettings.settings != null) {
			settings = cachedSettings;
		}
		NH_SettingsServer_SettingsResult cachedSettingsServer = readCache(NH_SettingsServer_SettingsRequest.getNHCacheFile(getApplicationContext()), NH_SettingsServer_SettingsResult.class);
		if (cachedSettingsServer != null && cachedSettingsServer.settings != null) {
			settingsServer = cachedSettingsServer;
		}
		applySettings();

		showStartContent(savedInstanceState);
	}

	/**
	 * The launcher shows the home screen and starts the sync. Requests added before the
	 * SpiceManager starts wait in its queue until onStart.
	 */
	protected void showStartContent(Bundle savedInstanceState) {
		((NH_Application) getApplication()).setMainActInstance(this);

		if (savedInstanceState == null) {
			Fragment home = new NH_Fragment_GridView();
			getFragmentManager().beginTransaction().replace(R.id.content_frame, home, NH_Fragment_GridView.TAG).commit();
		}

		// the home data follows the settings answer, see SettingsRequestListener
		reloadSettingsAndCategories();
		loadSettingsServer();
	}

	/**
	 * Requests the settings-server settings and tooltips, once per start.
	 */
	private void loadSettingsServer() {
		NH_SettingsServer_SettingsRequest settingsServerRequest = new NH_SettingsServer_SettingsRequest();
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(settingsServerRequest, NH_SettingsServer_SettingsRequest.createNHCacheKey(), NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.cacheDuration(), new SettingsServerRequestListener());

		NH_SettingsServer_TooltipRequest tooltipRequest = new NH_SettingsServer_TooltipRequest();
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(tooltipRequest, NH_SettingsServer_TooltipRequest.createNHCacheKey(), NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP.cacheDuration(), new TooltipRequestListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		Fragment shown = fm.findFragmentById(R.id.content_frame);

		// a fullscreen video of the detail view is closed first
		if (shown instanceof NH_SubFragment_Detail && ((NH_SubFragment_Detail) shown).hideFullscreenVideoView()) {
			return;
		}
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return;
		}
		super.onBackPressed();
	}

	// ============================================================================================
	// Accessors used by the fragments and adapters
	// ============================================================================================

	public NH_Settings_Colors getColors() {
		return colors;
	}

	public NH_language getLang() {
		return settings.settings.lang_array;
	}

	public NH_SettingsResult getSettings() {
		return settings;
	}

	public NH_SettingsServer_SettingsResult getSettingsServer() {
		return settingsServer;
	}

	public SpiceManager getSpiceManager() {
		return spiceManager;
	}

	public Context getMainActivityContext() {
		return this;
	}

	public MainActivity getMainActiviy() {
		return this;
	}

	public Bitmap getLogoBitmap() {
		return logoBitmap;
	}

	public void enableDrawerToggle() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void disableDrawerToggle() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	// ============================================================================================
	// Navigation
	// ============================================================================================

	/**
	 * Opens the content of a link type. The fragment gets the title and args as its arguments and
	 * goes on the back stack; goBackToHomeView pops back to the home screen first. MAIL, WEBVIEW,
	 * LOGOUT and CHANGEURL leave the activity, EMPTYCELL does nothing.
	 */
	public void switchToContent(NH_InternalLinkEnum type, Bundle args, String title, boolean goBackToHomeView) {
		Log.e(getClass().getName(), "switchToContent " + type + " " + title);

		Bundle fragmentArgs = NH_FragmentUtil.createFragmentArguments(title, args);

		switch (type) {
			case MAIL:
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", fragmentArgs.getString(NH_FragmentUtil.ARGS_MAIL_RECEIVER, ""), null));
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, fragmentArgs.getString(NH_FragmentUtil.ARGS_MAIL_SUBJECT, ""));
				startActivity(Intent.createChooser(mailIntent, getLang().sendMail));
				return;
			case WEBVIEW:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragmentArgs.getString(NH_FragmentUtil.ARGS_URL, ""))));
				return;
			case LOGOUT:
				((NH_Application) getApplication()).logout();
				return;
			case CHANGEURL:
				((NH_Application) getApplication()).loadChangeUrlView(true);
				return;
			case EMPTYCELL:
				return;
			default:
				break;
		}

		FragmentManager fm = getFragmentManager();
		if (goBackToHomeView || type == NH_InternalLinkEnum.HOME) {
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// the home screen is the bottom of the back stack
		if (type == NH_InternalLinkEnum.HOME) {
			return;
		}

		Fragment nextFragment = type.findFragment(fragmentArgs);
		if (nextFragment == null) {
			return;
		}
		nextFragment.setArguments(fragmentArgs);
		String tag = (nextFragment instanceof NH_Fragment) ? ((NH_Fragment) nextFragment).getFragmentTag() : null;
		fm.beginTransaction().replace(R.id.content_frame, nextFragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * onClick of the menu icon in the text action bar (ab_custom_home_text, R.id.imageView) and of
	 * the sharing button of the detail view (detailview, R.id.imageButton_sharing).
	 */
	public void button_pressed(View v) {
		if (v.getId() == R.id.imageButton_sharing) {
			showShareDialog();
		} else if (v.getId() == R.id.imageView) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else if (mDrawerLayout.getDrawerLockMode(mDrawerList) == DrawerLayout.LOCK_MODE_UNLOCKED) {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
	}

	/**
	 * Lists the apps that take a shared text and sends the shown article's link and title to the
	 * chosen one.
	 */
	private void showShareDialog() {
		Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
		if (!(shown instanceof NH_SubFragment_Detail)) {
			return;
		}
		final NH_SubFragment_Detail detail = (NH_SubFragment_Detail) shown;

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		final List<ResolveInfo> targets = getPackageManager().queryIntentActivities(sendIntent, 0);

		ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, R.layout.share_intent_list_item, targets.toArray());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getLang().share);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ResolveInfo target = targets.get(which);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, detail.getArticleTitle());
				shareIntent.putExtra(Intent.EXTRA_TEXT, detail.getShareLink());
				startActivity(shareIntent);
			}
		});
		builder.create().show();
	}

	// ============================================================================================
	// Loading
	// ============================================================================================

	/**
	 * Requests the settings (with the cached timestamp) and the categories. The settings answer
	 * (or its failure) then requests the home data.
	 */
	public void reloadSettingsAndCategories() {
		NH_SettingsResult cachedSettings = readCache(NH_SettingsRequest.getNHCacheFile(getApplicationContext()), NH_SettingsResult.class);
		String settingsTimestamp = (cachedSettings != null && cachedSettings.settings != null) ? cachedSettings.settings.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
		NH_SettingsRequest settingsRequest = new NH_SettingsRequest(settingsTimestamp);
		// MainActivity loads under the cache file names as keys, so its loads are never merged
		// with a fragment's request of the same class (for example the home grid's next page).
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(settingsRequest, NH_SettingsRequest.createNHCacheKey(), NH_BackendSettings.SETTINGS.cacheDuration(), new SettingsRequestListener());

		// the categories answer carries no timestamp, so they are always asked for in full
		NH_CategoriesRequest categoriesRequest = new NH_CategoriesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(categoriesRequest, NH_CategoriesRequest.createNHCacheKey(), NH_BackendSettings.CATEGORIES.cacheDuration(), new CacheWritingListener<NH_CategoriesResult>(NH_CategoriesRequest.getNHCacheFile(getApplicationContext())) {
			String changes(NH_CategoriesResult result) {
				return result.categories != null ? result.categories.changes : null;
			}
		});

	}

	/**
	 * Requests what the home screen reads from its caches: the home presets, the teaser and, with
	 * homescreentype "1", the recent or popular list by sorttype. Each carries its cached
	 * timestamp.
	 */
	private void loadHomeData() {
		NH_HomePresetsResult cachedPresets = readCache(NH_HomePresetsRequest.getNHCacheFile(getApplicationContext()), NH_HomePresetsResult.class);
		String presetsTimestamp = (cachedPresets != null && cachedPresets.homepresets != null) ? cachedPresets.homepresets.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
		NH_HomePresetsRequest presetsRequest = new NH_HomePresetsRequest(presetsTimestamp);
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(presetsRequest, NH_HomePresetsRequest.createNHCacheKey(), NH_BackendSettings.HOMEPRESETS.cacheDuration(), new CacheWritingListener<NH_HomePresetsResult>(NH_HomePresetsRequest.getNHCacheFile(getApplicationContext())) {
			String changes(NH_HomePresetsResult result) {
				return result.homepresets != null ? result.homepresets.changes : null;
			}
		});

		NH_TeaserResult cachedTeaser = readCache(NH_TeaserRequest.getNHCacheFile(getApplicationContext()), NH_TeaserResult.class);
		String teaserTimestamp = (cachedTeaser != null && cachedTeaser.teaser != null) ? cachedTeaser.teaser.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
		NH_TeaserRequest teaserRequest = new NH_TeaserRequest(teaserTimestamp);
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(teaserRequest, NH_TeaserRequest.createNHCacheKey(), NH_BackendSettings.TEASER.cacheDuration(), new CacheWritingListener<NH_TeaserResult>(NH_TeaserRequest.getNHCacheFile(getApplicationContext())) {
			String changes(NH_TeaserResult result) {
				return result.teaser != null ? result.teaser.changes : null;
			}
		});

		if (settings.settings.homescreentype.equals("1")) {
			if (settings.settings.sorttype.equals("recent")) {
				NH_MostPopularResult cachedList = readCache(NH_RecentRequest.getNHCacheFile(getApplicationContext()), NH_MostPopularResult.class);
				NH_RecentRequest recentRequest = new NH_RecentRequest(listTimestamp(cachedList));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(recentRequest, NH_RecentRequest.createNHCacheKey(), NH_BackendSettings.RECENT.cacheDuration(), listListener(NH_RecentRequest.getNHCacheFile(getApplicationContext())));
			} else if (settings.settings.sorttype.equals("popular")) {
				NH_MostPopularResult cachedList = readCache(NH_MostPopularRequest.getNHCacheFile(getApplicationContext()), NH_MostPopularResult.class);
				NH_MostPopularRequest popularRequest = new NH_MostPopularRequest(listTimestamp(cachedList));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(popularRequest, NH_MostPopularRequest.createNHCacheKey(), NH_BackendSettings.MOSTPOPULAR.cacheDuration(), listListener(NH_MostPopularRequest.getNHCacheFile(getApplicationContext())));
			}
		}
	}

	private static String listTimestamp(NH_MostPopularResult cachedList) {
		return (cachedList != null && cachedList.articles != null) ? cachedList.articles.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
	}

	/**
	 * The shown fragment redraws from its caches.
	 */
	public void reloadData() {
		Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
		// a fragment between two transactions has no view to redraw
		if (shown instanceof NH_Fragment && shown.getView() != null) {
			((NH_Fragment) shown).reloadData();
		}
	}

	/**
	 * Hands the categories ticked in the push center (the pushIDs preference, "4,7," or
	 * "keinPush") to the notification hub registration.
	 */
	public void setPushTags() {
		SharedPreferences prefs = getSharedPreferences(NH_BackendSettings.PREFS_NAME, MODE_PRIVATE);
		String pushIDs = prefs.getString("pushIDs", "");

		Set<String> tags = new HashSet<String>();
		if (!pushIDs.equals("keinPush")) {
			for (String id : pushIDs.split(",")) {
				if (!id.trim().equals("")) {
					tags.add(id.trim());
				}
			}
		}
		((NH_Application) getApplication()).setPushTags(tags);
	}

	// ============================================================================================
	// Settings
	// ============================================================================================

	/**
	 * Colours, drawer, logo and tracking id from the current settings.
	 */
	private void applySettings() {
		NH_SettingsResult.SettingsWrapper s = settings.settings;

		colors = new NH_Settings_Colors(s.color01, s.color02, s.colornavbar, s.colormenu, s.colortext, s.colorheadline, s.colorsubheadline);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(colors.getColorNavbar())));
		}

		// drawer: the settings menu in pos order; a new adapter so the rows take the new colours
		mDrawerList.setBackgroundColor(Color.parseColor(colors.getColorNavbar()));
		List<NH_SettingsResult.ContentItem> menu = new ArrayList<NH_SettingsResult.ContentItem>(settings.menuItems());
		Collections.sort(menu);
		NH_DrawerMenuAdapter drawerAdapter = new NH_DrawerMenuAdapter(this, R.layout.drawer_list_item, this);
		for (NH_SettingsResult.ContentItem item : menu) {
			drawerAdapter.add(new NH_DrawerMenuItem(item));
		}
		mDrawerList.setAdapter(drawerAdapter);

		// logo for the home action bar
		if (s.logoUrl != null && !s.logoUrl.equals("") && !s.logoUrl.equals(logoUrl)) {
			logoUrl = s.logoUrl;
			ImageLoader.getInstance().loadImage(logoUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					logoBitmap = loadedImage;
					Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
					if (shown instanceof NH_Fragment_GridView && getSupportActionBar() != null) {
						NH_FragmentUtil.updateActionBar(MainActivity.this, MainActivity.this, getSupportActionBar(), "", logoBitmap);
					}
				}
			});
		}

		// tracking
		if (s.gaTrackID != null && !s.gaTrackID.equals("")) {
			((NH_Application) getApplication()).setTrackerID(s.gaTrackID);
			((NH_Application) getApplication()).setGA_Tracker();
		}
	}

	// ============================================================================================
	// Static helpers
	// ============================================================================================

	/**
	 * Cancels the requests kept as keys of a fragment's pending-request map and empties it.
	 */
	public static void cancelPendingRequests(Map<SpiceRequest<?>, Object> pendingRequests) {
		for (SpiceRequest<?> request : new ArrayList<SpiceRequest<?>>(pendingRequests.keySet())) {
			// a weak key may already be gone
			if (request != null) {
				request.cancel();
			}
		}
		pendingRequests.clear();
	}

	/**
	 * Deletes the files inside the directory (the directory stays).
	 */
	public static void deleteFiles(String dir) {
		File directory = new File(dir);
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file.getPath());
			}
			file.delete();
		}
	}

	static <T> T readCache(File file, Class<T> resultClass) {
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.readValue(file, resultClass);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	static void writeCache(File file, Object result) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(file, result);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void showNetworkError(SpiceException e) {
		// Only a missing network is reported to the user, as in the fragments.
		if (e instanceof NoNetworkException) {
			Toast.makeText(this, getLang().error, Toast.LENGTH_SHORT).show();
		}
	}

	// ============================================================================================
	// Request listeners
	// ============================================================================================

	private final class SettingsRequestListener implements RequestListener<NH_SettingsResult> {

		@Override
		public void onRequestFailure(SpiceException e) {
			showNetworkError(e);
			// the home data is still asked for, by the settings at hand
			loadHomeData();
		}

		@Override
		public void onRequestSuccess(NH_SettingsResult result) {
			if (result != null) {
				// a private blog answers with an error naming its login page
				String loginUrl = !result.error.url.equals("") ? result.error.url : (result.settings != null ? result.settings.error.url : "");
				if (loginUrl != null && !loginUrl.equals("") && !((NH_Application) getApplication()).getLoggedInStatus()) {
					((NH_Application) getApplication()).loginWithUrl(loginUrl);
				}

				if (result.settings != null && "1".equals(result.settings.changes)) {
					writeCache(NH_SettingsRequest.getNHCacheFile(getApplicationContext()), result);
					settings = result;
					applySettings();
					reloadData();
				}
			}
			loadHomeData();
		}
	}

	/**
	 * Writes an answer that has changes to its cache file and lets the shown fragment redraw.
	 */
	private abstract class CacheWritingListener<T> implements RequestListener<T> {

		private File cacheFile;

		CacheWritingListener(File cacheFile) {
			this.cacheFile = cacheFile;
		}

		/** The answer's "changes" flag, null without a content block. */
		abstract String changes(T result);

		@Override
		public void onRequestFailure(SpiceException e) {
		}

		@Override
		public void onRequestSuccess(T result) {
			if (result != null && "1".equals(changes(result))) {
				writeCache(cacheFile, result);
				reloadData();
			}
		}
	}

	/**
	 * The recent and the popular list share the result class; each writes its own cache file.
	 */
	private CacheWritingListener<NH_MostPopularResult> listListener(File cacheFile) {
		return new CacheWritingListener<NH_MostPopularResult>(cacheFile) {
			String changes(NH_MostPopularResult result) {
				return result.articles != null ? result.articles.changes : null;
			}
		};
	}

	private final class SettingsServerRequestListener implements RequestListener<NH_SettingsServer_SettingsResult> {

		@Override
		public void onRequestFailure(SpiceException e) {
		}

		@Override
		public void onRequestSuccess(NH_SettingsServer_SettingsResult result) {
			if (result != null && result.settings != null && "1".equals(result.settings.changes)) {
				writeCache(NH_SettingsServer_SettingsRequest.getNHCacheFile(getApplicationContext()), result);
				settingsServer = result;
				reloadData();
			}

			// a deactivated app shows the message and closes
			if (settingsServer.settings != null && settingsServer.settings.options != null && settingsServer.settings.options.active == 0) {
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(settingsServer.settings.options.deactiv_message)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.daltevel_server_error_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						})
						.create().show();
			}
		}
	}

	private final class TooltipRequestListener implements RequestListener<NH_SettingsServer_TooltipResult> {

		@Override
		public void onRequestFailure(SpiceException e) {
		}

		@Override
		public void onRequestSuccess(NH_SettingsServer_TooltipResult result) {
			if (result != null && result.tooltip != null && "1".equals(result.tooltip.changes)) {
				writeCache(NH_SettingsServer_TooltipRequest.getNHCacheFile(getApplicationContext()), result);

				if (result.items().size() > 0) {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(getLang().tip)
							.setMessage(result.items().get(0).text)
							.setPositiveButton(getLang().ok, null)
							.create().show();
				}
			}
		}
	}
}
