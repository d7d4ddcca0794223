package com.solromex.bible.louis.segond1910;

/**
 * The tags of an audio file. A missing tag is "", never null.
 */
public class TrackInfo {
    public String title;
    public String artist;
    public String album;
    public String year;

    TrackInfo(String title, String artist, String album, String year) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }
}
