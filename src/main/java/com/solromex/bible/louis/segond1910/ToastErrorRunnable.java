package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

// Closes the dialog and tells the user the track info could not be fetched.
class ToastErrorRunnable implements Runnable {

	final Shoutcastradio_1608837146_c073d57bd8 activity;
	
	ToastErrorRunnable(Shoutcastradio_1608837146_c073d57bd8 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
