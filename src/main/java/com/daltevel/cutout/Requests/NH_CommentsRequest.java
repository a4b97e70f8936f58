/*
 * Loads the comments for one id with a GET to the COMMENTS URL built from unixTime and id, mapping
 * the JSON to an NH_CommentsResult. Whitespace and U+FEFF are removed first, then parseString
 * runs. On a null result, a second parse runs on the last text found between the JSON container
 * tags. The static helpers give each id its own file in the nh_cache directory.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_CommentsResult;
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
 * comments reads all comments from json {@link NH_CommentsResult}
 * 
 * @see NH_CommentsResult
 * 
 */
public class NH_CommentsRequest extends SpringAndroidSpiceRequest<NH_CommentsResult> {

    private String unixTime;
    /**
     * Used both in the URL and in each cache key, whereas unixTime is used only in the URL.
     */
    private String id;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_CommentsRequest(String unixTime, String id) {
        super(NH_CommentsResult.class);
        this.unixTime = unixTime;
        this.id = id;
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public NH_CommentsResult loadDataFromNetwork() throws Exception {
        String responseString = getRestTemplate().getForObject(NH_BackendSettings.COMMENTS.url(unixTime, id), String.class);

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_CommentsResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            // The pattern and matcher are built only when the first parse fails. The reluctant
            // group makes each match end at the first end tag after its start tag, and without
            // DOTALL a container spanning lines is not found.
            Matcher matcher = pattern.matcher(responseString);
            while (matcher.find()) {
                responseString = matcher.group(1);
            }

            results = parseString(responseString);
        }

        return results;
    }

    private NH_CommentsResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_CommentsResult results = null;
        try {
            // Returns null rather than throwing when readValue raises an IOException; a body that
            // is the JSON literal null also gives null.
            results = mapper.readValue(responseString, NH_CommentsResult.class);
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
        return "NH_CommentsRequest" + id;
    }

    public static final String createNHCacheKey(String id) {
        // The prefix is NH_CommentsResult, distinct from NH_AddCommentRequest's file prefix: id
        // "42" gives "NH_CommentsResult42.json".
        return "NH_CommentsResult" + id + ".json";
    }

    public static final File getNHCacheFile(Context context, String id) {
        // The nh_cache directory is created here when it is missing.
        return NH_Cache.getNHCacheFile(context, createNHCacheKey(id));
    }
}
