/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a local broadcast. A load reads a stored playlist through PlaylistLoader, rejects it
 * if it is older than the allowed age, and keeps the result in the static current playlist. An
 * expand builds a new playlist from the current one with PlaylistExpander and four string-array
 * resources, then may save it. Each stage records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static status checks can read progress without a service instance. A
 * cancel request is caught in onStartCommand on the main thread, which sets flags that the worker
 * checks between steps.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1608837610_984ccded86_PlaylistManager extends IntentService {

    // Actions
    private static final String PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.";
	/**
	 * Only ACTION_LOAD has a factory here (createLoadIntent); all four actions are matched in
	 * onHandleIntent, and ACTION_CANCEL is also matched in onStartCommand.
	 */
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";


    /**
     * Broadcasts have this prefix
     */
	public static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    
    /**
     * Broadcasted when a playlist has loaded
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    
    
    /**
     * Broadcasted when a loading operation did not produce a playlist
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    
    
    /**
     * Broadcasted when a playlist has expanded
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    
    
    /**
     * Broadcasted when a playlist has been saved
     */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    
    
    /**
     * Broadcasted when an operation did not complete
     */
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    // Extras
    public static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
    /**
     * The resource-id extras carry array resource ids for the expand step; a missing one reads as
     * 0, which getStringArray cannot resolve.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    
    // shared preferences
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager";
    /**
     * Key under which setStatus stores the status name in the PREFS_NAME preferences file.
     */
    private static final String STATUS = "STATUS";
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent reads and writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives the service instance, which an IntentService stops once its
     * queue drains; ACTION_EXPAND and ACTION_SAVE work on this playlist.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Kept in fields so that a cancel in onStartCommand or onDestroy can reach the loader or
     * expander the worker is using.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;


    public Shoutcastradio_1608837610_984ccded86_PlaylistManager() {
        super("Shoutcastradio_1608837610_984ccded86_PlaylistManager");
    }

    /**
     * An intent without EXTRA_MAX_AGE_MILLISECS gets the 24-hour default in onHandleIntent, so
     * this factory sets the extra explicitly.
     */
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837610_984ccded86_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a maximum age of 0 never treats the playlist as stale
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
    
    /**
     * Returns the stored playlist or null. A null result comes with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with no new status when the loader was cancelled or failed. A FRESH
     * playlist is also handed to AudioService before it is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist response = null;
	    
        loader = new PlaylistLoader();
        if (loader == null) {
        	return null;
        } 
        try {
	        // now is taken before load, so the time spent reading the file does not count toward
	        // the age.
	        long now = System.currentTimeMillis();
        	// connects to a playlist already stored on the file system
            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                return response;
            } else {
            	// treat it as stale if it is older than the maximum age
            	long age = now - loader.timestamp;
            	// Example: with a max age of 86400000 and a file stamped 90000000 ms ago, the age
            	// 90000000 exceeds the limit, so the status is STALE. A timestamp later than now
            	// gives a negative age, which is also STALE.
            	if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            		setStatus(PlaylistStatus.STALE);
            		return response;
            	} else {
	                response = loader.getPlaylist(this);
	                setStatus(PlaylistStatus.FRESH);
	                AudioService.onPlaylistLoaded(response);
            	}
            }
       } catch (FileNotFoundException e) {
       	// A missing file gets its own status, distinct from ERROR_LOADING for other read errors.
       	setStatus(PlaylistStatus.NOT_FOUND);
       } catch (IOException e) {
           e.printStackTrace();
           setStatus(PlaylistStatus.ERROR_LOADING);
       }
       
       return response;
    }

	/**
	 * Reads the status last stored by any instance; a missing key yields UNKNOWN. A stored name
	 * that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus response = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS)) {
        	response = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return response;
	}

	public static String getActionPrefix() {
		return PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1608837610_984ccded86_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename is rejected with ERROR_SAVING before SAVING is
	 * set. The new loader is stored in the shared field, and onDestroy leaves it running while the
	 * status is SAVING, so a save can finish.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	
    	setStatus(PlaylistStatus.SAVING);
    	
    	loader = new PlaylistLoader(playlist);
    	if (loader == null) {
    		return;
    	}
    	try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
            e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is set first, then persisted. broadcastError and the NOT_LOADED broadcast read the
	 * field, so a status must be set before they are sent.
	 */
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(STATUS, status);
    }
	
	private void broadcastPlaylistSaved(String filename) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so a static reader sees the new status once setStatus
	 * returns.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
        // get handle to shared prefs
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
	        SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
	    		editor.putString(key, status.name());
	    		editor.commit();
	    	} 
        }
	}
    
    /**
     * 
     * @param playlistId optional
     */
	private void broadcastError(String filename, String playlistId) {
    	// The filename and playlist id extras are added only when non-null, so receivers must
    	// treat each of them as optional.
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
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status rather than a live instance, so any component with a
	 * Context can use them. A status of EXPANDING stays until the next setStatus call, even if the
	 * instance has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
    public void onCreate() {
		super.onCreate();
		
		// Get the LocalBroadcastManager instance to send broadcasts to activities
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
    public void onDestroy() {
		// A save in progress is allowed to finish. Any other pending or running load is marked
		// cancelled, and a pending or running expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
	        if (loader != null && (loader.isPending() || loader.isRunning())) {
	        	loader.state = PlaylistLoader.LoaderState.CANCELLED;
	        }
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	// Runs on the single worker thread, one queued intent at a time, so load, expand and save
    	// requests never overlap.
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			// expire after 24 hours by default
    			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
    			
    			// LOADING is already stored at this point, so a bad filename moves the stored
    			// status from LOADING to ERROR_LOADING.
    			if (filename == null || "".equals(filename)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    				return;
    			}
    			
    			final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
    			// cancelled while loading
				if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
					// A cancel flag set by onStartCommand wins over the result, even when a
					// playlist did load.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					return;
				// failed to load a (not too old?) playlist
				} else if (loadedPlaylist == null) {
					// The status extra carries the reason set by loadPlaylist, such as STALE or
					// NOT_FOUND.
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra(EXTRA_STATUS, status.name());
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					// broadcast it
	                broadcastManager.sendBroadcast(loadedIntent);

					return;
    			} 
    			
    			if (loadedPlaylist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast, so a receiver that
					// calls getCurrentPlaylist sees the new one.
					currentPlaylist = loadedPlaylist;
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					// broadcast it
	                broadcastManager.sendBroadcast(loadedIntent);
    			}
            } else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist response = null;
				// This local variable shadows the static field; the assignment further down uses
				// the class name to reach the static field.
				Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// The flag is ignored when the filename is the empty string.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A cancel that arrived before building skips the expander entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if (currentPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
						        expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
					        	if (expander != null) {
						        	String[] files = resources.getStringArray(filesResourceId);
									String[] titles = resources.getStringArray(titlesResourceId);
									String[] descriptions = resources.getStringArray(descriptionsResourceId);
									String[] trackTypes = resources.getStringArray(trackTypesResourceId);
									// optional fields must be set on the expander before it expands
					        		expander.description = currentPlaylist.description;
				        			expander.author = currentPlaylist.author;
				        			expander.category = currentPlaylist.category;
				        			expander.image = currentPlaylist.image;
									// building...
									response = expander.addTracks(files, titles, descriptions, trackTypes).build();
						        }
							}
						}
					}
					
					// Checked after the build because cancel() can be called from the main thread
					// while addTracks and build run here.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					
					if (response != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is passed the newly built playlist; it replaces the held
						// one just below.
						AudioService.onPlaylistExpanded(response);
					} else {
						// failed to expand?
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}

					if (response != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Shoutcastradio_1608837610_984ccded86_PlaylistManager.currentPlaylist = response;
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, response.id);
						// broadcast it
						broadcastManager.sendBroadcast(loadedIntent);

					}
					// The save comes after the EXPANDED broadcast, so listeners hear about the
					// expansion before the SAVED or error broadcast.
					if (saveAfterExpanding) {
						savePlaylist(response, filename);
					}
				} else {
					// With no current playlist, playlistId is still null, so the error broadcast
					// carries no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist then moves SAVING on to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
    		} else if (ACTION_CANCEL.equals(action)) {
    			// cancelling is handled in onStartCommand
			}
		}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread as soon as the intent arrives, even while earlier queued
			// work is still running, which is why cancellation is handled here.
			if (ACTION_CANCEL.equals(action)) {
				// checked by onHandleIntent before broadcasting a result
				cancelled = true;
				
		        if (loader != null) {
		        	loader.state = PlaylistLoader.LoaderState.CANCELLED;
		        }
				
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels the loader and expander again.
				stopSelf();
			}		
		}
		// The cancel intent is still passed on and queued; its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
    }
}
