package com.solromex.bible.louis.segond1910;

/**
 * Receives the tags read by AssetInfoTask or RemoteInfoTask, on the UI thread; null when the
 * source could not be read.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
