/*
 * Fills the activity's track-info fields for an item known only by title and description, blanking
 * artist, album, year and shoutcast text. It then marks track info as showing and opens dialog 2
 * after removing dialog 3.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1608837816_8c4d54b414 this$0;

    private final AudioItem item;

    ShowTrackInfoRunnable(
            final Shoutcastradio_1608837816_8c4d54b414 activity_,
            final AudioItem item_) {
        this.this$0 = activity_;
        this.item = item_;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and both activity helpers run before the fields change, unlike the
        // callback path, which runs one helper after.
        this.this$0.removeDialog(3);
        Shoutcastradio_1608837816_8c4d54b414.access$4700(this.this$0);
        Shoutcastradio_1608837816_8c4d54b414.access$4900(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription =
                this.item.description;
        Shoutcastradio_1608837816_8c4d54b414.access$4500(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
