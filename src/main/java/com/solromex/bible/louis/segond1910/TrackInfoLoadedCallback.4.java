/*
 * Fills the owner's track-info fields once TrackInfo arrives for an AudioItem, then shows dialog
 * 2. Title and description always come from the item; artist, album and year come from trackInfo.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Shoutcastradio_1608836645_66fe457135 owner;
    final AudioItem item;

    TrackInfoLoadedCallback(Shoutcastradio_1608836645_66fe457135 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.setUpNotification();
        owner.trackInfoTitle = item.title;

        // A null trackInfo still opens the dialog, with empty artist, album and year.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.setUpControls();
        owner.showingTrackInfo = true;
        // Here setUpInfoDialog runs after every field is set, whereas ShowTrackInfoRunnable calls
        // it before setting them.
        owner.setUpInfoDialog();
        owner.showDialog(2);
    }
}
