/*
 * Runnable that shows the track-info dialog for an item without fetched details: it removes the
 * progress dialog, hides editing, takes title and description from the item and blanks artist,
 * album, year and shoutcast.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoRefreshTask implements Runnable {

	private final ShoutcastRadioActivity activity;
	private final AudioItem item;

	TrackInfoRefreshTask(
			final ShoutcastRadioActivity activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(R.id.dialog_retrieving_track_info);
		activity.hideOrShowFields();
		activity.hideVisibleEditing();

		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The fields are set first so the dialog opened below shows these values.
		activity.setTrackInfoFields();
		activity.trackInfoShowing = true;
		activity.showDialog(R.id.dialog_trackinfo);
	}
}
