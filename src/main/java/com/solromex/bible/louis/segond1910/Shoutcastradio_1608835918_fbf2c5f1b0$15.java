/*
 * Listener that passes a fetched info result for one audio item back to the activity through
 * access$3000, and keeps the raw HTML for certain result codes.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835918_fbf2c5f1b0$15 implements ShoutcastInfoFetcher.ResultListener
{
  final Shoutcastradio_1608835918_fbf2c5f1b0 this$0;
  final AudioItem item;
  
  Shoutcastradio_1608835918_fbf2c5f1b0$15(Shoutcastradio_1608835918_fbf2c5f1b0 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(ShoutcastInfo info)
  {
    Shoutcastradio_1608835918_fbf2c5f1b0.access$3000(this.this$0, this.item, info);
  }
  
  @Override
  public final void onHtmlReceived(String html, int code)
  {
    // Only codes -3 and -1 store the HTML in lastHtml; any other code leaves the earlier value.
    if ((code == -3) || (code == -1)) {
      this.this$0.lastHtml = html;
    }
  }
}
