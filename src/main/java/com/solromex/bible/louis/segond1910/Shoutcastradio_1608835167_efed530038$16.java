/*
 * Callback that fills the outer activity's track-info fields for one AudioItem and then shows
 * dialog 2; the title and description always come from the item, the rest from the lookup.
 */
package com.solromex.bible.louis.segond1910;

/* synthetic */ final class Shoutcastradio_1608835167_efed530038$16
  implements TrackInfoCallback
{
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1608835167_efed530038.access$4700(this$0);
        this$0.trackInfoTitle = item.title;
        // A null TrackInfo blanks artist, album and year instead of leaving values from an earlier
        // item in place.
        if (trackInfo != null)
        {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The Shoutcast field is cleared whether or not a TrackInfo arrived.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        Shoutcastradio_1608835167_efed530038.access$4500(this$0);
        // The flag is set before access$4900 and showDialog(2) run, so both see it as true.
        this$0.showingTrackInfo = true;
        Shoutcastradio_1608835167_efed530038.access$4900(this$0);
        this$0.showDialog(2);
    }

  /* synthetic */ Shoutcastradio_1608835167_efed530038$16(Shoutcastradio_1608835167_efed530038 shoutcastradio_1608835167_efed530038, AudioItem audioItem)
  {
    this$0 = shoutcastradio_1608835167_efed530038;
    item = audioItem;
  }
  final Shoutcastradio_1608835167_efed530038 this$0;
  /* synthetic */ final AudioItem item;
}
