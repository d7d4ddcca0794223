/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a LocalBroadcastManager broadcast. A load reads a file through
 * Playlist.PlaylistLoader and keeps the result only if it is recent enough. An expand builds a new
 * Playlist from the current one plus track data held in string-array resources. A save writes the
 * current playlist to a file. The result lives in the static currentPlaylist, shared across the
 * process, and every status change is committed to private shared preferences so the static
 * helpers can read progress from any context. A CANCEL intent is handled in onStartCommand on the
 * main thread, so it can mark a loader or expander that is already running as cancelled.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Callers start it with an Intent whose action is one of the ACTION_ constants. Clients register
 * with LocalBroadcastManager for the BROADCAST_ constants and read EXTRA_FILENAME,
 * EXTRA_PLAYLIST_ID and EXTRA_STATUS from what they receive.
 */
public class Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager extends IntentService
{
   // Actions
   public static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.CANCEL";
   /**
    * EXPAND works from a current playlist already set by a load or by setCurrentPlaylist, and
    * reads the four *_RES_ID extras.
    */
   public static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.EXPAND";
   public static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.LOAD";
   public static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.SAVE";

   // Broadcasts
   public static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.ERROR";
   /**
    * Carries only EXTRA_PLAYLIST_ID of the new playlist, with no filename.
    */
   public static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   /**
    * Carries EXTRA_FILENAME and EXTRA_PLAYLIST_ID, and is sent after currentPlaylist has been
    * replaced.
    */
   public static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_LOADED";
   /**
    * Sent when a load ends with no playlist and no cancellation. EXTRA_STATUS holds the last
    * status set, which stays LOADING if the loader failed without throwing.
    */
   public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   /**
    * Carries EXTRA_FILENAME of the file just written.
    */
   public static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_SAVED";

   // Intent integer extras
   public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   /**
    * Resource ids of string arrays, read with getIntExtra and a default of 0.
    */
   public static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
   public static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";

   // Intent long extras
   public static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";

   // Intent boolean extras
   public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   
   // Intent string extras
   public static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
   public static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
   /**
    * Holds a PlaylistStatus name() string.
    */
   public static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

   /**
    * Static, so it is shared by every instance. It is written on the worker thread and read by
    * other code through the static accessors.
    */
   private static Playlist currentPlaylist = null;
   /**
    * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent. It
    * is volatile so the worker sees the change.
    */
   private volatile boolean cancelled = false;
   /**
    * Last status given to setStatus. It is mirrored in shared preferences and reported in error
    * and not-loaded broadcasts.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Assigned in onCreate, so broadcasts can only be sent once the service has been created.
    */
   private LocalBroadcastManager broadcastManager = null;
   /**
    * Loader of the current load or save. It is volatile so onStartCommand and onDestroy see the
    * instance they need to mark cancelled.
    */
   private volatile Playlist.PlaylistLoader worker = null;
   /**
    * Expander of the current EXPAND, volatile for the same cross-thread cancel.
    */
   private volatile Playlist.PlaylistExpander expander = null;
   
   // Static methods (intents creation)
   static Intent createLoadIntent(Context context, String filename)
   {
      // Builds an explicit LOAD intent for this service. It stores a max age of 0, which
      // loadPlaylist treats as accepting any age; without this extra, onHandleIntent would apply a
      // one-day limit.
      Intent intent = null;
      
      intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

      return intent;
   }

