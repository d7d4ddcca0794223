/*
 * Takes a track-info lookup result for one audio item and shows it in the owner's track-info
 * dialog, with the item's title and description and the result's artist, album and year.
 */
package com.solromex.bible.louis.segond1910;

/** An adapter class to separate method implementations associated with a specific track info callback. */
final class TrackInfoCallbackAdapter implements TrackInfoCallback {
	final Shoutcastradio_1608836456_25b4361ef6 owner;
	final AudioItem item;
	
	TrackInfoCallbackAdapter(Shoutcastradio_1608836456_25b4361ef6 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.trackInfoTitle = item.title;
		// A null result leaves artist, album and year empty, so the dialog still opens with the
		// item's title and description.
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
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
