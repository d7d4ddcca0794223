/*
 * Result listener for a ShoutcastInfoFetcher request. A result is forwarded to the activity's
 * applyTrackInfo together with the AudioItem captured at construction. Errors with codes -3 or -1
 * store their text in lastBadHtml, and other error codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837717_309a24952a$15
    implements ShoutcastInfoFetcher.ResultListener
{

    final Shoutcastradio_1608837717_309a24952a activity;
    final AudioItem item;

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo)
    {
        activity.applyTrackInfo(item, shoutcastinfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Remember the text reported with these error codes
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }

    Shoutcastradio_1608837717_309a24952a$15(Shoutcastradio_1608837717_309a24952a activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
