package com.solromex.bible.louis.segond1910;

/* Shows the track info dialog once the track info has been looked up. */
final class Shoutcastradio_1608836040_5c0c85cf2e$16 implements TrackInfoCallback
{
	final Shoutcastradio_1608836040_5c0c85cf2e outer;
	final AudioItem track;

	Shoutcastradio_1608836040_5c0c85cf2e$16(Shoutcastradio_1608836040_5c0c85cf2e activity, AudioItem track)
	{
		this.outer = activity;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is the progress dialog, dialog 2 shows the track info.
		outer.removeDialog(3);
		outer.showImage();
		outer.trackInfoTitle = track.title;
		// A null result still opens the dialog. Artist, album and year are blanked so nothing is
		// left over from an earlier track.
		if (trackInfo != null)
		{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = track.description;
		outer.updateTrackInfo();
		outer.showingTrackInfo = true;
		outer.hideAuthorAddress();
		// All fields are set and updateTrackInfo() runs before the dialog is shown, so it opens
		// with this track's values.
		outer.showDialog(2);
	}
}
