/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836087_37f6fb6a57$18 implements Runnable {
    final Shoutcastradio_1608836087_37f6fb6a57 this$0;

    Shoutcastradio_1608836087_37f6fb6a57$18(Shoutcastradio_1608836087_37f6fb6a57 shoutcastradio) {
        this.this$0 = shoutcastradio;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
