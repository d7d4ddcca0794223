/*
 * Receives fetched track details for one audio item and shows them in the activity's track-info
 * dialog. The progress dialog is removed first; title and description always come from the item,
 * artist, album and year from the result or blanks when it is null, and the shoutcast field is
 * always blank.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoCallbackImpl implements com.solromex.bible.louis.segond1910.TrackInfoCallback {

	private final ShoutcastRadioActivity activity;
	private final AudioItem item;

	TrackInfoCallbackImpl(
			final ShoutcastRadioActivity activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(R.id.dialog_retrieving_track_info);
		activity.hideOrShowFields();

		activity.trackInfoTitle = item.title;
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
		// All fields are assigned before this call, so the dialog shown next displays the new
		// values.
		activity.setTrackInfoFields();
		activity.trackInfoShowing = true;
		activity.hideVisibleEditing();
		activity.showDialog(R.id.dialog_trackinfo);
	}
}
