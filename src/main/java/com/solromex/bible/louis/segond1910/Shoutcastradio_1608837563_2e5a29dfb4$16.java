/*
 * When track info arrives, closes dialog 3, fills the activity's track-info fields from the stored
 * item and the result, updates the views and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

    final Shoutcastradio_1608837563_2e5a29dfb4 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Shoutcastradio_1608837563_2e5a29dfb4 activity, AudioItem audioitem) {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.onTrackInfoLoadFinished();
        activity.trackInfoTitle = this.item.title;
        // A null result clears artist, album and year, so values from an earlier item are not
        // shown.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path, and the description comes from the
        // item, not the result.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.refreshTrackInfoDialog();
        activity.showDialog(2);
    }
}
