/*
 * Failure path for the track-info lookup: it dismisses dialog 3 and shows the
 * unable_to_get_track_info toast without changing any track fields.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final
class Shoutcastradio_1608837786_aca58b974e$18
implements Runnable {
    final Shoutcastradio_1608837786_aca58b974e this$0;

    Shoutcastradio_1608837786_aca58b974e$18(Shoutcastradio_1608837786_aca58b974e this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
