/*
 * Shows a home screen grid with an optional rotating teaser pager as its header row, filled from
 * JSON files that request classes cache on disk. loadContent picks the grid source from the
 * settings. When homescreentype is "1", it reads the recent or most-popular cache into an
 * NH_GridData_Adapter; otherwise it reads the home presets cache into an
 * NH_GridData_HomePresets_Adapter. The teaser cache is read in both cases. Later pages of recent
 * or popular items come from loadMoreContent, which sends a RoboSpice request whose listener
 * appends to the shared lists and advances offset. A Timer turns the teaser page every five
 * seconds, and pending requests are kept in a weak map so reloads, refreshes and view teardown can
 * cancel them.
 */
package com.daltevel.cutout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Requests.NH_MostPopularRequest;
import com.daltevel.cutout.Requests.NH_RecentRequest;
import com.daltevel.cutout.Requests.NH_TeaserRequest;
import com.daltevel.cutout.Results.NH_HomePresetsResult;
import com.daltevel.cutout.Results.NH_MostPopularResult;
import com.daltevel.cutout.Results.NH_TeaserResult;
import com.daltevel.cutout.adapters.NH_GridData_Adapter;
import com.daltevel.cutout.adapters.NH_GridData_HomePresets_Adapter;
import com.daltevel.cutout.adapters.NH_PageAdapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.daltevel.cutout.settings_utils.NH_ResizablePagerView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Receives pull-to-refresh callbacks through onRefreshStarted and is handed to both grid adapters
 * as their owning fragment.
 */
public class NH_Fragment_GridView extends Fragment implements OnRefreshListener, NH_Fragment {

    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_GridView";

    private NH_ResizablePagerView mViewPager;
    private CirclePageIndicator indicator;
    /**
     * Stays null until setTeaserContent finds teaser items; MyTimerTask reads its page count to
     * wrap the pager.
     */
    private NH_PageAdapter mPageAdapter = null;

    /**
     * Teaser header row of the grid. It starts GONE and becomes VISIBLE only when teaser items
     * exist, and onResume uses that visibility to decide whether to restart the timer.
     */
    private RelativeLayout relativelayout_teaser;

    private PullToRefreshLayout mPullToRefreshLayout;

    private GridViewWithHeaderAndFooter gridview;

    private MainActivity mainAct;

    /**
     * Kept so the tap listener can look up the teaser item at the pager's current index.
     */
    private NH_TeaserResult teaserResults;
    /**
     * Later pages returned by RecentRequestListener are appended to this result as well as to
     * gridDataArray.
     */
    private NH_MostPopularResult recentPopularResults;
    /**
     * Edited by deleteHomePresetsEntry and written back to its cache file by saveHomePresets.
     */
    private NH_HomePresetsResult homePresetsResults;
    private NH_GridData_Adapter gridAdapter;
    /**
     * Backs gridAdapter; loadMoreContent uses its size to decide whether the last page came back
     * full.
     */
    private ArrayList<NH_GridData_Item> gridDataArray;

    private NH_GridData_HomePresets_Adapter dynamicGridAdapter;
    private ArrayList<NH_GridData_Item> dynamicGridDataArray;
    private SpiceManager spiceManager;

    /**
     * While true, both grid click listeners ignore item taps.
     */
    private boolean inEditMode = false;

    private GestureDetector tapGestureDetector;
    private MyTimerTask myTimerTask;
    private Timer timer;

    /**
     * isLoading is true from the moment a page request is sent until the listener reports success
     * or failure. allItemsLoaded is set when the backend answers with error code 36. Either flag
     * blocks loadMoreContent.
     */
    private boolean isLoading = false;
    private boolean allItemsLoaded = false;

    /**
     * Start index of the next page sent with each request. It starts at POSTLIMIT, so with a
     * POSTLIMIT of 20 the first request asks from item 20, and each successful page adds 20 more
     * (20, 40, 60...).
     */
    private int offset;
    /**
     * Subtracted from the list size before the full-page check in loadMoreContent.
     */
    private int emptyCell_teaser_num = 0;

