/*
 * Callback that fills the parent's track-info fields from the track and the fetched info, then
 * swaps dialog 3 for dialog 2. It clears the old info first, refreshes the views, and sets
 * showingTrackInfo before the dialog opens.
 */
package com.solromex.bible.louis.segond1910;

	    final class Shoutcastradio_1608835249_3ffb5918f3$16 implements TrackInfoCallback {
	    
		    Shoutcastradio_1608835249_3ffb5918f3$16(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 parent, AudioItem track1) {
		    	this$0 = parent; 
		    	this.track = track1;
		    }
		    
			final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 this$0;

			final AudioItem track;
				
			@Override
			public final void onTrackInfo(TrackInfo info) {
				this$0.removeDialog(3);
				this$0.clearTrackInfo();
				this$0.trackInfoTitle = track.title;
				// A null info still opens the dialog, with an empty artist, album and year but the
				// track's own title and description.
				if (info != null) {
					this$0.trackInfoArtist = info.artist;
					this$0.trackInfoAlbum = info.album;
					this$0.trackInfoYear = info.year;
				} else {
					this$0.trackInfoArtist = "";
					this$0.trackInfoAlbum = "";
					this$0.trackInfoYear = "";
				}
				this$0.trackInfoShoutcast = "";
				this$0.trackInfoDescription = track.description;
				this$0.updateTrackInfoViews();
				this$0.showingTrackInfo = true;
				this$0.prepareTrackInfoView();
				this$0.showDialog(2);
			}
	}
