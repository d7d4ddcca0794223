/*
 * Runnable that shows the track-info dialog using only the track's title and description. It
 * leaves artist, album and year empty, swapping dialog 3 for dialog 2 in the same order as the
 * callback that receives fetched info.
 */
package com.solromex.bible.louis.segond1910;

	    final class Shoutcastradio_1608835249_3ffb5918f3$17 implements Runnable {
	    
		    Shoutcastradio_1608835249_3ffb5918f3$17(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 parent, AudioItem track1) {
		    	this$0 = parent; 
		    	this.track = track1;
		    }
		    
			final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 this$0;

			final AudioItem track;
				
			@Override
			public final void run() {
				this$0.removeDialog(3);
				this$0.clearTrackInfo();
				this$0.trackInfoTitle = track.title;
				this$0.trackInfoArtist = "";
				this$0.trackInfoAlbum = "";
				this$0.trackInfoYear = "";
				this$0.trackInfoShoutcast = "";
				this$0.trackInfoDescription = track.description;
				this$0.updateTrackInfoViews();
				this$0.showingTrackInfo = true;
				this$0.prepareTrackInfoView();
				this$0.showDialog(2);
			}
	}
