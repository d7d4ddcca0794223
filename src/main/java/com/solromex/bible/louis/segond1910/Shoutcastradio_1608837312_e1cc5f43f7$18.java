/*
 * Removes dialog 3 and reports with a toast that track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837312_e1cc5f43f7$18 implements Runnable
{

	final Shoutcastradio_1608837312_e1cc5f43f7 this$0;

	Shoutcastradio_1608837312_e1cc5f43f7$18(Shoutcastradio_1608837312_e1cc5f43f7 shoutcastradio_1608837312_e1cc5f43f7)
	{
		this$0 = shoutcastradio_1608837312_e1cc5f43f7;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
