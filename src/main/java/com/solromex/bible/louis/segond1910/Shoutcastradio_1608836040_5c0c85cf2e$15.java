package com.solromex.bible.louis.segond1910;

/* Receives the stream info fetched for a track. */
final class Shoutcastradio_1608836040_5c0c85cf2e$15 implements StreamInfoTask.ResultListener
{
	final Shoutcastradio_1608836040_5c0c85cf2e outer;
	final AudioItem track;

	Shoutcastradio_1608836040_5c0c85cf2e$15(Shoutcastradio_1608836040_5c0c85cf2e activity, AudioItem track)
	{
		this.outer = activity;
		this.track = track;
	}

	@Override
	public final void onStreamInfo(ShoutcastInfo shoutcastInfo)
	{
		// Hands the result to the activity for the track captured when the lookup started.
		outer.setShoutcastTrackInfo(track, shoutcastInfo);
	}

	@Override
	public final void onContent(String content, int code)
	{
		/* Keep the content for result codes -3 and -1. */
		if (code == -3 || code == -1)
			outer.lastBadHtml = content;
	}
}
