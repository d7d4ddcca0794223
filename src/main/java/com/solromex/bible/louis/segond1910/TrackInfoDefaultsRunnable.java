/*
 * Fills the activity's track-info fields from the audio item alone, keeping its title and
 * description and blanking artist, album, year and the shoutcast field. It then updates the views,
 * marks track info as showing, and opens dialog 2 after removing dialog 3.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoDefaultsRunnable implements Runnable {
   private final ShoutcastRadioActivity activity;
   private final AudioItem item;

   TrackInfoDefaultsRunnable(final ShoutcastRadioActivity activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      ShoutcastRadioActivity.resetTrackInfo(activity);
      ShoutcastRadioActivity.refreshTrackInfoState(activity);
      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      ShoutcastRadioActivity.updateTrackInfoViews(activity);
      activity.showingTrackInfo = true;
      activity.showDialog(2);
   }

}
