/*
 * Opens dialog 2 for an item that has no track details: it closes dialog 3, takes the name and
 * description from the item, and blanks artist, title, album and extra.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836722_11c3f988dd$17
implements Runnable {
    final /* synthetic */ Shoutcastradio_1608836722_11c3f988dd this$0;
    final /* synthetic */ AudioItem val$item;

    Shoutcastradio_1608836722_11c3f988dd$17(Shoutcastradio_1608836722_11c3f988dd activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608836722_11c3f988dd.access$4700(this.this$0);
        // Here access$4900 runs before the info fields are filled, while the track-info callback
        // calls it afterwards.
        Shoutcastradio_1608836722_11c3f988dd.access$4900(this.this$0);
        this.this$0.infoName = this.val$item.name;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoExtra = "";
        this.this$0.infoDescription = this.val$item.description;
        Shoutcastradio_1608836722_11c3f988dd.access$4500(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
