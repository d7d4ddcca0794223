/*
 * Passes a stream-info lookup result for one audio item on to the outer screen's showTrackInfo.
 */
package com.solromex.bible.louis.segond1910;

final class StreamInfoForwarder implements StreamInfoTask.ResultListener
{
	final Shoutcastradio_1608835875_4a3d3cbfbc outer;
	final AudioItem item;

	StreamInfoForwarder(final Shoutcastradio_1608835875_4a3d3cbfbc outer,
			final AudioItem audioItem)
	{
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void onResult(final ShoutcastInfo shoutcastInfo)
	{
		this.outer.showTrackInfo(this.item, shoutcastInfo);
	}

	@Override
	public final void onError(final String badHtml, final int errorCode)
	{
		// Only error codes -1 and -3 keep the returned HTML in lastBadHtml; any other error is
		// ignored here.
		if (errorCode == -3 || errorCode == -1)
		{
			this.outer.lastBadHtml = badHtml;
		}
	}
}
