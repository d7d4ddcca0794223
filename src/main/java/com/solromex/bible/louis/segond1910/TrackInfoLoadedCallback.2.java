package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Shoutcastradio_1608835665_99f8d9f77b activity;
    final AudioItem item;
    
    TrackInfoLoadedCallback(Shoutcastradio_1608835665_99f8d9f77b activity, AudioItem item) {
        this.activity=activity;
        this.item=item;
    }

    /**
     * Called when the track info is loaded. Fills in the activity's track info and shows the
     * track info dialog.
     * 
     * @param trackInfo
     *            for the currently selected track, or null
     */
    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.getTrackInfo();
        activity.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of keeping the values from an
        // earlier track.
        if (trackInfo == null) {
            activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear = "";
        } else {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        // The SHOUTcast field is always cleared for this kind of track info.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.appendTrackInfoToStatus();
        activity.showingTrackInfo = true;
        activity.setBookmarkName();
        activity.showDialog(2);
    }

}
