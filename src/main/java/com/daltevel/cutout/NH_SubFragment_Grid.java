package com.daltevel.cutout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltevel.cutout.Requests.NH_ArticlesRequest;
import com.daltevel.cutout.Results.NH_ArticlesResult;
import com.daltevel.cutout.Results.NH_language;
import com.daltevel.cutout.adapters.NH_SubGridData_Adapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Articles of one category in a grid under sticky time headers. The category's cache file is shown
 * first, then the backend is asked for changes since the cached timestamp. Pull to refresh asks
 * for the full list. Scrolling to the end loads the next page after the last shown article.
 */
public class NH_SubFragment_Grid extends NH_SubFragments implements OnRefreshListener, NH_Fragment {

    public static final String TAG = "com.nebelhorn.daltevel.NH_SubFragment_Grid";

    private MainActivity mainAct;
    private StickyGridHeadersGridView gridview;
    private PullToRefreshLayout mPullToRefreshLayout;
    private String contentId;

    private ArrayList<NH_GridData_Item> gridDataArray;
    private ArrayList<Long> times;
    private ArrayList<NH_GridData_HeaderItem> headerArray;
    private NH_SubGridData_Adapter adapter;

    private boolean isLoading = false;
    private boolean allItemsLoaded = false;

    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
    private SpiceManager spiceManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainAct = (MainActivity) activity;
        spiceManager = mainAct.getSpiceManager();
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels outstanding requests so their listeners do not fill a grid whose view is gone.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The category id comes as extra_id, as the browse list and the drawer send it.
        contentId = getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID);
        this.setActionBarTitle(getArguments().getString(NH_FragmentUtil.ARGS_TITLE));

        View view = inflater.inflate(R.layout.fragment_subgrid, container, false);

        gridview = (StickyGridHeadersGridView) view.findViewById(R.id.gridview);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .scrollDistance(0.5f)
                        .headerTransformer(new NH_CustomisedHeaderTransformer())
                        .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        // The cast holds only because setup above installed an NH_CustomisedHeaderTransformer.
        NH_CustomisedHeaderTransformer headerTransformer = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
        headerTransformer.setPullText(mainAct.getLang().pullToRefresh);
        headerTransformer.setRefreshingText(mainAct.getLang().loading);
        headerTransformer.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
        headerTransformer.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
        headerTransformer.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // StickyGridHeadersGridView hands on the position in the adapter's item list, with
                // headers and filler cells already taken out, so it indexes gridDataArray directly.
                NH_GridData_Item item = gridDataArray.get(position);

                // The same arguments the home grid sends for a tile.
                Bundle args = new Bundle();
                args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.getPostId());
                args.putString(NH_FragmentUtil.ARGS_URL, item.getUrl());
                args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, item.getRequestType());
                args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, item.getTitle());
                args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_DATE, item.getPublishTimestamp());
                args.putString(NH_FragmentUtil.ARGS_IMAGE_URL, item.getImageUrl());
                mainAct.switchToContent(item.getType(), args, item.getTitle(), false);
            }
        });

        loadContent();
    }

    @Override
    public void onRefreshStarted(View view) {

        // Always requests the full list, whatever is cached. Requests still in flight are cancelled
        // so no later page is appended to the reloaded list.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
        NH_ArticlesRequest articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
        Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, articlesRequest.createCacheKey(), NH_BackendSettings.ARTICLES.cacheDuration(), new ArticlesRequestListener());
        fragmentPendingRequests.put(articlesRequest, null);

        // The refresh indicator stops right away. The request keeps running.
        mPullToRefreshLayout.setRefreshComplete();
    }

    private void loadContent() {

        NH_ArticlesRequest articlesRequest;
        NH_ArticlesResult resultCache;

        // If the file is missing or cannot be parsed, resultCache stays null and the full list is
        // requested below.
        resultCache = MainActivity.readCache(NH_ArticlesRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId), NH_ArticlesResult.class);
        if (resultCache != null) {
            setContent(resultCache);
        }

        if (resultCache != null) {
            // The cached timestamp lets the backend answer with changes only.
            articlesRequest = new NH_ArticlesRequest(resultCache.articles.timestamp, contentId);
            Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(resultCache.articles.timestamp, contentId));
        } else {
            articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
            Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
        }

        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, articlesRequest.createCacheKey(), NH_BackendSettings.ARTICLES.cacheDuration(), new ArticlesRequestListener());
        fragmentPendingRequests.put(articlesRequest, null);
    }

    // ============================================================================================
    // INNER CLASS
    // ============================================================================================
    private final class ArticlesRequestListener implements RequestListener<NH_ArticlesResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a missing network is reported to the user. Other failures are silent.
            mainAct.showNetworkError(e);
        }

        @Override
        public void onRequestSuccess(NH_ArticlesResult result) {
            // The grid and the cache change only when changes is "1", so an unchanged answer
            // leaves the cached list on screen.
            if (result != null && result.articles.error.error_code == 0 && result.articles.changes.equals("1")) {
                MainActivity.writeCache(NH_ArticlesRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId), result);
                NH_SubFragment_Grid.this.setContent(result);
            }
        }
    }

    /**
     * Sends the load-more request for the page after the last shown article, unless a page is
     * loading or error 36 said there is none.
     */
    public void loadMoreContent() {
        if (!isLoading && !allItemsLoaded && !gridDataArray.isEmpty()) {
            isLoading = true;
            NH_GridData_Item last = gridDataArray.get(gridDataArray.size() - 1);
            String postTs = String.valueOf(times.get(times.size() - 1) / 1000);
            NH_ArticlesRequest articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId,
                    String.valueOf(NH_BackendSettings.POSTLIMIT), last.getPostId(), postTs);
            spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, articlesRequest.createCacheKey(), NH_BackendSettings.ARTICLES.cacheDuration(), new MoreArticlesRequestListener());
            fragmentPendingRequests.put(articlesRequest, null);
        }
    }

    /**
     * Appends a later page: it does not touch the cache file, which holds the first page.
     */
    private final class MoreArticlesRequestListener implements RequestListener<NH_ArticlesResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mainAct.showNetworkError(e);
            isLoading = false;
        }

        @Override
        public void onRequestSuccess(NH_ArticlesResult result) {
            isLoading = false;
            if (result != null) {
                if (result.articles.error.error_code == 0) {
                    addContent(result);
                    adapter.notifyDataSetChanged();
                } else if (result.articles.error.error_code == 36) {
                    allItemsLoaded = true;
                }
            }
        }
    }

    private void setContent(NH_ArticlesResult content) {

        // A new first page: paging starts over.
        isLoading = false;
        allItemsLoaded = false;
        gridDataArray = new ArrayList<NH_GridData_Item>();
        times = new ArrayList<Long>();
        headerArray = new ArrayList<NH_GridData_HeaderItem>();
        addContent(content);

        adapter = new NH_SubGridData_Adapter(mainAct, 0, headerArray, gridDataArray, mainAct, this);
        gridview.setAdapter(adapter);
        gridview.setOnScrollListener(adapter);
    }

    /**
     * Appends the articles and rebuilds the time headers over all shown items.
     */
    private void addContent(NH_ArticlesResult content) {

        // Newest first, so each time header claims one run of items.
        ArrayList<NH_ArticlesResult.ContentItem> items = new ArrayList<NH_ArticlesResult.ContentItem>(content.items());
        Collections.sort(items, new Comparator<NH_ArticlesResult.ContentItem>() {
            @Override
            public int compare(NH_ArticlesResult.ContentItem lhs, NH_ArticlesResult.ContentItem rhs) {
                return Long.valueOf(articleTime(rhs)).compareTo(articleTime(lhs));
            }
        });

        for (NH_ArticlesResult.ContentItem item : items) {
            // An article's post id is its id. It has no url and cannot be removed.
            gridDataArray.add(new NH_GridData_Item(item.title, item.id, item.id, item.img, item.timestamp, item.type, item.publish_timestamp, "0", "", item.article_type));
            times.add(articleTime(item) * 1000);
        }

        headerArray.clear();
        headerArray.addAll(createTimeHeaders(mainAct.getLang(), times, System.currentTimeMillis()));
    }

    /**
     * Seconds since the epoch. publish_timestamp "0" means the article's own timestamp counts, as
     * in the detail view.
     */
    private static long articleTime(NH_ArticlesResult.ContentItem item) {
        if (!item.publish_timestamp.equals("0")) {
            return Long.parseLong(item.publish_timestamp);
        }
        return Long.parseLong(item.timestamp);
    }

    // ============================================================================================
    // TIME HEADERS (shared with NH_SubFragment_Facebook)
    // ============================================================================================

    private static final String[] TIME_CATEGORIES = {"today", "yesterday", "dayBeforeYesterday", "thisWeek", "lastWeek",
            "weekBeforeLast", "thisMonth", "lastMonth", "secondLastMonth", "thisYear", "lastYear", "olderThanLastYear"};

    /**
     * Groups items, given newest first as times in milliseconds, under time headers relative to
     * now. Each item falls in the first category whose start it is not before: today, yesterday,
     * the day before yesterday, this week (weeks start on Monday), last week, the week before last,
     * this month, last month, the month before, this year, last year, older. A new header starts
     * wherever the category changes, so the header counts always add up to times.size(), in the
     * order the adapters hand items to headers.
     */
    static ArrayList<NH_GridData_HeaderItem> createTimeHeaders(NH_language lang, List<Long> times, long now) {
        String[] titles = {lang.today, lang.yesterday, lang.dayBeforeYesterday, lang.thisWeek, lang.lastWeek,
                lang.weekBeforeLast, lang.thisMonth, lang.lastMonth, lang.secondLastMonth, lang.thisYear, lang.lastYear,
                lang.olderThanLastYear};
        long[] starts = timeCategoryStarts(now);

        ArrayList<NH_GridData_HeaderItem> headerArray = new ArrayList<NH_GridData_HeaderItem>();
        NH_GridData_HeaderItem header = null;
        for (long time : times) {
            int category = 0;
            while (category < starts.length && time < starts[category]) {
                category++;
            }
            if (header == null || header.getTimeCategoryValue() != category) {
                header = new NH_GridData_HeaderItem(titles[category], 0, TIME_CATEGORIES[category], category);
                headerArray.add(header);
            }
            header.setItemCount(header.getItemCount() + 1);
        }
        return headerArray;
    }

    /**
     * The start of each category but the last (older than last year), in the order of
     * TIME_CATEGORIES, in local time.
     */
    private static long[] timeCategoryStarts(long now) {
        Calendar today = Calendar.getInstance(Locale.GERMANY);
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar dayBeforeYesterday = (Calendar) today.clone();
        dayBeforeYesterday.add(Calendar.DAY_OF_MONTH, -2);

        Calendar thisWeek = (Calendar) today.clone();
        thisWeek.add(Calendar.DAY_OF_MONTH, -((today.get(Calendar.DAY_OF_WEEK) - today.getFirstDayOfWeek() + 7) % 7));
        Calendar lastWeek = (Calendar) thisWeek.clone();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        Calendar weekBeforeLast = (Calendar) thisWeek.clone();
        weekBeforeLast.add(Calendar.DAY_OF_MONTH, -14);

        Calendar thisMonth = (Calendar) today.clone();
        thisMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastMonth = (Calendar) thisMonth.clone();
        lastMonth.add(Calendar.MONTH, -1);
        Calendar secondLastMonth = (Calendar) thisMonth.clone();
        secondLastMonth.add(Calendar.MONTH, -2);

        Calendar thisYear = (Calendar) today.clone();
        thisYear.set(Calendar.DAY_OF_YEAR, 1);
        Calendar lastYear = (Calendar) thisYear.clone();
        lastYear.add(Calendar.YEAR, -1);

        return new long[]{today.getTimeInMillis(), yesterday.getTimeInMillis(), dayBeforeYesterday.getTimeInMillis(),
                thisWeek.getTimeInMillis(), lastWeek.getTimeInMillis(), weekBeforeLast.getTimeInMillis(),
                thisMonth.getTimeInMillis(), lastMonth.getTimeInMillis(), secondLastMonth.getTimeInMillis(),
                thisYear.getTimeInMillis(), lastYear.getTimeInMillis()};
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void reloadData() {
        loadContent();
    }

}
