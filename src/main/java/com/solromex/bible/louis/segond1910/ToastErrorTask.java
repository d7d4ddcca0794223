/*
 * Runnable that closes the retrieving-track-info dialog and shows a long toast saying the track
 * info could not be got.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class ToastErrorTask implements Runnable {

	private final ShoutcastRadioActivity activity;

	ToastErrorTask(
			final ShoutcastRadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(R.id.dialog_retrieving_track_info);
		final Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
