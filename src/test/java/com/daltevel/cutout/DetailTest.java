/*
 * Exercises the article detail screen under Robolectric. Each test opens an article through
 * MainActivity.switchToContent with the string-keyed args a tap would send, settles, and then
 * reads the detail fragment's views, the HTML last loaded into its WebView, the request classes'
 * cache files and the request log of AppHost.backend. Comments are entered in the add-comment
 * DialogFragment, found by its tag, and its validation messages are read from ShadowToast. Sharing
 * is checked against one resolve entry registered on the shadow package manager. The map tests
 * change the settings server's map option to see when the MapView gets a marker.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_ArticleHTMLContentRequest;
import com.daltevel.cutout.Requests.NH_TeaserRequest;
import com.daltevel.cutout.Results.NH_TeaserResult;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Test
	public void articleShowsContentCommentsTakesACommentAndShares() throws Exception {
		MainActivity activity = AppHost.start();
		// the teaser's first item, opened with the args a tap on it sends
		NH_TeaserResult.ContentItem item = new ObjectMapper().readValue(NH_TeaserRequest.getNHCacheFile(activity), NH_TeaserResult.class).items().get(0);
		Bundle args = new Bundle();
		args.putString("com.nebelhorn.daltevel.args.extra_id", item.id);
		args.putString("com.nebelhorn.daltevel.args.requesttype", item.article_type);
		args.putString("com.nebelhorn.daltevel.args.posttitle", item.title);
		args.putString("com.nebelhorn.daltevel.args.postdate", item.post_ts);
		args.putString("com.nebelhorn.daltevel.args.imageurl", item.img);
		// item.type chooses which content screen switchToContent builds for these args.
		activity.switchToContent(item.type, args, item.title, false);
		AppHost.settle(activity);

		View detail = detail(activity);
		assertEquals("Neuer Wochenmarkt am Lindenplatz", text(detail, R.id.textView_Title));
		// The date must render as two-digit day and month, a four-digit year, then hours and
		// minutes.
		assertTrue(text(detail, R.id.textView_Date).matches("\\d\\d\\.\\d\\d\\.\\d{4} - \\d\\d:\\d\\d"));
		// html reads the data of the WebView's last loadDataWithBaseURL call.
		assertTrue(html(detail).contains("zwanzig"));
		// Showing article 101 writes its HTML content to that article's cache file.
		assertTrue(NH_ArticleHTMLContentRequest.getNHCacheFile(activity, "101").exists());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView_header).getVisibility());
		// two comments, one with three replies
		assertEquals(activity.getLang().comments + " (5)", text(detail, R.id.textView_comments));

		detail.findViewById(R.id.button).performClick();
		send(activity, "Lisa", "lisa@mail.example", "Schön!");
		assertEquals(activity.getLang().thanks, ShadowToast.getTextOfLatestToast());
		// An accepted comment raises the shown count from 5 to 6 without reopening the article.
		assertEquals(activity.getLang().comments + " (6)", text(detail, R.id.textView_comments));

		// A single fake activity is registered for a plain-text ACTION_SEND, so the share list has
		// exactly one row, labelled by nonLocalizedLabel.
		ActivityInfo target = new ActivityInfo();
		target.packageName = "org.example.mail";
		target.name = "org.example.mail.Send";
		target.applicationInfo = new ApplicationInfo();
		target.applicationInfo.packageName = target.packageName;
		target.applicationInfo.nonLocalizedLabel = "Mail";
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = target;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		detail.findViewById(R.id.imageButton_sharing).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Row 0 is built through the dialog list's adapter and must show the registered app's
		// label.
		assertEquals("Mail", ((TextView) dialog.getListView().getAdapter().getView(0, null, dialog.getListView()).findViewById(R.id.txtTitle)).getText());
		shadowOf(dialog).clickOnItem(0);
		// Choosing the row starts an intent aimed at that activity's class.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
		assertEquals("Neuer Wochenmarkt am Lindenplatz", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the backend URL followed by "/?p=" and the article id.
		assertEquals(AppHost.backend.url() + "/?p=101", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentDialogRefusesBadInputAndFilesTheAnswerUnderItsComment() throws Exception {
		MainActivity activity = AppHost.start();
		open(activity, "106");
		View detail = detail(activity);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.listView);
		// Article 106 starts with one reply under its first comment.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		// the answer button of the first comment
		list.getChildAt(0).findViewById(R.id.button).performClick();
		// A name of only a space is refused, so the name is checked with whitespace ignored.
		send(activity, " ", "ben@mail.example", "Danke");
		assertEquals(activity.getLang().enterName, ShadowToast.getTextOfLatestToast());
		send(activity, "Ben", "ben(at)mail", "Danke");
		assertEquals(activity.getLang().emailNotCorrect, ShadowToast.getTextOfLatestToast());
		send(activity, "Ben", "ben@mail.example", "");
		assertEquals(activity.getLang().enterComment, ShadowToast.getTextOfLatestToast());
		// None of the three refused sends reached the backend, so validation happens before any
		// add request.
		assertEquals(0, count("nh_action=add", "nh_id=106"));

		// parent id and token from the last comments load: the stand-in files it under that comment
		send(activity, "Ben", "ben@mail.example", "Gern geschehen.");
		assertEquals(activity.getLang().thanks, ShadowToast.getTextOfLatestToast());
		// The answer is filed under comment 0, raising its replies from 1 to 2.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(activity.getLang().comments + " (3)", text(detail, R.id.textView_comments));
	}

	@Test
	public void cachedHtmlShowsWithoutARequestUntilPulled() throws Exception {
		MainActivity activity = AppHost.start();
		open(activity, "103");
		// Popping the back stack drops the detail, so the next open builds a fresh fragment.
		activity.getFragmentManager().popBackStackImmediate();
		// Baseline of content requests for article 103, taken after its HTML has been cached.
		int contentRequests = count("ynaa=nh_content", "nh_id=103");

		open(activity, "103");
		View detail = detail(activity);
		assertTrue(html(detail).contains("Premiere"));
		// An unchanged count shows the reopened detail used the cached HTML.
		assertEquals(contentRequests, count("ynaa=nh_content", "nh_id=103"));

		// Baseline of full reloads, that is, article requests with nh_ts=-1.
		int fullArticleRequests = count("ynaa=nh_article", "nh_id=103", "nh_ts=-1");
		View layout = detail.findViewById(R.id.ptr_layout);
		float x = layout.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger moves down in four steps of a fifth of the height, 20 ms apart, ending at 10
		// plus 80% of the height.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * layout.getHeight() / 5f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10 + 4 * layout.getHeight() / 5f, 0));
		AppHost.settle(activity);
		// The pull sends exactly one full article request and fetches the content again.
		assertEquals(fullArticleRequests + 1, count("ynaa=nh_article", "nh_id=103", "nh_ts=-1"));
		assertTrue(count("ynaa=nh_content", "nh_id=103") > contentRequests);
	}

	@Test
	public void mapShowsOnlyWithTheMapOptionAndACoordinate() throws Exception {
		MainActivity activity = AppHost.start();
		open(activity, "103");
		MapView map = (MapView) detail(activity).findViewById(R.id.mapView);
		assertEquals(View.VISIBLE, detail(activity).findViewById(R.id.mapView_framelayout).getVisibility());
		// One child means one marker; each marker is read from the tag of a MapView child.
		assertEquals(1, map.getChildCount());
		Marker marker = (Marker) map.getChildAt(0).getTag();
		assertEquals("Stadttheater", marker.getTitle());
		assertEquals("Theaterplatz 2, 64283 Lindenfurt", marker.getSnippet());

		// a location without coordinates, an article without a location
		for (String id : new String[] { "121", "104" }) {
			open(activity, id);
			// With no coordinate the map frame is hidden and no marker is added.
			assertEquals(View.GONE, detail(activity).findViewById(R.id.mapView_framelayout).getVisibility());
			assertEquals(0, ((MapView) detail(activity).findViewById(R.id.mapView)).getChildCount());
		}

		// the settings server's map option off
		activity.getSettingsServer().settings.options.map = 0;
		open(activity, "107");
		assertEquals(View.GONE, detail(activity).findViewById(R.id.mapView_framelayout).getVisibility());
		assertEquals(0, ((MapView) detail(activity).findViewById(R.id.mapView)).getChildCount());
	}

	@Test
	public void anArticleOpenWhenTheMapOptionTurnsOnStaysShown() throws Exception {
		// a first start: the article is open before the settings server's answer turns the map option on
		AppHost.pointAt("");
		// Only created, not started, so the settings answer has not arrived and the map option is
		// still 0.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		assertEquals(0, activity.getSettingsServer().settings.options.map);
		Bundle args = new Bundle();
		args.putString("com.nebelhorn.daltevel.args.extra_id", "103");
		args.putString("com.nebelhorn.daltevel.args.requesttype", "post");
		activity.switchToContent(NH_InternalLinkEnum.POST, args, "Artikel", false);
		// Starting, resuming and settling lets the settings answer arrive after the article is
		// already open, turning the map option to 1.
		AppHost.settle(controller.start().resume().visible().get());
		assertEquals(1, activity.getSettingsServer().settings.options.map);
		// The open article is still shown with its title after the option change.
		assertEquals("Stadttheater zeigt »Der Besuch der alten Dame«", text(detail(activity), R.id.textView_Title));

		// opened again, it shows its map
		open(activity, "103");
		assertEquals(View.VISIBLE, detail(activity).findViewById(R.id.mapView_framelayout).getVisibility());
	}

	/** Opens an article as a category grid tile does. */
	private static void open(MainActivity activity, String id) {
		Bundle args = new Bundle();
		args.putString("com.nebelhorn.daltevel.args.extra_id", id);
		args.putString("com.nebelhorn.daltevel.args.requesttype", "post");
		activity.switchToContent(NH_InternalLinkEnum.POST, args, "Artikel", false);
		AppHost.settle(activity);
	}

	private static View detail(MainActivity activity) {
		// The detail is whichever fragment currently fills content_frame.
		return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static String text(View detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static String html(View detail) {
		return shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Counts requests that contain every given part in any order; with no parts, every request
	 * counts.
	 */
	private static int count(String... parts) {
		int n = 0;
		for (String request : AppHost.backend.requests()) {
			boolean all = true;
			for (String part : parts) {
				all &= request.contains(part);
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	/** Fills the shown comment dialog and sends it. */
	private static void send(MainActivity activity, String name, String email, String comment) {
		// A short idle lets the dialog fragment be shown before it is looked up by tag.
		AppHost.idle(50);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("com.nebelhorn.daltevel.NH_DialogFragment_AddComment");
		View view = dialog.getView();
		((EditText) view.findViewById(R.id.addcomment_name)).setText(name);
		((EditText) view.findViewById(R.id.addcomment_email)).setText(email);
		((EditText) view.findViewById(R.id.addcomment_comment)).setText(comment);
		// Settling after the click lets the request, the toast and the comment list update finish.
		view.findViewById(R.id.addcomment_send).performClick();
		AppHost.settle(activity);
	}
}
