/*
 * Receives the result of a Shoutcast info lookup for one audio item. A result goes to the owner's
 * prepareTrackInfo together with that item. An error with code -3 or -1 stores its text in the
 * owner's lastBadHtml, and other error codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835970_bdfc648eac$15 implements ShoutcastInfoLoader.ResultListener {
    final Shoutcastradio_1608835970_bdfc648eac owner;
    private final AudioItem item;

    Shoutcastradio_1608835970_bdfc648eac$15(Shoutcastradio_1608835970_bdfc648eac shoutcastradio_1608835970_bdfc648eac, AudioItem audioItem) {
        this.owner = shoutcastradio_1608835970_bdfc648eac;
        this.item = audioItem;
    }

    @Override
    public final void onError(String str, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this.owner.lastBadHtml = str;
        }
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastInfo) {
        this.owner.prepareTrackInfo(this.item, shoutcastInfo);
    }
}
