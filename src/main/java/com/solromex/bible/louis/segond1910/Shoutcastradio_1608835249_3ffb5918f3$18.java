/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the parent as the toast's context.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

	    final class Shoutcastradio_1608835249_3ffb5918f3$18 implements Runnable {
	    
		    Shoutcastradio_1608835249_3ffb5918f3$18(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 parent) {
		    	this$0 = parent; 
		    }
		    
			final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 this$0;
				
			@Override
			public final void run() {
				this$0.removeDialog(3);
				Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
			}
	}
