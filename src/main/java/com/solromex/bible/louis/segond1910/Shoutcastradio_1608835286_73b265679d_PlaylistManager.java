/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Requests arrive as intents (createLoadIntent
 * builds the load one), and onHandleIntent dispatches by action to loadPlaylist, the expander or
 * savePlaylist. Every step goes through setStatus, which records the state both in a field and in
 * private SharedPreferences, so the static is* helpers can query it from elsewhere. The static
 * loadedPlaylist is shared across instances: a successful load or expand sets it, and later EXPAND
 * and SAVE requests work on it. Cancel requests are acted on in onStartCommand on the main thread,
 * where they flag the running work.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1608835286_73b265679d_PlaylistManager extends IntentService {

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and each side reads what the other writes: the
	 * cancel flag, the current loader and expander, and the status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static so it outlives one service instance; it is set by sendPlaylistLoaded,
	 * sendPlaylistExpanded and setLoadedPlaylist, and while it is still null, EXPAND and SAVE
	 * report errors.
	 */
	private static Playlist loadedPlaylist;
	private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835286_73b265679d.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.";
	private static final String PLAYLIST_INTENT_ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String PLAYLIST_INTENT_ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String PLAYLIST_INTENT_ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String PLAYLIST_INTENT_ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Broadcast actions build on ACTION_PREFIX, so the loaded notice is ACTION_PREFIX +
	 * "broadcast.PLAYLIST_LOADED", while extras use the different EXTRA_PREFIX.
	 */
	private static final String PLAYLIST_INTENT_BROADCAST_LISTENER = ACTION_PREFIX + "broadcast";
	private static final String PLAYLIST_INTENT_BROADCAST_LOADED = PLAYLIST_INTENT_BROADCAST_LISTENER + ".PLAYLIST_LOADED";
	private static final String PLAYLIST_INTENT_BROADCAST_NOT_LOADED = PLAYLIST_INTENT_BROADCAST_LISTENER + ".PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_INTENT_BROADCAST_SAVED = PLAYLIST_INTENT_BROADCAST_LISTENER + ".PLAYLIST_SAVED";
	private static final String PLAYLIST_INTENT_BROADCAST_EXPANDED = PLAYLIST_INTENT_BROADCAST_LISTENER + ".PLAYLIST_EXPANDED";
	private static final String PLAYLIST_INTENT_BROADCAST_ERROR = PLAYLIST_INTENT_BROADCAST_LISTENER + ".ERROR";
	private static final String PLAYLIST_INTENT_EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String PLAYLIST_INTENT_EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String PLAYLIST_INTENT_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String PLAYLIST_INTENT_EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String PLAYLIST_INTENT_EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String PLAYLIST_INTENT_EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String PLAYLIST_INTENT_EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String PLAYLIST_INTENT_EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String PLAYLIST_INTENT_EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String LAST_STATUS_PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835286_73b265679d.PlaylistManager";
	private static final String LAST_STATUS_PREF_KEY = "STATUS";
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000; // 1 day

	public Shoutcastradio_1608835286_73b265679d_PlaylistManager() {
		// The name given to super labels the IntentService worker thread.
		super("Shoutcastradio_1608835286_73b265679d_PlaylistManager");
	}

	// A max age of 0 disables the staleness check when loading
	static Intent createLoadIntent(Context context, String playlistFilename) {
		final Intent loadIntent = new Intent(PLAYLIST_INTENT_ACTION_LOAD, null, context,
				Shoutcastradio_1608835286_73b265679d_PlaylistManager.class);
		loadIntent.putExtra(PLAYLIST_INTENT_EXTRA_FILENAME, playlistFilename);
		// Without this extra onHandleIntent falls back to MAX_PLAYLIST_AGE_MILLISECS, so load
		// intents built elsewhere without it get the one-day limit.
		loadIntent.putExtra(PLAYLIST_INTENT_EXTRA_MAX_AGE, 0L);
		return loadIntent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained here, before any intent is handled, because every send* method broadcasts
		// through it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// An in-progress save is left to finish: the loader is cancelled only while status is not
		// SAVING, whereas a running or pending expander is cancelled regardless.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = LoaderState.CANCELLED;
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
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// CANCEL is handled here on the main thread because onHandleIntent takes intents in
			// order and would see it only after the running request finished; the intent is still
			// passed to super and later reaches the empty CANCEL branch of onHandleIntent.
			if (PLAYLIST_INTENT_ACTION_CANCEL.equals(intent.getAction())) {
				// The flag is never cleared, so later LOAD or EXPAND requests handled by this same
				// instance also end as cancelled.
				cancelled = true;

				if (loader != null) {
					// Attempt to cancel any load currently in progress
					loader.state = LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This local shadows the expander field; the build step assigns both so the main thread
		// can cancel the same object.
		PlaylistExpander expander;
		boolean savePlaylistAfterExpanding;	

		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_INTENT_ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String playlistFilename = intent.getStringExtra(PLAYLIST_INTENT_EXTRA_FILENAME);
				// A missing max-age extra means the one-day limit; 0 disables the check.
				long maxAge = intent.getLongExtra(PLAYLIST_INTENT_EXTRA_MAX_AGE, MAX_PLAYLIST_AGE_MILLISECS);

				// A null or empty filename skips loading entirely and reports ERROR_LOADING.
				if (playlistFilename != null && !"".equals(playlistFilename)) {
					final Playlist playlist = loadPlaylist(playlistFilename, maxAge);
					// Cancellation is checked before the result, so a playlist that did load is
					// still reported as CANCELLED_LOADING and is not stored in loadedPlaylist,
					// although loadPlaylist has already passed it to AudioService.
					if (cancelled || 
							(loader != null && loader.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(playlistFilename, null);
					} 
					else if (playlist != null) {
						sendPlaylistLoaded(playlistFilename, playlist);
					}
					else {
						// loadPlaylist returned null; the broadcast carries whatever status it
						// left, such as STALE or NOT_FOUND.
						sendPlaylistNotLoaded(playlistFilename);
					}					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(playlistFilename, null);							
				}
			}
			else if (PLAYLIST_INTENT_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on whatever the last load or expand stored; with nothing stored
				// it reports ERROR_EXPANDING with no playlist id.
				final Playlist unexpandedPlaylist = loadedPlaylist;

				if (unexpandedPlaylist != null) {
					final String unexpandedPlaylistId = unexpandedPlaylist.id;
					Resources res;
					// Each resource id defaults to 0 when its extra is missing; the four string
					// arrays are read together and passed to addTracks.
					int filesResId = intent.getIntExtra(PLAYLIST_INTENT_EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PLAYLIST_INTENT_EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PLAYLIST_INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PLAYLIST_INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
					final String expandedFilename = intent.getStringExtra(PLAYLIST_INTENT_EXTRA_FILENAME);

					// A null filename passes this test, so the save flag is still read and
					// savePlaylist then rejects the null name with ERROR_SAVING; only an empty
					// name turns saving off here.
					if (!"".equals(expandedFilename)) {
						savePlaylistAfterExpanding = intent.getBooleanExtra(PLAYLIST_INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					else {
						savePlaylistAfterExpanding = false;
					}

					Playlist expandedPlaylist = null;

					// Checked before building, so a cancel that arrived earlier skips the resource
					// reads and the expander entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, unexpandedPlaylistId);
						return;
					}
					else if (unexpandedPlaylist != null && (res = getResources()) != null) {
						// Stored in the field as well so onStartCommand and onDestroy can cancel
						// this expander while addTracks and build run.
						this.expander = expander = new PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);

						if (expander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							// Metadata is copied from the unexpanded playlist so the expanded one
							// keeps its description, folder, author and category.
							expander.description = unexpandedPlaylist.description;
							expander.folder = unexpandedPlaylist.folder;
							expander.author = unexpandedPlaylist.author;
							expander.category = unexpandedPlaylist.category;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}						

					// A cancel during building wins over any result, as on the load path.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, unexpandedPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist. The broadcast that follows
						// replaces loadedPlaylist with it too.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						sendPlaylistExpanded(expandedPlaylist);					

						// Saving moves the status to SAVING and then SAVED or ERROR_SAVING, so the
						// persisted status no longer reads EXPANDED afterward.
						if (savePlaylistAfterExpanding) {
							savePlaylist(expandedPlaylist, expandedFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, unexpandedPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);							
				}
			}
			else if (PLAYLIST_INTENT_ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String playlistFilename = intent.getStringExtra(PLAYLIST_INTENT_EXTRA_FILENAME);
				// Saves the shared loadedPlaylist, not anything carried in the intent; with no
				// playlist loaded, savePlaylist reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, playlistFilename);
			}
			else if (PLAYLIST_INTENT_ACTION_CANCEL.equals(action)) {

			}
		}
	}

	/**
	 * Returns the playlist only when the load succeeded and passed the age check; every other
	 * outcome returns null with the reason in status, except a cancelled or failed load, which
	 * leaves LOADING in place.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge) {
		Playlist playlist = null;
		long currTime;
		long age;
		
		this.loader = loader = new PlaylistLoader();

		if (loader != null) {
			try {
				// The time is taken before loading, so age is measured from when the request
				// began.
				currTime = System.currentTimeMillis();
				loader.load(this, playlistFilename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// Haven't succeeded in loading the playlist yet
				}
				else {
					// With maxAge 86400000 and a timestamp two hours old, age is 7200000 and the
					// playlist is accepted; a future timestamp gives a negative age and counts as
					// STALE, unless maxAge is 0 or less, which accepts any age.
					age = currTime - loader.timestamp;
					if (maxAge <= 0 || !(age < 0 || age > maxAge)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						// Playlist too old so we are not bothering to load it
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException so a missing
				// file gets its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}

		return playlist;
	}

	/**
	 * Reads the status persisted by setStatus, so callers see the last state even when no instance
	 * is running, and UNKNOWN if nothing was ever stored; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(LAST_STATUS_PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(LAST_STATUS_PREF_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(LAST_STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisted on every change so the static is* queries reflect it; commit writes
		// synchronously on the calling thread.
		saveStatus(LAST_STATUS_PREF_KEY, status);
	}

	private void savePlaylist(Playlist playlist, String playlistFilename) {
		// A null playlist or a null or empty filename fails at once without creating a loader.
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {				
			setStatus(PlaylistStatus.SAVING);

			// Replacing the field lets onDestroy see this save loader, and its SAVING check then
			// keeps the loader from being cancelled.
			this.loader = loader = new PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(playlistFilename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendError(playlistFilename, null);
				}
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(playlistFilename, null);
		}				
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private void sendError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(PLAYLIST_INTENT_BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status goes with every error so receivers can tell a cancellation from a
		// failure; filename and id are added only when known.
		errorIntent.putExtra(PLAYLIST_INTENT_EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(PLAYLIST_INTENT_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(PLAYLIST_INTENT_EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);				
	}

	private void sendPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent loadedIntent = new Intent();
			loadedIntent.setAction(PLAYLIST_INTENT_BROADCAST_LOADED);
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Stored just before broadcasting, so a receiver calling getLoadedPlaylist on this
			// notice gets the new playlist.
			loadedPlaylist = playlist;
			loadedIntent.putExtra(PLAYLIST_INTENT_EXTRA_FILENAME, filename);
			loadedIntent.putExtra(PLAYLIST_INTENT_EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}

	private void sendPlaylistNotLoaded(String filename) {
		final Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction(PLAYLIST_INTENT_BROADCAST_NOT_LOADED);
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notLoadedIntent.putExtra(PLAYLIST_INTENT_EXTRA_STATUS, status.name());
		notLoadedIntent.putExtra(PLAYLIST_INTENT_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(notLoadedIntent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	private void sendPlaylistSaved(String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(PLAYLIST_INTENT_BROADCAST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(PLAYLIST_INTENT_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);				
	}

	private void saveStatus(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(LAST_STATUS_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading too, so a caller waiting on isLoading also waits out an
		// expansion.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void sendPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent expandedIntent = new Intent();
			expandedIntent.setAction(PLAYLIST_INTENT_BROADCAST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			expandedIntent.putExtra(PLAYLIST_INTENT_EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(expandedIntent);
		}
	}
}
