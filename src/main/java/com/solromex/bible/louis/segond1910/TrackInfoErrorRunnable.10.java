/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * activity as both dialog owner and toast context.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Shoutcastradio_1608837816_8c4d54b414 this$0;

    TrackInfoErrorRunnable(final Shoutcastradio_1608837816_8c4d54b414 activity_) {
        this.this$0 = activity_;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
