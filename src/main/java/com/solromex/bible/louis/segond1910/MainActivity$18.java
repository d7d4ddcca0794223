/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class MainActivity$18
  implements Runnable
{
  final MainActivity owner;

  MainActivity$18(MainActivity paramMainActivity)
  {
    this.owner = paramMainActivity;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
