package com.solromex.bible.louis.segond1910;

/**
 * Unlike the $16 callback, this always blanks artist, album and year and shows only the
 * item's title and description.
 */
final class Shoutcastradio_1608837177_8a905b3e5e$17 implements Runnable {
		
		private final Shoutcastradio_1608837177_8a905b3e5e activity;
		private final AudioItem item;
		
		Shoutcastradio_1608837177_8a905b3e5e$17(Shoutcastradio_1608837177_8a905b3e5e activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void run() {
			activity.removeDialog(3);
			activity.trackInfoTask = null;
			activity.trackInfoItem = null;
			activity.trackInfoTitle = item.title;

			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;
			activity.trackInfoScrollY = 0;
			
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}
		
	}
