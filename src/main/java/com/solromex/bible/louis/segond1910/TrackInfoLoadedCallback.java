/*
 * Callback that fills the activity from loaded track info and then starts playback. It removes
 * dialog 3, copies the item's name and URL, runs the activity's access helpers, marks playing and
 * shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
	final Shoutcastradio_1608835546_d0b9e8edf9 activity;
	final AudioItem item;

	TrackInfoLoadedCallback(Shoutcastradio_1608835546_d0b9e8edf9 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfoLoaded(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		Shoutcastradio_1608835546_d0b9e8edf9.access$4700(activity);
		this.activity.stationName = this.item.name;
		// Null track info is allowed: artist, song and album become empty strings rather than
		// null, as in the fallback runnable.
		if (trackInfo != null) {
			this.activity.artist = trackInfo.artist;
			this.activity.song = trackInfo.song;
			this.activity.album = trackInfo.album;
		} else {
			this.activity.artist = "";
			this.activity.song = "";
			this.activity.album = "";
		}
		this.activity.details = "";
		this.activity.streamUrl = this.item.url;
		Shoutcastradio_1608835546_d0b9e8edf9.access$4500(activity);
		this.activity.playing = true;
		Shoutcastradio_1608835546_d0b9e8edf9.access$4900(activity);
		this.activity.showDialog(2);
	}
	
}
