/*
 * Runnable that fills the outer object's track-info fields with only the item's title and
 * description, empties the others, sets showingTrackInfo and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835526_e1f7cc748d$17 implements Runnable {
    final Shoutcastradio_1608835526_e1f7cc748d outer;
    final AudioItem item;

    Shoutcastradio_1608835526_e1f7cc748d$17(Shoutcastradio_1608835526_e1f7cc748d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Shoutcastradio_1608835526_e1f7cc748d.access$4700(outer);
        // Here access$4900 runs before the fields are set, whereas the TrackInfoCallback in $16
        // runs it after setting showingTrackInfo.
        Shoutcastradio_1608835526_e1f7cc748d.access$4900(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1608835526_e1f7cc748d.access$4500(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
