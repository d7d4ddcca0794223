/*
 * Listener tied to one AudioItem that passes Shoutcast info for that item to the outer
 * Shoutcastradio_1608837544_127c2a08c7 instance. It also keeps the HTML of replies with certain
 * status codes in that instance's lastBadHtml.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837544_127c2a08c7$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1608837544_127c2a08c7 this$0;
    final AudioItem val$item;

    Shoutcastradio_1608837544_127c2a08c7$15(Shoutcastradio_1608837544_127c2a08c7 this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        this.val$item = audioitem;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo info) {
        Shoutcastradio_1608837544_127c2a08c7.access$3000(this.this$0, this.val$item, info);
    }

    @Override
    public final void onStatus(String html, int statusCode) {
        // Only codes -3 and -1 store the HTML; every other code is ignored and leaves the previous
        // lastBadHtml unchanged.
        if (statusCode == -3 || statusCode == -1) {
            this.this$0.lastBadHtml = html;
        }
    }
}
