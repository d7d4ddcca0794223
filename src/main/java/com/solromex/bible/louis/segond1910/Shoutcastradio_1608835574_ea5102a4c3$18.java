/*
 * A Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835574_ea5102a4c3$18
  implements Runnable
{
  final Shoutcastradio_1608835574_ea5102a4c3 outer;

  Shoutcastradio_1608835574_ea5102a4c3$18(Shoutcastradio_1608835574_ea5102a4c3 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // The duration value 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
