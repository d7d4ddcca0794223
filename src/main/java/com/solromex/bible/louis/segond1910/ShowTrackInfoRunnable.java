/*
 * Runs on the activity to show the item's track info: closes dialog 3, copies the item's title and
 * description into the activity's track-info fields with the other fields blanked, appends them to
 * the status, then opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

/**
 * A Runnable for displaying the title and description of the current track.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1608835665_99f8d9f77b activity;
    final AudioItem item;
    
    ShowTrackInfoRunnable(Shoutcastradio_1608835665_99f8d9f77b activity, AudioItem item) {
        this.activity=activity;
        this.item=item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.getTrackInfo();
        activity.setBookmarkName();
        activity.trackInfoTitle = item.title;
        // The chained assignment gives artist, album and year the same empty string, so only title
        // and description carry text.
        activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.appendTrackInfoToStatus();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
