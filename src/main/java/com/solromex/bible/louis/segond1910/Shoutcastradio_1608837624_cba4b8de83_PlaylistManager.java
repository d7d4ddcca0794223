/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a stored playlist and checks
 * its age, EXPAND builds a full playlist from string-array resources around the current playlist's
 * metadata, and SAVE writes the current playlist to a file. Every step records a PlaylistStatus in
 * the status field and in private SharedPreferences, so the static helpers can query it from any
 * context. The static currentPlaylist links the actions: a successful load or expand replaces it,
 * and EXPAND and SAVE read it. Outcomes go out as local broadcasts, and a CANCEL intent marks any
 * running loader or expander cancelled before it is queued.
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
 * Loads, expands and saves playlists in the background and broadcasts the results.
 */
public class Shoutcastradio_1608837624_cba4b8de83_PlaylistManager extends IntentService {

	/**
	 * Name of the SharedPreferences file that holds the persisted status; getPrefix returns it
	 * with a trailing dot.
	 */
	private static final String PREFS = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager";

	/**
	 * Shared by all instances and the static accessors; it is replaced after each successful load
	 * or expand, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * once set it stays true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the most recent loader, whether it was made for loading or for saving, so
	 * onStartCommand and onDestroy can mark it cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the last value passed to setStatus; error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructor
	 */
	public Shoutcastradio_1608837624_cba4b8de83_PlaylistManager() {
		super("Shoutcastradio_1608837624_cba4b8de83_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit, so it
	 * overrides the one-day default that onHandleIntent uses when the extra is absent.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.LOAD",
				null, context, Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.class);
		i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
		i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return i;
	}

