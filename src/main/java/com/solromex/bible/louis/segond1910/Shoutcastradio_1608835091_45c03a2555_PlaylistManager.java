/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread. Each outcome goes out as a LocalBroadcastManager broadcast whose extras carry the
 * filename, the playlist id or the status name. Every status change passes through setStatus,
 * which keeps the status in a field and commits it to private SharedPreferences, so the static
 * helpers such as readStatus can query it from any ContextWrapper. A successful LOAD or EXPAND
 * stores its playlist in the static loadedPlaylist, which EXPAND and SAVE read, so a load or
 * setLoadedPlaylist must come first. Cancel intents are acted on in onStartCommand on the main
 * thread, while work is still running or queued on the worker thread.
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

public class Shoutcastradio_1608835091_45c03a2555_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.ERROR";
	protected static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	protected static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	protected static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	protected static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * status, playlistLoader, playlistExpander and cancelled are volatile because onStartCommand
	 * and onDestroy read or write them on the main thread while onHandleIntent uses them on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives a single service instance. LOAD and EXPAND set it on
	 * success, setLoadedPlaylist can replace it, and EXPAND and SAVE read it back.
	 */
	private static Playlist loadedPlaylist;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	
	public Shoutcastradio_1608835091_45c03a2555_PlaylistManager() {
		super("Shoutcastradio_1608835091_45c03a2555_PlaylistManager");
	}

	/**
	 * Sends a max age of 0, which makes loadPlaylist accept the file whatever its age. Without
	 * this extra, onHandleIntent would fall back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
	}
	
    /**
     * Returns the playlist only when the loader finished without cancellation or failure and the
     * file is fresh enough. Otherwise it returns null and leaves a status for onHandleIntent to
     * report. It does not set loadedPlaylist; its caller does that.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long timestamp = System.currentTimeMillis();
				playlistLoader.load(this, filename);
		    	// A cancelled or failed load sets no status here, so the status stays LOADING, as
		    	// onHandleIntent set it.
		    	if (!playlistLoader.isCancelled()  && !playlistLoader.hasFailed()) {
		    	// Example: with maxAgeMillis at 86,400,000 and a file stamped 90,000,000 ms before
		    	// this request, the result is STALE and null. A negative age, where the loader
		    	// timestamp is later than now, is also STALE unless maxAgeMillis is 0 or less.
		    	long fileAge = timestamp - playlistLoader.timestamp;
		    	if (maxAgeMillis <= 0 || fileAge >= 0 && fileAge <= maxAgeMillis) {
		    		playlist = playlistLoader.getPlaylist(this);
		    		setStatus(PlaylistStatus.FRESH);
		    		AudioService.onPlaylistLoaded(playlist);
		    	} else {
		    		setStatus(PlaylistStatus.STALE);
		    		}
		    	}
			} catch (FileNotFoundException e) {
	    		// FileNotFoundException is caught before its superclass IOException, so a missing
	    		// file gives NOT_FOUND rather than ERROR_LOADING.
	    		setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
    	return playlist;
    }
    
    /**
     * Returns UNKNOWN when the key was never written. Otherwise valueOf parses the stored text,
     * which setStatus always writes as an enum constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
    	return status;
    }
    
    public static String getPrefix() {
    	return PREFS_NAME + ".";
    }
    
    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast
     * before any loader is made. Otherwise the status goes SAVING, then SAVED with a saved
     * broadcast. An IOException gives ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
    		return;
    	}
    	
    	setStatus(PlaylistStatus.SAVING);
    	// Storing the loader in the field lets a cancel intent mark it cancelled. onDestroy leaves
    	// it alone while the status is SAVING.
    	playlistLoader = new Playlist.PlaylistLoader(playlist);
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
    
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
    
	/**
	 * These helpers read the persisted status, not the field, so they reflect the last committed
	 * setStatus call even when asked from another component.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.EXPANDING);
	}
	
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = readStatus(ctx);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = readStatus(ctx);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because every broadcast helper uses it, and onHandleIntent only runs after
		// onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is not marked cancelled on teardown. The expander
		// is cancelled only if it is pending or running.
		if (status != PlaylistStatus.SAVING) {
	    	if (playlistLoader != null) {
	    		if (playlistLoader.isRunning() || playlistLoader.isPending()) {
	    			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}
	    	}
		}
    	if (playlistExpander != null) {
    		if (playlistExpander.isPending() || playlistExpander.isRunning()) {
    			playlistExpander.cancel();
    		}
    	}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so an empty or missing
				// filename moves straight from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the default is 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked before the null test, so a cancel that arrives during
				// the load is reported as CANCELLED_LOADING even when a playlist came back. A
				// cancelled expander left from an earlier EXPAND in this instance counts as well.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else 	if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.BROADCAST_ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is set before sending, so a receiver calling
						// getLoadedPlaylist gets this playlist.
						Shoutcastradio_1608835091_45c03a2555_PlaylistManager.loadedPlaylist = playlist;
						broadcastIntent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					return;
				} else {
					// The status extra lets receivers tell the null cases apart: STALE, NOT_FOUND
					// or ERROR_LOADING from loadPlaylist, or LOADING when the loader failed.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs a loaded playlist. With none, the request ends in
				// ERROR_EXPANDING and an error broadcast that carries neither a filename nor an
				// id.
				Playlist playlist = getLoadedPlaylist();
				if (playlist == null) {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.id;
				// The four ids default to 0 when absent, and getStringArray needs each one to name
				// a string-array resource.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off whatever the extra says. Otherwise the extra
				// decides, and it defaults to false.
				boolean saveAfterExpanding = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
				Playlist expandedPlaylist = null;
				if (cancelled) {
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander takes the loaded playlist's id and name and copies its
						// category, author, description and image. It then adds the tracks built
						// from the four parallel resource arrays.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
	    	    		if (playlistExpander != null) {
	    	    			String[] files = resources.getStringArray(filesResId);
	    					String[] titles = resources.getStringArray(titlesResId);
	    					String[] descriptions = resources.getStringArray(descriptionsResId);
	    					String[] trackTypes = resources.getStringArray(trackTypesResId);
	    					playlistExpander.category = playlist.category;
	    					playlistExpander.author = playlist.author;
	    					playlistExpander.description = playlist.description;
	    					playlistExpander.image = playlist.image;
		    	    		expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
	    	    		}
					}
				}
	    		// A cancel that arrives while building takes precedence over any built result and
	    		// gives CANCELLED_EXPANDING.
	    		if (playlistExpander != null && playlistExpander.isCancelled()) {
	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
	    		} else if (expandedPlaylist != null) {
	    			setStatus(PlaylistStatus.EXPANDED);
	    			AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
			    	Intent broadcastIntent = new Intent();
			    	broadcastIntent.setAction(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.BROADCAST_ACTION_PLAYLIST_EXPANDED);
			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the static one before the broadcast, so later
					// EXPAND and SAVE requests work from it.
					Shoutcastradio_1608835091_45c03a2555_PlaylistManager.loadedPlaylist = expandedPlaylist;
			    	broadcastIntent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			    	broadcastManager.sendBroadcast(broadcastIntent);
					}

					// Saving runs on the same worker thread after the expanded broadcast, so
					// receivers get PLAYLIST_EXPANDED before any saved or error broadcast. The
					// status moves from EXPANDED to SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
						return;
					}
				} else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist once its checks pass. What gets
				// saved is whatever loadedPlaylist holds at this moment.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
				return;
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
		    	if (playlistLoader != null) {
		    		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    	}
		    	if (playlistExpander != null) {
		    		playlistExpander.cancel();
		    	}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    /**
     * Every status change goes through here, so the field used in broadcasts and the copy that
     * readStatus reads stay the same.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(PREF_STATUS, status);
    }
	
    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
	    		editor.putString(key, status.name());
	    		// commit writes synchronously on the calling thread, so the value is stored before
	    		// setStatus returns.
	    		editor.commit();
			}
		}
    }
	
	/**
	 * The status extra is always taken from the current field, so callers set the status before
	 * broadcasting. Filename and id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
}
