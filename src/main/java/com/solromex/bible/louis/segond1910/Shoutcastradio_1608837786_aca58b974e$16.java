/*
 * Track-info callback bound to this$0 and one item. It dismisses dialog 3, stops the lookup, fills
 * this$0's trackInfo fields from the item and the returned info, then refreshes the dialog and
 * shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final
class Shoutcastradio_1608837786_aca58b974e$16
implements TrackInfoCallback {
    final Shoutcastradio_1608837786_aca58b974e this$0;
    final AudioItem item;

    Shoutcastradio_1608837786_aca58b974e$16(Shoutcastradio_1608837786_aca58b974e this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.trackInfoTitle = this.item.title;
        // A null trackInfo still opens the dialog; artist, album and year become empty strings, so
        // only the item's title and description appear.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Cleared on both paths, so text left from an earlier lookup never appears.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.updateTrackInfoDialog();
        this.this$0.showingTrackInfo = true;
        this.this$0.showTrackInfoDialogIfShowingTrackInfo();
        this.this$0.showDialog(2);
    }
}
