/*
 * An IntentService that handles load, expand and save requests for a playlist one at a time on its
 * worker thread, and reports each outcome as a local broadcast. Each step records a PlaylistStatus
 * in the volatile status field and in private shared preferences, so the static helpers such as
 * getStatus and isLoadingOrExpanding can read the last status from any context. A load reads a
 * file through Playlist.PlaylistLoader and keeps the result in the static loadedPlaylist. Expand
 * and save both act on that static playlist, so a load or setLoadedPlaylist must come first.
 * Cancel requests are caught in onStartCommand, before they are queued, so they can stop a task
 * that is already running.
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

public class Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager extends IntentService {

	/**
	 * Action names select a branch in onHandleIntent and start with PREFIX, which getPrefix
	 * returns; broadcast names go out through localBroadcastManager; extras use EXTRA_PREFIX,
	 * which is a different string from PREFIX.
	 */
	private static final String
		ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.LOAD",
		ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.EXPAND",
		ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.SAVE",
		ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.CANCEL",
		BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_SAVED",
		BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
		BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.ERROR",
		PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.",
		PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager",
		EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.",
		EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME",
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID",
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS",
		PREF_STATUS = "STATUS";

	// Status of last load/save/expand action
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Null until onCreate runs; every broadcast goes through it, so it must not be used before the
	 * service is created.
	 */
	private LocalBroadcastManager localBroadcastManager;

	// Currently-loaded playlist
	private static Playlist loadedPlaylist = null;

	// Currently running load/expand task(s), so that they can be cancelled
	// if object is destroyed
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	// Whether current load/save/expand task has been cancelled
	private volatile boolean cancelled;

	/**
	 * Creates an intent that loads a playlist file
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the age check in loadPlaylist, so any file that reads
		// correctly is accepted; the one-day default in onHandleIntent applies only when this
		// extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns the playlist, or null when it is stale, missing or unreadable, setting FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING to match; if the loader reports cancelled or failed without
	 * throwing, null is returned and the status is left as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}

		PlaylistStatus loadErrorStatus = PlaylistStatus.ERROR_LOADING;
		try {
			// Read before the file is loaded, so time spent loading is not added to the file's
			// age.
			long now = System.currentTimeMillis();
			// Read the playlist file
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// How old is the playlist file, in milliseconds?
				long loadAgeMillis = now - loader.timestamp;
				// Return null if it's older than we want it to be (or its age is negative),
				// but not if the maximum age is zero or less
				if ((maxAgeMillis <= 0) || ((loadAgeMillis >= 0) && (loadAgeMillis <= maxAgeMillis))) {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// Let AudioService know that we have a loaded playlist
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
			// Returning inside the try means only the catch paths reach the setStatus call below.
			return playlist;
		} catch (FileNotFoundException e) {
			// Caught before IOException because it is a subclass of it; it maps to NOT_FOUND,
			// while any other IOException keeps ERROR_LOADING.
			loadErrorStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(loadErrorStatus);
		return playlist;
	}

	/**
	 * Gets status of last playlist load/save/expand or UNKNOWN (if not known)
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Reads the persisted value, not the instance field, so callers outside the service see
		// what setStatus last stored; returns UNKNOWN if nothing was stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(PREF_STATUS)) {
				// valueOf throws IllegalArgumentException for text that is not a PlaylistStatus
				// name; setStatus only ever stores name() values.
				status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Gets the prefix that is applied to action names
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Sets the loaded playlist
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		// Lets other code provide the playlist that a later expand or save acts on.
		loadedPlaylist = playlist;
	}

	public Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager");
	}

	/**
	 * Save a playlist file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Rejected before SAVING is set, so status goes straight to ERROR_SAVING and an ERROR
		// broadcast follows.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		PlaylistStatus saveErrorStatus = PlaylistStatus.ERROR_SAVING;

		// Set before writing so that onDestroy, which skips the loader while SAVING, does not
		// cancel a save in progress.
		setStatus(PlaylistStatus.SAVING);
		// Stored in the loader field, so a cancel arriving through onStartCommand can mark this
		// save's loader as well.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			// On success the status becomes SAVED and then PLAYLIST_SAVED is sent; an IOException
			// falls through to ERROR_SAVING and an ERROR broadcast.
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(saveErrorStatus);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		// Called before every broadcast, so a receiver that calls getStatus, or reads
		// EXTRA_STATUS, sees the new value.
		status = newStatus;
		saveStatusPreference(PREF_STATUS, newStatus);
	}

	/**
	 * Broadcasts a PLAYLIST_SAVED intent.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/** Save the status in shared preferences */
	private void saveStatusPreference(String name, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the value is stored before the broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an ERROR intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, so setStatus must be called before this; filename and
		// playlist id are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Determines whether the service is currently expanding
	 * a loaded playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Based on the last persisted status, not on whether a worker thread is actually running.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Determines whether the service is currently loading
	 * or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Determines whether the service is currently saving
	 * or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel any load/expand tasks
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// Determine which action's being requested
		String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// Persisted first, so isLoadingOrExpanding reports true while the file is being read.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// 86400000 ms is one day, used only when the intent has no maximum-age extra.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked before the null test, so a cancelled load reports CANCELLED_LOADING
				// through ERROR rather than PLAYLIST_NOT_LOADED.
				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					// User might need to know that load of playlist failed
					Intent failedIntent = new Intent();
					failedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Holds what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still
					// LOADING if the loader failed without an exception.
					failedIntent.putExtra(EXTRA_STATUS, status.name());
					failedIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(failedIntent);
				} else {
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Kept in the static field so later expand and save intents act on it.
						loadedPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(loadedIntent);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Expanding a playlist
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works only on a playlist that is already loaded; with none, status becomes
			// ERROR_EXPANDING.
			Playlist playlist = loadedPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				String playlistId = playlist.id;
				// All four ids must name string arrays; getStringArray throws
				// Resources.NotFoundException for an id that does not, including the default 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Needs the flag to be true and a non-empty filename; a null filename passes this
				// test, but savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterwards = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;

				if (cancelled) {
					// Task cancelled; don't try to expand the playlist
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					Resources res = getResources();
					if ((playlist != null) && (res != null)) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if (expander != null) {
							String[] mediaFileArray = res.getStringArray(filesResId);
							String[] mediaTitleArray = res.getStringArray(titlesResId);
							String[] mediaDescriptionArray = res.getStringArray(descriptionsResId);
							String[] trackTypeArray = res.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.image = playlist.image;
							expander.category = playlist.category;
							// The expander takes the loaded playlist's id, name, description,
							// author, image and category, addTracks receives the four arrays, and
							// build() returns the expanded playlist.
							expandedPlaylist = expander.addTracks(mediaFileArray, mediaTitleArray, mediaDescriptionArray, trackTypeArray).build();
						}
					}
				}

				// Checked after building because onStartCommand can cancel the expander while
				// addTracks is running.
				boolean justStopped = ((expander != null) && expander.isCancelled());
				if (justStopped) {
					// Don't try to expand or save the playlist - the task
					// has been cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					// On success AudioService is told first, then loadedPlaylist is replaced and
					// PLAYLIST_EXPANDED is sent; an optional save afterwards moves the status on
					// to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					// Let AudioService know that we have an expanded playlist
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(expandedIntent);
					}
					if (saveAfterwards) {
						// Save the expanded playlist
						savePlaylist(expandedPlaylist, filename);
					}
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again itself, unless it rejects its arguments first.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(loadedPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so it can flag a loader or expander
		// that is busy on the worker thread; the queued cancel intent then does nothing in
		// onHandleIntent.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Cancel loader and/or expander task if it's running.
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
