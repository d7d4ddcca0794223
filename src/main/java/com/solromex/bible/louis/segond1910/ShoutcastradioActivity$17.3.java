/*
 * Runnable that shows dialog 2 for the original item with only its title and description, after
 * removing dialog 3.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastradioActivity$17 implements Runnable {
    final com.solromex.bible.louis.segond1910.ShoutcastradioActivity this$0;
    final AudioItem val$originalItem;

    ShoutcastradioActivity$17(final com.solromex.bible.louis.segond1910.ShoutcastradioActivity activity, final AudioItem originalItem) {
        this.this$0 = activity;
        this.val$originalItem = originalItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$4700(this.this$0);
        // Unlike the TrackInfoCallback in ShoutcastradioActivity$16, access$4900 runs here before
        // the fields are set, and artist, album, year and shoutcast are always blank.
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$4900(this.this$0);
        this.this$0.trackInfoTitle = this.val$originalItem.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$originalItem.description;
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$4500(this.this$0);
        // showingTrackInfo is set before showDialog(2) is called.
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
