/*
 * Receives the outcome of a stream-info lookup for one audio item and passes the info, together
 * with that item, to the activity's showTrackInfo. Errors with code -3 or -1 store the response
 * text in lastBadHtml; other error codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835486_9347bdb2dd$15
    implements StreamInfoTask.ResultListener
{

    final Shoutcastradio_1608835486_9347bdb2dd this$0;
    final AudioItem val$item;

    Shoutcastradio_1608835486_9347bdb2dd$15(Shoutcastradio_1608835486_9347bdb2dd activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onError(String html, int code)
    {
        // Keep the raw response for these error codes.
        if (code == -3 || code == -1)
        {
            this$0.lastBadHtml = html;
        }
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastInfo)
    {
        this$0.showTrackInfo(val$item, shoutcastInfo);
    }
}
