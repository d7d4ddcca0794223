/*
 * Receives the stream-info result for one AudioItem: track info goes to the enclosing
 * Shoutcastradio_1608837312_e1cc5f43f7 instance, and some errors keep their message text.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837312_e1cc5f43f7$15 implements StreamInfoTask.ResultListener
{
	final Shoutcastradio_1608837312_e1cc5f43f7 this$0;
	final AudioItem val$item;
	@Override
	public final void onTrackInfo(ShoutcastInfo shoutcastinfo)
	{
		Shoutcastradio_1608837312_e1cc5f43f7.access$3000(this$0, val$item, shoutcastinfo);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only error codes -3 and -1 store the message in lastErrorHtml; any other code leaves the
		// earlier value unchanged.
		if(i == -3 || i == -1)
		{
			this$0.lastErrorHtml = s;
		}
	}

	Shoutcastradio_1608837312_e1cc5f43f7$15(Shoutcastradio_1608837312_e1cc5f43f7 shoutcastradio_1608837312_e1cc5f43f7, AudioItem audioitem)
	{
		this$0 = shoutcastradio_1608837312_e1cc5f43f7;
		val$item = audioitem;
	}
}
