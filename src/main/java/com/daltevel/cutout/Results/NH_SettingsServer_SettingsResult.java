/*
 * Maps the settings server's JSON into public fields under a single settings object: menu entries,
 * an error block, a changes marker, a ts timestamp, a security block and feature options that
 * include two ad configurations. Every object field starts with a default instance and each level
 * ignores unknown keys, so missing parts of the response leave usable defaults. Only the menu list
 * has no default, and menuItems() turns its absence into an empty list.
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson wrapper for the settings loaded from the settings server.
 */
@SuppressWarnings("all")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_SettingsServer_SettingsResult
{
    @JsonProperty("settings")
    public SettingsWrapper settings = new SettingsWrapper();

    /**
     * Returns the deserialized list itself when present; with no settings or no menu key it
     * returns the immutable Collections.emptyList().
     */
    public List<ContentItem> menuItems()
    {
        if (settings != null && settings.menuItems != null)
        {
            return settings.menuItems;
        }
        return Collections.emptyList();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentItem
    {
        public String id = "";
        public String receiver = "";
        public String subject = "";
        public String title = "";
        public String url = "";
        /**
         * Stays NOLINK when the JSON item has no type.
         */
        @JsonProperty("type")
        public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class admobItem
    {
        //If Admob should be used
        public int active = 0;
        //Whether to show Banner Ad
        public int banner = 0;
        //Whether to show Interstitial Ad
        public int interstitial = 0;
        //The Banner ID
        @JsonProperty("banner-id")
        public String bannerID = "";
        //The Interstitial Ad ID
        @JsonProperty("interstitial-id")
        public String interstitialID = "";
        //Interval for showing the interstitial Ad
        @JsonProperty("interstitial-intervall")
        public int interstitial_Intervall = 0;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class optionsItem
    {
        /**
         * Defaults to 1, while the admobItem flags default to 0.
         */
        public int active = 1;
        public String deactiv_message = "";
        public int events = 0;
        public int facebook = 0;
        public int ibeacon = 0;
        public int map = 0;
        @JsonProperty("admob")
        public admobItem admob = new admobItem();
        /**
         * ebuzzing uses the admobItem layout, so it is read with the same keys, such as banner-id
         * and interstitial-intervall.
         */
        @JsonProperty("ebuzzing")
        public admobItem ebuzzing = new admobItem();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class securityItem
    {
        public int id = 0;
        public String key = "";
        public String param = "";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class errorItem
    {
        public int error_code = -1000000;
        public int error_level = 0;
        public String error_message = "";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SettingsWrapper
    {
        /**
         * Filled from the JSON key menu; stays null when that key is absent.
         */
        @JsonProperty("menu")
        public List<ContentItem> menuItems;
        @JsonProperty("error")
        public errorItem error = new errorItem();
        @JsonProperty("changes")
        public String changes = "";
        /**
         * Read from the short key ts, and defaults to "0" when it is absent.
         */
        @JsonProperty("ts")
        public String timestamp = "0";
        @JsonProperty("security")
        public securityItem security = new securityItem();
        @JsonProperty("options")
        public optionsItem options = new optionsItem();
    }
}
