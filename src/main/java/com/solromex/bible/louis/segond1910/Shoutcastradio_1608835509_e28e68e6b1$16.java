/*
 * Fills the activity's track-info fields from the item's title and description and from the
 * artist, album and year in the received info. It then removes dialog 3 and shows dialog 2.
 */
package com.solromex.bible.louis.segond1910;

final class TrackInfoDialogCallback implements TrackInfoCallback {

    final Shoutcastradio_1608835509_e28e68e6b1 activity;
    final AudioItem item;

    TrackInfoDialogCallback(final Shoutcastradio_1608835509_e28e68e6b1 activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onInfo(final TrackInfo info) {
      activity.removeDialog(3);
      activity.resetTrackInfo();
      activity.trackInfoTitle = item.title;
      if (info != null) {
        activity.trackInfoArtist = info.artist;
        activity.trackInfoAlbum = info.album;
        activity.trackInfoYear = info.year;
      }
      else {
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      activity.updateTrackInfoFields();
      activity.showingTrackInfo = true;
      activity.prepareTrackInfoDialog();
      activity.showDialog(2);
      return;
    }

  }
