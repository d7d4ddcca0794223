/*
 * Callback that replaces dialog 3 with dialog 2 showing track details for one audio item. Title
 * and description come from the item; artist, album and year come from the looked-up info, or
 * become empty strings when it is null, and the Shoutcast field is always cleared.
 */
package com.solromex.bible.louis.segond1910;

   final class Shoutcastradio_1608835918_fbf2c5f1b0$16 implements TrackInfoCallback
   {
     final Shoutcastradio_1608835918_fbf2c5f1b0 this$0;
     final AudioItem item;
     
     Shoutcastradio_1608835918_fbf2c5f1b0$16(Shoutcastradio_1608835918_fbf2c5f1b0 activity, AudioItem item)
     {
       this.this$0 = activity;
       this.item = item;
     }
     
     @Override
     public final void onTrackInfo(TrackInfo trackInfo)
     {
       this.this$0.removeDialog(3);
       Shoutcastradio_1608835918_fbf2c5f1b0.access$4700(this.this$0);
       this.this$0.trackInfoTitle = this.item.title;
       if (trackInfo != null)
       {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
       }
       else
       {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
       }
       this.this$0.trackInfoShoutcast = "";
       this.this$0.trackInfoDescription = this.item.description;
       // All fields are set before access$4500 runs, and the showing flag is set before
       // access$4900 and showDialog(2).
       Shoutcastradio_1608835918_fbf2c5f1b0.access$4500(this.this$0);
       this.this$0.trackInfoShowing = true;
       Shoutcastradio_1608835918_fbf2c5f1b0.access$4900(this.this$0);
       this.this$0.showDialog(2);
     }
   }
