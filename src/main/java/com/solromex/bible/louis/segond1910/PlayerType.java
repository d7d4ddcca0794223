package com.solromex.bible.louis.segond1910;

/** How the audio screens play their tracks. */
public enum PlayerType {
    STREAM
}
