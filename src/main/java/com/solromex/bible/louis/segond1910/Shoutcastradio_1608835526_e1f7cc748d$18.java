/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as the Context.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835526_e1f7cc748d$18 implements Runnable {
    final Shoutcastradio_1608835526_e1f7cc748d outer;

    Shoutcastradio_1608835526_e1f7cc748d$18(Shoutcastradio_1608835526_e1f7cc748d outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
