/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable, leaving the outer
 * lookup fields as they are.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable
{
	final Shoutcastradio_1608835875_4a3d3cbfbc outer;

	NoTrackRunnable(final Shoutcastradio_1608835875_4a3d3cbfbc outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
