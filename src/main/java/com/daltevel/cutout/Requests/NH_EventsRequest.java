/*
 * Loads the event list, either the first page or a further page after a given post, and maps the
 * JSON to an NH_EventsResult. An empty limit selects the one-argument EVENTS URL; any other limit
 * selects the URL that also carries limit, post_id and post_ts. The text then goes through
 * trimming, U+FEFF removal, parseString and the container-tag fallback. Both cache keys are fixed
 * strings, so every events request, whatever the page, shares them.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_EventsResult;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_RetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Events reads all events from json {@link NH_EventsResult}
 * 
 * @see NH_EventsResult
 * 
 */
public class NH_EventsRequest extends SpringAndroidSpiceRequest<NH_EventsResult> {

    private String unixTime;
    /**
     * An empty string marks the initial request and must not be null, since loadDataFromNetwork
     * calls limit.equals.
     */
    private String limit;// LIMIT, default ""
    private String post_id;// POST_ID, default ""
    private String post_ts;// POST_TS default ""

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_EventsRequest(String unixTime) {
        // Passes "" for all three paging fields so the initial-list URL is used.
        this(unixTime, "", "", "");
    }

    public NH_EventsRequest(String unixTime, String limit, String post_id, String post_ts) {
        super(NH_EventsResult.class);
        this.unixTime = unixTime;
        this.limit = limit;
        this.post_id = post_id;
        this.post_ts = post_ts;
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public NH_EventsResult loadDataFromNetwork() throws Exception {

        String responseString;
        // Event list without limit "initial"
        if (limit.equals("")) {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.EVENTS.url(unixTime), String.class);

            // Load more part of event list
        } else {
            // post_id and post_ts reach the server only on this branch.
            responseString = getRestTemplate().getForObject(NH_BackendSettings.EVENTS.url(unixTime, limit, post_id, post_ts), String.class);
        }

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_EventsResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            while (matcher.find()) {
                // The last container found wins; if none is found, the retry parses the unchanged
                // text and returns null.
                responseString = matcher.group(1);
            }

            results = parseString(responseString);
        }

        return results;
    }

    private NH_EventsResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_EventsResult results = null;
        try {
            // IOExceptions from readValue, both Jackson types included, are printed and turned
            // into null.
            results = mapper.readValue(responseString, NH_EventsResult.class);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }

    // ============================================================================================
    // Caching
    // ============================================================================================

    public String createCacheKey() {
        // Unlike NH_ArticlesRequest, this adds no paging suffix, so an initial and a load-more
        // request get the same key.
        return "NH_EventsRequest";
    }

    public static final String createNHCacheKey() {
        // Always "NH_EventsRequest.json"; every page maps to this one file.
        return "NH_EventsRequest" + ".json";
    }

    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
