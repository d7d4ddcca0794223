/*
 * Fills MainActivity's track-info fields for one AudioItem when track info arrives, then shows
 * dialog 2. Title and URL always come from the item, and the comment is always cleared. Artist,
 * album and genre come from the TrackInfo, or are set to empty strings when it is null. Dialog 3
 * is removed and the pending request cancelled before any field changes.
 */
package com.solromex.bible.louis.segond1910;

final class MainActivity$16
  implements TrackInfoCallback
{
  final MainActivity owner;
  final AudioItem item;

  MainActivity$16(MainActivity paramMainActivity, AudioItem paramAudioItem)
  {
    this.owner = paramMainActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.owner.removeDialog(3);
    MainActivity.cancelTrackInfoRequest(this.owner);
    this.owner.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.owner.infoArtist = paramTrackInfo.artist;
      this.owner.infoAlbum = paramTrackInfo.album;
      this.owner.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoUrl = this.item.url;
    MainActivity.updateTrackInfo(this.owner);
    this.owner.trackInfoShown = true;
    MainActivity.resetInfoDialog(this.owner);
    this.owner.showDialog(2);
  }
}
