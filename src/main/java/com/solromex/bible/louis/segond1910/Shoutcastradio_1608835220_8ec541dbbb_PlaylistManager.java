/*
 * Runs playlist work on the IntentService worker thread, handling one queued intent at a time.
 * LOAD reads a playlist file and checks its age. EXPAND builds a new playlist from the current one
 * plus four string-array resources, and can save the result afterwards. SAVE writes the current
 * playlist to a file. Each status change is kept in a field and also written to private shared
 * preferences under STATUS, so the static helpers can read it from other components; results go
 * out as local broadcasts, and a CANCEL intent is acted on in onStartCommand on the main thread.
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

public class Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance and read through getCurrentPlaylist; it is replaced after each
	 * successful load or expand, and can also be set directly through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns loader and expander, while onStartCommand and
	 * onDestroy read them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Set by a CANCEL intent and never cleared. Once set, every later LOAD reports
	 * CANCELLED_LOADING and every EXPAND that has a current playlist reports CANCELLED_EXPANDING,
	 * for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status; setStatus keeps the stored preference in step, and error
	 * and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status;
	
	public Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Passes a max age of 0, which makes loadPlaylist skip the age check; an intent without that
	 * extra would get the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.LOAD", null, ctx, com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when the loader neither cancels nor fails and the file is young
	 * enough. Otherwise it returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING,
	 * or left at LOADING when the loader was cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so the age is measured from when the load
				// began.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileTimestamp = loader.timestamp;
					long fileAge = now - fileTimestamp;
					// With the one-day default of 86,400,000 ms, a file stamped 25 hours earlier
					// has an age of 90,000,000 and is STALE. A timestamp in the future gives a
					// negative age and is STALE too, while a max age of 0 or less accepts any age.
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told here, before onHandleIntent stores the playlist in
						// currentPlaylist and broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

    /**
     * Reads the stored value, so it reflects the last setStatus by any instance of this service,
     * and it gives UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        if (prefs != null && prefs.contains("STATUS"))
        	result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }
    
    /**
     * Every action string and broadcast action here starts with this prefix; for example, prefix
     * plus action.LOAD gives the LOAD action. The extra keys use a shorter prefix and do not start
     * with it.
     */
    public static String getActionPrefix() {
    	return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb." + "PlaylistManager" + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the status moves from SAVING to SAVED with a PLAYLIST_SAVED broadcast,
     * or to ERROR_SAVING on an IOException.
     */
    private void savePlaylist(com.solromex.bible.louis.segond1910.Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	setStatus(PlaylistStatus.SAVING);
    	// Stored in the field so a CANCEL in onStartCommand can reach it; onDestroy leaves it
    	// alone while the status is SAVING.
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader != null) {
    		try {
    			loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
    		} catch(IOException ex) {
    			ex.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_SAVING);
    			broadcastError(filename, null);
    		}
    	}
    }
    
    /**
     * Every status change passes through here, so the field and the stored preference move
     * together.
     */
    private void setStatus(PlaylistStatus value) {
    	status = value;
    	saveStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
    	Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
    	localBroadcastManager.sendBroadcast(broadcastIntent);
    }

	private void saveStatus(String statusKey, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, value.name());
				// commit writes before returning, so a getStatus call made afterwards sees the new
				// value.
				editor.commit();
			}
		}
	}
    
    /**
     * Always carries the current status name, but adds the filename and playlist id only when they
     * are non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	localBroadcastManager.sendBroadcast(broadcastIntent);
    }

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status rather than the field, so they work from any component
	 * without holding a service instance.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		// Set here because onCreate runs before any intent is handled, and every broadcast path
		// uses this manager.
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override 
	public void onDestroy() {
		// A loader is left uncancelled while a save is in progress, but a running or pending
		// expander is cancelled either way.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored first, so isLoadingOrExpanding reports true while the file is
				// being read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60 * 60 * 1000); // Par défaut, un jour maximum
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist result = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loading and wins over a good result, so a playlist
				// loaded just before a CANCEL is neither stored nor broadcast as loaded.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (result != null) {
						if (result != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.currentPlaylist = result;
							broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
							broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", result.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached when the file was stale, missing or unreadable, or when the
						// loader failed; receivers tell these apart by the STATUS extra, such as
						// STALE or NOT_FOUND.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS", status.name()); 
						broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", filename);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the playlist left by an earlier LOAD or by setCurrentPlaylist. Without
				// one, the status becomes ERROR_EXPANDING and the error broadcast has neither
				// filename nor id.
				Playlist playlist = getCurrentPlaylist();
				Playlist result = null;
				if (playlist != null) {
					String playlistId = playlist.id;
					// All four array ids default to 0, so callers must pass each one; the arrays
					// reach addTracks in files, titles, descriptions, types order.
					int filesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, so with SAVE_AFTER_EXPANDING set,
					// savePlaylist is still called and reports ERROR_SAVING; only an empty string
					// turns saving off.
					boolean saveAfter = (!"".equals(filename)) && 
						intent.getBooleanExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res == null) 
							result = null;
						else {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								// Copies the current playlist's metadata, so the built playlist
								// keeps its description, author, category and image along with the
								// id and title given to the constructor.
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.image = playlist.image;
								result = expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						// EXPANDED is stored and AudioService is told before currentPlaylist is
						// replaced and PLAYLIST_EXPANDED is sent. A save that follows moves the
						// stored status on to SAVING, then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(result);

						if (result != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.currentPlaylist = result;
							broadcastIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID", result.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfter) {
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist stores SAVING again, or ERROR_SAVING when there is no current
				// playlist or no filename.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}	
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// reaches the loader and expander while the worker is still busy with an earlier
			// intent. The CANCEL intent is still passed to super and queued, but onHandleIntent
			// does nothing with it.
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Once the service stops, onDestroy runs and applies its own cancel checks.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
