/*
 * Maps teaser JSON into a teaser object holding positioned items, with an error block both at the
 * top level and inside teaser. Items compare by pos for sorting, and items() returns the list, or
 * an empty one when teaser or its items are missing.
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@SuppressWarnings("all")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_TeaserResult
{
    @JsonProperty("teaser")
    public SettingsWrapper teaser = new SettingsWrapper();

    @JsonProperty("error")
    public errorItem error = new errorItem();

    /**
     * Returns the live list, or the immutable Collections.emptyList() when teaser is null or has
     * no items.
     */
    public List<ContentItem> items()
    {
        if (teaser != null && teaser.items != null)
        {
            return teaser.items;
        }
        return Collections.emptyList();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentItem implements Comparable<ContentItem>
    {
        @JsonProperty("pos")
        public int position = 0;
        @JsonProperty("type")
        public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;
        @JsonProperty("id")
        public String id = "";
        public String title = "";
        /**
         * Filled from the JSON key thumb.
         */
        @JsonProperty("thumb")
        public String img = "";
        public String cat_id = "";
        public String post_ts = "";
        public String receiver = "";
        public String subject = "";
        public String url = "";
        @JsonProperty("article_type")
        public String article_type = "";

        /**
         * Ascending by pos: pos 1 against pos 3 gives -2, so pos 1 comes first.
         */
        @Override
        public int compareTo(ContentItem another)
        {
            return this.position - another.position;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class errorItem
    {
        /**
         * Keeps -1000000 when the error object has no error_code.
         */
        public int error_code = -1000000;
        public String error_message = "";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SettingsWrapper
    {
        @JsonProperty("error")
        public errorItem error = new errorItem();
        @JsonProperty("changes")
        public String changes = "";
        /**
         * Has no key annotation, so it reads the JSON key timestamp, not the ts key used by the
         * settings server results.
         */
        public String timestamp = "0";

        /**
         * Has no default and is null when the JSON has no items.
         */
        public List<ContentItem> items;
    }
}
