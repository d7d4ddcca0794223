/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one queued intent
 * at a time, picking the job from the intent action. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so other components can poll it through readStatus and
 * the isLoading/isSaving/isExpanding helpers. Outcomes go out as local broadcasts carrying the
 * filename, the playlist id or the status name. A successful load or expand replaces the static
 * currentPlaylist, which later EXPAND and SAVE intents read. CANCEL is caught in onStartCommand on
 * the main thread, which flags the running loader or expander so the worker can stop.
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

public class Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager extends IntentService {

	public Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager() {
		super("Shoutcastradio_1608835875_4a3d3cbfbc" + "_PlaylistManager");
		
	}

	/**
	 * Every action and broadcast name begins with this prefix, so receivers can tell this
	 * service's intents apart from others.
	 */
	private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910"
			+ ".Shoutcastradio_1608835875_4a3d3cbfbc" + ".PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910"
			+ ".PlaylistManager.extra.";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_PLAYLIST_LOADED =ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Parameters
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	// Status fields
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	static final String PREF_FILE_NAME = "com.solromex.bible.louis.segond1910"
			+ ".Shoutcastradio_1608835875_4a3d3cbfbc" + ".PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static so it outlives a single service instance; EXPAND and SAVE work from whatever the last
	 * successful load or expand left here.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Keeps the in-memory status and the stored copy in step; broadcastError reads the field, so
	 * this must run before any error is broadcast.
	 */
	private void updateStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus(PREF_STATUS, newStatus);
	}

	private void storeStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// commit() writes synchronously, so once this returns another component's
				// readStatus sees the new value.
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf needs an exact enum constant name,
	 * which storeStatus guarantees by writing name().
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(final ContextWrapper context) {

		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as loading here and as saving in isSaving, because an expand can be
	 * followed by a save in the same job.
	 */
	static boolean isLoading(final ContextWrapper context) {

		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(final ContextWrapper context) {

		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates an intent that loads the given playlist file. A maximum age of
	 * zero means the file is never treated as stale.
	 */
	static Intent createLoadIntent(
			final Context context, final String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	@Override
	public void onCreate() {

	    super.onCreate();
	    this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Called when the service is no longer used and is being destroyed. The
	 * service should clean up any resources it holds (threads, registered
	 * receivers, etc) at this point. Upon return, there will be no more calls
	 * in to this Service object and it is effectively dead. Do not call this
	 * method directly.
	 */
	@Override
	public void onDestroy() {
	
		// The loader is left alone while SAVING because savePlaylist reuses this field for the
		// loader doing the save, so a save in progress runs to its end.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();

	}
	
	/**
	 * Returns the playlist only when the file was read, not cancelled or failed, and young enough;
	 * every other path returns null with the status set to STALE, NOT_FOUND or ERROR_LOADING, or
	 * left as it was on cancel or failure.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {

		long maxAge = 0;
		PlaylistStatus status = null;
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading, so the age is measured against when the load
				// started.
				long current = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					maxAge = current - loader.timestamp;
					// A limit of zero or less accepts any age; otherwise the file must be between
					// 0 and the limit old, e.g. saved 1000 ms ago with the 86400000 default gives
					// FRESH, while a timestamp in the future gives a negative age and STALE.
					if (maxAgeMillisecs <= 0 || (maxAge >= 0 && maxAge <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException ex) {
				// An error occurred when reading the file.
				ex.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			if (status != null) {
				updateStatus(status);
			}
		}
		return playlist;
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD
			if (ACTION_LOAD.equals(action)) {
				
				// Set first so pollers see LOADING for the whole job, including the empty-filename
				// error path.
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked after loading returns, so a cancel that lands during the load
					// overrides even a fresh result: no LOADED broadcast is sent and
					// currentPlaylist is not replaced.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						if (playlist != null) {
							final Intent loadBroadcastIntent = new Intent();
							loadBroadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so a receiver that calls getCurrentPlaylist sees
							// the new playlist.
							currentPlaylist = playlist;
							loadBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
							loadBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(loadBroadcastIntent);
						}
					} else {
						final Intent errorIntent = new Intent();
						errorIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is the status field, not loadPlaylist's local, so it carries
						// whatever loadPlaylist stored, such as STALE or NOT_FOUND.
						errorIntent.putExtra(EXTRA_STATUS, status.name());
						errorIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(errorIntent);
					}
				}
			// EXPAND
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				Playlist oldPlaylist = Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.getCurrentPlaylist();
				String oldId = null;
				if (oldPlaylist != null) {
					oldId = oldPlaylist.id;
					// A missing resource id defaults to 0; all four ids must name string arrays,
					// since Resources.getStringArray throws NotFoundException otherwise.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a name other than the empty string; a null name
					// passes here but savePlaylist then rejects it with ERROR_SAVING.
					boolean save = !"".equals(saveName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(oldPlaylist.id,
									oldPlaylist.title);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(typesResId);
								// The expanded playlist keeps the old playlist's metadata, with
								// only the tracks added.
								expander.description = oldPlaylist.description;
								expander.author = oldPlaylist.author;
								expander.category = oldPlaylist.category;
								expander.image = oldPlaylist.image;
								playlist = expander.addTracks(
										files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// The expansion may have been cancelled while it was running.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldId);
						return;
					}
					if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist, which also replaces
						// currentPlaylist below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							final Intent expandBroadcastIntent = new Intent();
							expandBroadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(expandBroadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so listeners hear of the
						// expansion before SAVED or an ERROR_SAVING broadcast.
						if (save) {
							savePlaylist(playlist, saveName);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			// SAVE
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				Playlist oldPlaylist = Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist or missing filename ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(oldPlaylist, filename);
			// CANCEL
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	
	}

	/**
	 * Every failure path, whether the playlist is null, the name is null or empty, or an
	 * IOException occurs, falls through to the ERROR_SAVING broadcast at the end.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Stored in the shared loader field so a CANCEL arriving during the save can mark it
			// cancelled through onStartCommand.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
				// There was a problem saving the playlist.
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The status name comes from the field, so callers set the failure or cancel status first;
	 * filename and id are added only when present.
	 */
	private void broadcastError(final String filename, String playlistId) {
		// Broadcast a failure or cancellation with the current status.
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		// Broadcast that saving finished.
		final Intent saveIntent = new Intent();
		saveIntent.setAction(ACTION_PLAYLIST_SAVED);
		saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
		saveIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(saveIntent);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Runs on the main thread as each intent arrives, before it is queued, so a cancel can
		// reach the job the worker thread is still running.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		// The super call still queues the CANCEL intent; onHandleIntent later receives it and does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
