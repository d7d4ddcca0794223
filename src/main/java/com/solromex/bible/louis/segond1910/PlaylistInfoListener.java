/*
 * Receives the track info for one audio item and copies the item's title and description, plus up
 * to three text fields from the info, into the activity's track-info fields. It then refreshes the
 * fields, marks the info as showing, removes dialog 3 and opens dialog 2. Each listener keeps the
 * activity and the item it was built for.
 */
package com.solromex.bible.louis.segond1910;

/**
 * Fills the track info dialog from the received track info, or with empty
 * fields if there is none, and shows it.
 */
final class PlaylistInfoListener implements TrackInfoCallback {
    final Shoutcastradio_1608836510_d5b7b596db outer;
    final AudioItem item;

    PlaylistInfoListener(Shoutcastradio_1608836510_d5b7b596db outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
      this.outer.removeDialog(3);
      this.outer.clearTrackInfoLoading();
      this.outer.trackInfoTitle = this.item.title;
      if (info != null) {
        this.outer.trackInfoPrimaryText = info.primaryText;
        this.outer.trackInfoSecondaryText = info.secondaryText;
        this.outer.trackInfoTertiaryText = info.tertiaryText;
      } else {
        this.outer.trackInfoPrimaryText = "";
        this.outer.trackInfoSecondaryText = "";
        this.outer.trackInfoTertiaryText = "";
      } 
      this.outer.trackInfoExtraText = "";
      this.outer.trackInfoDescription = this.item.description;
      // This runs only after every field has been assigned, so the refresh reads the new item's
      // values rather than those of the item shown before.
      this.outer.refreshTrackInfoFields();
      this.outer.showingTrackInfo = true;
      this.outer.setTrackInfoShowing();
      this.outer.showDialog(2);
    }
  }
