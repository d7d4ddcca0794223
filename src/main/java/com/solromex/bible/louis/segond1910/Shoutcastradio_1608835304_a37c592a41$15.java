/*
 * Listener for one ShoutcastInfoFetcher request, holding the outer activity and the AudioItem it
 * was made for. A result is handed, with that item, to the outer's access$3000; on error the bad
 * HTML is kept in the outer's lastBadHtml only for response codes -3 and -1, and other codes are
 * ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835304_a37c592a41$15 implements ShoutcastInfoFetcher.ResultListener {
    final Shoutcastradio_1608835304_a37c592a41 outer;
    final AudioItem val$item;
    
    Shoutcastradio_1608835304_a37c592a41$15(final Shoutcastradio_1608835304_a37c592a41 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int shoutcastResponse) {
        if (shoutcastResponse == -3 || shoutcastResponse == -1) {
            this.outer.lastBadHtml = lastBadHtml;
        }
    }
    
    @Override
    public final void onResult(final ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1608835304_a37c592a41.access$3000(this.outer, this.val$item, shoutcastInfo);
    }
}
