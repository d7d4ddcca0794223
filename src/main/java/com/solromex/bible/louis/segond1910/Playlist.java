package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A screen's list of tracks with a play cursor. Built by a PlaylistExpander from the screen's
 * resource arrays, or read back by a PlaylistLoader from the screen's "<screen>_playlist.json".
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum ExpandMode { AUTOMATIC }

    /** MANUAL: the user asked for the next track; AUTOMATIC: the current track ended. */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    /** Track type strings of the "<screen>_track_types" arrays. */
    static final String TYPE_ASSET = "asset";
    static final String TYPE_REMOTE = "remote";
    static final String TYPE_LIVE = "live";

    /** The assets folder that asset tracks' uris are relative to. */
    static final String ASSET_FOLDER = "audio";

    private static final Random random = new Random();

    public String id;
    public String name;
    public String folder;
    public String ownerClassName;
    // Header fields, kept in the saved file's header.
    public String title;
    public String author;
    public String description;
    public String image;
    public String category;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private int currentIndex = -1;
    /** The shuffled play order (track indexes); rebuilt when stale. */
    private int[] order;

    Playlist() {
    }

    public int size() {
        return items.size();
    }

    /** Null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** Null when no track is current. */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** An invalid index leaves no track current. */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
        // A chosen track starts a new shuffled round.
        order = null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    /** -1 when the item is not in the list. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when no track has this uri. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Null for an invalid index. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    /** A track at this index that has something to play. */
    public boolean canPlay(int index) {
        return isValidIndex(index) && items.get(index).uri.length() > 0;
    }

    /**
     * Moves back one track in play order. At the start it wraps to the last track when repeating
     * all tracks, and stays on the first track otherwise.
     */
    public void previous() {
        int count = items.size();
        if (count == 0) {
            currentIndex = -1;
            return;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            int position = shufflePosition();
            currentIndex = (position > 0) ? order[position - 1] : order[(repeatMode == RepeatMode.ALL_TRACKS) ? count - 1 : 0];
        } else if (currentIndex > 0) {
            currentIndex--;
        } else {
            currentIndex = (repeatMode == RepeatMode.ALL_TRACKS) ? count - 1 : 0;
        }
    }

    /**
     * Moves to the next track in play order (shuffled or sequential). ONE_TRACK keeps the current
     * track when it ended by itself (AUTOMATIC). Past the last track ALL_TRACKS starts again
     * (with a new shuffled order); otherwise no track is current (-1).
     */
    public void advance(AdvanceReason reason) {
        int count = items.size();
        if (count == 0) {
            currentIndex = -1;
            return;
        }
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            int position = shufflePosition();
            if (position + 1 < count) {
                currentIndex = order[position + 1];
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                int last = currentIndex;
                shuffle(-1);
                // The track that just played does not start the new round.
                if (count > 1 && order[0] == last) {
                    order[0] = order[count - 1];
                    order[count - 1] = last;
                }
                currentIndex = order[0];
            } else {
                currentIndex = -1;
            }
        } else if (currentIndex + 1 < count) {
            currentIndex++;
        } else {
            currentIndex = (repeatMode == RepeatMode.ALL_TRACKS) ? 0 : -1;
        }
    }

    /** The current track's position in the shuffled order (-1 for none), after making the order. */
    private int shufflePosition() {
        if (order == null || order.length != items.size()) {
            shuffle(currentIndex);
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                return i;
            }
        }
        return -1;
    }

    /** A new random order; a valid first index is put first. */
    private void shuffle(int first) {
        int count = items.size();
        order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        if (isValidIndex(first)) {
            for (int i = 0; i < count; i++) {
                if (order[i] == first) {
                    order[i] = order[0];
                    order[0] = first;
                    break;
                }
            }
        }
    }

    /** The same list: a playlist with the same id. False for null. */
    public boolean matches(Playlist other) {
        return other != null && (other == this || id != null && id.equals(other.id));
    }

    /** The very same instance. */
    public boolean isEqualTo(Object other) {
        return other == this;
    }

    /**
     * True when the resources hold a track (a file with its type): the screen's PlaylistManager
     * then expands them in the background and saves the result, which later starts load.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (files[i].trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Called before the playlist comparisons; they need no preparation. */
    public static void prepare() {
    }

    /**
     * Builds a Playlist from the four parallel arrays of track files, titles, descriptions and
     * types. Arrays may differ in length: the files decide the tracks, a missing title or
     * description is "", and a missing or unknown type is told from the file (a URL is remote,
     * anything else an asset). Can be cancelled from another thread.
     */
    public static class PlaylistExpander {
        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        /** The playlist's id ("<screen>/radio_playlist_N") when no id was given. */
        public String name;
        public String ownerClassName;
        public ExpandMode expandMode = ExpandMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String author;
        public String description;
        public String image;
        public String category;

        /** The asset folder; null gives the default one. */
        public String folder;
        private String id;
        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile State state = State.PENDING;

        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the tracks of the four resource arrays. */
        public PlaylistExpander addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        /** Adds the tracks of the four arrays. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (state == State.PENDING) {
                state = State.RUNNING;
            }
            for (int i = 0; files != null && i < files.length && !isCancelled(); i++) {
                addTrack(files[i], at(titles, i), at(descriptions, i), at(trackTypes, i));
            }
            if (state == State.RUNNING) {
                state = State.DONE;
            }
            return this;
        }

        private static String at(String[] values, int i) {
            return (values != null && i < values.length && values[i] != null) ? values[i].trim() : "";
        }

        private void addTrack(String file, String title, String description, String trackType) {
            file = (file != null) ? file.trim() : "";
            if (file.length() == 0) {
                return;
            }
            String kind = trackType.toLowerCase(Locale.US);
            AudioItem.Type type;
            if (TYPE_LIVE.equals(kind)) {
                type = AudioItem.Type.LIVE;
            } else if (TYPE_REMOTE.equals(kind)) {
                type = AudioItem.Type.REMOTE;
            } else if (TYPE_ASSET.equals(kind)) {
                type = AudioItem.Type.ASSET;
            } else {
                type = file.contains("://") ? AudioItem.Type.REMOTE : AudioItem.Type.ASSET;
            }
            items.add(new AudioItem(title, description, "", "", "", file, type));
        }

        public Playlist build() {
            Playlist playlist = new Playlist();
            playlist.id = (id != null) ? id : name;
            playlist.name = name;
            playlist.folder = (folder != null) ? folder : ASSET_FOLDER;
            // A manager's expansion knows only the id, "<screen>/radio_playlist_N": it names the owner.
            int slash = (playlist.id != null) ? playlist.id.indexOf('/') : -1;
            playlist.ownerClassName = (ownerClassName != null || slash < 0) ? ownerClassName
                    : Playlist.class.getPackage().getName() + "." + playlist.id.substring(0, slash);
            playlist.author = author;
            playlist.description = description;
            playlist.image = image;
            playlist.category = category;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.items.addAll(items);
            return playlist;
        }

        public void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        /** Not started yet. */
        public boolean isPending() {
            return state == State.PENDING;
        }

        /** Adding tracks. */
        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }

    /**
     * Saves a playlist to, and reads it from, a JSON file in app-private storage. The file's first
     * line is a header holding the save time, so load() can check the age before getPlaylist()
     * reads the body (the second line). Reads stop once state is set to CANCELLED from another
     * thread.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, READING, WRITING, DONE, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file was saved (ms since the epoch); set by load(). */
        public long timestamp;

        private Playlist playlist;
        private JSONObject header;
        private String filename;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the header. A missing file throws FileNotFoundException; an unreadable or bad one
         * an IOException.
         */
        public void load(Context context, String filename) throws IOException {
            this.filename = filename;
            if (isCancelled()) {
                return;
            }
            begin(LoaderState.READING);
            try {
                BufferedReader reader = open(context);
                try {
                    String line = reader.readLine();
                    if (line == null) {
                        throw new IOException("Empty playlist file " + filename);
                    }
                    header = new JSONObject(line);
                    timestamp = header.getLong("timestamp");
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                fail();
                throw e;
            } catch (JSONException e) {
                fail();
                throw new IOException("Bad playlist header in " + filename, e);
            }
            end();
        }

        /** Reads the body of the file whose header load() read. Null when cancelled. */
        public Playlist getPlaylist(Context context) throws IOException {
            if (isCancelled()) {
                return null;
            }
            begin(LoaderState.READING);
            Playlist result = null;
            try {
                BufferedReader reader = open(context);
                try {
                    reader.readLine();
                    String line = reader.readLine();
                    if (line == null) {
                        throw new IOException("No playlist body in " + filename);
                    }
                    result = fromJson(header, new JSONObject(line));
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                fail();
                throw e;
            } catch (JSONException | IllegalArgumentException e) {
                fail();
                throw new IOException("Bad playlist body in " + filename, e);
            }
            end();
            return isCancelled() ? null : result;
        }

        /** Writes the playlist, stamped with the current time. */
        public void save(Context context, String filename) throws IOException {
            begin(LoaderState.WRITING);
            try {
                String text = toJson(System.currentTimeMillis());
                Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
                try {
                    writer.write(text);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                fail();
                throw e;
            } catch (JSONException e) {
                fail();
                throw new IOException("Cannot write playlist " + filename, e);
            }
            end();
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /** Reading or writing. */
        public boolean isRunning() {
            return state == LoaderState.READING || state == LoaderState.WRITING;
        }

        /** Not started yet. */
        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        private BufferedReader open(Context context) throws IOException {
            return new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
        }

        // A CANCELLED state set by another thread is kept.
        private void begin(LoaderState next) {
            if (state != LoaderState.CANCELLED) {
                state = next;
            }
        }

        private void end() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.DONE;
            }
        }

        private void fail() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FAILED;
            }
        }

        private String toJson(long time) throws JSONException {
            JSONObject head = new JSONObject();
            head.put("timestamp", time);
            head.put("id", playlist.id);
            head.put("name", playlist.name);
            head.put("title", playlist.title);
            head.put("author", playlist.author);
            head.put("description", playlist.description);
            head.put("image", playlist.image);
            head.put("category", playlist.category);
            JSONObject body = new JSONObject();
            body.put("folder", playlist.folder);
            body.put("ownerClassName", playlist.ownerClassName);
            body.put("shuffleMode", playlist.shuffleMode.name());
            body.put("repeatMode", playlist.repeatMode.name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject track = new JSONObject();
                track.put("title", item.title);
                track.put("description", item.description);
                track.put("artist", item.artist);
                track.put("album", item.album);
                track.put("year", item.year);
                track.put("uri", item.uri);
                track.put("type", item.type.name());
                tracks.put(track);
            }
            body.put("items", tracks);
            return head.toString() + "\n" + body.toString() + "\n";
        }

        private Playlist fromJson(JSONObject head, JSONObject body) throws JSONException {
            Playlist result = new Playlist();
            result.id = head.optString("id", null);
            result.name = head.optString("name", null);
            result.title = head.optString("title", null);
            result.author = head.optString("author", null);
            result.description = head.optString("description", null);
            result.image = head.optString("image", null);
            result.category = head.optString("category", null);
            result.folder = body.optString("folder", null);
            result.ownerClassName = body.optString("ownerClassName", null);
            result.shuffleMode = ShuffleMode.valueOf(body.getString("shuffleMode"));
            result.repeatMode = RepeatMode.valueOf(body.getString("repeatMode"));
            JSONArray tracks = body.getJSONArray("items");
            for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                result.items.add(new AudioItem(track.optString("title"), track.optString("description"),
                        track.optString("artist"), track.optString("album"), track.optString("year"),
                        track.getString("uri"), AudioItem.Type.valueOf(track.getString("type"))));
            }
            return result;
        }
    }
}
