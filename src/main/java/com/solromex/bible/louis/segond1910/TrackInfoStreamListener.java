/*
 * Listener that passes stream info for its item to the activity's showTrackInfo; on error it keeps
 * the message in lastBadHtml only for codes -3 and -1.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoStreamListener implements ShoutcastInfoFetcher.TrackListener
{

    TrackInfoStreamListener(Shoutcastradio_1608835135_c26c91aca8 shoutcastradio_1608835135_c26c91aca8, AudioItem audioitem)
    {
        outer = shoutcastradio_1608835135_c26c91aca8;
        item = audioitem;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastinfo)
    {
        outer.showTrackInfo(item, shoutcastinfo);
    }

    @Override
    public final void onTrackError(String s, int i)
    {
        // Any other error code is dropped without effect.
        if(i == -3 || i == -1)
            outer.lastBadHtml = s;
    }

    final Shoutcastradio_1608835135_c26c91aca8 outer;
    final AudioItem item;
}
