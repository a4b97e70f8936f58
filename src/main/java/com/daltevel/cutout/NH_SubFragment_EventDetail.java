/*
 * Shows one event, reading it first from its own cache file and then from the request manager.
 * onAttach takes the activity, its request manager and a fresh pending-request map. onCreateView
 * reads the event id and request type and colours the views. onViewCreated then starts
 * loadContent, which shows the cached event at once and sends a request. The request's listener
 * writes the cache and redraws through setContent. onDestroyView cancels whatever is still
 * pending, and reloadData simply runs loadContent again.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_EventRequest;
import com.daltevel.cutout.Results.NH_EventResult;
import com.daltevel.cutout.adapters.NH_EventData_Adapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Map;
import java.util.WeakHashMap;


/**
 * One event: title, date, location, picture and text. The event's cache file is shown first, then
 * the backend is asked for changes since the cached timestamp.
 */
public class NH_SubFragment_EventDetail extends NH_SubFragments implements NH_Fragment {

    public static final String TAG = "com.nebelhorn.daltevel.NH_SubFragment_EventDetail";

    private MainActivity mainAct;
    private ImageView imageView;
    private TextView titleView;
    private TextView dateView;
    private TextView locationView;
    private TextView textView;
    private String contentId;
    private String requestType;

    /**
     * Requests are the keys and the values are always null. Being weak, a key drops out once
     * nothing else holds the request, so only requests still alive get cancelled.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
    private SpiceManager spiceManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainAct = (MainActivity) activity;
        spiceManager = mainAct.getSpiceManager();
        // A new map on every attach, so requests from an earlier attachment are not tracked here.
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels outstanding requests so their listeners do not fill views that are gone.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentId = getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID);
        // The event URL calls equals on the type, so a missing one is "".
        requestType = getArguments().getString(NH_FragmentUtil.ARGS_REQUEST_TYPE, "");
        this.setActionBarTitle(getArguments().getString(NH_FragmentUtil.ARGS_TITLE));

        View view = inflater.inflate(R.layout.fragment_eventdetail, container, false);

        imageView = (ImageView) view.findViewById(R.id.imageView_event);
        titleView = (TextView) view.findViewById(R.id.textView_eventTitle);
        dateView = (TextView) view.findViewById(R.id.textView_eventDate);
        locationView = (TextView) view.findViewById(R.id.textView_eventLocation);
        textView = (TextView) view.findViewById(R.id.textView_eventText);

        // Color.parseColor throws IllegalArgumentException if a configured colour string cannot be
        // parsed.
        titleView.setTextColor(Color.parseColor(mainAct.getColors().getColorHeadline()));
        dateView.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
        locationView.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
        textView.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts here and not earlier because setContent writes into the views that
        // onCreateView has just assigned.
        loadContent();
    }

    private void loadContent() {

        NH_EventRequest eventRequest;
        NH_EventResult resultCache;

        // If the file is missing or cannot be parsed, resultCache stays null and the full event is
        // requested below.
        resultCache = MainActivity.readCache(NH_EventRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId), NH_EventResult.class);
        if (resultCache != null) {
            setContent(resultCache);
        }

        if (resultCache != null) {
            eventRequest = new NH_EventRequest(resultCache.event.timestamp, contentId, requestType);
            // Logs the URL the request will hit, built from the same three values the request
            // gets.
            Log.e(getClass().getName(), NH_BackendSettings.EVENT.url(resultCache.event.timestamp, contentId, requestType));
        } else {
            // Without a cache the reset timestamp is sent, so the whole event is asked for.
            eventRequest = new NH_EventRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
            Log.e(getClass().getName(), NH_BackendSettings.EVENT.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
        }

        // RoboSpice answers from its own cache under this key while that entry is younger than the
        // duration, otherwise from the network. The listener gets either result the same way.
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(eventRequest, eventRequest.createCacheKey(), NH_BackendSettings.EVENT.cacheDuration(), new EventRequestListener());
        // Recorded only so onDestroyView can cancel it.
        fragmentPendingRequests.put(eventRequest, null);
    }

    // ============================================================================================
    // INNER CLASS
    // ============================================================================================
    private final class EventRequestListener implements RequestListener<NH_EventResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a missing network is reported to the user. Other failures are silent.
            mainAct.showNetworkError(e);
        }

        @Override
        public void onRequestSuccess(NH_EventResult result) {
            // The view and the cache change only when changes is "1".
            if (result != null && result.event.error.error_code == 0 && result.event.changes.equals("1")) {
                // The cache is written before the view is filled, so the next loadContent sends
                // this result's timestamp. Even a first load with no cache shows nothing new
                // unless the answer has changes "1".
                MainActivity.writeCache(NH_EventRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId), result);
                NH_SubFragment_EventDetail.this.setContent(result);
            }
        }
    }

    private void setContent(NH_EventResult result) {
        NH_EventResult.SettingsWrapper event = result.event;

        titleView.setText(event.title);
        // Day, start and end date and time are turned into one readable string in the current
        // language.
        dateView.setText(NH_EventData_Adapter.makeDateHuman(mainAct.getLang(), event.day, event.start_date, event.start_time, event.end_date, event.end_time));
        locationView.setText(event.location);
        // The text comes from the backend as HTML.
        textView.setText(Html.fromHtml(event.text));

        // The first of the event's images, else its thumbnail. Without either the picture stays
        // hidden.
        String photoUrl = event.thumb;
        if (event.images != null && event.images.size() > 0) {
            photoUrl = event.images.get(0);
        }
        if (photoUrl != null && !photoUrl.equals("")) {
            // Visibility is set back explicitly because an earlier setContent may have hidden the
            // picture.
            imageView.setVisibility(View.VISIBLE);
            // Universal Image Loader fetches and sets the picture asynchronously.
            ImageLoader.getInstance().displayImage(photoUrl, imageView);
        } else {
            // GONE, not INVISIBLE, so the empty picture takes no room in the layout.
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void reloadData() {
        // Redraws from the cache file right away and sends a new request. It does not cancel a
        // request still pending from an earlier load, so both listeners may run.
        loadContent();
    }

}
