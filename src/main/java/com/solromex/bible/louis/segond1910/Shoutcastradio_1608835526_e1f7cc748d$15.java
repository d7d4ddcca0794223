/*
 * Listener for a stream-info request about one AudioItem: loaded info is passed with the item to
 * access$3000 of the outer object, and on response code -3 or -1 the HTML is kept in
 * outer.lastHtml.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835526_e1f7cc748d$15 implements StreamInfoTask.ResultListener {
    final Shoutcastradio_1608835526_e1f7cc748d outer;
    final AudioItem item;

    Shoutcastradio_1608835526_e1f7cc748d$15(Shoutcastradio_1608835526_e1f7cc748d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo info) {
        Shoutcastradio_1608835526_e1f7cc748d.access$3000(outer, item, info);
    }

    @Override
    public final void onResponse(String html, int responseCode) {
        // Other response codes leave lastHtml unchanged.
        if (responseCode == -3 || responseCode == -1) {
            outer.lastHtml = html;
        }
    }
}
