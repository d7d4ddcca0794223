/*
 * Runs in the background to load a saved playlist file, expand the current playlist with tracks
 * taken from string-array resources, and save a playlist to a file. It handles one queued request
 * at a time on the IntentService worker thread. Each step records its progress as a
 * PlaylistStatus, both in a field and in shared preferences, so other components can poll it
 * through readStatus, isLoading, isExpanding and isSaving. Results go out as local broadcasts
 * carrying the filename, playlist id or status. The working playlist lives in a static field, so a
 * load must reach it before an expand or save request can use it. A cancel request is acted on as
 * soon as it arrives, on the main thread.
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

public class Shoutcastradio_1608835267_3591cfd392_PlaylistManager extends IntentService
{
    /**
     * Set by a cancel request on the main thread and read by the worker thread, hence volatile;
     * once set it stays true for the life of this service instance, so every later request in that
     * instance sees it.
     */
    private volatile boolean                   cancelled = false;
    /**
     * Loader and expander of the request in progress; volatile because onStartCommand and
     * onDestroy cancel them from the main thread while onHandleIntent uses them on the worker
     * thread.
     */
    private volatile Playlist.PlaylistLoader   loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Latest status in memory; broadcastError and the not-loaded broadcast report this value, so
     * setStatus must run before them.
     */
    private volatile PlaylistStatus            status    = PlaylistStatus.UNKNOWN;
    /**
     * Created in onCreate, which the lifecycle runs before any onHandleIntent, so every broadcast
     * below has it; local broadcasts stay inside this app's process.
     */
    private LocalBroadcastManager              broadcastManager;

    private final static  String       PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager";
    private final static  String       BROADCAST_PREFIX = PREFIX + ".broadcast.";
    private final static  String       EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";

    private final static  String       ACTION_LOAD   = PREFIX + ".action.LOAD";
    private final static  String       ACTION_EXPAND = PREFIX + ".action.EXPAND";
    private final static  String       ACTION_SAVE   = PREFIX + ".action.SAVE";
    private final static  String       ACTION_CANCEL = PREFIX + ".action.CANCEL";

    private final static String        BROADCAST_PLAYLIST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private final static String        BROADCAST_PLAYLIST_EXPANDED   = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private final static String        BROADCAST_PLAYLIST_SAVED      = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private final static String        BROADCAST_ERROR               = BROADCAST_PREFIX + "ERROR";
    private final static String        BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Name of the shared-preferences file that holds the persisted status under STATUS_KEY.
     */
    private final static  String       PREF_PLAYLISTS = PREFIX;
  
    /**
     * Applied only when a load intent omits EXTRA_MAX_AGE_MILLISECS; createLoadIntent sends 0,
     * which turns the age check off.
     */
    private final static  long         MAX_AGE_MILLISECS_DEFAULT = 24*60*60*1000;  // 1 day
    
    private  final static String       EXTRA_FILENAME    = EXTRA_PREFIX + "FILENAME";
    private  final static String       EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private  final static String       EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private  final static String       EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private  final static String       EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private  final static String       EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private  final static String       EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private  final static String       EXTRA_STATUS      = EXTRA_PREFIX + "STATUS";
    private  final static String       EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private final static String        STATUS_KEY       = "STATUS";

    /**
     * Static so the playlist outlives the service instance, which the IntentService stops once its
     * queue empties; expand and save requests read it, and load and expand replace it.
     */
    private static Playlist currentPlaylist;
    
    public Shoutcastradio_1608835267_3591cfd392_PlaylistManager()
    {
        // The name passed to super labels the worker thread.
        super("Shoutcastradio_1608835267_3591cfd392_PlaylistManager");
    }

    /**
     * Builds an intent that, passed to startService, queues a load of the named file with no age
     * limit.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835267_3591cfd392_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); /* i.e. no restriction on age */
        return loadIntent;
    }   

    /**
     * Returns the loaded playlist, or null when the file is missing, unreadable, cancelled, failed
     * or too old; the status is set to match, except that a cancelled or failed load leaves it at
     * LOADING as set by the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;
        
        // Each load replaces the loader field, so onStartCommand and onDestroy act on this one.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The clock is read before the load, so the age below is measured from the start
                // of the load.
                long fileAgeMilliSecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    fileAgeMilliSecs -= loader.timestamp;
                    // With the default limit of 86,400,000 ms, a file stamped 7,200,000 ms before
                    // now is FRESH and one stamped 108,000,000 ms before is STALE; a timestamp
                    // later than now gives a negative age, which counts as stale unless the limit
                    // is zero or negative.
                    if ((maxAgeMilliSecs <= 0) || ((fileAgeMilliSecs >= 0) && (fileAgeMilliSecs <= maxAgeMilliSecs)))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told of the new playlist before onHandleIntent
                        // broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }  
    
    /**
     * Reads the persisted status, giving UNKNOWN when none was ever stored; a stored string that
     * is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREF_PLAYLISTS, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(STATUS_KEY))
        {
            status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, status.name()));
        }
        return status;
    }

    /**
     * Returns the common prefix of this service's action and broadcast names, with a trailing dot.
     */
    public static String getPrefix()
    {
        return PREFIX + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
        Shoutcastradio_1608835267_3591cfd392_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves through a loader built around the given playlist; a null playlist or a null or empty
     * filename fails at once with ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist == null) || (filename == null) || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // The loader field now points at this saving loader, which onDestroy leaves alone while
        // the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
        {
            return;
        }
        
        try
        {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // The status becomes SAVED before the broadcast, so a receiver polling readStatus
            // already sees it.
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    } 
    
    /**
     * Keeps the in-memory status and the persisted copy in step; every status change in this class
     * goes through here.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }    
    
    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences        preferences;
        SharedPreferences.Editor editor;
       
        preferences = getSharedPreferences(PREF_PLAYLISTS, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the worker thread
                // moves on, and other components reading the preferences see it.
                editor.commit();
            }
        }
    }
    
    /**
     * Reports the current status field, plus whichever of filename and playlist id is non-null;
     * callers set the failure status first.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any
     * component without a service instance.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and, below, as saving, since an expand can end in an
     * automatic save.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {                
        super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }    

    /**
     * Before teardown, marks a pending or running loader cancelled unless a save is in progress,
     * and cancels a pending or running expander.
     */
    @Override
    public void onDestroy()
    {        
        if ((status != PlaylistStatus.SAVING) && 
            (loader != null) && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) &&
            (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, and dispatches on the action; an
     * unknown action or a null intent does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action;
        String filename;
        long maxAgeMilliSecs; 
        
        if (intent != null)
        {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is stored before the filename is checked, so a poller sees the request
                // even if it fails straight away.
                setStatus(PlaylistStatus.LOADING);
                
                filename      = intent.getStringExtra(EXTRA_FILENAME);
                maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
                
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // After this call the status is FRESH, STALE, NOT_FOUND, ERROR_LOADING, or still
                // LOADING.
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);                

                // A cancel from onStartCommand may land while the load runs; any of the three
                // flags sends the result to CANCELLED_LOADING, even if a playlist was read.
                if (!cancelled &&                     
                    ((loader == null) || !loader.isCancelled()) &&
                    ((expander == null) || !expander.isCancelled()))
                {
                    if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the one that later expand and save
                            // requests use; only its id and the filename travel in the broadcast.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                    else
                    {
                        // Stale, missing, unreadable and failed loads end here, with the reason
                        // given by EXTRA_STATUS.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);                        
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);                    
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                
                // Expansion works on whatever playlist the last load or expand left; with none, it
                // fails with ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                int filesResId, namesResId, descriptionsResId, trackTypesResId;

                if (playlist != null)
                {
                    String playlistId = playlist.id;
                    boolean autoSave   = false;
                    String filenamePlaylistExpanded = null;
                    
                    // All four resource ids default to 0, and getStringArray with an id that is
                    // not a string array throws Resources.NotFoundException, so the sender must
                    // supply every one.
                    filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    namesResId        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filenamePlaylistExpanded  = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename yields null, which passes this test, so autoSave can be
                    // true and savePlaylist then fails with ERROR_SAVING.
                    if (!"".equals(filenamePlaylistExpanded) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
                    {
                        autoSave = true;
                    }

                    Playlist playlistExpanded = null;
                    
                    // A cancel that arrived before the expansion began stops it here, with no work
                    // done.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null)
                            {
                                String[] files    = resources.getStringArray(filesResId);
                                String[] names    = resources.getStringArray(namesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes   = resources.getStringArray(trackTypesResId);

                                // Metadata is copied from the source playlist so the expanded one
                                // keeps its description, category, author and image alongside the
                                // new tracks.
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.image = playlist.image;
                                playlistExpanded = expander.addTracks(files, names, descriptions, trackTypes).build();
                            }
                        }
                    }
                    
                    // A cancel during addTracks or build is only noticed here, after the work, and
                    // the result is discarded.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlistExpanded != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service hears of the expanded playlist before it replaces
                        // currentPlaylist and is broadcast.
                        AudioService.onPlaylistExpanded(playlistExpanded);

                        if (playlistExpanded != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlistExpanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        // The save runs within this same request, after the expanded broadcast, so
                        // receivers see EXPANDED first and then SAVED or an error.
                        if (autoSave)
                        {
                            savePlaylist(playlistExpanded, filenamePlaylistExpanded);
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
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whichever playlist the last load or expand left; with none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }

    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while earlier requests are still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action;

        if (intent != null)
        {
            action = intent.getAction();
            if (Shoutcastradio_1608835267_3591cfd392_PlaylistManager.ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
