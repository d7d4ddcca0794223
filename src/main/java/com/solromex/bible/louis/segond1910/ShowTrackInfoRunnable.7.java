/*
 * Shows the track-info dialog for an item using only its title and description, clearing artist,
 * album, year and Shoutcast text. Unlike the callback, it animates before setting the fields.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable {
	
	final ShoutcastradioActivity owner;
	final AudioItem item;
	ShowTrackInfoRunnable(ShoutcastradioActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.animateTrackInfo();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoText();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
