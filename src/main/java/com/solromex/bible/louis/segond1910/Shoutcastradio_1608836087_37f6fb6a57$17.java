/*
 * Fallback that shows dialog 2 for one audio item with no looked-up details: it closes dialog 3,
 * clears and resets the track-info state, then sets the item's title and description and leaves
 * every other field empty.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836087_37f6fb6a57$17 implements Runnable {
    final AudioItem val$item;
    final Shoutcastradio_1608836087_37f6fb6a57 this$0;

    Shoutcastradio_1608836087_37f6fb6a57$17(Shoutcastradio_1608836087_37f6fb6a57 shoutcastradio, AudioItem audioItem) {
        this.this$0 = shoutcastradio;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608836087_37f6fb6a57.clearTrackInfo(this.this$0);
        Shoutcastradio_1608836087_37f6fb6a57.resetTrackInfoDialog(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608836087_37f6fb6a57.updateTrackInfoViews(this.this$0);
        // Set just before showDialog, once the views already hold the new values.
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
