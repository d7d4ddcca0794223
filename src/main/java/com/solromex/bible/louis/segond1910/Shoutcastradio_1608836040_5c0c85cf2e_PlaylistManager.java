/*
 * Runs playlist load, expand and save requests one at a time on a background worker. It keeps a
 * shared current playlist in a static field, and it reports each outcome as a local broadcast that
 * carries a filename, a playlist id or a status name. Every status change goes through setStatus,
 * which stores it in a volatile field and also persists it in shared preferences. Because of that,
 * the static isLoading, isExpanding and isSaving checks read the persisted value instead of
 * needing a service instance. A cancel request is acted on in onStartCommand before it is queued:
 * it sets a flag and cancels whichever loader or expander is active. onDestroy does the same for
 * work that is still pending or running.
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

/**
 * This IntentService loads, saves, and expands playlists asynchronously
 * and reports the results through local broadcasts.
 */
public class Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager extends IntentService {

	/**
	 * These are the actions onHandleIntent checks for. Only ACTION_LOAD has a factory method here.
	 * ACTION_CANCEL does its work in onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.CANCEL";

	/**
	 * These broadcast actions are sent through the local broadcast manager. ERROR always carries
	 * the status name, and it adds the filename or playlist id only when they are known.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.ERROR";

	/**
	 * Intent extra keys are shared by requests and result broadcasts. The four resource-id extras
	 * name the string arrays that are read during expansion.
	 */
	private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * setStatus persists the status name under this key, in the preferences named below, and
	 * readStatus reads it back from there.
	 */
	private static final String STATUS = "STATUS";
	private static final String PREFERENCES_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager";

