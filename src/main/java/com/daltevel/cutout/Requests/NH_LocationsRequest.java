/*
 * Requests the LOCATIONS backend data for a unixTime, optionally with a limit, and maps it to
 * NH_LocationsResult. The response is fetched as text, trimmed, stripped of U+FEFF and parsed with
 * Jackson. If parsing fails, the last section between the JSON container tags is parsed as a
 * second try. The static helpers return the cache file name and its File through NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_LocationsResult;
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

public class NH_LocationsRequest extends SpringAndroidSpiceRequest<NH_LocationsResult> {

    private String unixTime;
    private String limit;
    /**
     * Delegates with an empty limit, which selects LOCATIONS.url(unixTime) later.
     */
    public NH_LocationsRequest(String unixTime) {
        this(unixTime, "");
    }


    public NH_LocationsRequest(String unixTime, String limit) {
        super(NH_LocationsResult.class);
        this.unixTime = unixTime;
        this.limit = limit;


        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_LocationsResult loadDataFromNetwork() throws Exception {
        String responseString;

        // Only the exact empty string skips the limit; any other value, even whitespace, goes into
        // the two-argument URL.
        if (limit.equals("")) {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.LOCATIONS.url(unixTime), String.class);
        } else {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.LOCATIONS.url(unixTime, limit), String.class);
        }
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_LocationsResult results = parseString(responseString);

        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            while (matcher.find()) {
                responseString = matcher.group(1);
            }
            // If this second parse also fails, null is returned, so callers must handle a null
            // result.
            results = parseString(responseString);
        }

        return results;
    }

    private NH_LocationsResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_LocationsResult results = null;

        try {
            results = mapper.readValue(responseString, NH_LocationsResult.class);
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
     * A constant key, so instances with different unixTime or limit values share one key.
     */
    public String createCacheKey() {
        return "NH_LocationsRequest";
    }
    /**
     * This is the file name passed to NH_Cache.getNHCacheFile.
     */
    public static final String createNHCacheKey() {
        return "NH_LocationsRequest.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
