/*
 * Runs playlist work one request at a time on a background worker: it loads a cached playlist from
 * a file, expands the current playlist with tracks from resource string arrays, and saves a
 * playlist to a file. Each step records a status in a field that is mirrored to private shared
 * preferences, so the static is-loading, is-expanding and is-saving checks can read it from
 * elsewhere. Results go out as local broadcasts carrying the filename, playlist id or status name.
 * The static current playlist is set by a load or an expand, and expand and save read it, so one
 * of those must run first. Cancel requests arrive through onStartCommand, which flags the loader
 * and expander at once.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608837068_e60657c2ad_PlaylistManager extends IntentService {
	final private static String PACKAGE = "com.solromex.bible.louis.segond1910";
	final private static String SIMPLE_NAME = "Shoutcastradio_1608837068_e60657c2ad";
	/**
	 * Preferences file that holds the status; getPrefsName returns this name with a trailing dot.
	 */
	final private static String PREFS_NAME = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager";
	final private static String STATUS_PREF_KEY = "STATUS";
	final private static String ACTION_LOAD = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.action.LOAD";
	final private static String ACTION_SAVE = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.action.SAVE";
	final private static String ACTION_EXPAND = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.action.EXPAND";
	final private static String ACTION_CANCEL = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.action.CANCEL";
	final private static String BROADCAST_PLAYLIST_LOADED = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	final private static String BROADCAST_PLAYLIST_NOT_LOADED = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final private static String BROADCAST_PLAYLIST_SAVED = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	final private static String BROADCAST_PLAYLIST_EXPANDED = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final private static String BROADCAST_ERROR = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + "." + Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.SIMPLE_NAME + ".PlaylistManager.broadcast.ERROR";
	final private static String EXTRA_FILENAME = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.FILENAME";
	final private static String EXTRA_MAX_AGE_MILLISECS = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	final private static String EXTRA_PLAYLIST_ID = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
	final private static String EXTRA_FILES_RES_ID = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
	final private static String EXTRA_TITLES_RES_ID = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
	final private static String EXTRA_DESCRIPTIONS_RES_ID = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final private static String EXTRA_TRACK_TYPES_RES_ID = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final private static String EXTRA_STATUS = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.STATUS";
	final private static String EXTRA_SAVE_AFTER_EXPANDING = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Default maximum age, used only when a load intent has no max-age extra; the int product is
	 * 86,400,000, which fits before it widens to long.
	 */
	final private static long MAX_CACHE_AGE_MILLISECS = 1000 * 60 * 60 * 24; // One day's worth of milliseconds.
	/**
	 * Set in onCreate; every broadcast helper sends through it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster = null;
	/**
	 * The next four fields are volatile because onStartCommand and onDestroy write them on the
	 * main thread while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	/**
	 * Default for missing resource-id extras in the expand branch.
	 */
	final private static int UNEXPANDABLE = 0;
	/**
	 * Static, so it outlives one service instance and is shared by the load, expand and save
	 * branches.
	 */
	private static Playlist currentPlaylist = null;
	
	public Shoutcastradio_1608837068_e60657c2ad_PlaylistManager() {
		super("Shoutcastradio_1608837068_e60657c2ad_PlaylistManager");
	}
	/**
	 * The intent names this service and ACTION_LOAD, so onHandleIntent takes the load branch with
	 * this filename.
	 */
	static Intent createLoadIntent(Context ctxt, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctxt, Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Accept a cached playlist of any age.
        
        return intent;
	}
	/**
	 * Load a playlist from cached file, but only if it's not too stale to be used --- otherwise, return a stale indicator.
	 * @param filename The name of the file containing the playlist representation.
	 * @param maxAgeMillis The maximum age of a playlist that will still be accepted for use.
	 * @return The playlist (may be null on failure), or null with a stale indicator.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The clock is read before loading, so the age is measured from the start of the
				// request. Example: a one-day limit and a timestamp two hours old give ageMillis
				// 7,200,000, which is FRESH.
				long beforeTimeMillis = System.currentTimeMillis();
				this.loader.load(this, filename);
				// On cancel or failure the playlist stays null and the status stays LOADING, as
				// the caller set it.
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long ageMillis = beforeTimeMillis - this.loader.timestamp;
					// A limit of zero or less skips the age check. A timestamp later than the
					// clock gives a negative age, which counts as STALE.
					if (maxAgeMillis <= 0 || ageMillis >= 0 && ageMillis <= maxAgeMillis) {
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				// A missing file returns null with status NOT_FOUND, which onHandleIntent sends on
				// as a not-loaded broadcast.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// A missing key leaves UNKNOWN; a stored name that is not a PlaylistStatus constant makes
    	// valueOf throw IllegalArgumentException.
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		if (prefs.contains(STATUS_PREF_KEY)) {
    			String statusName = prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
    			status = PlaylistStatus.valueOf(statusName);
    		}
    	}
    	
    	return status;
	}
	
	public static String getPrefsName() {
		return PREFS_NAME + ".";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// LocalBroadcastManager delivers only to receivers inside this app's process.
		this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Don't cancel a save in progress.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
			// The loader is marked cancelled by setting its state field directly.
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// The status is set first, so isLoading reports true for the whole load.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_CACHE_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					
					// If playlist loading was cancelled, don't return a playlist.
					if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
						playlist = null;
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null){
						broadcastPlaylistLoaded(filename, playlist);
					}
					else {
	            		// The status carried here is NOT_FOUND, STALE or ERROR_LOADING, or still
	            		// LOADING if the loader ended cancelled or failed without throwing.
	            		Intent loadedIntent = new Intent();
	            		loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedIntent.putExtra(EXTRA_STATUS, status.name());
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcaster.sendBroadcast(loadedIntent);
					}
				}
				else {
					// Reached when the filename is null or empty.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the playlist left by an earlier load or expand.
				final Playlist playlist = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;

					Playlist expandedPlaylist = null;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, UNEXPANDABLE);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, UNEXPANDABLE);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, UNEXPANDABLE);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, UNEXPANDABLE);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save after expansion happens only when the extra is true and the filename
					// is not empty.
					final boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// If playlist expansion was cancelled, don't return a playlist.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (this.expander != null) {
								final String[] fileNames;
								String [] titles;
								String [] descriptions;
								String [] songTypeNames;
								
								fileNames = resources.getStringArray(filesResId);
								titles =  resources.getStringArray(titlesResId);
								descriptions =  resources.getStringArray(descriptionsResId);
								songTypeNames = resources.getStringArray(trackTypesResId);
								// These metadata fields are copied from the current playlist so
								// the expanded playlist keeps them.
								this.expander.description = playlist.description;
								this.expander.author = playlist.author;
								this.expander.image = playlist.image;
								this.expander.category = playlist.category;
								
								// Build the expanded playlist from the resource arrays.
								expandedPlaylist = expander.addTracks(fileNames, titles, descriptions, songTypeNames).build();
							}
						}
					}
					
					// If playlist expansion was cancelled, report the cancellation even if a playlist was built.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null){
						// Order matters: AudioService is told first, then the static playlist is
						// replaced so broadcast receivers see it, then the save runs on
						// expandedPlaylist itself.
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
		        		Intent expandedIntent = new Intent();
		        		expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        		
		        		setCurrentPlaylist(expandedPlaylist);
		        		expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						
						broadcaster.sendBroadcast(expandedIntent);
						
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// Reached when resources were unavailable and nothing was built.
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No current playlist, so no id can go in the error broadcast.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist the last load or expand left; a null playlist ends in
				// ERROR_SAVING.
				final Playlist playlist = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	/**
	 * A new loader wraps the playlist. Status SAVING keeps onDestroy from cancelling it. On
	 * success the method returns early. A null playlist, an empty filename or an IOException falls
	 * through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Keeps the field and the stored preference in step, so static readers see the same state as
	 * this instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(STATUS_PREF_KEY, status);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {

			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (this.expander != null) {
					this.expander.cancel();
				}
				
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * The status name is always sent; the filename and playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}
	private void broadcastPlaylistLoaded(final String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The static playlist is set before the broadcast, so receivers that call
		// getCurrentPlaylist get this playlist.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcaster.sendBroadcast(intent);
	}
	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
	
		broadcaster.sendBroadcast(intent);
	}
	private void putStatusPref(String statusPrefKey, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusPrefKey, status.name());
				// commit writes synchronously, so the stored status is up to date before the next
				// step runs.
				editor.commit();
			}
    	}
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
