/*
 * Listener for a Shoutcast info fetch tied to one audio item: a result is passed with the item to
 * the activity's showTrackInfo, and an error with code -3 or -1 keeps the returned text in the
 * activity's lastBadHtml, while other error codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836087_37f6fb6a57$15 implements ShoutcastInfoFetcher.ResultListener {
    final AudioItem val$item;
    final Shoutcastradio_1608836087_37f6fb6a57 this$0;

    Shoutcastradio_1608836087_37f6fb6a57$15(Shoutcastradio_1608836087_37f6fb6a57 shoutcastradio, AudioItem audioItem) {
        this.this$0 = shoutcastradio;
        this.val$item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1608836087_37f6fb6a57.showTrackInfo(this.this$0, this.val$item, shoutcastInfo);
    }

    @Override
    public final void onError(String result, int statusCode) {
        if (statusCode == -3 || statusCode == -1) {
            this.this$0.lastBadHtml = result;
        }
    }
}
