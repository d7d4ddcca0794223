/*
 * Forwards stream-info callbacks for one audio item to the activity: shoutcast info is passed on
 * together with the item, and returned text may be kept.
 */
package com.solromex.bible.louis.segond1910;

import com.solromex.bible.louis.segond1910.StreamInfoTask.TrackListener;

final class TrackInfoListener implements TrackListener {

	private final ShoutcastRadioActivity activity;
	private final AudioItem item;

	TrackInfoListener(
			final ShoutcastRadioActivity activity,
			final AudioItem item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onShoutcastInfo(ShoutcastInfo shoutcastInfo) {
		activity.setShoutcastInfo(item, shoutcastInfo);
	}

	@Override
	public final void onResult(String html, int result) {
		// Only the result codes -3 and -1 keep the returned text.
		if (result == -3 || result == -1) {
			activity.lastHtml = html;
		}
	}
}
