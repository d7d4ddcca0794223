package com.solromex.bible.louis.segond1910;

/**
 * One entry of the audio cache: the state of a source uri, the file it was saved to (a name in
 * the cache directory), whether that file is kept, and the stored progress.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, STOPPED, PAUSED
    }

    private static final CacheItem EMPTY = new CacheItem("", "", CacheState.NONE, false, 0);

    public final String sourceUri;
    public final String fileName;
    public final CacheState state;
    public final boolean pinned;
    public final int progress;

    CacheItem(String sourceUri, String fileName, CacheState state, boolean pinned, int progress) {
        this.sourceUri = sourceUri;
        this.fileName = fileName;
        this.state = state;
        this.pinned = pinned;
        this.progress = progress;
    }

    public static CacheItem empty() {
        return EMPTY;
    }
}
