/*
 * Receives the outcome of a StreamInfoTask for one AudioItem: a result opens the track info dialog
 * of the owning Shoutcastradio_1608835220_8ec541dbbb, while an error may keep the response text on
 * it.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835220_8ec541dbbb$15 implements StreamInfoTask.ResultListener {

    final Shoutcastradio_1608835220_8ec541dbbb activity;

    final AudioItem item;

    Shoutcastradio_1608835220_8ec541dbbb$15(Shoutcastradio_1608835220_8ec541dbbb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1608835220_8ec541dbbb.startTrackInfoDialog(this.activity, this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String str, int i) {
        // only the codes -3 and -1 keep the received response
        if (i == -3 || i == -1) {
            // Any other code drops the text.
            this.activity.lastBadHtml = str;
        }
    }
}
