/*
 * Fills the outer object's track info fields when track info arrives for the captured item and
 * shows them: dialog 3 is removed, title and description come from the item, and artist, album and
 * year come from the result.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837684_e928c09a9f$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1608837684_e928c09a9f this$0;
  final AudioItem val$item;

  Shoutcastradio_1608837684_e928c09a9f$16(Shoutcastradio_1608837684_e928c09a9f paramShoutcastradio_1608837684_e928c09a9f, AudioItem paramAudioItem)
  {
    this.this$0 = paramShoutcastradio_1608837684_e928c09a9f;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Shoutcastradio_1608837684_e928c09a9f.access$4700(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    // A null result still opens dialog 2, with these three blanked so values from an earlier track
    // are not shown.
    if (paramTrackInfo != null)
    {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Shoutcastradio_1608837684_e928c09a9f.access$4500(this.this$0);
    this.this$0.showingTrackInfo = true;
    Shoutcastradio_1608837684_e928c09a9f.access$4900(this.this$0);
    this.this$0.showDialog(2);
  }
}
