/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so other components can poll progress through the static
 * readStatus helpers. A loaded or expanded playlist becomes the static currentPlaylist, which is
 * the source that expand and save requests read. Cancel requests are handled in onStartCommand on
 * the main thread, which sets a flag and cancels the loader or expander that the worker thread may
 * be using.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task
 * requests in a service on a separate handler thread.
 */
public class Shoutcastradio_1608837544_127c2a08c7_PlaylistManager extends IntentService {
	private static final String TAG = Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.class.getSimpleName();
	/**
	 * Shared prefix that makes every action and broadcast string below specific to this service.
	 */
	public static String getActionPrefix() {
		return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.";
	}
	/**
	 * Actions are matched in onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead.
	 */
	private static final String ACTION_LOAD = getActionPrefix()+"action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix()+"action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix()+"action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix()+"action.CANCEL";

	/**
	 * Sent only through LocalBroadcastManager, so receivers must be registered in the same
	 * process; each carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()+"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()+"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getActionPrefix()+"broadcast.ERROR";

	public static final String EXTRA_FILENAME =        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =    "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =   "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID =     "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =          "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Name of the preferences file; PLAYLIST_PREF_STATUS stores the enum name written by
	 * setStatus.
	 */
	public static final String PLAYLIST_PREFS = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager";
	public static final String PLAYLIST_PREF_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread; volatile makes the
	 * write visible there. Nothing shown resets it for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance and is visible to the static accessors.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy cancel these from the main thread while the
	 * worker thread may be using them.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The IntentService name (TAG) is used to name its worker thread.
	 */
	public Shoutcastradio_1608837544_127c2a08c7_PlaylistManager() {
		super(TAG);
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a readable file is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the file loads and is fresh enough; status ends as FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING if the loader reports cancelled or
	 * failed without throwing. Example: max age 86400000 and a timestamp 90000000 ms before now
	 * give an age above the limit, so STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Time is taken before the load, so load duration is not counted in the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long playlistAge = now-playlistFile.timestamp;
					// With a limit set, a negative age (timestamp after now) is treated as stale.
					if (maxAgeMillisecs <= 0 || (playlistAge >= 0L && playlistAge <= maxAgeMillisecs)) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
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
	 * Returns UNKNOWN when the key is absent; Enum.valueOf throws IllegalArgumentException if the
	 * stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(PLAYLIST_PREF_STATUS)) {
			playlistStatus = PlaylistStatus.valueOf(sharedPrefs.getString(PLAYLIST_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand request can end
	 * in a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcast helpers use this manager, so no broadcast can be sent before onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is the one writing the file, and it is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty filename ends in ERROR_LOADING and an error broadcast without
				// a filename extra when it is null.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					handleLoadedPlaylist(filename, playlist);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Snapshot of the static playlist; if none has been loaded or expanded, the
				// request ends in ERROR_EXPANDING.
				Playlist source = currentPlaylist;
				String playlistId = null;
				if (source != null) {
					playlistId = source.id;
					// Resource ids default to 0, and getStringArray with an invalid id throws
					// Resources.NotFoundException, so callers must supply all four arrays.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// An empty filename turns off saving; a null filename with save requested
					// reaches savePlaylist and ends in ERROR_SAVING.
					if ("".equals(filename)) {
						filename = null;
						save = false;
					}
					// A cancel received before this point stops the request before any tracks are
					// built.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else {
						if (source != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(source.id, source.title);
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									expander.description = source.description;
									expander.category = source.category;
									expander.author = source.author;
									expander.image = source.image;
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Cancellation during the build is reported as CANCELLED_EXPANDING even when
					// build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist.
							AudioService.onPlaylistExpanded(playlist);
							// Replaces currentPlaylist and broadcasts before the save, so the
							// saved playlist is the expanded one.
							playlist = handleExpandedPlaylist(playlist);
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; a null playlist or filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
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
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while an earlier request is still running; super still queues it, and
			// onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist handleExpandedPlaylist(Playlist playlist) {
		Intent intent;
		if (playlist != null) {
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			String id = playlist.id;
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
			broadcastManager.sendBroadcast(intent);
		}
		return playlist;
	}

	private void handleLoadedPlaylist(String filename, Playlist playlist) {
		Intent intent;
		// Any cancel wins even if a playlist was read, and currentPlaylist is then left unchanged.
		if ((cancelled) || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		} else if (playlist != null) {
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			if (playlist != null) {
				currentPlaylist = playlist;
				intent.putExtra(EXTRA_FILENAME, filename);
				String id = playlist.id;
				intent.putExtra(EXTRA_PLAYLIST_ID, id);
				broadcastManager.sendBroadcast(intent);
			}
		} else {
			// The status extra (for example STALE or NOT_FOUND) tells receivers why nothing was
			// loaded.
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Success sets SAVED, broadcasts and returns; a null playlist, an empty filename or an
	 * IOException all fall through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends the current status field, so callers must call setStatus first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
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

	/**
	 * Updates the field used in broadcasts and the preference read by readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PLAYLIST_PREF_STATUS, status);
	}

	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the worker
				// thread moves on.
				editor.commit();
			}
		}
	}

}
