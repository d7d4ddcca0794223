/*
 * Loads, expands and saves playlists as queued background work and reports each outcome through
 * local broadcasts. Intents with the LOAD, EXPAND and SAVE actions are handled one at a time in
 * onHandleIntent. A CANCEL intent is acted on at once in onStartCommand, which sets volatile flags
 * and cancels the loader or expander that the worker thread checks. Each step records a
 * PlaylistStatus in a field, which the broadcast helpers read, and in private shared preferences,
 * which the static queries read from other components. A static current playlist links the steps:
 * a successful load or expand stores it, and EXPAND and SAVE work on it.
 */
package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608836480_2aef38df9b_PlaylistManager
extends android.app.IntentService {

  /**
   * Actions and broadcast names share the prefix returned by getNamePrefix. The extra keys below
   * use a different prefix that has no class segment.
   */
  private static final String ACTION_LOAD =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.action.CANCEL";

  /**
   * Every broadcast goes through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers in
   * this app's process get it.
   */
  private static final String BROADCAST_PLAYLIST_LOADED =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.broadcast.ERROR";

  private static final String EXTRA_FILENAME =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * This is 24 hours in milliseconds. It applies only to a LOAD intent that lacks the max-age
   * extra, because newLoadIntent always sets that extra.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

  /**
   * This preferences file holds a single key, "STATUS", whose value is an enum name written by
   * saveStatus.
   */
  private static final String PREFS_NAME =
      "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager";

  public Shoutcastradio_1608836480_2aef38df9b_PlaylistManager() {
    super("Shoutcastradio_1608836480_2aef38df9b_PlaylistManager");
  }


  /**
   * The loader and expander fields are volatile because onStartCommand and onDestroy write or
   * cancel them on the main thread while onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;

  private volatile Playlist.PlaylistExpander expander;

  /**
   * A CANCEL intent sets this flag, and this class never resets it, so it stays true for the rest
   * of this service instance.
   */
  private volatile boolean cancelled;

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private LocalBroadcastManager broadcaster;

  /**
   * The field is static so it outlives a single service instance and can be shared through
   * setCurrentPlaylist and getCurrentPlaylist. broadcastLoaded and broadcastExpanded replace it.
   */
  private static Playlist currentPlaylist;

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper needs this, and IntentService calls onCreate before any intent is
    // handled.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // make sure we stop any load operation that may be in progress
    // (unless we're just in the process of saving, in which case we must finish)
    if (status != PlaylistStatus.SAVING
        && null != loader
        && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    // Unlike the loader, the expander is cancelled whatever the status is, even while a save
    // follows an expand.
    if (null != expander && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the worker thread. Each branch first sets an in-progress status so that readStatus
   * reports the work while it runs.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMillis =
            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        // If the filename is null, the error broadcast has no filename extra, because
        // broadcastError adds it only when it is non-null.
        if (null == filename || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Checked after loading because CANCEL can arrive on the main thread while the load runs.
        if (cancelled
            || (null != loader && loader.isCancelled())
            || (null != expander && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // Here the status is whatever loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING, or still
        // LOADING if the loader reported a failure.
        if (null == playlist) {
          final Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
          notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
          broadcaster.sendBroadcast(notLoadedIntent);
          return;
        }
        // broadcastLoaded also stores the playlist as the current one, so a later EXPAND or SAVE
        // works on it.
        broadcastLoaded(filename, playlist);
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // The static is read once into a local, so a concurrent setCurrentPlaylist cannot change
        // the playlist partway through this expand.
        final Playlist current = currentPlaylist;
        if (null == current) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        final String id = current.id;
        // A missing resource ID extra gives 0, which is not a valid resource ID. The caller must
        // supply all four IDs for getStringArray to find the arrays.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null filename passes the empty-string test, so a null filename with the flag set still
        // calls savePlaylist, which then ends in ERROR_SAVING.
        final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(
            EXTRA_SAVE_AFTER_EXPANDING, false);
        final Playlist playlist = expandPlaylist(
            current, filesResId, titlesResId, descriptionsResId, trackTypesResId);
        if (status == PlaylistStatus.CANCELLED_EXPANDING) {
          // expandPlaylist has already set the cancelled status and sent its error broadcast.
          return;
        }
        if (null != expander && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, id);
          return;
        }
        if (null == playlist) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, id);
          return;
        }
        // The status becomes EXPANDED and the broadcast is sent before any save, so a save that
        // follows moves the status on to SAVING and then SAVED or ERROR_SAVING.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlist);
        broadcastExpanded(playlist);
        if (saveAfterExpanding) {
          savePlaylist(playlist, filename);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // The save uses the current playlist as it is when this intent is handled, not as it was
        // when the intent was sent.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        ;  // this is processed in onStartCommand()
      }
    }
    return;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (null != loader) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != expander) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns null and leaves a status when the file is missing, unreadable, stale, failed or
   * cancelled. Only a fresh playlist is returned.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    loader = new Playlist.PlaylistLoader();
    if (null == loader) {
      return null;
    }
    Playlist playlist = null;
    try {
      // The time is taken before the read, so the time spent loading is not added to the
      // playlist's age.
      final long now = System.currentTimeMillis();
      loader.load(this, filename);
      // A cancelled or failed load returns without changing the status, so it stays LOADING.
      if (loader.isCancelled() || loader.hasFailed()) {
        return null;
      }
      // a positive maximum age makes older (or future-dated) playlists stale
      final long age = now - loader.timestamp;
      // With a maximum of 86,400,000 and timestamp 25 h before now, age = 90,000,000 exceeds it, so
      // the playlist is STALE. A maximum of 0 or less, as newLoadIntent passes, accepts any age.
      if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      // The playlist is built only after the age check passes. AudioService is told about it
      // before onHandleIntent sends the loaded broadcast.
      playlist = loader.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.onPlaylistLoaded(playlist);
    } catch (FileNotFoundException fnfe) {
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return null;
    }
    return playlist;
  }

  /**
   * Builds a new playlist that keeps the given playlist's ID, title and metadata and takes its
   * tracks from four string-array resources. When cancelled, it sets the status and broadcasts the
   * error itself, which is why onHandleIntent checks for CANCELLED_EXPANDING before sending
   * anything.
   */
  private Playlist expandPlaylist(
      final Playlist playlist,
      final int filesResId,
      final int titlesResId,
      final int descriptionsResId,
      final int trackTypesResId) {
    Playlist expanded = null;
    if (cancelled) {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      broadcastError(null, playlist.id);
    } else if (null != playlist) {
      final Resources r = getResources();
      if (null == r) {
        return null;
      }
      // Storing the new expander in the field lets onStartCommand and onDestroy cancel it while
      // the build runs.
      expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
      if (null != expander) {
        final String[] files = r.getStringArray(filesResId);
        final String[] titles = r.getStringArray(titlesResId);
        final String[] descriptions = r.getStringArray(descriptionsResId);
        final String[] types = r.getStringArray(trackTypesResId);
        expander.category = playlist.category;
        expander.author = playlist.author;
        expander.description = playlist.description;
        expander.image = playlist.image;
        expanded = expander
            .addTracks(files, titles, descriptions, types)
            .build();
      }
    }
    return expanded;
  }

  /**
   * A null playlist, a null or empty filename and an IOException all end in ERROR_SAVING, with an
   * error broadcast carrying the filename.
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    if (null != playlist && null != filename && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // This replaces the loader field, so if onDestroy runs during the save it finds this loader
      // with the status SAVING and leaves it running.
      loader = new Playlist.PlaylistLoader(playlist);
      if (null == loader) {
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Builds an explicit LOAD intent for this class. A maximum age of 0 disables the staleness
   * check.
   */
  static Intent newLoadIntent(final Context context, final String filename) {
    final Intent intent = new Intent(
        ACTION_LOAD, null, context, Shoutcastradio_1608836480_2aef38df9b_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * The prefix matches the action names, the broadcast names and the preferences file name, but
   * not the extra keys.
   */
  public static String getNamePrefix() {
    return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836480_2aef38df9b.PlaylistManager.";
  }

  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Other components cannot reach the service instance's status field, so they read the status
   * that setStatus persisted. A missing key gives UNKNOWN.
   */
  static PlaylistStatus readStatus(final ContextWrapper cw) {
    final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    final String STATUS = "STATUS";
    final SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (null == prefs || !prefs.contains(STATUS)) {
      return defaultStatus;
    }
    // saveStatus stores the enum's name, so valueOf maps it back to the same constant.
    return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
  }

  /**
   * The helpers below each read the persisted status once and compare it with the in-progress
   * states they name.
   */
  static boolean isLoadingOrExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING));
  }

  static boolean isExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = readStatus(cw);
    return (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING));
  }

  /**
   * The field is set first because the broadcast helpers read it. The persisted copy serves
   * readStatus.
   */
  private void setStatus(final PlaylistStatus s) {
    status = s;
    saveStatus("STATUS", s);
  }

  private void saveStatus(final String key, final PlaylistStatus s) {
    final SharedPreferences prefs =
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (null != prefs) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (null != editor) {
        editor.putString(key, s.name());
        // commit writes synchronously, so the new status is stored before the broadcast that
        // follows, and a receiver calling readStatus sees it.
        editor.commit();
      }
    }
  }

  private void broadcastLoaded(final String filename, final Playlist playlist) {
    if (null == playlist) {
      return;
    }
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The current playlist is set before sending, so receivers that call getCurrentPlaylist get
    // this playlist.
    currentPlaylist = playlist;
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastExpanded(final Playlist playlist) {
    if (null == playlist) {
      return;
    }
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // As with a load, the current playlist is replaced before the broadcast, here with the
    // expanded copy.
    currentPlaylist = playlist;
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastSaved(final String filename) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  /**
   * The status extra comes from the field, so callers set the status before calling this. The
   * filename and playlist ID extras are added only when they are non-null.
   */
  private void broadcastError(final String filename, final String playlistID) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (null != filename) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistID) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }
    broadcaster.sendBroadcast(intent);
  }


}
