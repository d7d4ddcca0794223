/*
 * Fills the activity's track fields for an item that has no extra details: title and description
 * come from the item, and artist, album, year and shoutcast become empty strings. It then sets
 * showingTrackInfo and shows dialog 2, after removing dialog 3.
 */
package com.solromex.bible.louis.segond1910;

final class EmptyTrackInfoRunnable implements Runnable
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  EmptyTrackInfoRunnable(ShoutcastradioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    ShoutcastradioActivity.access$4700(activity);
    ShoutcastradioActivity.access$4900(activity);
    activity.trackName = item.title;
    activity.artist = "";
    activity.album = "";
    activity.year = "";
    activity.shoutcast = "";
    activity.description = item.description;
    ShoutcastradioActivity.access$4500(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
