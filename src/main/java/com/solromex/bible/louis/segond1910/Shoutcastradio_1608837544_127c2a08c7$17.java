/*
 * Runnable tied to one AudioItem that shows dialog 2 with only the item's own title and
 * description. Artist, album, year and Shoutcast fields are all empty. Unlike the
 * TrackInfoCallback, it calls access$4900 before the fields are assigned.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837544_127c2a08c7$17 implements Runnable {
    final Shoutcastradio_1608837544_127c2a08c7 this$0;
    final AudioItem val$item;

    Shoutcastradio_1608837544_127c2a08c7$17(Shoutcastradio_1608837544_127c2a08c7 this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608837544_127c2a08c7.access$4700(this.this$0);
        Shoutcastradio_1608837544_127c2a08c7.access$4900(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608837544_127c2a08c7.access$4500(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
