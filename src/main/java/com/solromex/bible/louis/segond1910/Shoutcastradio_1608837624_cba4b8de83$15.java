/*
 * Receives the results of a ShoutcastInfoFetcher lookup for one AudioItem: station info is passed
 * to the outer class together with that item, and some message codes are kept as the outer status
 * message.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837624_cba4b8de83$15 implements ShoutcastInfoFetcher.ResultListener {
	final Shoutcastradio_1608837624_cba4b8de83 outer;
	final AudioItem item;

Shoutcastradio_1608837624_cba4b8de83$15(Shoutcastradio_1608837624_cba4b8de83 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onInfo(ShoutcastInfo shoutcastInfo) {
    	Shoutcastradio_1608837624_cba4b8de83.access$3000(outer, item, shoutcastInfo);
    }

    @Override
    public final void onMessage(String result, int code) {
    	// Only codes -3 and -1 update statusMessage; any other code is dropped.
    	if (code == -3 || code == -1) {
    		outer.statusMessage = result;
    	}
    }
}
