package com.solromex.bible.louis.segond1910;

/**
 * Fills the track info fields from item and the lookup result, closes dialog 3 and shows dialog 2.
 */
final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$16(final ShoutcastradioActivity inl,
			final AudioItem audioItem)
	{
		this.outer = inl;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		this.outer.removeDialog(3);
		ShoutcastradioActivity.access$4700(this.outer);
		this.outer.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year left empty.
		if (null == trackInfo)
		{
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		else
		{
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		}
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		ShoutcastradioActivity.access$4500(this.outer);
		this.outer.showingTrackInfo = true;
		ShoutcastradioActivity.access$4900(this.outer);
		this.outer.showDialog(2);
	}
}
