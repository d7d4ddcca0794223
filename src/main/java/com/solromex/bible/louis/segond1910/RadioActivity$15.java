/*
 * Relays a Shoutcast info lookup to the activity: a result shows track info for the captured item,
 * error codes -3 or -1 store the returned HTML in lastBadHtml, and other errors are dropped.
 */
package com.solromex.bible.louis.segond1910;

final class RadioActivity$15
    implements ShoutcastInfoTask.ResultListener
{

    final RadioActivity outer;
    final AudioItem item;

    RadioActivity$15(RadioActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo)
    {
        outer.showTrackInfo(item, shoutcastinfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        if (code == -3 || code == -1)
        {
            outer.lastBadHtml = html;
        }
    }
}
