/*
 * Shows the track-info dialog for one AudioItem using only the item's title and description, with
 * artist, album, year and trackInfoShoutcast blanked. It follows the same steps as the
 * TrackInfoListener path with null info, except that access$4900 runs before the fields are
 * filled.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836480_2aef38df9b$17 implements Runnable {

    final Shoutcastradio_1608836480_2aef38df9b this$0;
    final AudioItem val$item;

    Shoutcastradio_1608836480_2aef38df9b$17(Shoutcastradio_1608836480_2aef38df9b activity, AudioItem audioitem) {
        this.this$0 = activity;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        // dialog 3 is the progress dialog, dialog 2 the track info dialog
        this.this$0.removeDialog(3);
        Shoutcastradio_1608836480_2aef38df9b.access$4700(this.this$0);
        Shoutcastradio_1608836480_2aef38df9b.access$4900(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608836480_2aef38df9b.access$4500(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }

}
