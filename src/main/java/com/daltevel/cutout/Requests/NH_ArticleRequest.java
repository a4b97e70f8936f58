/*
 * Fetches one article with a GET to the ARTICLE URL built from unixTime, articleId and
 * requestType, and maps the JSON to an NH_ArticleResult. The body is read as text, trimmed and
 * cleared of U+FEFF, then parsed. A null parse leads to a second attempt on the last piece found
 * between the JSON container tags. The static helpers map articleId to a file in the nh_cache
 * directory via NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_ArticleResult;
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
 * Article reads an article from json {@link NH_ArticleResult}
 * 
 * @see NH_ArticleResult
 * 
 */
public class NH_ArticleRequest extends SpringAndroidSpiceRequest<NH_ArticleResult> {

    private String unixTime;
    private String articleId;
    private String requestType;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_ArticleRequest(String unixTime, String articleId, String requestType) {
        super(NH_ArticleResult.class);
        this.unixTime = unixTime;
        this.articleId = articleId;
        this.requestType = requestType;
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public NH_ArticleResult loadDataFromNetwork() throws Exception {

        String responseString = getRestTemplate().getForObject(NH_BackendSettings.ARTICLE.url(unixTime, articleId, requestType), String.class);

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_ArticleResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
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
     * Parses the response json to extract the information.
     */
    private NH_ArticleResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_ArticleResult results = null;
        try {
            // Returns null instead of throwing for any IOException, which covers both Jackson
            // exceptions; a body that is the JSON literal null also yields null.
            results = mapper.readValue(responseString, NH_ArticleResult.class);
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
        // Keyed on articleId only; unixTime and requestType do not change it.
        return "NH_ArticleRequest" + articleId;
    }

    public static final String createNHCacheKey(String articleId) {
        // The prefix is NH_ArticleResult, not the class name used by createCacheKey: articleId "5"
        // gives "NH_ArticleResult5.json".
        return "NH_ArticleResult" + articleId + ".json";
    }

    public static final File getNHCacheFile(Context context, String articleId) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey(articleId));
    }
}
