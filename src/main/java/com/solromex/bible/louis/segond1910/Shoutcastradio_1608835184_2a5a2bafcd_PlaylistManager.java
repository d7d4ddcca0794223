/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so the static getStatus, isLoading, isExpanding
 * and isSaving helpers can answer from any context without reaching the service. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE requests then
 * read as their input, so a load or a setCurrentPlaylist call has to come first. Cancel intents
 * are caught in onStartCommand on the main thread, where they set flags that the worker checks
 * once its current step returns.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager extends IntentService {
	/**
	 * Each action selects one branch of onHandleIntent; ACTION_CANCEL is acted on earlier, in
	 * onStartCommand, and its branch there does nothing.
	 */
	private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.CANCEL";
	/**
	 * Broadcast actions are sent through LocalBroadcastManager, so they reach only receivers
	 * registered in this app process.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
	private static final String KEY_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Mirrors the last value written by setStatus; volatile because onDestroy on the main thread
	 * reads it while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel in onStartCommand and not reset anywhere in this class, so it stays true for
	 * the rest of this service instance's life and marks later loads and expansions in it as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Volatile so that onStartCommand and onDestroy, running on the main thread, see the loader or
	 * expander the worker is using when they cancel it.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static so it outlives each service instance; shared with other callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager() {
		super("Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent with a maximum age of 0, which turns off the staleness check in
	 * loadPlaylist; without that extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the loaded playlist, or null when the file is stale, missing or unreadable, or the
	 * loader was cancelled or failed; only a success reaches AudioService. Example: maxAge
	 * 86,400,000 (one day) and a file stamped 90,000,000 ms before now gives age > maxAge, so
	 * STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			long now;
			PlaylistStatus newStatus;
			try {
				// The clock is read before loading, so the time spent reading the file doesn't
				// count toward the file's age.
				now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled or failed loader returns null without setting a new status, so the
				// stored status stays LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = now - playlistLoader.timestamp;
					// a positive maximum age rejects files that are too old or dated in the future
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// FRESH is stored before AudioService is told, so a status read from inside
					// that callback already sees it.
					AudioService.onPlaylistLoaded(playlist);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND rather than ERROR_LOADING, letting
				// PLAYLIST_NOT_LOADED receivers tell the two apart.
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(newStatus);
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so it reflects the latest setStatus from any service instance,
	 * and gives UNKNOWN when nothing was stored yet. A stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getKeyPrefix() {
		return KEY_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist through a PlaylistLoader wrapping it, then broadcasts PLAYLIST_SAVED; a
	 * null playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING and
	 * an error broadcast.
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

	/**
	 * Keeps the field and the stored preference in step; call it before any broadcast, since
	 * broadcastError and broadcastPlaylistNotLoaded read the status to fill EXTRA_STATUS.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast manager is only set here, so no broadcast helper may run before onCreate.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so the save isn't marked cancelled when the
		// service is destroyed; otherwise a pending or running loader or expander is cancelled.
		if (this.status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Any cancel flag wins over a result: even when a playlist came back, the
					// broadcast reports CANCELLED_LOADING.
					if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// The status passed here is NOT_FOUND, STALE, ERROR_LOADING, or LOADING
						// when the loader stopped without an exception.
						broadcastPlaylistNotLoaded(filename, status);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The input is whatever currentPlaylist holds; with none, expansion fails at once
				// with ERROR_EXPANDING and no filename or id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					Playlist expanded = null;
					// Taken before expansion so the error broadcasts name the base playlist.
					String basePlaylistId = playlist.id;
					// Each id names a string array resource; an absent extra becomes 0.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander copies description, author, category and image from the
							// base playlist and appends tracks from the four parallel arrays.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesRes);
								String[] titles = res.getStringArray(titlesRes);
								String[] descs = res.getStringArray(descRes);
								String[] types = res.getStringArray(typesRes);
								playlistExpander.description = playlist.description;
								playlistExpander.author = playlist.author;
								playlistExpander.category = playlist.category;
								playlistExpander.image = playlist.image;
								expanded = playlistExpander.addTracks(files, titles, descs, types).build();
							}
						}
					}
					// A cancel arriving during addTracks or build shows up as a cancelled expander
					// and takes precedence over any built result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist before the broadcast, and
						// broadcastPlaylistExpanded replaces currentPlaylist, so a later SAVE
						// request writes the expanded version.
						AudioService.onPlaylistExpanded(expanded);
						broadcastPlaylistExpanded(expanded);
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist, which saves whatever
				// currentPlaylist holds.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before sending, so a receiver calling getCurrentPlaylist gets this
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before sending, so a receiver calling getCurrentPlaylist gets the playlist
			// named in the broadcast.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * The filename and id extras are added only when non-null, so receivers must allow for their
	 * absence; EXTRA_STATUS always carries the current status name.
	 */
	private void broadcastError(String filename, String basePlaylistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (basePlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, basePlaylistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename, PlaylistStatus status) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// cancel requests act immediately instead of waiting in the intent queue
		if (intent != null) {
			final String action = intent.getAction();
			// Flags are set before stopSelf; the worker sees them once its current step returns,
			// and super still queues this cancel intent.
			if (Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.ACTION_CANCEL.equals(action)) {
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
}
