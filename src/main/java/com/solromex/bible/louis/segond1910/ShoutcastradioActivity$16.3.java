/*
 * Handles a TrackInfoCallback result for one AudioItem by filling the activity's trackInfo fields,
 * then opening dialog 2 after removing dialog 3.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final com.solromex.bible.louis.segond1910.ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(final com.solromex.bible.louis.segond1910.ShoutcastradioActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // Title and description always come from the item; a null trackInfo blanks artist, album
        // and year instead of failing, and the shoutcast field is always blanked.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        // Every field is assigned before access$4500, showingTrackInfo and showDialog(2) run.
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$4500(this.this$0);
        this.this$0.showingTrackInfo = true;
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }
}
