/*
 * Runs playlist jobs on the IntentService worker thread. Load, expand and save intents reach
 * onHandleIntent one at a time, while a cancel intent is caught first in onStartCommand on the
 * main thread so it can flag the job already running. Each step records its progress through
 * setStatus, which updates a volatile field and also commits the value to private shared
 * preferences, so other components can poll it through readStatus and the is... helpers. Results
 * go out as local broadcasts. A loaded or expanded playlist is kept in the static currentPlaylist,
 * and expand and save work on that, so a load or setCurrentPlaylist must come first.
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

public class Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager extends IntentService {
   
   /**
    * Action and broadcast names use PACKAGE_PREFIX, but extras use the shorter EXTRA_PREFIX, so
    * senders and receivers must use these constants rather than retyped strings.
    */
   private static final String PACKAGE_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.";
   private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.";
   /**
    * Name of the private preferences file that holds the last status under PREF_KEY_STATUS.
    */
   private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager";

	static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

   static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
   static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
   static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
   static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
   static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
   static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
   static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
   static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
   static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
   private static final String PREF_KEY_STATUS = "STATUS";

   static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
   static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
   static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
   static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";

   /**
    * Volatile because onStartCommand and onDestroy cancel these from the main thread while the
    * worker thread is still using them.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Static so the playlist outlives this service instance, which ends once its queue is empty;
    * the expand and save actions read it.
    */
   private static Playlist currentPlaylist;
   /**
    * Set only by ACTION_CANCEL and never reset in this instance; load and expand check it to
    * report a cancelled result.
    */
   private volatile boolean cancelled;
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   private LocalBroadcastManager broadcastManager;

   /**
    * The max age of 0 turns off the staleness check, because loadPlaylist applies it only when
    * maxAgeMs > 0.
    */
   static Intent createIntent(Context context, String fileName) {
      return new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.class)
              .putExtra(EXTRA_FILENAME, fileName)
              .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
   }

   /**
    * Carries the current status name so receivers can tell which stage failed; the file name and
    * playlist id are added only when known.
    */
   private void broadcastError(String playlistToLoad, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (playlistToLoad != null) {
         intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME, playlistToLoad);
      }
      if (playlistId != null) {
         intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcastManager.sendBroadcast(intent);
   }

   private void broadcastPlaylistSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME, fileName);
      broadcastManager.sendBroadcast(intent);
   }

   public Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager() {
      super("Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager");
   }

   @Override
   public void onCreate() {
      super.onCreate();
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   /**
    * Cancel intents are also queued by super.onStartCommand, but they match no branch here and do
    * nothing.
    */
   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         final String intentAction = intent.getAction();
         if (ACTION_LOAD.equals(intentAction)) {
            //LoadPlaylist
            handleActionLoad(intent);

         } else if (ACTION_EXPAND.equals(intentAction)) {
            //ExpandPlaylist
            handleActionExpand(intent);

         } else if (ACTION_SAVE.equals(intentAction)) {
            //Save playlist
            handleActionSave(intent);
         }
      }
   }

   @Override
   public void onDestroy() {
      // A loader in use for saving is not marked cancelled, so a save in progress can finish; a
      // pending or running expander is cancelled either way.
      if (status != PlaylistStatus.SAVING) {
         if (loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
      }
      if (expander != null && (expander.isPending() || expander.isRunning())) {
         expander.cancel();
      }
      super.onDestroy();
   }



   /**
    * Handles the load action: loads the playlist from the given file and broadcasts the result.
    */
   private void handleActionLoad(Intent params) {
      setStatus(PlaylistStatus.LOADING);
      Playlist playlist;

      String playlistUri = params.getStringExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME);
      // If the extra is missing the limit is one day, while createIntent passes 0 to accept a file
      // of any age.
      long maxAgeMs = params.getLongExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

      if (playlistUri == null || "".equals(playlistUri)) {
         setStatus(PlaylistStatus.ERROR_LOADING);
         broadcastError(playlistUri, null);

      } else {
         playlist = loadPlaylist(playlistUri, maxAgeMs);
         // Cancellation is checked only after loadPlaylist returns; if any of the three flags is
         // set, the result is reported as CANCELLED_LOADING instead of loaded or not loaded.
         if (cancelled
               || (loader != null && loader.isCancelled())
               || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistUri, null);

         } else {
            if (playlist != null) {
               if (playlist != null) {
                  broadcastPlaylistLoaded(playlistUri, playlist);
               }
            } else {
               // The status sent here was set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING,
               // or still LOADING if the loader failed without throwing.
               broadcastPlaylistNotLoaded(playlistUri);
            }

         }
      }
   }

   private void broadcastPlaylistNotLoaded(String fileName) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME, fileName);
      broadcastManager.sendBroadcast(intent);
   }

   private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The playlist is stored before the broadcast goes out, so a receiver that calls
      // getCurrentPlaylist on receipt gets it.
      currentPlaylist = playlist;
      intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME, fileName);
      intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(intent);
   }

   private void broadcastPlaylistExpanded(Playlist playlist) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      currentPlaylist = playlist;
      intent.putExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(intent);
   }

   private void handleActionSave(Intent params) {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever load or expand last stored; a null playlist or an empty file name ends in
      // ERROR_SAVING inside savePlaylist.
      Playlist playlist = currentPlaylist;
      String fileName = params.getStringExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME);
      savePlaylist(playlist, fileName);
   }

   /**
    * Handles the expand action: expands the current playlist with the tracks from the
    * given string array resources and optionally saves the result.
    */
   private void handleActionExpand(Intent params) {
      setStatus(PlaylistStatus.EXPANDING);
      final Playlist playlist = currentPlaylist;
      // No current playlist means nothing was loaded or set, so the expansion fails at once with
      // no id in the error.
      if (playlist == null) {
         setStatus(PlaylistStatus.ERROR_EXPANDING);
         broadcastError(null, null);
         return;
      }
      String playlistId = playlist.id;
      Playlist expandedPlaylist = null;
      boolean saveAfterExpanding = false;

      int filesResId = params.getIntExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILES_RES_ID, 0);
      int titlesResId = params.getIntExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = params.getIntExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = params.getIntExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
      String fileName = params.getStringExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_FILENAME);
      // The save flag is read only for a non-empty name; a null name passes this test, and
      // savePlaylist later turns it into ERROR_SAVING.
      if (!"".equals(fileName)) {
         saveAfterExpanding = params.getBooleanExtra(Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
      }

      // Checked before any resources are read, so a cancel that arrived earlier skips the work.
      if (cancelled) {
         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
         broadcastError(null, playlist.id);
         return;

      } else {
         Resources resources = this.getResources();
         if (resources != null) {
            // The expander takes the id and name, then copies description, author, category and
            // image, and gets its tracks from four parallel string arrays.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (expander != null) {
               String[] files = resources.getStringArray(filesResId);
               String[] titles = resources.getStringArray(titlesResId);
               String[] descriptions = resources.getStringArray(descriptionsResId);
               String[] trackTypes = resources.getStringArray(trackTypesResId);

               expander.description = playlist.description;
               expander.author = playlist.author;
               expander.category = playlist.category;
               expander.image = playlist.image;
               expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
         }
      }
      // A cancel during the build wins over a finished result, so nothing is broadcast as
      // expanded.
      if (expander != null && expander.isCancelled()) {
         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
         broadcastError(null, playlistId);

      } else if (expandedPlaylist != null) {
         setStatus(PlaylistStatus.EXPANDED);
         // AudioService is told before the broadcast goes out.
         AudioService.onPlaylistExpanded(expandedPlaylist);
         if (expandedPlaylist != null) {
            broadcastPlaylistExpanded(expandedPlaylist);
         }
         if (saveAfterExpanding) {
            // savePlaylist moves the status on from EXPANDED to SAVING and then to SAVED or
            // ERROR_SAVING.
            savePlaylist(expandedPlaylist, fileName);
         }

      } else {
         setStatus(PlaylistStatus.ERROR_EXPANDING);
         broadcastError(null, playlistId);
      }

   }

   /**
    * Loads the playlist file; a file older than maxAgeMs (when positive) is reported as stale.
    * @param playlistUri name of the playlist file
    * @param maxAgeMs maximum accepted age of the file in milliseconds
    * @return the loaded playlist, or null
    */
   private Playlist loadPlaylist(String playlistUri, long maxAgeMs) {
      Playlist playlist = null;

      this.loader = new Playlist.PlaylistLoader();
      if (this.loader != null) {
         try {
            // The time is taken before the load, so the load's own duration does not add to the
            // file's age. Example: maxAgeMs = 86,400,000 and a file stamped 25 hours ago give
            // ageMs = 90,000,000, which is STALE and returns null. A timestamp later than now
            // (ageMs < 0) is stale as well.
            long nowMs = System.currentTimeMillis();
            this.loader.load(this, playlistUri);
            // A cancelled or failed loader leaves the status at LOADING and returns null.
            if (!loader.isCancelled() && !loader.hasFailed()) {
               long ageMs = nowMs - loader.timestamp;
               if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
                  setStatus(PlaylistStatus.STALE);
               } else {
                  playlist = loader.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
                  AudioService.onPlaylistLoaded(playlist);
               }
            }

         } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);

         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Handle Save action.
    */

   private void savePlaylist(Playlist playlist, String fileName) {
      if (playlist == null || fileName == null || "".equals(fileName)) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(fileName, null);

      } else {
         // The status is set to SAVING before the loader is replaced, so onDestroy will not mark
         // this loader cancelled; ACTION_CANCEL still does.
         setStatus(PlaylistStatus.SAVING);
         // This replaces any loader left over from a load and wraps the given playlist for
         // writing.
         this.loader = new Playlist.PlaylistLoader(playlist);
         if (this.loader == null) {
            return;
         }
         try {
            this.loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);

         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
         }
      }
   }

   /**
    * Returns UNKNOWN when no status has been stored; a stored value is always an enum name written
    * by saveStatus.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
         String statusString = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
         status = PlaylistStatus.valueOf(statusString);
      }
      return status;
   }

   private void setStatus(PlaylistStatus status) {
      // The field is assigned before the value is stored, so broadcasts sent after this call carry
      // the new status name.
      saveStatus(PREF_KEY_STATUS, this.status = status);
   }


   private void saveStatus(String prefKey, PlaylistStatus status) {
      SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString(prefKey, status.name());
            // commit writes synchronously, so the status is stored before the next step or
            // broadcast runs.
            editor.commit();
         }
      }
   }

   /**
    * These read the stored status rather than the field, so they work without a service instance
    * and report the last value written until setStatus runs again.
    */
   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }

   static boolean isLoadingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   static boolean isExpanding(ContextWrapper context) {
      return readStatus(context) == PlaylistStatus.EXPANDING;
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }


   public static String getPackagePrefix() {
      return PACKAGE_PREFIX;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         String action = intent.getAction();
         if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (loader != null) {
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
               expander.cancel();
            }
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }


}
