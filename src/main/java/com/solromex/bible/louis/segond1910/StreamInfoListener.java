/*
 * Forwards stream info fetched for one item to the activity's static showTrackInfo, and on error
 * codes -3 or -1 keeps the error message in the activity's lastBadHtml; other codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class StreamInfoListener implements ShoutcastInfoFetcher.TrackListener {

	final Shoutcastradio_1608837146_c073d57bd8 activity;
	final AudioItem item;
	
	StreamInfoListener(Shoutcastradio_1608837146_c073d57bd8 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(ShoutcastInfo info) {
		Shoutcastradio_1608837146_c073d57bd8.showTrackInfo(activity, item, info);
	}
	
	@Override
	public final void onStreamError(String errorMessage, int requestCode) {
		if (requestCode == -3 || requestCode == -1) {
			activity.lastBadHtml = errorMessage;
		}
	}

}
