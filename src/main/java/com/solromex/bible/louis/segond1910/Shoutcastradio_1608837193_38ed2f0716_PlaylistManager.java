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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is handled
 * on the main thread in onStartCommand, so it can reach a running job. The status is persisted to
 * shared preferences so other components can read it through readStatus.
 */
public class Shoutcastradio_1608837193_38ed2f0716_PlaylistManager extends IntentService
{
    /**
     * The trailing dot lets the action, broadcast and preference names be appended directly.
     */
    private final static String PACKAGE_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837193_38ed2f0716.";

    private final static String SHARED_PREFS_NAME = PACKAGE_NAME + "PlaylistManager";
    private final static String SHARED_PREFS_STATUS_NAME = "STATUS";

    final private static String BROADCAST_PACKAGE_NAME =
            PACKAGE_NAME + "PlaylistManager.broadcast";

    /**
     * The playlist has just been loaded. The file name is passed in the EXTRA_FILENAME
     * string extra parameter, the playlist ID in the EXTRA_PLAYLIST_ID extra parameter.
     */
    final public static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PACKAGE_NAME +
            ".PLAYLIST_LOADED";

    /**
     * No playlist could be loaded. The status is passed in the EXTRA_STATUS extra parameter,
     * the file name in the EXTRA_FILENAME string extra parameter.
     */
    final public static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PACKAGE_NAME +
            ".PLAYLIST_NOT_LOADED";

    /**
     * The playlist has just been saved. The file name it was saved to is passed
     * in the EXTRA_FILENAME string extra parameter.
     */
    final public static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PACKAGE_NAME +
            ".PLAYLIST_SAVED";

    /**
     * The playlist has just been expanded.
     * The ID of the expanded playlist is passed in the EXTRA_PLAYLIST_ID extra parameter.
     */
    final public static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PACKAGE_NAME +
            ".PLAYLIST_EXPANDED";

    /**
     * An operation failed or was cancelled. The status is passed in the EXTRA_STATUS
     * extra parameter; the file name and the playlist ID are passed when known.
     */
    final public static String BROADCAST_ERROR = BROADCAST_PACKAGE_NAME + ".ERROR";


    final private static String ACTION_PREFIX = PACKAGE_NAME + "PlaylistManager.action.";

    /**
     * Starts loading a playlist from a file.
     * You pass the name of the file in the EXTRA_FILENAME String extra parameter.
     * You may pass the maximum accepted age of the persisted playlist in milliseconds
     * in the EXTRA_MAX_AGE_MILLISECS long extra parameter.
     * The default value is 1000 * 60 * 60 * 24, i.e. 24 hours; a value of 0 or less
     * accepts a playlist of any age.
     * If the persisted playlist is older than the specified maximum age, the status will
     * be set to STALE.
     * You cancel the loading of the playlist by sending an intent with the
     * ACTION_CANCEL action to the service.
     */
    final public static String ACTION_LOAD = ACTION_PREFIX + "LOAD";

    /**
     * Starts expanding the currently loaded playlist.
     * The string array resources used for the expansion are passed in the EXTRA_FILES_RES_ID,
     * EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID and EXTRA_TRACK_TYPES_RES_ID
     * int extra parameters.
     * If the EXTRA_SAVE_AFTER_EXPANDING boolean extra parameter is true, the expanded playlist
     * is then saved to the file named in the EXTRA_FILENAME string extra parameter.
     * You can cancel the expansion of the playlist by sending an intent with the ACTION_CANCEL
     * action to the service.
     */
    final public static String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

    /**
     * Cancels all loading or expansion.
     */
    final public static String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    /**
     * Saves the current playlist to a given file.
     * You pass the name of the file in the EXTRA_FILENAME String extra parameter.
     */
    final public static String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    /**
     * Extra keys do not start with PACKAGE_NAME. Senders must use these constants rather than
     * build keys from getActionPrefix().
     */
    final private static String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";

    final public static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    final public static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    final public static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    final public static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    final public static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    final public static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    final public static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    final public static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    final public static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Static, so the playlist outlives each service instance; SAVE and EXPAND work on it.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread. It is only ever
     * set to true, so once cancelled, every later LOAD or EXPAND in this instance is reported as
     * cancelled.
     */
    private volatile boolean cancelled = false;
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;

