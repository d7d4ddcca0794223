package com.solromex.bible.louis.segond1910;

// Shows the track info dialog with only the item's own title and description.
class ResetTrackInfoRunnable implements Runnable {

	final Shoutcastradio_1608837146_c073d57bd8 activity;
	final AudioItem item;
	
	ResetTrackInfoRunnable(Shoutcastradio_1608837146_c073d57bd8 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	activity.clearTrackInfo(); // Clear any previous track info.
    	activity.updateTrackInfoMenu();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
		activity.showDialog(2);
    }

}
