package com.solromex.bible.louis.segond1910;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which the app cannot reach here: no ad is requested, and the ad
 * container stays hidden so that the content keeps its room.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void loadContentAd(Activity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public static void onActivityCreated() {
    }

    public static void refresh() {
    }
}
