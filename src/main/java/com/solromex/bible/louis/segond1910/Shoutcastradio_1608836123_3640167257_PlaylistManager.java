/*
 * Loads, expands and saves playlists on the IntentService worker thread. Each step records a
 * PlaylistStatus, both in a field and in private shared preferences, and reports its result as a
 * local broadcast. onHandleIntent dispatches on the action: LOAD reads a file through
 * Playlist.PlaylistLoader and checks its age, EXPAND builds a full playlist from string-array
 * resources with Playlist.PlaylistExpander, and SAVE writes a playlist back through the loader.
 * The static currentPlaylist carries each result forward, so EXPAND and SAVE have input only after
 * a load or a setCurrentPlaylist call. CANCEL is acted on in onStartCommand, on the main thread,
 * while the worker may be busy.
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

public class Shoutcastradio_1608836123_3640167257_PlaylistManager extends IntentService {

	/**
	 * Static so the last loaded or expanded playlist outlives this service instance; it is the
	 * input for EXPAND and SAVE and is read by other components through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy cancel it from the main thread while
     * onHandleIntent uses it on the worker thread; a new loader replaces it on each load and each
     * save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    
    /**
     * Volatile for the same cross-thread cancelling as playlistLoader; a new expander replaces it
     * on each EXPAND.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
 
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Only set, to true, by a CANCEL intent, and never reset in this class, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the last value given to setStatus; broadcastError and the not-loaded
     * broadcast send its name, and onDestroy tests it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
	// Intent actions, categories, and extras .........................................................................

    private static final String PKG_NAME = "com.solromex.bible.louis.segond1910";

    // Name of the shared preferences file holding the status
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager";

    /**
     * All action and broadcast strings are built on this prefix, e.g. ACTION_LOAD is PREFS_NAME
     * followed by ".action.LOAD".
     */
    private static final String PREFIX = PREFS_NAME + ".";

    /**
     * Stored value is the enum constant's name(), which readStatus turns back with valueOf.
     */
    private static final String STATUS_KEY = "STATUS";
    
    private static final String ACTION_PREFIX = PREFIX + "action.";
    
    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    
    // receive actions
    
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD"; 

    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
        
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL"; 

    // broadcast actions

	private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	
	private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
	
	// broadcast categories

	private static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";

	// extras sent with actions
	
    private static final String EXTRA_FILENAME = PKG_NAME + ".PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = PKG_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = PKG_NAME + ".PlaylistManager.extra.FILES_RES_ID"; 
    
    private static final String EXTRA_TITLES_RES_ID = PKG_NAME + ".PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = PKG_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = PKG_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PKG_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // extras sent with broadcasts
    
    private static final String EXTRA_STATUS = PKG_NAME + ".PlaylistManager.extra.STATUS";
            
    private static final String EXTRA_PLAYLIST_ID = PKG_NAME + ".PlaylistManager.extra.PLAYLIST_ID";

    // Internal stuff .................................................................................................

	public Shoutcastradio_1608836123_3640167257_PlaylistManager() {
		// The name is used for the IntentService worker thread.
		super("Shoutcastradio_1608836123_3640167257_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is, so the 24-hour default
	 * in onHandleIntent only applies to LOAD intents built without this extra.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {		
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836123_3640167257_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}
	
	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and the file is
	 * fresh enough; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
	 * with status unchanged if the loader failed or was cancelled without an exception.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist thePlaylist = null;

		// Stored in the field before loading so that onStartCommand or onDestroy can mark this
		// load cancelled while it runs.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before the load, so time spent reading the file does not count toward its
				// age.
				final long nowMilliseconds = System.currentTimeMillis();
				// Load the playlist based on the filename passed:
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Compute age of file in milliseconds:
					final long originTimeMilliSecs = playlistLoader.timestamp;
					final long maxAgeMilliSecs = maxAgeMillis;
					final long ageMilliSecs = nowMilliseconds - originTimeMilliSecs;
					// Example: with maxAgeMillis 86,400,000 and a file stamped 90,000,000 ms ago,
					// the age exceeds the limit and the status becomes STALE; a timestamp in the
					// future gives a negative age and is also STALE unless maxAgeMillis is 0 or
					// less.
					if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs )) {
						thePlaylist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, before onHandleIntent stores it
						// in currentPlaylist and broadcasts it.
						AudioService.onPlaylistLoaded(thePlaylist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}			
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		return thePlaylist;
	}

	/**
	 * These static checks read the persisted status, so they work from any component without a
	 * running service; EXPANDING counts as both loading and saving.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when the preferences or the key are absent; valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY)) {
 		   final String statusString = sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
           playlistStatus = PlaylistStatus.valueOf(statusString);
		}	
		return playlistStatus;
	}
		
    static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
     * Lets other code supply the playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * onCreate runs before any intent is handled, so broadcastManager is set before any broadcast
	 * is sent.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Get a local broadcast manager instance
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A running or pending loader is marked cancelled unless the status is SAVING, so a save in
	 * progress is left alone; a running or pending expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isRunning() || playlistLoader.isPending()) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before reading so isLoading reports true during the load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when the intent has no max-age
				// extra.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 24 hours
				Playlist playlist = null;
				// A null or empty filename skips loading and reports ERROR_LOADING; broadcastError
				// leaves out the filename extra only when it is null.
				if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Any cancellation turns the result into CANCELLED_LOADING, even after a
                    // successful load: the cancelled flag, this loader, or an expander left over
                    // from an earlier EXPAND in this service instance.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename, null);
                    	return;
                    }
                    else {
                    	if (playlist != null) {
                    		if (playlist != null) {
                    	        // currentPlaylist is set before sending, so a receiver calling
                    	        // getCurrentPlaylist sees the new playlist; the broadcast carries
                    	        // the filename and the playlist id.
                    	        final Intent broadcastIntent = new Intent();
                    	        broadcastIntent.setAction(Shoutcastradio_1608836123_3640167257_PlaylistManager.ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Shoutcastradio_1608836123_3640167257_PlaylistManager.CATEGORY_DEFAULT);
                    	    	// Put the playlist in a static field so the activity can get it.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                    	    	// Broadcast the action.
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
                    	else {
                    		// Reached with status STALE, NOT_FOUND, ERROR_LOADING or still
                    		// LOADING; the status name goes into EXTRA_STATUS so receivers can
                    		// tell these cases apart.
                    		final Intent broadcastIntent = new Intent();
                    		broadcastIntent.setAction(Shoutcastradio_1608836123_3640167257_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Shoutcastradio_1608836123_3640167257_PlaylistManager.CATEGORY_DEFAULT);
                    		broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_STATUS, status.name());
                        	broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILENAME, filename);
                        	broadcastManager.sendBroadcast(broadcastIntent);
                    	}
                    }
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				final Playlist contractedPlaylist = currentPlaylist;
				// With nothing loaded there is nothing to expand, so the error is reported with
				// neither filename nor id.
				if (contractedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept so that the later error broadcasts can name the playlist that failed to
				// expand.
				final String contractedPlaylistId = contractedPlaylist.id;
				// All four ids must name string arrays; with the default 0, getStringArray throws
				// Resources.NotFoundException.
				final int resIdFiles = intent.getIntExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILES_RES_ID, 0);
				final int resIdTitles = intent.getIntExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
				final int resIdDescriptions = intent.getIntExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int resIdTrackTypes = intent.getIntExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILENAME);
				// True only when the flag is set and the filename is not empty; a null filename
				// passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

				// Checked before any resources are read, so a cancel received earlier skips the
				// expansion entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, contractedPlaylist.id);
					expandedPlaylist = null;
					return;
				}					
				else if (contractedPlaylist != null) {
					final Resources res = Shoutcastradio_1608836123_3640167257_PlaylistManager.this.getResources();
					if (res != null) {
						// The expander takes the contracted playlist's id, name and metadata;
						// addTracks receives the four parallel arrays and build returns the new
						// playlist.
						playlistExpander = new Playlist.PlaylistExpander(contractedPlaylist.id, contractedPlaylist.name);
						if (playlistExpander != null) {
							final String[] resFiles = res.getStringArray(resIdFiles);			
							final String[] resTitles = res.getStringArray(resIdTitles);
							final String[] resDescriptions = res.getStringArray(resIdDescriptions);
							final String[] resTrackTypes = res.getStringArray(resIdTrackTypes);
							playlistExpander.author = contractedPlaylist.author;
							playlistExpander.category = contractedPlaylist.category;
							playlistExpander.description = contractedPlaylist.description;
							playlistExpander.image = contractedPlaylist.image;
							expandedPlaylist = playlistExpander.addTracks(resFiles, resTitles, resDescriptions, resTrackTypes).build();
						}
					}
				}	
				// A cancelled expander wins over any result it produced.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, contractedPlaylistId);
				}		
                else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist, before currentPlaylist is
                    // replaced with it.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                	if (expandedPlaylist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Shoutcastradio_1608836123_3640167257_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                		broadcastIntent.addCategory(Shoutcastradio_1608836123_3640167257_PlaylistManager.CATEGORY_DEFAULT);
                    	// Put the playlist in a static field so the activity can get it.
                		currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    	// Broadcast the action.
                    	broadcastManager.sendBroadcast(broadcastIntent);                   		
                	}
                    // Saving runs in the same worker pass, so the status goes EXPANDED, SAVING,
                    // then SAVED or ERROR_SAVING, and the saved or error broadcast follows the
                    // expanded one.
                    if (saveAfterExpanding) {
                    	savePlaylist(expandedPlaylist, filename);
                    	return;
                    }
				}	
                else {
                	// A null result without cancellation, for instance when getResources returned
                	// null.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, contractedPlaylistId);
                }	
			}
			else if (ACTION_SAVE.equals(action)) {
				// Writes whatever currentPlaylist holds, contracted or expanded.
				setStatus(PlaylistStatus.SAVING);
				final Playlist expandedPlaylist = currentPlaylist;
				final String filename = intent.getStringExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(expandedPlaylist, filename);
			}							
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename, otherwise ERROR_SAVING is reported; the
	 * loader is stored in the field, where a CANCEL can mark it cancelled but onDestroy leaves it
	 * while the status is SAVING.
	 */
	private void savePlaylist(final Playlist expandedPlaylist, final String filename) {
		if (expandedPlaylist != null && filename != null && !"".equals(filename)) {
			// Set again here because the EXPAND path arrives with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(expandedPlaylist);
			if (playlistLoader != null) {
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
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Shoutcastradio_1608836123_3640167257_PlaylistManager.ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Shoutcastradio_1608836123_3640167257_PlaylistManager.CATEGORY_DEFAULT);
    	// Put the filename in the extra, so the activity can get it.
		broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILENAME, filename);
    	// Broadcast the action.
		broadcastManager.sendBroadcast(broadcastIntent);                   		
    }

	/**
	 * The status extra comes from the field, so each caller calls setStatus first; the filename
	 * and id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Shoutcastradio_1608836123_3640167257_PlaylistManager.ACTION_ERROR);
		broadcastIntent.addCategory(Shoutcastradio_1608836123_3640167257_PlaylistManager.CATEGORY_DEFAULT);
    	// Status, filename and playlistId are in the extras, so the activity can get them.
		broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(Shoutcastradio_1608836123_3640167257_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
    	// Broadcast the action.
		broadcastManager.sendBroadcast(broadcastIntent);                   		
    }
	
	/**
	 * Runs on the main thread for each start request, so a CANCEL takes effect at once instead of
	 * waiting behind queued intents; it is still queued by super, and onHandleIntent ignores it.
	 */
	@Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
		    	cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Asks the service to stop, which leads to onDestroy cancelling any loader or
				// expander still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    /**
     * Keeps the field and the preferences in step; commit writes synchronously, so readStatus sees
     * the new value once this returns.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
    	status = playlistStatus;
		putStatus(STATUS_KEY, playlistStatus);
    }

    private void putStatus(final String key, final PlaylistStatus playlistStatus) {
		final SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
   		   final SharedPreferences.Editor editor = sharedPrefs.edit();
   		   if (editor != null) {
			  editor.putString(key, playlistStatus.name());
 	          editor.commit();
   		   }
		}
	}
}
