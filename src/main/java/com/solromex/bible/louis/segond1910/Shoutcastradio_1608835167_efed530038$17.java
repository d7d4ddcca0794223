/*
 * Runnable that shows dialog 2 for one AudioItem using only its title and description, clearing
 * artist, album, year and Shoutcast; unlike the TrackInfo callback, no lookup result is used.
 */
package com.solromex.bible.louis.segond1910;

/* synthetic */ final class Shoutcastradio_1608835167_efed530038$17
  implements Runnable
{
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Shoutcastradio_1608835167_efed530038.access$4700(this$0);
    // Here access$4900 runs before the fields are filled, whereas the TrackInfo callback calls it
    // after access$4500.
    Shoutcastradio_1608835167_efed530038.access$4900(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Shoutcastradio_1608835167_efed530038.access$4500(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }

  /* synthetic */ Shoutcastradio_1608835167_efed530038$17(Shoutcastradio_1608835167_efed530038 shoutcastradio_1608835167_efed530038, AudioItem audioItem)
  {
    this$0 = shoutcastradio_1608835167_efed530038;
    item = audioItem;
  }
  final Shoutcastradio_1608835167_efed530038 this$0;
  /* synthetic */ final AudioItem item;
}
