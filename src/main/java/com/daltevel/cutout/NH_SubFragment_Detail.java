/*
 * Shows one detail page: either an article with an HTML body, an optional header image, a map pin
 * and threaded comments, or a single Facebook post, depending on the fragment arguments. onAttach
 * takes the activity's SpiceManager, onCreateView binds the views, and onActivityCreated calls
 * init. init first shows whatever JSON or HTML is already stored in the per-content cache files,
 * then queues RoboSpice requests. Their listeners rewrite those files and redraw through
 * setContent, setHTMLContent, setCommentsContent or setFacebookData. Every queued request is
 * recorded in fragmentPendingRequests so onDestroyView can cancel it, and the HTML kept in
 * htmlContent lets the page be blanked and reloaded to stop playing media.
 */
package com.daltevel.cutout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_ArticleHTMLContentRequest;
import com.daltevel.cutout.Requests.NH_ArticleRequest;
import com.daltevel.cutout.Requests.NH_CommentsRequest;
import com.daltevel.cutout.Requests.NH_FacebookRequest;
import com.daltevel.cutout.Results.NH_ArticleResult;
import com.daltevel.cutout.Results.NH_CommentsResult;
import com.daltevel.cutout.Results.NH_FacebookResult;
import com.daltevel.cutout.adapters.NH_Comments_ExpandableAdapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * OnRefreshListener lets the pull-to-refresh layout built in article mode call onRefreshStarted;
 * NH_Fragment supplies getFragmentTag and reloadData to the activity.
 */
public class NH_SubFragment_Detail extends NH_SubFragments implements OnRefreshListener, NH_Fragment
{
	/**
	 * Returned by getFragmentTag; the log calls in this class use the class name rather than this
	 * tag.
	 */
	public final static String	TAG				= "com.nebelhorn.daltevel.nh_subfragment_detail";
	/**
	 * Two-digit day and month, four-digit year, then 24-hour hours and minutes; shared by every
	 * date shown in the header.
	 */
	private final static String	TIMESTAMP_FORMAT	= "dd.MM.yyyy - HH:mm";

	/**
	 * The activity's request manager, taken in onAttach, so it must be set before init queues any
	 * request.
	 */
	private SpiceManager		spiceManager;
	private MainActivity		mainAct;
	private View				view;
	private ScrollView			scrollView;
	private FrameLayout			target_videoView;
	/**
	 * Replaced by a new instance on every setHTMLContent call; hideFullscreenVideoView goes
	 * through it to close a fullscreen video.
	 */
	private ChromeClient		myChromeClient;
	/**
	 * Non-null exactly while ChromeClient has a fullscreen view attached to target_videoView; read
	 * by hideFullscreenVideoView to decide whether there is anything to close.
	 */
	private View				mCustomVideoView;
	private ImageView			imageView_header;
	private ImageView			imageView;
	private TextView			dateView;
	private TextView			titleView;
	private TextView			textView_content;
	private ImageButton			imageButton;
	private WebView				webview;
	/**
	 * Set by setContent from the article or by setFacebookData from the post link, and read
	 * through getShareLink; null until either runs.
	 */
	private String				shareLink;
	private RelativeLayout		commentsLayout;
	private NH_CustomListView	listView;
	private View				comments_head_background;
	private TextView			commentsTextView;
	private ImageButton			commentButton;
	/**
	 * Only assigned in article mode when the map option is on, so setContent checks it for null
	 * before drawing a pin.
	 */
	private GoogleMap			map;
	private MapView				mapView;
	private View				separator1;
	private FrameLayout			mapView_framelayout;
	/**
	 * Read from the arguments in init and used to build every request and per-article cache file,
	 * and passed to the comment dialogs.
	 */
	private String				contentId;
	private String				requestType;
	/**
	 * Taken from the latest comments result and forwarded to the add-comment dialog; null until
	 * comments have loaded.
	 */
	private String				requestToken;
	/**
	 * Last HTML handed to the WebView; restartWebview reloads it after stopWebview blanks the
	 * page.
	 */
	private String				htmlContent;
	/**
	 * Index of the shown post within the Facebook result items, read once from the arguments.
	 */
	private int					facebookPos;
	/**
	 * Only the keys matter; values are always null. Weak keys let requests no longer referenced
	 * anywhere drop out of the map by themselves.
	 */
	private Map<SpiceRequest<?>, Object>	fragmentPendingRequests;	// Information regarding the fragment pending requests

	/**
	 * Pull to refresh
	 */
	private PullToRefreshLayout	mPullToRefreshLayout;

