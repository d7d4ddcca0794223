/*
 * Removes dialog 3 and shows dialog 2 using only the AudioItem's title and description. The
 * artist, album, year and shoutcast fields are set to empty strings.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835267_3591cfd392$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1608835267_3591cfd392 outer;

    Shoutcastradio_1608835267_3591cfd392$17(Shoutcastradio_1608835267_3591cfd392 this$0, AudioItem audioitem) {
        outer = this$0;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        
		Shoutcastradio_1608835267_3591cfd392.access$4700(outer);
        
        // Unlike the TrackInfoCallback version, this runs access$4900 before the fields are filled
        // and before access$4500.
        Shoutcastradio_1608835267_3591cfd392.access$4900(outer);

        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";

        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        
        Shoutcastradio_1608835267_3591cfd392.access$4500(outer);
		outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
