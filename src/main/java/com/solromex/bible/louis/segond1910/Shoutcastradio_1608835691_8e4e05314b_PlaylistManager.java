/*
 * Runs playlist load, expand and save commands one at a time on the IntentService worker thread,
 * and reports each outcome to the rest of the app through local broadcasts. Progress is kept in
 * two places: the status field for this instance, and a SharedPreferences entry that the static
 * helpers read without a service instance. The loaded or expanded playlist is held in a static
 * field that other code reads through getCurrentPlaylist. EXPAND needs that field to be set first,
 * by a LOAD or by setCurrentPlaylist. A CANCEL intent takes effect in onStartCommand on the main
 * thread, where it flags or cancels the loader and expander that the worker may still be using.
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

public class Shoutcastradio_1608835691_8e4e05314b_PlaylistManager extends IntentService
{
    /**
     * Replaced by each load and each save. It is volatile because onStartCommand and onDestroy set
     * its state from the main thread while the worker may be calling it.
     */
    private volatile Playlist.PlaylistLoader             playlistFile;
    /**
     * Set only by an EXPAND; the main thread can cancel it while the worker is building tracks.
     */
    private volatile Playlist.PlaylistExpander           expander;
    /**
     * Set by a CANCEL and never cleared on this instance, so every load or expand that runs on
     * this instance afterwards ends as cancelled.
     */
    private volatile boolean                             cancelled;
    /**
     * Assigned in onCreate, which runs before any intent is handled; all broadcast paths depend on
     * it.
     */
    private LocalBroadcastManager                        broadcastManager;

    private static final String ACTION_LOAD                           = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE                           = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND                         = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL                         = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.CANCEL";

    private static final String ACTION_SAVED                          = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_LOADED                         = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_NOT_LOADED                     = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_EXPANDED                       = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR                          = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME                        = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS                 = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID                     = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS                          = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_FILES                  = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_FILE_TITLES            = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PLAYLIST_FILE_DESCRIPTIONS      = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PLAYLIST_FILE_TRACK_TYPES       = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING            = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PLAYLIST_MANAGER_PREFS                = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager";
    private static final String PLAYLIST_STATUS                       = "STATUS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int. It is used only when a
     * LOAD intent carries no max-age extra.
     */
    private static final int    PLAYLIST_MAX_AGE_MILLISECS            = 1000 * 60 * 60 * 24; //milliseconds_per_second * seconds_per_minute * minutes_per_hour * hours_per_day

    /**
     * In-memory copy of the status that setStatus writes to preferences; broadcastError and the
     * not-loaded broadcast send its name.
     */
    private volatile PlaylistStatus     status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so one playlist is shared by every caller in the process; LOAD, EXPAND and
     * setCurrentPlaylist replace it, and SAVE and EXPAND read it.
     */
    private static Playlist             currentPlaylist;


    public Shoutcastradio_1608835691_8e4e05314b_PlaylistManager()
    {
        super("Shoutcastradio_1608835691_8e4e05314b_PlaylistManager");
    }

    /**
     * Puts a max age of 0, and loadPlaylist applies the staleness check only when maxAge > 0, so
     * this intent loads the file however old it is.
     */
    static Intent createLoadIntent(Context controlService, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, controlService, Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }//createLoadIntent

    /**
     * Returns null when the load is cancelled, has failed, is stale, is missing or hits an I/O
     * error. The cancelled and failed branches leave the status unchanged, so it stays at the
     * LOADING set by onHandleIntent.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge)
    {
        Playlist newPlaylist    = null;
        // Stored in the field, not in a local variable, so a CANCEL arriving on the main thread
        // can mark this loader cancelled mid-load.
        playlistFile            = new Playlist.PlaylistLoader();
        if (playlistFile != null)
        {
            try
            {
                // The time is taken before the load, so the age is measured from when loading
                // started.
                long timeNow = System.currentTimeMillis();
                playlistFile.load(this, playlistFilename);

                if (playlistFile.isCancelled())
                {
                    //cancelled, bail
                }
                else if (playlistFile.hasFailed())
                {
                    //already finished, bail
                }
                else
                {
                    //check to see if it's stale
                    long age = timeNow - playlistFile.timestamp;
                    // A negative age (timestamp later than now) also counts as stale. Example:
                    // maxAge 86,400,000 and timestamp 25 hours earlier gives age 90,000,000, so the
                    // result is STALE and null.
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        //stale
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        newPlaylist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(newPlaylist);
                    }
                } //load is done
            }
            catch (FileNotFoundException fe)
            {
                // This catch has to come before the IOException catch, because
                // FileNotFoundException is a subclass and would otherwise be treated as a general
                // load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } //have an instance to work with

        return newPlaylist;
    }//loadPlaylist

    /**
     * Gets the cached playlist manager status
     * @param context
     * @return PlaylistStatus
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        // If no status has ever been written, UNKNOWN is returned.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences stickies = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (stickies != null && stickies.contains(PLAYLIST_STATUS))
        {
            String statusStr = stickies.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name.
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }//getStatus

    public static String getActionPrefix()
    {
        return PLAYLIST_MANAGER_PREFS + ".";
    }//getActionPrefix

    static void setCurrentPlaylist(Playlist playlistToSet)
    {
        currentPlaylist = playlistToSet;
    }//setCurrentPlaylist

    private void savePlaylist(Playlist playlistToSave, String filename)
    {
        // A null playlist or a null or empty filename is rejected as ERROR_SAVING, and the error
        // broadcast carries no playlist id.
        if (playlistToSave == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            // While the status is SAVING, onDestroy does not cancel the loader.
            setStatus(PlaylistStatus.SAVING);
            // A new loader wrapping the playlist replaces any loader left over from a load.
            playlistFile = new Playlist.PlaylistLoader(playlistToSave);
            if (playlistFile != null)
            {
                try
                {
                    //save playlist to disk
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }//savePlaylist

    /**
     * Keeps the field and the stored value in step; every status change in this class goes through
     * here.
     */
    private void setStatus(PlaylistStatus statusToSet)
    {
        this.status = statusToSet;
        putStatus(PLAYLIST_STATUS, statusToSet);
    }//setStatus

    private void broadcastPlaylistSaved(String filename)
    {
        Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }//broadcastPlaylistSaved

    /**
     * Puts sticky values in the prefs store
     * @param key   Field name
     * @param value Corresponding value
     */
    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences stickies = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (stickies != null)
        {
            SharedPreferences.Editor stickyEditor = stickies.edit();
            if (stickyEditor != null)
            {
                stickyEditor.putString(key, value.name());
                // commit writes synchronously, so a static getStatus call made after this returns
                // sees the new value; the boolean result is not checked.
                stickyEditor.commit();
            }
        }
    }//putStatus

    private void broadcastError(String filename, String id)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell the failure kind apart by this status name, for example ERROR_SAVING
        // versus CANCELLED_LOADING.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) { errorIntent.putExtra(EXTRA_FILENAME, filename); }
        if (id != null) { errorIntent.putExtra(EXTRA_PLAYLIST_ID, id); }
        broadcastManager.sendBroadcast(errorIntent);
    }//broadcastError


    //Accessor methods
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }//getCurrentPlaylist

    static boolean isExpanding(ContextWrapper context)
    {
        // Reads the persisted status rather than the instance field, so callers without a service
        // instance can use it.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }//isExpanding

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }//isLoadingOrExpanding

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }//isSavingOrExpanding


    //Service lifecycle callbacks
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must run before any broadcast; IntentService calls onCreate before it handles any
        // intent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }//onCreate

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish; otherwise a running or pending loader is marked
        // cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING)
        {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
            {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }//onDestroy

    /**
     * Process commands concerning the Playlist to load, expand or save.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent does nothing.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always supplies 0.
                long maxAge     = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist newlyLoadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading just before a CANCEL is discarded and never broadcast. A cancelled
                    // expander also counts.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (newlyLoadedPlaylist != null)
                    {
                        if (newlyLoadedPlaylist != null)
                        {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so receivers that
                            // call getCurrentPlaylist see the new playlist.
                            currentPlaylist = newlyLoadedPlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newlyLoadedPlaylist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                    else
                    {
                        //playlist was not loaded, broadcast as such
                        Intent loadedIntent = new Intent();
                        // The status extra tells receivers why nothing loaded, for example STALE
                        // or NOT_FOUND.
                        loadedIntent.setAction(ACTION_NOT_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra(EXTRA_STATUS, status.name());
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } //have a file
            } //load command
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding      = false;            //save the playlist out after expanding
                int filesResourceId             = 0;                //resource string containing the list of files to load into playlist
                int titlesResourceId            = 0;                //resource string containing the list of titles that correpond to files
                int descriptionsResourceId      = 0;                //resource string containing the list of descriptions that correpond to files
                int typesResourceId             = 0;                //resource string containin the list of track types that correspond to files
                String saveFilename             = null;             //filename to use when saving playlist to disk
                Playlist expandedPlaylist       = null;             //playlist that results from the expansion
                String playlistId               = null;
                Resources resources             = getResources();   //reference to the application's resources dir
                // Expansion builds on the current playlist; without one the command fails at once
                // with ERROR_EXPANDING and no playlist id.
                if (currentPlaylist != null)
                {
                    playlistId              = currentPlaylist.id;
                    filesResourceId         = intent.getIntExtra(EXTRA_PLAYLIST_FILES, 0);
                    titlesResourceId        = intent.getIntExtra(EXTRA_PLAYLIST_FILE_TITLES, 0);
                    descriptionsResourceId  = intent.getIntExtra(EXTRA_PLAYLIST_FILE_DESCRIPTIONS, 0);
                    typesResourceId         = intent.getIntExtra(EXTRA_PLAYLIST_FILE_TRACK_TYPES, 0);
                    saveFilename            = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces the flag to false whatever the extra says. A null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding      = !"".equals(saveFilename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A CANCEL that arrived before this point stops the expansion before any resources
                // are read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (currentPlaylist != null && resources != null)
                {
                    //Gather and parse playlist resources (file name, title, description, track type)
                    expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                    if (expander != null)
                    {
                        // Each of the four resource id extras must name an existing string array;
                        // getStringArray throws Resources.NotFoundException for an id it cannot
                        // find, including the default 0.
                        String[] tracks = resources.getStringArray(filesResourceId);
                        String[] titles = resources.getStringArray(titlesResourceId);
                        String[] descs  = resources.getStringArray(descriptionsResourceId);
                        String[] types  = resources.getStringArray(typesResourceId);

                        //Assemble the playlist
                        expander.description           = currentPlaylist.description;
                        expander.author          = currentPlaylist.author;
                        expander.category    = currentPlaylist.category;
                        expander.image           = currentPlaylist.image;
                        expandedPlaylist = expander.addTracks(tracks, titles, descs, types).build();
                    }
                }
                // Cancellation during expansion takes precedence over a null result, so receivers
                // see CANCELLED_EXPANDING instead of ERROR_EXPANDING.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else
                {
                    //Broadcast the newly expanded playlist
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist, which replaces
                    // currentPlaylist only below.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_EXPANDED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, as with LOAD.
                        currentPlaylist = expandedPlaylist;
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }

                    // The save runs in the same handler call, so the status moves from EXPANDED to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expandedPlaylist, saveFilename);
                    }
                } //playlist was expanded correctly
            } //expand command
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static playlist currently holds; if it is null, savePlaylist
                // reports ERROR_SAVING.
                Playlist saveTarget = currentPlaylist;
                String targetFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(saveTarget, targetFilename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                //cancellation is handled in onStartCommand
            }
        }//intent is valid
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread as each start request arrives, before the intent
        // is queued for the worker, so a CANCEL reaches work that is already running. The CANCEL
        // intent is still queued afterwards and does nothing in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if (playlistFile != null)
            {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // Stopping the service also leads to onDestroy, which repeats the cancellation checks.
            stopSelf();
        } //handle cancel command
        return super.onStartCommand(intent, flags, startId);
    }

}
