/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a long toast, leaving the
 * owner's track-info fields unchanged.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Shoutcastradio_1608837477_7fb6a941e1 owner;

    TrackInfoErrorRunnable(Shoutcastradio_1608837477_7fb6a941e1 owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
