/*
 * Runs playlist jobs on an IntentService worker thread. LOAD reads a named file and can reject it
 * by age, EXPAND rebuilds the current playlist with tracks from four resource string arrays, and
 * SAVE writes the current playlist to a file. Each step records a PlaylistStatus in a volatile
 * field and also, synchronously, in private SharedPreferences under the key STATUS, which the
 * static getStatus helpers read from any ContextWrapper. A successful load or expansion becomes
 * the static currentPlaylist, which later EXPAND and SAVE intents read, so those depend on an
 * earlier LOAD or setCurrentPlaylist call. Outcomes go out as local broadcasts, and a CANCEL seen
 * in onStartCommand marks the running loader or expander so the job reports a cancelled status
 * when it returns.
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

public class Shoutcastradio_1608837645_b70af02034_PlaylistManager extends IntentService
{
  /**
   * Names the SharedPreferences file that holds the status; getStatus repeats this string as a
   * literal, so the two must stay equal, and getActionPrefix builds on it.
   */
  private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.CANCEL";
  private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.EXPAND";
  private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
  /**
   * Maximum file age in milliseconds; when the extra is absent onHandleIntent uses 86400000 (one
   * day), and zero or a negative value turns the age check off.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /**
   * This and the next three carry string-array resource ids for EXPAND; each defaults to 0 when
   * absent, so an EXPAND intent must supply all four.
   */
  private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /**
   * These four are volatile because the worker thread writes them in onHandleIntent while
   * onStartCommand and onDestroy read or change them on the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL in onStartCommand and never cleared here, so it stays true for the rest
   * of this service instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so it outlives each service instance, which IntentService stops once its queue is
   * empty; EXPAND and SAVE work on whatever is stored here.
   */
  private static Playlist currentPlaylist;

  public Shoutcastradio_1608837645_b70af02034_PlaylistManager()
  {
    super("Shoutcastradio_1608837645_b70af02034_PlaylistManager");
  }

  /**
   * Builds an explicit LOAD intent; its max age of 0 skips the age check, so any file that loads
   * without error is accepted.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1608837645_b70af02034_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * The fresh loader is kept in the field so onStartCommand and onDestroy can cancel it mid-load.
   * On success this sets FRESH and hands the playlist to AudioService; otherwise it returns null
   * with status NOT_FOUND, STALE or ERROR_LOADING, or leaves the status unchanged when the loader
   * reports cancelled or failed without throwing.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader playlistLoader = this.loader;
    Playlist playlist = null;
    if (playlistLoader != null)
      try
      {
        // Time is taken before load, so age counts from the start of loading: with a loader
        // timestamp 5000 ms before now and a max age of 86400000, age is 5000 and the playlist is
        // accepted; with a max age of 1000 it is STALE.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a positive max age rejects files that are older than it or dated in the future
          if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
          {
            playlist = this.loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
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
    return playlist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException all fall through to ERROR_SAVING
   * and an ERROR broadcast; success sets SAVED and broadcasts PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    boolean invalid = false;
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
      invalid = true;
    if (!invalid)
    {
      // SAVING is stored before the loader field is replaced, so onDestroy, which checks the
      // status first, leaves this write running.
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(filename, null);
  }

  /**
   * commit writes synchronously, so getStatus callers see the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    storeStatus("STATUS", status);
  }

  /**
   * Every failure shares one ERROR action and receivers tell them apart by EXTRA_STATUS, which is
   * read from the field, so setStatus must run first.
   */
  private void sendError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void sendPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_FILENAME, filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void storeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Reads the persisted status, so an activity can check progress even while no service instance
   * exists; UNKNOWN when nothing was stored.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    boolean expanding;
    if (getStatus(context) == PlaylistStatus.EXPANDING)
      expanding = true;
    else
      expanding = false;
    return expanding;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    boolean loadingOrExpanding;
    if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
      loadingOrExpanding = true;
    else
      loadingOrExpanding = false;
    return loadingOrExpanding;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    boolean savingOrExpanding;
    if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
      savingOrExpanding = true;
    else
      savingOrExpanding = false;
    return savingOrExpanding;
  }

  /**
   * Every action and broadcast string in this class starts with this prefix; the extra keys do
   * not.
   */
  public static String getActionPrefix()
  {
    return PREFS_NAME + ".";
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Runs when the service stops, including after a CANCEL calls stopSelf; a running or pending
   * loader is marked cancelled by setting its state directly.
   */
  @Override
  public void onDestroy()
  {
    // a save in progress is left to finish
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  /**
   * Handles one intent at a time on the worker thread; a null intent or one with any other action
   * does nothing here.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is stored before the filename is checked, so a missing or empty name passes
        // through LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Checked after the load returns, so a CANCEL that arrived mid-load yields
          // CANCELLED_LOADING even when a playlist came back; an expander cancelled during an
          // earlier EXPAND in this instance also counts, since that field is not reset.
          if ((this.cancelled) || (this.loader != null) && (this.loader.isCancelled()) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendError(filename, null);
            return;
          }
          // The stored status says why nothing came back: NOT_FOUND, STALE, ERROR_LOADING, or
          // still LOADING when the loader failed without throwing.
          if (playlist == null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            this.broadcastManager.sendBroadcast(broadcastIntent);
          }
          else if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            // Made current before the broadcast, so receivers calling getCurrentPlaylist see the
            // new playlist.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendError(filename, null);
        return;
      }
      if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Without a current playlist the job ends with ERROR_EXPANDING and an ERROR broadcast
        // carrying neither filename nor id.
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null)
        {
          String playlistId = playlist.id;
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          boolean saveAfterExpanding;
          // A null filename passes this test, since "".equals(null) is false, so the save flag is
          // kept and savePlaylist then reports ERROR_SAVING; only an empty filename forces no
          // save.
          if (!"".equals(filename))
            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          else
            saveAfterExpanding = false;
          Playlist expandedPlaylist;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The field lets a CANCEL reach the expander; it is given the current playlist's id,
              // title, description, author, category and image before addTracks and build run.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.description = playlist.description;
                this.expander.author = playlist.author;
                this.expander.category = playlist.category;
                this.expander.image = playlist.image;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // Checked after build, so a CANCEL during addTracks or build discards the result and
          // reports CANCELLED_EXPANDING with the old playlist's id.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, which becomes current just below.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              setCurrentPlaylist(expandedPlaylist);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            // Saving follows at once on the same worker thread, moving the status from EXPANDED
            // through SAVING to SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, filename);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendError(null, null);
        return;
      }
      if (ACTION_SAVE.equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = getCurrentPlaylist();
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      }
    }
  }

  /**
   * Runs on the main thread before the intent is queued. A CANCEL still goes on to super, which
   * queues it like any other, and onHandleIntent has no branch for it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // cancelling is handled here so it takes effect while another intent is being processed
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
