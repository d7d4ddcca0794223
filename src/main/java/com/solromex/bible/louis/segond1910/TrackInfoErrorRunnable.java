/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying track info could not
 * be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Shoutcastradio_1608835546_d0b9e8edf9 activity;

	TrackInfoErrorRunnable(Shoutcastradio_1608835546_d0b9e8edf9 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();		
	}
	
}
