/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message when track info
 * cannot be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835486_9347bdb2dd$18
    implements Runnable
{

    final Shoutcastradio_1608835486_9347bdb2dd this$0;

    Shoutcastradio_1608835486_9347bdb2dd$18(Shoutcastradio_1608835486_9347bdb2dd activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
