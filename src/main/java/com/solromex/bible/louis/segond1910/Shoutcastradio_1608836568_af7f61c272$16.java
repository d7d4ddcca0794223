/*
 * Fills the activity's now-playing fields for one audio item from fetched track info, then closes
 * the fetching dialog's place with the now-playing dialog.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836568_af7f61c272$16 implements TrackInfoCallback {
	
	final com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity;
	final AudioItem item;
	
	Shoutcastradio_1608836568_af7f61c272$16(com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// dialog 3: fetching track info
		activity.removeDialog(3);

		activity.resetTrackInfo();
		activity.showTitle = item.title;
		// A null trackInfo blanks title, artist and album, so no earlier track's values are shown
		// for this item.
		if (trackInfo != null) {
			activity.trackTitle = trackInfo.title;
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
		} else { // No track info for this item
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		activity.showInfoHtml = "";
		activity.showDesc = item.description;
		
		// All fields are assigned before updateTrackInfo and refreshViews run, so both see this
		// item's values.
		activity.updateTrackInfo();
		activity.nowPlayingShown = true;
		activity.refreshViews();
		// dialog 2: now playing
		activity.showDialog(2);
	}

}
