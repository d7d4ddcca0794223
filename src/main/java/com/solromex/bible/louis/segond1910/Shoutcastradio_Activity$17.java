/*
 * Shows the track-info dialog for an item using only its title and description, with artist,
 * album, year and shoutcast set to empty strings. It follows the same steps as the info-loaded
 * callback, but both track-info dialogs are dismissed before any field is set.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_Activity$17 implements Runnable {

    private final Shoutcastradio_Activity outer;
    private final AudioItem item;

    Shoutcastradio_Activity$17(Shoutcastradio_Activity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        outer.dismissTrackInfoDialog();
        outer.dismissTrackInfoMiniDialog();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.freezeCurrentDisplay();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

}
