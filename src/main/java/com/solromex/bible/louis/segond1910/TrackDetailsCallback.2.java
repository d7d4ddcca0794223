/*
 * Receives the result of a track-info lookup for one item and fills the activity's track-info
 * fields: the item's title and description, plus artist, album and year from the result. It then
 * marks track info as showing and opens dialog 2, replacing dialog 3.
 */
package com.solromex.bible.louis.segond1910;

final class TrackDetailsCallback implements TrackInfoCallback {

    private final AudioItem item;

    final Shoutcastradio_1608837816_8c4d54b414 this$0;

    TrackDetailsCallback(
            final Shoutcastradio_1608837816_8c4d54b414 activity_,
            final AudioItem aiparam) {
        this.this$0 = activity_;
        this.item = aiparam;
    }

    @Override
    public final void onTrackInfo(final TrackInfo result) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1608837816_8c4d54b414.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        // A null result blanks artist, album and year, so values from an earlier lookup are not
        // left on screen.
        if (result != null) {
            this.this$0.trackInfoArtist =
                    result.artist;
            this.this$0.trackInfoAlbum =
                    result.album;
            this.this$0.trackInfoYear = result.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription =
                this.item.description;
        Shoutcastradio_1608837816_8c4d54b414.access$4500(this.this$0);
        this.this$0.showingTrackInfo = true;
        // This helper runs after the fields are filled, whereas ShowTrackInfoRunnable calls it
        // before.
        Shoutcastradio_1608837816_8c4d54b414.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }
}
