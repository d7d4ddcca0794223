/*
 * Fills the owner's track-info fields from one audio item alone: title and description are set,
 * and artist, album, year and Shoutcast are left blank. It then removes dialog 3 and shows dialog
 * 2. Unlike the TrackInfo callback, it restores the list position before setting the fields, not
 * after refreshing the view.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835970_bdfc648eac$17 implements Runnable {
    final Shoutcastradio_1608835970_bdfc648eac owner;
    private final AudioItem item;

    Shoutcastradio_1608835970_bdfc648eac$17(Shoutcastradio_1608835970_bdfc648eac shoutcastradio_1608835970_bdfc648eac, AudioItem audioItem) {
        this.owner = shoutcastradio_1608835970_bdfc648eac;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.restoreListPosition();
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.refreshTrackInfoView();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
