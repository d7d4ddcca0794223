/*
 * Callback tied to one AudioItem that, once track info arrives, removes dialog 3, fills the outer
 * instance's track fields and shows dialog 2. Title and description always come from the item.
 * Artist, album and year come from info, or are empty strings when info is null, and
 * trackShoutcast is always cleared.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837701_e60e5c5d81$16 implements TrackInfoCallback {

				final Shoutcastradio_1608837701_e60e5c5d81 outer;

				final AudioItem item;

				Shoutcastradio_1608837701_e60e5c5d81$16(Shoutcastradio_1608837701_e60e5c5d81 outer,
						AudioItem item) {
					this.outer = outer;
					this.item = item;
				}

				@Override
				public final void onTrackInfo(TrackInfo info) {
					outer.removeDialog(3);
					Shoutcastradio_1608837701_e60e5c5d81.access$4700(outer);
					outer.trackTitle = item.title;

					if (info != null) {
						outer.trackArtist = info.artist;
						outer.trackAlbum = info.album;
						outer.trackYear = info.year;
					} else {
						outer.trackArtist = "";
						outer.trackAlbum = "";
						outer.trackYear = "";
					}
					outer.trackShoutcast = "";
					outer.trackDescription = item.description;
					Shoutcastradio_1608837701_e60e5c5d81.access$4500(outer);
					outer.showingTrackInfo = true;
					Shoutcastradio_1608837701_e60e5c5d81.access$4900(outer);
					outer.showDialog(2);
				}
			}
