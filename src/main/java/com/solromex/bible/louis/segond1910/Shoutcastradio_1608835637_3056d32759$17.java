/*
 * Shows the track-info dialog for a track with no looked-up details. It removes dialog 3, clears
 * and dismisses earlier info, sets only the title and description from the track, and blanks the
 * artist, album, year and Shoutcast fields.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835637_3056d32759$17 implements Runnable {
   final Shoutcastradio_1608835637_3056d32759 outer;
   final AudioItem track;

   Shoutcastradio_1608835637_3056d32759$17(Shoutcastradio_1608835637_3056d32759 activity, AudioItem track) {
      outer = activity;
      this.track = track;
   }

   @Override
   public final void run() {
      outer.removeDialog(3);
      outer.resetTrackInfo();
      // Here the views are dismissed before the new values are set and updated, which is the
      // reverse of the order used in the TrackInfoCallback path.
      outer.dismissTrackInfoViews();
      outer.trackInfoTitle = track.title;
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
      outer.trackInfoShoutcast = "";
      outer.trackInfoDescription = track.description;
      outer.updateTrackInfoViews();
      outer.showingTrackInfo = true;
      outer.showDialog(2);
   }
}
