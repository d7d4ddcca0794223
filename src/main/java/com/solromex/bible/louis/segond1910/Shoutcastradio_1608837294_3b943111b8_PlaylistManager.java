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
 * Runs each load, expand and save on the service's single worker thread, one intent at a time. The
 * status is mirrored into shared preferences so callers can read it through getStatus without
 * binding, and results go out as local broadcasts.
 */
public class Shoutcastradio_1608837294_3b943111b8_PlaylistManager extends IntentService {
  
  // IntentService actions...
  private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.CANCEL";
      
  // Parameters...
  private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
  
  // Broadcasts...
  private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_SAVED";
  /**
   * Same string as EXTRA_FILENAME, so senders and receivers use one key for the filename.
   */
  private static final String BROADCAST_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
  private static final String BROADCAST_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
  private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
  private static final String SHARED_PREFERENCES_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager";                                  // The name of our preferences file

  // -------- Static and constants --------

  private static Playlist currentPlaylist = null;     // The current Playlist.

  public static String getPrefix()
  {
    // Gives the preferences file name followed by a dot, for keys namespaced under this service.
    return SHARED_PREFERENCES_NAME + ".";
  }


  // --------- Static methods ----------

  /**
   * Constructs an Intent for loading a Playlist.
   * 
   * @param context - The context.
   * @param filename - The name of the playlist file to load.
   * @return The load Intent.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = null;
  
    // An explicit component intent, so only this service receives it.
    intent = new Intent(
        ACTION_LOAD, 
        null,
        context, 
        com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 turns off the age check in loadPlaylist, so any saved playlist is accepted.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

    return intent;
  }

  // -------- Static access --------

  /**
   * Returns the current status.
   * 
   * @param wrapper - The wrapper for shared preferences.
   * @return The current status.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    // UNKNOWN is returned when the preferences or the key are absent.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Get the preferences...
    SharedPreferences prefs = wrapper.getSharedPreferences(SHARED_PREFERENCES_NAME,
        Context.MODE_PRIVATE);

    // Get the status, if possible...
    if (prefs != null && prefs.contains("STATUS"))
    {
      // The stored string must be a PlaylistStatus name, because valueOf throws for any other
      // value.
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * Returns the current Playlist instance.
   * 
   * @return The instance.
   */
  static Playlist getCurrentPlaylist()
  {
    // This is static, so it is shared by every service instance and every caller. It is set only
    // after a successful load or expand, or through setCurrentPlaylist.
    return currentPlaylist;
  }

