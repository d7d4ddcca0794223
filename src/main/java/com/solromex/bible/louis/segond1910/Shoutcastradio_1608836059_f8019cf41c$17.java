/*
 * Fills the enclosing object's info fields for one audio item with no track details: the title and
 * URL come from the item, and artist, album, genre and comment are set empty. It removes dialog 3,
 * sets infoReady and then shows dialog 2. Unlike the track-info callback, it calls access$4900
 * before the fields are set.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836059_f8019cf41c$17 implements Runnable
{
    final AudioItem item;
    final Shoutcastradio_1608836059_f8019cf41c this$0;

    Shoutcastradio_1608836059_f8019cf41c$17(Shoutcastradio_1608836059_f8019cf41c shoutcastradio_1608836059_f8019cf41c, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1608836059_f8019cf41c;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1608836059_f8019cf41c.access$4700(this$0);
        Shoutcastradio_1608836059_f8019cf41c.access$4900(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Shoutcastradio_1608836059_f8019cf41c.access$4500(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
