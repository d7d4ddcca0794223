/*
 * Callback for a TrackInfo lookup on one item: it removes dialog 3, fills the outer object's
 * track-info fields from the item and the lookup result, then shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837645_b70af02034$16
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1608837645_b70af02034.access$4700(outer);
        outer.trackInfoTitle = item.title;
        // A null result still shows the dialog, with blank artist, album and year; the title and
        // description always come from the item.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1608837645_b70af02034.access$4500(outer);
        // The flag is set before access$4900 runs here, whereas $17 calls access$4900 before
        // filling any fields.
        outer.showingTrackInfo = true;
        Shoutcastradio_1608837645_b70af02034.access$4900(outer);
        outer.showDialog(2);
    }

    final Shoutcastradio_1608837645_b70af02034 outer;
    final AudioItem item;

    Shoutcastradio_1608837645_b70af02034$16(Shoutcastradio_1608837645_b70af02034 shoutcastradio_1608837645_b70af02034, AudioItem audioitem)
    {
        outer = shoutcastradio_1608837645_b70af02034;
        item = audioitem;
    }
}
