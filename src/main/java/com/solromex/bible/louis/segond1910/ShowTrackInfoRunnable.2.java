/*
 * A Runnable that copies an audio item's title and description into the owner's track-info fields
 * and then opens the owner's track-info dialog.
 */
package com.solromex.bible.louis.segond1910;

/**
 * Shows only the item's title and description, with artist, album and year blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1608836456_25b4361ef6 owner;
	final AudioItem item;
	
	ShowTrackInfoRunnable(Shoutcastradio_1608836456_25b4361ef6 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first, and the fields and views are updated before dialog 2 is
		// shown, so it opens with the new text.
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