	/**
	 * Casts the host to MainActivity, so attaching to any other activity throws
	 * ClassCastException. The pending-request map is created here, before init can put anything
	 * into it.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onAttach");

		spiceManager = ((MainActivity) activity).getSpiceManager();
		mainAct = (MainActivity) activity;
		
		// Pending Requests Init
		fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();	
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Cancel all fragment pending requests
		MainActivity.cancelPendingRequests(fragmentPendingRequests);
		
		// mapView stays null unless init set up a map, so the MapView lifecycle calls are only
		// forwarded when one exists.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onCreateView");

		// The root view is kept in a field because init later looks up the pull-to-refresh layout
		// and the map view through it.
		view = inflater.inflate(R.layout.detailview, container, false);

		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		target_videoView = (FrameLayout) view.findViewById(R.id.target_videoView);
		imageView_header = (ImageView) view.findViewById(R.id.imageView_header);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		webview = (WebView) view.findViewById(R.id.webView1);
		textView_content = (TextView) view.findViewById(R.id.textView_content);
		dateView = (TextView) view.findViewById(R.id.textView_Date);
		titleView = (TextView) view.findViewById(R.id.textView_Title);
		imageButton = (ImageButton) view.findViewById(R.id.imageButton_sharing);
		commentsLayout = (RelativeLayout) view.findViewById(R.id.rl);
		listView = (NH_CustomListView) view.findViewById(R.id.listView);
		// A null indicator removes the default expand arrow from the comment groups.
		listView.setGroupIndicator(null);
		comments_head_background = view.findViewById(R.id.comments_head_background);
		commentButton = (ImageButton) view.findViewById(R.id.button);
		commentsTextView = (TextView) view.findViewById(R.id.textView_comments);
		separator1 = view.findViewById(R.id.separator1);
		mapView_framelayout = (FrameLayout) view.findViewById(R.id.mapView_framelayout);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it needs mainAct, the arguments and
		// all view fields bound by then.
		init(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onResume");
		
		super.onResume();
		
		// MapView requires its host's resume, pause and destroy calls to be forwarded or it does
		// not render.
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause()
	{
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onPause");
		
		// After the map is paused, any fullscreen video is closed first so the scroll view is
		// visible again. The page is then blanked and reloaded, which stops audio or video that
		// would otherwise keep playing in the background.
		super.onPause();
		
		if (mapView != null) {
			mapView.onPause();
		}
		
		// Hide the full screen video view
		hideFullscreenVideoView();
		
		// Stop the webview
		stopWebview();
		// Restart the webview
		restartWebview();
	}
	
	
	/**
	 * Resumes the WebView paused by stopWebview and loads htmlContent again with no base URL, so
	 * the page starts fresh.
	 */
	public void restartWebview() {		
		webview.onResume(); // needed for webview paused state
		webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
	}
	

