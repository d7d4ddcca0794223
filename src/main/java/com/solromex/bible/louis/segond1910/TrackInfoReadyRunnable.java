/*
 * Runnable that shows only the item's own title and description as track info: it removes dialog
 * 3, clears the fields, empties artist, album, year and Shoutcast text, refreshes the view, marks
 * track info as showing and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoReadyRunnable implements Runnable {

	final AudioItem item;
	final Shoutcastradio_1608836143_87d3069c87 outer;
	
	TrackInfoReadyRunnable(Shoutcastradio_1608836143_87d3069c87 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.resetTrackInfo();
		// Copy the item into the fields we will display.
		outer.clearTrackInfoFields();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = ""; 
		outer.trackInfoAlbum = ""; 
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.updateTrackInfoView();
		outer.showingTrackInfo = true;
		
		outer.showDialog(2);
		
	}
	
}
