/*
 * Receives a StreamInfoTask outcome for one captured AudioItem: a result goes with that item to
 * the outer object's access$3000, and an error with code -3 or -1 stores its message in
 * lastBadHtml, while other codes are dropped.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837684_e928c09a9f$15
  implements StreamInfoTask.ResultListener
{
  final Shoutcastradio_1608837684_e928c09a9f this$0;
  final AudioItem val$item;

  Shoutcastradio_1608837684_e928c09a9f$15(Shoutcastradio_1608837684_e928c09a9f paramShoutcastradio_1608837684_e928c09a9f, AudioItem paramAudioItem)
  {
    this.this$0 = paramShoutcastradio_1608837684_e928c09a9f;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onResult(ShoutcastInfo paramShoutcastInfo)
  {
    Shoutcastradio_1608837684_e928c09a9f.access$3000(this.this$0, this.val$item, paramShoutcastInfo);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.lastBadHtml = paramString;
  }
}
