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
 * An {@link IntentService} subclass for loading, expanding and saving a
 * playlist asynchronously in a background thread with respect to the UI event
 * handling, and broadcasting the outcome of the operation.
 */
public class Shoutcastradio_1608837046_a98fa699e8_PlaylistManager extends IntentService {

    /**
     * Prefix of the actions and broadcasts of this service.
     *
     * @return {@link String} prefix
     */
    public static String getPrefix() {
        // Every action and broadcast name starts with this prefix, so senders and receivers must
        // build their names from this method. Changing it changes all of them at once.
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.";
    }

    // Actions that this IntentService performs sequentially, off the main thread.
    static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    /**
     * Action requesting to expand a playlist asynchronously.
     */
    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    /**
     * Action requesting to cancel the {@link Playlist} loading or
     * expansion.
     */
    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    /**
     * Broadcast when a {@link Playlist} has been loaded. The loaded
     * {@link Playlist} is available from {@link #getCurrentPlaylist()}.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast when a {@link Playlist} has been saved.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast when an error is encountered during a
     * {@link Playlist} loading, expanding or saving
     * operation.
     */
    private static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";
    /**
     * Broadcast when a {@link Playlist} has not been loaded.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast when a {@link Playlist} has been expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    /**
     * {@link String} extra, name of the {@link Playlist}
     * being loaded.
     */
    public static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    /**
     * Maximum age of a saved {@link Playlist} for it to be actually loaded.
     * A value of 0 or less disables the age check.
     * <p>
     * See {@link #loadPlaylist(String, long)}
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * {@link String} extra, status of the {@link Playlist}
     * loading or expanding asynchronous operation.
     */
    public static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    /**
     * {@link String} extra, id of the {@link Playlist}.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Integer extra, resource ID of the string array of track files to use
     * in the {@link Playlist}.
     * <p>
     * See {@link android.content.res.Resources#getStringArray(int)}
     */
    public static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Integer extra, resource ID of the string array of track titles to use
     * in the {@link Playlist}.
     * <p>
     * See {@link android.content.res.Resources#getStringArray(int)}
     */
    public static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Integer extra, resource ID of the string array of track descriptions
     * to use in the {@link Playlist}.
     * <p>
     * See {@link android.content.res.Resources#getStringArray(int)}
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Integer extra, resource ID of the string array of track types to use
     * in the {@link Playlist}.
     * <p>
     * See {@link android.content.res.Resources#getStringArray(int)}
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean extra, whether to save the {@link Playlist} after expanding it.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // Name of the shared preferences holding the operation status.
    private static final String PREFERENCES_NAME =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager";
    // Container for the currently loaded playlist.
    static private Playlist currentPlaylist;
    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread and read them
     * while onHandleIntent writes them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    // Local broadcaster.
    private LocalBroadcastManager broadcastManager;
    /**
     * Indicates cancellation has been requested.
     */
    private volatile boolean cancelled;
    /**
     * This is the in-memory copy of the status that setStatus also writes to shared preferences.
     * sendError and the not-loaded broadcast read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1608837046_a98fa699e8_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1608837046_a98fa699e8_PlaylistManager");
    }

    /**
     * Creates a request to load a {@link Playlist} asynchronously.
     *
     * @param context Context
     * @param fileName file name
     * @return Intent
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // No age limit on the saved playlist.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Synchronously load a {@link Playlist} from the given file, checking
     * its age.
     *
     * @param fileName  file name
     * @param maxMillis Maximum age of a saved {@link Playlist} for it to be
     *                  actually loaded, or 0 or less to disable the age check.
     * @return {@link Playlist} or null if loading failed (possibly due to
     * cancellation)
     */
    private Playlist loadPlaylist(String fileName, long maxMillis) {
        Playlist resultPlaylist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return resultPlaylist;
        }
        try {
            // The time is taken before loading starts, so the time spent in load() does not count
            // towards the age.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, fileName);
            // On cancel or stop this returns null without setting a status. onHandleIntent then
            // sets CANCELLED_LOADING.
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                // If cancelled or stopped, return null.
                return resultPlaylist;
            }
            // Check that the saved playlist is not stale.
            long ageInMillis = now - playlistLoader.timestamp;
            // A negative age means the saved timestamp is in the future, and that also counts as
            // stale. For example, with maxMillis 86400000 and a file saved 25 hours earlier, the
            // age is 90000000, which is greater than maxMillis, so the result is STALE.
            if ((maxMillis > 0) && ((ageInMillis < 0) || (ageInMillis > maxMillis))) {
                setStatus(PlaylistStatus.STALE);
                return resultPlaylist;
            }
            resultPlaylist = playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent stores the playlist in currentPlaylist
            // and broadcasts it.
            AudioService.onPlaylistLoaded(resultPlaylist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return resultPlaylist;
    }

    /**
     * Read the current playlist loading or expanding asynchronous operation
     * status from shared preferences.
     *
     * @param context {@link ContextWrapper}
     * @return {@link PlaylistStatus} or {@link PlaylistStatus#UNKNOWN} by
     * default
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if ((sharedPrefs != null) && sharedPrefs.contains("STATUS")) {
            // Stored names must match PlaylistStatus constants. If a constant is renamed, valueOf
            // throws IllegalArgumentException for a value saved earlier.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The field is static, so it outlives a service instance. EXPAND and SAVE read their input
     * from it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty file name falls through to ERROR_SAVING plus an error
        // broadcast.
        if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Save to persistent storage.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(fileName);
                // Returning here skips the error path below. That path is reached only on bad
                // arguments or an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(fileName, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Every status change is persisted so that readStatus in other components sees it even
        // after this service is gone.
        saveStatus("STATUS", status);
    }

    private void sendPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously. Here it runs on the worker thread, so the value
                // is on disk before the next step or broadcast.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries whatever status was set last, so callers must call setStatus before
     * this.
     */
    private void sendError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether it is loading or expanding a {@link Playlist},
     * according to the saved status of the asynchronous operation, which may
     * not be the current state, for example if the service process has been
     * killed.
     *
     * @param context {@link ContextWrapper}
     * @return true if a {@link Playlist} loading or expanding is in progress
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns whether it is saving or expanding a {@link Playlist},
     * according to the saved status of the asynchronous operation, which may
     * not be the current state, for example if the service process has been
     * killed.
     *
     * @param context {@link ContextWrapper}
     * @return true if a {@link Playlist} saving or expanding is in progress
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every send method uses broadcastManager. onCreate always runs before onHandleIntent, so
        // it is set by then.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Interrupt any loading or expanding; saving is not interrupted.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    // Cancelling sets the state directly. loadPlaylist checks isCancelled() once
                    // load() returns.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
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
     * This runs on the worker thread and handles one intent at a time, in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist playlist;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before validation so that an invalid request still ends in
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 h) default applies only when the extra is absent.
                // createLoadIntent always passes 0, which disables the check.
                long maxMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(fileName, null);
                    return;
                }
                playlist = loadPlaylist(fileName, maxMillis);
                // Cancellation is checked even when loading succeeded, so a cancelled load never
                // becomes currentPlaylist.
                if (cancelled || ((playlistLoader != null) && playlistLoader
                        .isCancelled()) || ((playlistExpander != null) &&
                        playlistExpander.isCancelled())) {
                    // Loading was cancelled.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(fileName, null);
                    return;
                }
                if ((playlist != null)) {
                    if (playlist != null) {

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The playlist is stored before the broadcast so that receivers calling
                        // getCurrentPlaylist() get this one.
                        Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.currentPlaylist = playlist;

                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);

                    }
                } else {
                    // This covers the stale, not-found and I/O-error cases. EXTRA_STATUS tells
                    // receivers which of them happened.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist loadedPlaylist = currentPlaylist;
                Resources resources;
                boolean saveAfterExpanding;
                String fileName;
                String playlistId;
                // Expanding needs a playlist already loaded into currentPlaylist.
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                    return;
                } else {
                    playlistId = loadedPlaylist.id;
                }
                // All four IDs must name string arrays. 0, the default when an extra is missing,
                // is not a valid resource ID.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                        0);
                final int trackTypesResId = intent
                        .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs both the flag and a non-empty file name. A null file name passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                saveAfterExpanding = !"".equals(fileName)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                        false);
                if (cancelled) {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, loadedPlaylist.id);
                    return;
                } else if ((loadedPlaylist == null)
                        || (resources = getResources()) == null) {
                    playlist = null;
                } else {
                    playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id,
                            loadedPlaylist.title);
                    if (playlistExpander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander expander = playlistExpander;
                        // The loaded playlist's metadata is copied so that the expanded playlist
                        // keeps it.
                        expander.description = loadedPlaylist.description;
                        expander.category = loadedPlaylist.category;
                        expander.author = loadedPlaylist.author;
                        expander.image = loadedPlaylist.image;
                        playlist = expander.addTracks(files, titles,
                                descriptions, trackTypes).build();
                    } else {
                        playlist = null;
                    }
                }
                // An expansion cancelled during build is neither stored nor broadcast.
                if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                    // Expanding was cancelled.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.currentPlaylist = playlist;

                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // The save runs in the same worker call, after the EXPANDED broadcast. The
                    // status then moves on to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist when its arguments are valid.
                setStatus(PlaylistStatus.SAVING);
                Playlist loadedPlaylist = currentPlaylist;
                savePlaylist(loadedPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is never reset, so it stays set for the rest of this service instance.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still queued for onHandleIntent. There, CANCEL does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
