package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/* Reports that the track info could not be obtained. */
final class Shoutcastradio_1608836040_5c0c85cf2e$18 implements Runnable
{
	final Shoutcastradio_1608836040_5c0c85cf2e outer;

	Shoutcastradio_1608836040_5c0c85cf2e$18(Shoutcastradio_1608836040_5c0c85cf2e activity)
	{
		this.outer = activity;
	}

	/* Must be run on the UI thread. */
	@Override
	public final void run()
	{
		// Closes the progress dialog first, so it does not stay open behind the toast.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
