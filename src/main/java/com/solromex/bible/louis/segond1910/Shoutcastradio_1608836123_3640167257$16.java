package com.solromex.bible.louis.segond1910;

/**
 * Handles a track-info result for the captured AudioItem: removes dialog 3, sets the instance's
 * station and track fields, sets hasTrackInfo, and then shows dialog 2.
 */
final class Shoutcastradio_1608836123_3640167257$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1608836123_3640167257 this$0;
  final AudioItem val$item;

  Shoutcastradio_1608836123_3640167257$16(Shoutcastradio_1608836123_3640167257 paramChatActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramChatActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    this.this$0.removeDialog(3);
    Shoutcastradio_1608836123_3640167257.access$4700(this.this$0);
    this.this$0.stationName = this.val$item.name;
    // A null TrackInfo leaves artist, title and album as empty strings rather than failing, so
    // dialog 2 still shows the station name and URL.
    if (paramTrackInfo != null) {
      this.this$0.trackArtist = paramTrackInfo.artist;
      this.this$0.trackTitle = paramTrackInfo.title;
      this.this$0.trackAlbum = paramTrackInfo.album;
    } else {
      this.this$0.trackArtist = "";
      this.this$0.trackTitle = "";
      this.this$0.trackAlbum = "";
    }
    // trackComment is cleared in both cases, since TrackInfo supplies no comment here.
    this.this$0.trackComment = "";
    this.this$0.stationUrl = this.val$item.url;
    Shoutcastradio_1608836123_3640167257.access$4500(this.this$0);
    this.this$0.hasTrackInfo = true;
    Shoutcastradio_1608836123_3640167257.access$4900(this.this$0);
    this.this$0.showDialog(2);
  }
}
