/*
 * Fetches the FACEBOOK backend feed as text through RoboSpice's Spring RestTemplate and maps it to
 * an NH_FacebookResult with Jackson. loadDataFromNetwork builds the URL from unixTime and an
 * optional limit, strips byte-order marks and tries a direct parse. When that parse yields null,
 * it parses the last section found between the backend's JSON container tags. The static helpers
 * name the cache file handed to NH_Cache for this result.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_FacebookResult;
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

public class NH_FacebookRequest extends SpringAndroidSpiceRequest<NH_FacebookResult> {

    private String unixTime;
    private String limit;

    public NH_FacebookRequest(String unixTime) {
        // An empty limit means "no limit", which makes loadDataFromNetwork use the one-argument
        // URL form.
        this(unixTime, "");
    }

    public NH_FacebookRequest(String unixTime, String limit) {
        super(NH_FacebookResult.class);
        this.unixTime = unixTime;
        this.limit = limit;


        // Each request gets its own NH_RetryPolicy instance and high priority before RoboSpice
        // runs it.
        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_FacebookResult loadDataFromNetwork() throws Exception {
        String responseString;
        // limit must be non-null here; only the exact empty string selects the URL without a
        // limit.
        if (limit.equals("")) {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.FACEBOOK.url(unixTime), String.class);
        } else {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.FACEBOOK.url(unixTime, limit), String.class);
        }
        // Every U+FEFF character anywhere in the body is removed, not only a leading one, so
        // Jackson sees plain JSON text.
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_FacebookResult results = parseString(responseString);

        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // Only the last match survives the loop; with no match the string is unchanged, the
            // second parse sees the same text and null is returned.
            while (matcher.find()) {
                responseString = matcher.group(1);
            }
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * Any Jackson or IO failure is printed and swallowed, giving null, which is the signal that
     * triggers the container-tag fallback.
     */
    private NH_FacebookResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_FacebookResult results = null;

        try {
            results = mapper.readValue(responseString, NH_FacebookResult.class);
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
     * A fixed key, so requests for different unixTime or limit values share it.
     */
    public String createCacheKey() {
        return "NH_FacebookRequest";
    }
    public static final String createNHCacheKey() {
        return "NH_FacebookResult.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
