/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: LOAD reads a
 * playlist file and keeps it only if it is young enough, EXPAND builds a larger copy of the
 * current playlist from string-array resources, and SAVE writes the current playlist to a file.
 * Outcomes go out as local broadcasts, and setStatus records each step both in a field and in
 * SharedPreferences, where the static readers look. The static currentPlaylist links the jobs, so
 * EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist in the same process. CANCEL acts in
 * onStartCommand on the main thread, even while a job is running.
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

public class Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager extends IntentService {
	private static final String PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.";
	/**
	 * One preferences file holds the status under PREF_KEY_STATUS; setStatus writes it and
	 * readStatus reads it, so callers without a reference to the service can see the latest step.
	 */
	private static final String PREFERENCES_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.CANCEL";

	private static final String PLAYLIST_LOADED_ACTION = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_ACTION = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ERROR_ACTION = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 86,400,000 ms is 24 hours (24 × 60 × 60 × 1000); LOAD uses it when the intent has no max-age
	 * extra, while createLoadIntent passes 0 instead.
	 */
	private static final long MAX_AGE_MILLISECS = 86400000L;

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile; the
	 * initial UNKNOWN is not stored in preferences until the first setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives one service instance and is shared with later starts and
	 * with the static getter in the same process.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared here, so any later LOAD or EXPAND
	 * handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager() {
		super("Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager");
	}

	// Sets the currentPlaylist, that is expanded with additional tracks supplied
	// by the EXPAND action. It will then save it serialized to file
	// if a non-empty filename and the save-after-expanding flag were supplied
	// as input to the EXPAND action.
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	// Returns the currentPlaylist, that has been loaded or expanded.
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work from any context
	 * and reflect the last step written by any instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent joins the work queue, so a CANCEL reaches the
	 * loader and expander while a job is still in progress; the intent is still passed to super,
	 * so onHandleIntent later meets it in its empty CANCEL branch.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		// While SAVING the loader is left alone, because savePlaylist reuses playlistLoader for
		// the write.
		if (status != PlaylistStatus.SAVING && playlistLoader != null) {
			if (playlistLoader.isPending() || playlistLoader.isRunning()) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// A missing max-age extra means 24 hours; a value of zero or less turns off the
				// age check in loadPlaylist.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						MAX_AGE_MILLISECS);
				// A null or empty filename fails at once with ERROR_LOADING; the error broadcast
				// carries the filename only when it is not null.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked after loadPlaylist returns and wins even when a
					// playlist was read, since CANCEL may arrive while the load is running.
					if (cancelled
							|| (playlistLoader != null && playlistLoader
									.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent playlistLoaded = new Intent();
							playlistLoaded.setAction(PLAYLIST_LOADED_ACTION);
							playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast is sent, so receivers
							// that call getCurrentPlaylist get the new playlist.
							setCurrentPlaylist(playlist);
							playlistLoaded.putExtra(EXTRA_FILENAME, filename);
							playlistLoaded.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(playlistLoaded);
						}
					} else {
						// EXTRA_STATUS carries whatever loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reported a
						// failure.
						Intent playlistNotLoaded = new Intent();
						playlistNotLoaded.setAction(PLAYLIST_NOT_LOADED_ACTION);
						playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoaded.putExtra(EXTRA_STATUS,
								status.name());
						playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(playlistNotLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four resource ids must be supplied: a missing one defaults to 0, which
					// names no resource, and getStringArray below throws
					// Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string is excluded here; a missing filename still sets the
					// flag when the extra is true, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					// A CANCEL that arrived before this point ends the job before any resource is
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the old id and name; the lines below copy
							// the remaining metadata onto it before the tracks are added.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descrResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.description = playlist.description;
								expander.category = playlist.category;
								expander.author = playlist.author;
								expander.image = playlist.image;
								expandedPlaylist = expander.addTracks(
										files,
										titles,
										descriptions,
										trackTypes)
										.build();
							}
						}
					}
					// Cancellation during the build takes precedence over a built result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Order here: status EXPANDED, then the AudioService call, then
						// currentPlaylist and the broadcast, then the optional save, which moves
						// the status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						// currentPlaylist is replaced with the expanded one just below.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction(PLAYLIST_EXPANDED_ACTION);
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							playlistExpanded.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							broadcastManager.sendBroadcast(playlistExpanded);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes whatever currentPlaylist holds; with no playlist or no filename,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Saves through a new PlaylistLoader stored in playlistLoader, so onDestroy sees SAVING and
	 * does not cancel it. Success sets SAVED and broadcasts the filename; a null playlist, a null
	 * or empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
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

	private void broadcastPlaylistSaved(String filename) {
		Intent saveSuccessfulIntent = new Intent();
		saveSuccessfulIntent.setAction(PLAYLIST_SAVED_ACTION);
		saveSuccessfulIntent.addCategory(Intent.CATEGORY_DEFAULT);
		saveSuccessfulIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(
				saveSuccessfulIntent);
	}

	/**
	 * Sends the status as the field holds it at call time, so callers set the failure status
	 * first; filename and id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ERROR_ACTION);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager
				.sendBroadcast(errorIntent);
	}

	// Returns null when the file is older than maxAgeMilliSecs (if positive)
	// or could not be read.
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMilliSecs) {
		// Worked example with maxAgeMilliSecs 86,400,000: a loader timestamp 2 hours before the
		// load started gives an age of 7,200,000 and FRESH, one 25 hours before gives 90,000,000
		// and STALE, and a timestamp after the start gives a negative age, also STALE. Only FRESH
		// reads the playlist and calls AudioService.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			Playlist playlist = null;
			try {
				// Taken before the load, so the time the load takes does not add to the file's
				// age.
				long timeAtLoadStart = System.currentTimeMillis();
				playlistLoader.load(
						this, filename);
				// A cancelled or failed load returns null without setting a new status, so the
				// status stays LOADING.
				if (playlistLoader.isCancelled()
						|| playlistLoader.hasFailed()) {
					return null;
				}
				long dateModifiedMilliSecs = playlistLoader.timestamp;
				long fileAgeMilliSecs = timeAtLoadStart - dateModifiedMilliSecs;
				if (maxAgeMilliSecs <= 0
						|| (fileAgeMilliSecs >= 0 && fileAgeMilliSecs <= maxAgeMilliSecs)) {
					playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			return playlist;
		} else {
			return null;
		}
	}

	/**
	 * commit writes synchronously, so readStatus sees the new status as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(PREF_KEY_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				String statusName = status.name();
				edit.putString(key, statusName);
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; mode 0 is Context.MODE_PRIVATE, the same
	 * mode putStatus uses.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFERENCES_NAME, 0);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			String statusName = prefs.getString(PREF_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Builds an explicit LOAD intent with a max age of 0, so the file loads whatever its age.
	 */
	static Intent createLoadIntent(Context context, String selectedPath) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, selectedPath);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
}
