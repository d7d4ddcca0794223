/*
 * Runs playlist jobs as an IntentService, which handles queued intents one at a time on a worker
 * thread: LOAD reads a file, EXPAND adds tracks from resource string arrays, SAVE writes a file
 * and CANCEL stops the job. Each job records its progress in an in-memory field and in a private
 * SharedPreferences file, so the static isLoading, isSaving and isExpanding checks work from any
 * context. Each job ends with a local broadcast whose action names the outcome. A static current
 * playlist links the jobs: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it out.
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

public class Shoutcastradio_1608837717_309a24952a_PlaylistManager extends IntentService
{
  /**
   * The action strings used here for intents and broadcasts all begin with this prefix; the extra
   * keys use a different one.
   */
  public static String getActionPrefix()
  {
    return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.";
  }
  
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    // EXPANDING counts as both loading and saving, so while an expand runs, isLoading and isSaving
    // both return true.
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Because this is static, it outlives each service instance and is shared by every caller in the
   * process. Jobs here assign it only after a successful load or expand.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * These volatile fields are written by the worker thread in onHandleIntent and are read or
   * changed on the main thread by onStartCommand and onDestroy.
   */
  private volatile Playlist.PlaylistExpander playlistBuilder;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Reads the persisted status rather than an instance field, so no reference to the running
   * service is needed. A missing file or key gives UNKNOWN, and a stored string that is not a
   * PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
    {
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  /**
   * commit writes synchronously, so once setStatus returns, a later readStatus sees the new value.
   */
  private void saveStatus(String key, PlaylistStatus newStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, newStatus.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Broadcasts read this field, so each caller must set the status before it broadcasts; that way
   * the STATUS extra matches the outcome.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  
  /**
   * The filename and playlist id are attached only when known. For example, an expand with no
   * current playlist sends neither.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    
    intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
    
    
    if (filename != null)
    {
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * A null playlist, or a null or empty filename, is reported as ERROR_SAVING and nothing is
   * written. Otherwise a loader wrapping the playlist writes the file: success moves the status
   * from SAVING to SAVED and sends PLAYLIST_SAVED, while an IOException gives ERROR_SAVING and an
   * error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist == null || filename == null || "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader == null)
      {
        return;
      }
      try
      {
        playlistLoader.save(this, filename);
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
  
  /**
   * Returns the stored playlist only when the load finished without being cancelled or failing and
   * the data passes the age check; otherwise it returns null. The status left behind tells the
   * caller why: FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the loader was
   * cancelled or failed without throwing.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    playlistLoader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    PlaylistStatus errorStatus;
    if (playlistLoader != null)
    {
      errorStatus = null;
    
    try
    {
      // The clock is read before the load, so the age is measured against the moment loading
      // began.
      long now = System.currentTimeMillis();
      playlistLoader.load(this, filename);
      if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
      {
        // Example with the default maxAgeMillis of 86400000: a timestamp two hours old gives an
        // age of 7200000, which passes as FRESH, while one 25 hours old gives 90000000 and is
        // STALE. A timestamp later than now gives a negative age, which is also STALE unless
        // maxAgeMillis is zero or less.
        long age = now - playlistLoader.timestamp;
        // A positive max age marks the stored playlist as stale once it is older than that
        if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis)
        {
        playlist = playlistLoader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService learns of the loaded playlist here, before onHandleIntent stores it as
        // current and broadcasts PLAYLIST_LOADED.
        AudioService.onPlaylistLoaded(playlist);
      } else
      {
        setStatus(PlaylistStatus.STALE);
      }
      
      }
    }
    catch (FileNotFoundException notFound)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught first for
      // NOT_FOUND to be reported instead of ERROR_LOADING.
      errorStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      errorStatus = PlaylistStatus.ERROR_LOADING;
    }
    // errorStatus stays null on the normal path, so a FRESH or STALE status set above is not
    // overwritten.
    if (errorStatus != null)
    {
      this.setStatus(errorStatus);
    }
    }
    return playlist;
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.LOAD".equals(action))
      {
        // The status goes to LOADING before the filename is checked, so a missing filename moves
        // it straight on to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
        // Without this extra the max age is 86400000 ms, which is 24 hours; createLoadIntent
        // passes 0, which turns the age check off.
        long maxAgeMillis = intent.getLongExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation takes priority over the load result: even a playlist that loaded is then
          // not stored as current, and CANCELLED_LOADING is reported. The check also covers an
          // expander left over from an earlier EXPAND handled by this instance.
          if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist == null)
          {
            // PLAYLIST_NOT_LOADED carries the status left by loadPlaylist (STALE, NOT_FOUND,
            // ERROR_LOADING or LOADING), so receivers can tell a stale file from a missing one.
            Intent broadcastIntent = new Intent();
            
            broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            
            broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
            
            broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          else
          {
            if (playlist != null)
            {
              Intent broadcastIntent = new Intent();
              
              broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // currentPlaylist is set before the broadcast is sent, so receivers that call
              // getCurrentPlaylist see the new playlist.
              currentPlaylist = playlist;
              
              broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
              broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
        }
      }
      else
      {
        if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.EXPAND".equals(action))
        {
          // EXPAND works on the current playlist, so a LOAD or setCurrentPlaylist must have stored
          // one first; otherwise ERROR_EXPANDING is broadcast with no filename or id.
          setStatus(PlaylistStatus.EXPANDING);
          Playlist unexpandedPlaylist = getCurrentPlaylist();
          
          if (unexpandedPlaylist == null)
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
          }
          else
          {
            String unexpandedPlaylistId = unexpandedPlaylist.id;
            // Each of the four resource ids defaults to 0 when its extra is absent; all four are
            // passed to getStringArray below.
            int filesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
            // A null filename passes this test, so with SAVE_AFTER_EXPANDING set, a save is still
            // attempted and ends in ERROR_SAVING. An empty filename turns the save off.
            boolean saveAfterExpanding = !"".equals(filename)
                && intent.getBooleanExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            
            Playlist playlist = null;
            // A CANCEL handled earlier by this instance stops the expand before any work, and
            // currentPlaylist is left unchanged.
            if (cancelled)
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, unexpandedPlaylist.id);
              return;
            }
            
            else if (unexpandedPlaylist != null)
            {
              Resources resources = getResources();
              if (resources != null)
              {
                // The expander starts from the old playlist's id, title, author, category,
                // description and image, then adds tracks from the four resource arrays.
                playlistBuilder = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                if (playlistBuilder != null)
                {
                  this.playlistBuilder.author = unexpandedPlaylist.author;
                  this.playlistBuilder.category = unexpandedPlaylist.category;
                  this.playlistBuilder.description = unexpandedPlaylist.description;
                  this.playlistBuilder.image = unexpandedPlaylist.image;
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                }
              }
            }
            // A cancel that arrives during addTracks or build is detected only afterwards;
            // CANCELLED_EXPANDING is then reported, and neither AudioService nor currentPlaylist
            // receives the result.
            if (playlistBuilder != null && playlistBuilder.isCancelled())
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, unexpandedPlaylistId);
            }
            else
            {
              if (playlist == null)
              {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, unexpandedPlaylistId);
              }
              else
              {
                // EXPANDED is set before the optional save; when a save follows, the status ends
                // as SAVED or ERROR_SAVING instead.
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist. currentPlaylist is replaced only
                // afterwards.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null)
                {
                  Intent broadcastIntent = new Intent();
                  
                  broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  currentPlaylist = playlist;
                  
                  broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                  broadcastManager.sendBroadcast(broadcastIntent);
                }
                // The save runs after currentPlaylist is replaced and the broadcast is sent, so a
                // failed save still leaves the expanded playlist as current.
                if (saveAfterExpanding)
                {
                  savePlaylist(playlist, filename);
                }
              }
            }
          }
        }
        else
        {
          if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.SAVE".equals(action))
          {
            // savePlaylist sets SAVING again itself; with no current playlist the status becomes
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
            Playlist playlist = getCurrentPlaylist();
            savePlaylist(playlist, filename);
          }
          else
          {
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.CANCEL".equals(action))
            {
              // Cancellation is handled in onStartCommand
            }
          }
        }
      }
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast method uses this manager, and onCreate runs before any intent reaches
    // onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
    
  public Shoutcastradio_1608837717_309a24952a_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Shoutcastradio_1608837717_309a24952a_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent for this service; a max age of 0 makes loadPlaylist accept the stored
   * playlist however old it is.
   */
  static Intent createLoadIntent(Context ctx, String fname)
  {
    Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.LOAD", null, ctx, Shoutcastradio_1608837717_309a24952a_PlaylistManager.class);
    i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fname);
    i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return i;
  }
  
  @Override
  public void onDestroy()
  {
    // While the status is SAVING, the loader is left untouched; otherwise a loader that is running
    // or pending is marked CANCELLED.
    if (this.status != PlaylistStatus.SAVING)
    {
      Playlist.PlaylistLoader playlistLoader = this.playlistLoader;
      if (playlistLoader != null && (this.playlistLoader.isRunning() || this.playlistLoader.isPending()))
      {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    // An expander that is running or pending is cancelled whatever the status.
    Playlist.PlaylistExpander playlistBuilder = this.playlistBuilder;
    if (playlistBuilder != null)
    {
      if (this.playlistBuilder.isRunning() || this.playlistBuilder.isPending())
      {
        playlistBuilder.cancel();
      }
    }
    super.onDestroy();
  }
  
  /**
   * Runs on the main thread for each start request before the intent is queued, so CANCEL takes
   * effect at once instead of waiting behind the job that onHandleIntent is running.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.CANCEL".equals(action))
      {
        // Nothing here sets cancelled back to false, so every later LOAD or EXPAND handled by this
        // instance reports cancellation.
        this.cancelled = true;
        Playlist.PlaylistLoader playlistLoader = this.playlistLoader;
        if (playlistLoader != null)
        {
          // The worker sees this through isCancelled, which loadPlaylist and onHandleIntent check
          // on the loader and the expander.
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        Playlist.PlaylistExpander playlistBuilder = this.playlistBuilder;
        if (playlistBuilder != null)
        {
          this.playlistBuilder.cancel();
        }
        this.stopSelf();
      }
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
