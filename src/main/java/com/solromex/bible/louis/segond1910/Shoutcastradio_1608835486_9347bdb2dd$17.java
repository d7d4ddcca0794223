/*
 * Shows the track-info dialog for the captured item without any looked-up details: album, artist,
 * year and the shoutcast field are always empty. Unlike the TrackInfoListener path,
 * refreshTrackInfo runs here before the fields are assigned.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835486_9347bdb2dd$17
    implements Runnable
{

    final Shoutcastradio_1608835486_9347bdb2dd this$0;
    final AudioItem val$item;

    Shoutcastradio_1608835486_9347bdb2dd$17(Shoutcastradio_1608835486_9347bdb2dd activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.dismissTrackInfoLoading();
        this$0.refreshTrackInfo();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoAlbum = "";
        this$0.trackInfoArtist = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.prepareTrackInfoDialog();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
