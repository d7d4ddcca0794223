/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837089_ae87aee0d8$18 implements Runnable {
    final Shoutcastradio_1608837089_ae87aee0d8 activity;

    Shoutcastradio_1608837089_ae87aee0d8$18(Shoutcastradio_1608837089_ae87aee0d8 shoutcastradio_1608837089_ae87aee0d8) {
        this.activity = shoutcastradio_1608837089_ae87aee0d8;
    }
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
