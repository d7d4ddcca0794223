package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

/**
 * [Embedded class.]<br>
 *
 * Report from the main thread that no track info could be retrieved.
 */
final class Shoutcastradio_1608837046_a98fa699e8$18 implements Runnable
{

    /**
     * A reference to the enclosing class.
     */
    final Shoutcastradio_1608837046_a98fa699e8 owner;

    Shoutcastradio_1608837046_a98fa699e8$18(Shoutcastradio_1608837046_a98fa699e8 maincontroller)
    {

        super();
        owner = maincontroller;
    }
    
    /**
     * The progress dialog is removed before the toast, so it does not stay open when no track info
     * arrives.
     */
    @Override
    public final void run()
    {

        // Make sure we dismiss the corresponding progress dialog.
        owner.removeDialog(3);

        // We don't get to view any track info.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