   /**
    * Returns the loaded playlist or null. Null means the file is missing (NOT_FOUND), unreadable
    * (ERROR_LOADING) or too old (STALE). It also comes back when the loader reports cancelled or
    * failed, and in that case the status is left unchanged.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
   {
      Playlist playlist = null;
      worker = new Playlist.PlaylistLoader();
      
      if (worker != null)
      {
         try
         {
            // The time is taken before the load, so a slow read does not add to the computed age.
            long timeNow = System.currentTimeMillis();
            
            // Try to load the playlist first
            worker.load(this, filename);
            
            if ( (!worker.isCancelled()) && (!worker.hasFailed()) )
            {
               long age = timeNow - worker.timestamp;
               
               // Example: with maxAge 86,400,000 (one day) and a timestamp two hours old, age is
               // 7,200,000 and the playlist is accepted as FRESH. A timestamp in the future gives
               // a negative age and is STALE. A maxAge of 0 or less skips the check.
               if ((maxAgeMillisecs <= 0) || ((age >= 0L) && (age <= maxAgeMillisecs)))
               {
                  playlist = worker.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
                  
                  // AudioService is told about the playlist before onHandleIntent sends the LOADED
                  // broadcast.
                  AudioService.onPlaylistLoaded(playlist);
               }
               else
               {
                  setStatus(PlaylistStatus.STALE);
               }
            }
         }
         catch (FileNotFoundException fnfe)
         {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. A
            // missing file is reported as NOT_FOUND without a stack trace.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException ioe)
         {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }
   
   static PlaylistStatus getStatus(ContextWrapper contextWrapper)
   {
      // Reads the status last committed by any instance, so callers need no reference to a running
      // service. It returns UNKNOWN when the key was never written. The preference file name must
      // match the one used in saveStatus.
      PlaylistStatus s = PlaylistStatus.UNKNOWN;
      SharedPreferences sp = contextWrapper.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager", Context.MODE_PRIVATE);
      
      // Make sure we actually retrieved the shared preferences
      if ((sp != null) && (sp.contains("STATUS")))
      {
         s = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return s;
   }

   public static String getPrefix()
   {
      // Common prefix of the ACTION_ and BROADCAST_ names, ending with a dot. The EXTRA_ names use
      // a different prefix and do not start with it.
      return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.";
   }

   /**
    * Set the current playlist
    *
    */
   static void setCurrentPlaylist(Playlist currentPlaylist)
   {
      // Lets other code set the playlist that EXPAND and SAVE start from.
      Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.currentPlaylist = currentPlaylist;
   }

   /**
    * Writes the playlist to filename through a PlaylistLoader built around it. On success the
    * status becomes SAVED and PLAYLIST_SAVED is broadcast. A null playlist, a null or empty
    * filename, or an IOException ends in ERROR_SAVING and an error broadcast carrying the
    * filename.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      boolean error = false;

      if ((playlist == null) || (filename == null) || ("".equals(filename)))
      {
         error = true;
      }
      else
      {
         setStatus(PlaylistStatus.SAVING);
         // Storing the loader in worker lets a CANCEL intent reach it, while onDestroy leaves it
         // alone as long as the status is SAVING.
         worker = new Playlist.PlaylistLoader(playlist);
         
         if (worker != null)
         {
            try
            {
               worker.save(this, filename);
               setStatus(PlaylistStatus.SAVED);
               
               broadcastSaved(filename);

               // The early return skips the error branch below.
               return;
            }
            catch (IOException ioe)
            {
               ioe.printStackTrace();
               error = true;
            }
         }
      }

      if (error)
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }
   
   /**
    * Every status change goes through here, so the field and the stored copy stay in step.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatus("STATUS", status);
   }
   
   private void broadcastSaved(String filename)
   {
      final Intent savedIntent = new Intent();
      savedIntent.setAction(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
      savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      savedIntent.putExtra(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.EXTRA_FILENAME, filename);
      
      broadcastManager.sendBroadcast(savedIntent);
   }

   /**
    * commit() writes synchronously on the worker thread, so a broadcast sent right after setStatus
    * already finds the new status in preferences through getStatus.
    */
   private void saveStatus(String key, PlaylistStatus s)
   {
      SharedPreferences sp = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager", Context.MODE_PRIVATE);
      
      // Make sure we actually retrieved the shared preferences
      if (sp != null)
      {
         SharedPreferences.Editor editor = sp.edit();
         
         if (editor != null)
         {
            editor.putString(key, s.name());
            editor.commit();
         }
      }
   }

   /**
    * Reports the current status name, plus an optional filename and playlist id. Receivers tell
    * failures apart by EXTRA_STATUS: ERROR_LOADING, CANCELLED_LOADING, ERROR_EXPANDING,
    * CANCELLED_EXPANDING and ERROR_SAVING come through here, while NOT_FOUND and STALE go in the
    * not-loaded broadcast.
    */
   private void broadcastError(String filename, String id)
   {
      final Intent errorIntent = new Intent();
      
      errorIntent.setAction(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.BROADCAST_ERROR);
      errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
      errorIntent.putExtra(EXTRA_STATUS, status.name());

      if (filename != null)
      {
         errorIntent.putExtra(EXTRA_FILENAME, filename);
      }
      
      if (id != null)
      {
         errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
      }

      broadcastManager.sendBroadcast(errorIntent);
   }

