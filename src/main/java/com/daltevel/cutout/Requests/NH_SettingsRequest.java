/*
 * Fetches the SETTINGS backend data for a unixTime and maps it to NH_SettingsResult. The body is
 * taken as text, trimmed, stripped of U+FEFF and parsed with Jackson. When that yields null, the
 * text inside the last JSON container-tag pair is parsed instead. The static helpers give the
 * cache file name and resolve the File through NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_SettingsResult;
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

public class NH_SettingsRequest extends SpringAndroidSpiceRequest<NH_SettingsResult> {

    private String unixTime;
    /**
     * unixTime is the only input; it goes unchanged into SETTINGS.url.
     */
    public NH_SettingsRequest(String unixTime) {
        super(NH_SettingsResult.class);
        this.unixTime = unixTime;


        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_SettingsResult loadDataFromNetwork() throws Exception {
        String responseString = getRestTemplate().getForObject(NH_BackendSettings.SETTINGS.url(unixTime), String.class);
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_SettingsResult results = parseString(responseString);

        // A null here means the direct parse failed, so the reply is treated as JSON wrapped in
        // container tags.
        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            // Without DOTALL the dot does not cross line breaks, so a wrapped part that spans
            // lines is not found and the original text is parsed again.
            while (matcher.find()) {
                responseString = matcher.group(1);
            }
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * A fresh ObjectMapper is built for each call; every caught failure becomes null.
     */
    private NH_SettingsResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_SettingsResult results = null;

        try {
            results = mapper.readValue(responseString, NH_SettingsResult.class);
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
     * A fixed key shared by all instances, whatever their unixTime.
     */
    public String createCacheKey() {
        return "NH_SettingsRequest";
    }
    public static final String createNHCacheKey() {
        return "NH_SettingsResult.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
