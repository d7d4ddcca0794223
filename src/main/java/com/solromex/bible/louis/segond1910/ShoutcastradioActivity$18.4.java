package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * ShoutcastradioActivity$18 reports that the track info could not be fetched.
 */
final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity owner;

    ShoutcastradioActivity$18(ShoutcastradioActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed so it does not stay open after the failure. The failure message is
        // then shown.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
