package com.daltevel.cutout;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_FacebookRequest;
import com.daltevel.cutout.Results.NH_FacebookResult;
import com.daltevel.cutout.adapters.NH_GridData_FacebookAdapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The Facebook feed in a grid under sticky time headers: the cache file first, then the backend.
 * A tap shows the post in NH_SubFragment_Detail, which gets the whole feed as JSON and the post's
 * index in it.
 */
public class NH_SubFragment_Facebook extends NH_SubFragments implements NH_Fragment {

    public static final String TAG = "com.nebelhorn.daltevel.NH_SubFragment_Facebook";

    /**
     * The feed's created_time, parsed as NH_SubFragment_Detail parses it.
     */
    private static final String CREATED_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

    private MainActivity mainAct;
    private StickyGridHeadersGridView gridview;
    private String contentTitle;

    /**
     * The feed as shown, in grid order, so a grid position is also an index into its items.
     */
    private NH_FacebookResult facebookResults;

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

        contentTitle = getArguments().getString(NH_FragmentUtil.ARGS_TITLE);
        this.setActionBarTitle(contentTitle);

        View view = inflater.inflate(R.layout.fragment_facebook, container, false);
        gridview = (StickyGridHeadersGridView) view.findViewById(R.id.gridview);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // StickyGridHeadersGridView hands on the position in the adapter's item list, which
                // is the index into facebookResults.items() that the detail view reads.
                String facebookContent = "";
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    facebookContent = mapper.writeValueAsString(facebookResults);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bundle args = new Bundle();
                args.putString(NH_FragmentUtil.ARGS_FACEBOOK_CONTENT, facebookContent);
                args.putInt(NH_FragmentUtil.ARGS_FACEBOOK_POS, position);
                mainAct.switchToContent(NH_InternalLinkEnum.POST, args, contentTitle, false);
            }
        });

        loadContent();
    }

    private void loadContent() {

        NH_FacebookResult cached = MainActivity.readCache(NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext()), NH_FacebookResult.class);
        if (cached != null) {
            setContent(cached);
        }

        // The feed has no changes flag, so it is always asked for in full, as the detail view does.
        NH_FacebookRequest facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
        Log.e(getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(facebookRequest, facebookRequest.createCacheKey(), NH_BackendSettings.FACEBOOK.cacheDuration(), new FacebookRequestListener());
        fragmentPendingRequests.put(facebookRequest, null);
    }

    // ============================================================================================
    // INNER CLASS
    // ============================================================================================
    private final class FacebookRequestListener implements RequestListener<NH_FacebookResult> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mainAct.showNetworkError(e);
        }

        @Override
        public void onRequestSuccess(NH_FacebookResult results) {
            if (results != null) {
                if (results.social.error.error_code == 0) {
                    // Drop the items without a message
                    for (int j = 0; j < results.items().size(); j++) {
                        if (results.items().get(j).message.equals("")) {
                            results.items().remove(j);
                            j--;
                        }
                    }
                    MainActivity.writeCache(NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext()), results);
                    setContent(results);
                } else {
                    Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setContent(NH_FacebookResult results) {

        // Newest first, in the result itself, so each time header claims one run of posts and the
        // JSON handed to the detail view has the grid's order.
        Collections.sort(results.items(), new Comparator<NH_FacebookResult.ContentItem>() {
            @Override
            public int compare(NH_FacebookResult.ContentItem lhs, NH_FacebookResult.ContentItem rhs) {
                return Long.valueOf(createdTime(rhs)).compareTo(createdTime(lhs));
            }
        });
        facebookResults = results;

        ArrayList<NH_GridData_FacebookItem> dataArray = new ArrayList<NH_GridData_FacebookItem>();
        ArrayList<Long> times = new ArrayList<Long>();
        for (NH_FacebookResult.ContentItem item : results.items()) {
            dataArray.add(new NH_GridData_FacebookItem(item.message, item.picture(), item.created_time, item.id));
            times.add(createdTime(item));
        }

        ArrayList<NH_GridData_HeaderItem> headerArray = NH_SubFragment_Grid.createTimeHeaders(mainAct.getLang(), times, System.currentTimeMillis());

        NH_GridData_FacebookAdapter adapter = new NH_GridData_FacebookAdapter(mainAct, 0, dataArray, headerArray, mainAct);
        gridview.setAdapter(adapter);
        gridview.setOnScrollListener(adapter);
    }

    /**
     * Milliseconds since the epoch. A created_time that does not parse counts as 0, the oldest.
     */
    private static long createdTime(NH_FacebookResult.ContentItem item) {
        try {
            return new SimpleDateFormat(CREATED_TIME_FORMAT, Locale.GERMANY).parse(item.created_time).getTime();
        } catch (ParseException e) {
            return 0;
        }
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
