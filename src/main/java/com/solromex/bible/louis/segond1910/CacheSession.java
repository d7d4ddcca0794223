package com.solromex.bible.louis.segond1910;

/**
 * What a screen asks of the audio cache for its tracks, keyed by source uri.
 */
public interface CacheSession {

    interface StatusListener {
        void onStatusChanged(String fileName, CacheItem.CacheState newStatus);
    }

    boolean isDownloaded(String key);

    boolean isAvailable(String key);

    String getFilePath(String key);

    String getSourceUri(String key);

    void setItemStatus(String key, CacheItem.CacheState newStatus);

    void setItemFlag(String key, boolean flag);

    void setProgress(String key, int progress);

    void updateItem(String key, int progress, CacheItem.CacheState newStatus);

    boolean download(String key);

    void cancelDownload(String key);

    boolean deleteCachedFile(String key);
}
