/*
 * Runs when track info cannot be fetched: it removes dialog 3 and shows the
 * unable_to_get_track_info string in a long toast.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837177_8a905b3e5e$18 implements Runnable {
		
		private final Shoutcastradio_1608837177_8a905b3e5e activity;
		
		Shoutcastradio_1608837177_8a905b3e5e$18(Shoutcastradio_1608837177_8a905b3e5e activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.removeDialog(3);
			Toast.makeText(activity
					, R.string.unable_to_get_track_info
					, Toast.LENGTH_LONG).show();
		}
		
	}
