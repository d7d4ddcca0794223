/*
 * Fills the activity's info fields for one audio item from its title and description alone,
 * clearing artist, song, album and comment. It closes dialog 3 first, then marks the info ready
 * and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(ShoutcastradioActivity this0, AudioItem audioitem) {
        this.this$0 = this0;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$4700(this.this$0);
        // Unlike the track-info reply handler, access$4900 runs here before the fields are
        // written, not after infoReady is set.
        ShoutcastradioActivity.access$4900(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoSong = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        ShoutcastradioActivity.access$4500(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
