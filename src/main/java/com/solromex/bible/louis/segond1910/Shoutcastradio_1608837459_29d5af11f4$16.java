/*
 * Callback that fills the activity's track-info fields from a TrackInfo result and then shows
 * dialog 2, after removing dialog 3, clearing the item objects and disconnecting the streaming
 * client.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837459_29d5af11f4$16 implements TrackInfoCallback {
	final Shoutcastradio_1608837459_29d5af11f4 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1608837459_29d5af11f4$16(Shoutcastradio_1608837459_29d5af11f4 activity, AudioItem audio) {
		this$0 = activity;
		val$item = audio;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo com) {
		this$0.removeDialog(3);
		this$0.setItemObjectsToNull();
		this$0.trackInfoTitle = val$item.title;
		// A null result still shows the dialog, with artist, album and year set to empty strings;
		// the title and description always come from the captured item.
		if (com != null) {
			this$0.trackInfoArtist = com.artist;
			this$0.trackInfoAlbum = com.album;
			this$0.trackInfoYear = com.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}

		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.initTrackInfoTitle();
		this$0.showingTrackInfo = true;
		this$0.disconnectStreamingClient();
		this$0.showDialog(2);
	}
}
