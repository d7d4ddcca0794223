package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread and reports
 * each outcome through local broadcasts. Every status change is also stored in private shared
 * preferences, so other components can query it through readStatus.
 */
public class Shoutcastradio_1608835710_3911e9498d_PlaylistManager extends IntentService {
	/**
	 * An {@link Intent} action used to tell this class to load a saved {@link Playlist}.
	 */
	private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.LOAD";
	/**
	 * An {@link Intent} action used to tell this class to expand a {@link Playlist}.
	 */
	private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.EXPAND";
	/**
	 * An {@link Intent} action used to tell this class to save a {@link Playlist}.
	 */
	private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.SAVE";
	/**
	 * An {@link Intent} action used to notify a listener that a playlist has been saved.
	 */
	private static final String BROADCAST_OK_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * An {@link Intent} action used to notify a listener that a playlist has been loaded.
	 */
	private static final String BROADCAST_OK_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * An {@link Intent} action used to notify a listener that a playlist has been expanded.
	 */
	private static final String BROADCAST_OK_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * An {@link Intent} action used to notify a listener that loading, expanding or saving failed
	 * or was cancelled.
	 */
	private static final String BROADCAST_ERROR_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.ERROR";
	/**
	 * An {@link Intent} action used to notify a listener that a playlist has not been loaded.
	 */
	private static final String BROADCAST_NOK_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * An {@link Intent} action used to cancel this Service.
	 */
	private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.CANCEL";
	/**
	 * An {@link Intent} key for the filename of a {@link Playlist} to load or save.
	 */
	private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	/**
	 * An {@link Intent} key for the ID of a {@link Playlist}.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * An {@link Intent} key for the name of a {@link PlaylistStatus}.
	 */
	private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

	/**
	 * An {@link Intent} key for the maximum age in milliseconds of a saved {@link Playlist}; an
	 * older one is treated as stale and not loaded. Zero or less means no limit.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Boolean key. When true and the filename is not empty, the expanded playlist is saved to that
	 * file.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Keys for string-array resource IDs used by expand. A missing key reads as 0, which
	 * getStringArray rejects with an exception, so all four must be supplied.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Preference key under which setStatus stores the status name.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * Shared by all instances. It is replaced after a successful load or expansion and is the
	 * source for both expand and save.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * changes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Current loader.
	 */
	private volatile PlaylistLoader loader;

	/**
	 * Current expander.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Set by a CANCEL intent and never cleared, so for the rest of this instance's life a load is
	 * reported as cancelled and an expansion is skipped.
	 */
	private volatile boolean cancelled;

	/**
	 * Create the Intent to load the specified file.
	 *
	 * @param context Context
	 * @param filename Name of file containing a {@link Playlist}
	 * @return ready-to-use Intent
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1608835710_3911e9498d_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns off the age check in loadPlaylist, unlike the one-day default used when this
		// extra is absent.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return loadIntent;
	}

	/**
	 * Returns null when the file is missing, stale, unreadable, cancelled or failed. Cancel and
	 * loader error set no status here, so it stays as the caller left it.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// The time is taken before loading, so time spent reading the file does not add to the
			// age.
			final long nowMilliSecs = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				// Cancelled or error
				return playlist;
			}
			// Example: now 100,000,000, timestamp 10,000,000 gives an age of 90,000,000, which is
			// above a one-day limit of 86,400,000, so the playlist is stale. A negative age,
			// meaning a timestamp in the future, is also stale.
			final long ageMilliSecs = nowMilliSecs - loader.timestamp;
			if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (final FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN if no status was ever stored. valueOf throws if the stored name is not a
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
			readStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return readStatus;
	}

	/**
	 * Shared prefix of the action and broadcast strings; the EXTRA keys use a different prefix.
	 */
	public static String getActionPrefix() {
		return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.";
	}

