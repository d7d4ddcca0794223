/*
 * Receives the result of a StreamInfoTask for one audio item. A result is shown as that item's
 * track info on the activity. Errors -3 and -1 keep the returned HTML in lastBadHtml, and other
 * error codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837089_ae87aee0d8$15 implements StreamInfoTask.ResultListener {
    final Shoutcastradio_1608837089_ae87aee0d8 activity;
    final AudioItem item;

    Shoutcastradio_1608837089_ae87aee0d8$15(Shoutcastradio_1608837089_ae87aee0d8 shoutcastradio_1608837089_ae87aee0d8, AudioItem audioItem) {
        this.activity = shoutcastradio_1608837089_ae87aee0d8;
        this.item = audioItem;
    }
    @Override
    public final void onError(final String html, final int errorCode) {
        if ((errorCode == -3) || (errorCode == -1)) {
            this.activity.lastBadHtml = html;
        }
    }
    @Override
    public final void onResult(final ShoutcastInfo info) {
        this.activity.showTrackInfo(this.item, info);
    }
}
