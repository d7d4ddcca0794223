/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835220_8ec541dbbb$18 implements Runnable {

    final Shoutcastradio_1608835220_8ec541dbbb activity;

    Shoutcastradio_1608835220_8ec541dbbb$18(Shoutcastradio_1608835220_8ec541dbbb activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
