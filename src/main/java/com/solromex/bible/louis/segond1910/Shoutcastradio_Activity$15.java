/*
 * Receives a stream-info lookup result for one item. A resolved result is passed to the activity
 * through access$3000 together with the item. On error codes -3 or -1 the returned HTML is kept in
 * lastBadHtml; other codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_Activity$15 implements StreamInfoTask.ResultListener {

    private final Shoutcastradio_Activity outer;
    private final AudioItem item;

    Shoutcastradio_Activity$15(Shoutcastradio_Activity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onResolved(ShoutcastInfo scinfo) {
        Shoutcastradio_Activity.access$3000(outer, item, scinfo);
    }
    @Override
    public void onError(String html, int code) {
        if (code == -3 || code == -1) {
            outer.lastBadHtml = html;
        }
    }

}
