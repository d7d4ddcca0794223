/*
 * Receives StreamInfoTask results for one item. Shoutcast info goes straight to the activity's
 * showShoutcastInfo, and messages with code -3 or -1 are stored in the activity's
 * streamErrorMessage.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoResultListener implements StreamInfoTask.ResultListener {
    final Shoutcastradio_1608837193_38ed2f0716 activity;
    final AudioItem item;

    TrackInfoResultListener(Shoutcastradio_1608837193_38ed2f0716 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        this.activity.showShoutcastInfo(this.item, info);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Messages with other codes are dropped, and a later matching message overwrites the
        // stored one.
        if ((code == -3) || (code == -1)) {
            this.activity.streamErrorMessage = message;
        }
    }
}
