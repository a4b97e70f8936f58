/*
 * Fetches the global app settings from the GLOBALAPPSSETTINGSSERVER address and maps them to
 * NH_SettingsServer_SettingsResult. The request takes no parameters; the URL comes only from
 * NH_BackendSettings. The text reply is trimmed, stripped of U+FEFF and parsed with Jackson, with
 * a second parse of the last container-tag section if the first gives null. The static helpers
 * name the cache file used with NH_Cache.
 */
package com.daltevel.cutout.Requests;

import android.content.Context;

import com.daltevel.cutout.Results.NH_SettingsServer_SettingsResult;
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

public class NH_SettingsServer_SettingsRequest extends SpringAndroidSpiceRequest<NH_SettingsServer_SettingsResult> {


    /**
     * No arguments are stored, so every instance fetches the same URL.
     */
    public NH_SettingsServer_SettingsRequest() {
        super(NH_SettingsServer_SettingsResult.class);


        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public NH_SettingsServer_SettingsResult loadDataFromNetwork() throws Exception {
        String responseString = getRestTemplate().getForObject(NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.url(), String.class);
        // Strips surrounding whitespace, then removes every U+FEFF so the parser sees bare JSON.
        responseString = responseString.trim().replace("\uFEFF", "");

        NH_SettingsServer_SettingsResult results = parseString(responseString);

        if (results == null) {
            // the JSON may be wrapped in container tags; parse the last wrapped part
            Pattern pattern = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = pattern.matcher(responseString);
            while (matcher.find()) {
                // Each find continues after the previous match, so only the last wrapped section
                // is kept.
                responseString = matcher.group(1);
            }
            // If this parse also fails, the method returns null rather than throwing.
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * Catches Jackson mapping and IO errors, prints them and returns null, which drives the
     * fallback above.
     */
    private NH_SettingsServer_SettingsResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_SettingsServer_SettingsResult results = null;

        try {
            results = mapper.readValue(responseString, NH_SettingsServer_SettingsResult.class);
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
     * Constant key; all instances share it.
     */
    public String createCacheKey() {
        return "NH_SettingsServer_SettingsRequest";
    }
    /**
     * File name passed to NH_Cache.getNHCacheFile for this result.
     */
    public static final String createNHCacheKey() {
        return "NH_SettingsServer_SettingsRequest.json";
    }
    public static final File getNHCacheFile(Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
