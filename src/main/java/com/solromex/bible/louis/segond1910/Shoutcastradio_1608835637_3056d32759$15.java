/*
 * Listener for a Shoutcast info fetch about one track. A result is handed to the activity's
 * showTrackInfo along with that track, and an error with code -3 or -1 stores the failing url in
 * lastBadHtml.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835637_3056d32759$15 implements ShoutcastInfoFetcher.ResultListener {
   final Shoutcastradio_1608835637_3056d32759 outer;
   final AudioItem track;

   Shoutcastradio_1608835637_3056d32759$15(Shoutcastradio_1608835637_3056d32759 activity, AudioItem track) {

      outer = activity;
      this.track = track;
   }

   @Override
   public final void onResult(ShoutcastInfo info) {
	    outer.showTrackInfo(track, info);
   }

   @Override
   public final void onError(String url, int error) {
      // keep the url that failed for these error codes
      if (error == -3 || error == -1) {
         outer.lastBadHtml = url;
      }
   }

}
