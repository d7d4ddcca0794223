package com.solromex.bible.louis.segond1910;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** The string id of the app's label. */
    public static int getThemeId(Context context) {
        return R.string.app_name;
    }

    /** The app's label, from the id getThemeId gave. */
    public static String getAppName(Context context, int id) {
        return context.getString(id);
    }

    /** Handles the dashboard's own menu items; its menu holds none, so nothing is consumed. */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return false;
    }
}
