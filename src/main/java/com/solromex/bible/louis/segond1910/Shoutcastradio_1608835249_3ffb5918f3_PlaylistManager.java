/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, one intent at
 * a time, and reports each outcome as a local broadcast. Every step records a status both in a
 * field and in private shared preferences, so other components can poll it through readStatus,
 * isLoading, isExpanding and isSaving. The playlist produced by a successful load or expand goes
 * into a static field that later expand and save intents read. Cancel intents are caught in
 * onStartCommand on the main thread, which sets volatile flags and cancels the active loader or
 * expander; the worker checks these after loading and expanding.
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

public class Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance. Load and expand replace it only when they
	 * succeed, and setCurrentPlaylist can also replace it from outside.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These four fields are volatile because the worker thread writes them in onHandleIntent while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Nothing resets it, so once this instance sees a cancel, later load and expand intents it
	 * handles end as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager() {
		super("Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Reads the value that setStatus persisted, and gives UNKNOWN when nothing has been stored
	 * yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		if((settings != null) && settings.contains("STATUS")) {
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String SHARED_PREFS = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, so the saved file is accepted
	 * however old it is. An intent without this extra would default to one day instead.
	 */
	static Intent createLoadIntent(Context context,	String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null)  {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				
				// Persisted before any work starts, so isLoading already reports true while the
				// file is still being read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(filename != null && !"".equals(filename)) {
				
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// A cancel can arrive on the main thread while loadPlaylist runs, so this
					// check comes after it returns. A playlist loaded under a cancel is neither
					// published nor stored in currentPlaylist.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					
						return;
					}
				
					if(loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = loadedPlaylist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left behind: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the loader failed without throwing.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
			
				} else {

					// Reached when the filename is null or empty; the error broadcast then carries
					// no filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if(ACTION_EXPAND.equals(action))  {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// A local copy, so a setCurrentPlaylist call during expansion cannot swap the
				// playlist partway through.
				Playlist playlistToExpand = currentPlaylist;
				String playlistId;
				Playlist expandedPlaylist = null;
				
				if(playlistToExpand != null) {
				
					playlistId = playlistToExpand.id;
				
					// An absent resource id comes back as 0. Each id must name a string-array
					// resource for the getStringArray calls below.
					int filesRessourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRessourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsRessourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesRessourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
					if(cancelled) {
				
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
				
					} else {
					
						Resources res = null;
						if(playlistToExpand != null) { 
							res = getResources();
						}
				
						if(res != null) {
							// Kept in a field so onStartCommand and onDestroy can cancel it while
							// addTracks is running.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							if(expander != null) {
								String[] files = res.getStringArray(filesRessourceId);
								String[] titles = res.getStringArray(titlesRessourceId);
								String[] descriptions = res.getStringArray(descriptionsRessourceId);
								String[] trackTypesStr = res.getStringArray(trackTypesRessourceId);
									 
								// Copies the source playlist's metadata, so the expanded playlist
								// keeps the same description, category, author and image.
								expander.description = playlistToExpand.description;
								expander.category = playlistToExpand.category;
								expander.author = playlistToExpand.author;
								expander.image = playlistToExpand.image;
					
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypesStr).build();
							}
						}
				
					}
			
					// Catches a cancel that arrived during addTracks or build; any expanded result
					// is then thrown away.
					if(expander != null && expander.isCancelled()) {
				
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

						return;
					}
		
					if(expandedPlaylist != null) {
				
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist. currentPlaylist switches to
						// it just below.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if(expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
				
						// The save runs at once on this same worker thread. It moves the status
						// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
			
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
		
				} else {
					// No playlist has been loaded or set, so the error broadcast carries neither a
					// filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if(ACTION_SAVE.equals(action))  {
				
				setStatus(PlaylistStatus.SAVING);

				// If currentPlaylist is null or the filename is missing, savePlaylist ends with
				// ERROR_SAVING and an error broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			} else if(ACTION_CANCEL.equals(action))  {
				//no-op -- cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Success returns early after the SAVED broadcast. Invalid arguments and an IOException both
	 * fall through to ERROR_SAVING. The loader goes into the shared field, and onDestroy leaves it
	 * alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if(playlist != null && filename != null && !"".equals(filename)) {
		
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Returns the playlist only if it loads without cancel or failure and is fresh enough.
	 * Otherwise it returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left
	 * unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The age is measured from before the load, so the time spent loading does not
				// count toward it.
				long beforeLoading = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()){
					// For example, with a max age of 86400000 and a file stamped 90000000 ms
					// before loading, the age is over the limit and the result is STALE. A
					// negative age, from a timestamp in the future, is also stale unless the max
					// age is 0 or less.
					long ageMillisecs = beforeLoading - loader.timestamp;
					if(maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
						Playlist loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears only about fresh playlists; stale or failed loads
						// never reach it.
						AudioService.onPlaylistLoaded(loadedPlaylist);
						return loadedPlaylist;
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e2) {
				e2.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}

	/**
	 * The status extra is the one set just before this call. The filename and playlist id extras
	 * are added only when they are not null, so receivers must handle either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * commit() writes synchronously, so a readStatus call on any thread sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PREF_KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading as well.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus persistedStatus = readStatus(context);
		return (persistedStatus == PlaylistStatus.LOADING || persistedStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as saving, since an expansion can end with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus persistedStatus = readStatus(context);
		return (persistedStatus == PlaylistStatus.SAVING || persistedStatus == PlaylistStatus.EXPANDING);
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Set before any intent is handled, because every broadcast helper relies on it.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as soon as the intent arrives, so a cancel takes effect even while
     * the worker is busy with an earlier intent. The cancel is still queued by
     * super.onStartCommand, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	if(intent != null) {
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))  {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
    	
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
    	// A loader that is saving is not cancelled here, so destroying the service does not cut
    	// off a write in progress.
    	if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if(expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
       	super.onDestroy();
    }
}
