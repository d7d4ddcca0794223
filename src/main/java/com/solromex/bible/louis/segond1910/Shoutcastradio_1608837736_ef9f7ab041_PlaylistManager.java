/*
 * Background service that loads, expands and saves a playlist one request at a time on the
 * IntentService worker thread, and reports outcomes through local broadcasts. Each step first sets
 * a status that is kept both in a field and in private shared preferences, so static helpers can
 * query it from any context. A loaded or expanded playlist is put in a static field before its
 * broadcast goes out, and later expand and save requests read it from there. Cancel requests are
 * acted on in onStartCommand, which flags the service, loader and expander so that work in
 * progress can stop.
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

public class Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager extends IntentService {
	/**
	 * Name of the private preferences file holding the persisted status; getPrefix returns the
	 * same text followed by a dot.
	 */
	private static final String PREFS_KEY = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	private static final String DEFAULT_CATEGORY = "android.intent.category.DEFAULT";
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86400000 ms, used only when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Playlist shared by every instance and thread of the service; load and expand replace it,
	 * expand and save read it, and it stays null until the first successful load.
	 */
	private static Playlist loadedPlaylist;

	private static final String ACTION_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager() {
		super("Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager");
	}

	/**
	 * Builds a load request with a max age of 0, which loadPlaylist reads as no age limit, so a
	 * load started this way is never reported STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.class);
		loadIntent.putExtra(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_FILENAME, filename);
		loadIntent.putExtra(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader in use for a save is not cancelled; otherwise a running or pending loader is
		// marked cancelled so loadPlaylist can see it.
		if(this.status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist newPlaylist;

		// Intents are handled one after another on the worker thread; an action matching none of
		// the branches, such as a queued cancel, does nothing.
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);

				if(filename != null && !"".equals(filename)) {
					newPlaylist = this.loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation flag wins over a returned playlist: the playlist is dropped
					// rather than published, and an ERROR broadcast carries CANCELLED_LOADING. The
					// expander check also reacts to an expander left cancelled by an earlier
					// expand in this service instance.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if(newPlaylist != null) {
						if(newPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.DEFAULT_CATEGORY);
							// The static field is set before sendBroadcast so receivers can fetch
							// the playlist through getLoadedPlaylist; the broadcast itself carries
							// only the filename and id.
							Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.setLoadedPlaylist(newPlaylist);
							broadcastIntent.putExtra(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
							this.localBroadcastManager.sendBroadcast(broadcastIntent);
						}

					} else {
						// A null result without cancellation leaves the status set by
						// loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING, or still
						// LOADING when the loader reported failure, and that name is sent in
						// EXTRA_STATUS.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.DEFAULT_CATEGORY);
						broadcastIntent.putExtra(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_FILENAME, filename);
						this.localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the playlist last published by a load or expand; with none,
				// it fails at once with an ERROR broadcast that has no filename or id.
				Playlist originalPlaylist = Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.getLoadedPlaylist();
				if(originalPlaylist != null) {
					String playlistId = originalPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the extra set to true and a filename other than the empty
					// string; a null filename passes this test and then makes savePlaylist report
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this point ends the expand with
					// CANCELLED_EXPANDING and no further work.
					if(cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, originalPlaylist.id);
						newPlaylist = null;
						return;
					} else if(originalPlaylist != null) {
						Resources res = getResources();
						if(res != null) {
							// The new expander keeps the original id and name, copies the author,
							// description, image and category, and receives the tracks from the
							// four string-array resources before build produces the new playlist.
							// Each expand replaces the field that cancel requests act on.
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);

							if (expander != null)
							{
								final String files[] = res.getStringArray(filesResId),
								titles[] = res.getStringArray(titlesResId),
								descriptions[] = res.getStringArray(descResId),
								trackTypes[] = res.getStringArray(trackTypesResId);

								expander.author = originalPlaylist.author;
								expander.description = originalPlaylist.description;
								expander.image = originalPlaylist.image;
								expander.category = originalPlaylist.category;
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								newPlaylist = null;
							}
						} else {
							newPlaylist = null;
						}

					} else {
						newPlaylist = null;
					}

					// The expander may have been cancelled while it was running.
					if(expander != null && expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else {
						if(newPlaylist != null) {
							this.setStatus(PlaylistStatus.EXPANDED);
							// AudioService is given the expanded playlist, before the static field
							// is replaced.
							AudioService.onPlaylistExpanded(newPlaylist);
							if(newPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.DEFAULT_CATEGORY);
								// Published before the broadcast, as in the load path, so
								// receivers of PLAYLIST_EXPANDED see the new playlist.
								setLoadedPlaylist(newPlaylist);
								broadcastIntent.putExtra(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
								this.localBroadcastManager.sendBroadcast(broadcastIntent);
							}
							// The save runs after the EXPANDED broadcast, so the persisted status
							// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING,
							// each with its own broadcast.
							if(saveAfterExpanding) {
								this.savePlaylist(newPlaylist, filename);
							}
						} else {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is currently published; if none has been loaded,
				// savePlaylist reports ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				savePlaylist(Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel requests are handled here so they reach the work already in progress.
		if(intent != null) {
			String action = intent.getAction();
			// Sets the shared flag, cancels the current loader and expander so running work can
			// notice, and stops the service.
			if(ACTION_CANCEL.equals(action)) {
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

		// The cancel intent still goes to super and is queued as well; onHandleIntent has no
		// branch for it and ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Reads the persisted status, so it works from any component without a service instance.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		// EXPANDING counts as loading, and isSavingOrExpanding also reports it.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The field feeds EXTRA_STATUS in broadcasts and the preference feeds the static checks, so
	 * both change together; callers must set the status before broadcastError, which reads it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		// With no stored status the result is UNKNOWN; a stored name that is not a PlaylistStatus
		// constant makes valueOf throw IllegalArgumentException.
		if(prefs != null && prefs.contains(STATUS_KEY)) {
			value = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return value;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = this.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename each fail with ERROR_SAVING before
		// any loader is made.
		if(playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// The save loader replaces the field, so a later cancel request acts on it, while
			// onDestroy leaves it alone during SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
				} catch(IOException ioexception) {
					ioexception.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and is fresh
	 * enough. Every other path returns null, and apart from failure or cancellation reported by
	 * the loader, it leaves a status saying why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The time is taken before loading, so a slow load does not add to the computed
				// age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					// A limit of 0 or less turns the check off. With a limit of 86400000 and a
					// timestamp 90000000 ms before now, the age of 90000000 is above the limit, so
					// the result is STALE and null. A timestamp after now gives a negative age and
					// is also STALE.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						// Playlist expired.
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent publishes it.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch(FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioexception) {
				ioexception.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(DEFAULT_CATEGORY);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends the current status name, so the status must already be set; the filename and id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(DEFAULT_CATEGORY);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Matches PREFS_KEY and the start of every action and broadcast name, but not the EXTRA_ keys,
	 * which use a different namespace.
	 */
	public static String getPrefix() {
		return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
}
