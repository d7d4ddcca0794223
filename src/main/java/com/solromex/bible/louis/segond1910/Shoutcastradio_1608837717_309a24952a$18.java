/*
 * Runnable that closes dialog 3 and instead shows a toast saying the track info could not be
 * retrieved.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837717_309a24952a$18
    implements Runnable
{

    final Shoutcastradio_1608837717_309a24952a activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1608837717_309a24952a$18(Shoutcastradio_1608837717_309a24952a activity)
    {
        this.activity = activity;
    }
}
