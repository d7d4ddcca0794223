/*
 * Fills the activity's track-info fields when track information for one AudioItem arrives, then
 * shows dialog 2. The title and description always come from the item. Artist, album and year come
 * from the TrackInfo, or are blanked when it is null, and trackInfoShoutcast is always cleared.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836480_2aef38df9b$16 implements TrackInfoListener {

    final Shoutcastradio_1608836480_2aef38df9b this$0;
    final AudioItem val$item;

    Shoutcastradio_1608836480_2aef38df9b$16(Shoutcastradio_1608836480_2aef38df9b activity, AudioItem audioitem) {
        this.this$0 = activity;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // dialog 3 is the progress dialog, dialog 2 the track info dialog
        this.this$0.removeDialog(3);
        Shoutcastradio_1608836480_2aef38df9b.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if(info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608836480_2aef38df9b.access$4500(this.this$0);
        this.this$0.showingTrackInfo = true;
        // Called here after the fields are filled, unlike the Runnable path, which calls it
        // before.
        Shoutcastradio_1608836480_2aef38df9b.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }

}
