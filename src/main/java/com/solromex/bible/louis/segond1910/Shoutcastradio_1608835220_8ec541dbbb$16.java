/*
 * Shows track details for one AudioItem once track info arrives: it closes dialog 3, resets the
 * track fields on the owning Shoutcastradio_1608835220_8ec541dbbb, fills them, refreshes its views
 * and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835220_8ec541dbbb$16 implements TrackInfoCallback {

    final Shoutcastradio_1608835220_8ec541dbbb activity;

    final AudioItem item;

    Shoutcastradio_1608835220_8ec541dbbb$16(Shoutcastradio_1608835220_8ec541dbbb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1608835220_8ec541dbbb.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // A null trackInfo leaves artist, album and year blank instead of failing; title and
        // description always come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Views are refreshed and showingTrackInfo set before prepareTrackInfoDialog, which runs
        // before the dialog is shown.
        Shoutcastradio_1608835220_8ec541dbbb.updateTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1608835220_8ec541dbbb.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
