/*
 * Fills the activity's track-info fields from an AudioItem alone, with artist, album, year and
 * Shoutcast text cleared, then shows the track-info dialog. No lookup result is involved.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1608837193_38ed2f0716 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1608837193_38ed2f0716 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and stops any running track-info lookup before the fields are refilled.
        activity.removeDialog(3);
        activity.stopTrackInfoLookup();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoText();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
