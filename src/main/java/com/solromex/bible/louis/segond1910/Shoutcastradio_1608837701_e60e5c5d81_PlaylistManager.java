/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome with a local broadcast. Every step also records a PlaylistStatus, both
 * in memory and in SharedPreferences, so the static helpers can report progress to any component.
 * A LOAD reads a file through Playlist.PlaylistLoader, checks its age and puts the result in the
 * static currentPlaylist. An EXPAND builds a new playlist from currentPlaylist plus four
 * string-array resources, replaces currentPlaylist with it and can then save it. A CANCEL is
 * handled in onStartCommand on the main thread, where it sets flags that the worker checks after
 * each step.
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

/**
 * A background service responsible for managing {@link Playlist Playlists}.
 *
 * <p>The management of a playlist covers the loading, expanding, and saving of a playlist.</p>
 */
public class Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager extends IntentService {
    
    /**
     * Actions and broadcasts use ACTION_PREFIX, but extras use the shorter EXTRA_PREFIX, so a
     * receiver must build extra keys from EXTRA_PREFIX.
     */
    private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.";
    /**
     * Name of the preferences file; the status is stored in it under the key STATUS.
     */
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager";
    private static final String  ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String  ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String  ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String  ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String  BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String  BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String  BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String  BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String  BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String  EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String  EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String  EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String  EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String  EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String  EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String  EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String  EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String  EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String  STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when a LOAD intent has no max-age extra.
     */
    private static final long   DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;
    
    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it, and EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * reads and writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader  playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    private LocalBroadcastManager broadcastManager;
    
    public Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager() {
        super("Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager");
    }
    
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so any file that reads without
     * error is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent =  new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader finished without being cancelled or failing and the
     * file passed the age check. In every other case it returns null, with the status set to
     * STALE, NOT_FOUND or ERROR_LOADING, or left at the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        
        Playlist playlist = null;
        // Kept in the field so that onStartCommand and onDestroy can mark it cancelled while it
        // runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if(playlistLoader == null) {
            return playlist;
        }
        
        try {
            // The time is taken before the load, so the age is measured from when the load
            // started.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                long age = now - playlistLoader.timestamp;
                // For example, with the 86,400,000 ms default, a file stamped 2 hours earlier has
                // an age of 7,200,000 and is FRESH. A stamp 25 hours old, or one in the future
                // (negative age), is STALE.
                if(maxAgeMilliseconds > 0L && (age < 0L || age > maxAgeMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // Hand the freshly loaded playlist to the audio service.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        }
        catch(FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own NOT_FOUND status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever written. The stored string must be a PlaylistStatus
     * constant name, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    /**
     * Sets the playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, or a null or empty filename, ends at once as ERROR_SAVING. Otherwise the
     * status moves from SAVING to SAVED with a saved broadcast, or to ERROR_SAVING with an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field; onDestroy leaves it alone while the status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if(playlistLoader == null) {
            return;
        }
        
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } 
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The in-memory copy feeds the broadcasts, and the persisted copy feeds readStatus in other
     * components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * commit writes synchronously, so the new status is stored before the next broadcast goes out.
     */
    private void writeStatus(String name, PlaylistStatus status) {
        SharedPreferences.Editor edit;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && (edit = prefs.edit()) != null) {
            edit.putString(name, status.name());
            edit.commit();
        }
    }
    
    /**
     * Carries the current status name so receivers can tell the kind of failure apart. The
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading here as well.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled; every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        /* Cancel any loader or expander work that is still in progress,
         * unless a save is under way.
         */
        if(status != PlaylistStatus.SAVING && playlistLoader != null && 
                (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled even during a save.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if(intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so isLoading reports true right
            // away.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // With the extra missing, the 24-hour default applies; createLoadIntent always sets 0.
            long    maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            
            if(filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
            // Checked after the load, so a CANCEL that arrives during reading gives
            // CANCELLED_LOADING even if a playlist was read, and currentPlaylist stays as it was.
            if(cancelled ||
                (playlistLoader != null && (playlistLoader.isCancelled())) ||
                (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                
                return;
            }
            if(playlist != null) {
                if(playlist != null) {
                    // send broadcast
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is updated before the broadcast, so a receiver can fetch it
                    // with getCurrentPlaylist.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            else {
                // Playlist not loaded.  Broadcast results.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The status is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
                // loader reported a failure without throwing.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            }
        }
        else if(ACTION_EXPAND.equals(action)) {
            // Without a currentPlaylist, this ends below as ERROR_EXPANDING with no playlist id.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist playlist = currentPlaylist;
            String playlistId = "";
            Playlist newPlaylist = null;
            if(playlist != null) {
                playlistId = playlist.id;
                // Callers must supply all four ids, because getStringArray throws
                // Resources.NotFoundException for an id that does not exist, and 0 is the default
                // here.
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename (null) passes the empty-string test, so saveAfter can still
                // be true, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if(playlist != null) {
                    Resources res = getResources();
                    if(res != null) {
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if(playlistExpander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                // The id and name come from the constructor, and the remaining
                                // metadata is copied so the expanded playlist keeps it.
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.image = playlist.image;
                                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                }
                // Cancellation is checked first, so a cancelled expand reports CANCELLED_EXPANDING
                // even when build returned a playlist.
                if(playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if(newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if(newPlaylist != null) {
                        // send broadcast
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The old playlist is replaced before the broadcast, as in LOAD.
                        currentPlaylist = newPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs after the expanded broadcast, so the stored status ends at
                    // SAVED or ERROR_SAVING rather than EXPANDED.
                    if(saveAfter) {
                        savePlaylist(newPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
       }
        else if(ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            Playlist playlist = currentPlaylist;
            savePlaylist(playlist, filename);
        }
        else if(ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    /**
     * Runs on the main thread for every start request, before the intent is queued. This lets a
     * CANCEL take effect at once instead of waiting behind queued work. The intent is still passed
     * to super, so it is also queued and reaches onHandleIntent, where it does nothing. stopSelf
     * ends the service, and onDestroy then cancels any remaining loader or expander.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
