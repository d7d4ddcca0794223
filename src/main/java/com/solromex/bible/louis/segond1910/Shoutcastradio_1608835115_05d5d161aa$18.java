/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a long toast,
 * with the activity as its Context.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608835115_05d5d161aa$18 implements java.lang.Runnable {
 final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa activity;
Shoutcastradio_1608835115_05d5d161aa$18(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa activity) {this.activity = activity;}
@Override
public final void run(){
activity.removeDialog(3);
                Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
