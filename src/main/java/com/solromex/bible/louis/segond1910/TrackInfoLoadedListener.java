/*
 * Callback for loaded track info on one item: it removes dialog 3, resets the activity's fields,
 * sets the item's title and description, takes artist, album and year from trackInfo or uses empty
 * strings when it is null, clears the Shoutcast text, refreshes the view, then calls
 * clearTrackInfoFields and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedListener implements TrackInfoCallback {

	final AudioItem item;
	final Shoutcastradio_1608836143_87d3069c87 outer;

	TrackInfoLoadedListener(Shoutcastradio_1608836143_87d3069c87 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	
	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.resetTrackInfo();
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.updateTrackInfoView();
		outer.showingTrackInfo = true;
		outer.clearTrackInfoFields();
		outer.showDialog(2);
	}

	
}
