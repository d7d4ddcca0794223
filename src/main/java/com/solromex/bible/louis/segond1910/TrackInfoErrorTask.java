/*
 * Runnable that removes dialog 3 from the given activity and shows a toast with the
 * unable_to_get_track_info message in its place.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorTask
    implements Runnable
{

    TrackInfoErrorTask(Shoutcastradio_1608835135_c26c91aca8 shoutcastradio_1608835135_c26c91aca8)
    {
        outer = shoutcastradio_1608835135_c26c91aca8;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1608835135_c26c91aca8 outer;
}
