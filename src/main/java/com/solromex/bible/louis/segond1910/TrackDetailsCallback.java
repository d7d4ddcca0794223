/*
 * Fills the activity's track fields once track details arrive. Title and description come from the
 * item, and artist, album and year come from the TrackInfo; the shoutcast field is blanked. Around
 * this, the activity helpers run, showingTrackInfo is set and dialog 3 is replaced by dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackDetailsCallback implements TrackInfoCallback
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  TrackDetailsCallback(ShoutcastradioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    ShoutcastradioActivity.access$4700(activity);
    activity.trackName = item.title;
    // A null TrackInfo leaves artist, album and year as empty strings rather than null.
    if (trackInfo != null)
    {
      activity.artist = trackInfo.artist;
      activity.album = trackInfo.album;
      activity.year = trackInfo.year;
    }
    else
    {
      activity.artist = "";
      activity.album = "";
      activity.year = "";
    }
    activity.shoutcast = "";
    activity.description = item.description;
    ShoutcastradioActivity.access$4500(activity);
    activity.showingTrackInfo = true;
    ShoutcastradioActivity.access$4900(activity);
    activity.showDialog(2);
  }
}
