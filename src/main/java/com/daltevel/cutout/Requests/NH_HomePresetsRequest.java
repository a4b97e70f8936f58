/*
 * Downloads the HOMEPRESETS backend response for a given unixTime and maps it to
 * NH_HomePresetsResult. The body is read as a string, cleaned of U+FEFF characters and parsed with
 * Jackson. If that returns null, the text between the last pair of JSON container tags is parsed
 * instead. createNHCacheKey and getNHCacheFile give the file name used with NH_Cache for this
 * result.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_HomePresetsResult;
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

public class NH_HomePresetsRequest extends SpringAndroidSpiceRequest<NH_HomePresetsResult> {

    private String unixTime;
    /**
     * unixTime is the only URL input and is passed unchanged to HOMEPRESETS.url.
     */
    public NH_HomePresetsRequest(String unixTime) {
        super(NH_HomePresetsResult.class);
        this.unixTime = unixTime;

        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_HomePresetsResult loadDataFromNetwork() throws Exception {
        String responseString = getRestTemplate().getForObject(NH_BackendSettings.HOMEPRESETS.url(unixTime), String.class);

        responseString = responseString.trim().replace("\uFEFF", "");

        NH_HomePresetsResult results = parseString(responseString);

        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            while (matcher.find()) {
                responseString = matcher.group(1);
            }
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * A new ObjectMapper is built on each call; errors print a stack trace and yield null instead
     * of propagating.
     */
    private NH_HomePresetsResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_HomePresetsResult results = null;

        try {
            results = mapper.readValue(responseString, NH_HomePresetsResult.class);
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
     * The same key is returned for every instance, whatever its unixTime.
     */
    public String createCacheKey() {
        return "NH_HomePresetsRequest";
    }
    public static final String createNHCacheKey() {
        return "NH_HomePresetsResult.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
