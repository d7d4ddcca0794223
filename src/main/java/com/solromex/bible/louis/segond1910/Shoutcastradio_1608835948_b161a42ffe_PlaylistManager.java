/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent picks a branch by action: loading
 * goes through loadPlaylist, expanding builds a new playlist from the current one plus
 * string-array resources, and saving goes through savePlaylist. Every state change passes through
 * updateStatus, which keeps the status field and a shared-preferences copy in step, so the static
 * isLoading, isExpanding and isSaving checks can read progress from any context. The static
 * lastPlaylist holds the latest loaded or expanded playlist and is the input for expanding and
 * saving.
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

public class Shoutcastradio_1608835948_b161a42ffe_PlaylistManager
    extends IntentService
{
    /**
     * Action strings select the branch in onHandleIntent; ACTION_CANCEL is acted on in
     * onStartCommand, and onHandleIntent ignores it.
     */
    private static final String ACTION_LOAD =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.CANCEL";

    /**
     * Extra keys used both in request intents and in the result broadcasts.
     */
    private static final String EXTRA_FILENAME =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the private preferences file that keeps the status under the STATUS key, so the
     * status outlives the service instance and can be read without a running service.
     */
    private static final String PREFS =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Broadcast actions sent through LocalBroadcastManager; each broadcast built below also
     * carries CATEGORY_DEFAULT.
     */
    private static final class Broadcast
    {
        static final String ERROR =
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.ERROR";
        static final String PLAYLIST_SAVED =
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_SAVED";
        static final String PLAYLIST_LOADED =
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_LOADED";
        static final String PLAYLIST_NOT_LOADED =
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        static final String PLAYLIST_EXPANDED =
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    }

    /**
     * Shared by all instances. A successful uncancelled load, a successful expand, or
     * setCurrentPlaylist writes it; expand and save read it.
     */
    private static Playlist lastPlaylist;

    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;


    /**
     * In-memory copy of the stored status; it supplies the EXTRA_STATUS value in error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status;

    /**
     * Replaced on each load or save, so onStartCommand and onDestroy can mark the current one
     * cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistExpander playlistExpander;


    /**
     * Sends a max age of 0, which turns off the staleness check in loadPlaylist; a load intent
     * without this extra would default to one day (86400000 ms).
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    /**
     * Returns the prefix shared by this class's action and broadcast strings, including the
     * trailing dot.
     */
    public static String getNamePrefix()
    {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.";
    }

    /**
     * Loads the named playlist synchronously. It returns null when the loader is cancelled or
     * fails, when the file is missing, when reading throws, or when the playlist is stale;
     * otherwise the playlist is also handed to AudioService before the caller broadcasts it. A
     * positive maxAgeMillis enables the age check, and 0 or less accepts any age. The time is
     * taken before load(), so the time spent loading is not counted in the age.
     */
    private Playlist loadPlaylist(String name, long maxAgeMillis)
    {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null)
        {
            try
            {
                long now = System.currentTimeMillis();

                playlistLoader.load(this, name);

                // A cancelled or failed load sets no status here, so the status stays LOADING from
                // onHandleIntent and null is returned.
                if (false == playlistLoader.isCancelled() && false == playlistLoader.hasFailed())
                {
                    // An age below zero means the stored creation time is later than now, and it
                    // counts as stale too. With a max age of 86400000 and a playlist created
                    // 90000000 ms before now, the playlist is rejected.
                    long age = now - playlistLoader.timestamp;
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                    {
                        updateStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = playlistLoader.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file is not logged; the caller then sends PLAYLIST_NOT_LOADED with
                // NOT_FOUND in EXTRA_STATUS.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Writes the playlist to filename and sends PLAYLIST_SAVED. A null playlist, a null or empty
     * name, or an IOException during writing sets ERROR_SAVING and sends ERROR with the filename
     * instead.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename) == true)
        {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);

        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null)
        {
            try
            {
                playlistLoader.save(this, filename);

                updateStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                // Returning here keeps a successful save from reaching the shared error code
                // below, which the IOException path falls through to.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the preference are set together on every change, so the broadcast extras and
     * readStatus agree.
     */
    private void updateStatus(PlaylistStatus status)
    {
        this.status = status;
        storeStatus(STATUS, status);
    }

    /**
     * The current status name is always included, so receivers tell failure kinds apart by
     * EXTRA_STATUS; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();

        intent.setAction(Broadcast.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null
        )
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null
        )
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(Broadcast.PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the new status is stored before the worker thread moves
     * on.
     */
    private void storeStatus(String key, PlaylistStatus status)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null)
            {
                prefEditor.putString(key, status.name());
                prefEditor.commit();
            }
        }
    }


    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
     * if the stored string matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(STATUS))
        {
            status = PlaylistStatus.valueOf(pref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return lastPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        lastPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as both loading and saving, so isLoading and isSaving are both true while
     * an expand runs.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The simple class name becomes the worker thread's name. The status starts as UNKNOWN in
     * memory only, and the stored preference is left as it was.
     */
    public Shoutcastradio_1608835948_b161a42ffe_PlaylistManager()
    {
        super(Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.class.getSimpleName());

        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // LocalBroadcastManager keeps these broadcasts inside the app's own process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running or pending loader is marked cancelled unless the status is SAVING, in which case
     * it is left alone; a running or pending expander is cancelled in either case.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING)
        {
            if (playlistLoader != null
                &&
                (playlistLoader.isRunning() || playlistLoader.isPending())
            )
            {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }


        if (playlistExpander != null
            &&
            (playlistExpander.isRunning() || playlistExpander.isPending())
        )
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action) == true)
            {
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Without this extra, files older than one day (86400000 ms) count as stale;
                // createLoadIntent always sends 0 instead.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                86400000L);
                // A missing or empty name fails at once with ERROR_LOADING, before any loader is
                // created.
                if (filename == null
                    ||
                    "".equals(filename) == true
                )
                {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Cancellation takes precedence over the result. Even a loaded playlist is then
                // neither stored nor broadcast, and ERROR is sent with CANCELLED_LOADING, although
                // loadPlaylist has already passed that playlist to AudioService.
                if (cancelled == true
                    ||
                    (playlistLoader != null && playlistLoader.isCancelled() == true)
                    ||
                    (playlistExpander != null && playlistExpander.isCancelled() == true)
                )
                {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    if (playlist != null)
                    {
                        if (null != playlist)
                        {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(Broadcast.PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // lastPlaylist is replaced only by a successful, uncancelled load.
                            lastPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // A null result without cancellation means the load did not succeed.
                        // EXTRA_STATUS carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when
                        // the loader itself reported a failure.
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(Broadcast.PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                }
            }
            else if (ACTION_EXPAND.equals(action) == true)
            {
                updateStatus(PlaylistStatus.EXPANDING);

                // Expanding needs a current playlist from an earlier load, expand or
                // setCurrentPlaylist.
                final Playlist baseList = getCurrentPlaylist();
                if (baseList == null)
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String baseListId = baseList.id;

                // An absent resource extra yields id 0, which getStringArray below cannot resolve;
                // it throws Resources.NotFoundException, and nothing here catches it.
                final int tracksResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int tracksTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int tracksDescsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int tracksTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty name turns saving off. A null name with the flag set still reaches
                // savePlaylist, which rejects it with ERROR_SAVING and sends ERROR.
                final boolean doSave = (!"".equals(filename) &&
                                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                Playlist expandedPlaylist = null;

                // A cancel that arrived before this point stops the expand before any resources
                // are read.
                if (cancelled == true)
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseList.id);
                    return;
                }
                else if (baseList != null)
                {
                    Resources res = getResources();
                    if (res != null)
                    {
                        // The expander takes the id and title from the base list, and the lines
                        // below copy its description, author, category and image. The four arrays
                        // are passed to addTracks in matching order.
                        playlistExpander = new Playlist.PlaylistExpander(baseList.id, baseList.title);
                        if (playlistExpander != null)
                        {
                            String[] files = res.getStringArray(tracksResId);
                            String[] titles = res.getStringArray(tracksTitlesResId);
                            String[] descs = res.getStringArray(tracksDescsResId);
                            String[] types = res.getStringArray(tracksTypesResId);

                            playlistExpander.description = baseList.description;
                            playlistExpander.author = baseList.author;
                            playlistExpander.category = baseList.category;
                            playlistExpander.image = baseList.image;

                            expandedPlaylist = playlistExpander.addTracks(files, titles, descs, types).build();
                        }
                    }
                }

                // A cancel during building takes precedence even if build() returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled() == true)
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseListId);
                    return;
                }


                if (expandedPlaylist != null)
                {
                    // Order on success: status EXPANDED, then AudioService is told, then
                    // lastPlaylist is set, then the broadcast is sent, then the optional save
                    // runs.
                    updateStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null)
                    {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(Broadcast.PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // lastPlaylist is set before the broadcast, so a receiver that calls
                        // getCurrentPlaylist sees the expanded list.
                        lastPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // The save runs after PLAYLIST_EXPANDED, so its own PLAYLIST_SAVED or ERROR
                    // broadcast follows that one.
                    if (doSave == true)
                    {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, baseListId);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action) == true)
            {
                // SAVING is set here and again inside savePlaylist once its input checks pass. The
                // data saved is the static current playlist; only the name comes from the intent.
                updateStatus(PlaylistStatus.SAVING);

                String name = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(getCurrentPlaylist(), name);
            }
            else if (ACTION_CANCEL.equals(action) == true)
            {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the superclass queues it, so a cancel
     * reaches work that is already running on the worker thread. A cancel sets the flag, marks the
     * current loader cancelled, cancels the expander and calls stopSelf. The cancel intent is
     * still passed on to the superclass and later reaches onHandleIntent, which does nothing with
     * it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if (ACTION_CANCEL.equals(intent.getAction()) == true)
            {
                cancelled = true;

                if (playlistLoader != null)
                {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