  /**
   * Checks the current status.
   * 
   * @param wrapper - The wrapper for shared preferences.
   * 
   * @return True if the current status is expanding the playlist; false otherwise.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = getStatus(wrapper);

    // This reads the persisted status, so it reflects the last setStatus even after the service
    // has stopped.
    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * Checks the current status.
   * 
   * @param wrapper - The wrapper for shared preferences.
   * 
   * @return True if the current status is loading or expanding the playlist; false otherwise.
   */
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = getStatus(wrapper);

    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ;
  }

  /**
   * Checks the current status.
   * 
   * @param wrapper - The wrapper for shared preferences.
   * 
   * @return True if the current status is saving or expanding the playlist; false otherwise.
   */
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = getStatus(wrapper);

    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ;
  }

  /**
   * Sets the current Playlist instance.
   * @param playlist - The new current Playlist.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  // -------- Instance members --------

  private volatile Playlist.PlaylistLoader loader;                        // For loading and saving a playlist.
  /**
   * These are volatile because onStartCommand and onDestroy change cancellation state on the main
   * thread while onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;                    // For expanding a playlist.
  private volatile boolean cancelled = false;                             // Cancelled?
  private LocalBroadcastManager broadcastManager = null;                  // The broadcast manager.
  /**
   * Kept in memory so broadcasts can report the status without reading preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;        // Loading status (for synchronous access).

  // Constructor
  public Shoutcastradio_1608837294_3b943111b8_PlaylistManager() {
    // The name given to the worker thread.
    super("Shoutcastradio_1608837294_3b943111b8_PlaylistManager");
  }

  /**
   * Preemptively stops tasks in progress.
   */
  @Override
  public void onDestroy()
  {
    // A pending or running load is cancelled, unless we are saving.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    // The expander is cancelled whatever the status is.
    if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();

    // We're exiting
    super.onDestroy();
  }

  /* (non-Javadoc)
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  @Override
  protected void onHandleIntent(Intent intent) 
  {
    // Without an intent, no status is written and nothing is broadcast.
    if (intent == null) return;                 // Error!
    String action = intent.getAction();        // The action...

    // Loading?
    if (ACTION_LOAD.equals(action)) 
    {
      // Let 'em know
      setStatus(PlaylistStatus.LOADING);

      // Get the filename and the maximum age of the playlist.
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // The default of 86,400,000 ms (24 × 60 × 60 × 1000, one day) applies only when the extra is
      // absent. createLoadIntent always sends 0.
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

      // Do we REALLY have a filname?
      if (filename == null || "".equals(filename))
      {
        // No filename!
        setStatus(PlaylistStatus.ERROR_LOADING);
        // The filename may be null here, and then the broadcast has no filename extra.
        broadcastError(filename, null);
        return;         // Done!
      }

      // If we're here, we have a filename; load the playlist.
      Playlist playlist = loadPlaylist(filename, maxAge);

      // Cancelled?
      if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
      {
        // Cancelled
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        // Cancellation is checked after loading, so a playlist that did load is dropped and
        // currentPlaylist stays unchanged.
        broadcastError(filename, null);
      }

      // Else, we may have a playlist.
      else
        if (playlist == null)
        {
          // Loading failed...
          Intent intentToBroadcast = new Intent();
          // The status extra is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING. It
          // stays LOADING when the loader reported cancel or failure without throwing.
          intentToBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
          intentToBroadcast.putExtra(BROADCAST_STATUS, status.name());
          intentToBroadcast.putExtra(BROADCAST_FILENAME, filename);
          broadcastManager.sendBroadcast(intentToBroadcast);
        }

        // Else, we got a playlist; fire of the loaded playlist!
        else
          if (playlist != null)
          {
            // Broadcast the loaded playlist!
            Intent intentToBroadcast = new Intent();
            // currentPlaylist is assigned before sendBroadcast, so receivers that call
            // getCurrentPlaylist get this playlist.
            intentToBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

            // Note the current Playlist!
            currentPlaylist = playlist;

            // Broadcast!
            intentToBroadcast.putExtra(BROADCAST_FILENAME, filename);
            // Only the id is broadcast. Receivers get the object through getCurrentPlaylist.
            intentToBroadcast.putExtra(BROADCAST_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intentToBroadcast);
          }
    }

    // Expanding?
    else 
      if (ACTION_EXPAND.equals(action)) 
      {
        // Let 'em know
        setStatus(PlaylistStatus.EXPANDING);

        // Get the Playlist.
        Playlist playlist = currentPlaylist;
        // The id is captured up front so that error broadcasts after a failed expand can still
        // name the playlist.
        String id = null;
        Playlist newPlaylist = null;

        // Do we REALLY have a playlist?
        if (playlist != null)
        {
          // Yes, yet another reference to it...
          id = playlist.id;

          // If we're here, we think we have a Playlist; try to expand it further.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          // All four array ids are required. A missing extra gives 0, which is not a valid
          // resource id, and getStringArray then throws Resources.NotFoundException.
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs both a non-empty filename and the flag. A null filename gets through this
          // check but is rejected later by savePlaylist with ERROR_SAVING.
          boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // Cancelled?
          if (cancelled)
          {
            // Cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            // cancelled is set by ACTION_CANCEL in onStartCommand and is never reset. Every later
            // expand or load in this instance therefore reports cancellation.
            broadcastError(null, playlist.id);
            newPlaylist = null;
            return;
          }
          else
          {
            // Get the resources...
            Resources resources = getResources();

            // Do we really have resources?
            if (resources != null)
            {
              // Yes, expand the playlist; create a PlaylistExpander...
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (expander != null)
              {
                // We have an expander, expand the playlist.

                // Get the entries in arrays to stuff into the Playlist...
                String [] files = resources.getStringArray(filesResId);
                String [] titles = resources.getStringArray(titlesResId);
                String [] descriptions = resources.getStringArray(descriptionsResId);
                String [] types = resources.getStringArray(trackTypesResId);

                // Set initial values in the expander...
                expander.description = playlist.description;
                expander.author = playlist.author;
                expander.category = playlist.category;
                expander.image = playlist.image;

                // Do the expand and get the expanded playlist...
                newPlaylist = expander.addTracks(files, titles, descriptions, types).build();
              }
              else
              {
                // We don't have an expander!
                newPlaylist = null;
              }
            }
            else
            {
              newPlaylist = null;
            }
          }

          // Cancelled?
          if (expander != null && expander.isCancelled())
          {
            // Cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
          }

          // Else, we may have an expanded playlist; fire of the expanded playlist!
          else
            if (newPlaylist != null)
            {
              // Mark it expanded and let the audio service know.
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(newPlaylist);

              // Broadcast the expanded playlist!
              Intent intentToBroadcast = new Intent();
              // currentPlaylist is replaced before the broadcast below, so receivers see the
              // expanded playlist.
              intentToBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

              // Keep the current Playlist
              currentPlaylist = newPlaylist;

              // Broadcast!
              intentToBroadcast.putExtra(BROADCAST_PLAYLIST_ID, newPlaylist.id);
              broadcastManager.sendBroadcast(intentToBroadcast);

              // Save it?
              if (save)
              {
                // The save runs on the same thread after the EXPANDED broadcast. The status then
                // moves on to SAVING, then SAVED or ERROR_SAVING.
                savePlaylist(newPlaylist, filename);
              }
            }
            else
            {
              // Expanding failed...
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, id);
            }
        }
        else
        {
          // Expanding failed...
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // There is no current playlist, so no id can be reported.
          broadcastError(null, null);
        }
      }

      // Saving?
      else 
        if (ACTION_SAVE.equals(action)) 
        {
          // Get the Playlist.
          Playlist playlist = currentPlaylist;

          // Get the parameters...
          String filename = intent.getStringExtra(EXTRA_FILENAME);

          // Save it!
          setStatus(PlaylistStatus.SAVING);
          // A null currentPlaylist or a missing filename ends in ERROR_SAVING inside savePlaylist.
          savePlaylist(playlist, filename);
        }

        // Cancelling?
        else 
          if (ACTION_CANCEL.equals(action)) 
          {
            // Handled in onStartCommand().
          }
  }

  /**
   * Handles an Intent containing an accompanying action, such as ACTION_CANCEL.
   * 
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    // Do we really have an intent?
    if (intent != null)
    {
      // Yes, get the action...
      String action = intent.getAction();

      // Cancelling?
      if (ACTION_CANCEL.equals(action)) 
      {
        // Cancel all tasks.
        cancelled = true; 
        // This runs on the main thread, marking the worker thread's current tasks as cancelled.
        if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null) expander.cancel();
        // The cancel intent is still passed to super below, which queues it; onHandleIntent
        // ignores it.
        stopSelf();
      }
    }

    // Done!
    return super.onStartCommand(intent, flags, startId);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Service#onCreate()
   */
  @Override
  public void onCreate() 
  {
    // Get the local broadcast manager
    super.onCreate();
    // Must be set before any onHandleIntent, because every broadcast method dereferences it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Loads a playlist.
   * 
   * @param filename - The name of the playlist file to load.
   * @param maxAge - The maximum age of the playlist in milliseconds; 0 or less for any age.
   * @return The loaded playlist, or null if the load failed for some reason.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;

    // The loader...
    loader = new Playlist.PlaylistLoader();

    if (loader != null)
      try
      {
        // Record the start time...
        long startTime = System.currentTimeMillis();

        // Yes, synchronously load the playlist!
        loader.load(this, filename);

        // Make sure it isn't cancelled or failed...
        if (loader.isCancelled() || loader.hasFailed())      
        {
          // Done with loader, all done...
          return playlist;
        }

        // If we're here, there were no errors; get the playlist
        else
        {
          // Record the timestamp; how far back was it created and loaded?
          long loadTimestamp = loader.timestamp;
          // Example: a start of 1,000,000 and a timestamp of 900,000 give 100,000 ms, which passes
          // a max age of 86,400,000. A negative delta, meaning the timestamp is later than the
          // start, counts as stale.
          long deltaTime = startTime - loadTimestamp;

          // Check the age requirements...
          if (maxAge > 0 && (deltaTime < 0 || deltaTime > maxAge))
          {
            // Too old
            playlist = null;
            // Returning null makes the caller broadcast NOT_LOADED with the status STALE.
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // Get it!
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is notified before the caller broadcasts LOADED.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }

      // File not found?
      catch (FileNotFoundException exception)
      {
        playlist = null;
        // This catch must come before IOException, because FileNotFoundException is a subclass of
        // it.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException exception) 
      {
        exception.printStackTrace();
        playlist = null;
        setStatus(PlaylistStatus.ERROR_LOADING);
      }

    // After a cancel or a loader failure without an exception, the status is left at LOADING.
    return playlist;
  }


  /**
   * Saves the given Playlist to the given filename.
   * 
   * @param playlist - The Playlist to save.
   * @param filename - The filename to save it to.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // Insist on a filename...
    if (playlist == null || filename == null || "".equals(filename))
    {
      // No filename!
      setStatus(PlaylistStatus.ERROR_SAVING);
      // filename may be null here, and then it is left out of the broadcast.
      broadcastError(filename, null);
      return;         // Done!
    }

    // Let 'em know
    setStatus(PlaylistStatus.SAVING);

    // The loader...
    loader = new Playlist.PlaylistLoader(playlist);

    if (loader == null)
      return;

    // The loader field now holds the saving loader. While the status is SAVING, onDestroy leaves
    // it alone.
    try
    {
      // Save the playlist...
      loader.save(this, filename);

      // Let 'em know...
      setStatus(PlaylistStatus.SAVED);

      // Broadcast the saved playlist!
      broadcastSaved(filename);
      // Returns early on success, so only an IOException reaches the error path below. Other
      // exceptions propagate.
      return;
    }
    catch (IOException exception) 
    {
      exception.printStackTrace();
    }

    // If we're here, the save failed...
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
    return;             // Done!
  }

  /**
   * Broadcasts the fact that the playlist was saved.
   * 
   * @param filename - The filename of the saved playlist.
   */
  private void broadcastSaved(String filename) 
  {
    Intent intentToBroadcast = new Intent();
    intentToBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    intentToBroadcast.putExtra(BROADCAST_FILENAME, filename);
    broadcastManager.sendBroadcast(intentToBroadcast);
  }

  /**
   * Broadcasts an error.
   * 
   * @param filename - The filename of the playlist for which there was an error.
   * @param playlistId - The playlist id.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intentToBroadcast = new Intent();
    intentToBroadcast.setAction(BROADCAST_ERROR);
    intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    // This sends the in-memory status at the time of the call, so callers set the status first.
    intentToBroadcast.putExtra(BROADCAST_STATUS, status.name());
    if (filename != null)
      intentToBroadcast.putExtra(BROADCAST_FILENAME, filename);
    if (playlistId != null)
      intentToBroadcast.putExtra(BROADCAST_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(intentToBroadcast);
  }

  /**
   * Sets the current status.
   * 
   * @param status - The new status.
   */
  private void setStatus(PlaylistStatus status)
  {
    // Updates both the field and the preferences, so in-process and persisted readers agree.
    this.status = status;
    putStatus("STATUS", status);
  }

  /**
   * A wrapper for SharedPreferences.Editor...
   * 
   * @param key - The key to store.
   * @param status - The current status.
   */
  private void putStatus(String key, PlaylistStatus status)
  {
    // Get the preferences...
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
        Context.MODE_PRIVATE);

    // Store the status, if possible...
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so getStatus sees the new value once setStatus returns.
        editor.commit();
      }
    }
  }
}
