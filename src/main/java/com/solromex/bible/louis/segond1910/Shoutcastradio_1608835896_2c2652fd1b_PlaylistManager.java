/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each request moves a status through setStatus,
 * which keeps it in a volatile field for the broadcasts and commits it to shared preferences, so
 * the static getStatus and is… checks can read the latest step from any context. A loaded or
 * expanded playlist becomes the static current playlist, which a later expand or save request
 * reads. A cancel request is handled in onStartCommand on the main thread, where it flags the
 * running loader or expander.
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

public class Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager extends IntentService
{

    /**
     * Shared by every instance and by static callers; it is set after a successful load or expand
     * and read by expand and save requests, so an expand needs an earlier load or
     * setCurrentPlaylist call.
     */
    private static	Playlist						currentPlaylist			= null;
    private			LocalBroadcastManager			broadcastManager		= null;
    /**
     * These fields are volatile because the worker thread in onHandleIntent writes them while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile Playlist.PlaylistLoader		loader					= null;
    private volatile Playlist.PlaylistExpander		expander				= null;
    /**
     * Set only by a cancel request and never cleared, so once set, every later load or expand
     * handled by this same service instance ends as cancelled.
     */
    private volatile boolean						cancelled				= false;
    /**
     * Latest status of this instance; broadcastError and the not-loaded broadcast send its name,
     * while other contexts read the persisted copy instead.
     */
    private volatile PlaylistStatus					status					= PlaylistStatus.UNKNOWN;

    private static final String P	= "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.";
    /**
     * Extras use this prefix rather than P, so senders and receivers must build extra keys from
     * these constants, not from PREFIX.
     */
    private static final String EXTRA_PREFIX	= "com.solromex.bible.louis.segond1910.PlaylistManager.";

    public static final String	PREFIX								= P;
    private static final String	PREFS_NAME							= "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager";
    private static final String	ACTION_CANCEL						= P + "action.CANCEL";
    private static final String	ACTION_EXPAND						= P + "action.EXPAND";
    private static final String	ACTION_LOAD							= P + "action.LOAD";
    private static final String	ACTION_SAVE							= P + "action.SAVE";
    private static final String	BROADCAST_EXPANDED					= P + "broadcast.PLAYLIST_EXPANDED";
    private static final String	BROADCAST_LOADED					= P + "broadcast.PLAYLIST_LOADED";
    private static final String	BROADCAST_NOT_LOADED				= P + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String	BROADCAST_SAVED						= P + "broadcast.PLAYLIST_SAVED";
    public static final String	BROADCAST_ERROR						= P + "broadcast.ERROR";
    public static final String	EXTRA_PLAYLIST_ID					= EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String	EXTRA_FILENAME						= EXTRA_PREFIX + "extra.FILENAME";
    private static final String	EXTRA_FILES_RES_ID					= EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String	EXTRA_DESCRIPTIONS_RES_ID			= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String	EXTRA_STATUS						= EXTRA_PREFIX + "extra.STATUS";
    private static final String	EXTRA_TITLES_RES_ID					= EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String	EXTRA_TRACK_TYPES_RES_ID			= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String	EXTRA_SAVE_AFTER_EXPANDING			= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String	EXTRA_MAX_AGE_MILLISECS				= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * Key under which putStatus stores the status name in the PREFS_NAME preferences.
     */
    private static final String	PREF_STATUS							= "STATUS";

    public Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager()
    {
        super("Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager");
    }

