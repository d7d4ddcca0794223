/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast on the outer object.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835267_3591cfd392$18 implements Runnable {
    final Shoutcastradio_1608835267_3591cfd392 outer;

    Shoutcastradio_1608835267_3591cfd392$18(Shoutcastradio_1608835267_3591cfd392 this$0) {
        outer = this$0;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
