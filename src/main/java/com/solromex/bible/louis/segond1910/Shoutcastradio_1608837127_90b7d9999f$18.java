/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * used where track info cannot be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837127_90b7d9999f$18 implements Runnable {
    final Shoutcastradio_1608837127_90b7d9999f this$0;

    Shoutcastradio_1608837127_90b7d9999f$18(Shoutcastradio_1608837127_90b7d9999f shoutcastradio_1608837127_90b7d9999f) {
        this.this$0 = shoutcastradio_1608837127_90b7d9999f;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
