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

// Runs in the background to do the following:
//
// - Load playlists from a file.
// - Save a playlist to a file.
// - Expand a playlist by adding tracks to it.
//
// It broadcasts what it's doing, so that listening activities can follow its progress.
//
public class Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager extends IntentService {

    /**
     * IntentService runs each start request on one worker thread, one at a time and in arrival
     * order; the name given here names that thread.
     */
    public Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager() {
        super("Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager");
    }

    // --Constants--
    private static final String ACTION_LOAD = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "action.LOAD";
    /**
     * All actions and broadcasts share the prefix from getActionPrefix(), so receivers must filter
     * on these full strings.
     */
    private static final String ACTION_EXPAND = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String BROADCAST_PLAYLIST_LOADED = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix() + "broadcast.ERROR";

    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    /**
     * Static, so the playlist outlives this service instance and is shared by every caller of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    // Set once a cancel request has arrived.
    private volatile boolean cancelled;

    // Creates an intent that loads the playlist in the file with the given filename,
    // whatever the age of that file.
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent;

        intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero makes loadPlaylist accept the file whatever its age. Leaving the extra out gives
        // the one-day default read in onHandleIntent instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

        return intent;

    }
    public static String getActionPrefix() {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;

        // The status comes from shared preferences, not the field, so it is still readable after
        // the service has stopped. It stays at whatever was last written.
        playlistStatus = readStatus(contextWrapper);

        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;

        playlistStatus = readStatus(contextWrapper);

        // EXPANDING counts as loading here and as saving in isSaving, because an expand may end
        // with a save.
        return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;

        playlistStatus = readStatus(contextWrapper);

        return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns null if the load is cancelled or fails, if the file is stale or missing, or on an
     * I/O error. On cancel or failure the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {

        Playlist playlist;
        long ageMilliseconds, now;

        playlist = null;
        try {
            loader = new Playlist.PlaylistLoader();
            if (loader != null) {
                // Taken before the read, so the age is measured from when loading started.
                // Example: with a max age of 86,400,000 ms, a file modified 90,000,000 ms earlier
                // is STALE.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    ageMilliseconds = now - loader.timestamp;
                    // A max age of zero or less accepts a file of any age.  Otherwise a file
                    // that is older than the max age, or dated in the future, is not loaded.
                    if ((maxAgeMilliseconds <= 0) || ((ageMilliseconds >= 0) && (ageMilliseconds <= maxAgeMilliseconds))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told before the caller broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {

        SharedPreferences sharedPreferences;
        PlaylistStatus playlistStatus;

        playlistStatus = PlaylistStatus.UNKNOWN;
        // This file name must match the one in saveStatus, or the status is never found.
        sharedPreferences = context.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
            // Get the status that was saved to shared prefs the last time that it was set.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;

    }

    // Sets the current playlist.
    //
    // On Entry:
    // playlist
    //     playlist object that's the current playlist, or null to unset it.
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast,
     * just like an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    private void setStatus(PlaylistStatus status) {

        String statusString;

        // The field is set first because broadcastError reads it to fill EXTRA_STATUS.
        this.status = status;

        statusString = "STATUS";
        saveStatus(statusString, status);
    }

    private void broadcastSaved(String filename) {
        // broadcasts that it has finished saving a playlist.
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = this.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call right after sees the new
                // value. Blocking is acceptable on the worker thread.
                editor.commit();
            }
        }

    }
    private void broadcastError(String filename, String playlistID) {

        Intent broadcastIntent;

        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        // Broadcast the failure intent
        broadcaster.sendBroadcast(broadcastIntent);

    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Get the object that sends broadcasts.  It's used later on to send the broadcasts that
        // say what we've done.
        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {

        // A save in progress is left alone; a load that's still going is cancelled.
        //
        if (status != PlaylistStatus.SAVING) {
            // The loader is cancelled by setting its state directly, which readFile is expected to
            // notice.
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            // Stop the expander if it's still working
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();

    }

    // Runs on the service's worker thread.
    @Override protected void onHandleIntent(Intent intent) {

        String action, fileName, playlistId;
        long maxAgeMilliseconds;
        Playlist playlist = null;
        Playlist sourcePlaylist;
        String[] files, titles, descriptions, trackTypes;
        int filesResId, titlesResId, descriptionsResId, trackTypesResId;
        boolean saveAfterExpanding;
        Resources resources;
        Intent broadcastIntent;

        if (intent != null) {

            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // An intent told us to load in the given playlist file in the background.
                //
                // This is interruptible, so if an intent that says to cancel is sent before it's
                // finished then it will stop when it gets a chance to stop.
                //
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It applies only when
                // the intent carries no max age.
                maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((fileName == null) || ("".equals(fileName))) {
                    // We don't have anything that we can use to get the playlist from
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // Once cancelled is set, it stays true for the life of this service instance.
                    // Every later load in the same instance is then reported as cancelled.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        // Let listeners know whether the playlist was loaded.
                        if (playlist == null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        else {
                            // Use this playlist as the current playlist.
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so that receivers calling
                                // getCurrentPlaylist get this playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                // An intent told us to expand the current playlist in the background.
                //
                // This is interruptible, so if an intent that says to cancel is sent while
                // it's expanding it will stop when it gets a chance to stop.
                //
                // If the caller wants the playlist saved afterwards then it is saved to the
                // given filename.
                //
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on whatever playlist is current, so a load must have completed
                // first.
                sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    playlistId = sourcePlaylist.id;
                    // All four resource ids must be supplied. An id of 0 makes getStringArray
                    // throw Resources.NotFoundException, and nothing here catches it.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfterExpanding = false;
                    // A missing filename is null, which passes this test. A save can then be
                    // requested with a null name, and it ends in ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else {
                        if (sourcePlaylist == null) {
                            playlist = null;
                        }
                        else {
                            resources = this.getResources();
                            if (resources == null) {
                                playlist = null;
                            }
                            else {
                                expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                                if (expander == null) {
                                    playlist = null;
                                }
                                else {
                                    // The tracks to add come from string array resources.
                                    files = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);
                                    // The expanded playlist keeps the settings of the one it's made from.
                                    expander.description = sourcePlaylist.description;
                                    expander.category = sourcePlaylist.category;
                                    expander.author = sourcePlaylist.author;
                                    expander.image = sourcePlaylist.image;
                                    playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Hand the expanded playlist to the audio service.
                            AudioService.onPlaylistExpanded(playlist);
                            // Let listeners know that we have expanded a playlist.
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the current one before listeners
                                // hear of it and before the save below.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                            // Now the expanded playlist can be saved out
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the filename is checked. savePlaylist then moves it to
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }

        }

    }

    /**
     * Runs on the main thread as soon as the intent is delivered, so a cancel takes effect while
     * the worker is still busy with earlier intents.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // We're not allowed to continue, so we stop this service.
                stopSelf();
            }
        }

        // The superclass call still queues the intent for onHandleIntent, where a cancel does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
