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
 * Runs LOAD, EXPAND and SAVE one intent at a time on the IntentService worker thread. Status is
 * also written to shared preferences, so the static isLoading, isSaving and isExpanding queries
 * work without a service instance.
 */
public class Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager extends IntentService
{
   // Action name prefix
   private final static String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.";

   // Extra names
   private final static String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
   private final static String EXTRA_MAX_AGE_IN_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private final static String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
   private final static String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
   private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private final static String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   private final static String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
   private final static String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

   /**
    * Used only when a LOAD intent has no max-age extra. createLoadIntent always passes 0, which
    * turns the age check off.
    */
   private final static long DEFAULT_MAX_AGE_IN_MILLISECS = 86400000L; // 24 * 60 * 60 * 1000

   // PlaylistManager actions
   /**
    * Start loading an existing playlist via the playlist loader component.
    * When the playlist has loaded successfully the BROADCAST_PLAYLIST_LOADED broadcast is sent.
    */
   private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

   /**
    * Start expanding the current playlist via the playlist expander component.
    * When the playlist has expanded successfully the BROADCAST_PLAYLIST_EXPANDED broadcast is sent.
    */
   private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

   /**
    * Start saving the current playlist via the playlist loader component.
    * When the playlist has saved successfully the BROADCAST_PLAYLIST_SAVED broadcast is sent.
    */
   private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

   /**
    * Cancel loading, expanding or saving by cancelling the playlist loader or expander
    */
   private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

   // PlaylistManager broadcasts
   private final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
   private final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
   private final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
   private final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

   // Playlist loading, expanding or saving caused an error
   private final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

   // PlaylistManager status
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   private LocalBroadcastManager broadcastManager;

   /**
    * Volatile because onStartCommand on the main thread cancels this loader while the worker
    * thread uses it.
    */
   private volatile Playlist.PlaylistLoader playlistLoader;

   private volatile Playlist.PlaylistExpander playlistExpander;

   /**
    * Set by a CANCEL request and never reset to false within this service instance.
    */
   private volatile boolean cancelled;

   // The playlist that PlaylistManager is currently processing
   private static Playlist currentPlaylist;

   public Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager()
   {
      super("Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager");
   }

