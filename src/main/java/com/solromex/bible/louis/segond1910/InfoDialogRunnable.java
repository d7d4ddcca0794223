/*
 * Runnable that shows the info dialog for an audio item without looked-up track details. It
 * removes dialog 3 and the progress indicator, sets the activity's track info fields to the item's
 * title and description with every other field blanked, refreshes the info views and shows dialog
 * 2.
 */
package com.solromex.bible.louis.segond1910;

final class InfoDialogRunnable implements Runnable {
    final Shoutcastradio_1608837523_8b5cf7a9af activity;
    final AudioItem item;

    InfoDialogRunnable(Shoutcastradio_1608837523_8b5cf7a9af shoutcastradio_1608837523_8b5cf7a9af, AudioItem audioItem) {
        activity = shoutcastradio_1608837523_8b5cf7a9af;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.dismissProgress();
        activity.prepareInfoDialog();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
