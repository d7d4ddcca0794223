/*
 * Callback that fills the activity's track info fields from the audio item and the fetched result,
 * then swaps dialog 3 for dialog 2. The title and description always come from the item and the
 * shoutcast field is cleared; artist, album and year come from the result.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadCallback implements TrackInfoCallback
{

    TrackInfoLoadCallback(Shoutcastradio_1608835135_c26c91aca8 shoutcastradio_1608835135_c26c91aca8, AudioItem audioitem)
    {
        outer = shoutcastradio_1608835135_c26c91aca8;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null result leaves artist, album and year empty, the same state that
        // TrackInfoResetTask produces.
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
        // The views are refreshed from the fields set above before the flag is raised and the
        // dialog is prepared and shown.
        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }

    final Shoutcastradio_1608835135_c26c91aca8 outer;
    final AudioItem item;
}