	/**
	 * Loads a stored playlist unless it is older than the given age.
	 *
	 * @param filename name of the stored playlist
	 * @param maxAgeMillisecs maximum age in milliseconds, or 0 for no limit
	 */
	private Playlist loadPlaylist(
			final String filename,
            final long maxAgeMillisecs) {
		
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			
			try {

				// Taken before load runs, so a slow read does not count toward the file's age.
				long now = System.currentTimeMillis();

				// Find out how old the file is
				loader.load(this, filename);
				
				// Reads only when load leaves the loader neither cancelled nor failed. Otherwise
				// null is returned and the status stays as the caller set it.
				if (!loader.isCancelled() && !loader.hasFailed()) {

					// Calculate age
					long timeElapsed = now - loader.timestamp;
					
					// If the original file is too old, set status and leave playlist null
					if (maxAgeMillisecs > 0 && (timeElapsed < 0 || timeElapsed > maxAgeMillisecs)) {
						// Example: with the default limit of 86,400,000 ms, a timestamp 90,000,000
						// ms old is stale, and a timestamp in the future also counts as stale
						// because the elapsed time is negative; a limit of 0 skips the check.
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only a fresh playlist is returned to the caller and passed to
						// AudioService.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Notify AudioService of the loaded playlist
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			} catch (FileNotFoundException e) {
				// A missing file gets its own status, so receivers can tell it apart from a read
				// failure; in both cases the result stays null.
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		
		return playlist;
	}

	/**
	 * Reads the persisted status, so callers outside the worker thread can query it; returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				value = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return value;
	}

	public static String getPrefix() {
		return PREFS + ".";
	}

	/**
	 * Lets other code set the playlist that later EXPAND and SAVE intents will work on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a new loader and broadcasts PLAYLIST_SAVED on success; a null
	 * playlist, a null or empty filename, or an IOException all fall through to ERROR_SAVING and
	 * an error broadcast carrying the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		// Can only save if a playlist and filename have been specified
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			// SAVING is set before the write starts, so onDestroy leaves this loader running.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				
				// Returning here skips the error path below, which every other outcome reaches.
				return;
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field and the preferences together, so this instance and the static getStatus
	 * readers agree.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatusPref("STATUS", status);
	}

	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatusPref(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before the broadcast that follows it.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error intent. This can be one of the errors that can occur whilst loading,
	 * expanding or saving. If the error occurred whilst expanding, the playlist id should be
	 * specified. If it occurred whilst saving or loading, the filename should be specified.
	 *
	 * @param filename file name, or null
	 * @param playlistId playlist id, or null
	 */
	private void broadcastError(
			final String filename,
			final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the currently loaded play list, or null if none currently loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		boolean value = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			value = true;
		}
		return value;
	}

	/**
	 * Like isExpanding, these read the persisted status rather than the instance field, so they
	 * work without a reference to the running service.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		boolean value = false;
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			value = true;
		}
		return value;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		boolean value = false;
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			value = true;
		}
		return value;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because onHandleIntent and the broadcast helpers use it on the worker
		// thread, which only starts handling intents after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled, so its file write can finish; loads and expansions
		// are still stopped.
		if ((status != PlaylistStatus.SAVING) && (loader != null)) {
			if (loader.isRunning() || loader.isPending()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		// LOAD validates the filename, loads the file, and then broadcasts exactly one outcome:
		// cancelled, loaded or not loaded.
		if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.LOAD".equals(action)) {
			
			// Remember we're loading
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
			// Defaults to one day, 24*60*60*1000 = 86,400,000 ms, when the intent carries no age.
			final long maxAgeMillisecs = intent.getLongExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
			
			// Can only load if filename specified
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);

			} else {
				// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself; a cancel seen
				// in the check below overrides that with CANCELLED_LOADING.
				final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

				// If cancelled during load, don't do anything further (not even attempt to expand)
				if (cancelled
						|| ((loader != null) && loader.isCancelled())
						|| ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				
				} else if (loadedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The loaded playlist becomes the source for later EXPAND and SAVE intents.
					currentPlaylist = loadedPlaylist;
					broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
					broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
					// apart; if the loader failed without throwing, the status sent is still
					// LOADING.
					broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}

		} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.EXPAND".equals(action)) {
			
			// Remember we're expanding
			setStatus(PlaylistStatus.EXPANDING);

			// Playlist to be expanded
			final Playlist sourcePlaylist = currentPlaylist;

			// Expansion needs a playlist from an earlier load or from setCurrentPlaylist; without
			// one, ERROR_EXPANDING is broadcast with neither a filename nor an id.
			if (sourcePlaylist != null) {
				final String playlistId = sourcePlaylist.id;
				Playlist expandedPlaylist = null;
			
				final int filesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
				// An empty filename turns saving off, but a null one does not, and in that case
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				// A CANCEL that has already arrived stops the work before any resources are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
					
				} else {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander starts from the source's id and name and copies its
						// description, author, category and image, so only the tracks come from
						// the resource arrays.
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
						if (expander != null) {
							final String[] fileArray = resources.getStringArray(filesResId);
							final String[] titleArray = resources.getStringArray(titlesResId);
							final String[] descriptionArray = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = sourcePlaylist.description;
							expander.author = sourcePlaylist.author;
							expander.category = sourcePlaylist.category;
							expander.image = sourcePlaylist.image;
							expandedPlaylist = expander.addTracks(fileArray, titleArray, descriptionArray, trackTypes).build();
						}
					}
				}
				

				// A cancel during the build takes precedence over a result, so a cancelled
				// expansion never replaces currentPlaylist.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Notify AudioService of the expanded playlist
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the source, so a later SAVE writes the
						// expanded form.
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}	
					
					if (saveAfterExpanding) {
						// Saving moves the status on to SAVED or ERROR_SAVING after EXPANDED has
						// already been broadcast.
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
			
		} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.SAVE".equals(action)) {
			
			// Remember we're saving
			setStatus(PlaylistStatus.SAVING);

			// Playlist to be saved
			final Playlist playlist = currentPlaylist;
			// savePlaylist handles a null playlist or a null or empty filename by reporting
			// ERROR_SAVING.
			final String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
			
			savePlaylist(playlist, filename);

		} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		// This runs on the main thread before the intent is queued, so a CANCEL reaches a loader
		// or expander while an earlier intent is still being handled on the worker thread; the
		// CANCEL intent itself is still passed to super and does nothing in onHandleIntent.
		if ((intent != null) && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}

		// Super calls onStart which calls onHandleIntent
		return super.onStartCommand(intent, flags, startId);
	}

}
