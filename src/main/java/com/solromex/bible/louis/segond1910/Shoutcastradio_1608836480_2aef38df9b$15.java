/*
 * Receives the stream-info result for one AudioItem for the activity: a StreamInfo is passed with
 * the item to the activity's access$3000, and on an error the returned HTML is kept in lastBadHtml
 * only for status codes -3 and -1.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836480_2aef38df9b$15 implements StreamInfoRequest.Listener {

    final Shoutcastradio_1608836480_2aef38df9b this$0;
    final AudioItem val$item;

    Shoutcastradio_1608836480_2aef38df9b$15(Shoutcastradio_1608836480_2aef38df9b activity, AudioItem audioitem) {
        this.this$0 = activity;
        this.val$item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        Shoutcastradio_1608836480_2aef38df9b.access$3000(this.this$0, this.val$item, info);
    }

    @Override
    public final void onError(final String html, int statusCode) {
        if(statusCode == -3 || statusCode == -1)
            this.this$0.lastBadHtml = html;
    }

}
