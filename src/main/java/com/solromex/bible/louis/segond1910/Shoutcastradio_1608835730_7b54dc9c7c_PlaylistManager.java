/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND rebuilds the current playlist with tracks from
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences. That lets the static status
 * helpers read the last status from any context without reaching the service. The loaded or
 * expanded playlist is kept in a static field shared with callers. Results go out as local
 * broadcasts carrying the filename, playlist id or status name. CANCEL is handled in
 * onStartCommand on the main thread, which sets a flag and cancels the running loader or expander
 * before the queued work checks them.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists in
 * the background.
 */
public class Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager extends IntentService {
    private final static String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.";
    private final static String EXTRA_PREFIX = 
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";

    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private final static String ACTION_EXPAND =	ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private final static String EXTRA_FILENAME =  EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_MAX_AGE =  EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * This is the age limit used when a LOAD intent carries no max-age extra: 24 × 60 × 60 × 1000
     * = 86,400,000 ms.
     */
    private final static long FRESHNESS_LIMIT_MILLIS = 24L * 60L * 60L * 1000L; // 1 day
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private final static String BROADCAST_PREFIX =	ACTION_PREFIX + "broadcast.";
    private final static String BROADCAST_ERROR  = BROADCAST_PREFIX + "ERROR";
    private final static String BROADCAST_PLAYLIST_SAVED  = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = 
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * This names the SharedPreferences file that holds the persisted status; it is package-visible
     * so other classes in the package can open the same file.
     */
    final static String PREFS_PREFIX = 
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c" 
        + ".PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    /**
     * A CANCEL intent sets this on the main thread and the worker thread reads it, hence volatile.
     * Nothing here resets it, so any later LOAD or EXPAND handled by the same instance takes its
     * cancelled branch.
     */
    private volatile boolean cancelled;
    /**
     * This holds the last value passed to setStatus. broadcastError and the not-loaded broadcast
     * read it, so the status must be set before those broadcasts are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * It is static so it outlives each service instance and can be read or replaced through
     * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE both work on it.
     */
    private static Playlist currentPlaylist;
    /**
     * These hold the most recent loader and expander, replaced for each operation and kept so
     * onStartCommand and onDestroy can cancel them from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * This is assigned in onCreate, and every broadcast in this class goes through it.
     */
    private LocalBroadcastManager localBroadcast;

    /**
     * Creates an IntentService.
     */
    public Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load the playlist from the given file,
     * with no limit on the playlist's age.
     * @param context The context from where the service is invoked.
     * @param filename The filename of the playlist to load.
     */
    static Intent loadIntent(Context context, final String filename) {
        // Naming the component class makes the intent explicit, and the action selects the branch
        // taken in onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, 
           Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns the freshness check off in loadPlaylist, unlike a missing extra,
        // which falls back to FRESHNESS_LIMIT_MILLIS.
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * This returns the playlist only when loading succeeds and the file is fresh enough. Otherwise
     * it returns null and leaves the reason in status as STALE, NOT_FOUND or ERROR_LOADING. If the
     * loader was cancelled or failed without an exception, the status stays at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the time spent loading does not count
                // toward the age.
                final long timeNow = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = timeNow - loader.timestamp;
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // timeNow, the age exceeds the limit, giving STALE and a null result. A
                    // timestamp later than timeNow gives a negative age, which is also STALE,
                    // unless maxAgeMillis is 0 or less, which accepts any age.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                // This is caught ahead of IOException, which it extends, so a missing file gets
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Get the status from the persisted preferences of this service.
     * @param context The context whose preferences hold this service's status.
     * @return The status at the last run of this service or PlaylistStatus.UNKNOWN
     * if this information can't be found.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PREFIX,
                Context.MODE_PRIVATE);
        // This reads the value written by putStatusPref, which persists until the next setStatus
        // call.
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, 
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gets the action string prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the current playlist.
     * @param playlist The playlist to set the current playlist to.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The save goes through a loader wrapping the playlist. A null playlist, a null or empty
     * filename, or an IOException all end in ERROR_SAVING and an error broadcast carrying the
     * filename, which may be null. Success sets SAVED and broadcasts the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    saved = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the result status.
     * @param status The result status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Writing the preference on every change lets getStatus and the static is checks see
        // progress from outside the service.
        putStatusPref(PREF_STATUS, status);
    }

    /**
     * Fires a broadcast intent to indicate a playlist was saved to disk, passing the filename.
     * @param filename The filename of the playlist that was saved.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcast.sendBroadcast(intent);
    }

    private void putStatusPref(final String key, final PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, so the stored status is on
                // disk before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Fires a broadcast intent to indicate an error has occurred, passing the current status.
     * @param filename The name of the playlist file involved, or null.
     * @param playlistId The id of the playlist involved, or null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the cause only from this status name, so callers set the status before
        // calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Gets the current playlist instance or null if there's no current playlist.
     * @return The current playlist instance or null if there's no current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the live field, so they work without a
     * running service; a value stays until the next setStatus call.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context).equals(PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper  context) {
        final PlaylistStatus status = getStatus(context);
        return status.equals(PlaylistStatus.LOADING) || status.equals(PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status.equals(PlaylistStatus.SAVING) || status.equals(PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not marked cancelled when the service is destroyed, while a
        // loader that is still loading is.
        if (!status.equals(PlaylistStatus.SAVING)
                && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // This runs on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND
        // and SAVE never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, FRESHNESS_LIMIT_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // The load counts as cancelled when the flag is set, or when the current
                    // loader or expander (possibly left from an earlier EXPAND) reports cancelled.
                    // In that case CANCELLED_LOADING replaces whatever status loadPlaylist left.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static is replaced before the broadcast so that receivers
                                // calling getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcast.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This carries the reason, such as STALE or NOT_FOUND, or LOADING when
                            // the loader stopped without setting one.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcast.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename skips loading entirely.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static is read once so the rest of this branch works on a single playlist
                // even if currentPlaylist is replaced meanwhile.
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so a save is attempted and savePlaylist
                    // then reports ERROR_SAVING. Only an empty string or a false or missing flag
                    // skips the save.
                    final boolean saveAfterExpanding = !"".equals(filename) 
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point stops the branch before anything is
                    // built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the source playlist's id and title, and the
                            // lines below copy the rest of its metadata across.
                            expander = new Playlist.PlaylistExpander(
                                playlistToExpand.id, playlistToExpand.title);
                            if (expander != null) {
                                // The tracks come from the string-array resources named in the intent.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = 
                                    resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = 
                                    resources.getStringArray(trackTypesResId);
                                expander.description = playlistToExpand.description;
                                expander.author = playlistToExpand.author;
                                expander.category = playlistToExpand.category;
                                expander.image = playlistToExpand.image;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during building takes precedence over any result. Otherwise a null
                    // result, for example when no Resources were available, means ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // As with LOAD, the static is replaced before broadcasting so
                                // receivers see the expanded playlist.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
                                   expandedPlaylist.id);
                                localBroadcast.sendBroadcast(broadcastIntent);
                            }
                            // Saving sets its own status, so after a successful save the stored
                            // status is SAVED rather than EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This saves whatever playlist is current at this moment; if that is null, the
                // result is ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service quits the worker's queue, so intents still waiting behind
                // the current one are not handled.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
