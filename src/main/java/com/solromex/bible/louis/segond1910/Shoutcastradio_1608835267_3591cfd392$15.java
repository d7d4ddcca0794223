/*
 * A listener tied to one AudioItem. On a result it passes the outer object, the item and the
 * result to access$3000. On error code -3 or -1 it stores the error string in lastBadHtml, and
 * ignores any other code.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835267_3591cfd392$15 implements ShoutcastInfoFetcher.ResultListener {
	final AudioItem item;
	final Shoutcastradio_1608835267_3591cfd392 outer;
	
	Shoutcastradio_1608835267_3591cfd392$15(Shoutcastradio_1608835267_3591cfd392 this$0, AudioItem audioitem) {
		outer = this$0;
		item = audioitem;
	}

	@Override
	public final void onResult(ShoutcastInfo result) {
		Shoutcastradio_1608835267_3591cfd392.access$3000(outer, item, result);
	}

	@Override
	public final void onError(String errorStr, int what) {
	    if(what == -3 || what == -1) {
			outer.lastBadHtml = errorStr;
	    }
	}

}
