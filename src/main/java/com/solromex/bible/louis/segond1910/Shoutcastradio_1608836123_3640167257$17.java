package com.solromex.bible.louis.segond1910;

/**
 * Does what the track-info callback does with null info, for the captured AudioItem: removes
 * dialog 3, empties the track fields, sets the station name, URL and hasTrackInfo, then shows
 * dialog 2.
 */
final class Shoutcastradio_1608836123_3640167257$17
  implements Runnable
{
  final Shoutcastradio_1608836123_3640167257 this$0;
  final AudioItem val$item;

  Shoutcastradio_1608836123_3640167257$17(Shoutcastradio_1608836123_3640167257 paramChatActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramChatActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Shoutcastradio_1608836123_3640167257.access$4700(this.this$0);
    // Here access$4900 runs before the fields are set, unlike in the track-info callback.
    Shoutcastradio_1608836123_3640167257.access$4900(this.this$0);
    this.this$0.stationName = this.val$item.name;
    this.this$0.trackArtist = "";
    this.this$0.trackTitle = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackComment = "";
    this.this$0.stationUrl = this.val$item.url;
    Shoutcastradio_1608836123_3640167257.access$4500(this.this$0);
    this.this$0.hasTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
