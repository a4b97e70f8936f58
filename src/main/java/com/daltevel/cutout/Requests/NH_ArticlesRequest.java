/*
 * Loads a list of articles for articleId, either the first page or a further page after a given
 * post, and maps the JSON to an NH_ArticlesResult. An empty limit selects the two-argument
 * ARTICLES URL; any other limit selects the URL that also carries limit, post_id and post_ts. The
 * reply then goes through trimming, U+FEFF removal, parseString and the container-tag fallback.
 * The static helpers keep one nh_cache file per articleId.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_ArticlesResult;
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
 * Articles reads all articles from json {@link NH_ArticlesResult}
 * 
 * @see NH_ArticlesResult
 * 
 */
public class NH_ArticlesRequest extends SpringAndroidSpiceRequest<NH_ArticlesResult> {

    private String unixTime;
    private String articleId;
    /**
     * An empty string, not null, marks the initial request; limit.equals is called on it, so it
     * must not be null.
     */
    private String limit;// LIMIT, default ""
    private String post_id;// POST_ID, default ""
    private String post_ts;// POST_TS default ""

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_ArticlesRequest(String unixTime, String articleId) {
        // Fills the three paging fields with "" so loadDataFromNetwork takes the initial-list
        // branch and the cache key has no suffix.
        this(unixTime, articleId, "", "", "");
    }

    public NH_ArticlesRequest(String unixTime, String articleId, String limit, String post_id, String post_ts) {
        super(NH_ArticlesResult.class);
        this.unixTime = unixTime;
        this.articleId = articleId;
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
    public NH_ArticlesResult loadDataFromNetwork() throws Exception {
        String responseString;

        // Article list without limit "initial"
        if (limit.equals("")) {
            // Which URL overload runs depends only on limit, so post_id and post_ts are ignored
            // whenever limit is empty.
            responseString = getRestTemplate().getForObject(NH_BackendSettings.ARTICLES.url(unixTime, articleId), String.class);

            // Load more part of article list
        } else {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.ARTICLES.url(unixTime, articleId, limit, post_id, post_ts), String.class);
        }

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_ArticlesResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // Keeps the last container found. If none is found, the text is unchanged and the
            // retry parse returns null again.
            while (matcher.find()) {
                responseString = matcher.group(1);
            }

            results = parseString(responseString);
        }

        return results;
    }

    private NH_ArticlesResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_ArticlesResult results = null;
        try {
            // Any IOException from readValue is printed and returned as null, which is the signal
            // for the fallback in loadDataFromNetwork.
            results = mapper.readValue(responseString, NH_ArticlesResult.class);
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
        // The key ignores unixTime. A load-more page has a key of its own, so it is not merged
        // with a pending request for the initial list.
        return "NH_ArticlesRequest" + articleId + (limit.equals("") ? "" : "_" + limit + "_" + post_id + "_" + post_ts);
    }

    public static final String createNHCacheKey(String articleId) {
        // Takes only articleId, so the initial list and every load-more page map to the same file:
        // articleId "7" gives "NH_ArticlesResult7.json".
        return "NH_ArticlesResult" + articleId + ".json";
    }

    public static final File getNHCacheFile(Context context, String articleId) {
        // Creates the nh_cache directory if it is missing; the returned file may not exist yet.
        return NH_Cache.getNHCacheFile(context, createNHCacheKey(articleId));
    }
}
