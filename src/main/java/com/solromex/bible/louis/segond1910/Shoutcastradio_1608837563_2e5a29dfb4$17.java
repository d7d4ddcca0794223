/*
 * Shows dialog 2 for one item using only its title and description, with artist, album, year and
 * Shoutcast cleared.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1608837563_2e5a29dfb4 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1608837563_2e5a29dfb4 activity, AudioItem audioitem) {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.onTrackInfoLoadFinished();
        // Here refreshTrackInfoDialog runs before the fields are set, unlike
        // TrackInfoLoadedCallback, which refreshes after updating them.
        activity.refreshTrackInfoDialog();
        activity.trackInfoTitle = this.item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
