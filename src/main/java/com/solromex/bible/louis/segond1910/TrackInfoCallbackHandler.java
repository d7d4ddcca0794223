/*
 * Callback that shows looked-up track details for an audio item. It removes dialog 3 and the
 * progress indicator, fills the activity's track info fields from the item and the TrackInfo,
 * refreshes the views, marks the track info as showing and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoCallbackHandler implements TrackInfoCallback {
    final Shoutcastradio_1608837523_8b5cf7a9af activity;
    final AudioItem item;

    TrackInfoCallbackHandler(Shoutcastradio_1608837523_8b5cf7a9af shoutcastradio_1608837523_8b5cf7a9af, AudioItem audioItem) {
        activity = shoutcastradio_1608837523_8b5cf7a9af;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.dismissProgress();
        activity.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year blanked, so a
        // failed lookup shows only the item's own title and description.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshInfoViews();
        activity.showingTrackInfo = true;
        activity.prepareInfoDialog();
        activity.showDialog(2);
    }
}
