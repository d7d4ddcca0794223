/*
 * Passes ShoutcastInfoFetcher results to the activity: station info goes through access$3000 with
 * the item, and track-info text is stored only for status codes -3 and -1.
 */
package com.solromex.bible.louis.segond1910;

final class StreamInfoResultListener implements ShoutcastInfoFetcher.ResultListener {
	final Shoutcastradio_1608835546_d0b9e8edf9 activity;
	final AudioItem item;

	StreamInfoResultListener(Shoutcastradio_1608835546_d0b9e8edf9 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onInfoReceived(ShoutcastInfo info) {
		Shoutcastradio_1608835546_d0b9e8edf9.access$3000(activity, item, info);
	}

	@Override
	public void onTrackInfo(String trackInfo, int statusCode) {
		if (statusCode == -3 || statusCode == -1) {
			activity.trackInfoMessage = trackInfo;
		}
	}
	
}
