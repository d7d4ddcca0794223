/*
 * Runnable that closes dialog 3 and reports that track info could not be fetched.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

   final class Shoutcastradio_1608835918_fbf2c5f1b0$18
     implements Runnable
   {
     final Shoutcastradio_1608835918_fbf2c5f1b0 this$0;
     
     Shoutcastradio_1608835918_fbf2c5f1b0$18(Shoutcastradio_1608835918_fbf2c5f1b0 activity)
     {
       this.this$0 = activity;
     }
     
     @Override
     public final void run()
     {
       this.this$0.removeDialog(3);
       // A duration of 1 is Toast.LENGTH_LONG.
       Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
     }
   }
