/*
 * Maps the settings server's tooltip JSON, held under the key tooltip, into a list of
 * image-and-text items plus error, changes, ts and security fields. Unknown keys are ignored, and
 * every field has a default except the item list, which items() returns or replaces with an empty
 * list.
 */
package com.daltevel.cutout.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson wrapper for the tooltips loaded from the settings server.
 */
@SuppressWarnings("all")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_SettingsServer_TooltipResult
{
    @JsonProperty("tooltip")
    public SettingsWrapper tooltip = new SettingsWrapper();

    /**
     * Returns the live list when present, otherwise the immutable Collections.emptyList().
     */
    public List<ContentItem> items()
    {
        if (tooltip != null && tooltip.items != null)
        {
            return tooltip.items;
        }
        return Collections.emptyList();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentItem
    {
        /**
         * Filled from the JSON key img and stays empty when absent.
         */
        @JsonProperty("img")
        public String imgUrl = "";
        @JsonProperty("text")
        public String text = "";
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
         * Has no default and is null when the JSON has no items.
         */
        @JsonProperty("items")
        public List<ContentItem> items;
        @JsonProperty("error")
        public errorItem error = new errorItem();
        @JsonProperty("changes")
        public String changes = "";
        /**
         * Read from the short key ts.
         */
        @JsonProperty("ts")
        public String timestamp = "0";
        @JsonProperty("security")
        public securityItem security = new securityItem();
    }
}
