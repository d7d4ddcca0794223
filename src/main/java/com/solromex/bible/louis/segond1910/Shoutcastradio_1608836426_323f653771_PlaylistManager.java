/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome with local broadcasts. A load reads a file through PlaylistLoader into
 * the static loadedPlaylist. An expand builds a new playlist from that one plus four string-array
 * resources, and a save writes it to a file, so both need an earlier load. Each step stores a
 * PlaylistStatus in a field and in private preferences, where the static status checks read it. A
 * cancel request acts on the main thread by flagging the running loader or expander.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608836426_323f653771_PlaylistManager extends IntentService {
	private static final String BASE_PACKAGE_NAME = "com.solromex.bible.louis.segond1910";
	/**
	 * Shared prefix of every request action and broadcast action; getActionPrefix exposes it so
	 * receivers can match all of them.
	 */
	private static final String NAME_PREFIX = BASE_PACKAGE_NAME + ".Shoutcastradio_1608836426_323f653771.PlaylistManager.";
	private static final String BASE_ACTION = NAME_PREFIX + "action.";
	private static final String ACTION_LOAD = BASE_ACTION + "LOAD";
	private static final String ACTION_EXPAND = BASE_ACTION + "EXPAND";
	private static final String ACTION_SAVE = BASE_ACTION + "SAVE";
	private static final String ACTION_CANCEL = BASE_ACTION + "CANCEL";
	private static final String EXTRA_FILES_RES_ID = BASE_PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = BASE_PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = BASE_PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = BASE_PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = BASE_PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILENAME = BASE_PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = BASE_PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = BASE_PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = BASE_PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
	private static final String BROADCAST_ACTION_PREFIX = NAME_PREFIX + "broadcast.";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
	private static final String PREFERENCES_NAME = BASE_PACKAGE_NAME + ".Shoutcastradio_1608836426_323f653771.PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";
	
	/**
	 * Set on the main thread by a cancel request and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives this service instance and is shared with the static getter and
	 * setter; EXPAND and SAVE take their input from it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Replaced on the worker thread for each load or save and read on the main thread in
	 * onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded reply send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Shoutcastradio_1608836426_323f653771_PlaylistManager() {
		super("Shoutcastradio_1608836426_323f653771_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started from this
	 * intent accepts a file of any age; without the extra, onHandleIntent would default to
	 * 86400000 ms.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836426_323f653771_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	/**
	 * Returns null when the file is missing, stale, unreadable, cancelled or failed; only the
	 * missing, stale and I/O cases set a status here, and the others leave the LOADING status set
	 * by the caller.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new PlaylistLoader();
		
		if (playlistLoader != null) {
			PlaylistStatus lastStatus = null;
			try {
				// The time is taken before loading, so the age compares the file timestamp with
				// the moment the request began.
				long currentTimeMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long playlistAgeMillis = currentTimeMillis - playlistLoader.timestamp;
					// Stale only when a positive limit is given and the timestamp is in the future
					// or older than the limit; a limit of 86400000 and an age of 90000000 gives
					// STALE and a null result.
					if ((maxAgeMillis > 0) && ((playlistAgeMillis < 0) || (playlistAgeMillis > maxAgeMillis))) {
						lastStatus = PlaylistStatus.STALE;
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				lastStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				lastStatus = PlaylistStatus.ERROR_LOADING;
			}
			
			if (lastStatus != null) setStatus(lastStatus);
		}
		
		return playlist;
	}
	
	/**
	 * Gives UNKNOWN when nothing is stored; the stored text must be a PlaylistStatus constant
	 * name, since valueOf converts it.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ((preferences != null) && preferences.contains(PREFERENCE_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return NAME_PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Any null or empty input, or an IOException from the write, ends in ERROR_SAVING plus an
	 * error broadcast; only a completed save sets SAVED and sends the saved broadcast with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean playlistSaved = false;
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					playlistSaved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		if (!playlistSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Every status change goes to both the field and preferences, so readers in other components
	 * and the broadcasts built from the field agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREFERENCE_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(intent);
	}
	
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus right after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so callers set the failing status before calling this;
	 * filename and id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader is marked cancelled only when the status is not SAVING, so a save in progress
		// is not flagged when the service is destroyed.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	// Executes on background thread.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the result, so a load stopped by a cancel
					// request reports CANCELLED_LOADING rather than not-loaded.
					if (cancelled
							|| 	(playlistLoader != null) && playlistLoader.isCancelled()
							|| (playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent reply = new Intent();
							reply.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							reply.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before broadcasting so receivers calling
							// getLoadedPlaylist see the new one.
							loadedPlaylist = playlist;
							reply.putExtra(EXTRA_FILENAME, filename);
							reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(reply);
						}
					} else {
						// Reached when loadPlaylist returned null without cancellation;
						// EXTRA_STATUS tells receivers whether it was NOT_FOUND, STALE,
						// ERROR_LOADING or still LOADING.
						Intent reply = new Intent();
						reply.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						reply.putExtra(EXTRA_STATUS, status.name());
						reply.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(reply);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion starts from the playlist of an earlier load or setLoadedPlaylist; with
				// none it ends in ERROR_EXPANDING with no id.
				Playlist basePlaylist = loadedPlaylist;
				String basePlaylistId = null;
				boolean savePlaylist = false;
				
				if (basePlaylist != null) {
					basePlaylistId = basePlaylist.id;
					// Each id names a string array read below; an absent extra gives 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving happens only when the extra asks for it and the filename is not
					// empty; savePlaylist later turns a null filename into ERROR_SAVING.
					savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the base id and name and copies category,
							// author, description and image from it.
							playlistExpander = new PlaylistExpander(basePlaylist.id, basePlaylist.name);
							if (playlistExpander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.category = basePlaylist.category;
								playlistExpander.author = basePlaylist.author;
								playlistExpander.description = basePlaylist.description;
								playlistExpander.image = basePlaylist.image;
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked after build, so a cancel arriving during expansion gives
					// CANCELLED_EXPANDING even if a playlist was built.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null) {
							Intent reply = new Intent();
							reply.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							reply.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(reply);
						}
						
						// The save follows the expanded broadcast, so listeners see EXPANDED
						// before SAVED or a save error.
						if (savePlaylist) savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	// Executes on main thread.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Runs on the main thread before the intent is queued, so a cancel reaches the loader
			// or expander while the worker is still busy with an earlier request.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}

		// The superclass queues every intent, cancel included, for onHandleIntent, where a cancel
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
