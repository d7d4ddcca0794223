/*
 * Handles the track-info reply for one audio item. It closes dialog 3, fills the activity's info
 * fields from the item and the reply, sets infoReady and then opens dialog 2. The accessor calls
 * run in this order: access$4700 before the fields are written, access$4500 after them, and
 * access$4900 after infoReady is set.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(ShoutcastradioActivity this0, AudioItem audioitem) {
        this.this$0 = this0;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$4700(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null reply leaves artist, song and album as empty strings rather than null, so readers
        // of these fields get no null from this path.
        if (trackinfo != null) {
            this.this$0.infoArtist = trackinfo.artist;
            this.this$0.infoSong = trackinfo.title;
            this.this$0.infoAlbum = trackinfo.album;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoSong = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        ShoutcastradioActivity.access$4500(this.this$0);
        // infoReady is set only after every info field has been written and before dialog 2 is
        // shown.
        this.this$0.infoReady = true;
        ShoutcastradioActivity.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }
}
