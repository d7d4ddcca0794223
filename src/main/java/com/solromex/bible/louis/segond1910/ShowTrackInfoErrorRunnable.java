package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * A Runnable that reports an error while retrieving the track info.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1608835665_99f8d9f77b activity;
    
    ShowTrackInfoErrorRunnable(Shoutcastradio_1608835665_99f8d9f77b activity) {
        this.activity=activity;
    }
    
	@Override
	public final void run() {
        // Dialog 3 is removed before the failure toast appears.
        activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