	/**
	 * This is the last value passed to setStatus. broadcastError and the not-loaded broadcast
	 * report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This field is static, so it is shared across instances. It is set by setCurrentPlaylist and
	 * by a successful load or expansion. Expansion uses it as the template, and ACTION_SAVE uses
	 * it as the source.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The helpers of the latest request are kept in fields. This lets onStartCommand and
	 * onDestroy, which do not run on the worker, cancel them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once a cancel request sets this flag, it stays set for the life of this instance. Any later
	 * load or expand handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/** The {@code LocalBroadcastManager} for this instance of {@code PlaylistManager}. */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Input: PlaylistManager.ACTION_LOAD = plus .extra.FILENAME, .extra.MAX_AGE_MILLISECS
	 * Output: PlaylistManager.broadcast.PLAYLIST_LOADED = plus .extra.FILENAME, .extra.PLAYLIST_ID;
	 *         PlaylistManager.broadcast.PLAYLIST_NOT_LOADED = plus .extra.FILENAME, .extra.STATUS 
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent result = null;
		result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.class);
		if (result != null) {
			result.putExtra(EXTRA_FILENAME, filename);
			// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
			// onHandleIntent would default to one day.
			result.putExtra(EXTRA_MAX_AGE, 0l);
		}
		return result;
	}

	/**
	 * This constructor is required, and calls the superclass constructor that
	 * names the worker thread, but it has no purpose beyond that.
	 */
	public Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager() {
		super("Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager");
	}
	
	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and the data is not
	 * stale. Otherwise it returns null. STALE, NOT_FOUND or ERROR_LOADING record the reason; a
	 * cancelled or failed load leaves the status that the caller set.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is read before loading, so age measures the saved timestamp against the
				// moment the request started.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					// With maxAge 0, any timestamp is accepted. Example: with maxAge at one day
					// (86,400,000 ms) and a timestamp 90,000,000 ms old, age exceeds maxAge and
					// the result is STALE. A negative age, meaning a timestamp in the future, is
					// also treated as stale.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist here, before onHandleIntent
						// broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Lets callers that have only a context query the persisted status. It returns UNKNOWN if
	 * nothing has been stored. Enum.valueOf throws if the stored name matches no PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs =
				wrapper.getSharedPreferences(PREFERENCES_NAME, 0);
		if ((prefs != null) && prefs.contains(STATUS)) {
			final String name =	prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}

	/**
	 * Returns the common prefix of the action and broadcast names above, including the final dot.
	 */
	public static String getPrefix() {
		return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.";
	}

	static void setCurrentPlaylist(final Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * On success this sets SAVED and broadcasts PLAYLIST_SAVED. Any of these cases falls through
	 * to ERROR_SAVING and an error broadcast with the filename: a null playlist, a null or empty
	 * filename, or an IOException.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist != null) && ((filename != null) && !"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Saving replaces the loader field, so a later cancel or onDestroy sees this loader.
			// onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a readStatus call from another component sees the value from
	 * the last call here.
	 */
	private void setStatus(final PlaylistStatus value) {
		status = value;
		persistStatus(STATUS, value);
	}

	/**
	 * This needs broadcastManager, which onCreate sets.
	 */
	private void broadcastPlaylistSaved(final String filename) {
        Intent result = null;
		result = new Intent();
		if (result != null) {
			result.setAction(BROADCAST_PLAYLIST_SAVED);
			result.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			result.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(result);
		}
	}

	private void persistStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs =	getSharedPreferences(PREFERENCES_NAME, 0);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/** Broadcasts an Intent to report an error under certain circumstances. */
	private void broadcastError(final String filename, final String playlistId) {
		// The status name is read from the field at send time, so each caller sets the specific
		// failure status before calling this. The filename and playlist id extras are added only
		// when they are non-null.
		Intent result = null;
		result = new Intent();
		if (result != null) {
			result.setAction(BROADCAST_ERROR);
			result.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			result.putExtra(EXTRA_STATUS, status.name());
			if (filename != null) {
				result.putExtra(EXTRA_FILENAME, filename);
			}
			if (playlistId != null) {
				result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			}
			broadcastManager.sendBroadcast(result);
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before any request is handled, because every result broadcast goes
		// through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * This is called by the system after onCreate, and is run on one of this
	 * Service's worker threads. It is diligently passed a pending {@link Intent}
	 * one at a time. When this method returns, it waits for the next one, and
	 * so on until the last one has been processed. It is essentially a queue,
	 * and no locks are required. It is worth repeating: This method and this
	 * entire process run asynchronously in the background.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so isLoading reports true
				// for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the MAX_AGE extra is missing, a one-day limit applies. createLoadIntent
				// passes 0 to disable the limit.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
				if ((filename == null) || "".equals(filename)) {
					// No file name was supplied
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns, either from the flag or from
					// either helper. It takes priority even over a playlist that loaded.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent result = null;
							result = new Intent();
							if (result != null) {
								result.setAction(BROADCAST_PLAYLIST_LOADED);
								result.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced only on success. It then
								// becomes the template for a later expand and the source for
								// ACTION_SAVE.
								currentPlaylist = playlist;
								result.putExtra(EXTRA_FILENAME, filename);
								result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(result);
							}
						}
					}
					else {
						// The status extra tells receivers why the load gave nothing, for example
						// STALE, NOT_FOUND or ERROR_LOADING.
						Intent result = null;
						result = new Intent();
						if (result != null) {
							result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							result.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							result.putExtra(EXTRA_STATUS, status.name());
							result.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(result);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once, so the whole expansion works from a single
				// snapshot.
				final Playlist template = currentPlaylist;
				if (template == null) {
					// There is no current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					final String templateId = template.id;
					Playlist playlist = null;
					// Each of the four ids should name a string array resource, because
					// getStringArray reads them below.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs the SAVE_AFTER_EXPANDING flag and a filename
					// that is not empty. A null filename passes this check, and savePlaylist then
					// ends with ERROR_SAVING.
					final boolean save =
							!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived earlier ends the request before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.id);
						return;
					}
					else if (template != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander goes into the field before the build so that
							// onStartCommand can cancel it partway through. It copies id, name,
							// author, category, description and image from the template.
							expander = new Playlist.PlaylistExpander(template.id, template.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descs = resources.getStringArray(descsResId);
								String[] types = resources.getStringArray(trackTypesResId);
								expander.author = template.author;
								expander.category = template.category;
								expander.description = template.description;
								expander.image = template.image;
								playlist = expander.addTracks(files, titles, descs, types).build();
							}
						}
					}
					// If the expander was cancelled during the build, the result is
					// CANCELLED_EXPANDING with the template id, even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Keep AudioService in sync before broadcasting
						// BROADCAST_PLAYLIST_EXPANDED.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent result = null;
							result = new Intent();
							if (result != null) {
								result.setAction(BROADCAST_PLAYLIST_EXPANDED);
								result.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(result);
							}
						}
						// The save runs after the EXPANDED broadcast, so receivers see the
						// expansion before SAVING and SAVED.
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						// This branch is reached when build gave null or getResources returned
						// null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templateId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current. If that is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand and onDestroy
			}
		}
	}

	/**
	 * This runs as each intent arrives, not on the worker, so a cancel takes effect while an
	 * earlier request is still running. The cancel intent is still passed to super and queued, and
	 * onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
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
	    		// stopSelf ends the service, and onDestroy then cancels any helper that is still
	    		// pending or running.
	    		stopSelf();
	    	}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The loader is not cancelled while the status is SAVING, so a save in progress is left to
		// finish. A pending or running load is marked cancelled.
		if ((status != PlaylistStatus.SAVING) 
				&& (loader != null)
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null)
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		// Will destroy this service's working threads, so should follow all of the above.
		super.onDestroy();
	}	

}
