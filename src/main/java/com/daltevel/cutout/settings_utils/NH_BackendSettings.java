/*
 * Builds every request URL the app sends to its content backend and to a separate settings server,
 * and holds the shared settings those URLs depend on. init must run first, from an Activity. It
 * settles BACKEND from shared preferences and records the screen size and app version in static
 * fields. urlDefaults turns those fields plus a caller's timestamp into a base builder that
 * carries device and app parameters. Each nested class then appends a ynaa controller name and its
 * own parameters before turning the builder into a string. Optional parameters such as limit or
 * type are left out entirely when the caller passes an empty string, while the settings-server and
 * login URLs use a second set of short unprefixed device parameters.
 */
package com.daltevel.cutout.settings_utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;

/**
 * <h1>Backend Settings and URL builder </h1>
 * Settings and Functions to build url for backend access and url ending<br>
 *
 * All backend requests are built in this classes<br>
 * <br><b>General URL schema:</b><br>
 * {@code BACKEND?nh_prefix=nh&nh_lang=de&...&ynaa=nh_article&nh_id=2}
 */

public final class NH_BackendSettings {

    /**
     * Sent as the nh_ts value by ARTICLEHTMLCONTENT, which takes no timestamp of its own;
     * String.valueOf turns it into the text -1.
     */
    public static int RESETJSON_TIMESTAMP = -1;
    // post limit for each server request
    public static int POSTLIMIT = 20;
    public final static String OLD_PACKAGE_NAME = "com.nebelhorn.cutout";
    /**
     * Read by the two settings-server URL builders, which strip its dots to form the param value
     * and hash that into the key value.
     */
    public final static String PACKAGE_NAME = "com.daltevel.cutout";
    /**
     * shared preferences name
     */
    public final static String PREFS_NAME = "NH_DaltevelPrefs";

    // Regular expression for removing HTML after Server request
    public static String JSON_CONTAINER_START_TAG = "\\[#NH_BLAPPSTA_START#\\]";
    /**
     * Both tags escape their square brackets with backslashes, so when these strings are used as
     * regular expressions the brackets match literally instead of opening a character class.
     */
    public static String JSON_CONTAINER_END_TAG = "\\[#NH_BLAPPSTA_END#\\]";

    /**
     * LIVE BACKEND URL ADRESS ONLY WITH LAST '/' !!!!!!!
     */
    public final static String BACKEND_LIVE = "http://www.backend.example/";
    /**
     * Sent unchanged as the id parameter of both settings-server requests.
     */
    public final static String USER_ID = "YOUR_USER_ID";
    /**
     * Base of settingsServerUrlDefaults; unlike BACKEND it is final and is never replaced from
     * preferences.
     */
    public final static String SETTINGS_SERVER = "http://www.settings.example/";
    // Used Backend, may be replaced by the value stored in the shared preferences
    public static String BACKEND = BACKEND_LIVE;

    /**
     * Which prefix should be used for parametername
     */
    public static String URL_VARIABLE_PREFIX = "nh";
    /**
     * Which prefix should be used to point to the controller
     */
    private static String CONTROLLER_NAME_PREFIX = URL_VARIABLE_PREFIX + "_";

    public final static long DURATION_MENU_ICONS = 432000000L;

    public final static long DURATION_LOGOIMAGE = 259200000L;
    public final static long DURATION_IMAGES = 259200000L;

    /**
     * application version
     */
    public static String APPVERSION = "0.0";


    // URL-Building:
    /**
     * screen width and height in pixels
     */
    private static int width = 0;
    /**
     * Both stay 0 until init runs, so any URL built before then reports a screen size of 0 by 0.
     */
    private static int height = 0;

