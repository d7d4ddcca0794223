/*
 * Runnable that shows dialog 2 for one AudioItem with only its title and URL filled in. It first
 * removes dialog 3, cancels the pending track-info request and resets the info dialog. Then it
 * blanks artist, album, genre and comment before updating the track info.
 */
package com.solromex.bible.louis.segond1910;

final class MainActivity$17
  implements Runnable
{
  final MainActivity owner;
  final AudioItem item;

  MainActivity$17(MainActivity paramMainActivity, AudioItem paramAudioItem)
  {
    this.owner = paramMainActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    MainActivity.cancelTrackInfoRequest(this.owner);
    MainActivity.resetInfoDialog(this.owner);
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoUrl = this.item.url;
    MainActivity.updateTrackInfo(this.owner);
    this.owner.trackInfoShown = true;
    this.owner.showDialog(2);
  }
}
