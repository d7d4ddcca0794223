/*
 * Runnable that removes dialog 3 on the outer object and shows a toast saying track info could not
 * be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835710_3911e9498d$18
    implements Runnable
{

    final Shoutcastradio_1608835710_3911e9498d this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The outer object serves as the Context for the toast.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1608835710_3911e9498d$18(Shoutcastradio_1608835710_3911e9498d outer)
    {
        this$0 = outer;
    }
}
