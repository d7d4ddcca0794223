/*
 * Hands a fetched Shoutcast info result to the activity to show for the given item. For error
 * codes -3 and -1 it stores the returned HTML in activity.lastBadHtml, and it ignores every other
 * code.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoListener implements ShoutcastInfoFetcher.ResultListener {

    final Shoutcastradio_1608835509_e28e68e6b1 activity;
    final AudioItem item;

    TrackInfoListener(final Shoutcastradio_1608835509_e28e68e6b1 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onResult(ShoutcastInfo info) {
      activity.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String html, int error) {
      switch (error) {
        case -3:
        case -1:
          activity.lastBadHtml = html;
        default:
          break;
      }
    }

  }
