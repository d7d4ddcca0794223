package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * Removes dialog 3, then shows the unable_to_get_track_info string in a toast on the instance.
 */
final class Shoutcastradio_1608836123_3640167257$18
  implements Runnable
{
  final Shoutcastradio_1608836123_3640167257 this$0;

  Shoutcastradio_1608836123_3640167257$18(Shoutcastradio_1608836123_3640167257 paramChatActivity)
  {
    this.this$0 = paramChatActivity;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
