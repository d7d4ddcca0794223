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
 * IntentService that runs load, expand and save requests one at a time on its worker thread.
 * Cancel requests act in onStartCommand on the main thread instead. Every status change is also
 * written to shared preferences so that the static isLoading/isSaving/isExpanding helpers can read
 * it without an instance.
 */
public class Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager extends IntentService {


	/**
	 * Static, so it outlives each service instance. It is replaced only by a load or expand that
	 * succeeds and is not cancelled, and it is the source for both expand and save.
	 */
	private static Playlist current;

	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcaster;
	
	private static final String NAME_PREFIX =  "com.solromex.bible.louis.segond1910.";
	
	private static final String ACTION_PREFIX = NAME_PREFIX
			+ "Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.";

	private static final String SHARED_PREFS_FILE_PREFIX = NAME_PREFIX
			+ "Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager";
	
	/**
	 * Load up the playlist file at the given filename.
	 */
	private static final String LOAD_PLAYLIST_ACTION = ACTION_PREFIX
			+ "action.LOAD";

	/**
	 * Save the current playlist to the given filename.
	 */
	private static final String SAVE_PLAYLIST_ACTION = ACTION_PREFIX
			+ "action.SAVE";

	/**
	 * Expand the current playlist. The expanded playlist becomes the current
	 * playlist.
	 */
	private static final String EXPAND_PLAYLIST_ACTION = ACTION_PREFIX
			+ "action.EXPAND";

	/**
	 * Cancel loading, saving or expanding the current playlist.
	 */
	private static final String CANCEL_ACTION = ACTION_PREFIX
			+ "action.CANCEL";
	
	/**
	 * This broadcast is sent out to report that a playlist was successfully
	 * loaded. A broadcast receiver should examine the extra data to ensure that
	 * it is something they requested.
	 */
	private static final String PLAYLIST_LOADED_ACTION = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	
	/**
	 * A playlist with filename specified by the FILENAME extra, could not be
	 * loaded.
	 */
	private static final String PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * This broadcast is sent out to report that a playlist was successfully
	 * saved. A broadcast receiver should examine the extra data to ensure that
	 * it is something they requested.
	 */
	private static final String PLAYLIST_SAVED_ACTION = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";

	/**
	 * This broadcast is sent out to report that a playlist was successfully
	 * expanded. A broadcast receiver should examine the extra data to ensure
	 * that it is something they requested.
	 */
	private static final String PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";

	/**
	 * This broadcast is sent out to report that an error occured while loading,
	 * saving or expanding a playlist. A broadcast receiver should examine the
	 * extra data to determine which playlist and whether it was something they
	 * requested.
	 */
	private static final String ERROR_ACTION = ACTION_PREFIX
			+ "broadcast.ERROR";

	/**
	 * The status may be returned with error broadcasts to give a reason for
	 * failure.
	 */
	private static final String STATUS_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.STATUS";
	
	/**
	 * Gives a filename. May be included in intents to indicate the filename of
	 * a playlist file, to be loaded or saved; or may be included in broadcasts
	 * to indicate the filename of a playlist.
	 */
	private static final String FILENAME_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.FILENAME";

	/**
	 * Indicates the internal playlist id. May be in broadcasts to indicate the
	 * id of a playlist.
	 */
	private static final String PLAYLIST_ID_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Indicates the maximum age of a playlist file that may be loaded, in
	 * milliseconds.
	 */
	private static final String MAX_AGE_MILLISECS_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Extra for expanding a playlist using playlist files. The value of this
	 * extra should be a resource id for a string array that holds the filenames
	 * of the playlist files used for expanding.
	 */
	private static final String FILES_RES_ID_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Extra for expanding a playlist using playlist files. The value of this
	 * extra should be a resource id for a string array that holds the titles of
	 * the new tracks.
	 */
	private static final String TITLES_RES_ID_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * Extra for expanding a playlist using playlist files. The value of this
	 * extra should be a resource id for a string array that holds the short
	 * descriptions of the new tracks.
	 */
	private static final String DESCRIPTIONS_RES_ID_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/**
	 * Extra for expanding a playlist using playlist files. The value of this
	 * extra should be a resource id for a string array that holds the names of
	 * the new track types.
	 */
	private static final String TRACK_TYPES_RES_ID_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Extra to indicate after expanding a playlist whether to save the
	 * expanded playlist to file.
	 */
	private static final String SAVE_AFTER_EXPANDING_EXTRA = NAME_PREFIX
			+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	
	/**
	 * Shared prefs key for reading the manager status.
	 */
	private static final String STATUS_KEY = "STATUS";

	
	/**
	 * Object that loads the playlist file (or saves it).
	 */
	private volatile Playlist.PlaylistLoader store;
	
