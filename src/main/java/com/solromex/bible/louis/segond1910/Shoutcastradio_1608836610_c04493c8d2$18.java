/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, changing no
 * other state.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836610_c04493c8d2$18 implements Runnable
{
	final Shoutcastradio_1608836610_c04493c8d2 owner;

	Shoutcastradio_1608836610_c04493c8d2$18(Shoutcastradio_1608836610_c04493c8d2 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		android.widget.Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
