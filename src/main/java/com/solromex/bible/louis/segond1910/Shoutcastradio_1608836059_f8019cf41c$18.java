/*
 * Removes dialog 3 from the enclosing object and shows the unable_to_get_track_info string as a
 * toast. Duration 1 is Toast.LENGTH_LONG.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608836059_f8019cf41c$18 implements Runnable
{
    final Shoutcastradio_1608836059_f8019cf41c this$0;

    Shoutcastradio_1608836059_f8019cf41c$18(Shoutcastradio_1608836059_f8019cf41c shoutcastradio_1608836059_f8019cf41c)
    {
        this$0 = shoutcastradio_1608836059_f8019cf41c;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
