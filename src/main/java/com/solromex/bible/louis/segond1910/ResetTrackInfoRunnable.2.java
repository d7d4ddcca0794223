/*
 * Runnable that resets the activity's track info to the item's title and description alone,
 * blanking the artist, album, year and Shoutcast fields. It then updates the views, marks track
 * info as showing, and replaces dialog 3 with dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class ResetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1608837752_f785a6b48c activity;
	final AudioItem item;

	ResetTrackInfoRunnable(Shoutcastradio_1608837752_f785a6b48c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.refreshTrackInfo();
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.updateTrackInfoViews();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
