/*
 * Passes the result of a stream info lookup to the activity. Loaded info goes straight to
 * showTrackInfo with the stored item, while an error only records the bad HTML.
 */
package com.solromex.bible.louis.segond1910;

final class StreamInfoResultListener implements StreamInfoTask.ResultListener
{
    final Shoutcastradio_1608837247_843116d394 activity;
    final AudioItem mediaItem;

    StreamInfoResultListener(Shoutcastradio_1608837247_843116d394 activity, AudioItem mediaItem)
    {
        this.activity = activity;
        this.mediaItem = mediaItem;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo shoutcastInfo)
    {
        this.activity.showTrackInfo(this.mediaItem, shoutcastInfo);
    }

    @Override
    public final void onError(String lastBadHtml, int result)
    {
        // Only these result codes keep the received HTML.
        if (result == -3 ||
                result == -1)
        {
            activity.lastBadHtml = lastBadHtml;
        }
    }
}
