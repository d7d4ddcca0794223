/*
 * Passes stream-info results for one AudioItem on to the owner: info goes to showShoutcastInfo,
 * and for error code -3 or -1 the HTML is kept in lastBadHtml. Other error codes are ignored.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoResultListener implements StreamInfoTask.ResultListener
{
    final Shoutcastradio_1608837477_7fb6a941e1 owner;
    final AudioItem item;

    TrackInfoResultListener(Shoutcastradio_1608837477_7fb6a941e1 owner, AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onInfo(ShoutcastInfo info)
    {
        owner.showShoutcastInfo(item, info);
    }

    @Override
    public void onError(String badHtml, int errorCode)
    {
        if (errorCode == -3 || errorCode == -1)
        {
            owner.lastBadHtml = badHtml;
        }
    }
}
