/*
 * Runnable that shows dialog 2 for the captured AudioItem using only its title and description,
 * with artist, album, year and the shoutcast field left empty, after removing dialog 3 and
 * disconnecting the streaming client.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837459_29d5af11f4$17 implements Runnable {
	final Shoutcastradio_1608837459_29d5af11f4 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1608837459_29d5af11f4$17(Shoutcastradio_1608837459_29d5af11f4 activity, AudioItem audio) {
		this$0 = activity;
		val$item = audio;
	}
	
	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.setItemObjectsToNull();
		this$0.disconnectStreamingClient();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.initTrackInfoTitle();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
