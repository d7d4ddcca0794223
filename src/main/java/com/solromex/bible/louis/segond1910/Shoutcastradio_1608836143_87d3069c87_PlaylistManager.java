/*
 * Runs playlist work on the IntentService worker thread. Each start intent names one action: load,
 * expand, save or cancel. Each action moves a status value through its states, stores that status
 * in private shared preferences and reports the outcome with a local broadcast. Loading reads a
 * named file and checks its age, expanding builds a playlist from four string-array resources
 * starting from the static current playlist, and saving writes a playlist to a file. Cancel
 * intents act in onStartCommand on the main thread, by flagging the volatile fields that the
 * worker checks.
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

public class Shoutcastradio_1608836143_87d3069c87_PlaylistManager extends IntentService {
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager";
    private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
    private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD", ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND", ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE", ACTION_CANCEL_TASK = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME", EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Holds the last status passed to setStatus; volatile because onHandleIntent writes it on the
     * worker thread while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Static so it outlives each service instance: IntentService stops itself once its queue is
     * empty, so a later expand or save intent reaches a new instance that still sees the playlist
     * from the last load.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a cancel intent in onStartCommand and never cleared, so once set it stays true
     * for the rest of this instance's life.
     */
    private volatile boolean cancelled;
        /**
         * Kept in fields so onStartCommand and onDestroy, on the main thread, can cancel a helper
         * that the worker thread started.
         */
        private volatile Playlist.PlaylistExpander expander;
        private volatile Playlist.PlaylistLoader loader;
    /**
     * Key under which the status name is stored in the preferences file named by PREFS_NAME.
     */
    private static final String STATUS = "STATUS";
        private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    public Shoutcastradio_1608836143_87d3069c87_PlaylistManager() {
        super("Shoutcastradio_1608836143_87d3069c87_PlaylistManager");
    }

    /**
     * Sets a maximum age of 0, which turns off the age check in loadPlaylist; an intent without
     * that extra gets the one-day default instead.
     */
    static Intent createLoadIntent(Context c, String filename) {

                Intent i = new Intent(ACTION_LOAD_PLAYLIST, null, c, Shoutcastradio_1608836143_87d3069c87_PlaylistManager.class);

        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;
    }

    /**
     * Returns null unless the loader ends neither cancelled nor failed and the file is recent
     * enough. Stale, missing and unreadable files each set their own status, while a cancelled or
     * failed load leaves the status the caller set, so the caller checks the loader itself for
     * cancellation.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

        // Stored in the field rather than a local so a cancel request on the main thread can reach
        // the running loader.
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;

        if (loader != null) {
            try {

                // Taken before load so the age is measured from when this request started.
                long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {

                    long ageMilliSecs = startTime - loader.timestamp;
                                        // Age is how far startTime lies after the loader's
                                        // timestamp: with the one-day limit of 86400000 ms, a
                                        // timestamp 90000000 ms old is stale, and a timestamp in
                                        // the future, giving a negative age, is also stale; a
                                        // limit of 0 or less skips this check.
                                        if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist here, before onHandleIntent sends the loaded
                    // broadcast.
                    AudioService.onPlaylistLoaded(result);
                }
                return result;
            } catch (FileNotFoundException e) {

                                // Caught before the general IOException because
                                // FileNotFoundException is a subclass of it, which gives a missing
                                // file its own NOT_FOUND status.
                                setStatus(PlaylistStatus.NOT_FOUND);

                return result;
            } catch (IOException e) {

                e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING);

                return result;
            }
        }
        return result;
    }

    /**
     * Reads the stored status rather than an instance field, so callers with no running service
     * still see the last state any instance saved; with no stored value the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {

                PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS))) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise the playlist is wrapped in a new loader held in the field, and the SAVING status
     * set first makes onDestroy leave that loader running.
     */
    private void savePlaylist(Playlist playlist, String filename) {

                if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String)null);
        }
        else {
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
                broadcastError(filename, (String)null);
            }
        }
    }

    /**
     * Updates both the in-memory status used in broadcast extras and the stored copy read by
     * readStatus and the isExpanding, isLoading and isSaving checks.
     */
    private void setStatus(PlaylistStatus status) {

                this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(i);
    }

    /**
     * commit writes synchronously, which suits the worker thread and means the stored status is in
     * place before the broadcast that follows.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which failure happened; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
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

    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too, so either check
     * reports an expansion in progress.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper sends through this manager, so the broadcasts stay within this
        // app.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Cancels a pending or running load when the service is destroyed, but leaves the loader
        // alone while the status is SAVING, so a save in progress is not cancelled.
        if ((status != PlaylistStatus.SAVING) &&
            (loader != null) &&
            (loader.isPending() || loader.isRunning())) {

                        // Cancelling a loader means setting its state field directly, the same way
                        // onStartCommand does.
                        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
                        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, so actions never overlap; each
        // branch first sets a starting status so readStatus reports the work while it runs.
        if (intent != null) {
                                    final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // one day unless the sender sets another maximum age
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist playlist = null;
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String)null);
                }
                else {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the null result, because a cancelled load
                    // also returns null and must report CANCELLED_LOADING rather than not-loaded.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String) null);
                    }
                    else if (playlist == null) {

                                                // The not-loaded broadcast carries whatever status
                                                // loadPlaylist left, such as STALE or NOT_FOUND, so
                                                // receivers can tell why.
                                                Intent ib = new Intent();
                        ib.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        ib.addCategory(Intent.CATEGORY_DEFAULT);
                        ib.putExtra(EXTRA_STATUS, status.name());
                        ib.putExtra(EXTRA_FILENAME, filename);

                        broadcaster.sendBroadcast(ib);

                    }
                    else {
                        if (playlist != null) {

                            Intent ib = new Intent();
                            ib.setAction(BROADCAST_PLAYLIST_LOADED);
                            ib.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so a receiver calling getCurrentPlaylist
                            // sees the new playlist.
                            currentPlaylist = playlist;
                            ib.putExtra(EXTRA_FILENAME, filename);
                            ib.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                                        broadcaster.sendBroadcast(ib);
                        }
                    }
                    return;
                }

            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static current playlist, so a load or
                // setCurrentPlaylist must come first; without one, ERROR_EXPANDING is reported
                // with neither filename nor id.
                Playlist playlist = currentPlaylist;
                Playlist expanded = null;
                String playlistId = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                } else {
                    playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is missing, and getStringArray
                    // throws Resources.NotFoundException for an id that does not exist, so the
                    // sender must supply all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a filename other than the empty string;
                    // a null filename passes this test and is then turned away by savePlaylist
                    // with ERROR_SAVING.
                    boolean saveAfter = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                        return;

                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {

                            String[] files = null;
                            String[] titles = null;
                            String[] trackTypes = null;
                            String[] descriptions = null;
                                                        // Kept in the field so a cancel on the main thread
                                                        // can reach it; the expander takes the source's id
                                                        // and title, then the source's author, category,
                                                        // description and image, then the four arrays as
                                                        // tracks.
                                                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.description = playlist.description;
                                expander.image = playlist.image;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                                            }
                        }
                    }

                    // A cancel during expansion takes precedence over any result: the expanded
                    // playlist is neither published nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else {
                        if (expanded != null) {
                            // EXPANDED is set before AudioService is told, the broadcast is sent
                            // and any save runs; a save then moves the status on to SAVING and
                            // then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);

                                                                // AudioService is given the expanded playlist.
                                                                AudioService.onPlaylistExpanded(expanded);

                            if (expanded != null) {

                                                                        Intent ib = new Intent();
                                ib.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                ib.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the shared current playlist, so a later save intent
                                // writes the expanded version.
                                currentPlaylist = expanded;
                                ib.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                                                                        broadcaster.sendBroadcast(ib);
                            }

                            if (saveAfter) {
                                savePlaylist(expanded, filename);
                            }

                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, playlistId);
                        }
                    }
                }
                return;
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                                // Saves whatever the static current playlist holds, loaded or
                                // expanded; savePlaylist turns away a null one with ERROR_SAVING.
                                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;

            } else if (ACTION_CANCEL_TASK.equals(action)) {
                // cancelling is done in onStartCommand
                return;
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel reaches a task that
     * onHandleIntent is still working on; the cancel intent still goes to super and later reaches
     * onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        if (intent != null) {

                        String action = intent.getAction();
            if (ACTION_CANCEL_TASK.equals(action)) {

                cancelled = true;

                                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startid);
    }
}
