/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A caller starts the service with a
 * LOAD, EXPAND, SAVE or CANCEL action, and onHandleIntent dispatches on it. Every step writes its
 * PlaylistStatus to a volatile field and to a shared-preferences file, so the static helpers such
 * as isLoading can read progress without a service instance. The static lastPlaylist links the
 * steps: LOAD stores its result there, EXPAND expands it and replaces it, and SAVE writes it out.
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

public class Shoutcastradio_1608836456_25b4361ef6_PlaylistManager extends IntentService {

    /**
     * Ends in a dot so action and broadcast names can be appended directly; the extras below use a
     * different prefix, so senders must use these constants rather than build names.
     */
    public static final String PACKAGE_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.";
    /**
     * The status preferences file is named by the prefix without its trailing dot.
     */
    public static final String STATUS_PREFS_FILENAME =  PACKAGE_PREFIX.substring(0, PACKAGE_PREFIX.length()-1);

    public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";

    public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";

    public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";

    public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

    public static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Read only by EXPAND, and a save happens only when the request also carries a non-empty
     * filename.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * A value of 0 or less accepts a saved playlist of any age; LOAD falls back to 86400000 ms
     * when the extra is absent.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    /**
     * In-memory copy of the last status written by setStatus; error and not-loaded broadcasts send
     * its name.
     */
    private volatile PlaylistStatus status= PlaylistStatus.UNKNOWN;

    /**
     * Volatile because onStartCommand cancels these on the main thread while onHandleIntent may be
     * using them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so the playlist outlives a service instance that stops between requests, as long as
     * the process lives.
     */
    private static Playlist lastPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set only by a CANCEL request and never cleared, so every later request on this instance
     * reports cancellation.
     */
    private volatile boolean cancelled;


    public Shoutcastradio_1608836456_25b4361ef6_PlaylistManager() {
        super("Shoutcastradio_1608836456_25b4361ef6_PlaylistManager");
    }

    /**
     * Sets the maximum age to 0, so loadPlaylist accepts the file whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or throws; the status
     * is set in the last three cases, while a cancelled or failed load leaves the status the
     * caller set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus newStatus;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load, so the age is measured from the start of the request.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age= now - loader.timestamp;
                    // With a limit of 86400000 and a timestamp 1000 ms before now, the age is 1000
                    // and the playlist is FRESH; a timestamp after now gives a negative age and
                    // counts as STALE.
                    if (maxAgeMillis<=0 || age>=0 && age<=maxAgeMillis) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent broadcasts the result.
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
                // Returning inside the try means the status update after the catch blocks only
                // runs when an exception was caught.
                return playlist;
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from other read errors.
                newStatus= PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus= PlaylistStatus.ERROR_LOADING;
            }
            setStatus(newStatus);
        }
        return playlist;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast
     * without writing anything.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist==null || filename==null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the loader field so onDestroy can see it; onDestroy leaves it alone while the
        // status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            // SAVED is set only after save returns without an exception.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes to both the field and the preferences file.
     */
    private void setStatus(PlaylistStatus status) {
        this.status= status;
        saveStatus("STATUS", status);
    }

    /**
     * Returns UNKNOWN when the file holds no STATUS key, otherwise the stored enum name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status= PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(STATUS_PREFS_FILENAME, 0);
        if (settings!=null && settings.contains("STATUS"))
            status= PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus call right after setStatus returns sees the new
     * value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings;
        settings = getSharedPreferences(STATUS_PREFS_FILENAME, 0);
        if (settings != null) {
            SharedPreferences.Editor editor;
            editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status; the filename and playlist id are added only when they are not
     * null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null)
            intent.putExtra(Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status= readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, since an EXPAND request can end in savePlaylist.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status= readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so they work only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled unless a save is in progress; an active
        // expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so readers see progress at
                // once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // The result is checked for cancellation before success, so a cancel that
                    // arrives during the load wins even if a playlist was returned.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            ||(expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored so that later EXPAND and SAVE requests act on this playlist.
                            lastPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on a playlist already stored by LOAD or setLastPlaylist.
                Playlist fileStubs= lastPlaylist;
                if (fileStubs == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = fileStubs.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename= intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // The cancel flag is checked once before building; the return skips the build
                    // and every broadcast after it.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fileStubs.id);
                        return;
                    } else {
                        if (fileStubs != null) {
                            Resources resources= getResources();
                            if (resources != null) {
                                // The stub's id, title, author, description, category and image
                                // are copied, and the four resource arrays supply the tracks in
                                // the order files, titles, descriptions and track types.
                                expander = new Playlist.PlaylistExpander(fileStubs.id, fileStubs.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.author = fileStubs.author;
                                    expander.description = fileStubs.description;
                                    expander.category = fileStubs.category;
                                    expander.image = fileStubs.image;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked after the build, so a cancel that arrives while tracks are being
                    // added takes precedence over the built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist!=null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first, then lastPlaylist is replaced by the
                            // expanded playlist and listeners are told its id.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                lastPlaylist = expandedPlaylist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // The save runs on the same worker thread, so the status goes from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (save)
                                savePlaylist(expandedPlaylist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null lastPlaylist or filename turns into ERROR_SAVING inside savePlaylist.
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
     * request that is already running. The CANCEL intent is still passed to super, and its branch
     * in onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled= true;
            if (loader != null)
                loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // onDestroy repeats the cancellation on any loader or expander that is still pending
            // or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
