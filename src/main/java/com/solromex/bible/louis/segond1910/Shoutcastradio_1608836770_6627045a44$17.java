/*
 * Shows one item with blank metadata: closes dialog 3, clears the state, then fills name and url
 * from the item and empties the other fields before showing dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836770_6627045a44$17 implements Runnable {

    Shoutcastradio_1608836770_6627045a44$17(Shoutcastradio_1608836770_6627045a44 a, AudioItem audiotrack)
    {
        activity = a;
        val$item = audiotrack;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1608836770_6627045a44.clearTrackState(activity);
        // Unlike the track-info callback, this resets playback before the fields are filled and
        // the views refreshed.
        Shoutcastradio_1608836770_6627045a44.resetPlayback(activity);
        activity.infoName = val$item.name;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoUrl = val$item.url;
        Shoutcastradio_1608836770_6627045a44.refreshPlaybackViews(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }

    final Shoutcastradio_1608836770_6627045a44 activity;
    final AudioItem val$item;
}
