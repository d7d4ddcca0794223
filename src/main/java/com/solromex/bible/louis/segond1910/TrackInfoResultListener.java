/*
 * Passes a ShoutcastInfoFetcher result back to the activity. A successful ShoutcastInfo goes with
 * the stored item to ShoutcastRadioActivity.showTrackInfo, while an error only records the
 * response text, and only for codes -1 and -3.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoResultListener 
       implements ShoutcastInfoFetcher.ResultListener {
   private final ShoutcastRadioActivity activity;
   private final AudioItem item;

   TrackInfoResultListener(final ShoutcastRadioActivity activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfo(final ShoutcastInfo shoutcastInfo) {
      ShoutcastRadioActivity.showTrackInfo(activity, item, shoutcastInfo);
   }

   @Override
   public final void onError(final String shoutcastResponse, final int r) {
      // Only these two error codes keep the response text.
      if (r == -3 || r == -1) {
         activity.lastBadHtml = shoutcastResponse;
      }
   }
}
