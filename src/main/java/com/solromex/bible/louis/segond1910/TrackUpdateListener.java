/*
 * Fills the activity's track-info fields for one AudioItem when metadata arrives, then shows
 * dialog 2. It uses no stop timer; it only clears the activity's request fields.
 */
package com.solromex.bible.louis.segond1910;

final class TrackUpdateListener implements TrackInfoCallback {
 final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa activity;
final com.solromex.bible.louis.segond1910.AudioItem item;
TrackUpdateListener(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa activity,com.solromex.bible.louis.segond1910.AudioItem item) {this.activity = activity;this.item = item;}
@Override
public final void onTrackInfo(TrackInfo trackInfo){
activity.removeDialog(3);
                // Clearing trackInfoTask and pendingInfoItem marks the request as finished before
                // the fields are written.
                activity.trackInfoTask = null; activity.pendingInfoItem = null;
                activity.trackInfoTitle = item.title;
                // A null TrackInfo makes artist, album and year empty strings. The title and
                // description always come from the item, and the Shoutcast field is always blank.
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
                activity.showingTrackInfo = true;
                activity.showDialog(2);
}
}
