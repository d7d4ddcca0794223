/*
 * A Runnable that shows track info for its item with no fetched metadata. It sets title and
 * description from the item and blanks the other fields, then creates a notification and shows
 * dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835574_ea5102a4c3$17
  implements Runnable
{
  final Shoutcastradio_1608835574_ea5102a4c3 outer;
  final AudioItem item;

  Shoutcastradio_1608835574_ea5102a4c3$17(Shoutcastradio_1608835574_ea5102a4c3 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.cancelCustomFetchTimeout();
    // Unlike the callback, it dismisses any open track info dialog before filling the fields.
    this.outer.dismissTrackInfoDialog();
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    this.outer.createNotification();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
