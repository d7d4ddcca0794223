/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string over the outer
 * object.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837610_984ccded86$18 implements Runnable {
	final Shoutcastradio_1608837610_984ccded86 this$0;

	Shoutcastradio_1608837610_984ccded86$18(Shoutcastradio_1608837610_984ccded86 paramShoutcastradio_1608837610_984ccded86) {
		this.this$0 = paramShoutcastradio_1608837610_984ccded86;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// The literal 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
