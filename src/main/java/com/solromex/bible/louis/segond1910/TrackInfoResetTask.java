/*
 * Runnable that resets the activity's track info fields to the item's title and description, with
 * every other field blank, then swaps dialog 3 for dialog 2. Its steps match the null-result path
 * of TrackInfoLoadCallback.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoResetTask
    implements Runnable
{

    TrackInfoResetTask(Shoutcastradio_1608835135_c26c91aca8 shoutcastradio_1608835135_c26c91aca8, AudioItem audioitem)
    {
        outer = shoutcastradio_1608835135_c26c91aca8;
        item = audioitem;
    }

    /**
     * Shows the dialog with only the item's own title and description.
     */
    @Override
    public final void run()
    {
        // The old dialog is removed and the fields are cleared before any new value is written.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }

    final Shoutcastradio_1608835135_c26c91aca8 outer;
    final AudioItem item;
}
