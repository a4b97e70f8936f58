/*
 * Loads the RECENT backend list for a unixTime, optionally from an offset, and maps it to
 * NH_MostPopularResult, the same result type the most-popular request uses. The text reply is
 * trimmed, stripped of U+FEFF and parsed with Jackson. If that fails, the content of the last
 * container-tag pair is parsed. The static helpers give this request's own cache file name through
 * NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_MostPopularResult;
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

public class NH_RecentRequest extends SpringAndroidSpiceRequest<NH_MostPopularResult> {

    private String unixTime;
    private String offset;

    public NH_RecentRequest(String unixTime) {
        // An empty offset selects RECENT.url(unixTime) with no offset.
        this(unixTime, "");
    }

    public NH_RecentRequest(String unixTime, String offset) {
        super(NH_MostPopularResult.class);
        this.unixTime = unixTime;
        this.offset = offset;


        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_MostPopularResult loadDataFromNetwork() throws Exception {
        String responseString;
        // Only the exact empty string skips the offset; offset must be non-null.
        if (offset.equals("")) {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.RECENT.url(unixTime), String.class);
        } else {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.RECENT.url(unixTime, offset), String.class);
        }
        // Removes U+FEFF characters anywhere in the body so Jackson does not fail on them.
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_MostPopularResult results = parseString(responseString);

        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // The lazy group stops at the first end tag; with tags S and E, the body S[1]E S[2]E
            // ends the loop holding [2].
            while (matcher.find()) {
                responseString = matcher.group(1);
            }
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * Failures print a stack trace and return null; the result is not checked further here.
     */
    private NH_MostPopularResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_MostPopularResult results = null;

        try {
            results = mapper.readValue(responseString, NH_MostPopularResult.class);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * One key for all instances, whatever their unixTime or offset.
     */
    public String createCacheKey() {
        return "NH_RecentRequest";
    }
    /**
     * This cache file name is separate from the most-popular one even though both hold
     * NH_MostPopularResult.
     */
    public static final String createNHCacheKey() {
        return "NH_RecentResult.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
