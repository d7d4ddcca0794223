/*
 * Listener given to ShoutcastInfoLoader for one AudioItem: a result is passed to access$3000
 * together with the outer object and that item, and some errors store their text on the outer
 * object.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837645_b70af02034$15
    implements ShoutcastInfoLoader.ResultListener
{

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo)
    {
        Shoutcastradio_1608837645_b70af02034.access$3000(outer, item, shoutcastinfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Keep the response text for these error codes
        if (i == -3 || i == -1)
            outer.lastBadHtml = s;
    }

    /**
     * The outer object that receives results, and the item they belong to, both fixed at
     * construction.
     */
    final Shoutcastradio_1608837645_b70af02034 outer;
    final AudioItem item;

    Shoutcastradio_1608837645_b70af02034$15(Shoutcastradio_1608837645_b70af02034 shoutcastradio_1608837645_b70af02034, AudioItem audioitem)
    {
        outer = shoutcastradio_1608837645_b70af02034;
        item = audioitem;
    }
}
