/*
 * Callback for a track-info lookup on one AudioItem. It dismisses dialog 3 and fills the outer
 * info fields from the item and the returned TrackInfo. It then sets infoReady and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837624_cba4b8de83$16 implements TrackInfoCallback {
        final Shoutcastradio_1608837624_cba4b8de83 outer;
		final AudioItem item;

	Shoutcastradio_1608837624_cba4b8de83$16(Shoutcastradio_1608837624_cba4b8de83 outer,
			AudioItem item) {
        this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        	outer.removeDialog(3);
        	Shoutcastradio_1608837624_cba4b8de83.access$4700(outer);
        	outer.infoTitle = item.title;
        	// A null TrackInfo blanks artist, song and album, so the outer fields hold nothing
        	// left from an earlier lookup.
        	if (trackInfo != null) {
        		outer.infoArtist = trackInfo.artist;
        		outer.infoSong = trackInfo.song;
        		outer.infoAlbum = trackInfo.album;
        	} else {
        		outer.infoArtist = "";
        		outer.infoSong = "";
        		outer.infoAlbum = "";
        	}
        	outer.infoComment = "";
        	outer.infoDescription = item.description;
			Shoutcastradio_1608837624_cba4b8de83.access$4500(outer);
			outer.infoReady = true;
			Shoutcastradio_1608837624_cba4b8de83.access$4900(outer);
        	outer.showDialog(2);
    }
}
