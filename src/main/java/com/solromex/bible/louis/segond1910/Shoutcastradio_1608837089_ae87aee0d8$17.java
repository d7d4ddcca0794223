/*
 * Fills the activity's track info from the item's title and description alone and blanks the other
 * fields. Like the null-result path of the TrackInfoCallback, it closes dialog 3, stops the
 * request, marks track info as showing and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837089_ae87aee0d8$17 implements Runnable {
    final Shoutcastradio_1608837089_ae87aee0d8 activity;
    final AudioItem item;

    Shoutcastradio_1608837089_ae87aee0d8$17(Shoutcastradio_1608837089_ae87aee0d8 shoutcastradio_1608837089_ae87aee0d8, AudioItem audioItem) {
        this.activity = shoutcastradio_1608837089_ae87aee0d8;
        this.item = audioItem;
    }
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoRequest();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
