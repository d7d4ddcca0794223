package com.solromex.bible.louis.segond1910;

import android.content.Context;

/** Player preferences of the audio screens. */
public class PodcastPreferences {

    /** The app has no setting for it: tracks are always streamed. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