   /**
    * Return the current playlist to whomever cares about getting a hold of it
    * 
    * @return  the Playlist object that is the current playlist
    */
   static Playlist getCurrentPlaylist()
   {
      return Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.currentPlaylist;
   }

   /**
    * Helper method used to determine whether the playlist is still expanding or not
    * 
    * @param contextWrapper   the ContextWrapper used to retrieve shared preferences
    * @return                 true if the playlist is still expanding, false otherwise.
    */
   static boolean isExpanding(ContextWrapper contextWrapper)
   {
      boolean isExpanding = false;

      // Based on the stored status rather than on a live service, so it gives an answer even when
      // no instance is running.
      PlaylistStatus ps = getStatus(contextWrapper);

      if (ps == PlaylistStatus.EXPANDING)
      {
         isExpanding = true;
      }

      return isExpanding;
   }

   /**
    * Helper method used to determine whether the playlist is being loaded or expanded
    * 
    * @param contextWrapper   the ContextWrapper used to retrieve shared preferences
    * @return                 true if the playlist is being loaded or expanded, false otherwise.
    */
   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
   {
      boolean isLoadingOrExpanding = false;

      PlaylistStatus ps = getStatus(contextWrapper);

      if ((ps == PlaylistStatus.LOADING) || (ps == PlaylistStatus.EXPANDING))
      {
         isLoadingOrExpanding = true;
      }

      return isLoadingOrExpanding;
   }

   /**
    * Helper method used to determine whether a playlist is being saved or expanded
    * 
    * @param contextWrapper    the ContextWrapper used to retrieve shared preferences
    * @return                  true if the playlist is being saved or expanded, false otherwise.
    */
   static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
   {
      boolean isSavingOrExpanding = false;

      PlaylistStatus ps = getStatus(contextWrapper);

      if ((ps == PlaylistStatus.SAVING) || (ps == PlaylistStatus.EXPANDING))
      {
         isSavingOrExpanding = true;
      }

      return isSavingOrExpanding;
   }

   /**
    * Required no-args constructor that calls the super constructor with a suitable name for the working thread.
    */
   public Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager()
   {
      super("Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager");
   }
   
