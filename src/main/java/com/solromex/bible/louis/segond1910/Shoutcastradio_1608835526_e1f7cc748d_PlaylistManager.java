/*
 * Runs playlist load, expand, save and cancel requests as queued intents on the IntentService
 * worker thread, one at a time, and reports each result through local broadcasts. A static shared
 * playlist links the steps: a successful load or expand stores its playlist there, and expand and
 * save read it from there. Expand and save therefore depend on an earlier load or a
 * setSharedPlaylist call. Each setStatus call records the status both in a volatile field and in
 * private SharedPreferences, so other components can read it through the static readStatus
 * helpers. Cancel requests are also acted on in onStartCommand, on the main thread, so they can
 * reach the job that is already running.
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

public class Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager extends IntentService {
	/**
	 * Actions are matched by exact string, so callers must build intents from these constants. All
	 * of them share ACTION_PREFIX, and broadcast actions add a further "broadcast." segment.
	 */
	private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Cancel the current loading or expanding operation.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Extras use a prefix without the class segment that the actions carry, so extra keys never
	 * collide with action names.
	 */
	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
		    + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager";
	/** One day. */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by handleCancel and read by the worker. It is only ever set to true,
	 * so it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Preferences key under which setStatus stores the status name and readStatus looks it up.
	 */
	private static final String STATUS = "STATUS";

	/**
	 * Store for the most recently loaded or expanded playlist item, for use by
	 * other classes.
	 */
	private static Playlist sharedPlaylist;

	/**
	 * Replaced by the worker for each load or save and read from the main thread to cancel the
	 * current job, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager() {
		super("Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a saved copy of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; a value of 0 or less disables the age
				// check.
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// Runs synchronously on the worker thread, and loadPlaylist sets the status
					// for each outcome it detects.
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// A cancel wins over a result: even a loaded playlist is reported as an error
					// if any cancel flag was set while loading.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(fileName, playlist);
					} else {
						// Receivers find the status set by loadPlaylist, for example STALE or
						// NOT_FOUND, in the broadcast's status extra.
						broadcastPlaylistNotLoaded(fileName, playlist);					
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever the last load or expand stored, not on a playlist
				// passed in the intent.
				Playlist playlist = sharedPlaylist;
				Playlist expanded = null;
				
				if (playlist != null) {
					String playlistId = playlist.id;
					// Each ID names a string array resource, and the four arrays go to addTracks
					// together to build the track list.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveToFileName = intent
							.getStringExtra(EXTRA_FILENAME);
					// Only an empty name turns saving off here; with a null name and the flag
					// true, savePlaylist still runs and broadcasts ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(saveToFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();
						
						if (res != null) {
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander expander = this.expander;
								// Metadata is carried over from the shared playlist, while the
								// tracks come only from the resource arrays.
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.image = playlist.image;
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked after the build because cancel() can be called from the main thread
					// while addTracks is running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist. The expanded one replaces the
						// shared playlist in the broadcast step below.
						AudioService.onPlaylistExpanded(expanded);
						broadcastPlaylistExpanded(playlistId, expanded);
						
						// Saving comes after the expanded broadcast, so receivers get EXPANDED
						// before SAVED or the save error.
						if (saveAfterExpanding) {
							savePlaylist(expanded, saveToFileName);							
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no shared playlist there is nothing to expand, so the error carries
					// neither a file name nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the current shared playlist; savePlaylist rejects a null playlist or an
				// empty name.
				Playlist playlist = sharedPlaylist;
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, fileName);
			}
			else if (ACTION_CANCEL.equals(action)) {
				/*
				 * Setting a cancelled boolean is sufficient for this case. Do nothing
				 * here.
				 */
			}
		}
	}

	/**
	 * IntentService queues every intent, so a cancel handled only in onHandleIntent would run
	 * after the job it targets. Acting here on the main thread reaches the running loader or
	 * expander. The intent is still queued afterwards, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				handleCancel();			
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A running or pending loader is marked cancelled unless a save is in progress, so a save is
	 * not cut short; any live expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Sets the flag and cancels the current loader and expander; the worker checks these after its
	 * running step returns.
	 */
	private void handleCancel() {
		cancelled = true;
		if (loader != null) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			expander.cancel();
		}
		stopSelf();
	}

	/**
	 * Broadcasts ERROR_SAVING without writing anything when the playlist is null or the name is
	 * null or empty. Otherwise it wraps the playlist in a new loader, which becomes the one that
	 * cancel and onDestroy act on.
	 */
	private void savePlaylist(Playlist playlist, final String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * Returns the playlist only when loading finished without cancel or failure and the saved copy
	 * is fresh enough; otherwise it returns null.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// The time is taken before loading, so the load's own duration does not count toward
			// the age.
			final long currentTimeMillisecs = System.currentTimeMillis();
			loader.load(this, fileName);

			if (!loader.isCancelled() && !loader.hasFailed()) {
				final long ageMillisecs = currentTimeMillisecs
						- loader.timestamp;

				// Example with the one-day default: a copy saved 25 hours ago has an age of
				// 90,000,000 ms, above 86,400,000, so it is STALE. A timestamp in the future gives
				// a negative age and is treated as stale too.
				if (maxAgeMillisecs > 0
						&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				playlist = loader.getPlaylist(this);				
				setStatus(PlaylistStatus.FRESH);
				// AudioService receives the playlist before the loaded broadcast is sent from
				// onHandleIntent.
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	private void broadcastPlaylistLoaded(final String fileName, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);				
			// Stored before sending, so a receiver that calls getSharedPlaylist gets this
			// playlist.
			setSharedPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String fileName, Playlist playlist) {
		if (playlist == null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);				
			intent.putExtra(EXTRA_STATUS, status.name());			
			intent.putExtra(EXTRA_FILENAME, fileName);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(String playlistId, Playlist expanded) {
		if (expanded != null) {
			Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);				
			setSharedPlaylist(expanded);
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			broadcaster.sendBroadcast(expandedIntent);
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);				
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);		
	}

	/**
	 * The status name is always included; the file name and playlist ID are added only when not
	 * null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);				
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);		
	}

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * commit() writes synchronously, so a readStatus from another component after this returns
	 * sees the new value.
	 */
	private void writeStatus(final String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The field feeds this instance's broadcasts, and the preference feeds other components
	 * through readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS, status);
	}

	/**
	 * Returns UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus readStatus(final ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = wrapper
				.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(STATUS)) {
			result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(final ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Based on the stored status, so it reflects the most recent setStatus call from any service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
