/*
 * Fills the owner's track-info fields from a TrackInfo result and shows dialog 2, after removing
 * dialog 3 and cancelling the outstanding request. Title and description come from the AudioItem,
 * and the shoutcast field is always cleared.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoReadyCallback implements TrackInfoCallback
{
    final Shoutcastradio_1608837477_7fb6a941e1 owner;
    final AudioItem item;

    TrackInfoReadyCallback(Shoutcastradio_1608837477_7fb6a941e1 owner, AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo resultInfo)
    {
        owner.removeDialog(3);
        owner.cancelTrackInfoRequest();
        owner.trackInfoTitle = item.title;

        // Artist, album and year come from the result. A null result blanks them but still shows
        // the dialog with the item's own title and description.
        if (resultInfo != null)
        {
            owner.trackInfoArtist = resultInfo.artist;
            owner.trackInfoAlbum = resultInfo.album;
            owner.trackInfoYear = resultInfo.year;
        }
        else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfo();
        owner.showingTrackInfo = true;
        owner.refreshViews();
        owner.showDialog(2);
    }
}
