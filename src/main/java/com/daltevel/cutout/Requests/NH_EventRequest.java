/*
 * Fetches one event with a GET to the EVENT URL built from unixTime, eventId and requestType, and
 * maps the JSON to an NH_EventResult. The body is trimmed, cleared of U+FEFF and parsed. On a null
 * result it is parsed again from the last text found between the JSON container tags. The static
 * helpers map eventId to a file in the nh_cache directory via NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_EventResult;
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
 * Event reads an event from json {@link NH_EventResult}
 * 
 * @see NH_EventResult
 * 
 */
public class NH_EventRequest extends SpringAndroidSpiceRequest<NH_EventResult> {

    private String unixTime;
    private String eventId;
    /**
     * Sent in the URL only; the cache keys use eventId alone, so different request types for one
     * event share keys.
     */
    private String requestType;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_EventRequest(String unixTime, String eventId, String requestType) {
        super(NH_EventResult.class);
        this.unixTime = unixTime;
        this.eventId = eventId;
        this.requestType = requestType;
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public NH_EventResult loadDataFromNetwork() throws Exception {

        String responseString = getRestTemplate().getForObject(NH_BackendSettings.EVENT.url(unixTime, eventId, requestType), String.class);

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_EventResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            while (matcher.find()) {
                // After the loop, responseString is the last container's content: two containers
                // holding {a} and {b} leave {b}. The matcher reads the original text, so the
                // reassignment does not affect the scan.
                responseString = matcher.group(1);
            }

            results = parseString(responseString);
        }

        return results;
    }

    private NH_EventResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_EventResult results = null;
        try {
            // Every IOException from readValue is printed and mapped to null, the value that makes
            // loadDataFromNetwork try the container text.
            results = mapper.readValue(responseString, NH_EventResult.class);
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
        return "NH_EventRequest" + eventId;
    }

    public static final String createNHCacheKey(String eventId) {
        // Both keys share the NH_EventRequest prefix, and this one adds ".json": eventId "3" gives
        // "NH_EventRequest3.json".
        return "NH_EventRequest" + eventId + ".json";
    }

    public static final File getNHCacheFile(Context context, String eventId) {
        // Ensures the nh_cache directory exists and returns the File for the key without creating
        // it.
        return NH_Cache.getNHCacheFile(context, createNHCacheKey(eventId));
    }
}
