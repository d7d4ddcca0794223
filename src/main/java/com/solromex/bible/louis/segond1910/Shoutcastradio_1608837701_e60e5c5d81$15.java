/*
 * Listener tied to one AudioItem: it passes each ShoutcastInfo, together with the item, to the
 * outer instance's access$3000. On error it stores the HTML in outer.lastBadHtml only for codes -3
 * and -1.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837701_e60e5c5d81$15 implements ShoutcastInfoLoader.ResultListener {
	final Shoutcastradio_1608837701_e60e5c5d81 outer;
	final AudioItem item;

	Shoutcastradio_1608837701_e60e5c5d81$15(Shoutcastradio_1608837701_e60e5c5d81 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onInfo(ShoutcastInfo info) {
		Shoutcastradio_1608837701_e60e5c5d81.access$3000(outer, item, info);
	}

	@Override
	public final void onError(String html, int errorCode) {
		if ((errorCode == -3)
				|| (errorCode == -1)) {
			outer.lastBadHtml = html;
		}
	}
}
