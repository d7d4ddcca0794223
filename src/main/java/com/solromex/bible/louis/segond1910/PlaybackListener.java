package com.solromex.bible.louis.segond1910;

/**
 * Binds a retrieval result to the item it was started for, so the activity is told which item the
 * info belongs to.
 */
final class PlaybackListener implements ShoutcastMetadataRetriever.ResultListener {
    final Shoutcastradio_1608835665_99f8d9f77b activity;
    final AudioItem item;
    
    PlaybackListener(Shoutcastradio_1608835665_99f8d9f77b activity, AudioItem item) {
        this.activity=activity;
        this.item=item;
    }

    /**
     * Passes the retrieved SHOUTcast info of the item to the activity.
     * 
     * @param shoutcastInfo the retrieved info
     */
    @Override
    public final void onInfoRetrieved(ShoutcastInfo shoutcastInfo) {
        activity.showTrackInfo(item,shoutcastInfo);
    }

    /**
     * Keeps the given text on the activity when the status is -3 or -1.
     * 
     * @param playlist
     *             the text that was retrieved
     * @param status
     *            the listener status
     */
    @Override
    public final void onStatusChanged(String playlist, int status) {
        // Only statuses -3 and -1 keep the retrieved text on the activity; every other status
        // leaves lastBadHtml unchanged.
        if ( status == -3 || status == -1 ) {
            activity.lastBadHtml = playlist;
        }
    }

}
