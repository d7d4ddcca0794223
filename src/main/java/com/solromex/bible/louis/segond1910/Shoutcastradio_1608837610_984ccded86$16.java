/*
 * Fills the outer object's track-info fields for one AudioItem, after removing dialog 3, and then
 * shows dialog 2. Title and description always come from the item. Artist, album and year come
 * from the TrackInfo, or become empty strings when it is null.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837610_984ccded86$16 implements TrackInfoCallback {
	final Shoutcastradio_1608837610_984ccded86 this$0;
	final AudioItem val$item;

	Shoutcastradio_1608837610_984ccded86$16(Shoutcastradio_1608837610_984ccded86 paramShoutcastradio_1608837610_984ccded86, AudioItem paramAudioItem) {
		this.this$0 = paramShoutcastradio_1608837610_984ccded86;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1608837610_984ccded86.access$4700(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;

		if (paramTrackInfo != null) {
			this.this$0.trackInfoArtist = paramTrackInfo.artist;
			this.this$0.trackInfoAlbum = paramTrackInfo.album;
			this.this$0.trackInfoYear = paramTrackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}

		// The shoutcast field is cleared in both branches, so no value from an earlier item is
		// shown with this one.
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Shoutcastradio_1608837610_984ccded86.access$4500(this.this$0);
		this.this$0.showingTrackInfo = true;
		Shoutcastradio_1608837610_984ccded86.access$4900(this.this$0);
		this.this$0.showDialog(2);
	}
}
