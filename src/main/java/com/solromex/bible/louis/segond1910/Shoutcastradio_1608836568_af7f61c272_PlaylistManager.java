/*
 * Runs playlist load, expand and save jobs as queued intents on a background worker, reports each
 * outcome through local broadcasts, and records a PlaylistStatus in private shared preferences. A
 * load reads a file through Playlist.PlaylistLoader and can reject it as stale by age. An expand
 * builds a new playlist from the current one plus string-array resources via
 * Playlist.PlaylistExpander, and may then save it. A save writes the current playlist through a
 * loader. The last loaded or expanded playlist is kept in a static field shared with other
 * classes, and a cancel intent is acted on in onStartCommand by setting flags that the worker
 * checks.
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

public class Shoutcastradio_1608836568_af7f61c272_PlaylistManager extends IntentService {
    /**
     * Names the shared-preferences file that holds the status, and is the prefix of every action
     * and broadcast string below, so receivers must match these exact values.
     */
    private static final String prefs_name = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager";
    private static final String prefs_prefix = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.";

    private static final String action_load = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".action.LOAD";
    /**
     * Extras use a separate, shorter namespace than the actions; senders and receivers must use
     * these same keys.
     */
    private static final String extra_filename = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String extra_max_age = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Used only when a load intent lacks the max-age extra: 24 × 3,600,000 = 86,400,000 ms.
     */
    private static final long default_max_age = 24 * 3600000L; // 24 hours

    private static final String action_expand = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".action.EXPAND";
    private static final String extra_files_res_id = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String extra_titles_res_id = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String extra_descriptions_res_id = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String extra_track_types_res_id = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String extra_save_afterwards = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String action_cancel = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".action.CANCEL";

    private static final String action_save = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".action.SAVE";

    private static final String broadcast_playlist_loaded = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".broadcast.PLAYLIST_LOADED";
    private static final String broadcast_playlist_not_loaded = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String broadcast_playlist_expanded = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".broadcast.PLAYLIST_EXPANDED";
    private static final String broadcast_error = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".broadcast.ERROR";

    private static final String extra_status = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String extra_playlist_id = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Key under prefs_name whose value is a PlaylistStatus name; writeStatus writes it and
     * readStatus parses it.
     */
    private static final String STATUS_PREF = "STATUS";

    /**
     * In-memory copy of the last status set; every broadcast carries its name as the status extra.
     * It is volatile, like the fields below, because onStartCommand and onDestroy run on the main
     * thread while onHandleIntent runs on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced by each load and by each save, so cancellation targets whichever loader was created
     * last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static, so it outlives a service instance and is shared with other classes through
     * getCurrentPlaylist and setCurrentPlaylist; an expand starts from it and a save intent writes
     * it.
     */
    private static Playlist currentPlaylist;

    /**
     * Set by a cancel intent and never reset, so every later load or expand handled by this
     * instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1608836568_af7f61c272_PlaylistManager() {
        super("Shoutcastradio_1608836568_af7f61c272_PlaylistManager");
    }

    /**
     * Builds a load intent with max age 0, which makes loadPlaylist accept the file however old
     * its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.action_load, null, context, Shoutcastradio_1608836568_af7f61c272_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename, filename);
        intent.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_max_age, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader finished without cancel or failure and the age
     * check passed; otherwise it returns null, and onHandleIntent tells these cases apart by
     * loader.isCancelled() or by the status left behind.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before load, so age is measured from the moment the load began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load leaves the status at LOADING and returns null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example with the default max age: a timestamp 30 hours old gives age
                    // 108,000,000 > 86,400,000, so the status becomes STALE and null is returned.
                    // A timestamp in the future (age < 0) also counts as stale, and max_age 0
                    // skips the check entirely.
                    if (max_age > 0 && (age < 0 || age > max_age)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent stores the playlist
                        // in currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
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

    public static String getPrefsPrefix() {
        return prefs_prefix;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Reads the persisted status rather than the instance field, so callers can query it without a
     * service instance. A stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.STATUS_PREF)) {
            status = PlaylistStatus.valueOf(prefs.getString(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here because every broadcast helper below needs it before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone so the file gets written; any other running or pending
        // loader is marked cancelled by setting its state directly. The expander is cancelled in
        // every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (Shoutcastradio_1608836568_af7f61c272_PlaylistManager.action_load.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename);
            // A missing extra falls back to the 24-hour default; createLoadIntent always passes 0.
            long max_age = intent.getLongExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_max_age, Shoutcastradio_1608836568_af7f61c272_PlaylistManager.default_max_age);
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, max_age);
                // Cancellation wins over the result: the cancel flag, a cancelled loader, or an
                // expander cancelled earlier in this instance sends the load to CANCELLED_LOADING
                // even if a playlist came back.
                if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.broadcast_playlist_loaded);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sendBroadcast, so a receiver that calls getCurrentPlaylist
                        // sees the new playlist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename, filename);
                        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_playlist_id, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        // The playlist is null without cancellation; the status extra gives the
                        // reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader
                        // reported failure.
                        Intent broadcast = new Intent();
                        broadcast.setAction(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.broadcast_playlist_not_loaded);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_status, status.name());
                        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                // A null or empty filename is reported as ERROR_LOADING without any file being
                // read.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (Shoutcastradio_1608836568_af7f61c272_PlaylistManager.action_expand.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            // Read once into a local, so the whole expansion works from one playlist even if
            // setCurrentPlaylist is called meanwhile.
            Playlist current = currentPlaylist;
            if (current != null) {
                String id = current.id;
                // Resource ids absent from the intent default to 0, which getStringArray cannot
                // resolve, so it throws Resources.NotFoundException.
                int files_res_id = intent.getIntExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_files_res_id, 0);
                int titles_res_id = intent.getIntExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_titles_res_id, 0);
                int descriptions_res_id = intent.getIntExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_descriptions_res_id, 0);
                int track_types_res_id = intent.getIntExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_track_types_res_id, 0);
                String filename = intent.getStringExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename);
                // Saving needs the flag set and a non-empty filename; a null filename passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                boolean save = !"".equals(filename) && intent.getBooleanExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_save_afterwards, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The new playlist keeps the current id and name and copies author,
                        // description, category and image; its tracks come from the four resource
                        // arrays, which are passed together to addTracks.
                        expander = new Playlist.PlaylistExpander(current.id, current.name);
                        if (expander != null) {
                            String [] files = resources.getStringArray(files_res_id);
                            String [] titles = resources.getStringArray(titles_res_id);
                            String [] descriptions = resources.getStringArray(descriptions_res_id);
                            String [] track_types = resources.getStringArray(track_types_res_id);
                            expander.author = current.author;
                            expander.description = current.description;
                            expander.category = current.category;
                            expander.image = current.image;
                            playlist = expander.addTracks(files, titles, descriptions, track_types).build();
                        }
                    }
                }
                // Checked before the result, so an expansion cancelled from onStartCommand reports
                // CANCELLED_EXPANDING even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist. currentPlaylist is
                    // replaced just below.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.broadcast_playlist_expanded);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_playlist_id, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs inside this same intent, moving the status from EXPANDED
                    // through SAVING to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else {
                // There is no current playlist to expand from, so the error broadcast carries
                // neither a filename nor an id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (Shoutcastradio_1608836568_af7f61c272_PlaylistManager.action_save.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever the static currentPlaylist holds at this moment; a null playlist or
            // filename ends in ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename));
        } else if (Shoutcastradio_1608836568_af7f61c272_PlaylistManager.action_cancel.equals(action)) {
            // The cancellation is handled in onStartCommand
        }
    }

    /**
     * Updates the field and the persisted value together, so the static status queries and the
     * broadcast status extra agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.STATUS_PREF, status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the next step,
                // such as a broadcast, runs.
                editor.commit();
            }
        }
    }

    /**
     * Counts EXPANDING as loading too; isBusy counts SAVING and EXPANDING but not LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The status extra is the current status name, so callers set the reason with setStatus first;
     * filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcast = new Intent();
        broadcast.setAction(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.broadcast_error);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_status, status.name());
        if (filename != null) {
            broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename, filename);
        }
        if (id != null) {
            broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_playlist_id, id);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        // This is the only broadcast whose action is built inline rather than taken from a
        // constant.
        broadcast.setAction(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.prefs_name + ".broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Shoutcastradio_1608836568_af7f61c272_PlaylistManager.extra_filename, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, goes straight to ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field, so a cancel intent can still mark it cancelled,
            // while onDestroy leaves it running as long as the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // fall through to error
                e.printStackTrace();
            }
        }
        // Reached when the inputs are missing or when save throws IOException; a successful save
        // returns earlier.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Shoutcastradio_1608836568_af7f61c272_PlaylistManager.action_cancel.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which repeats the cancellation, except for the
                // loader of a running save.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
