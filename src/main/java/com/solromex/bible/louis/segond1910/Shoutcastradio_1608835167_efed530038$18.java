/*
 * Runnable that closes dialog 3 on the outer activity and tells the user that track info could not
 * be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/* synthetic */ final class Shoutcastradio_1608835167_efed530038$18
  implements Runnable
{
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }

  /* synthetic */ Shoutcastradio_1608835167_efed530038$18(Shoutcastradio_1608835167_efed530038 shoutcastradio_1608835167_efed530038)
  {
    this$0 = shoutcastradio_1608835167_efed530038;
  }
  final Shoutcastradio_1608835167_efed530038 this$0;
}
