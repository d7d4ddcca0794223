/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Every step records a PlaylistStatus both in the
 * volatile status field and in private SharedPreferences, so the static isLoading, isExpanding and
 * isSaving helpers can query progress from any ContextWrapper. The static currentPlaylist is the
 * hand-off point: SAVE and EXPAND read it, and the loaded and expanded broadcasts replace it
 * before they are sent. Cancellation arrives through onStartCommand, sets flags the worker checks
 * after each long step, and onDestroy cancels work left running.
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

public class Shoutcastradio_1608836510_d5b7b596db_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.LOAD";

    /**
     * The EXTRA_ keys lack the hex segment found in the action names, so the prefix from
     * getIntentPrefix matches the actions and broadcasts but not these keys.
     */
    private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECONDS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Builds an explicit LOAD intent for this service with max age 0, which disables the staleness
     * check in loadPlaylist, so a file that loads is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
        return intent;
    }

    public Shoutcastradio_1608836510_d5b7b596db_PlaylistManager() {
        super("Shoutcastradio_1608836510_d5b7b596db_PlaylistManager");
    }

    /**
     * Set only by a CANCEL request and never cleared in this class, so after one cancel every
     * later load or expand handled by the same instance reports cancellation; volatile because it
     * is written on the main thread and read on the worker.
     */
    private volatile boolean cancelled;

    /**
     * Holds whichever loader was created last by loadPlaylist or savePlaylist; volatile because
     * onStartCommand and onDestroy touch it from the main thread while the worker thread assigns
     * it.
     */
    private volatile Playlist.PlaylistLoader loader;

    private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Created only by EXPAND requests and kept afterwards, so a later LOAD on the same instance
     * still checks its cancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;

    private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.CANCEL";

    private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.SAVE";

    private static final String STATUS = "STATUS";

    /**
     * In-memory copy of the last status written; broadcastError and broadcastPlaylistNotLoaded
     * read this field, not the preferences, for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Returns UNKNOWN until writeStatus has stored something; a stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(STATUS, defaultStatus.name()));
        }
        return defaultStatus;
    }

    public static String getIntentPrefix() {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.";
    }

    /**
     * The field is updated first and then the preferences, so both hold the same value once this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(STATUS, status);
    }

    /**
     * commit writes synchronously on the worker thread, so the status is persisted before the next
     * step runs.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager", MODE_PRIVATE);
        SharedPreferences.Editor edit;
        if (prefs != null && ((edit = prefs.edit()) != null)) {
            edit.putString(key, status.name());
            edit.commit();
        }
    }

    private LocalBroadcastManager broadcaster;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static, so it outlives each service instance; SAVE and EXPAND act on whatever it holds when
     * their intent is handled, not when it was sent.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * An EXPANDING status makes both isLoading and isSaving return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        // Every broadcast method uses this manager, so it must exist before onHandleIntent runs;
        // onCreate is called before any intent is delivered.
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone, so stopping the service does not cancel
        // a save in progress; any other pending or running loader is marked CANCELLED through its
        // state field.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && ACTION_CANCEL
                .equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf stops the service, which leads to onDestroy cancelling anything still
            // pending or running.
            stopSelf();
        }
        // The CANCEL intent is still passed to super, which queues it for onHandleIntent; that
        // method takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status becomes LOADING before the filename is checked, so an invalid request
                // moves from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 86400000L);
                // Intents from createLoadIntent carry 0, so the one-day default applies only to
                // LOAD intents built elsewhere; a null or empty filename skips loading entirely.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns and overrides its result:
                    // even a loaded playlist is dropped and reported as CANCELLED_LOADING, and an
                    // expand cancelled earlier in this instance also cancels this load.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist reports ERROR_SAVING when currentPlaylist is null or the filename
                // is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist = currentPlaylist;
                // Without a current playlist there is nothing to expand, so the request ends in
                // the outer else with ERROR_EXPANDING and neither filename nor id.
                if (basePlaylist != null) {
                    String basePlaylistId = basePlaylist.id;
                    Playlist expandedPlaylist = null;
                    // Each resource id defaults to 0 when its extra is missing; the four arrays
                    // are handed to addTracks together.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not equal to the empty string, so a null filename with
                    // the flag set still attempts the save, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(filename)
                                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The cancel flag is checked once before building; a cancel that arrives
                    // during addTracks is seen through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before the arrays are read, so
                            // onStartCommand and onDestroy can cancel it while addTracks runs.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // id and name go to the constructor; the remaining metadata is
                                // copied from the base playlist so the expanded one keeps it.
                                expander.description = basePlaylist.description;
                                expander.category = basePlaylist.category;
                                expander.author = basePlaylist.author;
                                expander.image = basePlaylist.image;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander wins over a built playlist, so a result produced after
                    // a cancel is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The order is: status becomes EXPANDED, AudioService is told, the
                        // broadcast makes the playlist current, and only then is it saved, so a
                        // save moves status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist, which becomes
                        // current only inside broadcastPlaylistExpanded.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when resources were unavailable or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Replaces the loader field with one wrapping the playlist; onDestroy leaves that loader alone
     * while status is SAVING. An IOException from save is printed and reported as ERROR_SAVING,
     * and on success status becomes SAVED before the broadcast is sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeds and is fresh; every other path returns null
     * and leaves the reason in status. Age is startMillis, taken before load, minus the timestamp
     * the loader reports. Example: with maxAge 86400000 and a timestamp 90000000 ms before
     * startMillis, age 90000000 exceeds the limit and status becomes STALE; with maxAge 0 the same
     * file is FRESH. A timestamp after startMillis gives a negative age, also STALE when maxAge is
     * positive.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long startMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long ageMilliseconds = startMillis - loader.timestamp;
                    if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is notified here, before the loaded broadcast makes the
                        // playlist current, and even when a cancel detected later in
                        // onHandleIntent discards it.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException notFoundEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The playlist becomes current before sending, so receivers can read it through
     * getCurrentPlaylist; with a null playlist nothing is sent and the current playlist is kept.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * As with the loaded broadcast, the playlist becomes current before receivers hear of it, and
     * a null playlist sends nothing.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status name so receivers can tell STALE, NOT_FOUND and failures apart; the
     * current playlist is not changed.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Every failure and cancellation path uses this one action, and the status name tells them
     * apart; filename and playlist id are added only when known, so receivers must allow either to
     * be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
}
