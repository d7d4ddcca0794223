/*
 * Carries the result of a stream info lookup for one audio item back to the activity that started
 * it.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836568_af7f61c272$15 implements StreamInfoTask.ResultListener {

	final com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity;
	final AudioItem item;
	
	Shoutcastradio_1608836568_af7f61c272$15(com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResult(ShoutcastInfo shoutcastInfo) {
		activity.onStreamInfo(item, shoutcastInfo);
	}
	
	@Override
	public final void onError(String s, int i) {
		// Only codes -3 and -1 store the message in streamError; any other error code is ignored.
		if (i == -3 || i == -1) {
			activity.streamError = s;
		}
	}

}
