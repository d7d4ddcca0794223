/*
 * Runnable that removes dialog 3 from the activity it holds and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.solromex.bible.louis.segond1910;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final com.solromex.bible.louis.segond1910.ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(final com.solromex.bible.louis.segond1910.ShoutcastradioActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
