/*
 * Callback tying a stream info request to one track: on success it hands the track and the info
 * back to the activity, and on some errors it stores the message there.
 */
package com.solromex.bible.louis.segond1910;

/**
 * ShoutcastradioActivity$15 receives the result of the asynchronous stream info request.
 */
final class ShoutcastradioActivity$15 implements StreamInfoTask.ResultListener {
    final ShoutcastradioActivity owner;
    final AudioItem track;

    ShoutcastradioActivity$15(ShoutcastradioActivity owner, AudioItem argTrack) {
        this.owner = owner;
        track = argTrack;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        ShoutcastradioActivity.access$3000(owner, track, info);
    }

    @Override
    public final void onError(final String message, int code) {
        // Only codes -3 and -1 keep the message in lastBadHtml; any other code is dropped and
        // nothing changes.
        if ((code == -3) || (code == -1)) {
            owner.lastBadHtml = message;
        }
    }
}
