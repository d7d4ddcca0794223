/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches by action: loads go
 * through loadPlaylist, which also checks the file's age; expansions rebuild the current playlist
 * from four string-array resources; saves go through savePlaylist. A successful load or expand
 * stores its playlist in a static slot read by getCurrentPlaylist. Every status change is also
 * written to shared preferences, so the static helpers can query it from any context. Expand and
 * save work on whatever that slot holds, so a load must succeed first.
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
import java.util.Date;

/**
 * Loads, expands and saves playlists in the background. Posts a broadcast when done.
 */
public class Shoutcastradio_1608835970_bdfc648eac_PlaylistManager extends IntentService {

    /**
     * Action strings accepted by onHandleIntent. ACTION_CANCEL is handled in onStartCommand
     * instead.
     */
    private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.CANCEL";

    /**
     * Extra keys use a shorter prefix than the action and broadcast names, so getPrefix() does not
     * cover them.
     */
    private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcasts sent through the LocalBroadcastManager. Each adds CATEGORY_DEFAULT, and most
     * carry EXTRA_FILENAME, EXTRA_PLAYLIST_ID or EXTRA_STATUS as described at each send.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.ERROR";

    /**
     * Serves as the shared-preferences file name in both putStatusPref and getStatus. The two must
     * stay equal or getStatus reads an empty file and returns UNKNOWN.
     */
    private static final String PLAYLIST_MANAGER_PACKAGE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

    /* Default maximum age of a loaded playlist file: one day. */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so every
     * broadcast path finds it set.
     */
    private LocalBroadcastManager broadcastManager;

    /* The currently loaded playlist.  There can only be one. */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read in onDestroy and broadcastError. It is volatile so the
     * main thread sees the latest value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /* Reads or writes the playlist file. */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Holds the expander only while an expansion is built or after it. onStartCommand and
     * onDestroy reach it here to cancel it.
     */
    private volatile Playlist.PlaylistExpander expander;

    /* Set when a cancel request arrives. */
    private volatile boolean cancelled;

