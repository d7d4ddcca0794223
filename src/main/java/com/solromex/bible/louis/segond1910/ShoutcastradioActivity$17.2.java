package com.solromex.bible.louis.segond1910;

/**
 * Same display as the lookup callback, but without any result, so artist, album and year are
 * empty.
 */
final class ShoutcastradioActivity$17 implements Runnable
{
	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$17(final ShoutcastradioActivity inl,
			final AudioItem audioItem)
	{
		this.outer = inl;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		ShoutcastradioActivity.access$4700(this.outer);
		// Unlike the lookup callback, this runs before the fields are filled.
		ShoutcastradioActivity.access$4900(this.outer);
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		ShoutcastradioActivity.access$4500(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
