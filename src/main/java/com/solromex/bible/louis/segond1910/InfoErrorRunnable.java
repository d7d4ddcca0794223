/*
 * Shows a track-info dialog for one audio item using only the item's own title and description,
 * with every other track field left empty, after closing dialog 3 and clearing the pending lookup.
 */
package com.solromex.bible.louis.segond1910;

final class InfoErrorRunnable implements Runnable
{
	final Shoutcastradio_1608835875_4a3d3cbfbc outer;
	final AudioItem item;

	InfoErrorRunnable(final Shoutcastradio_1608835875_4a3d3cbfbc outer,
			final AudioItem audioItem)
	{
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		// Nulling the task and item marks the lookup as finished.
		this.outer.trackInfoTask = null;
		this.outer.gettingTrackInfoItem = null;
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
