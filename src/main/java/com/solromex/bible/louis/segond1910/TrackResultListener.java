/*
 * Passes the Shoutcast lookup for one item back to the activity. A result goes to an activity
 * helper along with the item.
 */
package com.solromex.bible.louis.segond1910;

final class TrackResultListener implements ShoutcastInfoFetcher.ResultListener
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  TrackResultListener(ShoutcastradioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(ShoutcastInfo shoutcastInfo)
  {
    ShoutcastradioActivity.access$3000(activity, item, shoutcastInfo);
  }
  
  @Override
  public final void onError(String html, int code)
  {
    // Only codes -3 and -1 keep the HTML; any other error code leaves the activity unchanged.
    if (code == -3 || code == -1)
    {
      activity.failedHtml = html;
    }
  }
}
