/*
 * Opens the track-info dialog with only the item's title and description. It removes dialog 3,
 * sets artist, album, year and Shoutcast text to empty, sets showingTrackInfo and then shows
 * dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1608835509_e28e68e6b1 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(final Shoutcastradio_1608835509_e28e68e6b1 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void run() {
      activity.removeDialog(3);
      activity.resetTrackInfo();
      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      activity.updateTrackInfoFields();
      activity.showingTrackInfo = true;
      activity.prepareTrackInfoDialog();
      activity.showDialog(2);
      return;
    }

  }
