/*
 * Receives the result of a Shoutcast info lookup for one audio item. On success, it hands the info
 * and the item back to the enclosing Shoutcastradio_1608836059_f8019cf41c object. On error, it
 * stores the message in that object's errorMessage, but only for codes -3 and -1.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836059_f8019cf41c$15 implements ShoutcastInfoLoader.ResultListener
{
    final AudioItem item;
    final Shoutcastradio_1608836059_f8019cf41c this$0;

    Shoutcastradio_1608836059_f8019cf41c$15(Shoutcastradio_1608836059_f8019cf41c shoutcastradio_1608836059_f8019cf41c, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1608836059_f8019cf41c;
        item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo)
    {
        Shoutcastradio_1608836059_f8019cf41c.access$3000(this$0, item, shoutcastinfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            this$0.errorMessage = s;
    }
}
