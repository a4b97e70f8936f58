/*
 * Loads the MOSTPOPULAR backend list for a unixTime, optionally from an offset, and maps it to
 * NH_MostPopularResult. The reply is read as text, trimmed, stripped of U+FEFF and parsed with
 * Jackson. If that parse gives null, the content of the last container-tag pair is parsed instead.
 * The static helpers name the cache file and resolve it through NH_Cache.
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

public class NH_MostPopularRequest extends SpringAndroidSpiceRequest<NH_MostPopularResult> {

    private String unixTime;
    private String offset;

    public NH_MostPopularRequest(String unixTime) {
        // An empty offset means "no offset" and selects MOSTPOPULAR.url(unixTime).
        this(unixTime, "");
    }

    public NH_MostPopularRequest(String unixTime, String offset) {
        super(NH_MostPopularResult.class);
        this.unixTime = unixTime;
        this.offset = offset;


        // Each instance gets a fresh NH_RetryPolicy and high priority.
        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_MostPopularResult loadDataFromNetwork() throws Exception {
        String responseString;
        // offset must be non-null; an empty string uses the one-argument URL, and any other value
        // is passed as the second argument.
        if (offset.equals("")) {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.MOSTPOPULAR.url(unixTime), String.class);
        } else {
            responseString = getRestTemplate().getForObject(NH_BackendSettings.MOSTPOPULAR.url(unixTime, offset), String.class);
        }
        // U+FEFF is removed wherever it occurs, after trimming whitespace from both ends.
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_MostPopularResult results = parseString(responseString);

        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // Each find resumes after the previous match, so the last wrapped part wins; with no
            // match the text is unchanged.
            while (matcher.find()) {
                responseString = matcher.group(1);
            }
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * Jackson and IO failures are printed and turned into null, the value loadDataFromNetwork
     * checks before falling back.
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
     * A fixed key shared by every offset and unixTime.
     */
    public String createCacheKey() {
        return "NH_MostPopularRequest";
    }
    public static final String createNHCacheKey() {
        return "NH_MostPopularResult.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
