/*
 * Relays one ShoutcastInfoFetcher request for a single AudioItem back to its activity: a result
 * goes to showTrackInfo together with the item, and a failure may keep the returned HTML.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608835091_45c03a2555$15 implements ShoutcastInfoFetcher.ResultListener {
 final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555 activity;
final com.solromex.bible.louis.segond1910.AudioItem item;
Shoutcastradio_1608835091_45c03a2555$15(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555 activity,com.solromex.bible.louis.segond1910.AudioItem item) {this.activity = activity;this.item = item;}
@Override
public final void onResult(ShoutcastInfo result){
activity.showTrackInfo(item,result);
}
@Override
public final void onFailure(java.lang.String html,int code){
            // Only failure codes -3 and -1 store the HTML in lastBadHtml; any other code leaves
            // the previous value as it was.
            if (code == -3 || code == -1) {
                activity.lastBadHtml = html;
            }
}
}
