/*
 * Runnable that shows track info for one AudioItem without lookup data. It keeps only the item's
 * title and description and blanks the other fields. Unlike the lookup callback, it calls
 * access$4900 before filling the fields.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835710_3911e9498d$17
    implements Runnable
{

    final Shoutcastradio_1608835710_3911e9498d this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1608835710_3911e9498d.access$4700(this$0);
        Shoutcastradio_1608835710_3911e9498d.access$4900(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1608835710_3911e9498d.access$4500(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1608835710_3911e9498d$17(Shoutcastradio_1608835710_3911e9498d outer, AudioItem item)
    {
        this$0 = outer;
        val$item = item;
    }
}
