/*
 * Ends a failed track info lookup: it removes dialog 3 from the
 * Shoutcastradio_1608836426_323f653771 instance, then shows the unable_to_get_track_info string as
 * a toast with duration 1.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836426_323f653771$18 implements Runnable {

        final Shoutcastradio_1608836426_323f653771 this$0;

       Shoutcastradio_1608836426_323f653771$18(Shoutcastradio_1608836426_323f653771 shoutcastradio_1608836426_323f653771) {
        this$0 = shoutcastradio_1608836426_323f653771;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
