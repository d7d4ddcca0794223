/*
 * Callback that fills the activity's track-info fields from a received TrackInfo and from the
 * item's title and description. It then updates the views, marks track info as showing, and
 * replaces dialog 3 with dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoCallbackImpl implements TrackInfoCallback {
	final Shoutcastradio_1608837752_f785a6b48c activity;
	final AudioItem item;

	TrackInfoCallbackImpl(Shoutcastradio_1608837752_f785a6b48c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);

		this.activity.clearTrackInfo();
		this.activity.trackInfoTitle = this.item.title;
		// A null info blanks artist, album and year; the Shoutcast field is blanked in both cases.
		if(info != null) {
			this.activity.trackInfoArtist = info.artist;
			this.activity.trackInfoAlbum = info.album;
			this.activity.trackInfoYear = info.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.updateTrackInfoViews();
		this.activity.showingTrackInfo = true;
		this.activity.refreshTrackInfo();
		this.activity.showDialog(2);
	}
}
