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
 * A worker thread to load, save and expand playlists.
 */
public class Shoutcastradio_1608835135_c26c91aca8_PlaylistManager extends IntentService
{
    // <editor-fold defaultstate="collapsed" desc="Constants">
    
    private static final String _actionPrefix = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.";
    // <editor-fold defaultstate="collapsed" desc="Intent Actions">
    /* package */ static final String _actionLoad = _actionPrefix + "action.LOAD";
    /* package */ static final String _actionSave = _actionPrefix + "action.SAVE";
    /* package */ static final String _actionExpand = _actionPrefix + "action.EXPAND";
    /* package */ static final String _actionCancel = _actionPrefix + "action.CANCEL";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Broadcast Actions">
    /** An action on local broadcasts when a playlist has been loaded */
    /* package */ static final String _actionPlaylistLoaded = _actionPrefix + "broadcast.PLAYLIST_LOADED";
    /** An action on local broadcasts when the attempt to load a playlist has failed */
    /* package */ static final String _actionPlaylistNotLoaded = _actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    /** An action on local broadcasts when a playlist has been expanded */
    /* package */ static final String _actionPlaylistExpanded = _actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    /** An action on local broadcasts when a playlist has been saved to a file */
    /* package */ static final String _actionPlaylistSaved = _actionPrefix + "broadcast.PLAYLIST_SAVED";
    /** An action on local broadcasts when an error occurred to load, expand, or save a playlist */
    /* package */ static final String _actionPlaylistError = _actionPrefix + "broadcast.ERROR";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Extra Names">
    private static final String _extraFileName = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    /* package */ static final String _extraStatus = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String _extraMaxAgeMilliSecs = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /* package */ static final String _extraPlaylistId = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String _extraTitlesResId = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String _extraDescriptionsResId = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String _extraFilesResId = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String _extraTrackTypesResId = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String _extraSaveAfterExpanding = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // </editor-fold>
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Fields">
    
    private static Playlist _currentPlaylist;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread.
     */
    private volatile Playlist.PlaylistLoader _loader;
    private volatile Playlist.PlaylistExpander _expander;
    private volatile boolean _cancelled;
    private LocalBroadcastManager _broadcastManager;
    /**
     * The starting value applies until the first intent sets a status.
     */
    private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Constructor/Destructor">
    
