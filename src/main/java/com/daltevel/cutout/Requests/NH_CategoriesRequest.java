/*
 * Loads the full category list with a GET to the CATEGORIES URL built from unixTime and maps the
 * JSON to an NH_CategoriesResult. The text is trimmed and cleared of U+FEFF before parseString. A
 * null result triggers one more parse of the last text found between the JSON container tags.
 * Since the list has no id, both cache keys are fixed strings and the static helpers point at a
 * single nh_cache file.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_CategoriesResult;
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
 * Categories reads all categories from json {@link NH_CategoriesResult}
 * 
 * @see NH_CategoriesResult
 * 
 */
public class NH_CategoriesRequest extends SpringAndroidSpiceRequest<NH_CategoriesResult> {

    /**
     * Only feeds the URL; neither cache key depends on it, so every categories request shares one
     * key whatever the time.
     */
    private String unixTime;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_CategoriesRequest(String unixTime) {
        super(NH_CategoriesResult.class);
        this.unixTime = unixTime;
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public NH_CategoriesResult loadDataFromNetwork() throws Exception {

        // The body is read as a String rather than mapped directly, so the cleanup and fallback
        // can run on the raw text first.
        String responseString = getRestTemplate().getForObject(NH_BackendSettings.CATEGORIES.url(unixTime), String.class);

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_CategoriesResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // Each find overwrites responseString, leaving the last container's content. No match
            // leaves the text as it was, and the retry returns null.
            while (matcher.find()) {
                responseString = matcher.group(1);
            }

            results = parseString(responseString);
        }

        return results;
    }

    private NH_CategoriesResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_CategoriesResult results = null;
        try {
            // Exceptions that readValue throws as IOException are printed and end as null;
            // unchecked exceptions still propagate to the caller.
            results = mapper.readValue(responseString, NH_CategoriesResult.class);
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
        return "NH_CategoriesRequest";
    }

    public static final String createNHCacheKey() {
        // Always "NH_CategoriesResult.json".
        return "NH_CategoriesResult" + ".json";
    }

    public static final File getNHCacheFile(Context context) {
        // NH_Cache creates the nh_cache directory when it is absent, but not the file.
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
