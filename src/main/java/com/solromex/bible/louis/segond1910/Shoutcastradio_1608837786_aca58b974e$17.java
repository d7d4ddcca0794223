/*
 * Fallback that shows the track dialog with only the item's title and description, clearing
 * artist, album, year and the shoutcast text.
 */
package com.solromex.bible.louis.segond1910;

final
class Shoutcastradio_1608837786_aca58b974e$17
implements Runnable {
    final Shoutcastradio_1608837786_aca58b974e this$0;
    final AudioItem item;

    Shoutcastradio_1608837786_aca58b974e$17(Shoutcastradio_1608837786_aca58b974e this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        // Unlike the callback path, this runs before the fields are filled and before
        // showingTrackInfo is set to true.
        this.this$0.showTrackInfoDialogIfShowingTrackInfo();
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.updateTrackInfoDialog();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
