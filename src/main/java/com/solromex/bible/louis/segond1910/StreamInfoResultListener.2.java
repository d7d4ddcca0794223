/*
 * Receives the result of a StreamInfoTask for one AudioItem. Loaded ShoutcastInfo is passed to
 * owner.showTrackInfo with that item. On error, only codes -3 and -1 record the stream URL in
 * owner.lastFailedUrl; other codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class StreamInfoResultListener implements StreamInfoTask.ResultListener {
    final Shoutcastradio_1608836645_66fe457135 owner;
    final AudioItem item;

    StreamInfoResultListener(Shoutcastradio_1608836645_66fe457135 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
        owner.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onError(String streamUrl, int errorCode) {
        if ((errorCode == -3)
                || (errorCode == -1)) {
            owner.lastFailedUrl = streamUrl;
        }
    }
}
