/*
 * Lookup callback tied to one activity and one AudioItem: on success it passes the item and info
 * to displayShoutcastInfo; on failure it may keep the raw data.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837127_90b7d9999f$15 implements ShoutcastInfoFetcher.ResultListener {
    final Shoutcastradio_1608837127_90b7d9999f this$0;
    final AudioItem val$item;

    Shoutcastradio_1608837127_90b7d9999f$15(Shoutcastradio_1608837127_90b7d9999f shoutcastradio_1608837127_90b7d9999f, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1608837127_90b7d9999f;
        this.val$item = audioItem;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo info) {
        this.this$0.displayShoutcastInfo(this.val$item, info);
    }

    @Override
    public final void onFailure(String origData, int retCode) {
        // Only return codes -3 and -1 store the original data in lastBadHtml; any other failure
        // code is ignored.
        if (retCode == -3 || retCode == -1) {
            this.this$0.lastBadHtml = origData;
        }
    }
}
