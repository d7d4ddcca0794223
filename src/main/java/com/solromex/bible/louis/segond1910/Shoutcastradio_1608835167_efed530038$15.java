/*
 * Listener for a stream-info request about one AudioItem: a result is passed with that item to the
 * outer activity's access$3000, while some errors keep the returned HTML on the activity.
 */
package com.solromex.bible.louis.segond1910;

/* synthetic */ final class Shoutcastradio_1608835167_efed530038$15
  implements StreamInfoTask.ResultListener
{
  @Override
  public final void onResult(ShoutcastInfo si)
  {
    Shoutcastradio_1608835167_efed530038.access$3000(this$0, item, si);
  }

  @Override
  public final void onError(String html, int responseCode)
  {
    // Only codes -3 and -1 store the HTML in lastBadHtml; any other error code leaves the field
    // unchanged.
    if (responseCode == -3 ||
        responseCode == -1)
    {
      this$0.lastBadHtml = html;
    }
  }

  /* synthetic */ Shoutcastradio_1608835167_efed530038$15(Shoutcastradio_1608835167_efed530038 shoutcastradio_1608835167_efed530038, AudioItem audioItem)
  {
    this$0 = shoutcastradio_1608835167_efed530038;
    item = audioItem;
  }
  final Shoutcastradio_1608835167_efed530038 this$0;
  /* synthetic */ final AudioItem item;
}
