/*
 * Runnable that removes the activity's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Shoutcastradio_1608837752_f785a6b48c activity;

	TrackInfoErrorRunnable(Shoutcastradio_1608837752_f785a6b48c activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);

		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
