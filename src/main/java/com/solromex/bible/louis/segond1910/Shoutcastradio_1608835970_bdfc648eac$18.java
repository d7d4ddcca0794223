/*
 * Removes the owner's dialog 3 and shows a toast with the unable_to_get_track_info string; the
 * duration 1 equals Toast.LENGTH_LONG.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835970_bdfc648eac$18 implements Runnable {
    final Shoutcastradio_1608835970_bdfc648eac owner;

    Shoutcastradio_1608835970_bdfc648eac$18(Shoutcastradio_1608835970_bdfc648eac shoutcastradio_1608835970_bdfc648eac) {
        this.owner = shoutcastradio_1608835970_bdfc648eac;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
