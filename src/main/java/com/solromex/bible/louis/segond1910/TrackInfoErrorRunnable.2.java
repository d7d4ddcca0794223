/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained; the
 * activity's track-info fields are left untouched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   private final ShoutcastRadioActivity activity;

   TrackInfoErrorRunnable(final ShoutcastRadioActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