	/**
	 * Pairs with restartWebview; pausing alone does not reliably stop media, so the content is
	 * also replaced.
	 */
	public void stopWebview() {
		webview.onPause();
		// Loading an empty document discards the article page and anything it was playing.
		webview.loadData("", "text/html", "utf-8");
	}

	
	/**
	 * Styles the views with the configured colors, then branches on the Facebook content argument.
	 * When it is null the page shows an article and loads cached data plus network requests. When
	 * it is empty the page shows a post from the cached or fetched Facebook feed. Any other value
	 * is parsed directly as the Facebook JSON.
	 */
	private void init(Bundle savedInstanceState)
	{
		webview.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));

		final Drawable sharingIcon = mainAct.getResources().getDrawable(R.drawable.sharing);
		// MULTIPLY scales each channel of the icon by the color, so white parts of the drawable
		// take color1 and dark parts stay dark.
		sharingIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
		imageButton.setImageDrawable(sharingIcon);
		// Sharing stays hidden when it is globally off or when the application requires login.
		if (MainActivity.activate_Sharing == false || ((NH_Application) mainAct.getApplication()).getLoggedInRequiredBool()) {
			imageButton.setVisibility(View.GONE);
		}

		separator1.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
		comments_head_background.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
		commentButton.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));

		final Drawable commentIcon = mainAct.getResources().getDrawable(R.drawable.kommentar_schreiben);
		commentIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
		commentButton.setImageDrawable(commentIcon);
		commentsTextView.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
		// Placeholder count until setCommentsContent recounts from the loaded comments.
		commentsTextView.setText(mainAct.getLang().comments + " (0)");

		dateView.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
		titleView.setTextColor(Color.parseColor(mainAct.getColors().getColorHeadline()));

		// Comments start hidden; only setContent shows them, and only when the article's comment
		// status is open.
		commentsLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		contentId = getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID);
		requestType = getArguments().getString(NH_FragmentUtil.ARGS_REQUEST_TYPE);
		String contentTitle = getArguments().getString(NH_FragmentUtil.ARGS_TITLE);
		facebookPos = getArguments().getInt(NH_FragmentUtil.ARGS_FACEBOOK_POS);
		String facebookContent = getArguments().getString(NH_FragmentUtil.ARGS_FACEBOOK_CONTENT);

		// These three values come from the list that opened the page, so the header can show
		// before the article request returns.
		String headerImageUrl = getArguments().getString(NH_FragmentUtil.ARGS_IMAGE_URL, null);
		String postTitle = getArguments().getString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, null);
		String postDate = getArguments().getString(NH_FragmentUtil.ARGS_DETAILVIEW_DATE, null);

		setActionBarTitle(contentTitle);

		// A null value selects article mode; an empty or non-empty value selects one of the two
		// Facebook modes below.
		if (facebookContent == null)
		{
			Log.e(getClass().getName(), "-------------------------------------- loadcontent facebookContent == null ");
			mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
			// Pull-to-refresh is only installed in article mode; in the Facebook modes
			// mPullToRefreshLayout stays null.
			ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(.5f).headerTransformer(new NH_CustomisedHeaderTransformer()).build())
					// Mark All Children as pullable
					.allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

			// Get the header transformer to set the texts and colors
			NH_CustomisedHeaderTransformer headerTransformer = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();

			headerTransformer.setPullText(mainAct.getLang().pullToRefresh);
			headerTransformer.setRefreshingText(mainAct.getLang().loading);
			headerTransformer.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
			headerTransformer.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
			headerTransformer.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

			// init map
			if (mainAct.getSettingsServer().settings.options.map == 1 && MainActivity.activate_Map)
			{
				Log.e(getClass().getName(), "-------------------------------------- loadcontent init map ");
				MapsInitializer.initialize(mainAct.getApplicationContext());
				mapView = (MapView) view.findViewById(R.id.mapView);
				mapView.onCreate(savedInstanceState);
				map = mapView.getMap();
			}

			if (postDate != null)
			{
				// The argument is in seconds and Date takes milliseconds, so "1400000000" becomes
				// 1400000000000.
				Date date = new Date(Long.parseLong(postDate) * 1000);
				SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.GERMANY);
				String reportDate = df.format(date);
				dateView.setText(reportDate);
			}
			if (postTitle != null)
			{
				titleView.setText(postTitle);
				// An empty title would leave a blank line, so the view is removed from the layout
				// instead.
				if (postTitle.equals(""))
				{
					titleView.setVisibility(View.GONE);
				}

			}

			// The header image from the arguments is loaded asynchronously and only made visible
			// once the bitmap arrives; setContent may load it again from the article data.
			if (mainAct.getSettings().settings.showFeatureImageInPost.equals("1"))
			{
				ImageLoader imageLoader = ImageLoader.getInstance();
				if (headerImageUrl != null)
				{
					if (!(headerImageUrl.equals("")))
					{
						imageLoader.loadImage(headerImageUrl, new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								imageView_header.setVisibility(View.VISIBLE);
								imageView_header.setImageBitmap(loadedImage);
							}
						});
					}
				}
			}

			NH_ArticleRequest articleRequest = null;

			// One cache file per content id; reading it first gives an immediate display while the
			// network request is still running.
			File file = NH_ArticleRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
			if (file.exists())
			{
				NH_ArticleResult articleResults = null;
				try
				{
					ObjectMapper mapper = new ObjectMapper();
					// If reading throws, articleResults stays null and the reset timestamp is used
					// instead of the cached one.
					articleResults = mapper.readValue(file, NH_ArticleResult.class);
					setContent(articleResults);
				} catch (JsonGenerationException e)
				{
					e.printStackTrace();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// Fall back to a full reload if the cached article could not be read
				String articleTimestamp = (articleResults != null) ? articleResults.article.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
				// Sending the cached article's timestamp lets the response report whether anything
				// changed; ArticleRequestListener only redraws when changes is "1".
				articleRequest = new NH_ArticleRequest(articleTimestamp, contentId, requestType);
				Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(articleTimestamp, contentId, requestType));
			} else
			{
				articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
				Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
			}

			// RoboSpice serves its own cache under this key while it is younger than the
			// configured duration and goes to the network otherwise.
			spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleRequest, articleRequest.createCacheKey(), NH_BackendSettings.ARTICLE.cacheDuration(),
					new ArticleRequestListener());
			// Insert the pending request into the fragment pending request map
			fragmentPendingRequests.put(articleRequest,null);

			// When a cached HTML file exists no HTML request is made here; it is refetched only
			// when ArticleRequestListener sees a changed article.
			File htmlFile = NH_ArticleHTMLContentRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
			if (htmlFile.exists())
			{
				try
				{
					StringBuilder sb = new StringBuilder();
					FileInputStream fin = new FileInputStream(htmlFile);
					BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
					String inputString = null;
					// Every line gets a "\n" appended, so a file without a trailing newline gains
					// one; InputStreamReader uses the platform charset, the same one FileWriter
					// uses when the listener writes the file.
					while ((inputString = reader.readLine()) != null)
					{
						sb.append(inputString).append("\n");
					}
					reader.close();
					fin.close();
					setHTMLContent(sb.toString());
				} catch (JsonGenerationException e)
				{
					e.printStackTrace();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} else
			{
				NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
				Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleHTMLContentRequest, articleHTMLContentRequest.createCacheKey(), NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(),
						new ArticleHTMLContentRequestListener());
				// Insert the pending request into the fragment pending request map
				fragmentPendingRequests.put(articleHTMLContentRequest,null);
			}

			// load comments
			if (mainAct.getSettings().settings.comments.equals("1"))
			{
				// Comments follow the same cache-then-timestamp pattern as the article, but only
				// when the comments setting is "1".
				NH_CommentsRequest commentsRequest = null;
				File commentsFile = NH_CommentsRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
				if (commentsFile.exists())
				{
					NH_CommentsResult commentsResults = null;
					try
					{
						ObjectMapper mapper = new ObjectMapper();
						commentsResults = mapper.readValue(commentsFile, NH_CommentsResult.class);
						setCommentsContent(commentsResults);
					} catch (JsonGenerationException e)
					{
						e.printStackTrace();
					} catch (JsonMappingException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// Fall back to a full reload if the cached comments could not be read
					String commentsTimestamp = (commentsResults != null) ? commentsResults.comments.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
					commentsRequest = new NH_CommentsRequest(commentsTimestamp, contentId);
					Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(commentsTimestamp, contentId));
				} else
				{
					commentsRequest = new NH_CommentsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
					Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
				}
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(commentsRequest, commentsRequest.createCacheKey(), NH_BackendSettings.COMMENTS.cacheDuration(),
						new CommentsRequestListener());
				// Insert the pending request into the fragment pending request map
				fragmentPendingRequests.put(commentsRequest,null);
			}
		} else
		{
			// Empty content means the post has to be found in the full Facebook feed at
			// facebookPos.
			if (facebookContent.equals(""))
			{
				Log.e(getClass().getName(), "-------------------------------------- loadcontent facebookContent.equals('') ");
				commentsLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);

				NH_FacebookRequest facebookRequest = null;
				// The feed has a single cache file with no content id, shared by every Facebook
				// detail page.
				File file = NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext());
				if (file.exists())
				{
					try
					{
						ObjectMapper mapper = new ObjectMapper();
						NH_FacebookResult facebookResults = mapper.readValue(file, NH_FacebookResult.class);
						setFacebookData(facebookResults, facebookPos);
					} catch (JsonGenerationException e)
					{
						e.printStackTrace();
					} catch (JsonMappingException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// Both branches send the reset timestamp, so the feed is requested in full
					// whether or not a cache file was read.
					facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
					Log.e(getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
				} else
				{
					facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
					Log.e(getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
				}

				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(facebookRequest, facebookRequest.createCacheKey(), NH_BackendSettings.FACEBOOK.cacheDuration(),
						new FacebookRequestListener());
				// Insert the pending request into the fragment pending request map
				fragmentPendingRequests.put(facebookRequest,null);
			} else
			{
				// Non-empty content is the feed JSON passed in by the caller; it is shown directly
				// and no request is queued.
				Log.e(getClass().getName(), "-------------------------------------- loadcontent else ");
				commentsLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				NH_FacebookResult facebookResults = null;
				ObjectMapper mapper = new ObjectMapper();
				try
				{
					facebookResults = mapper.readValue(facebookContent, NH_FacebookResult.class);
					setFacebookData(facebookResults, facebookPos);
				} catch (JsonGenerationException e)
				{
					e.printStackTrace();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
	}
	
	
	@Override
	public String getFragmentTag() {
		return NH_SubFragment_Detail.TAG;
	}

	@Override
	public void reloadData() {
		Log.e(getClass().getName(), "-------------------------------------- reloadData: ");

		// Unlike init, this ignores the cache files and the comments setting and always queues all
		// three requests with the reset timestamp.
		NH_ArticleRequest articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleRequest, articleRequest.createCacheKey(), NH_BackendSettings.ARTICLE.cacheDuration(),
				new ArticleRequestListener());
		// Insert the pending request into the fragment pending request map
		fragmentPendingRequests.put(articleRequest,null);

		NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleHTMLContentRequest, articleHTMLContentRequest.createCacheKey(), NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(),
				new ArticleHTMLContentRequestListener());
		// Insert the pending request into the fragment pending request map
		fragmentPendingRequests.put(articleHTMLContentRequest,null);

		NH_CommentsRequest commentsRequest = new NH_CommentsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
		Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(commentsRequest, commentsRequest.createCacheKey(), NH_BackendSettings.COMMENTS.cacheDuration(), new CommentsRequestListener());
		// Insert the pending request into the fragment pending request map
		fragmentPendingRequests.put(commentsRequest,null);
	}

	/**
	 * Pull to refresh
	 */
	@Override
	public void onRefreshStarted(View view)
	{
		// Issues the same three full requests as reloadData.
		Log.e(getClass().getName(), "-------------------------------------- onRefreshStarted: ");
		NH_ArticleRequest articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleRequest, articleRequest.createCacheKey(), NH_BackendSettings.ARTICLE.cacheDuration(),
				new ArticleRequestListener());
		// Insert the pending request into the fragment pending request map
		fragmentPendingRequests.put(articleRequest,null);

		NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleHTMLContentRequest, articleHTMLContentRequest.createCacheKey(), NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(),
				new ArticleHTMLContentRequestListener());
		// Insert the pending request into the fragment pending request map
		fragmentPendingRequests.put(articleHTMLContentRequest,null);

		NH_CommentsRequest commentsRequest = new NH_CommentsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
		Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(commentsRequest, commentsRequest.createCacheKey(), NH_BackendSettings.COMMENTS.cacheDuration(), new CommentsRequestListener());
		// Insert the pending request into the fragment pending request map
		fragmentPendingRequests.put(commentsRequest,null);

		// Marked complete right after queuing, so the refresh header closes before the responses
		// arrive; the listeners redraw later.
		mPullToRefreshLayout.setRefreshComplete();
	}

	/**
	 * Filters and caches the fetched feed, then shows the post at facebookPos.
	 */
	private final class FacebookRequestListener implements RequestListener<NH_FacebookResult>
	{

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			// Only a missing network produces a toast; every other failure is ignored and the
			// cached display stays as it was.
			if (spiceException instanceof NoNetworkException)
			{
				Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(NH_FacebookResult results)
		{
			if (results != null)
			{
				// A non-zero error code skips caching and display and shows the error toast
				// instead.
				if (results.social.error.error_code == 0)
				{
					// Drop the items without a message
					for (int j = 0; j < results.items().size(); j++)
					{
						if (results.items().get(j).message.equals(""))
						{
							results.items().remove(j);
							// Stepping back keeps the index on the element that moved into the
							// removed slot; with messages "a", "", "b", index 1 is removed and "b"
							// is checked at index 1 next.
							j--;
						}
					}
					// The filtered list is cached, so facebookPos refers to positions after empty
					// messages were dropped in every mode that reads this file.
					File file = NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext());
					try
					{
						ObjectMapper mapper = new ObjectMapper();
						mapper.writeValue(file, results);
					} catch (JsonGenerationException e)
					{
						e.printStackTrace();
					} catch (JsonMappingException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					setFacebookData(results, facebookPos);
				} else
				{
					Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setFacebookData(NH_FacebookResult results, int facebookPos)
	{
		String title;
		// An empty caption falls back to the item name as the title.
		if (!(results.items().get(facebookPos).caption.equals("")))
		{
			title = results.items().get(facebookPos).caption;
		} else
		{
			title = results.items().get(facebookPos).name;
		}

		// google analytics
		Tracker ga_tracker = ((NH_Application) mainAct.getApplication()).getGA_Tracker();
		if (ga_tracker != null)
		{
			// Screen name joins id and title, so id "12" and title "News" give "Article_12_News".
			ga_tracker.setScreenName("Article_" + results.items().get(facebookPos).id + "_" + title);
			ga_tracker.set("platform", "android");
			ga_tracker.send(new HitBuilders.AppViewBuilder().build());
		}

		shareLink = results.items().get(facebookPos).link;
		SimpleDateFormat df = null;
		Date date = null;
		String reportDate = "";
		try
		{
			// The feed time is parsed with a zone suffix and reformatted to TIMESTAMP_FORMAT; if
			// parsing fails the date line is left empty.
			date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.GERMANY).parse(results.items().get(facebookPos).created_time);
			df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.GERMANY);
			reportDate = df.format(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		dateView.setText(reportDate);
		titleView.setText(title);
		// Posts use the subheadline color, replacing the headline color set in init.
		titleView.setTextColor(Color.parseColor(mainAct.getColors().getColorSubheadline()));
		if (title.equals(""))
		{
			titleView.setVisibility(View.GONE);
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		String photoUrl = results.items().get(facebookPos).picture;
		// displayImage loads straight into imageView, which the Facebook branches of init made
		// visible.
		if (photoUrl != null && !photoUrl.equals(""))
		{
			imageLoader.displayImage(photoUrl, imageView);
		}

		textView_content.setText(results.items().get(facebookPos).message);
		textView_content.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));
		textView_content.setVisibility(View.VISIBLE);
		// A post is plain text, so the text view replaces the WebView.
		webview.setVisibility(View.GONE);
	}

	/**
	 * Caches and shows the article only when it loaded without error and reports changes, then
	 * refetches its HTML.
	 */
	private final class ArticleRequestListener implements RequestListener<NH_ArticleResult>
	{

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			if (spiceException instanceof NoNetworkException)
			{
				Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(NH_ArticleResult results)
		{
			// A result with changes other than "1" is ignored, leaving the display built from the
			// cache file in init.
			if (results != null && results.article.error.error_code == 0 && results.article.changes.equals("1"))
			{
				File file = NH_ArticleRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
				try
				{
					ObjectMapper mapper = new ObjectMapper();
					mapper.writeValue(file, results);
				} catch (JsonGenerationException e)
				{
					e.printStackTrace();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				setContent(results);

				// load htmlcontent
				NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
				// The article changed, so its HTML is requested again even when init found a
				// cached HTML file.
				Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleHTMLContentRequest, articleHTMLContentRequest.createCacheKey(),
						NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), new ArticleHTMLContentRequestListener());
				// Insert the pending request into the fragment pending request map
				fragmentPendingRequests.put(articleHTMLContentRequest,null);
			}
		}
	}

	/**
	 * Caches and displays the HTML content for this page
	 */
	private final class ArticleHTMLContentRequestListener implements RequestListener<String>
	{

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			if (spiceException instanceof NoNetworkException)
			{
				Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(String results)
		{
			// The string is stored unchanged, and init reads this file back line by line on the
			// next visit.
			File file = NH_ArticleHTMLContentRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
			try
			{
				Writer writer = new BufferedWriter(new FileWriter(file));
				writer.write(results);
				writer.close();
			} catch (JsonGenerationException e)
			{
				e.printStackTrace();
			} catch (JsonMappingException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			setHTMLContent(results);
		}
	}

	/**
	 * Fills the header, share link, feature image, comment visibility and optional map pin from an
	 * article result. It is called from the cache read in init and from ArticleRequestListener.
	 */
	private void setContent(NH_ArticleResult results)
	{
		Log.e(getClass().getName(), "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!setContent Webview!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		// google analytics
		Tracker ga_tracker = ((NH_Application) mainAct.getApplication()).getGA_Tracker();
		if (ga_tracker != null)
		{
			Log.e(getClass().getName(), "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!sending Google Analytics!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// Screen name joins the article id and title, as in setFacebookData.
			ga_tracker.setScreenName("Article_" + results.article.id + "_" + results.article.title);
			ga_tracker.set("platform", "android");
			ga_tracker.send(new HitBuilders.AppViewBuilder().build());
		}

		shareLink = results.article.sharelink;
		SimpleDateFormat df = null;
		Date date = null;
		// A publish timestamp of "0" falls back to the article timestamp; either is in seconds and
		// multiplied by 1000 for Date.
		if (!(results.article.publish_timestamp.equals("0")))
		{
			date = new Date(Long.parseLong(results.article.publish_timestamp) * 1000);
		} else
		{
			date = new Date(Long.parseLong(results.article.timestamp) * 1000);
		}
		df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.GERMANY);
		String reportDate = df.format(date);
		dateView.setText(reportDate);
		titleView.setText(results.article.title);

		if (mainAct.getSettings().settings.showFeatureImageInPost.equals("1"))
		{
			ImageLoader imageLoader = ImageLoader.getInstance();
			String photoUrl = results.article.img.src;
			// A null source leaves the header image as it is, while an empty one hides it.
			if (photoUrl != null)
			{
				if (!(photoUrl.equals("")))
				{
					imageLoader.loadImage(photoUrl, new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{
							imageView_header.setVisibility(View.VISIBLE);
							imageView_header.setImageBitmap(loadedImage);
						}
					});
				} else
				{
					imageView_header.setVisibility(View.GONE);
				}
			}
		}

		if (mainAct.getSettings().settings.comments.equals("1"))
		{
			// Comments appear only when both the app setting and the article allow them; otherwise
			// they stay hidden as set in init.
			if (results.article.comment_status.equals("open"))
			{
				commentsLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		// display map

		if (map != null && mainAct.getSettingsServer().settings.options.map == 1 && MainActivity.activate_Map)
		{
			// map is assigned in init under the same two conditions, in article mode only; a map
			// option turned on later shows the map when the article is opened again.
			if (results.article.location.equals("1"))
			{
				// Also shows the user's own location layer on the map.
				map.setMyLocationEnabled(true);
				float lat = 0;
				float lng = 0;
				try
				{
					// A parse failure in either value resets lat to 0; lng is then either 0 or
					// whatever it held before, and the zero check below skips the pin.
					lat = Float.parseFloat(results.article.location_info.lat);
					lng = Float.parseFloat(results.article.location_info.lng);
				} catch (NumberFormatException e)
				{
					lat = 0;
				}
				Log.e(getClass().getName(), "-------------------------------------- lat " + lat);
				Log.e(getClass().getName(), "-------------------------------------- lng " + lng);

				// A zero in either coordinate counts as no location; lat "47.5" with lng "x" ends
				// as lat 0 and shows no map.
				if (lat != 0 && lng != 0)
				{
					separator1.setVisibility(View.VISIBLE);
					mapView_framelayout.setVisibility(View.VISIBLE);

					// Clearing first keeps a reload from stacking a second marker on the same map.
					map.clear();

					final BitmapDescriptor needleIcon = BitmapDescriptorFactory.defaultMarker(0);
					final Marker markerLocation = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(results.article.location_info.title)
							.snippet(results.article.location_info.address).icon(needleIcon));

					LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();
					zoomBuilder.include(markerLocation.getPosition());
					// Centers the camera on the pin at zoom level 15.
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(markerLocation.getPosition(), 15);
					map.animateCamera(cu);
				}
			}
		}

	}

	/**
	 * Enables JavaScript, plugins and file access, installs a fresh ChromeClient for fullscreen
	 * video, remembers the HTML and loads it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setHTMLContent(String html)
	{
		Log.e(getClass().getName(), "NH_SubFragment_Detail - setHTMLContent");
		String mime = "text/html";
		String encoding = "UTF-8";

		// setup the WebView
		WebSettings webSettings = webview.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName(encoding);

		myChromeClient = new ChromeClient();
		webview.setWebChromeClient(myChromeClient);

		// Stored before loading so restartWebview can reload exactly this page.
		this.htmlContent = html;
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webview.loadDataWithBaseURL(null, html, mime, encoding, null);
	}

	/**
	 * Returns true when a fullscreen video was open and has been closed. onPause calls it so the
	 * scroll view is visible again.
	 */
	public boolean hideFullscreenVideoView()
	{
		boolean result = false;

		// mCustomVideoView is only set by ChromeClient, so myChromeClient is non-null whenever
		// this branch runs.
		if (this.mCustomVideoView != null)
		{
			myChromeClient.onHideCustomView();
			result = true;
		}
		return result;
	}

	/*
	 * ========================================================= Chrome Client used for HTML displaying =========================================================
	 */
	public class ChromeClient extends WebChromeClient
	{
		/**
		 * Kept so onHideCustomView can tell the WebView that the fullscreen view is gone.
		 */
		private CustomViewCallback mCustomViewCallback;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			mCustomViewCallback = callback;

			// The WebView's fullscreen view goes into the separate container, and the article
			// scroll view is hidden so the video fills the page.
			target_videoView.addView(view);
			mCustomVideoView = view;
			scrollView.setVisibility(View.GONE);
			target_videoView.setVisibility(View.VISIBLE);
			target_videoView.bringToFront();
		}

		@Override
		public void onHideCustomView()
		{
			// Protects against a second hide, for example from onPause after the WebView already
			// closed the view.
			if (mCustomVideoView == null)
				return; // if a view doesn't exist, we just return

			mCustomVideoView.setVisibility(View.GONE);
			target_videoView.removeView(mCustomVideoView);
			mCustomVideoView = null;
			target_videoView.setVisibility(View.GONE);
			// Notifying the WebView lets it return the video to its inline position before the
			// article is shown again.
			mCustomViewCallback.onCustomViewHidden();
			scrollView.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * ========================================================= Comments =========================================================
	 */

	private final class CommentsRequestListener implements RequestListener<NH_CommentsResult>
	{
		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			if (spiceException instanceof NoNetworkException)
			{
				Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Caches and shows comments only for a successful result that reports changes, as the
		 * article listener does.
		 */
		@Override
		public void onRequestSuccess(NH_CommentsResult results)
		{
			if (results != null && results.comments.error.error_code == 0 && results.comments.changes.equals("1"))
			{
				File file = NH_CommentsRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
				try
				{
					ObjectMapper mapper = new ObjectMapper();
					mapper.writeValue(file, results);
				} catch (JsonGenerationException e)
				{
					e.printStackTrace();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				setCommentsContent(results);
			}
		}
	}

	/**
	 * Builds one expandable group per top-level comment with its replies as children, counts all
	 * of them for the header, and wires the write button and the adapter.
	 */
	private void setCommentsContent(NH_CommentsResult results)
	{
		// Every later comment dialog uses this token, so it always comes from the latest loaded
		// result.
		this.requestToken = results.comments.request_token;
		int commentsCount = 0;
		SparseArray<NH_Comments_ExpandableGroup> groups = new SparseArray<NH_Comments_ExpandableGroup>();
		// The count covers replies too: two comments with three replies between them show "(5)".
		for (int i = 0; i < results.items().size(); i++)
		{
			NH_Comments_ExpandableGroup group = new NH_Comments_ExpandableGroup(results.items().get(i).id, results.items().get(i).parent_id, results.items().get(i).text,
					results.items().get(i).timestamp, results.items().get(i).datum, results.items().get(i).author.name, results.items().get(i).author.id, results.items().get(i).author.email,
					results.items().get(i).author.img);
			commentsCount++;

			if (results.items().get(i).subitems != null)
			{
				for (NH_CommentsResult.ContentItem item : results.subItems(i))
				{
					group.subitems.add(new NH_Comments_ExpandableGroup(item.id, item.parent_id, item.text, item.timestamp, item.datum, item.author.name, item.author.id, item.author.email,
							item.author.img));
					commentsCount++;
				}
			}
			// Groups are keyed by list position, so the adapter order follows the result order.
			groups.append(i, group);
		}

		commentsTextView.setText(mainAct.getLang().comments + " (" + commentsCount + ")");
		// The listener reads contentId and requestToken when clicked, so a later reload's token is
		// used even though the button was wired earlier.
		commentButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.e(getClass().getName(), "-------------------------------------- commentButton");

				FragmentManager fm = mainAct.getFragmentManager();
				NH_DialogFragment_AddComment addCommentDialog = new NH_DialogFragment_AddComment();
				// add arguments for bundle
				Bundle args = new Bundle();
				args.putString(NH_FragmentUtil.ARGS_COMMENTS_ARTICLE_ID, contentId);
				args.putString(NH_FragmentUtil.ARGS_COMMENTS_REQUEST_TOKEN, requestToken);
				addCommentDialog.setArguments(args);

				addCommentDialog.show(fm, "com.nebelhorn.daltevel.NH_DialogFragment_AddComment");
				
				// Stop the webview
				stopWebview();
				// Restart the webview
				restartWebview();
			}
		});

		// The fragment itself goes to the adapter along with the activity and the groups.
		NH_Comments_ExpandableAdapter adapter = new NH_Comments_ExpandableAdapter(getActivity(), groups, mainAct, this);
		listView.setAdapter(adapter);
		listView.setExpanded(true);

		// Expand the groups aka comments
		for (int pos = 1, count = adapter.getGroupCount(); pos <= count; pos++)
		{
			// Positions run from 1 to count and are shifted down by one, so three groups expand
			// indices 0, 1 and 2.
			listView.expandGroup(pos - 1);
		}
	}

	public String getShareLink() {
		return shareLink;
	}
	
	public String getArticleTitle() {
		// Reads the title view, so it returns whatever was shown last: the argument title, the
		// article title or the post title.
		return titleView.getText().toString();
	}

	/**
	 * Opens the same dialog as the write button, adding the id of the comment being answered. It
	 * then blanks and reloads the WebView to stop any playing media.
	 */
	public void answerCommentIsClicked(String commentID)
	{
		FragmentManager fm = mainAct.getFragmentManager();
		NH_DialogFragment_AddComment addCommentDialog = new NH_DialogFragment_AddComment();
		// add arguments for bundle
		Bundle args = new Bundle();
		args.putString(NH_FragmentUtil.ARGS_COMMENTS_ARTICLE_ID, contentId);
		args.putString(NH_FragmentUtil.ARGS_COMMENTS_ID, commentID);
		args.putString(NH_FragmentUtil.ARGS_COMMENTS_REQUEST_TOKEN, requestToken);
		addCommentDialog.setArguments(args);

		addCommentDialog.show(fm, "com.nebelhorn.daltevel.NH_DialogFragment_AddComment");
		
		// Stop the webview
		stopWebview();
		// Restart the webview
		restartWebview();
	}
}
