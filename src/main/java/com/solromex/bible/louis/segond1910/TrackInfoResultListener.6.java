/*
 * Listener that passes a stream info result for its item on to the activity's showTrackInfo.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoResultListener implements StreamInfoTask.ResultListener {
	final Shoutcastradio_1608837752_f785a6b48c activity;
	final AudioItem item;

	TrackInfoResultListener(Shoutcastradio_1608837752_f785a6b48c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(ShoutcastInfo info) {
		this.activity.showTrackInfo(this.item, info);
	}

	@Override
	final public void onError(String html, int error) {
		// Only error codes -3 and -1 keep the HTML in lastBadHtml; other errors are dropped
		// silently.
		if(error == -3 || error == -1) {
			this.activity.lastBadHtml = html;
		}
	}

}
