/*
 * Runs playlist jobs one intent at a time on a background worker thread. LOAD reads a saved
 * playlist and checks its age, EXPAND builds a larger playlist from the loaded one plus
 * string-array resources, and SAVE writes the loaded playlist to a file. A CANCEL intent is caught
 * in onStartCommand on the main thread, where it flags the running job through the volatile
 * loader, expander and cancelled fields. Each job records its PlaylistStatus both in the status
 * field and in private SharedPreferences, so the static helpers can report progress without a
 * service instance. Results go into the static loadedPlaylist and are announced through local
 * broadcasts whose actions begin with getActionPrefix.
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

public class Shoutcastradio_1608835304_a37c592a41_PlaylistManager
extends IntentService
{

    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the loader of the current load or save, so onStartCommand and onDestroy can mark it
     * cancelled from the main thread; it is volatile because onHandleIntent assigns it on the
     * worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Same role as loader, but for the job of the current EXPAND intent.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives a single service instance and is shared with callers
     * through getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    /**
     * Set only by a CANCEL intent and not cleared afterwards within this instance.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus; broadcasts read their STATUS extra
     * from it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1608835304_a37c592a41_PlaylistManager()
    {
        super("Shoutcastradio_1608835304_a37c592a41_PlaylistManager");
    }

    /**
     * Public so receivers can build the same action strings, for example the prefix plus
     * "broadcast." plus "PLAYLIST_LOADED".
     */
    public static String getActionPrefix()
    {
        return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.";
    }

    /**
     * Returns UNKNOWN until a status has been stored; valueOf reads back the enum name that
     * saveStatus writes under the same file name and key.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    /**
     * Lets callers supply the playlist that EXPAND and SAVE read, without running a LOAD first.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained here, before any intent is handled, because every broadcast in this class goes
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish. A load or expansion that is still pending or
        // running is marked cancelled, so the checks after loadPlaylist and after building the
        // expanded playlist discard its result.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
            // If the extra is absent, a fixed positive default applies, so the age check stays
            // active; createLoadIntent sends 0 instead.
            long maxAgeMillis = intent.getLongExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            // A null or empty name fails at once; when the name is null, the error broadcast
            // carries no FILENAME extra.
            if (fileName == null || "".equals(fileName))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
            // Cancellation is checked before the result, so a CANCEL that arrived during loading
            // wins even if a playlist came back; an expander left over from an earlier EXPAND also
            // counts.
            if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            if (playlist != null)
            {
                if (playlist != null)
                {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction((new StringBuilder()).append(getActionPrefix()).append("broadcast.").append("PLAYLIST_LOADED").toString());
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // Stored before the broadcast, so receivers that call getLoadedPlaylist see
                    // the new playlist.
                    loadedPlaylist = playlist;
                    loadedIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
                    loadedIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
                return;
            }
            // Reached when loadPlaylist returned null without being cancelled; the STATUS extra
            // lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction((new StringBuilder()).append(getActionPrefix()).append("broadcast.").append("PLAYLIST_NOT_LOADED").toString());
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(notLoadedIntent);
            return;
        }
        if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND needs a playlist from an earlier LOAD or from setLoadedPlaylist; without one
            // it fails with neither a file name nor an id in the broadcast.
            Playlist current = loadedPlaylist;
            if (current == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = current.id;
            // All four ids default to 0 and are passed straight to getStringArray, so callers must
            // supply each of them.
            int filesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String fileName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
            boolean saveAfterExpanding;
            // A null name passes the empty check. Example: FILENAME absent and
            // SAVE_AFTER_EXPANDING true gives saveAfterExpanding true, and savePlaylist then ends
            // in ERROR_SAVING.
            if (!"".equals(fileName) && intent.getBooleanExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
            {
                saveAfterExpanding = true;
            } else
            {
                saveAfterExpanding = false;
            }
            Playlist playlist = null;
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.id);
                return;
            } else
            if (current != null)
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    // Assigned to the field before the arrays are read, so a CANCEL arriving while
                    // tracks are added can reach this expander.
                    expander = new Playlist.PlaylistExpander(current.id, current.name);
                    if (expander != null)
                    {
                        String files[] = resources.getStringArray(filesResId);
                        String titles[] = resources.getStringArray(titlesResId);
                        String descriptions[] = resources.getStringArray(descriptionsResId);
                        String trackTypes[] = resources.getStringArray(trackTypesResId);
                        // Only id and name go to the constructor; the remaining metadata is copied
                        // so the expanded playlist keeps it.
                        expander.description = current.description;
                        expander.category = current.category;
                        expander.author = current.author;
                        expander.image = current.image;
                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after build, so a cancellation during addTracks discards the expanded
            // playlist.
            if (expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (playlist != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null)
                {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction((new StringBuilder()).append(getActionPrefix()).append("broadcast.").append("PLAYLIST_EXPANDED").toString());
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    loadedPlaylist = playlist;
                    expandedIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                // The save runs inside this same intent, so the stored status moves from EXPANDED
                // to SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                {
                    savePlaylist(playlist, fileName);
                    return;
                }
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }
        if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.SAVE".equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever loadedPlaylist holds at this moment; a null playlist or a missing
            // name ends in ERROR_SAVING.
            savePlaylist(loadedPlaylist, intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME"));
        }
        // CANCEL is handled in onStartCommand.
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread while onHandleIntent may be busy. Catching CANCEL
        // here lets it reach the running job instead of waiting behind it in the queue.
        if (intent != null && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.CANCEL".equals(intent.getAction()))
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
        // The CANCEL intent is still passed on and queued; when it reaches onHandleIntent, no
        // branch matches it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist and sets FRESH on success. It returns null for a cancelled, failed,
     * stale, missing or unreadable file; of these, only stale, missing and unreadable files set a
     * status here.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist playlist;
        playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
        {
            return null;
        }
        try
        {
            // The time is taken before loading, so the age is measured from the start of the load.
            long now = System.currentTimeMillis();
            loader.load(this, fileName);
            if (loader.isCancelled())
            {
                return null;
            }
            if (loader.hasFailed())
            {
                return null;
            }
            // Example with a maximum of 1000: now 5000 and timestamp 3500 give an age of 1500,
            // which is STALE; a timestamp of 6000 gives -1000, which is also STALE.
            long ageMillis = now - loader.timestamp;
            // A non-positive maximum age accepts any saved copy.
            if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis))
            {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // map a missing file to NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }

    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist == null || fileName == null || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the loader field so a CANCEL can mark it; onDestroy leaves it alone while the
        // status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
        {
            return;
        }
        try
        {
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached only when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void setStatus(PlaylistStatus playlistStatus)
    {
        // commit writes synchronously, so once this returns, readStatus in another component sees
        // the new value.
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus)
    {
        SharedPreferences prefs = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs == null)
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null)
        {
            editor.putString(key, playlistStatus.name());
            editor.commit();
        }
    }

    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        // The STATUS extra carries the current status, such as ERROR_SAVING or CANCELLED_LOADING,
        // which is how receivers tell errors apart.
        intent.setAction((new StringBuilder()).append(getActionPrefix()).append("broadcast.").append("ERROR").toString());
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
        {
            intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction((new StringBuilder()).append(getActionPrefix()).append("broadcast.").append("PLAYLIST_SAVED").toString());
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    static Intent createLoadIntent(Context context, String fileName)
    {
        // Targets this service explicitly; a maximum age of 0 turns the age check off, so any
        // saved copy loads.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608835304_a37c592a41_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
}
