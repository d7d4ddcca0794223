package com.solromex.bible.louis.segond1910;

/**
 * [Embedded class.]<br>
 *
 * Enable track info dialog box from main thread.
 */
final class Shoutcastradio_1608837046_a98fa699e8$17 implements Runnable
{

    /**
     * A reference to the enclosing class.
     */
    final Shoutcastradio_1608837046_a98fa699e8 owner;
    /**
     * The audio item the info is for.
     */
    final AudioItem audioItem;

    Shoutcastradio_1608837046_a98fa699e8$17(Shoutcastradio_1608837046_a98fa699e8 maincontroller, AudioItem audioitem)
    {

        super();
        owner = maincontroller;
        audioItem = audioitem;
    }
    
    /**
     * This has the same effect as a null TrackInfo, except that access$4900 is called before the
     * fields are set.
     */
    @Override
    public final void run()
    {

        // Make sure we dismiss the corresponding progress dialog.
        owner.removeDialog(3);

        // Now set the track info as needed.
        Shoutcastradio_1608837046_a98fa699e8.access$4700(owner);
        Shoutcastradio_1608837046_a98fa699e8.access$4900(owner);
        owner.trackInfoTitle = audioItem.title;
        // The fields are cleared explicitly so values from an earlier track are not shown.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        Shoutcastradio_1608837046_a98fa699e8.access$4500(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);        
    }
}
