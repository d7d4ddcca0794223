/*
 * Handles a track info result for one audio item on the Shoutcastradio_1608836426_323f653771
 * instance: it removes dialog 3, fills the trackInfo fields from the item and the result, marks
 * track info as showing and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836426_323f653771$16 implements TrackInfoCallback {

        final AudioItem val$item;
        final Shoutcastradio_1608836426_323f653771 this$0;

       Shoutcastradio_1608836426_323f653771$16(Shoutcastradio_1608836426_323f653771 this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1608836426_323f653771.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // so no values from an earlier item remain.
        if(trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1608836426_323f653771.access$4500(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1608836426_323f653771.access$4900(this$0);
        this$0.showDialog(2);
    }
}