	/**
	 * Sets the current playlist.
	 * @param playlist the current playlist
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
	 * Otherwise this ends in either SAVED with a saved broadcast, or ERROR_SAVING with an error
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Kept in the field so onDestroy can see it. onDestroy skips cancelling while the status
		// is SAVING.
		loader = new PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVED);
		broadcastPlaylistSaved(filename);
	}

	/**
	 * commit writes synchronously, so readStatus on another thread sees the new value once this
	 * returns.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_OK_SAVE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String key, final PlaylistStatus newStatus) {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return;
		}
		final Editor edit = sharedPreferences.edit();
		if (edit == null) {
			return;
		}
		edit.putString(key, newStatus.name());
		edit.commit();
	}

	/**
	 * status is read when the broadcast is sent, so callers set it first and the broadcast carries
	 * it in EXTRA_STATUS.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR_LOAD);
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
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Is the PlaylistManager of the specified context currently expanding a {@link Playlist}?
	 */
	static boolean isExpanding(final ContextWrapper context) {
		// These read the stored status, not a live instance, so a status left by an earlier run
		// still counts.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Is the PlaylistManager of the specified context currently loading or expanding a
	 * {@link Playlist}?
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus readStatus = readStatus(context);
		return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Is the PlaylistManager of the specified context currently saving or expanding a
	 * {@link Playlist}?
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus readStatus = readStatus(context);
		return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
	}

	public Shoutcastradio_1608835710_3911e9498d_PlaylistManager() {
		// Name given to the worker thread.
		super("Shoutcastradio_1608835710_3911e9498d_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before any intent is handled, because every broadcast is sent through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Marks an unfinished load as cancelled when the service is destroyed. This is skipped
		// while the status is SAVING.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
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
		if (ACTION_LOAD.equals(action)) {
			// Stored before validation, so isLoadingOrExpanding is true for the whole request.
			setStatus(PlaylistStatus.LOADING);
			Playlist newPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);
			// An absent extra means one day. createLoadIntent sends 0, which means no age limit.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			newPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
			// Checked after loading, so a cancel that arrives during the load discards the result
			// instead of publishing it.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				// The result is not interesting
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Carries the status set by loadPlaylist, for example STALE or NOT_FOUND.
			if (newPlaylist == null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_NOK_LOAD);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
			if (newPlaylist != null) {
				if (newPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_OK_LOAD);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast, so receivers that call getCurrentPlaylist already
					// see the new playlist.
					currentPlaylist = newPlaylist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist newPlaylist;
			// Local copy, so a later change to the static field does not affect this expansion.
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this check, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				// Already cancelled: report it and do not expand
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				newPlaylist = null;
				return;
			} else {
				if (playlist == null) {
					newPlaylist = null;
				} else {
					final Resources resources = getResources();
					if (resources == null) {
						newPlaylist = null;
					} else {
						expander = new PlaylistExpander(playlist.id,
								playlist.title);
						if (expander == null) {
							newPlaylist = null;
						} else {
							// The arrays go to addTracks in this order: files, titles,
							// descriptions, types.
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources
									.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(typesResId);
							// Creator, location, annotation and image carry over from the current
							// playlist.
							final PlaylistExpander playlistExpander = expander;
							playlistExpander.description = playlist.description;
							playlistExpander.author = playlist.author;
							playlistExpander.category = playlist.category;
							playlistExpander.image = playlist.image;
							newPlaylist = playlistExpander.addTracks(files, titles, descriptions,
									trackTypes).build();
						}
					}
				}
			}
			// Checked after building, so a cancel during expansion discards the result.
			if (expander != null && expander.isCancelled()) {
				// The result is uninteresting
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (newPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			setStatus(PlaylistStatus.EXPANDED);
			// AudioService receives the expanded playlist; currentPlaylist is replaced with it
			// only below.
			AudioService.onPlaylistExpanded(newPlaylist);

			if (newPlaylist != null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_OK_EXPAND);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = newPlaylist;
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
			// Runs after the expanded broadcast, so listeners may then get a separate saved or
			// error broadcast.
			if (saveAfterExpanding) {
				savePlaylist(newPlaylist, filename);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves the static playlist; if none is loaded, the result is ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Cancel is handled here on the main thread because queued intents reach onHandleIntent
		// only after the running request finishes.
		if (intent != null
				&& Shoutcastradio_1608835710_3911e9498d_PlaylistManager.ACTION_CANCEL.equals(intent
						.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still passed to super; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
