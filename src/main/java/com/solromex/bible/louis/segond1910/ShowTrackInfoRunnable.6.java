/*
 * Shows the track-info dialog for an AudioItem using only the item's title and description, with
 * artist, album, year and shoutcast cleared to empty strings. Before filling the fields it removes
 * dialog 3, cancels the owner's pending track-info request and refreshes the owner's views.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1608837477_7fb6a941e1 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1608837477_7fb6a941e1 owner, AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run()
    {
        owner.removeDialog(3);
        owner.cancelTrackInfoRequest();
        owner.refreshViews();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
