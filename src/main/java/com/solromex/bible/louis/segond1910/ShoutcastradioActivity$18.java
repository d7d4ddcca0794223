/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(ShoutcastradioActivity this0) {
        this.this$0 = this0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
