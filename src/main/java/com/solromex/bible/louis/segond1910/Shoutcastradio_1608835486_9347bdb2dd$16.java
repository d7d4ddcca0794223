/*
 * Fills the activity's track-info fields from the captured item and the looked-up TrackInfo, then
 * replaces the loading dialog with the track-info dialog. A null TrackInfo leaves album, artist
 * and year as empty strings rather than null. All fields are assigned before
 * prepareTrackInfoDialog and showDialog run.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835486_9347bdb2dd$16
    implements TrackInfoListener
{

    final Shoutcastradio_1608835486_9347bdb2dd this$0;
    final AudioItem val$item;

    Shoutcastradio_1608835486_9347bdb2dd$16(Shoutcastradio_1608835486_9347bdb2dd activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        this$0.dismissTrackInfoLoading();
        this$0.trackInfoTitle = val$item.title;
        if (trackInfo != null)
        {
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoYear = trackInfo.year;
        } else
        {
            this$0.trackInfoAlbum = "";
            this$0.trackInfoArtist = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.prepareTrackInfoDialog();
        this$0.showingTrackInfo = true;
        this$0.refreshTrackInfo();
        this$0.showDialog(2);
    }
}
