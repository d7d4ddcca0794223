/*
 * Result listener bound to this$0 and one item: a successful result hands the info and the item to
 * showTrackInfo, and an error records the failing url in lastFailedUrl only for error codes -3 and
 * -1.
 */
package com.solromex.bible.louis.segond1910;

final
class Shoutcastradio_1608837786_aca58b974e$15
implements ShoutcastInfoFetcher.ResultListener {
    final Shoutcastradio_1608837786_aca58b974e this$0;
    final AudioItem item;

    Shoutcastradio_1608837786_aca58b974e$15(Shoutcastradio_1608837786_aca58b974e this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(ShoutcastInfo si) {
        this.this$0.showTrackInfo(item, si);
    }

    @Override
    public final void onError(String url, int errCode) {
        // All other error codes are ignored and leave lastFailedUrl unchanged.
        if (errCode != -3 && errCode != -1) {
            return;
        }
        this.this$0.lastFailedUrl = url;
    }
}
