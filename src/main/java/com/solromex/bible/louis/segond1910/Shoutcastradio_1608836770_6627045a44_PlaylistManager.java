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
 * {@link IntentService IntentService} for loading, expanding and saving playlists.
 */
public class Shoutcastradio_1608836770_6627045a44_PlaylistManager extends IntentService
{
    /**
     * Empty constructor, needed by Android.
     */
    public Shoutcastradio_1608836770_6627045a44_PlaylistManager()
    {
        // The name is given to the IntentService worker thread, on which onHandleIntent handles
        // one queued Intent at a time.
        super("Shoutcastradio_1608836770_6627045a44_PlaylistManager");
    }

    /**
     * Intent specification for loading a playlist from a file.
     */
    private static final String ACTION_LOAD =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.LOAD";
    
    /**
     * Key for the name of the file a playlist is loaded from or saved to.
     */
    private static final String EXTRA_FILENAME =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    
    /**
     * Key for the maximum number of milliseconds we can trust the data in the file of a saved
     * playlist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Intent Filter for the PLAYLIST_LOADED result Broadcast.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Key for the playlist id in the result Broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Intent Filter for the PLAYLIST_NOT_LOADED result Broadcast.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Key for the manager's status in the PLAYLIST_NOT_LOADED and ERROR result Broadcasts.
     */
    private static final String EXTRA_STATUS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

    /**
     * Intent Filter for the ERROR result Broadcast.
     */
    private static final String BROADCAST_ERROR =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.ERROR";

    /**
     * Intent specification for expanding an existing playlist.
     */
    private static final String ACTION_EXPAND =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.EXPAND";
    
    /**
     * Intent Filter for the PLAYLIST_EXPANDED result Broadcast.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Key for the resource id of the string array of files to be used for expanding a playlist.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    
    /**
     * Key for the resource id of the string array of titles to be used for expanding a playlist.
     */
    private static final String EXTRA_TITLES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Key for the resource id of the string array of descriptions to be used for expanding a
     * playlist.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Key for the resource id of the string array of track types to be used for expanding a
     * playlist.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Key for the flag telling whether the playlist is saved after it has been expanded.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Intent specification for cancelling an ongoing loading or expansion of an existing playlist.
     */
    private static final String ACTION_CANCEL =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.CANCEL";
    
    /**
     * Intent specification for saving an existing playlist.
     */
    private static final String ACTION_SAVE =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.SAVE";

    /**
     * Intent Filter for the PLAYLIST_SAVED result Broadcast.
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Name of the shared preferences the status is stored in.
     */
    private static final String PREFERENCES =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager";

    /**
     * Get the prefix to be used for constructing Intent actions for a
     * {@link Shoutcastradio_1608836770_6627045a44_PlaylistManager PlaylistManager}.
     *
     * @return The prefix to be used for constructing Intent actions for a
     *         {@link Shoutcastradio_1608836770_6627045a44_PlaylistManager PlaylistManager}.
     */
    public static String getActionPrefix() {
        // Ends with a dot so an action name can be appended; it is the same prefix used by the
        // ACTION_ and BROADCAST_ constants, but not by the EXTRA_ keys.
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.";
    }
    
    /**
     * The current status of the manager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * The LocalBroadcastManager we'll be using to send the result Intents.
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * The {@link Playlist.PlaylistLoader PlaylistLoader} that loads a playlist from a file or saves it.
     */
    private volatile Playlist.PlaylistLoader worker;

    /**
     * The current {@link Playlist Playlist}.
     */
    private static Playlist currentPlaylist;
    
    /**
     * The {@link Playlist.PlaylistExpander PlaylistExpander} that expands the existing playlist.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set to true if we should stop trying to load or expand the playlist.
     */
    private volatile boolean cancelled;
    
