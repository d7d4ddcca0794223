/*
 * Fills the owner's track-info fields for one audio item once track details arrive, then removes
 * dialog 3, refreshes the view, restores the list position and shows dialog 2. Title and
 * description always come from the item. Artist, album and year come from the TrackInfo, or are
 * set blank when it is null.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835970_bdfc648eac$16 implements TrackInfoCallback {
    final Shoutcastradio_1608835970_bdfc648eac owner;
    private final AudioItem item;

    Shoutcastradio_1608835970_bdfc648eac$16(Shoutcastradio_1608835970_bdfc648eac shoutcastradio_1608835970_bdfc648eac, AudioItem audioItem) {
        this.owner = shoutcastradio_1608835970_bdfc648eac;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.refreshTrackInfoView();
        this.owner.showingTrackInfo = true;
        this.owner.restoreListPosition();
        this.owner.showDialog(2);
    }
}
