/*
 * Closes dialog 3 and tells the user, through a toast, that the track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class RadioActivity$18
    implements Runnable
{

    final RadioActivity outer;

    RadioActivity$18(RadioActivity activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
