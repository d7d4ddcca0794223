/*
 * Runnable that dismisses dialog 3 and shows a long toast saying that track info could not be
 * fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837624_cba4b8de83$18 implements Runnable {
		final Shoutcastradio_1608837624_cba4b8de83 outer;

	Shoutcastradio_1608837624_cba4b8de83$18(Shoutcastradio_1608837624_cba4b8de83 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
        	outer.removeDialog(3);
        	Toast.makeText(outer, R.string.unable_to_get_track_info,
    	        Toast.LENGTH_LONG).show();
    }
}
