/*
 * Runnable that removes dialog 3 on the outer instance and then shows a long Toast with the
 * unable_to_get_track_info string, using the outer instance as the Context.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class Shoutcastradio_1608837701_e60e5c5d81$18 implements Runnable {
				final Shoutcastradio_1608837701_e60e5c5d81 outer;

				Shoutcastradio_1608837701_e60e5c5d81$18(Shoutcastradio_1608837701_e60e5c5d81 outer) {
					this.outer = outer;
				}

				@Override
				public final void run() {
					outer.removeDialog(3);
					Toast
							.makeText(outer,
									R.string.unable_to_get_track_info,
									Toast.LENGTH_LONG)
							.show();
				}
			}
