package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class NoTrackRunnable implements Runnable
{
	final Shoutcastradio_1608835875_4a3d3cbfbc outer;

	NoTrackRunnable(final Shoutcastradio_1608835875_4a3d3cbfbc inl)
	{
		this.outer = inl;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, (int) 1).show();
	}
}
