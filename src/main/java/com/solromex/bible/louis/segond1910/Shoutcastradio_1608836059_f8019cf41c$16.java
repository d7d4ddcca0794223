/*
 * Receives track info for one audio item and fills the enclosing object's info fields, then swaps
 * dialog 3 for dialog 2. The title and URL always come from the item. Artist, album and genre come
 * from the track info, or are set empty when it is null. The comment is always cleared. infoReady
 * is set before dialog 2 is shown.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836059_f8019cf41c$16 implements TrackInfoCallback
{
    final AudioItem item;
    final Shoutcastradio_1608836059_f8019cf41c this$0;

    Shoutcastradio_1608836059_f8019cf41c$16(Shoutcastradio_1608836059_f8019cf41c shoutcastradio_1608836059_f8019cf41c, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1608836059_f8019cf41c;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1608836059_f8019cf41c.access$4700(this$0);
        this$0.infoTitle = item.title;
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Shoutcastradio_1608836059_f8019cf41c.access$4500(this$0);
        this$0.infoReady = true;
        Shoutcastradio_1608836059_f8019cf41c.access$4900(this$0);
        this$0.showDialog(2);
    }
}