    /**
     * The context must be an Activity, because the screen size is read through a cast to Activity
     * and any other Context fails with a ClassCastException. Call this before building any URL so
     * that BACKEND, width, height and APPVERSION are set.
     */
    public static void init(Context context) {

        // BACKEND is logged before and after the preference lookup, so the two lines show whether
        // a stored value replaced the compiled default.
        Log.e(NH_BackendSettings.class.getName(), "-----------------------" + BACKEND + "-----------------------");

        // The backendUrl key in these private preferences is the only one this class reads or
        // writes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String backendUrlFromSettings = settings.getString("backendUrl", "");
        // A non-empty stored URL wins over BACKEND_LIVE, so once the key is written a changed
        // BACKEND_LIVE no longer takes effect on that install until the preference is cleared or
        // overwritten. An empty string, which is also the default when the key is absent, counts
        // as no stored value.
        if (!backendUrlFromSettings.equals(""))
            BACKEND = backendUrlFromSettings;
        else {
            // On first run the current BACKEND is saved, so later runs take the branch above;
            // commit writes synchronously before init goes on.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("backendUrl", BACKEND);
            editor.commit();
        }

        Log.e(NH_BackendSettings.class.getName(), "-----------------------" + BACKEND + "-----------------------");

        // calculate screen width + height
        // Display is definied within the window. Window is the basic CONTEXT of every ACTIVITY!
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point in place; its x and y feed the nh_b and nh_h, or b and h,
        // parameters of every URL built here.
        display.getSize(size);
        width = size.x; // calculate width
        height = size.y; // calculate height

        // calculate APPVERSION:
        try {
            // versionName comes from the installed package; if the lookup throws, the stack trace
            // is printed and APPVERSION keeps its previous value, which is 0.0 on the first call.
            APPVERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Url builder.
     */
    public static Uri.Builder urlDefaults(String timestamp) {
        // Every parameter name except the literal nh_prefix is built from URL_VARIABLE_PREFIX, and
        // nh_prefix tells the server which prefix the rest use. With prefix nh, a 1080 by 1920
        // screen and timestamp 0, the query starts
        // nh_prefix=nh&nh_lang=de&nh_b=1080&nh_h=1920&nh_pl=android and ends nh_ts=0. Uri.Builder
        // percent-encodes each value, so a model name with spaces is encoded. The builder is
        // returned unbuilt so callers can keep appending.
        return Uri.parse(BACKEND) // get backend url
                .buildUpon()
                .appendQueryParameter("nh_prefix", URL_VARIABLE_PREFIX)
                        // add prefix parameter with correct URL_VARIABLE_PREFIX
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_lang", "de")
                        // add language parameter. Second Parameter is language code
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_b", String.valueOf(width))
                        // add display width parameter. Value is needed as image parameter for scaling purpose.
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_h", String.valueOf(height))
                        // add display height parameter. Value is needed as image parameter for scaling purpose.
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_pl", "android")
                        // add platform identification
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_pv", String.valueOf(Build.VERSION.SDK_INT))
                        // send platform version as android API level
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_d", Build.MODEL)
                        // Device value is model name given by manufactor (e.g. Nexus 7)
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_av", APPVERSION)
                        // add current app version
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_ts", timestamp);

    }

    /**
     * Sends the same device and app values as urlDefaults, but under short unprefixed names, with
     * no language or timestamp, and rooted at SETTINGS_SERVER instead of BACKEND.
     */
    public static Uri.Builder settingsServerUrlDefaults() {
        return Uri.parse(SETTINGS_SERVER)
                .buildUpon()
                .appendQueryParameter("b", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height))
                .appendQueryParameter("pl", "android")
                .appendQueryParameter("pv", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("d", Build.MODEL)
                .appendQueryParameter("av", APPVERSION);
    }

    /**
     * SETTINGS
     */
    public final static class SETTINGS {
        /**
         * Returns the fixed -1, as does the cacheDuration of every nested class in this file.
         */
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // CONTROLLER_NAME_PREFIX was computed once from URL_VARIABLE_PREFIX when the class
            // loaded, so with the default prefix this yields ynaa=nh_settings. Reassigning
            // URL_VARIABLE_PREFIX later changes the parameter names but not this controller
            // prefix.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "settings")
                    .build().toString();
        }
    }

    /**
     * HOMEPRESETS
     */
    public final static class HOMEPRESETS {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // Only the controller differs from SETTINGS: ynaa=nh_homepresets with the default
            // prefix.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "homepresets")
                    .build().toString();
        }
    }

    /**
     * MOST POPULAR POSTS
     */
    public final static class MOSTPOPULAR {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // Starts the popular list at offset 0; the two-argument form serves later pages.
            return url(timestamp, "0");
        }

