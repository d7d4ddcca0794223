/*
 * Handles the result of a track-info request for one audio item. It closes dialog 3, fills the
 * owner's track-info fields from the item and the result, refreshes and animates the text, then
 * shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoCallback implements TrackInfoCallback {
	
	final ShoutcastradioActivity owner;
	final AudioItem item;
	ShowTrackInfoCallback(ShoutcastradioActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		
		owner.clearTrackInfo();
	
		owner.trackInfoTitle = item.title;

		// A null result still shows the dialog, with the title and description from the item and
		// empty artist, album and year.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}										
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoText();
		owner.showingTrackInfo = true;
		owner.animateTrackInfo();

		owner.showDialog(2);
	}

}
