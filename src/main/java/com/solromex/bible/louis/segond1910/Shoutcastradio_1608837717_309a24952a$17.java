/*
 * Runnable that shows dialog 2 for an AudioItem without any fetched details. Only the title and
 * description are taken from the item, and every other track field is blanked. Dialog 3 is closed
 * first.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837717_309a24952a$17
    implements Runnable
{

    final Shoutcastradio_1608837717_309a24952a activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.resetTrackState();
        activity.prepareTrackDialog();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1608837717_309a24952a$17(Shoutcastradio_1608837717_309a24952a activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
