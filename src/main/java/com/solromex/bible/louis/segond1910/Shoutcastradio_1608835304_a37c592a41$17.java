/*
 * Runnable that shows the track-info dialog for one AudioItem with only its title and description,
 * leaving artist, album, year and Shoutcast empty. Unlike the TrackInfoCallback version, it calls
 * access$4900 before filling the fields rather than after setting showingTrackInfo.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835304_a37c592a41$17 implements Runnable {
    final Shoutcastradio_1608835304_a37c592a41 outer;
    final AudioItem val$item;
    
    Shoutcastradio_1608835304_a37c592a41$17(final Shoutcastradio_1608835304_a37c592a41 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1608835304_a37c592a41.access$4700(this.outer);
        Shoutcastradio_1608835304_a37c592a41.access$4900(this.outer);
        this.outer.trackInfoTitle = this.val$item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608835304_a37c592a41.access$4500(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
