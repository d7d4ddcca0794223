/*
 * Shows dialog 2 for an item with only its title and URL filled in, after removing dialog 3, with
 * every other info field blanked.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837312_e1cc5f43f7$17 implements Runnable
{

	final Shoutcastradio_1608837312_e1cc5f43f7 this$0;

	final AudioItem val$item;

	Shoutcastradio_1608837312_e1cc5f43f7$17(Shoutcastradio_1608837312_e1cc5f43f7 shoutcastradio_1608837312_e1cc5f43f7, AudioItem audioitem)
	{
		this$0 = shoutcastradio_1608837312_e1cc5f43f7;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Shoutcastradio_1608837312_e1cc5f43f7.access$4700(this$0);
		// Unlike the TrackInfo callback, access$4900 runs here before the fields are set, not
		// after access$4500.
		Shoutcastradio_1608837312_e1cc5f43f7.access$4900(this$0);
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoSong = "";
		this$0.infoAlbum = "";
		this$0.infoDetails = "";
		this$0.infoUrl = val$item.url;
		Shoutcastradio_1608837312_e1cc5f43f7.access$4500(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
