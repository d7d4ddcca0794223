package com.solromex.bible.louis.segond1910;

/**
 * The app's offline-cache settings. The app has no settings screen for them: caching and the
 * automatic download of queued tracks are on.
 */
public class CachePreferences {

    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
