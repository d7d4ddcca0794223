/*
 * Shows the track info dialog with no track info: after removing dialog 3 it takes only title and
 * description from the captured item, blanks the other fields and shows dialog 2. Unlike the track
 * info callback, access$4900 runs here before the fields are written.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837684_e928c09a9f$17
  implements Runnable
{
  final Shoutcastradio_1608837684_e928c09a9f this$0;
  final AudioItem val$item;

  Shoutcastradio_1608837684_e928c09a9f$17(Shoutcastradio_1608837684_e928c09a9f paramShoutcastradio_1608837684_e928c09a9f, AudioItem paramAudioItem)
  {
    this.this$0 = paramShoutcastradio_1608837684_e928c09a9f;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Shoutcastradio_1608837684_e928c09a9f.access$4700(this.this$0);
    Shoutcastradio_1608837684_e928c09a9f.access$4900(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Shoutcastradio_1608837684_e928c09a9f.access$4500(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
