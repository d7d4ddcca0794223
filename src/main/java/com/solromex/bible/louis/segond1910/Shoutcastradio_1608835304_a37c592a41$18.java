package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched,
 * using the outer activity as context.
 */
final class Shoutcastradio_1608835304_a37c592a41$18 implements Runnable {
    final Shoutcastradio_1608835304_a37c592a41 outer;
    
    Shoutcastradio_1608835304_a37c592a41$18(final Shoutcastradio_1608835304_a37c592a41 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
