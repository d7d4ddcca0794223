/*
 * Runnable that starts a station without track details: it removes dialog 3, calls access$4700 and
 * access$4900, takes the name and URL from the item, and blanks the track fields.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoFallbackRunnable implements Runnable {
	final Shoutcastradio_1608835546_d0b9e8edf9 activity;
	final AudioItem item;

	TrackInfoFallbackRunnable(Shoutcastradio_1608835546_d0b9e8edf9 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		this.activity.removeDialog(3);
		Shoutcastradio_1608835546_d0b9e8edf9.access$4700(activity);
		Shoutcastradio_1608835546_d0b9e8edf9.access$4900(activity);
		this.activity.stationName = this.item.name;
		this.activity.artist = "";
		this.activity.song = "";
		this.activity.album = "";
		this.activity.details = "";
		this.activity.streamUrl = this.item.url;
		// The remaining fields are set before access$4500 runs, then playing is marked and dialog
		// 2 shown.
		Shoutcastradio_1608835546_d0b9e8edf9.access$4500(activity);
		this.activity.playing = true;
		this.activity.showDialog(2);
	}
}
