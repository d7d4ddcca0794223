/*
 * Handles a track info result for one item: it removes dialog 3, clears the pending task and item,
 * fills the activity's track info fields from the result and the item, and calls showDialog(2).
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837177_8a905b3e5e$16 implements TrackInfoCallback {
		
		private final Shoutcastradio_1608837177_8a905b3e5e activity;
		private final AudioItem item;
		
		Shoutcastradio_1608837177_8a905b3e5e$16(Shoutcastradio_1608837177_8a905b3e5e activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public  void onTrackInfo(TrackInfo trackInfo) {
			activity.removeDialog(3);
			 activity.trackInfoTask = null;
			 activity.trackInfoItem = null;
			 activity.trackInfoTitle = item.title;

			// A null result still opens the dialog, with the item's title and description and an
			// empty artist, album and year.
			if (trackInfo != null) {
				activity.trackInfoArtist = trackInfo.artist;
				activity.trackInfoAlbum = trackInfo.album;
				activity.trackInfoYear = trackInfo.year;
			}
			else {
				activity.trackInfoArtist = "";
				activity.trackInfoAlbum = "";
				activity.trackInfoYear = "";
			}
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;
			activity.trackInfoScrollY = 0;
			
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}


	}