   /* (non-Javadoc)
    * @see android.app.Service#onCreate()
    */
   @Override
   public void onCreate()
   {
      super.onCreate();
      // IntentService calls onCreate before any onHandleIntent, so the manager exists before the
      // first broadcast.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   /* (non-Javadoc)
    * @see android.app.Service#onDestroy()
    */
   @Override
   public void onDestroy()
   {
      // While the status is SAVING the loader is not marked cancelled, so a save in progress keeps
      // going. A pending or running load, and any pending or running expander, are cancelled.
      if ((status != PlaylistStatus.SAVING) && (worker != null) && ((worker.isRunning()) || (worker.isPending())))
      {
         worker.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      
      if ((expander != null) && ((expander.isRunning()) || (expander.isPending())))
      {
         expander.cancel();
      }

      super.onDestroy();
   }

   /* (non-Javadoc)
    * @see android.app.IntentService#onHandleIntent(android.content.Intent)
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      // Runs on the IntentService worker thread, one intent at a time in arrival order, so a load,
      // an expand and a save never overlap. Each action except CANCEL first sets a starting status
      // and then ends in a broadcast. An EXPAND that also asks for saving sends a second broadcast
      // from the save.
      if (intent != null)
      {
         final String action = intent.getAction();
         
         if (ACTION_LOAD.equals(action))
         {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a one-day limit, while createLoadIntent always stores 0, which
            // turns the check off.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            
            if ((filename == null) || ("".equals(filename)))
            {
               // Playlist is fatally unusable
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
            else
            {
               Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

               // Cancellation is tested before the result, so a cancel that arrives mid-load wins
               // even when a playlist came back.
               if ((cancelled) || (((worker != null) && (worker.isCancelled())) || ((expander != null) && (expander.isCancelled()))))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (playlist != null)
               {
                  Intent loadedIntent = null;
                  
                  if (playlist != null)
                  {
                     loadedIntent = new Intent();
                     loadedIntent.setAction(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                     loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // currentPlaylist is replaced before the broadcast is sent, so receivers get
                     // the new playlist from getCurrentPlaylist.
                     Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.currentPlaylist = playlist;
                     loadedIntent.putExtra(EXTRA_FILENAME, filename);
                     loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                     broadcastManager.sendBroadcast(loadedIntent);
                  }
               }
               else
               {
                  // Covers NOT_FOUND, STALE, ERROR_LOADING, and a loader failure that left the
                  // status at LOADING.
                  final Intent notLoadedIntent = new Intent();
                  notLoadedIntent.setAction(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                  notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  notLoadedIntent.putExtra(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.EXTRA_STATUS, status.name());
                  notLoadedIntent.putExtra(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.EXTRA_FILENAME, filename);

                  broadcastManager.sendBroadcast(notLoadedIntent);
               }
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion always starts from whatever currentPlaylist holds at this moment.
            final Playlist basePlaylist = Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.currentPlaylist;
            Playlist newPlaylist = null;
            
            if (basePlaylist != null)
            {
               final String id = basePlaylist.id;
               // All four ids must name string-array resources; 0, the default for a missing
               // extra, names none.
               final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

               final String filename = intent.getStringExtra(EXTRA_FILENAME);
               // Saving needs the flag set and a filename that is not empty. A null filename
               // passes this test and then ends in ERROR_SAVING inside savePlaylist.
               final boolean save = (((!"".equals(filename))) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
               
               // A cancel that arrived before the arrays are read stops here, before anything is
               // built.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, basePlaylist.id);
                  return;
               }
               else if (basePlaylist != null)
               {
                  Resources r = getResources();

                  if (r != null)
                  {
                     // The new playlist keeps the base id and title and copies description,
                     // author, category and image, so the id in EXPANDED matches the one before.
                     expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                     
                     if (expander != null)
                     {
                        final String[] files = r.getStringArray(filesId);
                        final String[] titles = r.getStringArray(titlesId);
                        final String[] descriptions = r.getStringArray(descriptionsId);
                        final String[] trackTypes = r.getStringArray(trackTypesId);

                        expander.description = basePlaylist.description;
                        expander.author = basePlaylist.author;
                        expander.category = basePlaylist.category;
                        expander.image = basePlaylist.image;
                        
                        newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                     }
                  }
               }

               // Cancellation is checked before the result, so a playlist built by an expander
               // that was later marked cancelled is dropped and currentPlaylist stays as it was.
               if ((expander != null) && (expander.isCancelled()))
               {
                  // The expander was cancelled, exit now
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, id);
               }
               else if (newPlaylist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);
                  // AudioService gets the expanded playlist before the broadcast and before any
                  // save.
                  AudioService.onPlaylistExpanded(newPlaylist);

                  Intent expandedIntent = null;
                  
                  if (newPlaylist != null)
                  {
                     expandedIntent = new Intent();
                     expandedIntent.setAction(Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                     expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.currentPlaylist = newPlaylist;
                     expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                     broadcastManager.sendBroadcast(expandedIntent);
                  }
                  
                  if (save)
                  {
                     // The save runs only after the EXPANDED broadcast and sends its own SAVED or
                     // error broadcast, so the final status is SAVED or ERROR_SAVING rather than
                     // EXPANDED.
                     savePlaylist(newPlaylist, filename);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, id);
               }
            }
            else
            {
               // There is no current playlist to expand from, so the error carries neither
               // filename nor id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);
            
            // Saves whatever currentPlaylist holds; with none set, savePlaylist reports
            // ERROR_SAVING.
            final Playlist basePlaylist = Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            
            savePlaylist(basePlaylist, filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancellation is handled in onStartCommand
         }
      }
   }

   /* (non-Javadoc)
    * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Runs on the main thread as each intent arrives, before it is queued. This lets CANCEL act
      // on a load or expand already underway on the worker thread.
      if (intent != null)
      {
         final String action = intent.getAction();
         
         if (ACTION_CANCEL.equals(action))
         {
            cancelled = true;
            
            if (worker != null)
            {
               worker.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
               expander.cancel();
            }
            
            // stopSelf() ends the service, which leads to onDestroy and its own cancel checks.
            stopSelf();
         }
      }

      // Every intent, CANCEL included, is handed to IntentService to be queued; CANCEL has no work
      // in onHandleIntent.
      return super.onStartCommand(intent, flags, startId);
   }
}
