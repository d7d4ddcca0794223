package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/** Reads a theme's resources and colours, for tinting the playback controls. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The resource id a theme attribute points at, or 0 when the theme does not set it. */
    public static int getAttributeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    public static Context getThemedContext(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /** The theme's primary text colour. */
    public static int getPrimaryColor(Context themed) {
        return getColor(themed, android.R.attr.textColorPrimary, 0xDFFFFFFF);
    }

    /** The theme's secondary text colour, or primary when the theme has none. */
    public static int getAccentColor(Context themed, int primary) {
        return getColor(themed, android.R.attr.textColorSecondary, primary);
    }

    private static int getColor(Context themed, int attr, int fallback) {
        TypedArray values = themed.obtainStyledAttributes(new int[] { attr });
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
