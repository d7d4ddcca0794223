/*
 * Handles a failed track info fetch: it closes the fetching dialog and shows a long toast saying
 * track info could not be obtained.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836568_af7f61c272$18 implements Runnable {
	
	final com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity;
	
	Shoutcastradio_1608836568_af7f61c272$18(com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// dialog 3: fetching track info
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