    /**
     * Handle an Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent is dropped without changing the status or sending any broadcast.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // The status is written before the filename is checked, so readers of the shared
            // preference see LOADING for the whole attempt.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            // A missing or empty filename fails at once with ERROR_LOADING, and the error
            // broadcast then has no filename extra if it was null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
            // The load counts as cancelled if the cancel flag is set or the loader or an earlier
            // expander reports cancellation. loadPlaylist may already have handed a playlist to
            // AudioService by this point.
            if (!cancelled && (worker == null || !worker.isCancelled()) &&
                    (expander == null || !expander.isCancelled())) {
                // A null playlist here means stale, not found or an I/O error, and the status that
                // loadPlaylist set is sent with the broadcast.
                if (newPlaylist != null) {
                    broadcastPlaylistLoaded(newPlaylist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            final Playlist playlist = getCurrentPlaylist();
            // Expansion works on the static current playlist. Without one it ends in
            // ERROR_EXPANDING, and the broadcast carries neither a filename nor an id.
            if (playlist != null) {
                final String playlistId = playlist.id;
                // All four ids have to be supplied. 0, the default for a missing extra, is not a
                // valid resource id, and getStringArray throws for it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a filename other than "". A null filename still passes
                // this check and is then rejected by savePlaylist with ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A CANCEL that was handled in onStartCommand before this point skips the
                // expansion entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    newPlaylist = null;
                    return;
                } else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The expander is kept in a field so that onStartCommand or onDestroy can
                        // cancel it on another thread while expand() runs here.
                        expander =
                                new Playlist.PlaylistExpander(
                                        playlist.id,
                                        playlist.title);
                        if (expander == null) {
                            newPlaylist = null;
                        } else {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The playlist-level fields are copied so the expanded playlist keeps
                            // them.
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            expander.image = playlist.image;
                            newPlaylist = expander.addTracks(
                                        files,
                                        titles,
                                        descriptions,
                                        trackTypes
                                        ).build();
                        }
                    }
                }
                // Cancellation is checked before the result, so a playlist produced by a cancelled
                // expander is dropped.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist. The new
                    // playlist becomes the current one in broadcastPlaylistExpanded.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    broadcastPlaylistExpanded(newPlaylist);
                    // The save comes after the broadcast, so listeners learn about the expansion
                    // even if the save later fails.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // Save the playlist to the specified filename.
            setStatus(PlaylistStatus.SAVING);
            // The current playlist is saved. A null playlist or a null or empty filename ends in
            // ERROR_SAVING.
            final Playlist playlist = Shoutcastradio_1608836770_6627045a44_PlaylistManager.getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // We don't actually do anything here; that was taken care of in onStartCommand()
            // once this Intent arrived.
        }

    }
    
    /**
     * Handle the cancel Intent as soon as it arrives, before it is queued: flag the
     * cancellation, stop the loader and the expander and stop the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here on the main thread, because onHandleIntent takes Intents one at a
        // time and would only reach it after the running job ends.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (worker != null) {
                    // The loader is cancelled through its state, and onHandleIntent checks that
                    // state afterwards with isCancelled().
                    worker.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // that is still pending or running.
                stopSelf();
            }
        }
        // The CANCEL Intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set up the service.
     */
    @Override
    public void onCreate () {
        super.onCreate();
        
        // Set up broadcastManager to send the result Intents.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Clean up before we die.
     */
    @Override
    public void onDestroy() {      
        // Make sure the loader will stop if it's still running.
        if (status != PlaylistStatus.SAVING && worker != null &&
                (worker.isPending() || worker.isRunning())) {
            // A loader is left alone while the status is SAVING, so a save is not cut off partway.
            // Only loads are cancelled here.
            worker.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // Same for the expander.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * Create an Intent to load the {@link Playlist Playlist} from the specified filename.
     *
     * @param context  An Android context.
     * @param filename The name of the file to parse for the {@link Playlist Playlist};
     *                 should not be null or empty.
     *
     * @return An Intent to load the {@link Playlist Playlist} from the specified filename.
     */
    static Intent createLoadIntent(
            Context context,
            String filename) {
        // A maximum age of 0 disables the staleness check.
        final Intent loadIntent = new Intent(
                Shoutcastradio_1608836770_6627045a44_PlaylistManager.ACTION_LOAD, null, context,
                Shoutcastradio_1608836770_6627045a44_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // This replaces the one-day default that onHandleIntent falls back on when the extra is
        // missing.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Load the {@link Playlist Playlist} from a file.
     *
     * @param filename       The name of the file to load the {@link Playlist Playlist} from.
     * @param maxAgeMillisecs The time limit to be used when determining if the data in the file
     *                        is too stale to be kept.
     *
     * @return A new {@link Playlist Playlist} based on data read from the file.
     */
    private Playlist loadPlaylist(
            String filename,
            long maxAgeMillisecs) {
        Playlist newPlaylist = null;
        // The loader is stored in the field before load() so a CANCEL or onDestroy can reach it
        // while it runs.
        worker = new Playlist.PlaylistLoader();
        if (worker == null) {
            return newPlaylist;
        }
        try {
            // The time is taken before the load starts. For example, saved at 1,000 and read at
            // 86,401,001 gives an age of 86,400,001 ms, which is over the one-day default, so the
            // result is STALE.
            final long presentTime = System.currentTimeMillis();
            worker.load(this, filename);
            if (!worker.isCancelled() && !worker.hasFailed()) {
                final long ageMillisecs = presentTime - worker.timestamp;
                // A negative age, meaning a saved time in the future, also counts as stale. A
                // maximum of 0 or less turns the check off.
                if (maxAgeMillisecs > 0 &&
                        (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    // The saved playlist is older than the age limit,
                    // so no playlist is returned.
                    setStatus(PlaylistStatus.STALE);
                    return newPlaylist;
                }
                newPlaylist = worker.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // Hand the loaded playlist to the AudioService.
                AudioService.onPlaylistLoaded(newPlaylist);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException has to stay ahead of the IOException clause because it is a
            // subclass. Both cases lead to a PLAYLIST_NOT_LOADED broadcast, not ERROR.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return newPlaylist;
    }

    /**
     * Set the current {@link Playlist Playlist}.
     *
     * @param playlist The new {@link Playlist Playlist} to set.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so the playlist outlives this service instance and is shared within
        // the process.
        currentPlaylist = playlist;
    }

    /**
     * Get the current {@link Playlist Playlist}.
     *
     * @return The current {@link Playlist Playlist}.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Save the playlist to the specified filename.
     *
     * @param playlist The {@link Playlist Playlist} to save.
     * @param filename The filename to use for saving the playlist to a file.
     */
    private void savePlaylist(
            Playlist playlist,
            String filename) {
        // The error broadcast carries whatever filename was given, if it is not null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The same worker field is reused for saving. Because the status is SAVING, onDestroy
        // leaves it running.
        worker = new Playlist.PlaylistLoader(playlist);
        if (worker == null) {
            return;
        }
        try {
            worker.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set the {@link Shoutcastradio_1608836770_6627045a44_PlaylistManager PlaylistManager}'s status
     * and store it in the shared preferences.
     *
     * @param newStatus The new {@link Shoutcastradio_1608836770_6627045a44_PlaylistManager PlaylistManager}'s status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // Every change is committed to shared preferences, so other components can read it through
        // readStatus without a reference to the service.
        writeStatus("STATUS", newStatus);
    }

    /**
     * Read a status for this class from a SharedPreference, return it as a PlaylistStatus.
     *
     * @param conWrapper        The wrapper to be used for getting the SharedPreference.
     *
     * @return A PlaylistStatus, an enumeration storing a valid status.
     */
    static PlaylistStatus readStatus(
            ContextWrapper conWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings =
                conWrapper.getSharedPreferences(
                        PREFERENCES,
                        Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                // valueOf throws IllegalArgumentException when the stored name matches no
                // PlaylistStatus. Renaming a constant therefore breaks values that are already
                // stored.
                status =
                        PlaylistStatus.valueOf(
                                settings.getString(
                                    "STATUS",         
                                    PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Tell if we're in the middle of expanding a playlist.
     *
     * @param conWrapper        The wrapper to be used for getting the SharedPreference.
     *
     * @return true if we are expanding a playlist, otherwise false.
     */
    static boolean isExpanding(
            ContextWrapper conWrapper) {

        // This reads the value last written to preferences, so it can still report EXPANDING after
        // the service has stopped.
        return (readStatus(conWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Tell if we're either loading or expanding a playlist.
     *
     * @param conWrapper        The wrapper to be used for getting the SharedPreference.
     *
     * @return true if we are currently loading or expanding a playlist, otherwise false.
     */
    static boolean isLoadingOrExpanding(
            ContextWrapper conWrapper) {

        final PlaylistStatus status = readStatus(conWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Tell if we're either saving or expanding a playlist.
     *
     * @param conWrapper        The wrapper to be used for getting the SharedPreference.
     *
     * @return true if we are currently saving or expanding a playlist, otherwise false.
     */
   static boolean isSavingOrExpanding(
            ContextWrapper conWrapper) {

        final PlaylistStatus status = readStatus(conWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Send a "playlist loaded" Intent notice.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the playlist id is attached; the playlist itself is kept as the current
        // playlist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Send a "playlist not loaded" Intent notice.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status set by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Send a "playlist expanded" Intent notice.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the playlist id is attached; the playlist itself is kept as the current
        // playlist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Send a "playlist saved" Intent notice.
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Send an ERROR Intent notice.<br>
     * An ERROR Intent has an EXTRA_STATUS entry carrying the manager's status
     * and, where given, the filename and the playlist id.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read when the broadcast is sent, so every caller sets it first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Write the status to a SharedPreference.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        
        final SharedPreferences audioServiceSettings =
                getSharedPreferences(
                        PREFERENCES,
                        Context.MODE_PRIVATE);
        if (audioServiceSettings != null) {
            SharedPreferences.Editor editor = audioServiceSettings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call made right afterwards sees
                // the new value. It runs only on the worker thread.
                editor.commit();
            }
        }
    }
}
