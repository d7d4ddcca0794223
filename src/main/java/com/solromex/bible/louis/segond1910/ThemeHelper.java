package com.solromex.bible.louis.segond1910;

import android.app.Activity;
import android.view.MenuItem;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** Handles the dashboard's own menu items; its menu holds none, so nothing is consumed. */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return false;
    }
}
