/*
 * When track details arrive, this callback removes dialog 3 and fills the outer object's trackInfo
 * fields from its AudioItem and the result. It then runs access$4500, sets showingTrackInfo, runs
 * access$4900 and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835267_3591cfd392$16 implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1608835267_3591cfd392 outer;

    Shoutcastradio_1608835267_3591cfd392$16(Shoutcastradio_1608835267_3591cfd392 this$0, AudioItem audioitem) {
        outer = this$0;
        item = audioitem;
    }

	@Override
	public final void onTrackInfo(TrackInfo result) {
		outer.removeDialog(3);

		Shoutcastradio_1608835267_3591cfd392.access$4700(outer);
		
		outer.trackInfoTitle = item.title;
		
		// A null result sets artist, album and year to empty strings, so values from an earlier
		// item are not left showing.
		if(result != null) {
			outer.trackInfoArtist = result.artist;
			outer.trackInfoAlbum = result.album;
			outer.trackInfoYear = result.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
			
		}
		
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		
		Shoutcastradio_1608835267_3591cfd392.access$4500(outer);
		outer.showingTrackInfo = true;
		Shoutcastradio_1608835267_3591cfd392.access$4900(outer);
		outer.showDialog(2);
	}
}
