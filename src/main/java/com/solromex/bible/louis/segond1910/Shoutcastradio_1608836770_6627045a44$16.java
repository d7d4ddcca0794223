/*
 * Handles track info arriving for one item: closes dialog 3, clears the track state, fills the
 * info fields, refreshes the views, marks the info ready, resets playback and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836770_6627045a44$16 implements TrackInfoCallback {
    final Shoutcastradio_1608836770_6627045a44 activity;
    final AudioItem val$item;

    Shoutcastradio_1608836770_6627045a44$16(Shoutcastradio_1608836770_6627045a44 a, AudioItem audioitem)
    {
        activity = a;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo currentTrackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1608836770_6627045a44.clearTrackState(activity);
        activity.infoName = val$item.name;
        // Null info leaves title, artist and album empty rather than null; name and url still come
        // from the item.
        if (currentTrackInfo == null) {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        } else {
            activity.infoTitle = currentTrackInfo.title;
            activity.infoArtist = currentTrackInfo.artist;
            activity.infoAlbum = currentTrackInfo.album;
        }
        activity.infoComment = "";
        activity.infoUrl = val$item.url;
        Shoutcastradio_1608836770_6627045a44.refreshPlaybackViews(activity);
        activity.trackInfoReady = true;
        Shoutcastradio_1608836770_6627045a44.resetPlayback(activity);
        activity.showDialog(2);
    }
}
