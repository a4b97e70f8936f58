/*
 * Maps the backend's settings JSON into a tree of public fields that Jackson fills: a top-level
 * settings object and error object, menu entries, localized strings from lang_array and seven
 * theme colours. Every field starts with a default, and each level ignores unknown JSON keys, so a
 * partial response still gives a usable object. The seven colour keys go through setters that
 * accept a value only when the shared static correctColorPattern check passes; otherwise the
 * "gray" default stays. The menu list has no default, and menuItems() is the null-tolerant way to
 * read it.
 */
package com.daltevel.cutout.Results;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.daltevel.cutout.settings_utils.NH_ThemeEnum;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson wrapper for the app settings loaded from the backend.
 */
@SuppressWarnings("all")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_SettingsResult
{
    /**
     * Requires a leading '#' and exactly 6 or 8 hex digits across the whole string: "#F93D07" and
     * "#F93D07FF" match, while "F93D07", "#FFF" and "gray" do not.
     */
    private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$";

    /**
     * Hold only the state of the most recent check; each call to correctColorPattern overwrites
     * both before reading them.
     */
    private static Matcher matcher;
    private static Pattern pattern;

    /**
     * Jackson replaces this default when the JSON has a settings object; a JSON null makes the
     * field null, which menuItems() tolerates.
     */
    @JsonProperty("settings")
    public SettingsWrapper settings = new SettingsWrapper();

    /**
     * Separate from settings.error. Both default to their own errorItem, so a response without
     * error keys still gives non-null error objects.
     */
    @JsonProperty("error")
    public errorItem error = new errorItem();

    /**
     * Returns false for null, so a JSON null for a colour keeps the field's default like any other
     * rejected value. Synchronized, as the static matcher is shared by all threads.
     */
    private static synchronized boolean correctColorPattern(String hex)
    {
        if (hex != null)
        {
            pattern = Pattern.compile(HEX_PATTERN);
            matcher = pattern.matcher(hex);
            // matches() tests the entire input, so " #F93D07" with a leading space fails.
            return matcher.matches();
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the deserialized menu list itself, so a caller's changes show up in later calls.
     * With no settings or no menu key it returns Collections.emptyList(), which cannot be
     * modified.
     */
    public List<ContentItem> menuItems()
    {
        if (settings != null && settings.menu != null)
        {
            return settings.menu;
        }
        return Collections.emptyList();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentItem implements Comparable<ContentItem>
    {
        /**
         * A missing pos leaves 0, so unpositioned items sort ahead of any positive position.
         */
        @JsonProperty("pos")
        public int position = 0;
        public String title = "";
        @JsonProperty("id")
        public String id = "";
        public String item_id = "";
        public String receiver = "";
        public String subject = "";
        public String url = "";
        @JsonProperty("article_type")
        public String article_type = "";
        @JsonProperty("type")
        public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;

        /**
         * Orders items by ascending position: pos 2 against pos 5 gives 2 - 5 = -3, so pos 2 sorts
         * first, and equal positions compare as 0.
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
        public int error_code = -1000000;
        public int error_level = 0;
        public String error_message = "";
        public String url = "";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SettingsWrapper
    {
        @JsonProperty("error")
        public errorItem error = new errorItem();
        /* hex color code as e.g. #F93D07; invalid values keep the default */
        @JsonProperty("color-01")
        public String color01 = "gray";
        @JsonProperty("color-02")
        public String color02 = "gray";
        @JsonProperty("color-navbar")
        public String colornavbar = "gray";
        @JsonProperty("color-menu")
        public String colormenu = "gray";
        @JsonProperty("color-text")
        public String colortext = "gray";
        @JsonProperty("color-headline")
        public String colorheadline = "gray";
        @JsonProperty("color-subheadline")
        public String colorsubheadline = "gray";
        @JsonProperty("logoUrl")
        public String logoUrl = "";
        public String sort = "";
        public String order = "";
        public String lang = "";
        public String plugin_version = "";
        public String url = "";
        public String changes = "";
        public String menuIsSectioned = "";
        public String allowreorder = "";
        public String comments = "";
        public String style = "";
        public String timestamp="0";
        public String homescreentype = "0";
        public String sorttype="";
        public String gaTrackID = "";
        /**
         * Stays OLD_TILE_LAYOUT when the JSON has no theme.
         */
        public NH_ThemeEnum theme = NH_ThemeEnum.OLD_TILE_LAYOUT;
        public String showFeatureImageInPost = "";

        @JsonProperty("lang_array")
        public NH_language lang_array = new NH_language();
        /**
         * Has no default and stays null when the JSON lacks menu; read it through menuItems() to
         * get an empty list instead.
         */
        public List<ContentItem> menu;

        /**
         * Jackson fills color-01 through this annotated setter rather than the field, so an
         * invalid or null value leaves color01 at "gray". The other six colour setters apply the
         * same rule to their own fields.
         */
        @JsonProperty("color-01")
        public void setColor01(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.color01 = hexColor;
            }
        }

        @JsonProperty("color-02")
        public void setColor02(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.color02 = hexColor;
            }
        }

        @JsonProperty("color-navbar")
        public void setColornavbar(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.colornavbar = hexColor;
            }
        }

        @JsonProperty("color-menu")
        public void setColormenu(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.colormenu = hexColor;
            }
        }

        @JsonProperty("color-text")
        public void setColortext(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.colortext = hexColor;
            }
        }

        @JsonProperty("color-headline")
        public void setColorheadline(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.colorheadline = hexColor;
            }
        }

        @JsonProperty("color-subheadline")
        public void setColorsubheadline(String hexColor)
        {
            if (correctColorPattern(hexColor))
            {
                this.colorsubheadline = hexColor;
            }
        }
    }
}
