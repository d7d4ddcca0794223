/*
 * Shows the track-info dialog for an item without any lookup result. It removes dialog 3, clears
 * the loading state, marks the info as showing, fills the fields, and opens dialog 2.
 */
package com.solromex.bible.louis.segond1910;

/**
 * Shows the track info dialog with only the item's title and description.
 */
final class ShowPlaylistRunnable implements Runnable {
    final Shoutcastradio_1608836510_d5b7b596db outer;
    final AudioItem item;

    ShowPlaylistRunnable(Shoutcastradio_1608836510_d5b7b596db outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void run() {
      this.outer.removeDialog(3);
      this.outer.clearTrackInfoLoading();
      this.outer.setTrackInfoShowing();
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoPrimaryText = "";
      this.outer.trackInfoSecondaryText = "";
      this.outer.trackInfoTertiaryText = "";
      this.outer.trackInfoExtraText = "";
      this.outer.trackInfoDescription = this.item.description;
      // The refresh comes after every field is written, so the dialog shows this item's blank
      // texts rather than an earlier item's values.
      this.outer.refreshTrackInfoFields();
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
    }
  }
