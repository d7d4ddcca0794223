/*
 * A track-info callback that fills the outer screen's info fields from its item and the fetched
 * TrackInfo. It clears dialog 3 and the custom fetch timeout, then creates a notification and
 * shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835574_ea5102a4c3$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1608835574_ea5102a4c3 outer;
  final AudioItem item;

  Shoutcastradio_1608835574_ea5102a4c3$16(Shoutcastradio_1608835574_ea5102a4c3 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    this.outer.cancelCustomFetchTimeout();
    this.outer.infoTitle = this.item.title;
    // A null trackInfo still shows the dialog, with blank artist, album and year.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // Shoutcast info is always cleared here, so the dialog shows only the item's own details.
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    this.outer.createNotification();
    this.outer.showingTrackInfo = true;
    this.outer.dismissTrackInfoDialog();
    this.outer.showDialog(2);
  }
}
