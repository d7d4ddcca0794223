/*
 * Runs playlist jobs one intent at a time on an IntentService worker thread: LOAD reads a playlist
 * file, EXPAND rebuilds the current playlist from four string-array resources, and SAVE writes it
 * out. Each job records its progress in a status that is kept both in a field and in private
 * SharedPreferences, so other components can query it through the static readStatus helpers
 * without a service instance. The static currentPlaylist is shared between jobs: LOAD sets it,
 * EXPAND reads and replaces it, and SAVE writes it, so EXPAND and SAVE need a playlist already
 * loaded or set. Results go out as local broadcasts, and a CANCEL intent is acted on in
 * onStartCommand on the main thread while a job may still be running.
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

public class Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager extends IntentService {
	
	private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837477_7fb6a941e1.PlaylistManager.";
	
	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.";
	
	/**
	 * Name of the preferences file that holds only the STATUS key; readStatus and saveStatus must
	 * use the same name to see each other's writes.
	 */
	private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837477_7fb6a941e1.PlaylistManager";
	
	public static final String 
		ACTION_LOAD    = ACTION_PREFIX + "action.LOAD",
		ACTION_EXPAND  = ACTION_PREFIX + "action.EXPAND",
		ACTION_SAVE    = ACTION_PREFIX + "action.SAVE",
		ACTION_CANCEL  = ACTION_PREFIX + "action.CANCEL";
	
	public static final String 
		PLAYLIST_LOADED     = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
		PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		PLAYLIST_EXPANDED   = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
		PLAYLIST_SAVED      = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
		ERROR               = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String 
		EXTRA_FILENAME                  = EXTRA_PREFIX + "extra.FILENAME",
		EXTRA_PLAYLIST_ID               = EXTRA_PREFIX + "extra.PLAYLIST_ID",
		EXTRA_STATUS                    = EXTRA_PREFIX + "extra.STATUS",
		EXTRA_MAX_AGE_MILLISECS         = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
		EXTRA_FILES_RES_ID              = EXTRA_PREFIX + "extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID             = EXTRA_PREFIX + "extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID       = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID        = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING      = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"
	;
	
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * changes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and not cleared by any code here, so later LOAD and EXPAND intents
	 * handled by the same instance report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static so the playlist survives this service being destroyed once its queue is empty, and so
	 * other classes can read it through the accessors below.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager broadcaster;
	
	public static String getActionPrefix() {return ACTION_PREFIX;}

	/**
	 * Callers pass this intent to startService; onHandleIntent then loads the file and broadcasts
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // A max age of 0 disables the staleness check
	    return intent;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it answers correctly from any context
	 * even when no service instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever saved; a stored string that is not an enum name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				String statusString = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusString);
			}
		}

		return result;
	}

	public Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager() {
		super("Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call made right after this returns already
	 * sees the new value.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns null for stale, missing, unreadable, cancelled or failed loads; the status says
	 * which, except for cancelled or failed loads, where it stays at the LOADING set by the
	 * caller. The time is taken before load, so the time spent loading does not count toward the
	 * age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
        
        loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
			    long currentTime = System.currentTimeMillis();
				
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMillis = currentTime - loader.timestamp;
					// With maxAgeMillis 86400000 and a timestamp 1000 ms before currentTime, the
					// age is 1000 and the playlist is fresh; a timestamp after currentTime gives a
					// negative age and counts as stale, and maxAgeMillis 0 skips the check.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						
						updateStatus(PlaylistStatus.FRESH);
						
					    // AudioService gets the playlist here, before onHandleIntent stores it in
					    // currentPlaylist and broadcasts.
					    AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}
	
	/**
	 * A null or empty filename or a null playlist ends in ERROR_SAVING plus an ERROR broadcast
	 * whose filename extra is left out when it is null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			// Replacing the loader means a later cancel reaches this saving loader, though
			// onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					
					updateStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra lets receivers tell which failure or cancellation produced this single
		// ERROR action.
		broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		
		// IntentService calls onCreate before any onHandleIntent, so the broadcaster is set before
		// any broadcast is sent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// onDestroy runs after the queue empties or after stopSelf from a cancel; the loader is
		// cancelled only when no save is in progress, but the expander is always cancelled.
		if (status != PlaylistStatus.SAVING) { // Saving is non-cancellable
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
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
				updateStatus(PlaylistStatus.LOADING);

				// Load the playlist into memory
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the age limit is 86400000 ms (24 hours); createLoadIntent
				// passes 0 to turn it off.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after the load returns, because onStartCommand can cancel while
					// loadPlaylist is blocked on the main thread's behalf.
					if (cancelled ||
						loader != null && loader.isCancelled() ||
						expander != null && expander.isCancelled()
					) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// currentPlaylist changes only on a successful load, so a failed load
							// keeps the previous playlist.
							currentPlaylist = playlist;
							
							broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_FILENAME, filename);
							broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcast);
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here tells receivers why nothing loaded: STALE,
							// NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed or was
							// cancelled without throwing.
							broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_STATUS, status.name());
							broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcast);
						}
					}
				}
			} else if (
				ACTION_EXPAND.equals(action) 
			) {
				updateStatus(PlaylistStatus.EXPANDING);
				
				// Expand the playlist in memory
				
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					Playlist result = null;
					
					String playlistId = playlist.id;

					// Each id defaults to 0, which getStringArray cannot resolve, so callers must
					// supply all four resource ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off here; a null filename still passes and is
					// later rejected by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(filename);
					
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						boolean success = true;
						Resources resources = this.getResources();
						if (resources != null) {
							// The expander starts with only the id and name, so the other
							// attributes are copied over below.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Preserve the attributes of the previous playlist we were given
								expander.description = playlist.description;
								expander.category = playlist.category;
								expander.author = playlist.author;
								expander.image = playlist.image;
								
								result = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								success = false;
							}
						} else {
							success = false;
						}
						
						if (!success) result = null;
					}
					
					// Checked after building because a cancel from onStartCommand can reach the
					// expander while tracks are being added.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (result != null) {
							updateStatus(PlaylistStatus.EXPANDED);

							// AudioService receives the expanded playlist before currentPlaylist
							// is replaced and before the broadcast.
							AudioService.onPlaylistExpanded(result);

							if (result != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								currentPlaylist = result;
								
								broadcast.putExtra(Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.EXTRA_PLAYLIST_ID, result.id);
								broadcaster.sendBroadcast(broadcast);
							}

							// Saving runs on the same worker thread after the EXPANDED broadcast,
							// so the status moves from EXPANDED to SAVING to SAVED or
							// ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(result, filename);
							}
						} else {
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist, meaning nothing was loaded or set, makes savePlaylist
				// report ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (loader != null) {
					// The loader is cancelled by setting its state directly, while the expander
					// uses its own cancel method.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
