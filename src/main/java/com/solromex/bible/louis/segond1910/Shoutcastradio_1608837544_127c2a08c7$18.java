/*
 * Runnable that removes dialog 3 and shows a toast with R.string.unable_to_get_track_info; the
 * duration 1 equals Toast.LENGTH_LONG.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837544_127c2a08c7$18 implements Runnable {
    final Shoutcastradio_1608837544_127c2a08c7 this$0;

    Shoutcastradio_1608837544_127c2a08c7$18(Shoutcastradio_1608837544_127c2a08c7 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
