/*
 * Fetches an article's HTML as a raw String with a GET to the ARTICLEHTMLCONTENT URL built from
 * articleId and requestType. Unlike the JSON requests beside it, it does no byte order mark
 * stripping or parsing and returns the body as received. The static helpers map an articleId to a
 * file in the nh_cache directory through NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_RetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;

/**
 * Reads the HTML content of an article as a plain string.
 */
public class NH_ArticleHTMLContentRequest extends SpringAndroidSpiceRequest<String> {
    private String articleId;
    private String requestType;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_ArticleHTMLContentRequest(String articleId, String requestType) {
        super(String.class);
        this.articleId = articleId;
        this.requestType = requestType;
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public String loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(NH_BackendSettings.ARTICLEHTMLCONTENT.url(articleId, requestType), String.class);
    }

    // ============================================================================================
    // Caching
    // ============================================================================================

    public String createCacheKey() {
        // requestType is left out, so fetches of one article with different request types share
        // this key.
        return "NH_ArticleHTMLContentRequest" + articleId;
    }

    public static final String createNHCacheKey(String articleId) {
        // Uses the prefix NH_ArticleHTMLContent, without "Request", and a ".json" suffix:
        // articleId "5" gives "NH_ArticleHTMLContent5.json".
        return "NH_ArticleHTMLContent" + articleId + ".json";
    }

    public static final File getNHCacheFile(Context context, String articleId) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey(articleId));
    }
}
