package com.solromex.bible.louis.segond1910;

/* Shows the track info dialog with only the track's own title and description. */
final class Shoutcastradio_1608836040_5c0c85cf2e$17 implements Runnable
{
	final Shoutcastradio_1608836040_5c0c85cf2e outer;
	final AudioItem track;

	Shoutcastradio_1608836040_5c0c85cf2e$17(Shoutcastradio_1608836040_5c0c85cf2e activity, AudioItem track)
	{
		this.outer = activity;
		this.track = track;
	}

	/* Must be run on the UI thread. */
	@Override
	public final void run()
	{
		// Same sequence as the track info callback, except every looked-up field is blank. Only
		// the title and description come from the track.
		outer.removeDialog(3);
		outer.showImage();
		outer.hideAuthorAddress();
		outer.trackInfoTitle = track.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = track.description;
		outer.updateTrackInfo();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
