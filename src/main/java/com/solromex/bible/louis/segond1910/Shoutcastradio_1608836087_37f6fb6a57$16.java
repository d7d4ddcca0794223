/*
 * Callback that fills the activity's track-info fields for one audio item, closing dialog 3 and
 * then showing dialog 2. Title and description always come from the item, while artist, album and
 * year come from the TrackInfo or become empty strings when it is null.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836087_37f6fb6a57$16 implements TrackInfoCallback {
    final AudioItem val$item;
    final Shoutcastradio_1608836087_37f6fb6a57 this$0;

    Shoutcastradio_1608836087_37f6fb6a57$16(Shoutcastradio_1608836087_37f6fb6a57 shoutcastradio, AudioItem audioItem) {
        this.this$0 = shoutcastradio;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608836087_37f6fb6a57.clearTrackInfo(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The Shoutcast line is always cleared, whatever the lookup returned.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608836087_37f6fb6a57.updateTrackInfoViews(this.this$0);
        this.this$0.showingTrackInfo = true;
        // Unlike the fallback runnable, the dialog is reset after the views are updated rather
        // than before.
        Shoutcastradio_1608836087_37f6fb6a57.resetTrackInfoDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
