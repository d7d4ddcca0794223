/*
 * Receives stream info for one audio item on behalf of the outer object: a result is passed along
 * with the item to access$3000, and a status message is kept as streamErrorMessage only for codes
 * -3 and -1, while all other codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836722_11c3f988dd$15
implements StreamInfoTask.ResultListener {
    final /* synthetic */ Shoutcastradio_1608836722_11c3f988dd this$0;
    final /* synthetic */ AudioItem val$item;

    Shoutcastradio_1608836722_11c3f988dd$15(Shoutcastradio_1608836722_11c3f988dd activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1608836722_11c3f988dd.access$3000(this.this$0, this.val$item, shoutcastInfo);
    }

    @Override
    public final void onStatus(String message, int code) {
        if (code == -3 || code == -1) {
            this.this$0.streamErrorMessage = message;
        }
    }
}
