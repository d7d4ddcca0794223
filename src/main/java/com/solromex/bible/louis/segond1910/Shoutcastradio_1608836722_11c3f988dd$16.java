/*
 * Handles a finished track-info lookup for one audio item by closing dialog 3, filling the outer
 * object's info fields from the lookup and the item, and then opening dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836722_11c3f988dd$16
implements TrackInfoCallback {
    final /* synthetic */ Shoutcastradio_1608836722_11c3f988dd this$0;
    final /* synthetic */ AudioItem val$item;

    Shoutcastradio_1608836722_11c3f988dd$16(Shoutcastradio_1608836722_11c3f988dd activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608836722_11c3f988dd.access$4700(this.this$0);
        this.this$0.infoName = this.val$item.name;
        // A null trackInfo sets artist, title and album to empty strings instead of null.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        // infoExtra is always cleared, and infoName and infoDescription always come from the item,
        // never from the lookup.
        this.this$0.infoExtra = "";
        this.this$0.infoDescription = this.val$item.description;
        Shoutcastradio_1608836722_11c3f988dd.access$4500(this.this$0);
        this.this$0.trackInfoShown = true;
        Shoutcastradio_1608836722_11c3f988dd.access$4900(this.this$0);
        // Dialog 2 opens last, only after every info field and trackInfoShown have been set.
        this.this$0.showDialog(2);
    }
}
