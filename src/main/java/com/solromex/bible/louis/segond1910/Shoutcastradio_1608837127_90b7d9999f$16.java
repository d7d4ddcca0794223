/*
 * Track-info callback for one AudioItem: it removes dialog 3, resets the state, fills the
 * track-info fields from the item and the lookup result, marks the info as showing, then removes
 * the track-info dialog and shows dialog 2 so it is rebuilt with the new fields.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837127_90b7d9999f$16 implements TrackInfoCallback {
    final Shoutcastradio_1608837127_90b7d9999f this$0;
    final AudioItem val$item;

    Shoutcastradio_1608837127_90b7d9999f$16(Shoutcastradio_1608837127_90b7d9999f shoutcastradio_1608837127_90b7d9999f, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1608837127_90b7d9999f;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfoState();
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result leaves artist, album and year as empty strings rather than null; title and
        // description always come from the item.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoDialogFields();
        this.this$0.showingTrackInfo = true;
        this.this$0.removeTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
