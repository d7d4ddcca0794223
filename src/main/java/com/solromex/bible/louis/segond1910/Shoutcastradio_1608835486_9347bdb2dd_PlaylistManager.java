/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each result as a local broadcast. A cancel intent is caught in
 * onStartCommand on the main thread before it is queued, and it flags the loader or expander that
 * is running. Every status change is kept in a volatile field and also committed to private
 * SharedPreferences, so the static helpers getStatus, isLoading, isSaving and isExpanding can read
 * the last status from any context. The static currentPlaylist is shared between requests: a load
 * sets it, an expand reads and replaces it, and a save writes it.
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

/**
 * Loads, Expands, Saves Playlists, Setting Current Playlist
 */
public class Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager extends IntentService {

	/**
	 * Prefix for both the request and the broadcast action strings. getActionPrefix exposes it so
	 * receivers can match actions by prefix.
	 */
	private static final String ACTION_PREFIX = 
			"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.";

	/**
	 * Name of the private preferences file that holds the last status under PREF_STATUS.
	 */
	private static final String PREFS_NAME =
			"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Extra keys use a different prefix from the actions, so senders must use these constants
	 * rather than build keys from ACTION_PREFIX.
	 */
	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * The value is in milliseconds. Zero or a negative value turns off the staleness check in
	 * loadPlaylist. If the extra is absent, onHandleIntent uses one day (86400000 ms).
	 */
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by onStartCommand on the main thread and read by the worker thread during load and
	 * expand.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so the playlist outlives a service instance and can be read through
	 * getCurrentPlaylist without one.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager() {
		super("Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check, so a load started from this intent never ends as
	 * STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}
	
	/**
	 * Returns the loaded playlist, or null on failure, cancellation, a missing file, an
	 * IOException or staleness. If the loader fails or is cancelled without throwing, the status
	 * stays as the caller set it (LOADING).
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the load starts, so the age is measured from the start
				// of the request.
				final long time = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.hasFailed() && !loader.isCancelled()) {
					// see if the file is too old
					final long loadedAt = loader.timestamp;
					final long age = time - loadedAt;
					// Example: maxAge 86400000 and a timestamp two days old give age 172800000 >
					// maxAge, so the result is STALE and null. A timestamp in the future gives a
					// negative age and is also stale.
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent stores currentPlaylist and
						// broadcasts PLAYLIST_LOADED.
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
	 * @return status of last request
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Returns UNKNOWN if no status was ever stored. valueOf throws IllegalArgumentException
		// for a stored name that is not a PlaylistStatus constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String name = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the playlist that later expand and save requests work from.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the save and goes straight to
	 * ERROR_SAVING with an error broadcast. An IOException also falls through to that path. Only a
	 * successful save returns early with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null &&
				filename != null &&
				!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
		    } catch (IOException e) {
		      	e.printStackTrace();
		    }
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The preference is written with commit, which is synchronous, so the static status readers
	 * see the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The extra carries the current status name so receivers can tell which stage failed (for
	 * example CANCELLED_LOADING or ERROR_SAVING). The filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getStatus(context);
		boolean expanding = (status == PlaylistStatus.EXPANDING);
		return expanding;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both return true during an
	 * expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getStatus(context);
		boolean loading = (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
		return loading;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getStatus(context);
		boolean saving = (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
		return saving;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	    // Every broadcast helper uses this manager, and onHandleIntent runs only after onCreate.
	    this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left as it is. Otherwise a running or pending
		// loader is marked CANCELLED. A running or pending expander is cancelled whatever the
		// status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the worker thread, one queued intent at a time.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is missing. createLoadIntent always passes 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// even if a playlist was loaded.
					if (cancelled || 
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast is sent, so a
								// receiver calling getCurrentPlaylist gets the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status extra tells why nothing loaded: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the loader failed without an
							// exception.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Builds a new playlist from currentPlaylist's metadata plus tracks read from four
				// string-array resources whose ids arrive as extras.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist sourcePlaylist = currentPlaylist;
				String sourcePlaylistId = null;
				if (sourcePlaylist != null) {
					sourcePlaylistId = sourcePlaylist.id;
					// All four ids are needed, because getStringArray is called on each one. An id
					// left at the default of 0 fails that lookup.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = 
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = 
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename forces this off. A null filename lets the flag
					// through, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
							("".equals(filename)) ? 
									false :
										intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Cancellation is checked before anything is built, and the method returns
					// without an EXPANDED broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = 
									new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (expander != null) {
								final String[] fileNames = 
										resources.getStringArray(filesResId);
								final String[] titles = 
										resources.getStringArray(titlesResId);
								final String[] descriptions = 
										resources.getStringArray(descriptionsResId);
								final String[] trackTypeNames = 
										resources.getStringArray(trackTypesResId);
								
								// The expanded playlist keeps the source playlist's description,
								// author, category and image.
								expander.description = sourcePlaylist.description;
								expander.author = sourcePlaylist.author;
								expander.category = sourcePlaylist.category;
								expander.image = sourcePlaylist.image;
								playlist = expander
										.addTracks(fileNames, titles, descriptions, trackTypeNames)
										.build();
							}
						}
					}
					// An expander cancelled during building discards its result, even if build
					// returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
						return;
					}
					if (playlist != null) {
						// Order of steps: status EXPANDED, AudioService notified, currentPlaylist
						// replaced and PLAYLIST_EXPANDED broadcast, then an optional save that
						// moves the status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is given the expanded playlist.
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A save always writes currentPlaylist. The intent supplies only the filename.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, so a cancel reaches the job in
		// progress instead of waiting in the queue. The cancel intent is still passed to super,
		// where onHandleIntent ignores it. stopSelf leads to onDestroy, which cancels the loader
		// and expander again.
		boolean cancel = false;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancel = true;
			}
		}
		if (cancel) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
