/*
 * Runnable that shows the same track details dialog as the info callback but without looked-up
 * info, so the artist, album, year and Shoutcast fields are always empty.
 */
package com.solromex.bible.louis.segond1910;

   final class Shoutcastradio_1608835918_fbf2c5f1b0$17
     implements Runnable
   {
     final Shoutcastradio_1608835918_fbf2c5f1b0 this$0;
     final AudioItem item;
     
     Shoutcastradio_1608835918_fbf2c5f1b0$17(Shoutcastradio_1608835918_fbf2c5f1b0 activity, AudioItem item)
     {
       this.this$0 = activity;
       this.item = item;
     }
     
     @Override
     public final void run()
     {
       this.this$0.removeDialog(3);
       Shoutcastradio_1608835918_fbf2c5f1b0.access$4700(this.this$0);
       // Unlike the callback, access$4900 runs here before the fields are filled and before the
       // showing flag becomes true.
       Shoutcastradio_1608835918_fbf2c5f1b0.access$4900(this.this$0);
       this.this$0.trackInfoTitle = this.item.title;
       this.this$0.trackInfoArtist = "";
       this.this$0.trackInfoAlbum = "";
       this.this$0.trackInfoYear = "";
       this.this$0.trackInfoShoutcast = "";
       this.this$0.trackInfoDescription = this.item.description;
       Shoutcastradio_1608835918_fbf2c5f1b0.access$4500(this.this$0);
       this.this$0.trackInfoShowing = true;
       this.this$0.showDialog(2);
     }
   }
