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
 * An IntentService subclass for managing media playlists in the background.
 */
public class Shoutcastradio_1608835637_3056d32759_PlaylistManager extends IntentService {
    /*
     * The currently selected playlist (either loaded, or the expanded result of a loaded
     * playlist).
     */
    private static Playlist currentPlaylist;

    /**
     * name of the shared preferences holding the status
     */
    private final static String PREFERENCES_NAME =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager";
    /**
     * key of the status in the shared preferences
     */
    private final static String STATUS_KEY = "STATUS";

    /**
     * action for broadcasting that we successfully loaded a playlist
     */
    private final static String ACTION_PLAYLIST_LOADED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * action for broadcasting that we could not successfully load a playlist
     */
    private final static String ACTION_PLAYLIST_NOT_LOADED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * action for loading a playlist
     * <p>
     * use createLoadIntent() to create an intent with this action
     */
    private final static String ACTION_LOAD =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.LOAD";
    /**
     * action for expanding the current playlist with the tracks given by resource arrays
     */
    private final static String ACTION_EXPAND =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.EXPAND";
    /**
     * action for saving the current playlist
     */
    private final static String ACTION_SAVE =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.SAVE";
    /**
     * broadcast action feedback for when there was an error
     */
    private final static String ACTION_ERROR =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.ERROR";
    /**
     * action for cancelling a {@link #ACTION_LOAD} or {@link #ACTION_EXPAND}.
     */
    private final static String ACTION_CANCEL =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.CANCEL";

    /**
     * action for broadcasting that we successfully expanded a playlist
     */
    private final static String ACTION_PLAYLIST_EXPANDED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * action for broadcasting that we successfully saved a playlist
     */
    private final static String ACTION_PLAYLIST_SAVED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * file name of the playlist (extras in most messages)
     */
    private final static String EXTRA_FILENAME =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    /**
     * playlist Id (extras in some messages)
     */
    private final static String EXTRA_PLAYLIST_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * some messages contain the current status of the playlist
     */
    private final static String EXTRA_STATUS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    /**
     * default maximum age of a playlist to load, in milliseconds
     */
    private final static long ONE_DAY_MILLISECS = 1000L * 60 * 60 * 24;
    /**
     * maximum age in milliseconds of a playlist to load; 0 accepts any age
     */
    private final static String EXTRA_MAX_AGE_MILLISECS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /*
     * Resource id's of the string arrays used to expand the playlist.
     */
    private final static String EXTRA_FILES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    /**
     * The four resource id extras must each name an existing string-array resource; an absent
     * extra reads as 0, which getStringArray() cannot resolve.
     */
    private final static String EXTRA_TITLES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean; when true, save the playlist after expanding it
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /*
     * Broadcast manager to use for broadcasts back to the activity.
     */
    private LocalBroadcastManager broadcastManager;
    /*
     * Current status of the playlist. Volatile because it is also read outside the worker
     * thread, e.g. in onDestroy().
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * flag for whether the last operation was cancelled or not. Set in onStartCommand() and
     * read by the worker thread, and hence declared volatile.
     */
    private volatile boolean cancelled;
    /*
     * The loader and expander are declared volatile for the same reason as cancelled: they
     * are cancelled from outside the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Replaced on every expansion, so a cancel reaches only the most recent expander.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Creates an IntentService. Invoked by the Android system when creating this service.
     * 
     * @see IntentService
     */
    public Shoutcastradio_1608835637_3056d32759_PlaylistManager() {
        // The name is used for the worker thread that runs onHandleIntent().
        super("Shoutcastradio_1608835637_3056d32759_PlaylistManager");
    }

    /**
     * Retrieves the prefix of this service's action names.
     * 
     * @return prefix, ending with a dot
     */
    public static String getPrefix() {
        // Action constants start with this prefix; the extra keys use a shorter prefix and do not
        // match it.
        final String prefixPackage =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.";
        return prefixPackage;
    }

    /**
     * Read the status from the shared preferences. Must be a static method because it is
     * accessed by clients external to this service class.
     * 
     * @param context
     *            to obtain the shared preferences
     * @return status from the shared preferences, or UNKNOWN if there were no preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // The UNKNOWN default to getString() is never used, because the key is checked with
        // contains() first.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            String statusString =
                preferences.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name());
            // valueOf() throws IllegalArgumentException for a string that is not a constant name;
            // putStatus() only ever writes name(), so values written here round-trip.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Indicates whether the given playlist is currently being expanded, returning true if
     * so and false if not. This method must be static because it is called by others.
     * 
     * @param context
     *            to obtain the preferences and thus get the current status
     * @return True if the playlist is currently being expanded, false if not
     */
    static boolean isExpanding(ContextWrapper context) {
        // The status is persisted, so this reflects the last value written, which may come from a
        // service that has since stopped.
        return (PlaylistStatus.EXPANDING == readStatus(context));
    }

