/*
 * Fills the activity's track-info fields for an audio item from a looked-up result, then shows the
 * track-info dialog, in the same steps as ShowTrackInfoRunnable except that artist, album and year
 * may come from the result.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedCallback implements TrackInfoCallback
{
    final Shoutcastradio_1608837247_843116d394 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Shoutcastradio_1608837247_843116d394 activity,
                            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.stopWaitingForTrackInfo();

        activity.trackInfoTitle = item.title;
        // A null result is handled like a failed lookup: the three fields become empty strings,
        // not null.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.fetchParallelVersion();
        activity.showingTrackInfo = true;
        activity.hideBuffering();
        activity.showDialog(2);
    }
}
