package com.solromex.bible.louis.segond1910;

/**
 * [Embedded class.]<br>
 *
 * Enable track info dialog box from main thread.
 */
final class Shoutcastradio_1608837046_a98fa699e8$16 implements TrackInfoCallback
{

    /**
     * A reference to the enclosing class.
     */
    final Shoutcastradio_1608837046_a98fa699e8 owner;
    /**
     * The audio item the info is for.
     */
    final AudioItem audioItem;

    Shoutcastradio_1608837046_a98fa699e8$16(Shoutcastradio_1608837046_a98fa699e8 maincontroller, AudioItem audioitem)
    {

        super();
        owner = maincontroller;
        audioItem = audioitem;
    }
    
    /**
     * The fields are set first and showDialog(2) comes last, so the dialog uses the new values.
     */
    @Override
    public final void onTrackInfo(final TrackInfo t) {
        
        // Make sure we dismiss the corresponding progress dialog.
        owner.removeDialog(3);

        // Now set the track info as needed.
        Shoutcastradio_1608837046_a98fa699e8.access$4700(owner);
        // The title and description always come from the audio item, never from the TrackInfo.
        owner.trackInfoTitle = audioItem.title;
        // A null TrackInfo still shows the dialog, with artist, album and year set to empty
        // strings rather than null.
        if (t != null) {
            owner.trackInfoArtist = t.artist;
            owner.trackInfoAlbum = t.album;
            owner.trackInfoYear = t.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        Shoutcastradio_1608837046_a98fa699e8.access$4500(owner);
        owner.showingTrackInfo = true;
        Shoutcastradio_1608837046_a98fa699e8.access$4900(owner);
        owner.showDialog(2);  
    }
}
