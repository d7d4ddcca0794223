/*
 * Receives a track-info lookup for one audio item, closes dialog 3, and copies the item's title
 * and description plus the lookup's artist, album and year into the activity, then opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class RadioActivity$16
    implements TrackInfoCallback
{

    final RadioActivity outer;
    final AudioItem item;

    RadioActivity$16(RadioActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.dismissPendingState();
        outer.trackInfoTitle = item.title;
        // A null result still opens dialog 2, with artist, album and year blanked rather than left
        // over from an earlier item.
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.applyTrackInfo();
        outer.showingTrackInfo = true;
        outer.resetTrackInfo();
        outer.showDialog(2);
    }
}
