/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread,
 * and reports each outcome as a LocalBroadcastManager broadcast. Each step's status is kept in a
 * volatile field and also committed to SharedPreferences, so other components can query it through
 * readStatus and the isLoading/isSaving/isExpanding helpers without binding to the service. A
 * successful load or expand stores its result in the static sharedPlaylist, and later save and
 * expand requests read from that field. Cancel requests are intercepted in onStartCommand on the
 * main thread, which sets flags and cancels the loader or expander that the worker thread is
 * using.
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

public class Shoutcastradio_1608837247_843116d394_PlaylistManager extends IntentService {

    /**
     * Action strings pick the branch in onHandleIntent; ACTION_CANCEL does its real work in
     * onStartCommand before it is queued.
     */
    private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.CANCEL";

    /**
     * The four *_RES_ID extras name string-array resources for expansion and read as 0 when
     * absent, so an expand intent must carry all of them.
     */
    private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The last status name is stored under STATUS_PREFS_KEY in this preferences file, so readers
     * outside this service instance can see it.
     */
    public static final String STATUS_PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager";
    public static final String STATUS_PREFS_KEY = "STATUS";

    private static final String BROADCAST_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

    private LocalBroadcastManager broadcaster;

    /**
     * Static so the playlist outlives each IntentService instance; written by successful load and
     * expand and by setSharedPlaylist, read by save and expand.
     */
    private static Playlist sharedPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * reads and writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ACTION_CANCEL sets this, and the shown code never clears it, so any later load or
     * expand handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    public static String getKeyPrefix() {
        return STATUS_PREFS_NAME + ".";
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * A max age of 0 means loadPlaylist accepts the stored playlist however old it is; an intent
     * without this extra would instead get the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, ctx,
                Shoutcastradio_1608837247_843116d394_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return i;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus mgrStatus = readStatus(ctx);
        return (mgrStatus == PlaylistStatus.EXPANDING);
    }
    /**
     * EXPANDING also counts as loading, and as saving in isSaving below, because an expand can end
     * by saving the expanded playlist.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus mgrStatus = readStatus(ctx);
        return (mgrStatus == PlaylistStatus.LOADING ||
                mgrStatus == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus mgrStatus = readStatus(ctx);
        return (mgrStatus == PlaylistStatus.SAVING ||
                mgrStatus == PlaylistStatus.EXPANDING);
    }
    /**
     * Returns UNKNOWN when no status has been stored yet. The value is read from preferences, so
     * it shows the last committed status even after the service has stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(
                STATUS_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREFS_KEY)) {
                stat = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return stat;
    }
    /**
     * commit() writes synchronously, so a readStatus call made right after this returns sees the
     * new value.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(
                STATUS_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    /**
     * Keeps the in-memory status (used in broadcast extras and by onDestroy) in step with the
     * persisted copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_PREFS_KEY, status);
    }
    /**
     * The current status name lets receivers tell failure kinds apart; filename and id are added
     * only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }
    /**
     * Returns a playlist only when its stored timestamp is within maxAgeMS of the load start. For
     * example, maxAgeMS 86,400,000 and a timestamp 3,600,000 ms earlier give age 3,600,000, which
     * is accepted (FRESH). A timestamp later than start gives a negative age, which counts as
     * STALE unless maxAgeMS is 0 or less. A cancelled or failed load returns null and leaves the
     * status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {
        Playlist playlist = null;
        // Stored in the field before load() runs, so onStartCommand and onDestroy can cancel it
        // while the read is in progress.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long start = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // cancelled or failed while opening: nothing to read
                } else {
                    long ageMillis = start - loader.timestamp;
                    if (maxAgeMS <= 0 ||
                            (ageMillis >= 0 && ageMillis <= maxAgeMS)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the new playlist before the caller sends its
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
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
        return playlist;
    }
    /**
     * A null playlist, or a null or empty filename, fails straight away with ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The wrapping loader goes into the shared field. onDestroy leaves it alone while the
            // status is SAVING, so destroying the service does not cancel a save in progress.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    public Shoutcastradio_1608837247_843116d394_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Shoutcastradio_1608837247_843116d394_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses broadcaster, so it must be set here before any intent is
        // handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled here; a pending or running load is marked
        // CANCELLED, and any active expander is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        String filename;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the age limit is one day: 24*60*60*1000 = 86,400,000 ms.
                long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxage);
                    // Any of three cancel signals turns the result into CANCELLED_LOADING, even if
                    // a playlist was read: the service flag, the loader's own state, or the
                    // expander's.
                    if (!cancelled && (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // sharedPlaylist is replaced before the broadcast, so a receiver
                                // that calls getSharedPlaylist gets the new playlist.
                                sharedPlaylist = playlist;
                                i.putExtra(EXTRA_FILENAME, filename);
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(i);
                            }
                        } else {
                            // The NOT_LOADED broadcast carries the status loadPlaylist left
                            // behind, such as STALE or NOT_FOUND, so receivers can tell why.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(i);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever sharedPlaylist holds at this moment, which may be null and then
                // gives ERROR_SAVING.
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot, so a change to the static field during the build does not
                // affect this expand.
                Playlist pl = sharedPlaylist;
                if (pl != null) {
                    final String plid;
                    Playlist expanded = null;
                    plid = pl.id;
                    final int files_res_id =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int desc_res_id =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int ttypes_res_id =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string is rejected here. A missing (null) filename with the
                    // flag set still attempts a save, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveWhenExpanded =
                            !"".equals(filename) && intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before reading resources, so work is skipped when a cancel has
                    // already arrived.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    } else if (pl != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander copies id, title, author, image, description and
                            // category from the current playlist, then receives the four parallel
                            // resource arrays.
                            expander = new Playlist.PlaylistExpander(pl.id,
                                    pl.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(desc_res_id);
                                String[] ttypes = res.getStringArray(ttypes_res_id);
                                expander.author = pl.author;
                                expander.image = pl.image;
                                expander.description = pl.description;
                                expander.category = pl.category;
                                expanded = expander.addTracks(files, titles, descriptions, ttypes).build();
                            }
                        }
                    }

                    // A cancel during the build takes precedence over any result, so expanded is
                    // discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plid);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later
                            // ACTION_SAVE writes the expanded version.
                            sharedPlaylist = expanded;
                            i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcaster.sendBroadcast(i);
                        }
                        // This save runs after the EXPANDED broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveWhenExpanded) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plid);
                    }
                } else {
                    // With no shared playlist to expand, the error broadcast carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches work
        // already running on the worker thread. stopSelf() then asks the service to stop, which
        // leads to onDestroy.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // The cancel intent is still handed to IntentService and queued; onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
