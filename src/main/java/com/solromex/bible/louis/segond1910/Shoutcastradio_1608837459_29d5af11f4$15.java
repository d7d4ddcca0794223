/*
 * Listener that passes the ShoutcastInfo fetched for the captured AudioItem to the activity's
 * refreshPlaylist, and on error error codes -3 and -1 stores the error string in lastBadHtml.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837459_29d5af11f4$15 implements ShoutcastInfoFetcher.ResultListener {
	final Shoutcastradio_1608837459_29d5af11f4 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1608837459_29d5af11f4$15(Shoutcastradio_1608837459_29d5af11f4 activity, AudioItem audio) {
		this$0 = activity;
		val$item = audio;
	}
	
	@Override
	public final void onResult(ShoutcastInfo com) {
		this$0.refreshPlaylist(val$item, com);
	}

	@Override
	public final void onError(String string, int error) {
		// Any other error code leaves lastBadHtml as it was.
		if ((error == -3) || (error  == -1)) {
			this$0.lastBadHtml = string;
		}

   }
}
