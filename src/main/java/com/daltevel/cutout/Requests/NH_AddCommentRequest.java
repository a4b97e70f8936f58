/*
 * Posts a URL-encoded comment form through RoboSpice's Spring Android request and maps the reply
 * to an NH_AddCommentResult. loadDataFromNetwork sends bodyParameters to the ADDCOMMENT URL built
 * from unixTime and id, cleans the text and calls parseString. If that yields null, it cuts out
 * the text between the JSON container tags and parses once more. The static key helpers name a
 * file in the nh_cache directory that NH_Cache manages.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_AddCommentResult;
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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * addcomment posts a comment and reads the result from json {@link NH_AddCommentResult}
 * 
 * @see NH_AddCommentResult
 * 
 */
public class NH_AddCommentRequest extends SpringAndroidSpiceRequest<NH_AddCommentResult> {

    private String unixTime;
    private String id;
    /**
     * Held as passed, not copied, so the caller's map at the time the request runs is what gets
     * encoded.
     */
    private MultiValueMap<String, String> bodyParameters;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    public NH_AddCommentRequest(String unixTime, String id, MultiValueMap<String, String> bodyParameters) {
        super(NH_AddCommentResult.class);
        this.unixTime = unixTime;
        this.id = id;
        this.bodyParameters = bodyParameters;
        // Every request of this kind gets its own NH_RetryPolicy instance and PRIORITY_HIGH.
        this.setRetryPolicy(new NH_RetryPolicy());
        this.setPriority(PRIORITY_HIGH);
    }

    // ============================================================================================
    // Network
    // ============================================================================================

    @Override
    public NH_AddCommentResult loadDataFromNetwork() throws Exception {

        HttpHeaders headers = new HttpHeaders();
        headers.add("Connection", "close");
        // The form converter replaces this Content-Length with the byte length of the encoded
        // form body when it writes the body.
        headers.add("Content-Length", String.valueOf(bodyParameters.toString().getBytes().length));
        // With this content type, Spring's form converter writes the map as name=value pairs
        // joined by '&', not as multipart.
        headers.add("Content-Type", "application/x-www-form-urlencoded");

        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(bodyParameters, headers);

        String responseString = getRestTemplate().postForObject(NH_BackendSettings.ADDCOMMENT.url(unixTime, id), requestEntity, String.class);

        // Remove possible Byte Order Mark
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_AddCommentResult results = parseString(responseString);

        if (results == null) {
            // Find the json object in case of stuffed output
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // The matcher scans the original text, so reassigning responseString does not disturb
            // the scan, and the last container wins: containers holding {a} and {b} leave {b}.
            // With no match the text is unchanged, the second parse fails again and null is
            // returned.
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
    private NH_AddCommentResult parseString(String responseString) {
        // Any IOException from readValue, including the two Jackson types caught first, is printed
        // and becomes null, which is what triggers the container fallback.
        ObjectMapper mapper = new ObjectMapper();
        NH_AddCommentResult results = null;
        try {
            results = mapper.readValue(responseString, NH_AddCommentResult.class);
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
        return "NH_AddCommentRequest" + id;
    }

    public static final String createNHCacheKey(String id) {
        // Unlike createCacheKey, this adds ".json" for use as a file name: id "42" gives
        // "NH_AddCommentRequest42.json".
        return "NH_AddCommentRequest" + id + ".json";
    }

    public static final File getNHCacheFile(Context context, String id) {
        // NH_Cache makes the nh_cache directory under the app cache dir if it is missing, and
        // returns the File without creating it.
        return NH_Cache.getNHCacheFile(context, createNHCacheKey(id));
    }
}
