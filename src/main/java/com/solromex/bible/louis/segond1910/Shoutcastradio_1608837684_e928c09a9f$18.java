/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1,
 * LENGTH_LONG) with the outer object as context.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837684_e928c09a9f$18
  implements Runnable
{
  final Shoutcastradio_1608837684_e928c09a9f this$0;

  Shoutcastradio_1608837684_e928c09a9f$18(Shoutcastradio_1608837684_e928c09a9f paramShoutcastradio_1608837684_e928c09a9f)
  {
    this.this$0 = paramShoutcastradio_1608837684_e928c09a9f;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
