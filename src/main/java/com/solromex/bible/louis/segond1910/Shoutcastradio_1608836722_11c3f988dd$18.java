/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a toast.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836722_11c3f988dd$18
implements Runnable {
    final /* synthetic */ Shoutcastradio_1608836722_11c3f988dd this$0;

    Shoutcastradio_1608836722_11c3f988dd$18(Shoutcastradio_1608836722_11c3f988dd activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
