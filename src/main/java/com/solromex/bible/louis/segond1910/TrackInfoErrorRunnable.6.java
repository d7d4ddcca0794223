/*
 * Error path for a track-info lookup: closes dialog 3 and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1608837193_38ed2f0716 activity;

    TrackInfoErrorRunnable(Shoutcastradio_1608837193_38ed2f0716 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