    /**
     * Indicates whether the given playlist is currently being loaded, returning true if so
     * and false if not. This method must be static because it is called by others.
     * 
     * @param context
     * @return True if the playlist is currently being loaded, false if not.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading as well.
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * Indicates whether the given playlist is currently being saved, returning true if so
     * and false if not. This method must be static because it is called by others.
     * 
     * @param context
     * @return True if the playlist is currently being saved, false if not.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as saving, since an expansion may be followed by a save.
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * Creates a load intent for the specified file name. Must be a static method
     * because it is accessed by clients external to this service class.
     * 
     * @param context
     *            in which to create the intent
     * @param filename
     *            to set as the intent's extra data
     * @return A load intent for the given context and filename, with a MAX_AGE_MILLIS==0.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent =
            new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835637_3056d32759_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 accepts any file age. Without this extra, onHandleIntent() uses ONE_DAY_MILLISECS
        // (1000 * 60 * 60 * 24 = 86,400,000 ms).
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Gets the fully-loaded current playlist.
     * 
     * @return current playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist outlives this service instance and is shared with every caller
        // in the process.
        return currentPlaylist;
    }

    /**
     * Sets the fully-loaded current playlist from outside the playlist manager.
     * 
     * @param playlist
     *            to set as the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Prepares the service for handling intents.
     * 
     * @see android.app.Service#onCreate()
     * @see IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every result is reported through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels any running work prior to exiting, then calls the superclass.
     * 
     * @see android.app.Service#onDestroy()
     * @see IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        /*
         * A running loader is only cancelled if the playlist is not being saved.
         */
        if (PlaylistStatus.SAVING != this.status
            && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            // While the status is SAVING, the loader is the one created by savePlaylist() and is
            // left running.
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending()
            || expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles ACTION_CANCEL right away by cancelling the loader and expander and stopping
     * this service.
     * 
     * @param intent
     *            the intent to start this service with
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the loader and
        // expander while the worker thread is still busy with them.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // ACTION_CANCEL is still queued here; onHandleIntent() ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles some work requested by the current intent and sends feedback, if necessary.
     * Does not handle ACTION_CANCEL; that is the province of
     * {@code onStartCommand(Intent, int, int)}.
     * 
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null when the service is restarted by the system.
        if (intent != null) {
            // Determine which action is to be performed.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                /*
                 * Set the status before any potential error can occur.
                 */
                this.setStatus(PlaylistStatus.LOADING);
                // Get the file name as a String.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default allows one day. Intents from
                // createLoadIntent() always carry 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    Shoutcastradio_1608835637_3056d32759_PlaylistManager.ONE_DAY_MILLISECS);
                // A null or empty file name skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    /*
                     * Attempt to load the playlist.
                     */
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    /*
                     * Was it cancelled while it was loading?
                     */
                    if (this.cancelled
                        || loader != null && loader.isCancelled()
                        || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The error broadcast carries the status that has just been set.
                        broadcastError(filename, null);
                    } else {
                        /*
                         * Send the loaded playlist back to the activity, or tell it that
                         * the playlist could not be loaded.
                         */
                        if (playlist != null) {
                            if (null != playlist) {
                                final Intent feedback = new Intent();
                                feedback.setAction(ACTION_PLAYLIST_LOADED);
                                feedback.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so receivers that call
                                // getCurrentPlaylist() see the new playlist.
                                Shoutcastradio_1608835637_3056d32759_PlaylistManager.setCurrentPlaylist(playlist);
                                feedback.putExtra(EXTRA_FILENAME, filename);
                                feedback.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                this.broadcastManager.sendBroadcast(feedback);
                            }
                        } else {
                            /*
                             * The reason of the failure was stored as the status while
                             * loading.
                             */
                            Intent error = new Intent();
                            // The status sent here is whatever loadPlaylist() last set, such as
                            // STALE or NOT_FOUND.
                            error.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            error.addCategory(Intent.CATEGORY_DEFAULT);
                            error.putExtra(EXTRA_STATUS, status.name());
                            error.putExtra(EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(error);
                        }
                    }
                } else {
                    /*
                     * No file name to load from.
                     */
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so a concurrent setCurrentPlaylist() cannot change the
                // source mid-expansion.
                final Playlist source = this.currentPlaylist;
                if (source != null) {
                    Playlist expandedPlaylist = null;
                    // Kept so that later error broadcasts can name the playlist.
                    String playlistId = source.id;
                    /*
                     * Get the expansion parameters.
                     */
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string disables saving. A null file name still passes here,
                    // and savePlaylist() then reports ERROR_SAVING after the EXPANDED broadcast.
                    boolean save = !"".equals(filename);
                    boolean saveAfterExpanding = save && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this intent started stops the expansion before
                    // any work is done.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so that onStartCommand() and onDestroy() can
                            // cancel this expansion.
                            this.expander =
                                new Playlist.PlaylistExpander(source.id, source.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypeResId);
                                // The expanded playlist inherits the source's metadata; only the
                                // tracks come from the resource arrays.
                                expander.description = source.description;
                                expander.author = source.author;
                                expander.category = source.category;
                                expander.image = source.image;
                                expandedPlaylist =
                                    expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    /*
                     * Was it cancelled while it was expanding?
                     */
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        /*
                         * Send the expanded playlist back to the activity, or report the
                         * failure.
                         */
                        if (expandedPlaylist != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            // The audio service is given the expanded playlist, before it
                            // becomes current.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (null != expandedPlaylist) {
                                final Intent feedback = new Intent();
                                feedback.setAction(ACTION_PLAYLIST_EXPANDED);
                                feedback.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so receivers see the expanded playlist.
                                Shoutcastradio_1608835637_3056d32759_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                                feedback.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(feedback);
                            }
                            // Saving happens after the EXPANDED broadcast, so the status goes
                            // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                this.savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    /*
                     * There is no playlist to expand.
                     */
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // With no current playlist, savePlaylist() reports ERROR_SAVING.
                Playlist source = Shoutcastradio_1608835637_3056d32759_PlaylistManager.getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(source, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is done in onStartCommand().
            }
        }
    }

    /**
     * Load a playlist.
     * 
     * @param filename
     *            of the playlist
     * @param maxModificationAgeMillis
     *            fail if the file is older than some specified number of milliseconds or 0
     *            (unspecified) if any age is OK
     * @return the loaded playlist, or null if it could not be loaded or is too old
     */
    private Playlist loadPlaylist(final String filename, final long maxModificationAgeMillis) {
        PlaylistStatus status;
        Playlist result = null;
        // Stored in the field so that a cancel or onDestroy() can reach this loader.
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Age is measured from the start of the request. For example, a file last modified
                // 2 hours earlier has an age of 7,200,000 ms and passes the 86,400,000 ms default.
                final long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                // On cancel or failure without an exception, the result stays null and the status
                // is left as it was.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = startTime - loader.timestamp;
                    // A negative age, where the modification time is later than the start, is also
                    // treated as stale whenever a limit is set.
                    if (maxModificationAgeMillis > 0L
                        && (age < 0L || age > maxModificationAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service hears of the playlist before the manager's own
                        // broadcast is sent.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                // Returning here skips the setStatus() below, so the local status is always
                // assigned before it is used.
                return result;
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return result;
    }

    /**
     * Saves a playlist to a file and reports the result.
     * 
     * @param source
     *            playlist
     * @param filename
     *            of the target file
     */
    private void savePlaylist(Playlist source, String filename) {
        if (source != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces any load loader, so onDestroy() sees a saving loader while the status is
            // SAVING and leaves it running.
            this.loader = new Playlist.PlaylistLoader(source);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from also reporting an error.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null source, a null or empty file name, or an IOException while saving.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Keeps the status and stores it in shared preferences.
     * 
     * @param status
     *            constant
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds the broadcasts; the persisted copy serves the static readers in other
        // components.
        this.status = status;
        this.putStatus(STATUS_KEY, status);
    }

    /**
     * Sends an ACTION_PLAYLIST_SAVED so that the activity knows that the playlist has been
     * saved.
     * 
     * @param filename
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Store a status in shared preferences.
     * 
     * @param key
     *            to store the preference under
     * @param status
     *            to store in the shared preferences
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                // Overwrite whatever status may have existed previously.
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus() sees the new value as soon as
                // this returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends an ACTION_ERROR with additional info in the extras.
     * 
     * @param filename
     *            of the playlist, or null
     * @param playlistId
     *            of the playlist, or null
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent error = new Intent();
        error.setAction(ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so callers set the status before broadcasting.
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(error);
    }
}
