/*
 * Runnable that removes dialog 3, cancels any track-info fetch and then shows dialog 2 for one
 * AudioItem, using only the item's title and description.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835091_45c03a2555$17 implements java.lang.Runnable {
 final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555 activity;
final com.solromex.bible.louis.segond1910.AudioItem item;
Shoutcastradio_1608835091_45c03a2555$17(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555 activity,com.solromex.bible.louis.segond1910.AudioItem item) {this.activity = activity;this.item = item;}
@Override
public final void run(){
activity.removeDialog(3);
            activity.cancelGettingTrackInfo();
            activity.trackInfoTitle = item.title;
            // Artist, album, year and Shoutcast are set to empty strings, so values from a
            // previous item do not remain in the dialog.
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.description;
            // The stop timer is cancelled and started again around setting showingTrackInfo, in
            // the same order used when metadata arrives.
            activity.cancelStopTrackInfoServiceTimer();
            activity.showingTrackInfo = true;
            activity.startStopTrackInfoServiceTimer();
            activity.showDialog(2);
}
}
