/*
 * Callback that fills in the activity's track-info fields for one AudioItem and shows dialog 2
 * after closing dialog 3. The title and description come from the item, and the artist, album and
 * year come from the TrackInfo. All the fields are set before updateTrackViews, so the views and
 * the dialog show the new values.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837717_309a24952a$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1608837717_309a24952a activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.resetTrackState();
        activity.trackInfoTitle = item.title;
        // A null TrackInfo still shows the dialog, with the artist, album and year left blank.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackViews();
        activity.showingTrackInfo = true;
        activity.prepareTrackDialog();
        activity.showDialog(2);
    }

    Shoutcastradio_1608837717_309a24952a$16(Shoutcastradio_1608837717_309a24952a activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
