/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action and reporting each outcome as a local broadcast. Every
 * status change goes through setStatus, which also writes it to private SharedPreferences, so the
 * static getStatus, isLoading, isExpanding and isSaving checks work from other components without
 * a service instance. A loaded or expanded playlist is kept in the static currentPlaylist, which
 * EXPAND and SAVE read as their input, so they need an earlier LOAD, EXPAND or setCurrentPlaylist
 * call. CANCEL is handled in onStartCommand on the main thread, where it flags the service and
 * cancels the running loader or expander.
 */
package com.solromex.bible.louis.segond1910;

import static com.solromex.bible.louis.segond1910.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608837459_29d5af11f4_PlaylistManager extends IntentService
{
    /**
     * Extra keys, action names and broadcast actions are built by appending a suffix such as
     * FILENAME, LOAD or PLAYLIST_LOADED to these prefixes, so senders and receivers must use the
     * same constants.
     */
    public static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
    public static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.action.";
    public static final String BROADCAST_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.";
    /**
     * SharedPreferences file in which setStatus stores the status under the STATUS key.
     */
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager";
    /**
     * Static so it is shared across service instances and the rest of the process. A successful
     * LOAD or EXPAND writes it, as does setCurrentPlaylist, and EXPAND and SAVE read it as their
     * input.
     */
    private static Playlist currentPlaylist;
    /**
     * 24 hours (24 × 60 × 60 × 1000 ms). It applies only when a LOAD intent has no max-age extra,
     * and createLoadIntent always sends 0, which turns the age check off.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy read or change them on the
     * main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL and never cleared on this instance, so any later LOAD or EXPAND that this
     * instance handles ends as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1608837459_29d5af11f4_PlaylistManager()
    {
        super("Shoutcastradio_1608837459_29d5af11f4_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for startService that accepts the file whatever its saved
     * timestamp.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_PREFIX + "LOAD", null, context, Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.class);

        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L); // any age is fine

        return intent;
    }

    /**
     * Returns the playlist only when the loader neither cancelled nor failed and the saved
     * timestamp passes the age check. Otherwise it returns null and records the reason in status
     * (STALE, NOT_FOUND or ERROR_LOADING), or leaves status at LOADING when the loader itself
     * reports a cancel or failure.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        // Stored in the field before loading starts, so a CANCEL that arrives mid-load can mark
        // this loader cancelled.
        loader = new PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Taken before load runs, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long ts = loader.timestamp;                     
                    long age = now - ts;
                    
                    // A maxAgeMillisecs of 0 or less skips the check. With the 24-hour default, a
                    // file stamped 25 hours earlier gives an age of 90,000,000, which is more than
                    // 86,400,000, so it is STALE. A future timestamp gives a negative age and is
                    // also STALE.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                    {
                        setStatus(STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(FRESH);
                        // AudioService is told before onHandleIntent decides whether to broadcast
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }

                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file gets its own status, separate from ERROR_LOADING, so receivers
                // can tell it apart from a read failure.
                setStatus(NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }
    
    /**
     * Reads the last status that setStatus stored, or UNKNOWN if nothing has been stored yet. Enum
     * valueOf throws IllegalArgumentException when the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        if (sp != null && sp.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }

    /**
     * Common stem of ACTION_PREFIX and BROADCAST_PREFIX.
     */
    public static String getPrefix()
    {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.";
    }
    
    /**
     * Lets other code supply the input for a later EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    /**
     * Success ends in SAVED and a PLAYLIST_SAVED broadcast. A null playlist, a null or empty
     * filename, or an IOException falls through to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(SAVING);
            // Stored in the field while status is SAVING, and onDestroy skips cancelling the
            // loader in that state.
            loader = new PlaylistLoader(playlist);
            
            if (loader == null)
            {
                return;
            }

            try
            {
                loader.save(this, filename);
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The in-memory value is what broadcastError and the NOT_LOADED broadcast read. commit writes
     * synchronously, so getStatus already sees the new value before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.EXTRA_PREFIX + "FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    private void saveStatus(String key, PlaylistStatus val)
    {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        
        if (sp != null)
        {
            editor = sp.edit();
            
            if (editor != null)
            {
                editor.putString(key, val.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Sends the current status name as the reason, so every caller calls setStatus first. The
     * filename and id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String id)
    {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.BROADCAST_PREFIX + "ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.EXTRA_PREFIX + "STATUS", status.name());

        if (filename != null)
        {
            intent.putExtra(Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.EXTRA_PREFIX + "FILENAME", filename);
        }

        if (id != null)
        {
            intent.putExtra(Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.EXTRA_PREFIX + "PLAYLIST_ID", id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper context)
     {
         PlaylistStatus status = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getStatus(context);
         return (status == EXPANDING);
     }
    
    /**
     * True for both LOADING and EXPANDING, as read from the stored status.
     */
    static boolean isLoading(ContextWrapper context)
     {
         PlaylistStatus status = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getStatus(context);
         return (status == LOADING || status == EXPANDING);
     }
    
    /**
     * True for both SAVING and EXPANDING, as read from the stored status.
     */
    static boolean isSaving(ContextWrapper context)
     {
         PlaylistStatus status = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getStatus(context);
         return (status == SAVING || status == EXPANDING);
     }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast goes through this manager. IntentService calls onCreate before any
        // intent reaches onHandleIntent, so it is set in time.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A pending or running loader is marked cancelled unless a save is under way, and a live
        // expander is cancelled, so their isCancelled checks in onHandleIntent report the request
        // as cancelled.
        if (status != SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread as each intent arrives, before it is queued, so CANCEL can
        // reach work that onHandleIntent is already doing. The CANCEL intent is still passed to
        // super and queued, and onHandleIntent then ignores it.
        if (intent != null)
        {
            String action = intent.getAction();

            if ((ACTION_PREFIX + "CANCEL").equals(action))
            {
                cancelled = true;

                if (loader != null)
                {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Each branch sets its in-progress status first, so getStatus shows the work while it runs.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if ((ACTION_PREFIX + "LOAD").equals(action))
            {
                setStatus(LOADING);

                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // Without this extra, a stored playlist older than 24 hours is refused as STALE.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after loadPlaylist returns. So if CANCEL arrived, no
                    // PLAYLIST_LOADED is sent and currentPlaylist is left unchanged, even when
                    // loading finished, and the result is CANCELLED_LOADING with an ERROR
                    // broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                                // Replaced only on success, so a failed LOAD leaves the earlier
                                // playlist as the input for EXPAND and SAVE.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                                broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // Carries the reason loadPlaylist recorded, such as STALE or
                            // NOT_FOUND, or LOADING when the loader reported a cancel or failure.
                            broadcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                            broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else
                {
                    // Reached for a missing or empty filename extra.
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ((ACTION_PREFIX + "EXPAND").equals(action))
            {
                setStatus(EXPANDING);

                Playlist input = currentPlaylist;

                if (input != null)
                {
                    String inputId = input.id;
                    Playlist output = null;
                    Resources resources = null;
                    // An absent extra gives 0, which is not a valid resource id, so getStringArray
                    // below would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    // Needs SAVE_AFTER_EXPANDING true and a filename that is not empty. A null
                    // filename still passes this test because "".equals(null) is false, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false));

                    // Checked before any work, so an EXPAND handled after CANCEL ends at once.
                    if (cancelled)
                    {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, input.id);
                        return;
                    }
                    else if (input != null)
                    {
                        resources = getResources();

                        if (resources != null)
                        {
                            // Stored in the field so CANCEL or onDestroy can cancel it while
                            // addTracks runs.
                            expander = new PlaylistExpander(input.id, input.title);

                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copied so the expanded playlist keeps the input's metadata along
                                // with its id and title.
                                expander.description = input.description;
                                expander.author = input.author;
                                expander.category = input.category;
                                expander.image = input.image;
                                output = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }

                    }

                    // An expander cancelled during addTracks wins over any output it built.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, input.id);
                    }
                    else if (output != null)
                    {
                        setStatus(EXPANDED);
                        // AudioService is told before currentPlaylist is replaced and before the
                        // broadcast is sent.
                        AudioService.onPlaylistExpanded(output);

                        if (output != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = output;
                            broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", output.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs in the same request after the EXPANDED broadcast, so status moves
                        // on to SAVING and then to SAVED or ERROR_SAVING.
                        if (save)
                        {
                            savePlaylist(output, filename);
                        }

                    }
                    else
                    {
                        // Reached when getResources or build gave null.
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, inputId);
                    }
                }
                else
                {
                    // There is no current playlist to expand.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((ACTION_PREFIX + "SAVE").equals(action))
            {
                // savePlaylist sets SAVING again and checks its own inputs, so a null
                // currentPlaylist or a bad filename ends as ERROR_SAVING.
                setStatus(SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ((ACTION_PREFIX + "CANCEL").equals(action))
            {
            	// cancelling is handled in onStartCommand
            }
        }
    }
}
