/*
 * A background worker service that loads, expands and saves a playlist, one intent at a time, and
 * reports each outcome as a local broadcast. Every step records a PlaylistStatus in a field and in
 * private shared preferences, so static helpers such as getStatus can read progress from any
 * component. The loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND
 * uses as its source and SAVE writes out. A CANCEL intent is handled in onStartCommand on the main
 * thread, where it flags and stops the loader or expander that the worker thread is running.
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

public class Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager extends IntentService {

	/**
	 * Set by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Assigned only during EXPAND, and cancelled from the main thread by CANCEL or onDestroy.
	 */
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Only a CANCEL intent sets this, always to true, and nothing here resets it, so later LOAD
	 * and EXPAND requests handled by this same instance report cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist; EXPAND reads it, and a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The error and not-loaded broadcasts send the name of this value, so setStatus must run
	 * before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager localBroadcastManager;

	private static final String PLAYLIST_MANAGER        = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager";
	// extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX            = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";

	/**
	 * The preferences file shares the manager's name and holds only the STATUS key.
	 */
	private static final String PREFS_NAME   = PLAYLIST_MANAGER;
	private static final String KEY_STATUS   = "STATUS";

	private static final String ACTION_LOAD             = PLAYLIST_MANAGER + ".action.LOAD";
	private static final String ACTION_SAVE             = PLAYLIST_MANAGER + ".action.SAVE";
	private static final String ACTION_EXPAND           = PLAYLIST_MANAGER + ".action.EXPAND";
	private static final String ACTION_CANCEL           = PLAYLIST_MANAGER + ".action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_ERROR = PLAYLIST_MANAGER + ".broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	public Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager() {
		super("Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
		
	
	/**
	 * Returns UNKNOWN when the preferences are null or hold no status. A stored string that is not
	 * a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences playlistMgrPrefs = ctxWrapper.getSharedPreferences(
                PREFS_NAME,
                MODE_PRIVATE);
		if (playlistMgrPrefs != null) {
	
			if (playlistMgrPrefs.contains(KEY_STATUS)) {
				String statusStr = playlistMgrPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}
	
	
	/**
	 * Equals PLAYLIST_MANAGER plus a dot, so it is the common start of every action and broadcast
	 * name, though not of the extras.
	 */
	public static String getPrefix() {
		return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.";
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept the saved playlist however old it is, because a
	 * non-positive age skips the freshness test.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onDestroy() {
		// The loader is only flagged cancelled while no save is in progress, so the service going
		// down does not interrupt a save; an active expander is cancelled in either case.
		if ( status != PlaylistStatus.SAVING && playlistLoader != null &&
				( playlistLoader.isRunning() || playlistLoader.isPending() ) ) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null &&
				( playlistBuilder.isPending() || playlistBuilder.isRunning() ) ) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, handling one intent at a time in arrival order.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// fresh enough: 24 hours
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);
				
				// A null or empty filename fails at once with ERROR_LOADING, without touching the
				// loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load returns, since CANCEL can arrive on
					// the main thread while loadPlaylist blocks, and it wins over any playlist
					// that was loaded.
					if (cancelled || 
							( playlistLoader != null && playlistLoader.isCancelled() ) ||
							( playlistBuilder != null && playlistBuilder.isCancelled() ) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							Intent broadcastPlaylistLoaded = new Intent();
							broadcastPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
							broadcastPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcastPlaylistLoaded);
						} else {
							// Reached for STALE, NOT_FOUND or ERROR_LOADING, and for a failed
							// loader, which leaves status at LOADING; the status name lets
							// receivers tell these apart.
							Intent broadcastPlaylistNotLoaded = new Intent();
							broadcastPlaylistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT); 
							broadcastPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
							broadcastPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(broadcastPlaylistNotLoaded);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The local copy keeps one source for the whole expansion even if currentPlaylist
				// is replaced meanwhile.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					Playlist playlist = null;
					boolean shouldSave = false;
					String filename = null;
					// Kept so the error broadcasts below still carry the source id when no
					// expanded playlist exists.
					String playlistId = sourcePlaylist.id;

					// Each missing resource id extra reads as 0.
					int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so with the save flag set savePlaylist is
					// still called and reports ERROR_SAVING after the EXPANDED broadcast.
					shouldSave = (!"".equals(filename)) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						// Returns before an expander is created, so currentPlaylist is left as it
						// was.
						return;
					} else {
						
				        Resources res = getResources();
				        if (res != null) {
							playlistBuilder = new Playlist.PlaylistExpander(
									sourcePlaylist.id,
									sourcePlaylist.title);
							if (playlistBuilder != null) {
					            String[] files = res.getStringArray(resIdFiles);
					            String[] titles = res.getStringArray(resIdTitles);
					        	String[] descriptions = res.getStringArray(resIdDescriptions);
								String[] trackTypes = res.getStringArray(resIdTrackTypes);

								// The expander is built from id and title alone, so the other
								// metadata is copied from the source before tracks are added.
								this.playlistBuilder.author = sourcePlaylist.author;
								this.playlistBuilder.image = sourcePlaylist.image;
								this.playlistBuilder.description = sourcePlaylist.description;
								this.playlistBuilder.category = sourcePlaylist.category;
								playlist = this.playlistBuilder
										.addTracks(files, titles, descriptions, trackTypes)
										.build()
										;
	                        }
						}
					}
					// Cancellation is tested first, so an expander cancelled during addTracks or
					// build reports CANCELLED_EXPANDING whatever build returned.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Called with the expanded playlist, which also becomes currentPlaylist
						// below.
						AudioService.onPlaylistExpanded(playlist);
						Intent broadcastPlaylistExpanded = new Intent();
						broadcastPlaylistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcastPlaylistExpanded);
						// Saving comes after the broadcast, so receivers get PLAYLIST_EXPANDED
						// before PLAYLIST_SAVED or an error.
						if (shouldSave) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds now; if nothing was loaded or expanded yet
				// it is null and the save ends with ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL reaches work already
		// running on the worker thread instead of waiting behind it. The intent is still passed to
		// super and queued, where onHandleIntent ignores it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// stop PlaylistLoader or PlaylistExpander
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private void savePlaylist(Playlist playlist, String filename) {
		// Rejects a null playlist and a null or empty filename before any loader is created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Storing it in the field lets CANCEL flag it, while onDestroy leaves it alone because
			// status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}



	/**
	 * Updates the field and the preferences together so this service and getStatus agree.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(KEY_STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastPlaylistSaved;
		broadcastPlaylistSaved = new Intent();
		broadcastPlaylistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastPlaylistSaved);
	}

	/**
	 * Sends the current status name, and adds the filename and id extras only when they are
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastError;
		broadcastError = new Intent();
		broadcastError.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastError.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastError.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastError);
	}
	

	/**
	 * Returns the playlist only when the loader finished and the saved copy is fresh enough,
	 * otherwise null. Cancelled or failed loads set no status, and the other cases set one that
	 * says why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return null;
		}
		Playlist playlist = null;
		try {
			// Sampled before loading so the time spent loading does not count toward the age.
			long systemTimeMillisBeforeLoad = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
				return null;
			}
			// Example: with maxAgeMillis 86,400,000 (24 hours), a timestamp one hour old gives
			// 3,600,000 and FRESH, one 25 hours old gives 90,000,000 and STALE, and a future
			// timestamp gives a negative value and STALE.
			long millisSinceLastLoad = systemTimeMillisBeforeLoad - playlistLoader.timestamp;
			if (maxAgeMillis <= 0 || ( 
						// if something went wrong with the system clock, try to get a fresh playlist
						millisSinceLastLoad >= 0 &&
								millisSinceLastLoad <= maxAgeMillis ) ) {
				playlist = playlistLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent stores currentPlaylist and broadcasts
				// PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(playlist);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException fnfe) {
			// FileNotFoundException is a subclass of IOException, so it has to be caught first to
			// report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void putStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences playlistMgrPrefs = getSharedPreferences(
                PREFS_NAME,
                MODE_PRIVATE);
		if (playlistMgrPrefs != null) {
			SharedPreferences.Editor editor = playlistMgrPrefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so getStatus from another component sees the new
				// status as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return getStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus playlistStatus = getStatus(ctxWrapper);
		
		// Reads the persisted status, so it reflects the last status this service stored.
		return playlistStatus ==  PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus playlistStatus = getStatus(ctxWrapper);
		return playlistStatus == PlaylistStatus.SAVING || 
				playlistStatus == PlaylistStatus.EXPANDING;
	}

}
