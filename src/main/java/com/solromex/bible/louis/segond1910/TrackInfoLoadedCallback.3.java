/*
 * Handles a TrackInfo result by removing dialog 3 and resetting the activity's track-info fields.
 * It then fills them from the item's title and description plus the result's artist, album and
 * year, updates the views, refreshes the track-info state and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
   private final ShoutcastRadioActivity activity;
   private final AudioItem item;

   TrackInfoLoadedCallback(final ShoutcastRadioActivity activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      activity.removeDialog(3);
      ShoutcastRadioActivity.resetTrackInfo(activity);
      activity.trackInfoTitle = item.title;
      // A null result still opens the dialog, with artist, album and year left as empty strings.
      if (trackInfo != null) {
         activity.trackInfoArtist = trackInfo.artist;
         activity.trackInfoAlbum = trackInfo.album;
         activity.trackInfoYear = trackInfo.year;
      } else {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      ShoutcastRadioActivity.updateTrackInfoViews(activity);
      activity.showingTrackInfo = true;
      ShoutcastRadioActivity.refreshTrackInfoState(activity);
      activity.showDialog(2);
   }
}
