/*
 * Loads, expands and saves one screen's playlist on the IntentService worker thread, handling one
 * intent at a time. A load reads the saved JSON file through a PlaylistLoader and checks its age.
 * An expand rebuilds the playlist from resource arrays with a PlaylistExpander and can then save
 * it. The static currentPlaylist links these steps: load and expand set it, and expand and save
 * read it. Each step records a PlaylistStatus in a field and in SharedPreferences under PREFIX, so
 * other components can poll it through loadStatus. Each step also announces its result as a local
 * broadcast.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager extends IntentService
{
    // Static
    private static Playlist currentPlaylist = null;
    // Prefixes
    private static final String PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager";
    /**
     * Unlike the actions and broadcasts, the extra keys use a prefix without the screen part.
     */
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager";
    // Actions
    private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
    private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
    private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
    private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
    // Broadcasts
    private static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
    // Extras
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    // Preferences
    private static final String PREFERENCE_STATUS = "STATUS";
    
    private LocalBroadcastManager broadcastManager = null;
    /**
     * These four fields are volatile because onStartCommand and onDestroy run on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile boolean cancelled = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Static
    // Intents
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so the file loads however old it
        // is. Without this extra, onHandleIntent would fall back to 24 hours.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns UNKNOWN until setStatus has written a value. A stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(Context contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PREFERENCE_STATUS)) {
            String status = preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }
    
    static public String getPrefix() {
        // The trailing dot lets callers append a suffix directly to the prefix.
        return PREFIX + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	// ACTION_EXPAND and ACTION_SAVE work on this playlist, so one must be set here or by a
    	// load before they can run.
    	currentPlaylist = playlist;
    }
    
    // Non-static
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
    {
        // Returns null unless the file exists, its header is fresh enough and the body is read. It
        // sets FRESH, STALE, NOT_FOUND or ERROR_LOADING.
        Playlist playlist = null;
        
        // Storing the loader in the field lets onStartCommand and onDestroy cancel it from the
        // main thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before reading, so the age is measured from when the
                // load began.
                long startTimeMilliseconds = System.currentTimeMillis();
                loader.load(this, filename);
                // load returns normally without reading when the loader is already cancelled. No
                // status is set then, and onHandleIntent's cancel check reports it.
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMilliseconds = startTimeMilliseconds - loader.timestamp;
                    // For example, with a max age of 86400000 and a file saved 3600000 ms before
                    // the start, the age 3600000 passes. A negative age, meaning a timestamp after
                    // the start time, counts as stale unless the max age is 0 or less.
                    if ((maxAgeMilliseconds <= 0) || ((ageMilliseconds >= 0) && (ageMilliseconds <= maxAgeMilliseconds))) {
                        // getPlaylist returns null if a cancel arrived during the read.
                        // onHandleIntent then reports CANCELLED_LOADING because the loader is
                        // cancelled.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it has to be caught first to tell a
                // missing file apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null or empty file name, or no playlist, fails at once with ERROR_SAVING and sends no
        // save broadcast.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // Status is set here too because the expand path reaches this method with the status at
        // EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // This replaces any loader from an earlier load, so the cancel paths act on the save
        // loader from here on.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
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
    }
    
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // commit writes synchronously on the worker thread, so loadStatus in other components sees
        // the new value once this returns.
        writeStatus(PREFERENCE_STATUS, newStatus);
    }
    
	/**
	 * Stores the enum's name as a string, which loadStatus turns back into a PlaylistStatus with
	 * valueOf.
	 */
	private void writeStatus(String name, PlaylistStatus newValue) {
	    SharedPreferences preferences = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
	    if (preferences != null) {
	        SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null) {
	            editor.putString(name, newValue.name());
	            editor.commit();
	        }
	    }
	}
	
    public Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager() {
        // The name is given to the IntentService's worker thread.
        super("Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers need this set. onHandleIntent runs only after onCreate, so it is
        // ready by then.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone. A loading or pending loader is
        // marked cancelled, so getPlaylist stops adding tracks.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // The expander's addTracks loop checks this flag between tracks.
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action and is ignored.
        if (intent != null) {
        	Playlist playlist;
        	
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // 24 hours
                
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                playlist = loadPlaylist(filename, maxAgeMilliseconds);
                
                // cancelled is never reset, so after a cancel every later intent handled by this
                // instance also takes the cancelled branches.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is stored before the broadcast, so a receiver calling
                    // getCurrentPlaylist sees the loaded list.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why nothing loaded, such as NOT_FOUND, STALE or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist newPlaylist = null;
                
                // Expanding keeps the current playlist's id, name and header fields and replaces
                // its tracks with those from the resource arrays.
                playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                String playlistId;
                {
					int filesResId, titlesResId, descriptionsResId, trackTypesResId;
					String filename;
					boolean saveAfterExpanding;
					
					playlistId = playlist.id;

					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null file name passes this check. savePlaylist then rejects it with
					// ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename);
					saveAfterExpanding = saveAfterExpanding && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// With no ownerClassName set, build derives one from the part of the
							// id before '/'. For example, "Screen/radio_playlist_1" gives the
							// package name plus ".Screen".
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
	                
								// title is not copied because the expander has no title field, so
								// the expanded playlist's title is null.
								expander.category = playlist.category;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.image = playlist.image;
								
								// This runs synchronously on the worker thread. A cancel from the
								// main thread stops it between tracks, and build still returns the
								// tracks added so far; the check below reports that as
								// CANCELLED_EXPANDING.
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
	                
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
						
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// AudioService is told before currentPlaylist changes, and receivers of
						// the broadcast already see the new playlist.
						currentPlaylist = newPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(expandedIntent);
						
						if (saveAfterExpanding) {
							// Saving follows the EXPANDED broadcast and moves the status on to
							// SAVED or ERROR_SAVING.
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or sets ERROR_SAVING when there is no current
                // playlist or no file name.
                setStatus(PlaylistStatus.SAVING);
                
                playlist = currentPlaylist;
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// The cancel took effect in onStartCommand, before this intent was queued.
            	; // No-op
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread even while the worker is busy. A cancel handled
        // here therefore takes effect at once instead of waiting behind queued intents.
        if (intent!= null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Once the service is destroyed, intents still queued and not yet handled are dropped.
            stopSelf();
        }
        // super still queues the cancel intent, which reaches the empty branch in onHandleIntent
        // if the worker gets to it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers which step failed or was cancelled. A file name or playlist
        // id is added only when the caller knows it.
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

	static boolean isExpanding(Context contextWrapper) {
		// These checks read the status stored in preferences, not the field, so they work without
		// a running service and show the last status written.
		return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(Context contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		// EXPANDING counts as loading here, and also as saving in isSaving.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(Context contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
}
