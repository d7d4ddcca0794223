/*
 * Callback for a track info lookup on one AudioItem. It removes dialog 3 and fills the outer
 * object's trackInfo fields from the item and the lookup result. It then sets showingTrackInfo and
 * opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835710_3911e9498d$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1608835710_3911e9498d this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1608835710_3911e9498d.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null result blanks artist, album and year, so values from an earlier track are not
        // shown.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared, and the description always comes from the item.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1608835710_3911e9498d.access$4500(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1608835710_3911e9498d.access$4900(this$0);
        this$0.showDialog(2);
    }

    Shoutcastradio_1608835710_3911e9498d$16(Shoutcastradio_1608835710_3911e9498d outer, AudioItem item)
    {
        this$0 = outer;
        val$item = item;
    }
}
