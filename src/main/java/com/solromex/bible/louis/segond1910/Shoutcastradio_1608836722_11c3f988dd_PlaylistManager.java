/*
 * Runs playlist loading, expanding and saving one request at a time on the worker thread of an
 * IntentService, driven by intents whose action names start with ACTION_BASE. Each step records
 * its progress through setStatus, which keeps the status both in a field and in private shared
 * preferences, so the static isLoading, isSaving and isExpanding checks can answer from any
 * context. Results go out as local broadcasts and, for loads and expansions, to AudioService. The
 * playlist is kept in a static field that an expansion reads and replaces. A cancel request is
 * acted on in onStartCommand, which sets volatile flags that the worker checks after each step.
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

public class Shoutcastradio_1608836722_11c3f988dd_PlaylistManager extends IntentService {
    /**
     * Prefix of every action name; getActionPrefix returns it as well.
     */
    public static final String ACTION_BASE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    /**
     * Extra keys read from request intents; the filename, status and playlist id keys are also put
     * on outgoing broadcasts.
     */
    public static final String ARG_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    public static final String ARG_FILES_RES_ID = 
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    public static final String ARG_TITLES_RES_ID = 
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    public static final String ARG_DESCRIPTIONS_RES_ID = 
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String ARG_TRACK_TYPES_RES_ID = 
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String ARG_SAVE_AFTER_EXPANDING = 
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String ARG_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = 
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    public static final String ARG_MAX_AGE_MILLISECS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These broadcasts are sent only through LocalBroadcastManager, so only receivers registered
     * in the same process get them.
     */
    public static final String BROADCAST_BASE = 
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    /**
     * Private preferences file holding the status under PREF_STATUS; it outlives the service, so
     * readStatus returns the last status written even after the service is gone.
     */
    private static final String PREFERENCES_NAME =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, used when a load intent carries no max-age
     * extra.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MSECS = 24 * 60 * 60 * 1000;
    /**
     * Static, so it lasts across service instances and is what static callers read; it is set by a
     * successful load, by an expansion or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these helpers on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Last status set on this instance; broadcastError and the not-loaded broadcast report its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true here, by a cancel intent; the worker checks it after a load and before
     * an expansion starts.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;
    
    public Shoutcastradio_1608836722_11c3f988dd_PlaylistManager() {
        super("Shoutcastradio_1608836722_11c3f988dd_PlaylistManager");
    }
    
    /**
     * Builds an explicit LOAD intent whose max age of 0 makes loadPlaylist accept the saved
     * playlist however old it is, instead of the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.class);
        result.putExtra(ARG_FILENAME, filename);
        result.putExtra(ARG_MAX_AGE_MILLISECS, 0L);
        return result;
    }
    
    /**
     * Returns the playlist only if loading was neither cancelled nor failed and the data is young
     * enough, else null. The status left behind says why, except on cancel or a failure without an
     * exception, where it stays at what the caller set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        long start = 0;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Age is measured from when loading began, not from when it ended.
                start = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with the 86,400,000 ms limit, a timestamp 90,000,000 ms before
                    // start gives STALE and null; a timestamp after start gives a negative age,
                    // also STALE unless the limit is 0 or below.
                    long ageMillis = start - loader.timestamp;
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }                    
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Static so any component can check progress without the service instance; returns UNKNOWN
     * when nothing is stored yet, and otherwise parses the enum name written by persistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result; 
    }
    
    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE then work on.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
    
    /**
     * Needs a non-null playlist and a non-empty filename. Without them, or on any IOException, it
     * ends in ERROR_SAVING with an error broadcast naming the filename; on success it ends in
     * SAVED with a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist for writing; since status is SAVING, onDestroy
            // leaves it alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    if (false) {
                        // keeps the IOException handlers valid for the compiler
                        throw (IOException) null;
                    }
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Updates the field and the stored preference together, so readStatus in other components sees
     * every transition.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ARG_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);        
    }

    /**
     * commit writes synchronously, so the stored value is in place before onHandleIntent takes its
     * next step.
     */
    private void persistStatus(String name, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so a receiver can tell which stage failed; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ARG_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(ARG_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);        
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both checks are true for the
     * whole of an expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result path sends through this manager, so it has to exist before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled, so a playlist being written can finish; a running
        // load or expansion is cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading is true from the
                // start of the request.
                setStatus(PlaylistStatus.LOADING);
                Playlist result = null;
                String filename = intent.getStringExtra(ARG_FILENAME);
                // Falls back to one day when the extra is absent; createLoadIntent always sets 0.
                long maxAgeMillis = intent.getLongExtra(ARG_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MSECS);
                if ((filename != null) && !"".equals(filename)) {
                    result = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation takes precedence over any result: even a loaded playlist is
                    // then neither stored nor broadcast, and CANCELLED_LOADING is reported.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                                     ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (result != null) {
                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so
                            // receivers can read it through getCurrentPlaylist.
                            currentPlaylist = result;
                            broadcastIntent.putExtra(ARG_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Reached for stale, not found, I/O error or a silent loader failure;
                        // ARG_STATUS tells receivers which.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(ARG_STATUS, status.name());
                        broadcastIntent.putExtra(ARG_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // A null or empty filename fails at once, without touching the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist result = null;
                // Expansion works on the shared playlist; if none is set, it ends in
                // ERROR_EXPANDING with no id in the broadcast.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    int trackTypesResId = 0;
                    String filename = null;
                    boolean saveAfterExpanding = false;
                    // Each id must name a string-array resource, because getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, such as the default 0.
                    filesResId = intent.getIntExtra(ARG_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(ARG_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(ARG_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(ARG_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(ARG_FILENAME);
                    // A null filename passes this test, so a save may still be requested and will
                    // then end in ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(ARG_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            String[] files = null;
                            String[] titles = null;
                            String[] descriptions = null;
                            String[] trackTypes = null;
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.image = playlist.image;                                
                                // The arrays are passed in the order files, titles, descriptions,
                                // track types; the built playlist keeps the id, title,
                                // description, author, category and image of the one it expands.
                                result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander can be cancelled from onStartCommand while it builds; that
                    // outcome takes precedence over a result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist;
                        // currentPlaylist is replaced by the expanded result just below.
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the expanded broadcast on the same thread, moving
                        // status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, filename);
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
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Writes whichever playlist is current, whether loaded or expanded.
                savePlaylist(currentPlaylist, intent.getStringExtra(ARG_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag and both helpers are marked cancelled; stopSelf then ends the service,
                // which runs onDestroy.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on to the queue, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
