/*
 * Handles the result of a track-info lookup for one audio item: it closes dialog 3, clears the
 * pending lookup state, fills the outer screen's track-info fields and then shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class RemoteInfoCallback implements TrackInfoCallback
{
	final Shoutcastradio_1608835875_4a3d3cbfbc outer;
	final AudioItem item;

	RemoteInfoCallback(final Shoutcastradio_1608835875_4a3d3cbfbc outer,
			final AudioItem audioItem)
	{
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		this.outer.removeDialog(3);
		this.outer.trackInfoTask = null;
		this.outer.gettingTrackInfoItem = null;
		this.outer.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with empty artist, album and year rather than
		// failing.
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
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
