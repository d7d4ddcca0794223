/*
 * Forwards a StreamInfoTask result for one AudioItem to the activity's setTrackInfo. On error, it
 * may keep the returned HTML on the activity.
 */
package com.solromex.bible.louis.segond1910;

final class StreamUpdateListener implements StreamInfoTask.ResultListener {
 final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa activity;
final com.solromex.bible.louis.segond1910.AudioItem item;
StreamUpdateListener(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa activity,com.solromex.bible.louis.segond1910.AudioItem item) {this.activity = activity;this.item = item;}
@Override
public final void onResult(ShoutcastInfo result){
activity.setTrackInfo(item,result);
}
@Override
public final void onError(java.lang.String html,int code){
            // Only error codes -3 and -1 store the HTML in lastBadHtml; other codes leave it
            // unchanged.
            if (code == -3 || code == -1) {
                activity.lastBadHtml = html;
            }
}
}
