/*
 * Receives the result of a ShoutcastInfoFetcher request for one AudioItem on behalf of the
 * activity it was built with.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastradioActivity$15 implements ShoutcastInfoFetcher.ResultListener {
    final com.solromex.bible.louis.segond1910.ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$15(final com.solromex.bible.louis.segond1910.ShoutcastradioActivity activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onInfo(final ShoutcastInfo shoutcastInfo) {
        com.solromex.bible.louis.segond1910.ShoutcastradioActivity.access$3000(this.this$0, this.val$item, shoutcastInfo);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 store the message in trackInfoError; any other error code is
        // dropped without any effect.
        if (code == -3 || code == -1) {
            this.this$0.trackInfoError = message;
        }
    }
}
