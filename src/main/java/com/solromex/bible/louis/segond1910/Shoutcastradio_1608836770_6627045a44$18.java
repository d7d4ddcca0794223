/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast with duration 1, the
 * value of Toast.LENGTH_LONG.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836770_6627045a44$18 implements Runnable {

    Shoutcastradio_1608836770_6627045a44$18(Shoutcastradio_1608836770_6627045a44 a)
    {
        activity = a;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1608836770_6627045a44 activity;
}
