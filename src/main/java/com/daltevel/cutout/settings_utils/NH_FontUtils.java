/*
 * Loads asset fonts by base name and keeps each one in a process-wide map, so views share one
 * Typeface per name.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class NH_FontUtils {

    private static Map<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getFont(Context context, String name) {
        Typeface typeface = fontCache.get(name);

        if(typeface == null) {
            // .ttf is appended to the name, so RobotoCondensed-Bold reads
            // RobotoCondensed-Bold.ttf; if createFromAsset throws, nothing is cached.
            typeface = Typeface.createFromAsset(context.getAssets(),
                    name +".ttf");
            fontCache.put(name, typeface);
        }

        return typeface;
    }
}
