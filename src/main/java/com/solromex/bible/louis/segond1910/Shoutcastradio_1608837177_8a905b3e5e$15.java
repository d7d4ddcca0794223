package com.solromex.bible.louis.segond1910;

/**
 * Passes a stream info result for one item back to the activity.
 */
final class Shoutcastradio_1608837177_8a905b3e5e$15 implements StreamInfoTask.ResultListener {

	private final Shoutcastradio_1608837177_8a905b3e5e activity;
	private final AudioItem item;
	
	Shoutcastradio_1608837177_8a905b3e5e$15(Shoutcastradio_1608837177_8a905b3e5e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResult(ShoutcastInfo info) {
		activity.showTrackInfo(item
				, info);

	}

	@Override
	public void onError(String html, int code) {
		//keep the page for error codes -3 and -1
		if (code == -3
				|| code == -1)
		{
			activity.lastBadHtml = html;
		}
	}

}
