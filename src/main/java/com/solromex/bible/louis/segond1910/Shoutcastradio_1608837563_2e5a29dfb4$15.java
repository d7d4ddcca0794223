/*
 * Forwards a Shoutcast info result for one audio item to the activity, and for error codes -3 or
 * -1 keeps the returned HTML in the activity's lastBadHtml.
 */
package com.solromex.bible.louis.segond1910;

final class ShoutcastInfoListener implements ShoutcastInfoFetcher.ResultListener {

    final Shoutcastradio_1608837563_2e5a29dfb4 activity;
    final AudioItem item;

    ShoutcastInfoListener(Shoutcastradio_1608837563_2e5a29dfb4 activity, AudioItem audioitem) {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo) {
        activity.showShoutcastInfo(this.item, shoutcastinfo);
    }

    @Override
    public final void onError(String html, int errorCode) {
        if (errorCode == -3 || errorCode == -1)
            activity.lastBadHtml = html;
    }
}
