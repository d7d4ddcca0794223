/*
 * Runnable that shows the track-info dialog using only the item's title and description, with
 * artist, album, year and shoutcast fields set to empty strings.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837127_90b7d9999f$17 implements Runnable {
    final Shoutcastradio_1608837127_90b7d9999f this$0;
    final AudioItem val$item;

    Shoutcastradio_1608837127_90b7d9999f$17(Shoutcastradio_1608837127_90b7d9999f shoutcastradio_1608837127_90b7d9999f, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1608837127_90b7d9999f;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfoState();
        // Here the old track-info dialog is removed before the fields are filled, and dialog 2 is
        // shown at the end as in the callback version.
        this.this$0.removeTrackInfoDialog();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoDialogFields();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
