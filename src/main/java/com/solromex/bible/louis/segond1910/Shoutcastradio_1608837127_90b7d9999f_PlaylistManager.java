/*
 * Runs as a background service that loads a playlist file, expands the loaded playlist with tracks
 * taken from string-array resources, and saves it, handling one queued intent at a time on a
 * worker thread. Each step records a status both in a volatile field and in shared preferences, so
 * the static readStatus helpers can report progress to other components. Results go out as local
 * broadcasts carrying the filename, playlist id or status name. The playlist from a successful
 * load or expand is kept in the static loadedPlaylist, which EXPAND and SAVE then work on, so a
 * LOAD has to succeed first. A CANCEL intent is acted on in onStartCommand on the main thread,
 * setting flags that the worker checks around loading and expanding.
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

public class Shoutcastradio_1608837127_90b7d9999f_PlaylistManager extends IntentService {
	
	/**
	 * Written by the worker thread and read by onDestroy on the main thread, hence volatile; it
	 * starts as UNKNOWN and is copied into preferences by each setStatus call.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Holds the loader of the latest load or save; onStartCommand and onDestroy cancel it from the
	 * main thread by setting its state to CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * The load path also checks this, so an expander already cancelled in this instance makes a
	 * later LOAD report CANCELLED_LOADING.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	
	private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID"; // type is integer
	private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID"; // type is integer
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // type is integer
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // type is integer
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads;
	 * without this extra, onHandleIntent falls back to one day.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent retVal = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.class);
		retVal.putExtra(EXTRA_FILENAME, filename);
		retVal.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return retVal;
	}
		
	public Shoutcastradio_1608837127_90b7d9999f_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super("Shoutcastradio_1608837127_90b7d9999f_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// IntentService calls onCreate before it delivers any intent, so broadcastManager is set
		// before the first broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onHandleIntent only sees a CANCEL after the intents queued ahead of it finish, so
		// cancellation has to be flagged here on the main thread while a load or expand is still
		// running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra, a file whose timestamp is 2 days old exceeds 86400000 ms, so
				// loadPlaylist returns null with status STALE.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day by default
				Playlist playlist = null;
				// A null or empty filename skips loading and sends an ERROR broadcast with status
				// ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Runs after the load, so a cancel that arrives mid-load discards even a
				// successful result.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static is set before the broadcast goes out, so a receiver calling
						// getLoadedPlaylist gets this playlist.
						loadedPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// The status sent here is the one loadPlaylist left, such as STALE, NOT_FOUND
					// or ERROR_LOADING.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist loaded = loadedPlaylist;
				Playlist expanded = null;
				String playlistId = null;
				if (loaded != null) {
					playlistId = loaded.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Each resource id defaults to 0 when its extra is missing.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the flag set savePlaylist
				// receives null and reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loaded.id);
					return;
				} else if (loaded != null) {
					Resources res = this.getResources();
					if (res != null) {
						// The expander takes the loaded id and name, and the lines below copy the
						// remaining metadata before the resource tracks are added.
						expander = new Playlist.PlaylistExpander(loaded.id, loaded.name);
						if (expander != null) {
							String [] files = res.getStringArray(filesResId);
							String [] titles = res.getStringArray(titlesResId);
							String [] descriptions = res.getStringArray(descriptionsResId);
							String [] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = loaded.description;
							expander.author = loaded.author;
							expander.category = loaded.category;
							expander.image = loaded.image;
							expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked before the result, so a cancel during building wins even when a playlist
				// was produced.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before the broadcast and before any
					// save.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing the static means a later SAVE writes the expanded playlist,
						// not the one first loaded.
						loadedPlaylist = expanded;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					if (saveAfterExpanding) {
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Returns null unless the file loads without failure or cancellation and is fresh enough,
	 * leaving the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist retVal = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is read before loading, so a slow load does not add to the file's
				// measured age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.hasFailed() && !loader.isCancelled()) {
					long ageMillis = now - loader.timestamp;
					// A timestamp later than now gives a negative age and also counts as stale;
					// for example, a timestamp 1000 ms ahead gives -1000.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return retVal;
					}
					retVal = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(retVal);
				}
			} catch (FileNotFoundException notfound) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return retVal;
	}
	
	/**
	 * A null playlist, null filename or empty filename goes straight to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets onDestroy see the saver, which it leaves running
			// while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// The return skips the error status below, which runs for rejected arguments
					// and for a failed write.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// fall through to set error status
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Reads the stored status, which may have been written by an earlier service instance; UNKNOWN
	 * is returned when nothing is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// valueOf expects an enum name like those putStatus writes.
			retVal = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return retVal;
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(PREF_STATUS, status);
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				// commit writes synchronously, so the value is stored by the time setStatus
				// returns.
				edit.commit();
			}
		}
	}
	
	/**
	 * The current status name is included so receivers can tell a cancel from a failure, for
	 * example CANCELLED_LOADING versus ERROR_LOADING.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist p) {
		loadedPlaylist = p;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns the preferences file name followed by a dot.
	 */
	public static String getPrefix() {
		return (PREFS_NAME + ".");
	}

	@Override
	public void onDestroy() {
		// Loader and expander are cancelled only if they are running or pending.
		if (status != PlaylistStatus.SAVING) { // Don't cancel the loader while saving.
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
    	}
		super.onDestroy();
	}
	
}
