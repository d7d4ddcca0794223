/*
 * Shows the same track-info display as the TrackInfoCallback variant, but without any track info:
 * title and description come from the item and every other field is blank. Here access$4900 runs
 * before the fields are set, not after access$4500.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836610_c04493c8d2$17 implements Runnable
{
	final Shoutcastradio_1608836610_c04493c8d2 owner;
	final AudioItem item;

	Shoutcastradio_1608836610_c04493c8d2$17(Shoutcastradio_1608836610_c04493c8d2 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Shoutcastradio_1608836610_c04493c8d2.access$4700(owner);
		Shoutcastradio_1608836610_c04493c8d2.access$4900(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1608836610_c04493c8d2.access$4500(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