        public static final String url(String timestamp, String offset) {
            // Requests POSTLIMIT posts starting at offset, sorted by popularity. With POSTLIMIT 20
            // and offset 40 the query gains nh_offset=40&nh_limit=20. The offset is passed through
            // as text and is not checked.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "articles")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_option", "1") // 1 = get all articles
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_sorttype", "popular")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_offset", offset)
                    // add limit "how many listviewitems are needed?"
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit",
                            String.valueOf(POSTLIMIT))
                    .build().toString();
        }
    }

    /**
     * MOST RECENT POSTS
     */
    public final static class RECENT {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            return url(timestamp, "0");
        }

        public static final String url(String timestamp, String offset) {
            // Identical to MOSTPOPULAR.url except for nh_sorttype=recent, so a paging change made
            // in one should be made in the other.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "articles")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_option", "1") // 1 = get all articles
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_sorttype", "recent")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_offset", offset)
                            // add limit "how many listviewitems are needed?"
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit",
                            String.valueOf(POSTLIMIT))
                    .build().toString();
        }
    }


    /**
     * TEASERS
     */
    public final static class TEASER {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // Teasers take no parameters beyond the defaults and ynaa=nh_teaser.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "teaser")
                    .build().toString();
        }
    }

    public final static class CATEGORIES {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // Categories likewise need only the defaults and ynaa=nh_categories.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "categories")
                    .build().toString();
        }
    }

    public final static class ARTICLES {
        public final static long cacheDuration() {
            return -1;
        }

        /**
         * Delegates with an empty limit, so only nh_id is sent and the empty post_id and post_ts
         * are dropped.
         */
        public static final String url(String timestamp, String term_id) {
            return url(timestamp, term_id, "", "", "");
        }

        public static final String url(String timestamp, String term_id, String limit, String post_id, String post_ts) {
            // An empty limit drops nh_limit, nh_post_id and nh_post_ts together. With a non-empty
            // limit all three are sent, and an empty post_id or post_ts then goes out as a
            // parameter with an empty value. limit must not be null, because equals is called on
            // it.
            if (limit.equals(""))
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "articles")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", term_id)
                        .build().toString();
            else
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "articles")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", term_id) // get all articles with category id.
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit) // add limit "how many listviewitems are needed?"
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_id", post_id) // add post id to which we want to scroll down
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_ts", post_ts) // add post timestamp to which we want to scroll down
                        .build().toString();
        }
    }

    public final static class ARTICLE {
        public static final long cacheDuration() {
            return -1;
        }

        /**
         * type is optional: an empty string omits it, and any other value is sent under the bare
         * name type without URL_VARIABLE_PREFIX, unlike the other parameters.
         */
        public static final String url(String timestamp, String post_id, String type) {
            if (type.equals(""))
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "article")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", post_id)
                        .build().toString();
            else
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "article")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", post_id)
                        .appendQueryParameter("type", type)
                        .build().toString();
        }
    }

    public final static class ARTICLEHTMLCONTENT {
        public static final long cacheDuration() {
            return -1;
        }

        /**
         * Takes no timestamp and always sends RESETJSON_TIMESTAMP, so every content request
         * carries nh_ts=-1; otherwise it mirrors ARTICLE.url with the content controller.
         */
        public static final String url(String post_id, String type) {
            if (type.equals(""))
                return urlDefaults(String.valueOf(RESETJSON_TIMESTAMP))
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "content")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", post_id)
                        .build().toString();
            else
                return urlDefaults(String.valueOf(RESETJSON_TIMESTAMP))
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "content")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", post_id)
                        .appendQueryParameter("type", type)
                        .build().toString();
        }
    }

    /**
     * COMMENTS
     */
    public final static class COMMENTS {
        public static final long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp, String post_id) {
            // The post is sent as nh_id, the same name ARTICLE uses for a post and ARTICLES uses
            // for a category.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "comments")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", post_id)
                    .build().toString();
        }
    }

    public final static class ADDCOMMENT {
        public static final long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp, String post_id) {
            // Shares the comments controller with COMMENTS and differs from it only by
            // nh_action=add; the comment text itself is not part of this URL.
            return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "comments")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_action", "add")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", post_id)
                    .build().toString();
        }
    }

    /**
     * FACEBOOK
     */
    public final static class FACEBOOK {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // An empty limit means nh_limit is omitted.
            return url(timestamp, "");
        }

        public static final String url(String timestamp, String limit) {
            // nh_n=fb selects the network within the social controller; the two branches differ
            // only in nh_limit.
            return limit.equals("") ? urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "social")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_n", "fb")
                    .build().toString()
                    : urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "social")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_n", "fb")
                            // add limit "how many listviewitems are needed?"
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                    .build().toString();
        }
    }

    /**
     * EVENTS
     */
    public final static class EVENTS {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            // Delegates with all paging values empty, so only the events controller is requested.
            return url(timestamp, "", "", "");
        }

        public static final String url(String timestamp, String limit, String post_id, String post_ts) {
            // Follows the same paging rule as ARTICLES: an empty limit sends only the controller,
            // and otherwise limit, post_id and post_ts are all sent.
            if (limit.equals("")) return urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "events")
                            // getting events is always NEEDED
                    .build().toString();
            else
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "events")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                                // add limit "how many listviewitems are needed?"
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_id", post_id)
                        // add post id to which we want to scroll down
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_ts", post_ts)
                        // add post timestamp to which we want to scroll down
                        .build().toString();
        }
    }

    /**
     * EVENTS DETAIL VIEW
     */
    public final static class EVENT {
        public final static long cacheDuration() {
            return -1;
        }

        /**
         * Works like ARTICLE.url with the event controller: id is always sent as nh_id, and a
         * non-empty type goes out unprefixed.
         */
        public static final String url(String timestamp, String id, String type) {
            if (type.equals(""))
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "event")
                        // getting event is always NEEDED
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id) // Event id to look for event
                        .build().toString();
            else
                return urlDefaults(timestamp)
                        .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "event")
                                // getting event is always NEEDED
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                                // Event id to look for event
                        .appendQueryParameter("type", type)
                                // add type (e.g. imagegallery)
                        .build().toString();
        }
    }

    public final static class LOCATIONS {
        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String timestamp) {
            return url(timestamp, "");
        }

        public static final String url(String timestamp, String limit) {
            // An empty limit omits nh_limit, as in FACEBOOK.
            return limit.equals("") ? urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "locations")
                    .build().toString()
                    : urlDefaults(timestamp)
                    .appendQueryParameter("ynaa", CONTROLLER_NAME_PREFIX + "locations")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                    .build().toString();
        }
    }

    public static final class LOGIN {
        /**
         * Appended to baseUrl as plain text before the result is parsed.
         */
        public final static String LOGIN_SUFFIX = "/wp-login.php";

        public final static long cacheDuration() {
            return -1;
        }

        public static final String url(String baseUrl) {
            // Built from the caller's base rather than from BACKEND, with the same unprefixed
            // device parameters as settingsServerUrlDefaults.
            return Uri.parse(baseUrl + LOGIN_SUFFIX) // get login url
                    .buildUpon()
                    .appendQueryParameter("b", String.valueOf(width))
                            // add display width parameter. Value is needed as image parameter for scaling purpose.
                    .appendQueryParameter("h", String.valueOf(height))
                            // add display height parameter. Value is needed as image parameter for scaling purpose.
                    .appendQueryParameter("pl", "android")
                            // add platform identification
                    .appendQueryParameter("pv", String.valueOf(Build.VERSION.SDK_INT))
                            // send platform version as android API level
                    .appendQueryParameter("d", Build.MODEL)
                            // Device value is model name given by manufactor (e.g. Nexus 7)
                    .appendQueryParameter("av", APPVERSION)
                    .build().toString();
        }
    }

    public final static class GLOBALAPPSSETTINGSSERVER {
        public final static long cacheDuration() {
            return -1;
        }

        public final static String url() {
            // Removing the dots turns PACKAGE_NAME into the single token comdaltevelcutout, which
            // is sent as param.
            String param = PACKAGE_NAME.replace(".", "");
            // key is NH_Utils.md5 applied twice to param, and the server receives both param and
            // key.
            String key = NH_Utils.md5(NH_Utils.md5(param));
            // Sends BACKEND_LIVE as url even when init has replaced BACKEND from preferences.
            return settingsServerUrlDefaults()
                    .appendQueryParameter("bas", "settings")
                    .appendQueryParameter("id", USER_ID)
                    .appendQueryParameter("key", key)
                    .appendQueryParameter("param", param)
                    .appendQueryParameter("url", BACKEND_LIVE)
                    .build().toString();
        }
    }

    /**
     * tooltip request at the settings server
     */
    public final static class GLOBALAPPSSETTINGSSERVER_TOOLTIP {
        public final static long cacheDuration() {
            return -1;
        }

        public final static String url() {
            String param = PACKAGE_NAME.replace(".", "");
            String key = NH_Utils.md5(NH_Utils.md5(param));
            // Identical to GLOBALAPPSSETTINGSSERVER.url except for bas=tooltip; param and key are
            // derived the same way.
            return settingsServerUrlDefaults()
                    .appendQueryParameter("bas", "tooltip")
                    .appendQueryParameter("id", USER_ID)
                    .appendQueryParameter("key", key)
                    .appendQueryParameter("param", param)
                    .appendQueryParameter("url", BACKEND_LIVE)
                    .build().toString();
        }
    }


}
