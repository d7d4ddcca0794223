/*
 * Receives the stream-info lookup for one audio item: the result is handed, with the activity and
 * item, to ShoutcastradioActivity.access$3000, and some status messages are kept on the activity.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastradioActivity$15 implements StreamInfoTask.ResultListener {
    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$15(ShoutcastradioActivity this0, AudioItem audioitem) {
        this.this$0 = this0;
        this.val$item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo) {
        ShoutcastradioActivity.access$3000(this.this$0, this.val$item, shoutcastinfo);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only codes -3 and -1 replace statusMessage; any other code is ignored, so the previous
        // message stays.
        if (i == -3 || i == -1) {
            this.this$0.statusMessage = s;
        }
    }
}