    /**
     * Weak keys let requests that are no longer referenced drop out without explicit removal; the
     * values are always null, and the keys are what cancelPendingRequests works on.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;

    public NH_Fragment_GridView(){
        // init sets offset again, so the value here only matters before onActivityCreated.
        offset = NH_BackendSettings.POSTLIMIT;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        Log.e(getClass().getName(), "NH_Fragment_GridView - onAttach");
        //get spicemanager
        spiceManager = ((MainActivity)activity).getSpiceManager();
        mainAct = (MainActivity) activity;
        //set the map for storing the pending requests
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(getClass().getName(), "NH_Fragment_GridView - onCreateView");
        View rootView = inflater.inflate(R.layout.main_gridview, container, false);
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        gridview = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridview);

        relativelayout_teaser = (RelativeLayout) inflater.inflate(R.layout.teaser_layout, null, false);
        relativelayout_teaser.setVisibility(View.GONE);
        gridview.addHeaderView(relativelayout_teaser);

        mViewPager = (NH_ResizablePagerView) relativelayout_teaser.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator)relativelayout_teaser.findViewById(R.id.indicator);

        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(getClass().getName(), "NH_Fragment_GridView !---------------------- onActivityCreated ----------------------");
        init(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Bundle savedInstanceState){
        Log.e(getClass().getName(), "NH_Fragment_GridView !---------------------- init ----------------------");
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()

                                .scrollDistance(0.5f)
                                .headerTransformer(new NH_CustomisedHeaderTransformer())
                                .build()
                )
                .theseChildrenArePullable(R.id.dynamicgridview, R.id.gridview, R.id.scrollview,android.R.id.empty)
                .listener(this)
                .setup(mPullToRefreshLayout);

        // The cast holds because the NH_CustomisedHeaderTransformer passed to the options above is
        // the one the layout returns.
        NH_CustomisedHeaderTransformer headerTransformer = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
        headerTransformer.setPullText(mainAct.getLang().pullToRefresh);
        headerTransformer.setRefreshingText(mainAct.getLang().loading);
        headerTransformer.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
        headerTransformer.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
        headerTransformer.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

        tapGestureDetector = new GestureDetector(mainAct, new TapGestureListener());
        // The listener returns false so the ViewPager still receives the touch and can swipe,
        // while the gesture detector only watches for single taps.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent evt) {
                v.performClick();
                tapGestureDetector.onTouchEvent(evt);
                return false;
            }
        });

        // The action bar is written only on a fresh start; after recreation from saved state it is
        // left as it was.
        if(savedInstanceState == null){
            //write header
            NH_FragmentUtil.updateActionBar(mainAct, mainAct.getMainActivityContext(), mainAct.getSupportActionBar(), "", mainAct.getLogoBitmap());
        }

        // Paging state is reset before loadContent so a recreated view starts again after the
        // first page.
        allItemsLoaded = false;
        isLoading= false;
        offset = NH_BackendSettings.POSTLIMIT;

        loadContent();


        Log.e(getClass().getName(), "---------------------- onCreateView ----------------------");
        if(teaserResults != null){
            Log.e(getClass().getName(), "---------------------- onCreateView teaserResults != null ----------------------");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(getClass().getName(), "!---------------------- onSaveInstanceState ----------------------");

    }



    /**
     * Reads only local cache files and makes no network call. Each failed read is printed and
     * skipped, leaving that part of the screen as it was. Only the teaser file is checked for
     * existence first; a missing grid cache file surfaces as a FileNotFoundException, which the
     * IOException catch handles.
     */
    private void loadContent(){
        Log.e(getClass().getName(), "---------------------- loadContent ----------------------");
        //get teaser data
        //check for cached data
        File cachedFile;

        cachedFile = NH_TeaserRequest.getNHCacheFile(mainAct.getApplicationContext());
        if(cachedFile.exists()){
            try {
                ObjectMapper json = new ObjectMapper();
                teaserResults = json.readValue(cachedFile, NH_TeaserResult.class);
                // The teaser is set before the grid content, so a teaser failure does not stop the
                // grid from loading.
                setTeaserContent(teaserResults);

            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // homescreentype "1" means a recent or popular list; any other value loads home presets. A
        // sorttype other than "recent" or "popular" loads no grid at all.
        if(mainAct.getSettings().settings.homescreentype.equals("1")){
            //sort type : recent || popular
            if(mainAct.getSettings().settings.sorttype.equals("recent")){
                cachedFile = NH_RecentRequest.getNHCacheFile(mainAct.getApplicationContext());
                try {
                    ObjectMapper json = new ObjectMapper();
                    recentPopularResults = json.readValue(cachedFile, NH_MostPopularResult.class);
                    setMostPopularOrRecentContent(recentPopularResults);

                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if(mainAct.getSettings().settings.sorttype.equals("popular")){
                cachedFile = NH_MostPopularRequest.getNHCacheFile(mainAct.getApplicationContext());
                try {
                    ObjectMapper json = new ObjectMapper();
                    recentPopularResults = json.readValue(cachedFile, NH_MostPopularResult.class);
                    setMostPopularOrRecentContent(recentPopularResults);

                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            cachedFile = NH_HomePresetsRequest.getNHCacheFile(mainAct.getApplicationContext());
            try {
                ObjectMapper json = new ObjectMapper();
                // homePresetsResults is only replaced when the read succeeds, so a failed read
                // keeps any earlier presets.
                homePresetsResults = json.readValue(cachedFile, NH_HomePresetsResult.class);

                setContent(homePresetsResults);

            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Overwrites the presets cache file with the in-memory presets so a deletion survives the next
     * loadContent. It uses getActivity, so it must be called while the fragment is attached.
     */
    private void saveHomePresets(){
        ObjectMapper json = new ObjectMapper();

        File cachedFile = NH_HomePresetsRequest.getNHCacheFile(getActivity().getApplicationContext());

        try {
            json.writeValue(cachedFile, homePresetsResults);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public String getFragmentTag(){
        return NH_Fragment_GridView.TAG;
    }

    /**
     * Stops the teaser rotation before loading, and setTeaserContent restarts it when teaser data
     * is present. Paging starts over after the first page, as in onRefreshStarted.
     */
    public void reloadData(){

        Log.e(getClass().getName(), "NH_Fragment_GridView - reloadData");
        // The timer is stopped before loadContent, because setTeaserContent starts a new one only
        // when teaser items exist.
        stopTeaserTimer();
        allItemsLoaded = false;
        offset = NH_BackendSettings.POSTLIMIT;
        // Requests still in flight are cancelled so a page from before the reload cannot be
        // appended after it.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
        loadContent();
    }


    public void setRefreshComplete(){
        // Closes the pull-to-refresh indicator for callers outside this fragment.
        mPullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public void onRefreshStarted(View view) {
        offset = NH_BackendSettings.POSTLIMIT;
        MainActivity.cancelPendingRequests(fragmentPendingRequests);

        mainAct.reloadSettingsAndCategories();
        mainAct.reloadData();
        mPullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Routes a dog-ear tap by item type. CAT opens ARTICLE with the post id and request type.
     * FACEBOOK opens POST at position 0 with empty content. EVENTS opens EVENT_DETAIL. Any other
     * type builds the Bundle and does nothing.
     */
    public void dogearClicked(NH_GridData_Item item) {
        Bundle args = new Bundle();

        if (item.getType().equals(NH_InternalLinkEnum.CAT)) {

            args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.getPostId());
            args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, item.getRequestType());
            ((MainActivity) getActivity()).switchToContent(NH_InternalLinkEnum.ARTICLE, args, item.getTitle(), false);

        } else if (item.getType().equals(NH_InternalLinkEnum.FACEBOOK)) {

                args.putString(NH_FragmentUtil.ARGS_TITLE, item.getTitle());
                args.putString(NH_FragmentUtil.ARGS_FACEBOOK_CONTENT, "");
                args.putInt(NH_FragmentUtil.ARGS_FACEBOOK_POS, 0);
                ((MainActivity)getActivity()).switchToContent(NH_InternalLinkEnum.POST,args, item.getTitle(), false);

        } else if (item.getType().equals(NH_InternalLinkEnum.EVENTS)) {

            args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.getPostId());
            args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, item.getRequestType());
            ((MainActivity)getActivity()).switchToContent(NH_InternalLinkEnum.EVENT_DETAIL,args, item.getTitle(), false);

        }
    }

    /**
     * First checks whether the entry at pos still has the given id. If it does not, for example
     * because pos is 2 but that entry now sits at index 1, the loop scans the whole list for the
     * id. Only the cached results and the file change here; this method does not touch
     * dynamicGridDataArray.
     */
    public void deleteHomePresetsEntry(int pos, String id){
        //remove datas
        Log.i(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------delete Item " + pos);
        if(homePresetsResults.homepresets.items.get(pos).id.equals(id)){
            homePresetsResults.homepresets.items.remove(pos);
        } else {
            for(int i = 0; i < homePresetsResults.homepresets.items.size(); i++){
                if(homePresetsResults.homepresets.items.get(i).id.equals(id)){
                    homePresetsResults.homepresets.items.remove(i);
                }
            }
        }
        saveHomePresets();
    }


    /**
     * Copies each preset into a grid item and replaces the grid's adapter, click listener and
     * scroll listener. Clicks pass the item's id as the entity id, whereas
     * setMostPopularOrRecentContent passes the post id.
     */
    private void setContent(NH_HomePresetsResult results){

        dynamicGridDataArray = new ArrayList<NH_GridData_Item>();
        for(NH_HomePresetsResult.ContentItem item : results.items()) {
            dynamicGridDataArray.add(new NH_GridData_Item(item.title, item.id, item.post_id, item.img, item.timestamp, item.type, item.publish_timestamp, item.allowRemove, item.url, item.article_type));
        }

        // The two booleans are passed in the opposite order from the call in
        // setMostPopularOrRecentContent.
        dynamicGridAdapter = new NH_GridData_HomePresets_Adapter(gridview, getActivity(), 0, dynamicGridDataArray, mainAct, this, false, true);


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(!inEditMode) {
                    NH_GridData_Item item;
                    // GridViewWithHeaderAndFooter already takes the teaser header row off the
                    // clicked position, so it is the adapter position.
                    item = (NH_GridData_Item) dynamicGridAdapter.getItem(position);

                    Log.i(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------ITEM_CLICKED " + item.getId());
                    Bundle args = new Bundle();
                    args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.getId());
                    args.putString(NH_FragmentUtil.ARGS_URL, item.getUrl());
                    args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, item.getRequestType());
                    args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, item.getTitle());
                    args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_DATE, item.getPublishTimestamp());
                    args.putString(NH_FragmentUtil.ARGS_IMAGE_URL, item.getImageUrl());
                    ((MainActivity) getActivity()).switchToContent(item.getType(), args, item.getTitle(), false);
                }
            }
        });

        gridview.setAdapter(dynamicGridAdapter);
        // The adapter also serves as the grid's scroll listener, so scroll handling belongs to it.
        gridview.setOnScrollListener(dynamicGridAdapter);
        mPullToRefreshLayout.setRefreshComplete();


    }


    /**
     * Builds the first page of the recent or popular grid from the cached result. gridDataArray is
     * the same list that RecentRequestListener appends to, so the adapter sees later pages after
     * notifyDataSetChanged.
     */
    private void setMostPopularOrRecentContent(NH_MostPopularResult results){

        gridDataArray = new ArrayList<NH_GridData_Item>();
        for(NH_MostPopularResult.ContentItem item : results.items()) {
            gridDataArray.add(new NH_GridData_Item(item.title, item.id, item.post_id, item.img, item.timestamp, item.type, item.publish_timestamp, item.allowRemove, item.url, item.article_type));
        }

        gridAdapter = new NH_GridData_Adapter(gridview, getActivity(), 0, gridDataArray, mainAct, this, true, false);

        Log.i(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------gridDataArray " + gridDataArray.size());


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Log.i(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------ITEM_CLICKED " + position);
                if(!inEditMode) {
                    NH_GridData_Item item;
                    // The adapter position, as in setContent.
                    item = (NH_GridData_Item) gridAdapter.getItem(position);

                    Log.i(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------ITEM_CLICKED " + item.getPostId());
                    Bundle args = new Bundle();
                    // Unlike the presets grid, the entity id here is the post id.
                    args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.getPostId());
                    args.putString(NH_FragmentUtil.ARGS_URL, item.getUrl());
                    args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, item.getRequestType());
                    args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, item.getTitle());
                    args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_DATE, item.getPublishTimestamp());
                    args.putString(NH_FragmentUtil.ARGS_IMAGE_URL, item.getImageUrl());
                    ((MainActivity) getActivity()).switchToContent(item.getType(), args, item.getTitle(), false);
                }
            }
        });

        gridview.setAdapter(gridAdapter);
        gridview.setOnScrollListener(gridAdapter);
        mPullToRefreshLayout.setRefreshComplete();


    }


