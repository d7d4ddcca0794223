/*
 * Listener for a ShoutcastInfoFetcher request about one item: a result goes with the item to the
 * activity's prepareTrackInfo, while an error records its URL in lastFailedUrl only for reason -3
 * or -1 and is otherwise ignored.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoResultListener implements ShoutcastInfoFetcher.ResultListener {

	final AudioItem item;
	final Shoutcastradio_1608836143_87d3069c87 outer;

	TrackInfoResultListener(Shoutcastradio_1608836143_87d3069c87 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(ShoutcastInfo shoutcastInfo) {
		outer.prepareTrackInfo(item, shoutcastInfo);
	}

	@Override
	public final void onError(String url, int reason) {
		if (reason == -3 || reason == -1) {
			outer.lastFailedUrl = url;
		}
	}
	
}
