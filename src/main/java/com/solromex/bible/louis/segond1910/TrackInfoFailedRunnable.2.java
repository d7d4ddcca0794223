/*
 * Runs on the owner when track info cannot be fetched: it removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Shoutcastradio_1608836645_66fe457135 owner;

    TrackInfoFailedRunnable(Shoutcastradio_1608836645_66fe457135 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
