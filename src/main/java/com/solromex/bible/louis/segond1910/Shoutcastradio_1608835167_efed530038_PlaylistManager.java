/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, and saves it back, handling one intent at a time on the IntentService worker thread.
 * Each step records a PlaylistStatus in the volatile status field and in private shared
 * preferences, so other components can check progress through readStatus and the is-helpers.
 * Results go out as local broadcasts (loaded, not loaded, expanded, saved or error) carrying
 * filename, playlist id or status extras. The loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE read. A CANCEL intent is acted on in onStartCommand,
 * ahead of the queue, by flagging the loader and expander.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608835167_efed530038_PlaylistManager extends IntentService {
    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Once true it stays true for this service instance, so any later LOAD or EXPAND it handles
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance; EXPAND and SAVE act on whatever this holds,
     * whether set by a LOAD, an EXPAND or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1608835167_efed530038_PlaylistManager() {
        super("Shoutcastradio_1608835167_efed530038_PlaylistManager");
        // UNKNOWN here is in memory only; the stored status stays as it was until the first
        // setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds an explicit LOAD intent. The max age of 0 turns off the staleness check, whereas a
     * LOAD intent without this extra gets TWENTY_FOUR_HOURS.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835167_efed530038_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the parsed playlist, or null when the load was cancelled or failed, was too old, the
     * file was missing, or an IOException occurred. Stale, missing and unreadable cases each set
     * their own status; on success FRESH is set and AudioService is told. Example: with
     * maxAgeMillisecs 86400000 and loader.timestamp 90000000 ms before now, age is 90000000, which
     * exceeds the limit, so STALE is set and null returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load(), so the time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null with status still LOADING;
                // onHandleIntent then reports it as cancelled or not loaded.
                if (loader.isCancelled() || loader.hasFailed()) return playlist;
                // A timestamp later than now gives a negative age, which the check below also
                // treats as stale.
                long age = now - loader.timestamp;
                // A max age of zero or less disables the staleness check
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored status so callers can check progress without reaching the service; returns
     * UNKNOWN when nothing is stored yet. Enum valueOf throws IllegalArgumentException if the
     * stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Returns PREFS with a trailing dot appended.
     */
    public static String getPrefsName() {
        return PREFS + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Success sets SAVED and broadcasts the filename; a null playlist, a null or empty filename,
     * or an IOException sets ERROR_SAVING and broadcasts an error. The loader field is replaced by
     * one wrapping the playlist, and onDestroy skips cancelling it while status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The in-memory status is updated first, then stored with a synchronous commit, so readStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        writeStatus(KEY_STATUS, playlistStatus);
    }

    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    /**
     * Action and broadcast names are built from PACKAGE, while the extra keys use their own
     * literal prefix; senders and receivers must use these exact strings.
     */
    private static final String PACKAGE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038";
    private static final String PREFS = PACKAGE + ".PlaylistManager";

    private static final String ACTION_LOAD = PACKAGE + ".PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE + ".PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = PACKAGE + ".PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_ERROR =
            PACKAGE + ".PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String KEY_STATUS = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 ms; the max age used when a LOAD intent has no max-age extra.
     */
    private static final long TWENTY_FOUR_HOURS = 86400000L;

    /**
     * Stores the enum name under key; if preferences or the editor are null the write is skipped.
     */
    private void writeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name so receivers can tell which step failed; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this checks the stored status, so it reflects the last setStatus
     * even when called from another component.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcaster must exist before any intent is handled, since every broadcast path uses it
     * without a null check.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left to finish; a running or pending load is cancelled by setting its
     * state directly, and a running or pending expansion through cancel().
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, and branches on the action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so even a request without a
            // filename shows as loading until ERROR_LOADING replaces it.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Intents from createLoadIntent carry 0 here; others fall back to 24 hours.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TWENTY_FOUR_HOURS);
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked first, so a cancel that arrived during loading wins even
                // if a playlist came back.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is set before the broadcast goes out, so receivers calling
                    // getCurrentPlaylist find the new playlist.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                } else {
                    // Covers stale, missing, unreadable and failed loads; the status extra lets
                    // receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else {
                // A null or empty filename never reaches loadPlaylist.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();
            if (playlist != null) {
                String playlistId = playlist.id;
                // Each resource id defaults to 0 when its extra is absent, so callers must supply
                // all four arrays.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // Saving is requested only when filename is not empty; a null filename passes this
                // test, and savePlaylist then rejects it with ERROR_SAVING.
                if (!"".equals(filename)) saveAfterExpanding =
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                // A cancel that arrived before expansion started ends here with
                // CANCELLED_EXPANDING.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Id and name pass through the constructor; author, description,
                            // category and image are copied, so the expanded playlist keeps the
                            // original's metadata.
                            expander.author = playlist.author;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expander.image = playlist.image;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during addTracks or build wins over a non-null result.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before currentPlaylist changes and before the expanded
                    // broadcast is sent.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(expandedIntent);
                    // Saving runs after the expanded broadcast on the same worker thread, so SAVED
                    // or ERROR_SAVING follows EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and again inside savePlaylist; a null currentPlaylist ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a CANCEL takes effect while an earlier
     * intent is still being handled on the worker thread. The CANCEL intent is still passed to
     * super and queued, where onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the system to stop the service, whose onDestroy cancels any loader or
            // expander still running or pending.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
