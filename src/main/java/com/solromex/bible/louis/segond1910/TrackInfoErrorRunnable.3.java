/*
 * Closes the owner's dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Shoutcastradio_1608836456_25b4361ef6 owner;
	
	TrackInfoErrorRunnable(Shoutcastradio_1608836456_25b4361ef6 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
