package com.solromex.bible.louis.segond1910;

/**
 * Forwards stream info for a single AudioItem to the activity.
 */
final class ShoutcastradioActivity$15 implements StreamInfoTask.TrackListener
{
	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$15(final ShoutcastradioActivity inl,
			final AudioItem audioItem)
	{
		this.outer = inl;
		this.item = audioItem;
	}

	@Override
	public final void onInfo(final ShoutcastInfo shoutcastInfo)
	{
		ShoutcastradioActivity.access$3000(this.outer, this.item, shoutcastInfo);
	}

	@Override
	public final void onError(final String badHtml, final int errorCode)
	{
		// Only error codes -3 and -1 keep the returned HTML; all other errors are ignored.
		if (errorCode == -3 || errorCode == -1)
		{
			this.outer.lastBadHtml = badHtml;
		}
	}
}
