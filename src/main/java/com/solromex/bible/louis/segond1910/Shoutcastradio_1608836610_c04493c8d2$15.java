/*
 * Receives stream-info callbacks for one AudioItem: each result is forwarded to the owner together
 * with that item, and status codes -1 and -3 make the owner record the URL as lastFailedUrl.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836610_c04493c8d2$15 implements StreamInfoTask.ResultListener
{
	final Shoutcastradio_1608836610_c04493c8d2 owner;
	final AudioItem item;

	Shoutcastradio_1608836610_c04493c8d2$15(Shoutcastradio_1608836610_c04493c8d2 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(ShoutcastInfo result) {
		Shoutcastradio_1608836610_c04493c8d2.access$3000(owner, this.item, result);
	}

	@Override
	public final void onStatus(String url, int status) {
		// Any other status code leaves lastFailedUrl unchanged.
		if (status == -1 || status == -3) {
			owner.lastFailedUrl = url;
		}
	}
}
