/*
 * Runs on the owner to show track info built only from an AudioItem. It removes dialog 3, clears
 * the artist, album, year and shoutcast fields, copies the title and description, then shows
 * dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1608836645_66fe457135 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1608836645_66fe457135 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.setUpNotification();
        owner.setUpInfoDialog();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.setUpControls();
        // The flag is set before showDialog, after all fields are filled in.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
