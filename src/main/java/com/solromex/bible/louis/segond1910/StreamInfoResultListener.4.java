/*
 * Listener for a ShoutcastInfo fetch about one audio item. A result is passed with the item to the
 * activity's showTrackInfo; an error only stores the returned HTML on the activity, and only for
 * codes -3 and -1.
 */
package com.solromex.bible.louis.segond1910;

final class StreamInfoResultListener implements ShoutcastInfoFetcher.ResultListener {
    final Shoutcastradio_1608837523_8b5cf7a9af activity;
    final AudioItem item;

    StreamInfoResultListener(Shoutcastradio_1608837523_8b5cf7a9af shoutcastradio_1608837523_8b5cf7a9af, AudioItem audioItem) {
        activity = shoutcastradio_1608837523_8b5cf7a9af;
        item = audioItem;
    }

    @Override
    public final void onError(String badHtml, int errorCode) {
        // Other error codes are ignored and leave any earlier lastBadHtml in place.
        if (errorCode == -3 || errorCode == -1) {
            activity.lastBadHtml = badHtml;
        }
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastInfo) {
        activity.showTrackInfo(item, shoutcastInfo);
    }
}
