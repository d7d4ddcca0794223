/*
 * Once track info arrives, fills the owner's track-info fields for one AudioItem, then removes
 * dialog 3 and shows dialog 2. Title and description always come from the item, while artist,
 * album and year come from trackInfo, or are blank when it is null.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836610_c04493c8d2$16 implements TrackInfoCallback
{
	final Shoutcastradio_1608836610_c04493c8d2 owner;
	final AudioItem item;

	Shoutcastradio_1608836610_c04493c8d2$16(Shoutcastradio_1608836610_c04493c8d2 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Shoutcastradio_1608836610_c04493c8d2.access$4700(owner);
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The shoutcast field is blanked whether or not track info arrived.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1608836610_c04493c8d2.access$4500(owner);
		owner.showingTrackInfo = true;
		Shoutcastradio_1608836610_c04493c8d2.access$4900(owner);
	   	owner.showDialog(2);
	}
}
