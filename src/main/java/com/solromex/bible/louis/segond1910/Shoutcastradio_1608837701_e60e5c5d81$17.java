/*
 * Runnable tied to one AudioItem that shows track details without fetched info. It removes dialog
 * 3, takes title and description from the item, clears artist, album, year and trackShoutcast,
 * then shows dialog 2. Unlike Shoutcastradio_1608837701_e60e5c5d81$16, it calls access$4900 before
 * setting the fields.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837701_e60e5c5d81$17 implements Runnable {
				final Shoutcastradio_1608837701_e60e5c5d81 outer;
				final AudioItem item;

				Shoutcastradio_1608837701_e60e5c5d81$17(Shoutcastradio_1608837701_e60e5c5d81 outer,
						AudioItem item) {
					this.outer = outer;
					this.item = item;
				}

				@Override
				public final void run() {
					outer.removeDialog(3);
					Shoutcastradio_1608837701_e60e5c5d81.access$4700(outer);
					Shoutcastradio_1608837701_e60e5c5d81.access$4900(outer);
					outer.trackTitle = item.title;
					outer.trackArtist = "";
					outer.trackAlbum = "";
					outer.trackYear = "";
					outer.trackShoutcast = "";
					outer.trackDescription = item.description;
					Shoutcastradio_1608837701_e60e5c5d81.access$4500(outer);
					outer.showingTrackInfo = true;
					outer.showDialog(2);
				}
			}
