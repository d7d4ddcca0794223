/*
 * Fills the activity's track-info fields for one item and shows dialog 2. Dialog 3 is removed and
 * the track-info dialogs are dismissed first. When info is null, artist, album and year become
 * empty strings, while title and description always come from the item and the shoutcast field is
 * always cleared.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_Activity$16 implements TrackInfoCallback {

    private final Shoutcastradio_Activity outer;
    private final AudioItem item;

    Shoutcastradio_Activity$16(Shoutcastradio_Activity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(TrackInfo info) {
        outer.removeDialog(3);
        outer.dismissTrackInfoDialog();
        outer.trackInfoTitle = item.title;
        if (info != null) {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The display is frozen before showingTrackInfo is set and dialog 2 is shown.
        outer.freezeCurrentDisplay();
        outer.showingTrackInfo = true;
        outer.dismissTrackInfoMiniDialog();
        outer.showDialog(2);
    }

}
