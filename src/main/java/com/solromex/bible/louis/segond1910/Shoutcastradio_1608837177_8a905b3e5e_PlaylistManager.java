/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the intent
 * action. A load reads a file through a PlaylistLoader and keeps the result in the static
 * currentPlaylist. An expand builds a new playlist from that current one plus string-array
 * resources, and may then save it. A save writes the current playlist to a file. Every status
 * change goes through setStatus, which keeps the status in a volatile field and persists it in
 * SharedPreferences so the static helpers can read it from any context; a cancel intent is acted
 * on in onStartCommand.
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
 * An {@link IntentService} subclass for managing playlists asynchronously.
 */
public class Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager extends IntentService {

    /**
     * Action strings that select a branch in onHandleIntent; ACTION_CANCEL is instead acted on in
     * onStartCommand and ignored by onHandleIntent.
     */
    private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.EXPAND";
    /**
     * Extra keys carried both by request intents and by the broadcasts this service sends.
     */
    private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions sent through the LocalBroadcastManager, so only receivers registered in
     * this app's process get them.
     */
    private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Name of the SharedPreferences file holding the persisted status under the STATUS key;
     * getPrefix returns it with a trailing dot.
     */
    private static final String PLAYLIST_MANAGER_SETTINGS = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Static, so the playlist loaded or expanded by one request outlives the service instance and
     * is visible through getCurrentPlaylist. Expand and save both read it, and each reports an
     * error status if it is null.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes these fields from the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    /**
     * Once set by a cancel intent it stays true for this service instance, so a load or expand
     * still handled by it ends with a cancelled status.
     */
    private volatile boolean cancelled = false;

    public Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager() {
        super("Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager");
    }

    /**
     * Builds a load request with a max age of 0, which turns off the staleness check in
     * loadPlaylist; a load intent without that extra gets the one-day default read in
     * onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }


    /**
     * Returns the playlist only when the file was read and is fresh enough, otherwise null after
     * setting a status that the caller puts into its not-loaded broadcast. A missing file maps to
     * NOT_FOUND and other I/O errors to ERROR_LOADING. On a cancelled or failed loader no status
     * is set here, so it stays at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist retVal = null;
        PlaylistStatus errorStatus = null;

        // Kept in the field rather than a local so onStartCommand and onDestroy can cancel this
        // loader while load is still running.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    // Probably cancelled
                    retVal = null;
                } else {
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // the clock reading, the age exceeds the limit, so STALE is set and null
                    // returned. A timestamp in the future gives a negative age, also treated as
                    // stale, while a maxAgeMillis of 0 or less accepts any age.
                    long ageMillis = currentTimeMillis - playlistLoader.timestamp;
                    if ((maxAgeMillis > 0) && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        // Stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        retVal = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // stores it in currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(retVal);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ioex) {
                ioex.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            if (errorStatus != null ) {
                setStatus(errorStatus);
            }
        }
        return retVal;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus call even after the service
     * has stopped. With no stored value it returns UNKNOWN. Enum valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_SETTINGS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            retVal = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return retVal;
    }

    public static String getPrefix() {
        return PLAYLIST_MANAGER_SETTINGS + ".";
    }

    /**
     * Lets other classes set the playlist that later expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist cp) {
        currentPlaylist = cp;
    }

    /**
     * Writes the playlist through a new PlaylistLoader that wraps it, then reports either SAVED
     * with a saved broadcast or ERROR_SAVING with an error broadcast. A null playlist, or a null
     * or empty filename, fails at once without writing anything.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field means a cancel now targets this saving loader, while onDestroy
            // leaves it alone because the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change passes through here, so the field used in broadcasts and the stored copy
     * read by getStatus hold the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit blocks until the value is written, so a getStatus call made after setStatus returns
     * sees the new status.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_SETTINGS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Error broadcasts carry the current status name, so callers set the failing status before
     * calling this. Filename and playlist id are added only when non-null, letting load errors
     * carry a filename and expand errors a playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the instance field, so callers without a
     * reference to the service can use them.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Every broadcast helper uses this manager, so they all rely on onCreate having run first.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy () {
        // While saving, the loader is not cancelled so a save in progress can finish; a pending or
        // running expander is cancelled whatever the status.
        if ((status != PlaylistStatus.SAVING)) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Load branch: validates the filename, loads, then takes one of three outcomes. It
            // either reports a cancelled error, sends a loaded broadcast with the playlist id, or
            // sends a not-loaded broadcast with the status loadPlaylist left.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 3600 * 24 * 1000 = 86,400,000 ms (one day) applies only when the
                // intent has no max-age extra; createLoadIntent always supplies 0.
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 3600 * 24 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                    // Cancellation is checked after loading, so a cancel that arrives during the
                    // load overrides even a successful result and the playlist is dropped.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Bail out
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast so receivers can read it
                            // through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                    } else {
                        // Couldn't load, notify listeners
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist set, such as STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand branch: rebuilds the current playlist's tracks from four string-array
                // resources whose ids come from the intent, then publishes and optionally saves
                // the result.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.currentPlaylist;
                // Captured separately so the error broadcasts below can name the playlist.
                String playlistId = null; // Needed for error reporting
                if (playlist != null) {
                    playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // An empty filename turns off saving after expansion; a null filename does
                    // not, and savePlaylist then ends with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expanded = null;
                    if (cancelled) {
                        // Bail out
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and name.
                            // Description, category, author and image are copied onto it before
                            // the tracks are added and the playlist is built.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.category = playlist.category;
                                playlistExpander.author = playlist.author;
                                playlistExpander.image = playlist.image;
                                expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrived while tracks were being added takes priority over a
                    // built result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Bail out
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            // Publish the expanded playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist, so a later save
                            // request writes it.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the expanded broadcast, so the persisted status moves
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment, as set by the last load,
                // expand or setCurrentPlaylist call.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a loader or
        // expander still busy on the worker thread. The intent is still passed to super and later
        // ignored by onHandleIntent. stopSelf leads to onDestroy, which repeats the cancellation
        // checks.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
