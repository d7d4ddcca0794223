/*
 * Callback that fills the outer's track-info fields for one AudioItem and then opens dialog 2.
 * Title and description come from the item, while artist, album and year come from the TrackInfo;
 * the Shoutcast field is always cleared. showingTrackInfo is set before access$4900 and showDialog
 * run.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835304_a37c592a41$16 implements TrackInfoCallback {
    final Shoutcastradio_1608835304_a37c592a41 outer;
    final AudioItem val$item;
    
    Shoutcastradio_1608835304_a37c592a41$16(final Shoutcastradio_1608835304_a37c592a41 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1608835304_a37c592a41.access$4700(this.outer);
        this.outer.trackInfoTitle = this.val$item.title;
        // A null TrackInfo still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608835304_a37c592a41.access$4500(this.outer);
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1608835304_a37c592a41.access$4900(this.outer);
        this.outer.showDialog(2);
    }
}
