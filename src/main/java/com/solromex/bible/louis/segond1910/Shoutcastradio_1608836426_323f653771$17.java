/*
 * Shows track info for one audio item without any lookup result: it removes dialog 3, sets artist,
 * album, year and the shoutcast field to empty strings, takes title and description from the item,
 * and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836426_323f653771$17 implements Runnable {

        final AudioItem val$item;
        final Shoutcastradio_1608836426_323f653771 this$0;

       Shoutcastradio_1608836426_323f653771$17(Shoutcastradio_1608836426_323f653771 this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1608836426_323f653771.access$4700(this$0);
        // Unlike Shoutcastradio_1608836426_323f653771$16, access$4900 runs here before the fields
        // are filled rather than after access$4500.
        Shoutcastradio_1608836426_323f653771.access$4900(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1608836426_323f653771.access$4500(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
