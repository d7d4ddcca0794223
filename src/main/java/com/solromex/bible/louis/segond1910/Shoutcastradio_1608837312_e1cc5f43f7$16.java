/*
 * Fills the enclosing instance's info fields from a TrackInfo result for one AudioItem, then
 * removes dialog 3 and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837312_e1cc5f43f7$16 implements TrackInfoCallback
{
	final Shoutcastradio_1608837312_e1cc5f43f7 this$0;

	final AudioItem val$item;

	Shoutcastradio_1608837312_e1cc5f43f7$16(Shoutcastradio_1608837312_e1cc5f43f7 shoutcastradio_1608837312_e1cc5f43f7, AudioItem audioitem)
	{
		this$0 = shoutcastradio_1608837312_e1cc5f43f7;
		val$item = audioitem;
	}

	@Override
	public final void onInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Shoutcastradio_1608837312_e1cc5f43f7.access$4700(this$0);
		this$0.infoTitle = val$item.title;
		// A null TrackInfo still leads to dialog 2, with artist, song and album set to empty
		// strings, so the item's title and URL are shown either way.
		if(trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoSong = trackinfo.song;
			this$0.infoAlbum = trackinfo.album;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoSong = "";
			this$0.infoAlbum = "";
		}
		// Details are always cleared, so text from an earlier item is never left over.
		this$0.infoDetails = "";
		this$0.infoUrl = val$item.url;
		Shoutcastradio_1608837312_e1cc5f43f7.access$4500(this$0);
		this$0.showingTrackInfo = true;
		Shoutcastradio_1608837312_e1cc5f43f7.access$4900(this$0);
		this$0.showDialog(2);
	}
}
