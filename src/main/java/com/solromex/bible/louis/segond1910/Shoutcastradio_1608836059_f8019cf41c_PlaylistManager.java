/*
 * Runs playlist loading, expanding and saving as queued requests on one background worker, keeping
 * the current playlist in a static field shared with callers. Each step sets a status that is held
 * in memory and also written to private shared preferences, so the static helpers can read
 * progress from a caller's context without binding. A load reads a file through a playlist loader
 * and checks its age, an expand rebuilds the current playlist from four string-array resources and
 * may then save, and a save writes the current playlist to a file. Results go out as local
 * broadcasts carrying the filename, playlist ID or status name. A cancel request is seen in
 * onStartCommand before queuing, where it sets a flag, marks the running loader or expander, and
 * stops the service.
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

public class Shoutcastradio_1608836059_f8019cf41c_PlaylistManager extends IntentService
{ 
	/**
	 * The action and broadcast names below start with this prefix, but the extra names use a
	 * shorter one.
	 */
	public static String getIntentPrefix()
	{
		return "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.";
	}
	
	/**
	 * Reads the last status that setStatus stored, returning UNKNOWN when none has been stored
	 * yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences =
			contextWrapper.getSharedPreferences(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager",
					Context.MODE_PRIVATE);

		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
		{
			String statusString = sharedPreferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			
			status = PlaylistStatus.valueOf(statusString);
		}
		
		return status;
	}

	/**
	 * Judged only by the stored status, so a finished, failed or cancelled run reports false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		if ((status == PlaylistStatus.LOADING) ||
		    (status == PlaylistStatus.EXPANDING))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * EXPANDING counts here as well as SAVING, since an expand request can save afterwards on the
	 * same worker call.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		if ((status == PlaylistStatus.SAVING) ||
		    (status == PlaylistStatus.EXPANDING))
		{
			return true;
		}
		
		return false;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.EXPANDING)
		{
			return true;
		}
		
		return false;
	}

    public Shoutcastradio_1608836059_f8019cf41c_PlaylistManager()
    {
		// The string names the worker thread that IntentService creates.
		super("Shoutcastradio_1608836059_f8019cf41c_PlaylistManager");
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Every broadcast below goes through this manager, and onCreate runs before any
		// onHandleIntent call, so it is always set when a request is handled.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While the status is SAVING the loader is left unmarked; otherwise a pending or running
		// loader is marked cancelled by setting its state directly, and the expander is cancelled
		// whatever the status.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isPending() || loader.isRunning())
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if (expander != null)
		{
			if ((expander.isPending()) || (expander.isRunning()))
			{
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Requests are handled one at a time on the worker thread, in the order they were started.
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Status is set before validation so an early failure replaces LOADING rather than
				// leaving it in place.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is 86400000 ms, one day; a limit of zero or less turns the
				// age check off in loadPlaylist.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Cancellation is checked after the load returns, so a cancel during loading
				// yields CANCELLED_LOADING even if a playlist was read.
				if (cancelled || ((loader != null) && loader.isCancelled()) || 
					((expander != null) && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				else if (playlist == null)
				{
					// Without cancellation, a null playlist means loadPlaylist set STALE,
					// NOT_FOUND or ERROR_LOADING, or left LOADING when the loader was cancelled or
					// failed; the status name tells receivers which.
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
					localBroadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
				
				if (playlist != null)
				{
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// The result becomes the shared current playlist that later expand and save
					// requests work on; only its ID travels in the broadcast.
					loadedPlaylist = playlist;
					
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
					
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				String filename = "";
				boolean saveAfterExpanding = false;
				
				// Works on the playlist left by a previous load, expand or setLoadedPlaylist; with
				// none, the request fails at once.
				Playlist inputPlaylist = loadedPlaylist;
				Playlist outputPlaylist = null;
				
				if (inputPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
					return;
				}
				
				final String playlistId = inputPlaylist.id;
				
				int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				filename =
						intent.getStringExtra(
								EXTRA_FILENAME);
				
				// Only an empty filename turns off saving; a missing filename still reads the
				// flag, and savePlaylist then reports ERROR_SAVING for it.
				if (! ("".equals(filename)))
				{
					saveAfterExpanding = intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				// A cancel that arrived before this point stops the request before any expander is
				// built.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylist.id);
					return;
				}
				else
				{
					if (inputPlaylist != null)
					{
						Resources resources = getResources();
						
						if (resources != null)
						{
							// Stored in the field before tracks are added so a cancel from
							// onStartCommand can reach it.
							expander = new Playlist.PlaylistExpander(
									inputPlaylist.id,
									inputPlaylist.title);
							
							if (expander != null)
							{
								String[] files =
										resources.getStringArray(
												filesResId);
								String[] titles =
										resources.getStringArray(
												titlesResId);
								String[] descriptions =
										resources.getStringArray(
												descriptionsResId);
								String[] trackTypes =
										resources.getStringArray(
												trackTypesResId);
								
								// Metadata is carried over from the input playlist onto the
								// expander before build().
								expander.description =
										inputPlaylist.description;
								expander.category =
										inputPlaylist.category;
								expander.author =
										inputPlaylist.author;
								expander.image = inputPlaylist.image;
									
								outputPlaylist = expander.addTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
				}
				
				// Checked after build() returns, so a cancel during expansion discards the output
				// even when one was built.
				if ((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}

				if (outputPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					// The audio service is given the expanded playlist.
					AudioService.onPlaylistExpanded(outputPlaylist);
					
					if (outputPlaylist != null)
					{
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(
							BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
						// The expanded playlist replaces the shared one before the broadcast, so
						// receivers calling getLoadedPlaylist see it.
						loadedPlaylist = outputPlaylist;
							
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								outputPlaylist.id);
							
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
					
					// Saving continues on this same worker call, moving the status from EXPANDED
					// to SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
					{
						savePlaylist(outputPlaylist, filename);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever playlist is current; with none, or without a filename,
				// savePlaylist reports ERROR_SAVING.
				Playlist inputPlaylist = loadedPlaylist;
				String filename = "";
			
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(inputPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// Runs on the main thread as soon as the request is started, unlike onHandleIntent, so
			// a cancel reaches work already running instead of waiting behind it in the queue.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				// Stopping the service also runs onDestroy, which repeats the loader and expander
				// cancellation.
				stopSelf();
			}
		}
		
		// The cancel intent is still passed on and queued, but onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * accepting it whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// Passing 0 as the age limit makes loadPlaylist skip its staleness check.
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Sets the playlist that the next expand or save request will use.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	/**
	 * Sends the current status name; filename and playlist ID are added only when non-null, so
	 * receivers must handle either being absent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit writes synchronously, keeping the stored status in step with the in-memory one before
	 * the next step runs.
	 */
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences =
			this.getSharedPreferences(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager",
					Context.MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The loader is kept in the field so a cancel can mark it. Age is the time just before loading
	 * minus the loader's timestamp: with the one-day default, a timestamp 25 hours old gives
	 * 90000000 > 86400000 and becomes STALE, and a negative age is STALE too.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null)
		{
			try
			{
				long now = System.currentTimeMillis();

				loader.load(this, filename);

				// A cancelled or failed loader leaves the status at LOADING and returns null.
				if (!(loader.isCancelled() || loader.hasFailed()))
				{
					long fileAgeMillis = now - loader.timestamp;

					if (maxAgeMillis > 0 && (fileAgeMillis < 0 ||
							fileAgeMillis > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Only a fresh playlist is handed to AudioService.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must precede the IOException one because FileNotFoundException is a
				// subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Rejects a missing playlist or filename before any loader is built, leaving the loader
		// field as it was.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Set again here because an expand reaches this method with EXPANDED status; onDestroy
		// reads SAVING to leave this loader unmarked.
		setStatus(PlaylistStatus.SAVING);
		
		// Built around the playlist to write, replacing any loader left from an earlier load.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader != null)
		{
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Every status change goes through here so the in-memory value, read by broadcastError and
	 * onDestroy, matches the stored value read by getStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	private static final String BROADCAST_ERROR =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.ERROR";

	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_LOADED =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String ACTION_CANCEL =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.CANCEL";

	private static final String ACTION_EXPAND =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.EXPAND";

	private static final String ACTION_LOAD =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.LOAD";

	private static final String ACTION_SAVE =
		"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.SAVE";

	/** Name of descriptions resource ID extra value. */
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** Name of filename extra value. */
	private static final String EXTRA_FILENAME =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";

	/** Name of files resource ID extra value. */
	private static final String EXTRA_FILES_RES_ID =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID";

	/** Name of max age milliseconds extra value. */
	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** Name of playlist ID extra value. */
	private static final String EXTRA_PLAYLIST_ID =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.PLAYLIST_ID";

	/** Name of save-after-expanding extra value. */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Name of status extra value. */
	private static final String EXTRA_STATUS =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS";

	/** Name of titles resource ID extra value. */
	private static final String EXTRA_TITLES_RES_ID =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID";

	/** Name of track types resource ID extra value. */
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Static, so it outlives each service instance; written on the worker thread and by
	 * setLoadedPlaylist, read by getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist = null;
	
	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled = false;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile Playlist.PlaylistLoader loader = null;

	/**
	 * Volatile since onDestroy reads it on the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager localBroadcastManager = null;
}
