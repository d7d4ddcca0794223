/*
 * Fills the activity's track-info fields from the audio item alone and then opens the track-info
 * dialog, so only the title and description come from the item.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1608837247_843116d394 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1608837247_843116d394 activity,
                          AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.stopWaitingForTrackInfo();
        // Show what the audio item itself provides.
        activity.hideBuffering();
        // Artist, album, year and stream fields are set to empty strings so values left from an
        // earlier track are overwritten before the dialog shows.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.fetchParallelVersion();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
