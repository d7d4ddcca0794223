/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a long toast with
 * unable_to_get_track_info; the activity's track-info fields are left unchanged.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835637_3056d32759$18 implements Runnable {
   final Shoutcastradio_1608835637_3056d32759 outer;

   Shoutcastradio_1608835637_3056d32759$18(Shoutcastradio_1608835637_3056d32759 activity) {
      outer = activity;
   }

   @Override
   public final void run() {
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
