/*
 * Returns an ACTION_SEND intent that shares the app's name as plain text, without starting it.
 */
package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.content.Intent;

public final class ShareIntents {
    /**
     * The private constructor leaves only the static factory in use.
     */
    private ShareIntents() {
    }

    /** A plain-text share of the app's name. */
    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        return intent;
    }
}
