/*
 * Shows the track dialog for one AudioItem with only its title and description, blanking artist,
 * album, year and the Shoutcast field; it follows the same steps and order as
 * Shoutcastradio_1608835220_8ec541dbbb$16 given null track info.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835220_8ec541dbbb$17 implements Runnable {

    final Shoutcastradio_1608835220_8ec541dbbb activity;

    final AudioItem item;

    Shoutcastradio_1608835220_8ec541dbbb$17(Shoutcastradio_1608835220_8ec541dbbb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1608835220_8ec541dbbb.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1608835220_8ec541dbbb.updateTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1608835220_8ec541dbbb.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
