/*
 * Callback for a track info request on one track: it closes dialog 3, fills the activity's
 * trackInfo fields from the track and any fetched info, marks track info as showing, and only then
 * opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

/**
 * ShoutcastradioActivity$16 receives the result of the asynchronous track info request.
 */
final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity owner;
    final AudioItem track;

    ShoutcastradioActivity$16(ShoutcastradioActivity owner, AudioItem argTrack) {
        this.owner = owner;
        track = argTrack;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        ShoutcastradioActivity.access$4700(owner);
        owner.trackInfoTitle = track.title;
        // A null info blanks artist, album and year, so values from a track shown earlier never
        // carry over into the dialog.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = track.description;
        ShoutcastradioActivity.access$4500(owner);
        owner.showingTrackInfo = true;
        ShoutcastradioActivity.access$4900(owner);
        owner.showDialog(2);
    }
}
