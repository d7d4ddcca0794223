/*
 * Fills the activity's track-info fields from the item alone, blanking every lookup-derived field,
 * and opens dialog 2; unlike the lookup callback, it calls resetTrackInfo before assigning the
 * fields rather than after applyTrackInfo.
 */
package com.solromex.bible.louis.segond1910;

final class RadioActivity$17
    implements Runnable
{

    final RadioActivity outer;
    final AudioItem item;

    RadioActivity$17(RadioActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.dismissPendingState();
        outer.resetTrackInfo();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.applyTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
