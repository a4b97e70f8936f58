/*
 * Shows a pull-to-refresh list of events, first from a local JSON cache file and then from the
 * network through RoboSpice. loadContent displays the cached file, then requests updates using the
 * cached timestamp, or the reset timestamp when there is no usable cache. EventsRequestListener
 * writes a response to the cache file and redraws the list only when the response flags changes. A
 * pull always asks for the full data set. Issued requests are kept in a weak map and cancelled in
 * onDestroyView; tapping a row opens the event detail through MainActivity.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_EventsRequest;
import com.daltevel.cutout.Results.NH_EventsResult;
import com.daltevel.cutout.adapters.NH_EventData_Adapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NH_Fragment_EventList extends NH_SubFragments implements OnRefreshListener, NH_Fragment {

    public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_EventList";

    private MainActivity mainAct;
    private ListView list;
    private PullToRefreshLayout mPullToRefreshLayout;
    private String contentTitle;

    /**
     * Requests issued by this fragment, as keys with null values; weak keys let finished requests
     * be collected. Created in onAttach and cancelled as a batch in onDestroyView.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
    private SpiceManager spiceManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainAct = (MainActivity) activity;
        // The SpiceManager belongs to the activity; the fragment only borrows it to issue
        // requests.
        spiceManager = mainAct.getSpiceManager();
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps listeners from updating a list whose view is gone.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in contentTitle so the click listener can pass it on when opening an event.
        contentTitle = getArguments().getString(NH_FragmentUtil.ARGS_TITLE);
        this.setActionBarTitle(contentTitle);

        View view = inflater.inflate(R.layout.fragment_eventlist, container, false);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())

                .options(Options.create()
                        .scrollDistance(0.5f)
                        .headerTransformer(new NH_CustomisedHeaderTransformer())
                        .build())
                        // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set the OnRefreshListener
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);

        NH_CustomisedHeaderTransformer headerTransformer = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
        // Header texts and colours come from the activity's language and colour settings; the
        // colour strings must be parseable by Color.parseColor.
        headerTransformer.setPullText(mainAct.getLang().pullToRefresh);
        headerTransformer.setRefreshingText(mainAct.getLang().loading);

        headerTransformer.setProgressBarColor( Color.parseColor(mainAct.getColors().getColor1()));
        headerTransformer.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
        headerTransformer.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // list must be assigned before loadContent, because setListAdapter only attaches the
        // adapter when list is non-null.
        list = (ListView) view.findViewById(R.id.list);
        // The action bar is set only on a fresh creation; the content loads into each new view,
        // after list has been assigned.
        if(savedInstanceState == null) {
            NH_FragmentUtil.updateActionBar(((MainActivity) this.getActivity()), ((MainActivity) this.getActivity()).getMainActivityContext(), ((MainActivity) this.getActivity()).getSupportActionBar(), mainAct.getLang().events, ((MainActivity) this.getActivity()).getLogoBitmap());
        }
        // Content loads on every view creation, not only the first, so a recreated view is
        // refilled from cache.
        loadContent();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Looks up the row in the adapter last set by setListAdapter.
                NH_EventsResult.ContentItem item = getListAdapter().getItem(position);

                Bundle args = new Bundle();
                args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.id);
                args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE, item.type);
                // Opens the detail screen with the event's id and request type, keeping the list
                // title, without going back to the home view.
                mainAct.switchToContent(NH_InternalLinkEnum.EVENT_DETAIL, args, contentTitle, false);
            }

        });
    }

    @Override
    public void onRefreshStarted(View view) {

        // A pull ignores the cached timestamp and sends the reset timestamp, so the backend is
        // asked for the whole event set.
        NH_EventsRequest eventsRequest = new NH_EventsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
        Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        // RoboSpice returns its own cached result if it is younger than the EVENTS cache duration
        // and loads from the network otherwise; the listener handles either.
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(eventsRequest, eventsRequest.createCacheKey(), NH_BackendSettings.EVENTS.cacheDuration(), new EventsRequestListener());
        fragmentPendingRequests.put(eventsRequest, null);

        // The refresh indicator is stopped as soon as the request is issued, not when the response
        // arrives.
        mPullToRefreshLayout.setRefreshComplete();
    }

    private void loadContent() {

        NH_EventsRequest eventsRequest;
        NH_EventsResult resultCache = null;
        File file = NH_EventsRequest.getNHCacheFile(mainAct.getApplicationContext());

        // If the file is missing, resultCache stays null and the full data set is requested below.
        if (file.exists()) {

            try {
                ObjectMapper mapper = new ObjectMapper();
                resultCache = mapper.readValue(file, NH_EventsResult.class);
                // Cached events are shown right away, before any network response.
                setContent(resultCache);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // resultCache is also null when parsing failed, since readValue throws before assignment.
        // With a cached timestamp T the request carries T instead of the reset value.
        if (resultCache != null) {
            eventsRequest = new NH_EventsRequest(resultCache.events.timestamp);
            Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(resultCache.events.timestamp));
        }else{
            // no usable cache: request the full data set
            eventsRequest = new NH_EventsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
            Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        }

        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(eventsRequest, eventsRequest.createCacheKey(), NH_BackendSettings.EVENTS.cacheDuration(), new EventsRequestListener());
        fragmentPendingRequests.put(eventsRequest, null);
    }

    // ============================================================================================
    // INNER CLASS
    // ============================================================================================
    private final class EventsRequestListener implements RequestListener<NH_EventsResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a missing network gives the user a toast; other failures pass silently and
            // leave the list unchanged.
            if (e instanceof NoNetworkException) {
                Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestSuccess(NH_EventsResult result) {
            // Only a response whose changes field is "1" is saved and shown; any other value keeps
            // the current list and cache file.
            if(result != null && result.events.changes.equals("1")) {
                File file = NH_EventsRequest.getNHCacheFile(mainAct.getApplicationContext());
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Overwriting the cache file means the next loadContent sends the new
                    // timestamp.
                    mapper.writeValue(file, result);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The list is updated even if writing the cache failed.
                NH_Fragment_EventList.this.setContent(result);
            }
        }
    }

    private void setContent(NH_EventsResult content) {

        // A new adapter is built on each call and filled item by item, replacing the previous one.
        NH_EventData_Adapter adapter = new NH_EventData_Adapter(mainAct, -1);
        for (NH_EventsResult.ContentItem item : content.items()) {
            adapter.add(item);
        }
        this.setListAdapter(adapter);
    }

    private void setListAdapter(NH_EventData_Adapter adapter) {
        mAdapter = adapter;
        // Before onViewCreated list is null; the adapter is still stored and is attached only if a
        // view exists.
        if (list != null) {
            list.setAdapter(mAdapter);
        }
    }

    /**
     * The adapter most recently set; the click listener reads rows from it.
     */
    private NH_EventData_Adapter mAdapter;
    private NH_EventData_Adapter getListAdapter() {
        return mAdapter;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void reloadData() {
        // Reloading follows the same path as view creation: show the cache file, then request
        // updates.
        loadContent();
    }

}
