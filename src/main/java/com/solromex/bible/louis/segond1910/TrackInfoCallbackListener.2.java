/*
 * Callback for a track-info lookup. It puts the item's title and description into the activity
 * and, when the lookup returned data, its artist, album and year, then shows the track-info
 * dialog. A null result leaves those three fields empty, as ShowTrackInfoRunnable does.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoCallbackListener implements TrackInfoCallback {
    final Shoutcastradio_1608837193_38ed2f0716 activity;
    final AudioItem item;

    TrackInfoCallbackListener(Shoutcastradio_1608837193_38ed2f0716 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoLookup();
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
        // The text is rebuilt from the fields just set, before the dialog is prepared and shown.
        this.activity.updateTrackInfoText();
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
