package com.solromex.bible.louis.segond1910;

/**
 * Passes a LastFM lookup result for one item back to the activity.
 */
final class TrackInfoResultListener implements LastFMTask.ResultListener {

	private final Shoutcastradio_1608837177_8a905b3e5e activity;
	private final AudioItem item;
	
	TrackInfoResultListener(Shoutcastradio_1608837177_8a905b3e5e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResult(ShoutcastInfo info) {
		activity.loadLastFMTrackInfo(item
				, info);

	}

	@Override
	public void onError(String html, int sumfin) {
		//keep the page for error codes -3 and -1
		if (sumfin == -3
				|| sumfin == -1)
		{
			activity.lastBadHtml = html;
		}
	}

}
