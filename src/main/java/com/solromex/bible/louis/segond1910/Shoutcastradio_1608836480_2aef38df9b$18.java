/*
 * Removes dialog 3 and tells the user in a toast that the track info could not be retrieved.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836480_2aef38df9b$18 implements Runnable {

    final Shoutcastradio_1608836480_2aef38df9b this$0;

    Shoutcastradio_1608836480_2aef38df9b$18(Shoutcastradio_1608836480_2aef38df9b activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        // dismiss the progress dialog
        this.this$0.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }

}
