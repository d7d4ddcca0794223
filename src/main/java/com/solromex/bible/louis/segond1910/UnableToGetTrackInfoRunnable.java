/*
 * Closes the activity's dialog with id 3 and shows a long toast saying that track info could not
 * be obtained.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1608837247_843116d394 activity;

    UnableToGetTrackInfoRunnable(Shoutcastradio_1608837247_843116d394 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
