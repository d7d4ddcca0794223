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
 * IntentService that runs LOAD, EXPAND and SAVE intents one at a time on its worker thread. Each
 * step's status is also written to shared preferences, so the static getStatus helpers can read it
 * from any component.
 */
public class Shoutcastradio_1608837645_b70af02034_PlaylistManager extends IntentService
{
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
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so it is shared by every instance of the service and by the callers of the static
   * accessors. It is replaced only after a load or an expansion succeeds.
   */
  private static Playlist currentPlaylist;

  public Shoutcastradio_1608837645_b70af02034_PlaylistManager()
  {
    super("Shoutcastradio_1608837645_b70af02034_PlaylistManager");
  }

  /**
   * A max age of 0 turns the age check in loadPlaylist off, so a file of any age is accepted.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.LOAD", null, paramContext, Shoutcastradio_1608837645_b70af02034_PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is missing, unreadable, cancelled, failed or stale. In every case
   * except cancel or failure the reason is left in status.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localPlaylistLoader = this.loader;
    Playlist localPlaylist = null;
    if (localPlaylistLoader != null)
      try
      {
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age example: now 1,000,000 and file timestamp 400,000 give an age of 600,000 ms. That
          // is within the 86,400,000 ms default, so the file loads.
          long l2 = l1 - this.loader.timestamp;
          // a positive max age rejects files that are older than it or dated in the future
          if ((paramLong <= 0L) || ((l2 >= 0L) && (l2 <= paramLong)))
          {
            localPlaylist = this.loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(localPlaylist);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return localPlaylist;
  }

  /**
   * A null playlist or a null or empty file name skips writing and ends in ERROR_SAVING. A failed
   * write ends there too.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    int i1 = 0;
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
      i1 = 1;
    if (i1 == 0)
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    // Reached on invalid input or after writeFile threw. A successful save has already returned.
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(paramString, null);
  }

  /**
   * Keeps the field and the stored copy in step. commit() is synchronous, so getStatus sees the
   * new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    storeStatus("STATUS", paramPlaylistStatus);
  }

  private void sendError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (paramString1 != null)
      localIntent.putExtra(EXTRA_FILENAME, paramString1);
    if (paramString2 != null)
      localIntent.putExtra(EXTRA_PLAYLIST_ID, paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void sendPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void storeStatus(String paramString, PlaylistStatus paramPlaylistStatus1)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus1.name());
        localEditor.commit();
      }
    }
  }

  /**
   * Reads the same preferences file as PREFS_NAME and returns UNKNOWN when nothing is stored. A
   * stored string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus1 = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus1;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    boolean bool;
    if (getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING)
      bool = true;
    else
      bool = false;
    return bool;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    boolean bool;
    if ((localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING))
      bool = true;
    else
      bool = false;
    return bool;
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    boolean bool;
    if ((localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING))
      bool = true;
    else
      bool = false;
    return bool;
  }

  /**
   * The action and broadcast names in this class begin with this prefix.
   */
  public static String getActionPrefix()
  {
    return PREFS_NAME + ".";
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // a save in progress is left to finish
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    // The expander is cancelled whatever the status is.
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str = paramIntent.getAction();
      if (ACTION_LOAD.equals(str))
      {
        setStatus(PlaylistStatus.LOADING);
        String localFileName = paramIntent.getStringExtra(EXTRA_FILENAME);
        // If the intent has no max-age extra, files older than 24 hours (86,400,000 ms) count as
        // stale.
        long l1 = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((localFileName != null) && (!"".equals(localFileName)))
        {
          Playlist localPlaylist2 = loadPlaylist(localFileName, l1);
          // Checked after the read, so a cancel that arrives during loading is reported as
          // CANCELLED_LOADING rather than as loaded or not loaded.
          if ((this.cancelled) || (this.loader != null) && (this.loader.isCancelled()) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendError(localFileName, null);
            return;
          }
          // The status extra lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
          if (localPlaylist2 == null)
          {
            Intent localIntent2 = new Intent();
            localIntent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            localIntent2.addCategory("android.intent.category.DEFAULT");
            localIntent2.putExtra(EXTRA_STATUS, this.status.name());
            localIntent2.putExtra(EXTRA_FILENAME, localFileName);
            this.broadcastManager.sendBroadcast(localIntent2);
          }
          else if (localPlaylist2 != null)
          {
            Intent localIntent1 = new Intent();
            localIntent1.setAction(BROADCAST_PLAYLIST_LOADED);
            localIntent1.addCategory("android.intent.category.DEFAULT");
            // Set before the broadcast, so receivers that call getCurrentPlaylist see the new
            // playlist.
            setCurrentPlaylist(localPlaylist2);
            localIntent1.putExtra(EXTRA_FILENAME, localFileName);
            localIntent1.putExtra(EXTRA_PLAYLIST_ID, localPlaylist2.id);
            this.broadcastManager.sendBroadcast(localIntent1);
          }
          return;
        }
        // Reached only when the file name is missing or empty.
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendError(localFileName, null);
        return;
      }
      if (ACTION_EXPAND.equals(str))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist1 = getCurrentPlaylist();
        if (localPlaylist1 != null)
        {
          String localPlaylistId = localPlaylist1.id;
          // A missing extra reads as 0. All four array resource ids must be supplied for
          // getStringArray to succeed.
          int i1 = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int i2 = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int i3 = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int i4 = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String localFileName = paramIntent.getStringExtra(EXTRA_FILENAME);
          boolean bool2;
          // A null file name passes this test. savePlaylist then rejects it and reports
          // ERROR_SAVING.
          if (!"".equals(localFileName))
            bool2 = paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          else
            bool2 = false;
          Playlist localPlaylist4;
          // The cancel flag was set before expansion started, so no expander is built.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, localPlaylist1.id);
            return;
          }
          else if (localPlaylist1 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i1);
                String[] arrayOfString2 = localResources.getStringArray(i2);
                String[] arrayOfString3 = localResources.getStringArray(i3);
                String[] arrayOfString4 = localResources.getStringArray(i4);
                this.expander.description = localPlaylist1.description;
                this.expander.author = localPlaylist1.author;
                this.expander.category = localPlaylist1.category;
                this.expander.image = localPlaylist1.image;
                localPlaylist4 = this.expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist4 = null;
              }
            }
            else
            {
              localPlaylist4 = null;
            }
          }
          else
          {
            localPlaylist4 = null;
          }
          // Checked after build, so a cancel that arrives during expansion wins over the built
          // result.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, localPlaylistId);
            return;
          }
          if (localPlaylist4 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, which becomes current just below.
            AudioService.onPlaylistExpanded(localPlaylist4);
            if (localPlaylist4 != null)
            {
              Intent localIntent4 = new Intent();
              localIntent4.setAction(BROADCAST_PLAYLIST_EXPANDED);
              localIntent4.addCategory("android.intent.category.DEFAULT");
              // Set before the broadcast, so receivers read the expanded playlist.
              setCurrentPlaylist(localPlaylist4);
              localIntent4.putExtra(EXTRA_PLAYLIST_ID, localPlaylist4.id);
              this.broadcastManager.sendBroadcast(localIntent4);
            }
            // The save runs after the EXPANDED broadcast and moves the status on to SAVING and
            // then SAVED or ERROR_SAVING.
            if (bool2)
              savePlaylist(localPlaylist4, localFileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendError(null, localPlaylistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendError(null, null);
        return;
      }
      // Saves whatever playlist is current. With none, this ends in ERROR_SAVING.
      if (ACTION_SAVE.equals(str))
      {
        setStatus(PlaylistStatus.SAVING);
        Playlist localPlaylist3 = getCurrentPlaylist();
        String str1 = paramIntent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(localPlaylist3, str1);
      }
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // cancelling is handled here so it takes effect while another intent is being processed
    if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction())))
    {
      // The flag is never cleared, so it stays set for the rest of this instance's life.
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The cancel intent is still queued, but onHandleIntent matches none of its branches for it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
