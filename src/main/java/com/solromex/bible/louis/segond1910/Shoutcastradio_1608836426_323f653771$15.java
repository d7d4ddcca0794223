/*
 * Receives the outcome of a stream info lookup for one audio item. Success passes the item and the
 * info to access$3000 on the Shoutcastradio_1608836426_323f653771 instance, and an error with code
 * -3 or -1 keeps the response text in lastBadHtml.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836426_323f653771$15 implements StreamInfoTask.ResultListener {

        final AudioItem val$item;
        final Shoutcastradio_1608836426_323f653771 this$0;

       Shoutcastradio_1608836426_323f653771$15(Shoutcastradio_1608836426_323f653771 this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        val$item = audioitem;
    }

    @Override
    public final void onStreamInfo(ShoutcastInfo shoutcastinfo) {
        Shoutcastradio_1608836426_323f653771.access$3000(this$0, val$item, shoutcastinfo);
    }

    @Override
    public final void onError(String response, int code) {
        if(code == -3 || code == -1)
            this$0.lastBadHtml = response;
    }
}