    /**
     * The name passed to the superclass names the IntentService worker thread.
     */
    public Shoutcastradio_1608835970_bdfc648eac_PlaylistManager() {
        super("Shoutcastradio_1608835970_bdfc648eac_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        /* Cancel any load or expansion in progress; a running save is left to finish. */
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status. The SAVING exemption above only matters
        // for the loader field, because savePlaylist does its writing through a loader.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // LOAD reads the named file. A null or empty name fails at once with ERROR_LOADING and
            // an error broadcast that carries no playlist id.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the extra is absent. createLoadIntent passes 0, which
                // disables the age check in loadPlaylist.
                long maxFileAge = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null /* playlistId */);
                } else {
                    Playlist playlist = loadPlaylist(playlistFileName, maxFileAge);
                    // If we canceled, or if either the loader or expander were canceled,
                    // don't do anything more.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // A cancel seen here discards the result even if the load itself
                        // succeeded, so the static slot keeps its previous playlist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null /* playlistId */);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast an intent letting listeners know
                            // a playlist has been loaded.
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent
                                    .setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist get this playlist. LocalBroadcastManager delivers
                            // later, on the main thread.
                            Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.setCurrentPlaylist(playlist);
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // Broadcast an intent letting listeners know
                        // a playlist has not been loaded.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent
                                .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING. It stays LOADING when the loader reported failure without
                        // throwing.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND rebuilds the currently loaded playlist using track lists taken from app
                // resources.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist loadedPlaylist = Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.getCurrentPlaylist ();
                if (loadedPlaylist != null) {
                    Playlist playlist = null;
                    String playlistId = loadedPlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a non-empty name. A null name passes this
                    // test, but savePlaylist then rejects it with ERROR_SAVING.
                    boolean doSave = !"".equals(playlistFilename) &&
                                      intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion starts is reported with the loaded
                    // playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /* playlistFilename */, loadedPlaylist.id);
                        return;
                    } else if (loadedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before addTracks runs, so a cancel from
                            // onStartCommand or onDestroy can stop it mid-build. Author,
                            // description, category and image carry over from the loaded playlist;
                            // only the tracks come from the resources.
                            expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String [] descriptions = res.getStringArray(descriptionsId);
                                String [] trackTypes = res.getStringArray(trackTypesId);
                                expander.author = loadedPlaylist.author;
                                expander.description = loadedPlaylist.description;
                                expander.category = loadedPlaylist.category;
                                expander.image = loadedPlaylist.image;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during the build is detected only after build() returns. The built
                    // playlist is then dropped and the loaded one stays current.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /* playlistFilename */, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist before listeners are told and
                        // before the static slot is replaced.
                        AudioService.onPlaylistExpanded(playlist);

                        // Broadcast an intent letting listeners know
                        // a playlist has been expanded.
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (doSave) {
                            // The save runs inside this same call, so its SAVED or error broadcast
                            // always follows the EXPANDED broadcast.
                            savePlaylist(playlist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null /* playlistFilename */, playlistId);
                    }
                } else {
                    // No playlist was loaded, so the error broadcast carries neither a filename
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null /* playlistFilename */, null /* playlistId */);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever the static slot holds. With nothing loaded or no filename,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.getCurrentPlaylist();
                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Writes the playlist to the named file, then sends either a SAVED broadcast or an error
     * broadcast carrying the filename. Status moves SAVING to SAVED, or to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        boolean savingError = false;
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            savingError = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Assigning to the shared loader field makes this saver the loader that onStartCommand
            // would cancel. onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.this /* Context */, playlistFilename);
                    // SAVED is set only once save() returns without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast an intent letting listeners know
                    // a playlist has been saved.
                    broadcastPlaylistSaved(playlistFilename);
                } catch (IOException e) {
                    e.printStackTrace();
                    savingError = true;
                }
            }
        }
        if (savingError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null /* playlistId */);
        }
    }

    /**
     * Returns the loaded playlist, or null when the file is stale, missing, unreadable, failed or
     * cancelled. It leaves the matching status behind for the caller to report.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxFileAgeMilliseconds) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the time spent loading does not count
                // toward the file's age.
                Date now = new Date();
                loader.load(Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.this /* Context */, playlistFileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // For example, a file stamped two hours before now gives 7200000, which is
                    // within the default 86400000, so the playlist is FRESH. A timestamp later
                    // than now gives a negative age and counts as STALE.
                    long fileAge = now.getTime() - loader.timestamp;
                    // && binds tighter than ||, so this reads as: maxAge <= 0, or (age >= 0 and
                    // age <= maxAge). A maxAge of zero or less accepts any age.
                    if (maxFileAgeMilliseconds <= 0 || fileAge >= 0 && fileAge <= maxFileAgeMilliseconds) {
                        playlist = loader.getPlaylist(Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.this /* Context */);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // The playlist file is too old (or dated in the future).
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                // That separates NOT_FOUND from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /* A cancel request is handled here, as soon as it arrives, so that it can
     * stop a load or expansion that onHandleIntent() is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent blocks the worker, so a
        // cancel acts here without waiting in the queue. The fields it writes are volatile, so the
        // worker sees them.
        if (intent != null) {
            String action = intent.getAction();
            if (Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel a concurrent loading or expanding operation if possible.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests shutdown. onDestroy then cancels again whatever loader or expander is
                // still running.
                stopSelf();
            }
        }
        // The superclass still queues the cancel intent; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Tells listeners which file was written. No status or id is attached.
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        // Broadcast an intent letting listeners know
        // file playlistFilename has been saved.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(intent);
    }


    /* Notify any client listening for an error broadcast from this service.
     * Only an appropriate subset of extras will be included.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        // EXTRA_STATUS is read from the field, so each caller calls setStatus before this to
        // report the right failure. Filename and id are added only when not null.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null)
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps the in-memory status and the persisted copy in step. Every state change should go
     * through here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatusPref(PLAYLIST_MANAGER_STATUS_KEY, newStatus);
    }

    private void putStatusPref(String key, PlaylistStatus status) {
        // Opened with MODE_PRIVATE under the same name that getStatus reads.
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the stored status matches
                // each transition as it happens.
                editor.commit();
            }
        }
    }

    /* Gets the PlaylistStatus value persisted in the shared preferences,
     * or UNKNOWN if none was stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PACKAGE,
                                                                            MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
                String statusStr = prefs.getString(PLAYLIST_MANAGER_STATUS_KEY,
                                            PlaylistStatus.UNKNOWN.name());
                // valueOf needs an exact enum constant name. setStatus only ever stores
                // status.name(), which satisfies it.
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    /**
     * Reads the persisted status, so it reports the last status written, which can outlive the
     * service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for SAVING or EXPANDING, as last persisted.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for LOADING or EXPANDING, as last persisted.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /* Builds an intent that loads the given playlist file regardless of its age. */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        // Uses an explicit component so the intent reaches this service. The null argument means
        // no data URI.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        // Zero makes loadPlaylist accept the file at any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /* The currently loaded playlist.  There can only be one. */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so the slot is shared by every service instance and by callers in the same
        // process, and it survives onDestroy.
        currentPlaylist = playlist;
    }

    /* Retrieves the playlist put here by a successful load or expand operation. */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getPrefix() {
        // Matches the leading part of every ACTION_ and BROADCAST_ string, but not the EXTRA_
        // keys.
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.";
    }

}
