/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast named with getActionPrefix(). Every step
 * records its progress through setStatus, which writes both the volatile status field and a
 * private SharedPreferences entry, so static helpers such as isLoadingOrExpanding can query
 * progress from other components without a service instance. The static currentPlaylist is
 * replaced by a successful LOAD or EXPAND and is read by EXPAND and SAVE, so those two need an
 * earlier successful LOAD or a setCurrentPlaylist call. CANCEL is handled in onStartCommand on the
 * main thread, where it flags the running loader or expander, because a queued intent reaches
 * onHandleIntent only after the current job ends.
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

public class Shoutcastradio_1608837752_f785a6b48c_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives any single service instance for as long as the process lives and is
     * shared with callers of getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * cancel work, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only onStartCommand sets this, and nothing resets it, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1608837752_f785a6b48c_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Shoutcastradio_1608837752_f785a6b48c_PlaylistManager");
    }

    /**
     * A null playlist or a null or empty filename ends at ERROR_SAVING with an error broadcast and
     * no file access; otherwise the status goes SAVING and then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist plist, String filename) {
        if (plist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Storing the saver in the shared loader field lets CANCEL mark it cancelled, while
        // onDestroy leaves it alone as long as status is SAVING.
        Playlist.PlaylistLoader ploader = (loader = new Playlist.PlaylistLoader(plist));
        if (ploader == null) return;
        try {
            ploader.save(this, filename);
        }
        catch (IOException exc) {
            exc.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
    }

    /**
     * commit() writes synchronously, so once this returns, readStatus in any component sees the
     * new value.
     */
    private void setStatus(PlaylistStatus stat) {
        this.status = stat;
        saveStatus("STATUS", stat);
    }

    private void saveStatus(String key, PlaylistStatus stat) {
        // This preferences name must match the one in readStatus, or the static status queries
        // would always report UNKNOWN.
        SharedPreferences settings = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, stat.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no STATUS key exists yet; setStatus stores stat.name(), so valueOf maps
     * the string back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS"))
            retval = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return retval;
    }

    /**
     * Returns null unless the load neither failed nor was cancelled and the saved timestamp is
     * within maxAgeMillisec. For example, with the default 86400000 and a file saved 90000000 ms
     * before loadStarted, age exceeds the limit, the status becomes STALE and null is returned. A
     * value of zero or less skips the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        Playlist plist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before loading, so age is measured from when the request
                // began and not from when reading finished.
                long savedAt, loadStarted = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    savedAt = loader.timestamp;
                    long age = loadStarted - savedAt;
                    // A negative age, meaning a timestamp later than loadStarted, also counts as
                    // STALE when an age limit applies.
                    if (maxAgeMillisec <= 0 || (age >= 0 && age <= maxAgeMillisec)) {
                        plist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // replaces currentPlaylist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(plist);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException exc) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return plist;
    }

    /**
     * The extra carries the current status name, so receivers can tell which failure or
     * cancellation occurred; the filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Shared by the incoming action names and the outgoing broadcast names, so receivers must
     * register for this prefix plus "broadcast.X".
     */
    public static String getActionPrefix() {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.";
    }

    /**
     * MAX_AGE_MILLISECS of 0 disables the age check in loadPlaylist. An intent built without this
     * extra falls back to 86400000 in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent iLoad = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.class);
        iLoad.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
        iLoad.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return iLoad;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist plist) {
        currentPlaylist = plist;
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any
     * component whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // broadcastManager is set here, and IntentService runs onCreate before any onStartCommand
        // or onHandleIntent that broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a CANCEL reaches the loader or expander while the
        // worker thread is still busy. super is still called, which also queues the CANCEL intent,
        // and onHandleIntent then ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is still pending or running is cancelled unless a save is in progress, so
        // destroying the service does not cut off a save. The expander is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // A missing or empty filename ends at ERROR_LOADING before any loader is created.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
                long maxAgeMillisec = intent.getLongExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Cancellation takes priority over a null result, and a null result takes priority
                // over success. A null result covers NOT_FOUND, STALE and ERROR_LOADING, and also
                // a failed load that left the status at LOADING; all of these are sent as
                // PLAYLIST_NOT_LOADED carrying that status, not as broadcast.ERROR.
                Playlist plist = loadPlaylist(filename, maxAgeMillisec);

                // Handle cancellation
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (plist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
                else {
                    if (plist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before sending, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = plist;
                        broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", plist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                // EXPAND builds on currentPlaylist; if nothing has been loaded or set, it ends at
                // ERROR_EXPANDING with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist plist = currentPlaylist;
                if (plist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String plistId = plist.id;
                Playlist expandedPlaylist = null;
                // Each of the four resource ids defaults to 0, which is never a valid resource id,
                // so all four must be supplied for getStringArray to succeed.
                int filesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String newFilename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
                // Saving happens only when SAVE_AFTER_EXPANDING is true and the filename is not
                // empty; a null filename passes this check, and savePlaylist then reports
                // ERROR_SAVING.
                boolean savePlaylist = (!"".equals(newFilename)) && intent.getBooleanExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plist.id);
                    return;
                } else if (plist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander is kept in the field so that a CANCEL arriving during
                        // addTracks or build can reach it. The source playlist's metadata is
                        // copied over, and the four arrays are passed in a fixed order.
                        expander = new Playlist.PlaylistExpander(
                                plist.id, plist.title);
                        if (expander != null) {
                            String files[] = res.getStringArray(filesResId);
                            String titles[] = res.getStringArray(titlesResId);
                            String descriptions[] = res.getStringArray(descriptionsResId);
                            String types[] = res.getStringArray(trackTypesResId);
                            expander.author = plist.author;
                            expander.description = plist.description;
                            expander.category = plist.category;
                            expander.image = plist.image;
                            expandedPlaylist =
                                    expander.addTracks(files, titles, descriptions, types).build();
                        }
                    }
                }

                // Handle cancellation
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plistId);
                } else if (expandedPlaylist != null) {
                    // The status becomes EXPANDED, and AudioService is told, before
                    // currentPlaylist is replaced and PLAYLIST_EXPANDED is sent. When saving
                    // follows, the status then moves on to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    if (savePlaylist) savePlaylist(expandedPlaylist, newFilename);
                } else {
                    // This is reached when getResources returned null or build produced no
                    // playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plistId);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist or a missing
                // filename ends at ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME"));
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
}
