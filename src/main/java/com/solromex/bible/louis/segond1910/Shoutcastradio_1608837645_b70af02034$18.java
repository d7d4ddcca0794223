/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info toast, leaving the outer
 * object's track-info fields unchanged.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837645_b70af02034$18
    implements java.lang.Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1608837645_b70af02034 outer;

    Shoutcastradio_1608837645_b70af02034$18(Shoutcastradio_1608837645_b70af02034 shoutcastradio_1608837645_b70af02034)
    {
        outer = shoutcastradio_1608837645_b70af02034;
    }
}
