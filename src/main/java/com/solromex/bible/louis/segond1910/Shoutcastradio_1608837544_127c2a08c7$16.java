/*
 * Callback tied to one AudioItem that, when track info arrives, removes dialog 3 and fills the
 * outer activity's trackInfo fields. Title and description come from the item, and artist, album
 * and year come from the loaded info. It then sets showingTrackInfo and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837544_127c2a08c7$16 implements TrackInfoCallback {
    final Shoutcastradio_1608837544_127c2a08c7 this$0;
    final AudioItem val$item;

    Shoutcastradio_1608837544_127c2a08c7$16(Shoutcastradio_1608837544_127c2a08c7 this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608837544_127c2a08c7.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null info still shows the dialog, with artist, album and year set to empty strings so
        // that no earlier track's values remain.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The Shoutcast field is always emptied on this path, whatever info holds.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1608837544_127c2a08c7.access$4500(this.this$0);
        // The flag and all fields are set before showDialog(2), after the access$4500 and
        // access$4900 calls.
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1608837544_127c2a08c7.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }
}