    public Shoutcastradio_1608835135_c26c91aca8_PlaylistManager()
    {
        // This name is used for the worker thread.
        super("Shoutcastradio_1608835135_c26c91aca8_PlaylistManager");
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Start-Worker Intents">
    
    /* package */ static Intent createLoadIntent(final Context context, final String fileName)
    {
        final Intent intent = new Intent(_actionLoad, null, context, Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.class);
        intent.putExtra(_extraFileName, fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist. Intents built here never
        // discard an old playlist, unlike the one-day default used when the extra is absent.
        intent.putExtra(Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._extraMaxAgeMilliSecs, 0L);
        return intent;
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Public Methods">
    
    // <editor-fold defaultstate="collapsed" desc="Initialization">
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        // Needed before any intent is handled, since every result is sent through it.
        _broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Destruction">

    @Override
    public void onDestroy() 
    {
        // While SAVING, _loader wraps the playlist being written, so it is not marked cancelled.
        // The expander is cancelled in every status.
        if ((_status != PlaylistStatus.SAVING)
        && (_loader != null))
        {
            if ((_loader.isPending())
            || (_loader.isRunning()))
            {
                _loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((_expander != null)
        && ((_expander.isPending())
           || (_expander.isRunning())))
        {
            _expander.cancel();
        }
        super.onDestroy();
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Intent Processing">

    @Override
    protected void onHandleIntent(Intent workIntent) 
    {
        //
        // Decide what action is being requested
        //
        if (workIntent != null) 
        {
            // Get the action being requested
            final String actionName = workIntent.getAction();
            
            if( _actionLoad.equals(actionName)) 
            {
                // <editor-fold defaultstate="collapsed" desc="Load a Playlist">
                
                _setStatus(PlaylistStatus.LOADING);
                // A null or empty file name skips loading and reports ERROR_LOADING.
                final String fileName = workIntent.getStringExtra(_extraFileName);
                // Default maximum age is one day
                final long maxAge = workIntent.getLongExtra(_extraMaxAgeMilliSecs, 86400000L);
                //
                // If the file name is valid, try to load it from
                // persistent storage.  Otherwise, broadcast an error.
                //
                if ((fileName != null)
                && (!"".equals(fileName)))
                {
                    // Returns null when the load was cancelled, failed, stale or not found.
                    Playlist playlist = loadPlaylist(fileName, maxAge);

                    //
                    // Was this worker instance cancelled?
                    //
                    if (_cancelled
                      || (_loader != null
                       && _loader.isCancelled())
                      || (_expander != null
                       && _expander.isCancelled()))
                    {
                        _setStatus(PlaylistStatus.CANCELLED_LOADING);
                        _broadcastError(fileName, null);
                    }
                    //
                    // Did we load a playlist?
                    //
                    else if (playlist != null)
                    {
                        // 
                        // Send the playlist to the UI.
                        //  
                        final Intent intent = new Intent();
                        intent.setAction(_actionPlaylistLoaded);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // 
                        // Add the loaded playlist for access
                        // by the activity.
                        //
                        Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._currentPlaylist = playlist;
                        intent.putExtra(_extraFileName, fileName);
                        intent.putExtra(Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._extraPlaylistId, playlist.id);
                        _broadcastManager.sendBroadcast(intent);
                    }
                    //
                    // We did not load a playlist.
                    //
                    else
                    {
                        // 
                        // Send failure status to the UI. 
                        //  
                        final Intent intent = new Intent();
                        intent.setAction(Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._actionPlaylistNotLoaded);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the one loadPlaylist left. It is STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader was cancelled or failed.
                        intent.putExtra(Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._extraStatus, _status.name());
                        intent.putExtra(_extraFileName, fileName);
                        _broadcastManager.sendBroadcast(intent);
                    }
                }
                else
                {
                    _setStatus(PlaylistStatus.ERROR_LOADING);
                    _broadcastError(fileName, null);
                }
                
                // </editor-fold>
            } 
            else if( _actionExpand.equals(actionName)) 
            {
                // <editor-fold defaultstate="collapsed" desc="Expand a Playlist">
                
                _setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the shared current playlist. With none held,
                // ERROR_EXPANDING is broadcast with no id.
                Playlist sourcePlaylist = Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._currentPlaylist;
                Playlist expandedPlaylist = null;
                if (sourcePlaylist != null)
                {
                    final String rootPlaylistId = sourcePlaylist.id;
                    // A missing resource-id extra gives 0, which getStringArray cannot resolve.
                    final int filesResId = workIntent.getIntExtra(_extraFilesResId, 0);
                    final int titlesResId = workIntent.getIntExtra(_extraTitlesResId, 0);
                    final int descriptionsResId = workIntent.getIntExtra(_extraDescriptionsResId, 0);
                    final int trackTypesResId = workIntent.getIntExtra(_extraTrackTypesResId, 0);
                    final String fileName = workIntent.getStringExtra(_extraFileName);
                    // A null file name passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING after the expansion succeeds.
                    final boolean saveAfterExpanding = (!"".equals(fileName)
                                                     && workIntent.getBooleanExtra(_extraSaveAfterExpanding, false));
                    Resources res;
                    // This checks the cancel flag before building the expander, so a cancelled
                    // instance never starts a new expansion.
                    if (_cancelled)
                    {
                        _setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        _broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else if ((sourcePlaylist != null)
                          && (res = getResources()) != null
                          && (_expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name)) != null)
                    {
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] files = res.getStringArray(filesResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        _expander.description = sourcePlaylist.description;
                        _expander.category = sourcePlaylist.category;
                        _expander.author = sourcePlaylist.author;
                        _expander.image = sourcePlaylist.image;
                        expandedPlaylist = _expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                    //
                    // Was this worker instance cancelled?
                    //
                    if ((_expander != null)
                    && (_expander.isCancelled()))
                    {
                        _setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        _broadcastError(null, rootPlaylistId);
                    }
                    //
                    // Did we expand a playlist?
                    //
                    else if (expandedPlaylist != null)
                    {
                        // Set before notifying AudioService and broadcasting, so both see
                        // EXPANDED.
                        _setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // 
                        // Send the expanded playlist to the UI.
                        //  
                        final Playlist playlist = expandedPlaylist;
                        if (playlist != null)
                        {
                            final Intent intent = new Intent();
                            intent.setAction(_actionPlaylistExpanded);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // 
                            // Add the expanded playlist for access
                            // by the activity.
                            //
                            Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._currentPlaylist = playlist;
                            intent.putExtra(_extraPlaylistId, playlist.id);
                            _broadcastManager.sendBroadcast(intent);
                        }
                        // 
                        // Save the expanded playlist to a file.
                        //  
                        if (saveAfterExpanding
                        && playlist != null)
                        {
                            // Saving runs on this worker thread after the expanded broadcast has
                            // gone out.
                            savePlaylist(playlist, fileName);
                        }
                    }
                    //
                    // We did not expand a playlist.
                    //
                    else
                    {
                        _setStatus(PlaylistStatus.ERROR_EXPANDING);
                        _broadcastError(null, rootPlaylistId);
                    }
                }
                else
                {
                    _setStatus(PlaylistStatus.ERROR_EXPANDING);
                    _broadcastError(null, null);
                }
                
                // </editor-fold>
            } 
            else if( _actionSave.equals(actionName)) 
            {
                // <editor-fold defaultstate="collapsed" desc="Save a Playlist">
                
                _setStatus(PlaylistStatus.SAVING);
                final String fileName = workIntent.getStringExtra(_extraFileName);
                // The save uses whatever playlist is current. If none is held, the result is
                // ERROR_SAVING.
                savePlaylist(Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._currentPlaylist, fileName);
                
                // </editor-fold>
            } 
            else if( _actionCancel.equals(actionName)) 
            {
                // Cancellation is handled in onStartCommand
            } 
        }
    }
      
    
    @Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
    {      
        if (intent != null
        && _actionCancel.equals(intent.getAction()))
        {
            // onStartCommand runs on the main thread as soon as the intent arrives. onHandleIntent
            // only gets it after earlier queued work. Setting the flags here lets a running load
            // or expand see the cancel mid-work, which is why these fields are volatile.
            _cancelled = true;
            if (_loader != null)
            {
                _loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (_expander != null)
            {
                _expander.cancel();
            }
            // Stopping the service runs onDestroy, which cancels the loader and expander again.
            stopSelf();
        }
	    // The cancel intent is still queued to onHandleIntent, which does nothing with it.
	    return super.onStartCommand(intent,flags,startId);
	}
	
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Getters/Setters/Queries">

    public static String getActionPrefix()
    {
        // Receivers can use this to match the broadcast actions.
        return _actionPrefix;
    }
    
    /* package */ static void setCurrentPlaylist(final Playlist playlist)
    {
        Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._currentPlaylist = playlist;
    }

    /* package */ static Playlist getCurrentPlaylist()
    {
        return Shoutcastradio_1608835135_c26c91aca8_PlaylistManager._currentPlaylist;
    }
    
    /* package */ static PlaylistStatus readStatus(final ContextWrapper context)
    {
        // A missing key or missing preferences gives UNKNOWN. A stored name that is not a
        // PlaylistStatus makes valueOf throw.
        PlaylistStatus status = null;
	    final SharedPreferences sp = context.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null
        && sp.contains("STATUS"))
        {
            final String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        if (status == null)
        {
            status = PlaylistStatus.UNKNOWN;
        }
        return status;
    }
    
    /* package */ static boolean isLoading(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        // Expanding counts as loading.
        return (status == PlaylistStatus.LOADING
             || status == PlaylistStatus.EXPANDING);
    }
    
    /* package */ static boolean isSaving(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        // Expanding also counts as saving, since an expand may save its result afterwards.
        return (status == PlaylistStatus.SAVING
             || status == PlaylistStatus.EXPANDING);
    }
    
    /* package */ static boolean isExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        // This is true only while an expand is in progress.
        return (status == PlaylistStatus.EXPANDING);
    }
    
    // </editor-fold>
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Private Methods">
    
    // <editor-fold defaultstate="collapsed" desc="Loading/Saving">

    private Playlist loadPlaylist(final String fileName, final long maxAge)
    {
        Playlist playlist = null;
        // A fresh loader per load, so its state reflects only this file.
        _loader = new Playlist.PlaylistLoader();
        if (_loader != null)
        {
            try
            {
                // The time is taken before the load, so age is measured from when loading started.
                long currentTime = System.currentTimeMillis();
                _loader.load(this, fileName);
                // A cancel or failure leaves the status as it stood, which is LOADING.
                if (_loader.isCancelled()
                 || _loader.hasFailed())
                {
                    // The load was cancelled or failed.  Quit now.
                }
                else
                {
                    long playlistAge = currentTime - _loader.timestamp;
                    // A max age of zero or less keeps any playlist. A negative age means the saved
                    // timestamp is later than now, and that counts as stale. Example: with maxAge
                    // 86400000, a playlist saved 90000000 ms ago is stale.
                    if (maxAge > 0  // 0 means "never discard"
                    && (playlistAge < 0
                     || playlistAge > maxAge))
                    {
                        // The playlist is stale.  Quit now.
                        _setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Only a fresh playlist is built and passed to AudioService.
                        playlist = _loader.getPlaylist(this);
                        // Write the status to the persistent store
                        _setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // A missing file gets its own status, separate from other read errors.
                _setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                // The stack trace is printed before the status changes to ERROR_LOADING.
                e.printStackTrace();
                _setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String fileName)
    {
        // A null playlist or a null or empty file name is not saved and goes straight to the
        // failure broadcast.
        if (!(playlist == null
           || fileName == null
           || "".equals(fileName)))
        {
            _setStatus(PlaylistStatus.SAVING);
            // The loader is replaced with one wrapping the playlist. This is the loader onDestroy
            // leaves alone during SAVING.
            _loader = new Playlist.PlaylistLoader(playlist);
            if (_loader == null)
            {
                return;
            }
            try
            {
                _loader.save(this, fileName);
                _setStatus(PlaylistStatus.SAVED);
                // 
                // Send "success" to the UI. 
                //  
                _broadcastPlaylistSaved(fileName);
                // Return here so the failure broadcast below only runs for bad input or an
                // IOException.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // 
        // Send failure to the UI.
        //  
        _setStatus(PlaylistStatus.ERROR_SAVING);
        // The file name is returned, and no playlist id.
        _broadcastError(fileName, null);
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Setters/Getters/Queries">
    
    private void _setStatus(final PlaylistStatus status)
    {
        // The status is kept in memory for broadcasts and also persisted for readStatus callers.
        this._status = status;
        _writeStatus("STATUS", status);
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Broadcasting">
    
    /**
     * Broadcasts an error together with the current status.
     * @param fileName The playlist file name, or null if the file is not to be returned
     * @param playlistId The root playlist ID
     */
    private void _broadcastError(final String fileName, final String playlistId)
    {
        // Category DEFAULT matches receivers registered with that category.
        final Intent intent = new Intent();
        intent.setAction(_actionPlaylistError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell which step failed and why.
        intent.putExtra(_extraStatus, _status.name());
        if (fileName != null)
        {
            intent.putExtra(_extraFileName, fileName);
        }
        if (playlistId != null)
        {
            // The id is the root playlist id, from before expansion.
            intent.putExtra(_extraPlaylistId, playlistId);
        }
        _broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Broadcasts that the playlist has been saved.
     * @param fileName The playlist file name to send to the activity
     */
    private void _broadcastPlaylistSaved(final String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction(_actionPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name is sent so the receiver knows which file was written.
        intent.putExtra(_extraFileName, fileName);
        _broadcastManager.sendBroadcast(intent);
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Persistence">
    /**
     * Writes the specified status under the keyed preference by its name.
     * 
     * @param key The preference key
     * @param value The preference value
     */
    private void _writeStatus(final String key, final PlaylistStatus value)
    {
        final SharedPreferences sp = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null)
            {
                // A null value would throw here.
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus on another thread sees the new status
                // immediately.
                editor.commit();
            }
        }
    }
    // </editor-fold>

    // </editor-fold>
}
