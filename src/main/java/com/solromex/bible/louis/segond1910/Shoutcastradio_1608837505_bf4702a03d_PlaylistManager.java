/*
 * Loads, expands and saves one shared playlist in the background and reports each outcome through
 * local broadcasts. Intents carry a LOAD, EXPAND, SAVE or CANCEL action; onHandleIntent handles
 * them one at a time on the IntentService worker thread, while onStartCommand acts on CANCEL at
 * once on the main thread by flagging the running loader and expander. Each status change goes
 * through setStatus, which keeps it in a field and in SharedPreferences so the static readStatus,
 * isLoading, isSaving and isExpanding can answer from other components. A successful load or
 * expansion becomes the static current playlist.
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

public class Shoutcastradio_1608837505_bf4702a03d_PlaylistManager extends IntentService
{
  /**
   * Last value given to setStatus; written on the worker thread and read by onDestroy on the main
   * thread, hence volatile.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set only by a CANCEL intent in onStartCommand and never reset here, so any later LOAD or
   * EXPAND handled by this instance is treated as cancelled.
   */
  private volatile boolean cancelled;

  /**
   * Replaced by each loadPlaylist and savePlaylist call, so cancellation and onDestroy act on the
   * most recent load or save.
   */
  private volatile Playlist.PlaylistLoader loader;

  /**
   * Expander of the current EXPAND request, cancelled by onStartCommand on CANCEL and by onDestroy
   * while it is running or pending.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Static, so it outlives this service instance and is shared with every caller of
   * getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;

  private LocalBroadcastManager broadcastManager;

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Answers from the persisted status, so callers need no reference to the running service.
   */
  static boolean isLoading(final ContextWrapper context)
  {
    final PlaylistStatus value = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.readStatus(context);
    return (value == PlaylistStatus.LOADING)
        || (value == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING counts as saving too; an EXPAND request with SAVE_AFTER_EXPANDING ends in
   * savePlaylist.
   */
  static boolean isSaving(final ContextWrapper context)
  {
    final PlaylistStatus value = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.readStatus(context);
    return (value == PlaylistStatus.SAVING)
        || (value == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(final ContextWrapper context)
  {
    return Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns UNKNOWN when no status has ever been stored; otherwise the name last committed by
   * writeStatusPref.
   */
  static PlaylistStatus readStatus(final ContextWrapper context)
  {
    PlaylistStatus value = PlaylistStatus.UNKNOWN;
    final SharedPreferences pref = context.getSharedPreferences(
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager", Context.MODE_PRIVATE);
    if (pref != null && pref.contains("STATUS"))
    {
      value = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return value;
  }

  public Shoutcastradio_1608837505_bf4702a03d_PlaylistManager()
  {
    // The name is given to the IntentService worker thread.
    super("Shoutcastradio_1608837505_bf4702a03d_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast below goes through this manager; onCreate runs before any intent is
    // delivered, so it is set in time.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    if (status != PlaylistStatus.SAVING)
    { // make sure an in-progress playlist save is not cancelled!!!
      if ((loader != null) && (loader.isRunning() || loader.isPending()))
      {
        // Setting the state directly marks the load cancelled; onHandleIntent checks
        // loader.isCancelled() after the load and reports CANCELLED_LOADING instead of a result.
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    // The expander is cancelled in every status, including while saving.
    if ((expander != null) && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent)
  {
    if (intent != null)
    {

      String fileName;
      final String action = intent.getAction();
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.LOAD"
          .equals(action))
      {
        // Stored before the extras are read, so isLoading is true for the whole request.
        setStatus(PlaylistStatus.LOADING);
        fileName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
        // Defaults to one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, when the extra is absent;
        // createLoadIntent passes 0, which turns the age check off.
        final long maxAgeInMilliseconds = intent.getLongExtra(
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
        if (fileName != null && !"".equals(fileName))
        {
          final Playlist playlist = loadPlaylist(fileName, maxAgeInMilliseconds);
          // A CANCEL that arrives during the load, through the service flag or the loader's or
          // expander's state, wins over any loaded result, which is then dropped.
          if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                final Intent bcastIntent = new Intent();
                bcastIntent
                    .setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_LOADED");
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced before the broadcast goes out, so
                // PLAYLIST_LOADED receivers can fetch it through getCurrentPlaylist.
                Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.setCurrentPlaylist(playlist);
                bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
                bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(bcastIntent);
              }
            }
            else
            {
              // Not cancelled but nothing loaded: the broadcast carries the status loadPlaylist
              // left, such as STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
              // failed without an exception.
              final Intent bcastIntent = new Intent();
              bcastIntent.setAction(
                  "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
              bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", fileName);
              broadcastManager.sendBroadcast(bcastIntent);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
        }
        else
        {
          // Reached for a null or empty file name; the ERROR broadcast carries status
          // ERROR_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      }
      else
        if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.EXPAND"
            .equals(action))
        {
          // Works on the playlist already in getCurrentPlaylist, so one must have been loaded or
          // set first; otherwise the request ends in ERROR_EXPANDING.
          setStatus(PlaylistStatus.EXPANDING);
          final Playlist playlist = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.getCurrentPlaylist();
          if (playlist != null)
          {
            // Captured now so the error broadcasts below can name the playlist even when expansion
            // yields nothing.
            final String playlistId = playlist.id;
            Playlist expandedPlaylist = null;
            final int filesResId = intent.getIntExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descsResId = intent.getIntExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int typesResId = intent.getIntExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            fileName = intent
                .getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
            // Needs a non-empty name and the SAVE_AFTER_EXPANDING extra; a null name passes this
            // test, but savePlaylist then rejects it and broadcasts ERROR_SAVING.
            final boolean saveAfterExpanding = (!"".equals(fileName))
                && intent.getBooleanExtra(
                    "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // A CANCEL received before this point ends the request with CANCELLED_EXPANDING
            // without building anything.
            if (!cancelled)
            {
              if (playlist != null)
              {
                final Resources resources = getResources();
                if (resources != null)
                {
                  // Stored in the field before the arrays are read, so a CANCEL or onDestroy
                  // during addTracks or build can reach it.
                  expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                  if (expander != null)
                  {
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descsResId);
                    final String[] trackTypes = resources.getStringArray(typesResId);
                    expander.description = playlist.description;
                    expander.author = playlist.author;
                    expander.category = playlist.category;
                    expander.image = playlist.image;

                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                  }
                }
              }
            }
            else
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, playlist.id);
              return;
            }
            // Cancellation during addTracks or build is checked afterwards; a cancelled expander
            // reports CANCELLED_EXPANDING and any built playlist is discarded.
            if (expander != null && expander.isCancelled())
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, playlistId);
            }
            else
              if (expandedPlaylist != null)
              {
                // EXPANDED is stored before the listener and broadcast run, so isExpanding is
                // already false for them.
                setStatus(PlaylistStatus.EXPANDED);
                // Called with the expanded playlist, before currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null)
                {
                  final Intent bcastIntent = new Intent();
                  bcastIntent.setAction(
                      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                  bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                  bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID",
                      expandedPlaylist.id);
                  broadcastManager.sendBroadcast(bcastIntent);
                }
                // Saving runs on the same worker thread after the broadcast; savePlaylist moves
                // the status to SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                {
                  savePlaylist(expandedPlaylist, fileName);
                }
              }
              else
              {
                // Nothing was built without a cancel, for example when getResources returned null
                // or build returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
              }
          }
          else
          {
            // No current playlist, so neither a file name nor a playlist id goes into the error
            // broadcast.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
          }
        }
        else
          if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.SAVE".equals(action))
          {
            // Saves whatever playlist is current; a null playlist or a missing name ends in
            // ERROR_SAVING inside savePlaylist.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.getCurrentPlaylist(),
                intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME"));
          }
          else
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.CANCEL".equals(action))
            {
              ; // cancelling is handled in onStartCommand
            }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId)
  {
    // Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so
    // CANCEL takes effect while an earlier request is still being handled.
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if (loader != null)
        {
          // Unlike onDestroy, this flags the loader even while it is saving.
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }
        // The CANCEL intent is still handed to super.onStartCommand below; onHandleIntent does
        // nothing with it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * The max age is fixed at 0, so loadPlaylist accepts the file however old its timestamp is.
   */
  static Intent createLoadIntent(final Context context, final String filename)
  {
    final Intent loadIntent = new Intent(
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.LOAD",
        null, context, Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.class);
    loadIntent.putExtra(
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
        filename);
    loadIntent
        .putExtra(
            "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS",
            0L);
    return loadIntent;
  }

  /**
   * Returns the playlist only when the load was neither cancelled nor failed and the file is fresh
   * enough; every other outcome returns null with the reason left in status.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeInMilliseconds)
  {
    Playlist loadedPlaylist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    {
      try
      {
        // Taken before loading, so the time the load itself takes is not counted in the age.
        final long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed())
        {
          final long lastModified = loader.timestamp;
          final long ageInMilliseconds = now - lastModified;
          // A max age of 0 or less disables the check. Otherwise a future timestamp (negative age)
          // or one older than the limit is STALE: with the one-day default, a file 90,000,000 ms
          // old exceeds 86,400,000 and is not returned.
          if (maxAgeInMilliseconds > 0
              && (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeInMilliseconds))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            loadedPlaylist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // The audio service hears about the playlist before onHandleIntent stores it as
            // current and broadcasts PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(loadedPlaylist);
          }
        }
      }
      catch (final FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (final IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }

  /**
   * Keeps the field and the stored preference in step; broadcastError reads the field, so each
   * error path calls this first.
   */
  private void setStatus(final PlaylistStatus newValue)
  {
    status = newValue;
    writeStatusPref("STATUS", newValue);
  }

  private void broadcastError(final String filename, final String playlistId)
  {
    final Intent bcastIntent = new Intent();
    bcastIntent.setAction(
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.ERROR");
    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Taken from the last setStatus, telling receivers which failure or cancel occurred.
    bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
    {
      bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(bcastIntent);
  }


  /**
   * The new loader also becomes the loader field, so cancellation and onDestroy see it. Success
   * broadcasts PLAYLIST_SAVED and returns early; a null playlist, a null or empty name, or an
   * IOException falls through to ERROR_SAVING.
   */
  private void savePlaylist(final Playlist playlist, final String filename)
  {
    if (playlist != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null)
      {
        try
        {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          return;
        }
        catch (final IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastPlaylistSaved(final String filename)
  {
    final Intent bcastIntent = new Intent();
    bcastIntent.setAction(
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_SAVED");
    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    bcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(bcastIntent);
  }

  private void writeStatusPref(final String key, final PlaylistStatus newValue)
  {
    final SharedPreferences pref = getSharedPreferences(
        "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager", Context.MODE_PRIVATE);
    if (pref != null)
    {
      final SharedPreferences.Editor editor = pref.edit();
      if (editor != null)
      {
        editor.putString(key, newValue.name());
        // commit() writes synchronously, so the status is stored before the request moves on and
        // readStatus elsewhere sees it.
        editor.commit();
      }
    }
  }

  public static String getActionPrefix()
  {
    // Prefix shared by the action and broadcast strings above; the extra keys use a shorter
    // prefix.
    return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.";
  }

  /**
   * Package-visible, so other classes can replace the playlist that EXPAND and SAVE work on.
   */
  static void setCurrentPlaylist(final Playlist playlist)
  {
    Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.currentPlaylist = playlist;
  }
}