	/**
	 * Object that expands the playlist with data from playlist files.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Flag to indicate when cancelling the loading of a file, or cancelling
	 * the expansion of a playlist.
	 */
	private volatile boolean cancelled;
	
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is used. An
	 * intent without this extra gets 86400000 ms (24 h) instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD_PLAYLIST_ACTION, null, context,
				Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		return intent;
	}
	
	
	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed, and sets the
	 * matching status. On cancel or failure the status stays LOADING. The time is taken before the
	 * read, so the read's own duration does not count toward the file's age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				
				store.load(this, filename);
				
				if (!store.isCancelled() && !store.hasFailed()) {
					boolean useFile;
					long age = now - store.timestamp;
					// Example: with maxAgeMillis 86400000, a file written 90000000 ms ago is
					// stale. A negative age means the file's timestamp is later than now, and that
					// is also treated as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						useFile = false;
					} else {
						useFile = true;
					}
					if (useFile) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
					// On STALE this returns null, so the caller broadcasts PLAYLIST_NOT_LOADED
					// with status STALE.
					return playlist;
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
	 * Retrieve the Status for the playlist manager from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_PREFIX,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// A missing key yields UNKNOWN. A stored name that is not a PlaylistStatus constant
			// makes valueOf throw IllegalArgumentException, so renaming constants affects values
			// already saved.
			if (prefs.contains(STATUS_KEY)) {
				String name = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getCurrent() {
		return current;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * EXPANDING counts as loading, and also as saving below, because an expand can end with a
	 * save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static void setCurrent(Playlist current) {
		Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.current = current;
	}

	
	/**
	 * IntentService needs a no-argument constructor, and this name is given to its worker thread.
	 */
	public Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager() {
		super("Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager");
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled here, so the write can finish. Loads and expansions
		// are cancelled.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isRunning() || store.isPending()) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null)  {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is whatever the caller set just before this call.
		broadcastIntent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}


	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME_EXTRA, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (LOAD_PLAYLIST_ACTION.equals(action)) {
				Playlist playlist = null;
				setStatus(PlaylistStatus.LOADING);
				String shortFilename = intent.getStringExtra(FILENAME_EXTRA);
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
						86400000L);

				// A missing or empty filename fails with ERROR_LOADING and no file is read.
				if (shortFilename != null && !"".equals(shortFilename)) {
					playlist = loadPlaylist(shortFilename, maxAgeMillis);
					// The result is reported only if none of these three show a cancel: the flag
					// set in onStartCommand, the loader's state, or the expander left from a
					// previous expand.
					if (!cancelled && (store == null || !store.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist == null) {
							// report failure
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(STATUS_EXTRA, status.name());
							broadcastIntent.putExtra(FILENAME_EXTRA,
									shortFilename);
							broadcaster.sendBroadcast(broadcastIntent);
						} else {
							// send broadcast
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced before the broadcast goes out,
								// so receivers that call getCurrent see the new one.
								current = playlist;
								broadcastIntent.putExtra(FILENAME_EXTRA,
										shortFilename);
								broadcastIntent.putExtra(PLAYLIST_ID_EXTRA,
										playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(shortFilename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(shortFilename, null);
				}
			} else if (EXPAND_PLAYLIST_ACTION.equals(action)) {
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the current playlist. If there is none, the result is
				// ERROR_EXPANDING with no filename or playlist id.
				Playlist source = current;
				String sourcePlaylistId = null;
				if (source != null) {
					sourcePlaylistId = source.id;
					
					// Each of these ids defaults to 0. Resources.getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so callers must
					// supply all four.
					int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(
							DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(
							TRACK_TYPES_RES_ID_EXTRA, 0);
					String filename = intent
							.getStringExtra(FILENAME_EXTRA);
					// A missing filename still leaves maybeSave true here. savePlaylist then
					// rejects the null name and reports ERROR_SAVING.
					boolean maybeSave = !"".equals(filename) && intent
							.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else if (source != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(source.id,
									source.name);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								expander.description = source.description;
								expander.author = source.author;
								expander.category = source.category;
								expander.image = source.image;
								playlist = expander.addTracks(files, titles, descriptions,
										trackTypes).build();
							}
						}
					}
					// Cancellation is checked after expand returns and wins over any result it
					// built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// AudioService is passed the expanded playlist, before current is
							// replaced by it.
							AudioService.onPlaylistExpanded(playlist);
							
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								current = playlist;
								broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
							// The save runs after the EXPANDED broadcast, so receivers see
							// EXPANDED before SAVED or the save error, and the status then moves
							// on to SAVING.
							if (maybeSave) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, sourcePlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// A null current playlist or an empty filename ends in ERROR_SAVING.
				savePlaylist(current, filename);
			} else if (CANCEL_ACTION.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast. Only a successful write returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * commit writes synchronously, so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS_KEY, status);
	}


	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE_PREFIX,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		} 
	}
}
