/*
 * Runs playlist work one intent at a time on an IntentService worker thread: LOAD reads a playlist
 * file, EXPAND builds a track list from string-array resources, and SAVE writes the current
 * playlist. Each step records a PlaylistStatus both in the status field and in private
 * SharedPreferences, and reports its outcome as a local broadcast. The static isExpanding-style
 * helpers read that stored status, so other components can check progress without holding the
 * service. The static currentPlaylist links the actions: LOAD or EXPAND sets it, EXPAND starts
 * from it and SAVE writes it, so it must be set by a LOAD or by setCurrentPlaylist first. CANCEL
 * is handled on the main thread in onStartCommand, which sets flags that the worker checks after
 * each load or expand step.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager extends IntentService {

    /**
     * Action strings that onHandleIntent and onStartCommand match against the intent's action;
     * anything else falls through and nothing happens.
     */
    private static final String ACTION_LOAD = 
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = 
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = 
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = 
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.CANCEL";

    /**
     * Extra keys use a shorter prefix than the actions and broadcasts; senders and receivers must
     * use these exact keys.
     */
    private static final String EXTRA_PREFIX = 
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Local broadcast actions; every broadcast sent here also adds CATEGORY_DEFAULT, so receivers'
     * filters must accept that category.
     */
    private static final String BROADCAST_PREFIX =
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Name of the private SharedPreferences file that holds the last status under KEY_STATUS.
     */
    private static final String PREFERENCES =
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Used only when a LOAD intent has no max-age extra: 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24; // 24 hrs

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile.
     * Once set, it stays true for this service instance, so any LOAD or EXPAND this instance still
     * handles ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistLoader playlistLoader;
    /**
     * Static, so it outlives any one service instance and is shared with the static getter and
     * setter.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast read it
     * to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager");
    }

    /**
     * Puts a max age of 0, which turns off the age check in loadPlaylist (it runs only when
     * maxAgeMillisecs > 0), so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.class);
        result.putExtra(Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.EXTRA_FILENAME, filename);
        result.putExtra(Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns the parsed playlist, or null when the loader is cancelled or failed, the file is too
     * old, missing, or unreadable. On cancel or failure it sets no status, so status stays LOADING
     * as set by onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist result = null;
        PlaylistStatus newStatus = PlaylistStatus.ERROR_LOADING;

        this.playlistLoader = new PlaylistLoader();
        if(this.playlistLoader != null) {
            try {
                // Taken before load() so that the time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                if(this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed())

                    // cancelled or error
                    return(result);

                // Example with the default 24 h: a timestamp 25 h old gives 90,000,000 ms, which
                // is more than 86,400,000, so the result is STALE. A timestamp in the future gives
                // a negative age and is also STALE.
                long ageMillisecs = now - this.playlistLoader.timestamp;
                if(maxAgeMillisecs > 0L &&
                    (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {

                    // playlist file too old
                    setStatus(PlaylistStatus.STALE);
                    return(result);
                }

                result = this.playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService gets the playlist here, before onHandleIntent stores it in
                // currentPlaylist and broadcasts it.
                com.solromex.bible.louis.segond1910.AudioService.onPlaylistLoaded(result);
                return(result);

            } catch (FileNotFoundException e1) {
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            setStatus(newStatus);
        }

        return(result);
    }

    /**
     * Reads the stored status, or UNKNOWN when none was ever written. A stored string that matches
     * no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(KEY_STATUS))
            result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return(result);
    }

    /**
     * Returns the same prefix the action and broadcast names use, up to the segment after
     * "PlaylistManager.".
     */
    public static String getPrefix() {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.";
    }

    /**
     * Sets the playlist that a later EXPAND expands and a later SAVE writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast
     * that carries the filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // While the status is SAVING, onDestroy leaves the loader alone, so a running save is not
        // marked cancelled.
        setStatus(PlaylistStatus.SAVING);

        // Replaces any loader left over from a LOAD. onDestroy and onStartCommand act on whichever
        // loader is stored here.
        this.playlistLoader = new PlaylistLoader(playlist);
        if(this.playlistLoader == null)
            return;
        else {
            try {
                this.playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename); // notify listeners

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the preferences together, so the static readers and the in-process
     * broadcasts see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the new status is stored before any broadcast that
     * follows, and receivers calling readStatus see it.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from this.status, so callers set the failure status before calling this.
     * The filename and playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if(filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This helper and the three after it read the stored status rather than the field, so they
     * work from any component in the app.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaved(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.SAVED);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent is delivered, so broadcastManager is set before every broadcast
        // helper uses it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Skips cancelling the loader during SAVING so that a save in progress can finish. The
        // expander is cancelled in every case.
        if(this.status != PlaylistStatus.SAVING) {
            if(this.playlistLoader != null &&
                (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) { // in progress

                this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(this.playlistExpander != null &&
            (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) { // in progress

            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time. A null intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent == null)
            return;

        String action = intent.getAction();
        if(ACTION_LOAD.equals(action)) {
            // LOADING is stored first, so isLoadingOrExpanding returns true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);

            // parse parameters from intent
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra gives 24 h, but createLoadIntent always puts 0.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if(filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // load and parse it
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // not loaded if cancelled
            if(this.cancelled ||
                (this.playlistLoader != null && this.playlistLoader.isCancelled()) ||
                (this.playlistExpander != null && this.playlistExpander.isCancelled())) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Success: the playlist becomes currentPlaylist, and its id goes out with the
            // filename.
            if(playlist != null) {
                if(playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
                return;
            }

            // EXTRA_STATUS tells why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or still
            // LOADING when the loader reported failure without throwing.
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, this.status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            this.broadcastManager.sendBroadcast(broadcast);
            return;

        } else if(ACTION_EXPAND.equals(action)) {
            // Expands the playlist held in currentPlaylist. Without one, the code drops to the
            // ERROR_EXPANDING broadcast below with neither a filename nor an id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist folderPlaylist = currentPlaylist;
            if(folderPlaylist != null) {
                String playlistId = folderPlaylist.id;
                // All four array ids must be supplied; the default 0 is not a valid resource id
                // for getStringArray.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off. A null filename can still request it, and
                // savePlaylist then rejects it with ERROR_SAVING.
                boolean doSave = ("".equals(filename)) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // not expanded if cancelled or no folder playlist
                Playlist expanded = null;
                if(this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, folderPlaylist.id);
                    return;
                } else if(folderPlaylist != null) {
                    Resources resources = getResources();
                    if(resources != null) {
                        // The expander takes id and title in its constructor, then gets name,
                        // folder, description and author copied from the folder playlist.
                        this.playlistExpander = new PlaylistExpander(folderPlaylist.id, folderPlaylist.title);
                        if(this.playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.playlistExpander.name = folderPlaylist.name;
                            this.playlistExpander.folder = folderPlaylist.folder;
                            this.playlistExpander.description = folderPlaylist.description;
                            this.playlistExpander.author = folderPlaylist.author;

                            // The four arrays go in together, as parallel lists of track fields.
                            expanded = this.playlistExpander.addTracks(files, titles,
                                descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after build(), because onStartCommand can cancel the expander while
                // addTracks is running.
                if(this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Order: status EXPANDED, then AudioService, then currentPlaylist is replaced and
                // the broadcast sent, then the optional save of the expanded playlist. The save
                // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                if(expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is handed the expanded playlist.
                    com.solromex.bible.louis.segond1910.AudioService.onPlaylistExpanded(expanded);

                    if(expanded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }

                    if(doSave) {
                        savePlaylist(expanded, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

                return;
            }

            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;

        } else if(ACTION_SAVE.equals(action)) {
            // SAVING is stored before the filename is checked. savePlaylist then sets ERROR_SAVING
            // if currentPlaylist or the filename is missing.
            setStatus(PlaylistStatus.SAVING);

            // parse parameters from intent
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
            return;

        } else if(ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so CANCEL takes effect at once instead of
     * waiting behind queued work. The intent is still queued by super, and onHandleIntent ignores
     * it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if(this.playlistLoader != null) {
                this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if(this.playlistExpander != null)
                this.playlistExpander.cancel();
            stopSelf();
        }
        return(super.onStartCommand(intent, flags, startId));
    }
}
