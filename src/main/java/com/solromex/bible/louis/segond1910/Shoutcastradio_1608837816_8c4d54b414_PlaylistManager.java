/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a local broadcast. Every step writes its status both to the status field and to a
 * private preferences file, so the static queries can read it without a service instance. The
 * static currentPlaylist is set after a successful load or expand and is the input to expand and
 * save, so those need a prior load or a call to setCurrentPlaylist. A cancel intent is handled on
 * the main thread in onStartCommand, which flags the loader and expander that the worker checks.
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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Progress
 * is kept in the status field and in SharedPreferences, so the static
 * isLoading/isSaving/getStatus queries can read it from any context.
 */
public class Shoutcastradio_1608837816_8c4d54b414_PlaylistManager extends IntentService {

	/**
	 * Created per expand request; volatile so the main thread, in onStartCommand and onDestroy,
	 * sees the worker's latest expander when cancelling.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Holds the loader for the current load, or for the current save, since savePlaylist also
	 * stores its loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static, so it is shared by every service instance and by the static accessors; expand and
	 * save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set from a CANCEL intent on the main thread; the worker checks it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * broadcastError and the not-loaded broadcast put this value in EXTRA_STATUS, so it must be
	 * set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	
	private static final String NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager";
	public static final String ACTION_PREFIX = NAME + ".";
	//extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * The preferences file shares the service's name; only the STATUS key is used.
	 */
	private static final String PREF_NAME = NAME;
	private static final String PREF_KEY_STATUS = "STATUS";
	
	public Shoutcastradio_1608837816_8c4d54b414_PlaylistManager() {
		super(Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.class.getSimpleName());
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, because an expand request
	 * may save its result.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Creates an intent for this service that loads the given playlist file, accepting any age.
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
        	context, Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist keep the playlist whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier request.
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
				// Stopping the service leads to onDestroy, which cancels any pending or running
				// loader or expander.
				stopSelf();
			}	
		}
		// Every intent, cancel included, is still passed on and queued; onHandleIntent takes no
		// action for a cancel.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		//stop any loading or expanding still in progress

		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * @see IntentService#onHandleIntent(Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		//NB this method is called on a worker thread
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is set before validation, so an empty or missing filename ends as
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				//default to max age of 24 hours if there's no extra
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					//load the playlist
					final Playlist playlist = loadPlaylist(filename, maxAge);
					//check to make sure we weren't cancelled while loading
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								//notify recipients
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only after the cancellation
								// check has passed.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else {
							//playlist was not found, or could not be read
							//notify recipients
							final Intent notLoadedIntent = new Intent();
							// Status here is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING when the loader was cancelled or
							// reported failure without throwing.
							notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
					else {
						//cancelled loading
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// No playlist id is sent because none was loaded.
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Taken as a local copy so a later change to the static field does not alter the
				// source while expanding.
				final Playlist sourcePlaylist = currentPlaylist;
				Playlist playlist = null;

				if (sourcePlaylist != null) {
					
					final String currentPlaylistId = sourcePlaylist.id;
					// All four array ids must be supplied: 0 is not a valid resource id, so
					// getStringArray would throw Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename does not, and
					// savePlaylist then reports ERROR_SAVING. For example, SAVE_AFTER_EXPANDING
					// true with filename "" expands without saving.
					final boolean saveAfterExpanding = (""
							.equals(filename) ? false :
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// Checked before any resource arrays are read, so a cancel that arrived
					// earlier skips the expansion entirely.
					if (cancelled) {
						//cancelled while expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
					else if (sourcePlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before the tracks are added, so onStartCommand
							// or onDestroy can cancel it during addTracks.
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								//pass playlist metadata to the expander
								expander.description = sourcePlaylist.description;
								expander.category = sourcePlaylist.category;
								expander.author = sourcePlaylist.author;
								expander.image = sourcePlaylist.image;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					//check to make sure we weren't cancelled while expanding
					if (expander != null && expander.isCancelled()) {
						//cancelled expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else if (playlist != null) {
						// AudioService gets the playlist before the broadcast and before any save;
						// a save then moves the status on from EXPANDED to SAVING and SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						//hand the playlist to AudioService
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							//notify recipients
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}

						//save expanded playlist if requested
						if (saveAfterExpanding) {
							// Saves the expanded playlist, which was just stored in
							// currentPlaylist.
							savePlaylist(playlist, filename);
						}
					}
					else {
						//playlist was not expanded
						//notify recipients
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// The id is taken before expanding, so the error still names the source
						// playlist.
						broadcastError(null, currentPlaylistId);
					}
				}
				else {
					//problem expanding
					//notify recipients
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is neither a filename nor an id to report.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				//note this action uses currentPlaylist
				final String pathname = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist or a missing or empty pathname ends as ERROR_SAVING.
				savePlaylist(currentPlaylist, pathname);
			}
			else if (ACTION_CANCEL.equals(action)) {
				//do nothing in onHandleIntent - code in onStartCommand
			}
		}
	}
	
	/**
	 * Prefix shared by this service's actions and broadcasts.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		PlaylistStatus errorStatus = null;
		
		// Replaces any previous loader and publishes the new one so a cancel from the main thread
		// can reach it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Read before loading, so the playlist's age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					//loading was cancelled
				}
				else {
					// For example, a timestamp 1000 ms before now gives an age of 1000; with
					// maxAge 86400000 the playlist is kept as FRESH, while a timestamp after now
					// gives a negative age and STALE.
					long playlistAge = now - loader.timestamp;
					if (maxAge <= 0L || (playlistAge > -1 && playlistAge <= maxAge)) {
						//keep the loaded playlist
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						//hand the playlist to AudioService
						AudioService.onPlaylistLoaded(playlist);
						
					}
					else {
						//playlist is too old
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch(final FileNotFoundException fnfe) {
				// Caught before IOException, of which it is a subclass, so a missing file is
				// reported as NOT_FOUND.
				errorStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Status changes here only after an exception; a cancelled or failed load leaves it as
			// LOADING.
			if (errorStatus != null) {
				setStatus(errorStatus);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to the error path below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader wraps the playlist to write it; storing it in the shared field lets a
			// CANCEL set its state while saving.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here keeps a successful save from reaching the error status and
					// broadcast below.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Static so any context can read the status; with no stored key it returns UNKNOWN, and
	 * valueOf throws IllegalArgumentException for a stored name that matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences =
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREF_KEY_STATUS)) {
			final String statusName = sharedPreferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * The field is set first because broadcasts read it; the preference write lets the static
	 * queries see the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_KEY_STATUS, status);
	}
	
	private void putStatus(String name, PlaylistStatus status) {
		final SharedPreferences sharedPreferences =
			getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(name, status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				preferencesEditor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename is added even when null, in which case receivers read a null extra.
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status before calling, since it is read from the field here; filename
		// and id are added only when they are not null.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(errorIntent);
	}
	
}
