/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through LocalBroadcastManager broadcasts. Callers
 * send ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE or ACTION_CANCEL intents. The static
 * currentPlaylist passes results from one step to the next: a successful load or expand sets it,
 * and expand and save read it, so a playlist must already be set before those two run. Every
 * status change goes both to the volatile field and to private SharedPreferences, which lets the
 * static readStatus helpers answer from any context. ACTION_CANCEL is handled in onStartCommand
 * rather than in the queue, so it can reach the loader or expander of the intent being processed.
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

public class Shoutcastradio_1608837684_e928c09a9f_PlaylistManager extends IntentService {

	// Construction
	public Shoutcastradio_1608837684_e928c09a9f_PlaylistManager() {
		super("Shoutcastradio_1608837684_e928c09a9f_PlaylistManager");
	}

	/**
	 * Last status set on this instance. It is volatile because onDestroy reads it on the main
	 * thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Loader for the current load or save. loadPlaylist and savePlaylist replace it on each call,
	 * and onStartCommand and onDestroy reach it from the main thread to cancel it by setting its
	 * state.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Once true it stays true for the life of this service instance, so later load and expand
	 * intents in the same instance take their cancelled branches.
	 */
	private volatile boolean cancelled; // set when an ACTION_CANCEL intent arrives

	/**
	 * Shared with callers through the static accessors, and null until a load or expand succeeds
	 * or setCurrentPlaylist stores something.
	 */
	private static Playlist currentPlaylist;

	protected static final String PACKAGE_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f";

    /** extras: FILENAME, MAX_AGE_MILLISECS */
	protected static final String ACTION_LOAD = PACKAGE_PREFIX + ".PlaylistManager.action.LOAD";

    /** extras: FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, FILENAME, SAVE_AFTER_EXPANDING */
    protected static final String ACTION_EXPAND = PACKAGE_PREFIX + ".PlaylistManager.action.EXPAND";

    /** extras: FILENAME */
    protected static final String ACTION_SAVE = PACKAGE_PREFIX + ".PlaylistManager.action.SAVE";

    /** extras: none. */
    protected static final String ACTION_CANCEL = PACKAGE_PREFIX + ".PlaylistManager.action.CANCEL";

    /** extras: STATUS, [FILENAME], [PLAYLIST_ID] */
    protected static final String BROADCAST_ERROR = PACKAGE_PREFIX + ".PlaylistManager.broadcast.ERROR";
    /** extras: FILENAME, PLAYLIST_ID */
    protected static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    /** extras: STATUS, FILENAME */
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /** extras: PLAYLIST_ID */
    protected static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /** extras: FILENAME */
    protected static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Every ACTION_ and BROADCAST_ constant starts with this prefix, so a receiver can match all
     * of them by prefix.
     */
    public static String getActionPrefix() {
		return PACKAGE_PREFIX + ".PlaylistManager.";
	}

	private static final String PREFS_NAME = PACKAGE_PREFIX + ".PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/** Creates an intent that loads the given file as a playlist, without an age limit. */
    static Intent createLoadIntent(Context context, String file) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, file);
        // 0 is stored explicitly because onHandleIntent treats a non-positive maximum age as no
        // limit, while a missing extra would fall back to 86400000 ms.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the status persisted by setStatus, or UNKNOWN if none has been stored. A stored name
	 * that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(PREF_STATUS)) {
				String statusName = pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/** Remember to check for null! */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) { // don't interrupt a save
            if (playlistStore != null) {
                if (playlistStore.isRunning() || playlistStore.isPending()) {
                    // Tell it to stop loading or saving.
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // Unlike the loader, the expander is cancelled whatever the status.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents run on the worker thread one after another, so a LOAD, EXPAND and SAVE queued
        // together execute in that order, and each can use the currentPlaylist set by the one
        // before.
        if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents from createLoadIntent carry 0, which means no age limit. Only intents
				// that lack the extra get the 86400000 ms default.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails at once with ERROR_LOADING. When the filename is
                // null, the error broadcast carries no filename extra.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist leaves the status at FRESH, STALE, NOT_FOUND or ERROR_LOADING,
                    // or still at LOADING when the loader reports it was cancelled or failed
                    // without throwing.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel seen through the flag, the loader or the expander takes precedence
                    // over the result. Even a playlist that did load is then neither broadcast nor
                    // made current.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist); // so the activity doesn't need to wait for playlist to come back
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This status tells receivers why nothing was loaded: STALE,
                            // NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed without
                            // an exception.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever currentPlaylist holds. With none, it ends with
				// ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Each resource id defaults to 0 when absent. All four are read with
					// getStringArray, so callers must supply valid array ids for all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Saving needs SAVE_AFTER_EXPANDING plus a filename that is not empty. A null
					// filename still sets save, and savePlaylist then reports ERROR_SAVING.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// The expanded playlist is the one that gets saved.
					boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Kept so that later error broadcasts report the id of the playlist that was
					// being expanded.
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// A cancel that arrived before this point ends the work before any resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while addTracks or build is running.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Carry the properties of the original playlist over.
                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.category = playlist.category;
                                playlistExpander.image = playlist.image;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build, so a cancel during expansion discards the result even
                    // when build returned a playlist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // AudioService is told before the broadcast, and currentPlaylist is
                            // replaced by the expanded playlist so that a following SAVE writes
                            // it.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist); // so the activity doesn't need to wait for playlist to come back
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // The save runs within this same worker call, so the persisted status
                            // ends as SAVED or ERROR_SAVING rather than EXPANDED, and its
                            // broadcast follows the EXPANDED one.
                            if (save) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds. A null playlist or a missing filename ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel can reach
	 * the loader or expander while the worker is busy. The cancel intent still goes to super and
	 * later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Once the service stops, onDestroy cancels again any loader or expander that is
				// still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns a playlist only if one was loaded successfully; otherwise null.
		// It is up to the caller to inform the user that loading was cancelled or failed.
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // Taken before the load, so the time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) { // in this case, it's useless to proceed
                    // cancelled
                } else {
                    // A positive maximum age rejects files saved longer ago than that, or with a time in the future.
                    long age = now - playlistStore.timestamp;
                    // Example: with maxAgeMillisecs 86400000 and a file written 3600000 ms before
                    // now, age is 3600000 and the playlist is FRESH. A timestamp 500 ms after now
                    // gives age -500 and STALE.
                    if ((maxAgeMillisecs <= 0) || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught first because it is a subclass of IOException.
                // It gives NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a new loader built from it. It reports SAVED and a saved
	 * broadcast on success, and ERROR_SAVING with an error broadcast when the playlist or filename
	 * is null or empty or save throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
			// Replacing playlistStore means a cancel from onStartCommand sets this saving loader's
			// state, while onDestroy leaves it alone as long as the status is SAVING.
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
				    playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return; // success
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If we reach here, there has been a save error.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

	/**
	 * Broadcasts read the in-memory field, while the static readStatus helpers read the persisted
	 * copy.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// status as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status so receivers can tell which operation failed or was cancelled.
	 * Filename and id extras are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_ERROR);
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

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

}
