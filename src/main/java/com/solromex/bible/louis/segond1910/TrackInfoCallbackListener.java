/*
 * Fills the activity's track info fields from a fetched TrackInfo plus the item's own title and
 * description, refreshes them, then swaps dialog 3 for dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoCallbackListener implements TrackInfoCallback {

	final Shoutcastradio_1608837146_c073d57bd8 activity;
	final AudioItem item;
	
	TrackInfoCallbackListener(Shoutcastradio_1608837146_c073d57bd8 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
    	activity.clearTrackInfo(); // Clear any previous track info.
		activity.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings;
        // the Shoutcast field is always empty on this path.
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
        activity.refreshTrackInfo();
    	activity.showingTrackInfo = true;
    	activity.updateTrackInfoMenu();
		activity.showDialog(2);
	}

}
