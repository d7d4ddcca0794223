/*
 * Runnable that opens the track info dialog for one track using only its own title and
 * description, following the same steps as the fetch callback but leaving artist, album and year
 * empty.
 */
package com.solromex.bible.louis.segond1910;

/**
 * ShoutcastradioActivity$17 shows the track info dialog without fetched track info.
 */
final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity owner;
    final AudioItem track;

    ShoutcastradioActivity$17(ShoutcastradioActivity owner, AudioItem argTrack) {
        this.owner = owner;
        track = argTrack;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        ShoutcastradioActivity.access$4700(owner);
        ShoutcastradioActivity.access$4900(owner);
        owner.trackInfoTitle = track.title;
        // Blanking these fields keeps details from a previously shown track out of the dialog.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = track.description;
        ShoutcastradioActivity.access$4500(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