    /**
     * Mirrors the last persisted status; broadcastError sends this value as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1608837193_38ed2f0716_PlaylistManager()
    {
        super("Shoutcastradio_1608837193_38ed2f0716_PlaylistManager");
    }

    /**
     * Convenience method to create an Intent that will cause the Playlist Manager IntentService
     * to load from the passed filename.
     * This method sets the EXTRA_MAX_AGE_MILLISECS extra parameter to 0, so a playlist
     * of any age is accepted.
     * @param context The Intent will be associated with this context.
     * @param filename The name of the file to load the playlist from.
     * @return The load intent.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Shoutcastradio_1608837193_38ed2f0716_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1608837193_38ed2f0716_PlaylistManager.EXTRA_FILENAME, filename);
        // Must be a long (0L): getLongExtra ignores an int value and falls back to the 24-hour
        // default.
        intent.putExtra(Shoutcastradio_1608837193_38ed2f0716_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return( intent );
    }

    /**
     * Loads a playlist from the given file.
     * If the maximum age is positive and the persisted playlist is older, the status is set
     * to STALE and null is returned.
     * @param filename The file where the playlist will be loaded from.
     * @param maxAgeMillis The maximum age of the playlist to be loaded.
     * @return The loaded playlist, or null if it was not loaded.
     */
    @SuppressWarnings("ConstantConditions")
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The time is taken before reading, so the read itself does not count toward the
                // age.
                final long now = System.currentTimeMillis();
                // Throws FileNotFoundException for a missing file (NOT_FOUND) and other
                // IOExceptions for read errors (ERROR_LOADING). The subclass catch must stay
                // first.
                loader.load(this, filename);
                // Skip a cancelled or failed load; reject a playlist older than
                // the maximum age.
                if (!loader.isCancelled()  &&  !loader.hasFailed())
                {
                    // Example: with maxAgeMillis 86,400,000 and a save 90,000,000 ms ago, age
                    // exceeds the limit, giving STALE. A negative age means a save time after now,
                    // which is also rejected when a limit is set.
                    final long age = now - loader.timestamp;
                    if (maxAgeMillis > 0  &&  (age < 0  ||  age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before currentPlaylist is replaced
                        // and the LOADED broadcast is sent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e1)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        else
        {
            playlist = null;
        }

        return( playlist );
    }

    /**
     * Returns UNKNOWN when no status was ever written. A stored string that matches no constant
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null  &&  prefs.contains(SHARED_PREFS_STATUS_NAME))
        {
            status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_STATUS_NAME,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return( status );
    }

    /**
     * Returns the prefix shared by the service's action, broadcast and preferences names.
     */
    public static String getActionPrefix()
    {
        return PACKAGE_NAME + "PlaylistManager.";
    }

    /**
     * Replaces the playlist that later SAVE and EXPAND intents operate on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves the passed playlist to the given file.
     * @param playlist The playlist to save; null is reported as an error.
     * @param filename The target file; null or empty is reported as an error.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null  &&  filename != null  &&  !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so onDestroy sees it; onDestroy skips cancelling while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    // SAVED is set only after save returns without an exception.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and preferences together, so the in-process and persisted status agree.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(SHARED_PREFS_STATUS_NAME, status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String name, PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(name, status.name());
                // commit blocks until the write finishes; this runs on the worker thread.
                editor.commit();
            }

        }

    }

    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must set the status before calling this, since it sends the current value.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here and also as saving in isSaving, because an expansion
        // may end in a save.
        return (status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a pending or running load or expansion when the service is destroyed, for example
     * after the stopSelf in onStartCommand.
     */
    @Override
    public void onDestroy()
    {
        // A running save is left alone.
        if (status != PlaylistStatus.SAVING  &&  loader != null  &&
                (loader.isPending()  ||  loader.isRunning()))
        {
            // Stop the loader.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null  &&  (expander.isPending()  ||  expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted before the filename is checked, so it holds for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before
                // widening to long.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        1000 * 60 * 60 * 24);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // && binds tighter than ||, so any one of the three cancel checks marks the
                    // load cancelled. Cancellation outranks a loaded playlist.
                    if (cancelled  ||  loader != null  &&  loader.isCancelled()  ||
                            expander != null  &&  expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting, so receivers calling getCurrentPlaylist
                                // see the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status from loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING. It stays LOADING when the loader reported failure
                            // without throwing.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else
                {
                    // A missing or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist newPlaylist = null;
                String playlistId = null;
                playlist = currentPlaylist;
                if (playlist != null)
                {
                    playlistId = playlist.id;
                    // A missing id extra defaults to 0, which names no resource, so getStringArray
                    // throws Resources.NotFoundException.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int tracksResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. With the flag set it reaches savePlaylist,
                    // which reports ERROR_SAVING.
                    final boolean saveAfterExpansion = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        final Resources resources = getResources();
                        if (resources != null)
                        {
                            // Assigned before expand runs, so onStartCommand and onDestroy can
                            // cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(tracksResId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                // Carry the original playlist's properties over to the
                                // expanded playlist.
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.image = playlist.image;
                                newPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Checked after expand returns; cancellation outranks any result.
                    if (expander != null  &&  expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if (newPlaylist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (newPlaylist != null)
                            {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before broadcasting, so receivers see the expanded
                                // playlist.
                                currentPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // The save runs after the EXPANDED broadcast and moves the status on
                            // to SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpansion)
                            {
                                savePlaylist(newPlaylist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    // Without a current playlist, playlistId is still null, so the error broadcast
                    // carries no ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // A null currentPlaylist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued; a queued CANCEL would only
        // reach onHandleIntent after the running job ends.
        if (intent != null  &&  ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
            {
                // Stop the loader.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                // Stop the expander.
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued and later reaches onHandleIntent as a no-op.
        return( super.onStartCommand(intent, flags, startId) );
    }
}
