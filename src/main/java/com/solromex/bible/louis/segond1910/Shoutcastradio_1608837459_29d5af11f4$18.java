/*
 * Runnable that removes dialog 3 and shows a long toast reporting that track info could not be
 * fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837459_29d5af11f4$18 implements Runnable {
	final Shoutcastradio_1608837459_29d5af11f4 this$0;
	
	Shoutcastradio_1608837459_29d5af11f4$18(Shoutcastradio_1608837459_29d5af11f4 activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// The activity itself serves as the toast's Context.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
