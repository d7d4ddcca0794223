/*
 * Receives track info for one audio item. It closes dialog 3, stops the request and fills the
 * activity's track-info fields, then shows dialog 2. Title and description always come from the
 * item; a null result blanks artist, album and year, and the shoutcast field is always blanked.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837089_ae87aee0d8$16 implements TrackInfoCallback {
    final Shoutcastradio_1608837089_ae87aee0d8 activity;
    final AudioItem item;

    Shoutcastradio_1608837089_ae87aee0d8$16(Shoutcastradio_1608837089_ae87aee0d8 shoutcastradio_1608837089_ae87aee0d8, AudioItem audioItem) {
        this.activity = shoutcastradio_1608837089_ae87aee0d8;
        this.item = audioItem;
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoRequest();
        this.activity.trackInfoTitle = this.item.title;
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
        this.activity.updateTrackInfo();
        // The flag and the prepared dialog are set before showDialog(2), so the dialog opens with
        // the new fields.
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
