/*
 * Callback for a track-info lookup on one AudioItem: it removes dialog 3, fills the outer object's
 * trackInfo fields from the result and the item, sets showingTrackInfo and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835526_e1f7cc748d$16 implements TrackInfoCallback {
    final Shoutcastradio_1608835526_e1f7cc748d outer;
    final AudioItem item;

    Shoutcastradio_1608835526_e1f7cc748d$16(Shoutcastradio_1608835526_e1f7cc748d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Shoutcastradio_1608835526_e1f7cc748d.access$4700(outer);
        outer.trackInfoTitle = item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // trackInfoShoutcast is emptied in both cases.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1608835526_e1f7cc748d.access$4500(outer);
        outer.showingTrackInfo = true;
        Shoutcastradio_1608835526_e1f7cc748d.access$4900(outer);
        outer.showDialog(2);
    }
}
