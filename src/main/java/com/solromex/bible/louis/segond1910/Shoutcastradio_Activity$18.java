/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_Activity$18 implements Runnable {

    private final Shoutcastradio_Activity outer;

    Shoutcastradio_Activity$18(Shoutcastradio_Activity outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
