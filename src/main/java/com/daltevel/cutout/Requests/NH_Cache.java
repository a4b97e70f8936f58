package com.daltevel.cutout.Requests;

import android.content.Context;

import java.io.File;

public class NH_Cache {

    /**
     * Get the cache file of a cache key.
     */
    public static final File getNHCacheFile(Context context, String nhCacheKey) {
        // This makes sure the nh_cache directory exists before a file inside it is handed out; the
        // file is not created.
        File file = new File(getNHCache_Path(context));
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(context.getCacheDir() + "/nh_cache/", nhCacheKey);
    }

    /**
     * Get the path to the cache directory.
     */
    public static final String getNHCache_Path(Context context) {
        // The trailing "/" lets callers append a file name directly.
        return context.getCacheDir() + "/nh_cache/";
    }
}
