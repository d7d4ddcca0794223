/*
 * Shows the now-playing dialog for an item with no track info, using only the item's title and
 * description.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836568_af7f61c272$17 implements Runnable {
	
	final com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity;
	final AudioItem item;
	
	Shoutcastradio_1608836568_af7f61c272$17(com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// dialog 3: fetching track info
		activity.removeDialog(3);
		
		activity.resetTrackInfo();
		// Here refreshViews runs right after the reset and before the fields below are assigned,
		// and no second refresh follows.
		activity.refreshViews();
		activity.showTitle = item.title;
		// Title, artist and album are always blank on this path.
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.showInfoHtml = "";
		activity.showDesc = item.description;
		
		activity.updateTrackInfo();
		activity.nowPlayingShown = true;
		// dialog 2: now playing
		activity.showDialog(2);
	}

}
