/*
 * Passes the ShoutcastInfo from a StreamInfoTask, together with the AudioItem captured at
 * construction, on to the Shoutcastradio_1608836123_3640167257 instance through access$3000.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836123_3640167257$15 implements StreamInfoTask.ResultListener {
  final Shoutcastradio_1608836123_3640167257 this$0;
  final AudioItem val$item;

  Shoutcastradio_1608836123_3640167257$15(Shoutcastradio_1608836123_3640167257 paramChatActivity, AudioItem paramAudioItem) {
    this.this$0 = paramChatActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onResult(ShoutcastInfo paramShoutcastInfo) {
    Shoutcastradio_1608836123_3640167257.access$3000(this.this$0, this.val$item, paramShoutcastInfo);
  }

  @Override
  public final void onStatus(String paramString, int paramInt) {
    // Only codes -3 and -1 replace lastStatusMessage, so a later one overwrites an earlier one;
    // any other code is dropped.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.lastStatusMessage = paramString;
  }
}
