/*
 * Runnable that shows an item's track info without a lookup: it removes dialog 3, takes the title
 * and description from the item, blanks the other fields, sets showingTrackInfo and shows dialog
 * 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837645_b70af02034$17
    implements java.lang.Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1608837645_b70af02034.access$4700(outer);
        // Unlike $16, access$4900 runs here before the fields are filled and before
        // showingTrackInfo is set.
        Shoutcastradio_1608837645_b70af02034.access$4900(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1608837645_b70af02034.access$4500(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Shoutcastradio_1608837645_b70af02034 outer;
    final AudioItem item;

    Shoutcastradio_1608837645_b70af02034$17(Shoutcastradio_1608837645_b70af02034 shoutcastradio_1608837645_b70af02034, AudioItem audioitem)
    {
        outer = shoutcastradio_1608837645_b70af02034;
        item = audioitem;
    }
}
