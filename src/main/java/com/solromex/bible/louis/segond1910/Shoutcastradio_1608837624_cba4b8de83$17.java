/*
 * Runnable that shows dialog 2 for one AudioItem without track details. It dismisses dialog 3,
 * takes the title and description from the item, and blanks artist, song, album and comment. It
 * then sets infoReady before showing the dialog.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837624_cba4b8de83$17 implements Runnable {
		final Shoutcastradio_1608837624_cba4b8de83 outer;
		final AudioItem item;

	Shoutcastradio_1608837624_cba4b8de83$17(Shoutcastradio_1608837624_cba4b8de83 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
        	outer.removeDialog(3);
			Shoutcastradio_1608837624_cba4b8de83.access$4700(outer);
			Shoutcastradio_1608837624_cba4b8de83.access$4900(outer);
			outer.infoTitle = item.title;
        	outer.infoArtist = "";
        	outer.infoSong = "";
        	outer.infoAlbum = "";
        	outer.infoComment = "";
        	outer.infoDescription = item.description;
			Shoutcastradio_1608837624_cba4b8de83.access$4500(outer);
			outer.infoReady = true;
        	outer.showDialog(2);
    }
}
