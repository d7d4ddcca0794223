package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * Removes the pending dialog and tells the user that the track info
 * could not be got.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1608836510_d5b7b596db outer;

    TrackInfoErrorRunnable(Shoutcastradio_1608836510_d5b7b596db outer) {
      this.outer = outer;
    }

    @Override
    public final void run() {
      this.outer.removeDialog(3);
      // A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
  }
