/*
 * Runnable run on the given activity when track info could not be fetched: it removes dialog 3 and
 * shows a long toast.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {

	final Shoutcastradio_1608836143_87d3069c87 outer;

	TrackInfoFailedRunnable(Shoutcastradio_1608836143_87d3069c87 outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
