package com.solromex.bible.louis.segond1910;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset file, a remote file or a live stream. Immutable.
 */
public class AudioItem implements Parcelable {

    /** The kind of a track, set from the track type string of the playlist resources. */
    public enum Type {
        ASSET, REMOTE, LIVE;

        /** True for a live (SHOUTcast) stream. */
        public boolean isLive() {
            return this == LIVE;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", Type.REMOTE);

    public final String title;
    public final String description;
    public final String artist;
    public final String album;
    public final String year;
    /** For an asset, the file name relative to the playlist's folder; otherwise a URL. */
    public final String uri;
    public final Type type;

    public AudioItem(String title, String description, String artist, String album, String year, String uri, Type type) {
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.uri = uri;
        this.type = type;
    }

    /** The one shared item that stands for no track; it matches no real track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** A remote, non-asset URL (a file or a stream) that can be fetched. */
    public boolean isDownloadable() {
        return type != Type.ASSET;
    }

    /** A remote, non-asset URL, shown and shared along with the title. */
    public boolean isRemote() {
        return type != Type.ASSET;
    }

    /** Null-safe: two nulls are the same, a null and an item are not. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return (a == null) ? b == null : a.isSameAs(b);
    }

    /** The same track: the very item, or one with the same uri and title. */
    public boolean isSameAs(AudioItem o) {
        return o == this || (o != null && this != EMPTY && o != EMPTY && uri.equals(o.uri) && title.equals(o.title));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(uri);
        dest.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), Type.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
