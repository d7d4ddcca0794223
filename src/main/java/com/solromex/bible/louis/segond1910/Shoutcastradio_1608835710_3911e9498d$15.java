/*
 * Result listener for a Shoutcast info request about one AudioItem. Received info is passed with
 * the item to the outer object's access$3000. Failure text is kept in lastBadHtml only for the two
 * codes checked below.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835710_3911e9498d$15
    implements ShoutcastInfoLoader.ResultListener
{

    final Shoutcastradio_1608835710_3911e9498d this$0;
    final AudioItem val$item;

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastinfo)
    {
        Shoutcastradio_1608835710_3911e9498d.access$3000(this$0, val$item, shoutcastinfo);
    }

    @Override
    public final void onFailure(String s, int i)
    {
        // only these result codes keep the received text
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }

    Shoutcastradio_1608835710_3911e9498d$15(Shoutcastradio_1608835710_3911e9498d outer, AudioItem item)
    {
        this$0 = outer;
        val$item = item;
    }
}
