package com.solromex.bible.louis.segond1910;

/**
 * [Embedded class.]<br>
 *
 * Handle shoutcast station info.
 */
final class Shoutcastradio_1608837046_a98fa699e8$15 implements ShoutcastInfoLoader.ResultListener
{

    /**
     * A reference to the enclosing class.
     */
    final Shoutcastradio_1608837046_a98fa699e8 owner;
    /**
     * The audio item the info is for.
     */
    final AudioItem audioItem;

    Shoutcastradio_1608837046_a98fa699e8$15(Shoutcastradio_1608837046_a98fa699e8 maincontroller, AudioItem audioitem)
    {

        super();
        owner = maincontroller;
        audioItem = audioitem;
    }
    
    /**
     * Handle shoutcast station information.
     */
    @Override
    public final void onResult(final ShoutcastInfo info)
    {

        // The info is passed back together with the audio item it was requested for.
        Shoutcastradio_1608837046_a98fa699e8.access$3000(
            owner,
            audioItem,
            info
        );
    }
    
    /**
     * Remember the source when the error code is -3 or -1.
     */
    @Override
    public final void onError(final String source, final int errorcode)
    {

        // Only the error codes -3 and -1 record the failed source. All other codes are ignored.
        if (errorcode == -3 || errorcode == -1)
        {
            owner.lastFailedSource = source;
        }
    }
}
