/*
 * Runnable for a failed track info lookup: it removes dialog 3 from the activity and shows a long
 * toast with the unable_to_get_track_info message instead of an info dialog.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Shoutcastradio_1608837523_8b5cf7a9af activity;

    UnableToGetInfoRunnable(Shoutcastradio_1608837523_8b5cf7a9af shoutcastradio_1608837523_8b5cf7a9af) {
        activity = shoutcastradio_1608837523_8b5cf7a9af;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
