/*
 * A stream-info result listener that holds the outer screen and one item. On success it shows
 * track info for that item. On failure it keeps the raw html in outer.lastBadHtml only for error
 * codes -3 and -1.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835574_ea5102a4c3$15
  implements StreamInfoTask.ResultListener
{
  final Shoutcastradio_1608835574_ea5102a4c3 outer;
  final AudioItem item;

  Shoutcastradio_1608835574_ea5102a4c3$15(Shoutcastradio_1608835574_ea5102a4c3 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onResult(ShoutcastInfo info)
  {
    this.outer.showTrackInfo(this.item, info);
  }

  @Override
  public final void onFailure(String html, int errorCode)
  {
    // Other error codes leave lastBadHtml unchanged.
    if ((errorCode == -3) || (errorCode == -1))
      this.outer.lastBadHtml = html;
  }
}
