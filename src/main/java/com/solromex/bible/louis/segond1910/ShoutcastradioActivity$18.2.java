package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class ShoutcastradioActivity$18 implements Runnable
{
	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$18(final ShoutcastradioActivity inl)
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