   /**
    * Create an Intent to load a playlist.
    * @param context context object.
    * @param filename Playlist filename to load.
    * @return The Intent.
    */
   static Intent createLoadIntent(Context context, String filename) 
   {
      Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      // A max age of 0 skips the staleness test in loadPlaylist, so any non-empty file is accepted
      // however old it is.
      intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);
      return intent;
   }

   /**
    * Load the playlist file with the specified filename.
    * @param filename Name of a file in internal or external storage.
    * @param maxAgeInMillisecs The oldest that the file is allowed to be. Anything
    * older is deemed to be stale and null is returned.
    * @return Loaded and populated Playlist object if successful or null on failure.
    */
   private Playlist loadPlaylist(String filename, long maxAgeInMillisecs)
   {
      playlistLoader = new Playlist.PlaylistLoader();

      if (playlistLoader == null)
      {
         return null;
      }

      try
      {
         // The time is taken before load(), so the time spent reading the file does not count
         // toward its age.
         long currentTime = System.currentTimeMillis();
         playlistLoader.load(this, filename);

         if (playlistLoader.isCancelled())
         {
            // Cancelled so return immediately
            return null;
         }
         else if (playlistLoader.hasFailed())
         {
            // Nothing was loaded
            return null;
         }

         // Example: with the 24 h default of 86400000 ms, a file modified 25 h ago gives 90000000
         // and is STALE. A negative age means the modification time is in the future, and that is
         // also treated as stale.
         long fileAge = currentTime - playlistLoader.timestamp;
         if (maxAgeInMillisecs > 0L && (fileAge < 0L || fileAge > maxAgeInMillisecs))
         {
            // The file is too old
            setStatus(PlaylistStatus.STALE);
            return null;
         }

         Playlist pl = playlistLoader.getPlaylist(this);

         setStatus(PlaylistStatus.FRESH);
         // AudioService is told before the playlist is returned, and so before
         // BROADCAST_PLAYLIST_LOADED is sent.
         AudioService.onPlaylistLoaded(pl);

         return pl;
      }
      catch(FileNotFoundException fne)
      {
         setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException ioe)
      {
         ioe.printStackTrace();
         setStatus(PlaylistStatus.ERROR_LOADING);
      }

      return null;
   }

   /**
    * Read PlaylistStatus from SharedPreferences.
    * @return PlaylistStatus
    */
   static PlaylistStatus readStatus(ContextWrapper cw)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      // The preferences file is named after the action prefix without its trailing dot. saveStatus
      // must use the same name, or writes and reads go to different files.
      SharedPreferences sp = cw.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
      if (sp != null && sp.contains("STATUS"))
      {
         // valueOf throws for a stored name that is no longer a PlaylistStatus constant, so
         // renaming a constant breaks statuses already saved.
         status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }

   /**
    * Get name and extra prefix for PlaylistManager actions and broadcasts.
    * @return prefix
    */
   public static String getActionPrefix()
   {
      return ACTION_PREFIX;
   }

   /**
    * Set playlist held by PlaylistManager. This is used when a playlist has been
    * succesfully loaded or parsed such that when EXPAND is called, PlaylistManager
    * can expand its currently loaded playlist.
    * @param pl Currently loaded playlist.
    */
   static void setCurrentPlaylist(Playlist pl)
   {
      currentPlaylist = pl;
   }

   /**
    * Save a playlist file with the specified filename.
    * @param pl Playlist object to save.
    * @param filename Name of a file in internal or external storage.
    */
   private void savePlaylist(Playlist pl, String filename)
   {
      // A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING with an
      // error broadcast.
      if (pl != null && filename != null && !"".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);
         playlistLoader = new Playlist.PlaylistLoader(pl);
         if (playlistLoader == null)
         {
            return;
         }
         try
         {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
         }
         catch(IOException ioe)
         {
            ioe.printStackTrace();
         }
      }
      // Also reached after an IOException, because only a successful save returns early.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   /**
    * Set status field and save to shared shared preferences.
    * @param status PlaylistStatus.
    */
   private void setStatus(PlaylistStatus status)
   {
      // The field and the preference are updated together. broadcastError reads this field, so set
      // the status before broadcasting.
      this.status = status;
      saveStatus("STATUS", status);
   }

   /**
    * Broadcast a successful save PlaylistEvent.
    */
   private void broadcastPlaylistSaved(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Save PlaylistStatus to shared preferences.
    * @param name Key to use in the preferences object.
    * @param status PlaylistStatus.
    */
   private void saveStatus(String name, PlaylistStatus status)
   {
      SharedPreferences sp = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
      if (sp != null)
      {
         SharedPreferences.Editor editor = sp.edit();
         if (editor != null)
         {
            editor.putString(name, status.name());
            // commit() writes synchronously on the calling thread, so the stored status is on disk
            // before the next step runs.
            editor.commit();
         }
      }
   }

   /**
    * Broadcast an error PlaylistEvent.
    * @param filename Playlist file that was being processed and caused an error.
    * @param id Playlist ID that uniquely identifies which playlist the error refers to.
    */
   private void broadcastError(String filename, String id)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Receivers learn the cause only from the status that was last set.
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
      {
         intent.putExtra(EXTRA_FILENAME, filename);
      }
      if (id != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, id);
      }
      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Get playlist currently held by PlaylistManager.
    * @return Playlist object or null if none is held.
    */
   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * Return whether expanding is in progress
    * @return True if expanding otherwise false.
    */
   static boolean isExpanding(ContextWrapper cw)
   {
      // The status comes from preferences, so it survives the process. If the process dies
      // mid-task, the last stored value stays until the next setStatus.
      return readStatus(cw) == PlaylistStatus.EXPANDING;
   }

   /**
    * Return whether either playlist loading or playlist expanding is in progress.
    * @return True if either loading or expanding otherwise false.
    */
   static boolean isLoading(ContextWrapper cw)
   {
      PlaylistStatus s = readStatus(cw);
      // Expanding also counts as loading.
      return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
   }

   /**
    * Return whether saving or expanding is in progress
    * @return True if saving or expanding otherwise false.
    */
   static boolean isSaving(ContextWrapper cw)
   {
      PlaylistStatus s = readStatus(cw);
      // Expanding also counts as saving, because an expand may end with a save.
      return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() 
   {
      super.onCreate();
      // All broadcasts use this manager. IntentService runs onCreate before any onHandleIntent
      // call.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // While saving, the loader that writes the file is not cancelled, so a save in progress is
      // left to finish.
      if (status != PlaylistStatus.SAVING && playlistLoader != null)
      {
         if (playlistLoader.isPending() || playlistLoader.isRunning())
         {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
      }

      if (playlistExpander != null)
      {
         if (playlistExpander.isPending() || playlistExpander.isRunning())
         {
            playlistExpander.cancel();
         }
      }
      super.onDestroy(); 
   }

   /**
    * The IntentService calls this method from the default worker thread with
    * the intent that started the service. When this method returns, IntentService
    * stops the service, as appropriate. Intents are handled according to the
    * following logic...
    * <ul>
    *    <li><b>ACTION_LOAD</b>: Load a Playlist passed via the FILENAME extra.</li>
    *    <li><b>ACTION_EXPAND</b>: Expand the current Playlist.</li>
    *    <li><b>ACTION_SAVE</b>: Save the current Playlist to the file passed via the FILENAME extra.</li>
    *    <li><b>ACTION_CANCEL</b>: Handled in onStartCommand().</li>
    * </ul>
    */
   @Override
   protected void onHandleIntent(Intent i) 
   {
      if (i != null)
      {
         final String action = i.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // LOADING is stored before the filename is checked, so a missing filename still passes
            // through LOADING before ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename = i.getStringExtra(EXTRA_FILENAME);
            final long maxAgeInMillis = i.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, DEFAULT_MAX_AGE_IN_MILLISECS);

            if (filename != null && !"".equals(filename))
            {
               Playlist pl = loadPlaylist(filename, maxAgeInMillis);
               // Cancellation is checked before the result, so a cancelled load always reports
               // CANCELLED_LOADING, never NOT_LOADED. An expander left over from an earlier EXPAND
               // in this instance is also checked.
               if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
                  return;
               }
               
               if (pl != null)
               {
                  // A playlist was successfully loaded so now broadcast it.
                  if (pl != null)
                  {
                     Intent intent = new Intent();
                     intent.setAction(BROADCAST_PLAYLIST_LOADED);
                     intent.addCategory(Intent.CATEGORY_DEFAULT);

                     // Later EXPAND and SAVE intents work on this playlist.
                     currentPlaylist = pl;

                     intent.putExtra(EXTRA_FILENAME, filename);
                     intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                     broadcastManager.sendBroadcast(intent);
                  }
                  return;
               }
               else
               {
                  // Playlist not loaded
                  Intent intent = new Intent();
                  intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                  intent.addCategory(Intent.CATEGORY_DEFAULT);
                  // The status is STALE, NOT_FOUND or ERROR_LOADING. It is still LOADING when the
                  // file loaded but was empty.
                  intent.putExtra(EXTRA_STATUS, status.name());
                  intent.putExtra(EXTRA_FILENAME, filename);
                  broadcastManager.sendBroadcast(intent);
                  return;
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
            broadcastError(filename, null);
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            // The currently loaded Playlist is expanded
            final Playlist current = currentPlaylist;
            if (current != null)
            {
               String id = current.id;
               Playlist pl = null;

               // Each id defaults to 0. getStringArray(0) throws Resources.NotFoundException, so
               // an EXPAND intent needs all four array ids.
               int filesId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String filename = i.getStringExtra(EXTRA_FILENAME);
               // A null filename passes the empty-string test. With the save flag set,
               // savePlaylist then reports ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

               // A cancel that arrived before this intent stops the expand before any resources
               // are read.
               if (cancelled)
               {
                  // Cancelled prematurely
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, current.id);
                  return;
               }
               else
               {
                  final Resources resources = getResources();
                  if (resources != null)
                  {
                     playlistExpander = new Playlist.PlaylistExpander(current.id, current.name);
                     if (playlistExpander != null)
                     {
                        String[] returnedUrls = resources.getStringArray(filesId);
                        String[] returnedTitles = resources.getStringArray(titlesId);
                        String[] returnedDescriptions = resources.getStringArray(descriptionsId);
                        String[] returnedTrackTypes = resources.getStringArray(trackTypesId);

                        // Copy settings from the Playlist being expanded.
                        playlistExpander.description = current.description;
                        playlistExpander.author = current.author;
                        playlistExpander.category = current.category;
                        playlistExpander.image = current.image;

                        // Expand the specified Playlist and get the populated one
                        // returned from expanding.
                        pl = playlistExpander.addTracks(returnedUrls, returnedTitles, returnedDescriptions, returnedTrackTypes).build();
                     }
                  }
               }
               // Checked again after expand(), because a cancel from onStartCommand can arrive
               // while expanding.
               if ((playlistExpander != null) && playlistExpander.isCancelled())
               {
                  // Cancelled prematurely
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, id);
                  return;
               }
               if (pl != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);

                  // AudioService receives the expanded playlist returned by the expander.
                  AudioService.onPlaylistExpanded(pl);

                  if (pl != null)
                  {
                     // The playlist was expanded so now broadcast it.
                     Intent intent = new Intent();
                     intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                     intent.addCategory(Intent.CATEGORY_DEFAULT);

                     // The expanded playlist replaces the current one before a save, so a later
                     // SAVE writes the expanded version.
                     currentPlaylist = pl;

                     intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                     broadcastManager.sendBroadcast(intent);
                  }
                  // Saving follows the EXPANDED broadcast, so the status then moves on to SAVING
                  // and SAVED or ERROR_SAVING.
                  if (saveAfterExpanding)
                  {
                     savePlaylist(pl, filename);
                     return;
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, id);
               }
               return;
            }
            // With no current playlist, the error broadcast carries neither a filename nor a
            // playlist id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
         }
         else if (ACTION_SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);
            final String filename = i.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancelling is handled in onStartCommand()
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();

         // Respond to a cancel request straight away instead of waiting until
         // onHandleIntent() receives the intent.
         if (ACTION_CANCEL.equals(action))
         {
            // stopSelf() only stops this service after it has processed its
            // current intent, so the loader and expander are cancelled as well.
            cancelled = true;
            if (playlistLoader != null)
            {
               // The loader is stopped by setting its state directly. Its load() is expected to
               // observe this and report isCancelled().
               playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null)
            {
               playlistExpander.cancel();
            }
            stopSelf();
         }
      }
      // The super call also queues CANCEL for onHandleIntent, where it has no effect.
      return super.onStartCommand(intent, flags, startId);
   }
}