    /**
     * Builds a load request whose max age is 0, which loadPlaylist treats as no age limit, so any
     * successfully read file is accepted however old it is.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /*
     * Load a saved playlist.
     *
     * @param filename
     * @param maxAgeMillisecs
     *
     * @return the loaded playlist
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
    {
        // Returns null unless the file was read, not cancelled, not failed and not too old; the
        // status becomes FRESH on success, STALE when too old, and NOT_FOUND or ERROR_LOADING when
        // reading throws. The loader is kept in the field so a cancel request can mark it while
        // load is running.
        Playlist ret	= null;
        PlaylistStatus status	= PlaylistStatus.ERROR_LOADING;
        loader	= new Playlist.PlaylistLoader();
        if(loader != null)
        {
            try
            {
                long stamp	= System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed read leaves the status untouched
                if(!loader.isCancelled() && !loader.hasFailed())
                {
                    long timestamp	= loader.timestamp;
                    long diff		= stamp - timestamp;
                    // A max age of 0 or less skips the age check; otherwise the saved timestamp
                    // must not be later than now and at most max age old. For example, now 10,000
                    // and timestamp 4,000 give diff 6,000, which is accepted for max age 6,000 and
                    // is stale for 5,000.
                    if((maxAgeMillisecs <= 0L) || ((diff >= 0L) && (diff <= maxAgeMillisecs)))
                    {
                        ret		= loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent makes it
                        // current and broadcasts it.
                        AudioService.onPlaylistLoaded(ret);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                // The success path returns here, so the setStatus below runs only after an
                // exception.
                return ret;
            }
            catch(FileNotFoundException e)
            {
                status	= PlaylistStatus.NOT_FOUND;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                status	= PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return ret;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus of any instance, and UNKNOWN
     * when nothing was stored; valueOf throws IllegalArgumentException if the stored text is not a
     * constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status	= PlaylistStatus.UNKNOWN;
        SharedPreferences prefs	= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if((prefs != null) && prefs.contains(PREF_STATUS))
        {
            String value	= prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status			= PlaylistStatus.valueOf(value);
        }
        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves through a loader wrapping the playlist. A null playlist, a null or empty filename, or
     * an IOException from save ends as ERROR_SAVING with an error broadcast carrying the filename;
     * success ends as SAVED with a saved broadcast. The loader goes into the field, where
     * onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader	= new Playlist.PlaylistLoader(playlist);
            if(loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status	= status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // broadcastManager is set in onCreate, so this and every other send here rely on onCreate
        // having run.
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(final String pref, PlaylistStatus status)
    {
        SharedPreferences prefs	= getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor prefsEditor	= prefs.edit();
            if(prefsEditor != null)
            {
                prefsEditor.putString(pref, status.name());
                // commit writes synchronously, so a static getStatus call made after this returns
                // sees the new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends the status field's current name, so the failure status must be set first, as every
     * caller here does; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /*
     * Check if the PlaylistManager state was persisted as loading or expanding.
     *
     * @param Context context
     *
     * @return true if PlaylistManager state is loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status	= getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Like the other checks, this reads the persisted status, so the answer comes from the last
     * setStatus of any instance, even one that has since stopped.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status	= getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager	= LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is not cancelled while status is SAVING, so a save in progress keeps its loader
        // state; otherwise a pending or running loader is marked CANCELLED, and a pending or
        // running expander is cancelled before the service stops.
        if((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
        {
            loader.state	= Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            final String action	= intent.getAction();
            // Status stays LOADING from here until loadPlaylist or a failure branch replaces it.
            if(ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename	= intent.getStringExtra(EXTRA_FILENAME);
                // A missing max age defaults to 86,400,000 ms, which is one day; createLoadIntent
                // always sends 0 instead.
                final long maxAgeMillisecs	= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if((filename != null) && !"".equals(filename))
                {
                    Playlist playlist	= loadPlaylist(filename, maxAgeMillisecs);
                    // A set cancel flag, a cancelled loader, or an expander left cancelled by an
                    // earlier expand on this instance turns the result into CANCELLED_LOADING,
                    // even when a playlist was read.
                    if(!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            Intent i	= new Intent();
                            i.setAction(BROADCAST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        else
                        {
                            Intent i	= new Intent();
                            i.setAction(BROADCAST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or
                            // still LOADING when the loader reported failure without throwing.
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if(ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist	= null;
                // An expand works on the static current playlist, so with none set it fails at
                // once with ERROR_EXPANDING and no playlist id.
                final Playlist oldplaylist	= getCurrentPlaylist();
                if(oldplaylist != null)
                {
                    playlist	= null;
                    final String playlistId	= oldplaylist.id;
                    Resources resources	= null;
                    // Each resource ID defaults to 0 when its extra is missing; the four arrays
                    // are passed to addTracks together.
                    final int filesResId	= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId	= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId		= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId		= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename	= intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs the flag and a filename that is not the empty
                    // string.
                    boolean save	= (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldplaylist.id);
                        return;
                    }
                    else if(oldplaylist != null)
                    {
                        resources	= getResources();
                        if(resources != null)
                        {
                            // The expander is stored in the field before building so a cancel
                            // request arriving meanwhile can reach it; the new playlist keeps the
                            // old id, title, description, image, author and category.
                            expander	= new Playlist.PlaylistExpander(oldplaylist.id, oldplaylist.title);
                            if(expander != null)
                            {
                                final String[] files		= resources.getStringArray(filesResId);
                                final String[] titles		= resources.getStringArray(titlesResId);
                                final String[] descriptions	= resources.getStringArray(descriptionsResId);
                                final String[] trackTypes	= resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander currentExpander	= expander;
                                currentExpander.description		= oldplaylist.description;
                                currentExpander.image			= oldplaylist.image;
                                currentExpander.author			= oldplaylist.author;
                                currentExpander.category			= oldplaylist.category;
                                playlist	= currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during building takes precedence over a built playlist.
                    if((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist before the current one is
                        // replaced below.
                        AudioService.onPlaylistExpanded(playlist);
                        final Playlist expandedPlaylist	= playlist;
                        if(expandedPlaylist != null)
                        {
                            Intent i	= new Intent();
                            i.setAction(BROADCAST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        // savePlaylist moves the status on from EXPANDED to SAVED or ERROR_SAVING
                        // and sends its own broadcast.
                        if(save)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again and turns a null current playlist or a missing
                // filename into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else
            {
                // Cancelling is handled in onStartCommand
                final boolean cancel	= ACTION_CANCEL.equals(action);
            }
        }
    }


    /**
     * IntentService runs onHandleIntent on one worker thread in arrival order, so a cancel queued
     * there would wait behind the job it should stop; here it acts at once on the main thread. The
     * cancel intent is still passed to super and later reaches onHandleIntent, which does nothing
     * with it.
     */
    @Override
    public int onStartCommand (Intent intent, final int flags, final int startId)
    {
        if((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled	= true;
            if(loader != null)
            {
                loader.state	= Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null)
            {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels any loader or expander still
            // pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