    @SuppressLint("NewApi")
    private void setTeaserContent(NH_TeaserResult results){
        Log.e(getClass().getName(), "---------------------- setTeaserContent ----------------------");
        if(results.teaser.items != null && results.teaser.items.size() > 0) {

            ArrayList<NH_TeaserData_Item> dataArray = new ArrayList<NH_TeaserData_Item>();
            for(NH_TeaserResult.ContentItem item : results.items()) {
                dataArray.add(new NH_TeaserData_Item(item.title, item.id, item.cat_id, item.img, item.post_ts, item.type));
            }

            Log.e(getClass().getName(), "---------------------- show setTeaserContent ----------------------");

            mPageAdapter = new NH_PageAdapter(mainAct, dataArray);

            if(mViewPager!=null){
                mViewPager.setAdapter(mPageAdapter);
            }

            setViewPagerIndicator();

            relativelayout_teaser.setVisibility(View.VISIBLE);
            startTeaserTimer();

        } else {
            Log.e(getClass().getName(), "---------------------- hide setTeaserContent ----------------------");
            relativelayout_teaser.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running timer before creating a new one, so calls from both setTeaserContent and
     * onResume do not leave two timers turning pages. The first turn comes after 5000 ms, then
     * every 5000 ms.
     */
    private void startTeaserTimer(){
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 5000, 5000);
    }

    /**
     * Clears the reference after cancelling so repeated calls are harmless and startTeaserTimer
     * sees no old timer.
     */
    private void stopTeaserTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Binds the indicator to the pager and converts the sizes from dp to pixels. For example, at
     * density 2.0 the radius is 10 px and the stroke is 4 px. Unfilled dots use color1 and the
     * current dot uses color2.
     */
    private void setViewPagerIndicator(){

        indicator.setViewPager(mViewPager);

        final float density = getResources().getDisplayMetrics().density;

        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setRadius(5 * density);
        indicator.setPageColor(Color.parseColor(mainAct.getColors().getColor1()));
        indicator.setFillColor(Color.parseColor(mainAct.getColors().getColor2()));
        indicator.setStrokeColor(Color.parseColor(mainAct.getColors().getColor1()));
        indicator.setStrokeWidth(2 * density);

    }

    /**
     * Sends a request only when the list size, minus emptyCell_teaser_num, is a multiple of
     * POSTLIMIT, which is taken to mean the last page came back full. With a POSTLIMIT of 10, a
     * list of 20 items triggers a request, while 25 items means the last page was short and
     * nothing is sent. An empty list also passes, since 0 is a multiple.
     */
    public void loadMoreContent(){
        if(!isLoading && !allItemsLoaded) {

            if((gridDataArray.size()-emptyCell_teaser_num) % NH_BackendSettings.POSTLIMIT == 0) {
                isLoading = true;
                System.out.println("!---------------------- loadMoreContent isLoading----------------------" + String.valueOf(offset));

                //public home presets or recent/most popular list
                if(mainAct.getSettings().settings.homescreentype.equals("1")){

                    //sort type : recent || popular

                    if (mainAct.getSettings().settings.sorttype.equals("recent")){

                        NH_RecentRequest spiceRequest = new NH_RecentRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), String.valueOf(offset));
                        // Serves a cached result for this request when one exists and has not
                        // expired under the RECENT duration; otherwise it loads from the network.
                        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(spiceRequest, spiceRequest.createCacheKey(), NH_BackendSettings.RECENT.cacheDuration(), new RecentRequestListener());

                        // Recorded so reloads, refreshes and onDestroyView can cancel it through
                        // MainActivity.cancelPendingRequests.
                        fragmentPendingRequests.put(spiceRequest, null);

                    } else if (mainAct.getSettings().settings.sorttype.equals("popular")){
                        NH_MostPopularRequest spiceRequest = new NH_MostPopularRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), String.valueOf(offset));
                        // Popular requests reuse RecentRequestListener because both return
                        // NH_MostPopularResult.
                        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(spiceRequest, spiceRequest.createCacheKey(), NH_BackendSettings.MOSTPOPULAR.cacheDuration(), new RecentRequestListener());

                        fragmentPendingRequests.put(spiceRequest, null);
                    }

                } else {
                    // Home presets have no paging, so the flag is cleared at once and no request
                    // is sent.
                    isLoading = false;
                }
            }
        }
    }

    /**
     * Shared by recent and popular requests; it updates this fragment's paging state and lists.
     */
    private final class RecentRequestListener implements RequestListener<NH_MostPopularResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            if (e instanceof NoNetworkException) {
                Toast.makeText(NH_Fragment_GridView.this.mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }

            isLoading = false;
        }

        @Override
        public void onRequestSuccess(NH_MostPopularResult results) {

            isLoading = false;
            if (results != null) {

                if(results.articles.error.error_code == 0){
                    offset = offset + NH_BackendSettings.POSTLIMIT;
                    recentPopularResults.items().addAll(results.items());

                    for(NH_MostPopularResult.ContentItem item : results.items()) {
                        gridDataArray.add(new NH_GridData_Item(item.title, item.id, item.post_id, item.img, item.timestamp, item.type, item.publish_timestamp, item.allowRemove, item.url, item.article_type));
                    }
                    gridAdapter.notifyDataSetChanged();
                } else if(results.articles.error.error_code == 36){
                    allItemsLoaded = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e(getClass().getName(), "!---------------------- onResume ----------------------");
        // The timer is restarted only when the teaser is showing, which happens only after teaser
        // items were found.
        if(relativelayout_teaser.getVisibility() == View.VISIBLE){
            startTeaserTimer();
        }
    }

    @Override
    public void onPause() {
        // Pending requests are left running while paused; only the teaser timer is stopped.
        super.onPause();
        Log.e(getClass().getName(), "!---------------------- onPause ----------------------");

        // Auto-advance stops here; onResume restarts it when the teaser is shown.
        stopTeaserTimer();
    }




    @Override
    public void onDestroyView() {

        Log.e(getClass().getName(), "!---------------------- onDestroyView ----------------------");
        // Requests are cancelled and the timer stopped before the views go away, since both
        // listener callbacks and timer ticks work on this fragment's views and lists.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
        stopTeaserTimer();
        super.onDestroyView();
    }



    /**
     * Runs on the Timer's own thread and posts the page change to the UI thread, because views
     * must only be changed there. Pages wrap around: with 3 pages and page 2 showing, the next
     * page is 3, which is at least the count, so it goes back to 0. The change scrolls smoothly.
     */
    class MyTimerTask extends TimerTask {
        public void run() {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    int currentPage = mViewPager.getCurrentItem();
                    int nextPage = currentPage + 1;
                    if(nextPage >= mPageAdapter.getCount()){
                        nextPage = 0;
                    }

                    if(mViewPager!=null){
                        mViewPager.setCurrentItem(nextPage, true);
                    }
                }
            });
        }
    }

    /**
     * Opens the teaser item on the pager's current page after a confirmed single tap, one that is
     * not part of a double tap. The index matches the page because setTeaserContent built the
     * pages from teaserResults.items() in order. The tap is reported as handled even when there is
     * no teaser data.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){

            int index = mViewPager.getCurrentItem();
            Log.d(getClass().getName(), "headerArray: "+index);
            if(teaserResults != null){
                // Besides the id and type, the Bundle carries the mail subject and receiver, the
                // URL and the display fields, so the target screen can use whichever fit the
                // item's type.
                NH_TeaserResult.ContentItem dataItem = teaserResults.items().get(index);

                Bundle args = new Bundle();

                args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, dataItem.id);
                args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, dataItem.article_type);

                args.putString(NH_FragmentUtil.ARGS_MAIL_SUBJECT, dataItem.subject);
                args.putString(NH_FragmentUtil.ARGS_MAIL_RECEIVER, dataItem.receiver);
                args.putString(NH_FragmentUtil.ARGS_URL, dataItem.url);
                args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, dataItem.title);
                args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_DATE, dataItem.post_ts);
                args.putString(NH_FragmentUtil.ARGS_IMAGE_URL, dataItem.img);

                ((MainActivity)getActivity()).switchToContent(dataItem.type, args, dataItem.title, false);
            }
            return true;
        }
    }


}
