/*
 * Callback that fills the activity's track-info fields for one track and opens dialog 2. It
 * removes dialog 3 and clears earlier info, takes the title and description from the track, and
 * takes artist, album and year from the TrackInfo, or sets them to empty strings when it is null.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835637_3056d32759$16 implements TrackInfoCallback {
   final Shoutcastradio_1608835637_3056d32759 outer;
   final AudioItem track;

   Shoutcastradio_1608835637_3056d32759$16(Shoutcastradio_1608835637_3056d32759 activity, AudioItem track) {
      outer = activity;
      this.track = track;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      outer.removeDialog(3);
      outer.resetTrackInfo();
      outer.trackInfoTitle = track.title;
      if (trackInfo != null) {
         outer.trackInfoArtist = trackInfo.artist;
         outer.trackInfoAlbum = trackInfo.album;
         outer.trackInfoYear = trackInfo.year;

      } else {
         outer.trackInfoArtist = "";
         outer.trackInfoAlbum = "";
         outer.trackInfoYear = "";
      }
      // The Shoutcast field is always left blank on this path.
      outer.trackInfoShoutcast = "";
      outer.trackInfoDescription = track.description;
      outer.updateTrackInfoViews();
      outer.showingTrackInfo = true;
      outer.dismissTrackInfoViews();
      outer.showDialog(2);

   }
}
