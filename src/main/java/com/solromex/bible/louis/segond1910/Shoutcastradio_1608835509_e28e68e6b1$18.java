/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Shoutcastradio_1608835509_e28e68e6b1 activity;

    TrackInfoErrorRunnable(final Shoutcastradio_1608835509_e28e68e6b1 activity) {
      this.activity = activity;
    }

    @Override
    public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

  }
