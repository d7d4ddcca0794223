/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work from the intent's action and reporting each outcome as a local broadcast. Every
 * status change goes both to a volatile field and to a private preferences file, so the static
 * helpers such as readStatus and isLoadingOrExpanding can check progress from any context. The
 * loaded or expanded playlist is kept in a static field that later expand and save requests read,
 * so they only have something to work on after a load or expand has succeeded or
 * setCurrentPlaylist was called. Cancel intents are caught in onStartCommand before they are
 * queued; there they set a flag and cancel the active loader or expander.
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

public class Shoutcastradio_1608835115_05d5d161aa_PlaylistManager extends IntentService
{
	/**
	 * Name of the private preferences file that holds the last status under the STATUS key; it is
	 * public so other code can open the same file.
	 */
	public static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager";
	private static final String STATUS = "STATUS";

	/**
	 * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
	 * its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance; load and expand replace it, and save and
	 * expand read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written by onStartCommand on the main thread and read by the worker thread in
	 * onHandleIntent, which is why it is volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because onStartCommand and onDestroy cancel it from the main thread while the
	 * worker may be using it; it is replaced by each load and each save.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Shoutcastradio_1608835115_05d5d161aa_PlaylistManager()
	{
		super("Shoutcastradio_1608835115_05d5d161aa_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so any stored playlist is accepted
	 * however old; an intent without this extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context, 
				Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE, 0L);
		return i;
	}

	/**
	 * Returns the playlist on success and null otherwise, leaving the status at NOT_FOUND,
	 * ERROR_LOADING or STALE, or at LOADING when the loader was cancelled or failed without
	 * throwing. Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age exceeds
	 * maxAge, so the status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
		{
			try
			{
				// The clock is read before loading, so the time spent reading the file is not
				// counted in the age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
				{
					// A positive maxAge rejects playlists older than that (or dated in the future)
					long age = now - playlistLoader.timestamp;
					if (maxAge > 0L && (age < 0L || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else
					{
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent stores it in
						// currentPlaylist and sends the loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					}
				}
			}
			catch (FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored text is not the name of a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.PREFS_NAME, 
				ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS))
		{
			String s = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(s);
		}
		return result;
	}

	public static String getActionPrefix() 
	{
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist value)
	{
		currentPlaylist = value;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING with an
	 * error broadcast carrying the filename; success ends in SAVED with a PLAYLIST_SAVED
	 * broadcast. The SAVING status set first makes onDestroy leave this loader alone.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
				try
				{
					playlistLoader.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException ioe) 
				{ 
					ioe.printStackTrace(); 
				}
		}
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set before the preference write, so a broadcast built right after a call
	 * carries the new value.
	 */
	private void setStatus(PlaylistStatus value)
	{
		status = value;
		putStatus(STATUS, value);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so a readStatus call made
				// afterwards sees the new value; its success result is not checked.
				editor.commit();
			}
		}
	}

	/**
	 * Its extras come from the current status, so callers set the status before calling.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, which stays until the next setStatus; if the service
	 * stops in mid-request they can still report it as in progress.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		boolean result = (status == PlaylistStatus.EXPANDING);
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		boolean result = (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		boolean result = (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);
		return result;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set only here; every broadcast method uses it, and the framework runs onCreate before
		// any onHandleIntent call.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, while a pending or running load is marked
		// cancelled and an active expander is cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && 
				(playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			Playlist newPlaylist;
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is checked, so observers see a request in
				// progress at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					newPlaylist = loadPlaylist(filename, maxAge);
					// A cancel from the service flag, the loader or an expander left from an
					// earlier request turns the result into CANCELLED_LOADING, even when a
					// playlist was read.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && 
							(playlistExpander == null || !playlistExpander.isCancelled()))
					{
						if (newPlaylist != null)
						{
							if (newPlaylist != null)
							{
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast goes out,
								// so receivers that call getCurrentPlaylist see the new one.
								currentPlaylist = newPlaylist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
						else
						{
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left: NOT_FOUND, STALE,
							// ERROR_LOADING or LOADING.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the current static playlist; with none, it ends in
				// ERROR_EXPANDING and the error broadcast has no playlist id.
				Playlist oldPlaylist = currentPlaylist;
				newPlaylist = null;
				String oldPlaylistID = null;
				if (oldPlaylist != null)
				{
					oldPlaylistID = oldPlaylist.id;
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off whatever the flag says, but a missing
					// filename keeps the flag, and saving with a null filename then ends in
					// ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before expansion began ends the request here without
					// touching the playlist.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}
					else if (oldPlaylist != null) 
					{
			        	Resources resources = getResources();
			        	if (resources != null)
			        	{
				        	// The new expander keeps the old playlist's id and name; its metadata
				        	// is copied below before the four resource arrays are passed to
				        	// addTracks.
				        	playlistExpander = (oldPlaylist == null ? null : 
				        		new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name));
				        	if (playlistExpander != null)
				        	{
				        		String[] filenames = resources.getStringArray(filesResID);
				        		String[] titles = resources.getStringArray(titlesResID);
				        		String[] descriptions = resources.getStringArray(descriptionsResID);
				        		String[] trackTypes = resources.getStringArray(trackTypesResID);
				        		playlistExpander.author = oldPlaylist.author;
				        		playlistExpander.category = oldPlaylist.category;
				        		playlistExpander.description = oldPlaylist.description;
				        		playlistExpander.image = oldPlaylist.image;
				                Playlist.PlaylistExpander expanded = playlistExpander.addTracks(filenames, 
				                		titles, descriptions, trackTypes);
				                newPlaylist = expanded.build();
				        	}
				        }
					}
					// Cancellation is checked after the build, so a playlist built by a cancelled
					// expander is thrown away and currentPlaylist stays as it was.
					if (playlistExpander == null || !playlistExpander.isCancelled())
					{
						if (newPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// The audio service gets the expanded playlist, and is told before
							// currentPlaylist is replaced.
							AudioService.onPlaylistExpanded(newPlaylist);
							if (newPlaylist != null)
							{
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcastManager.sendBroadcast(expandedIntent);
							}
							// The save runs after the expanded broadcast on the same worker
							// thread, so the status goes EXPANDED, then SAVING, then SAVED or
							// ERROR_SAVING.
							if (saveAfterExpanding)
								savePlaylist(newPlaylist, filename);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, oldPlaylistID);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistID);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again; if there is no current playlist it ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}		
	}
	
	/**
	 * Runs on the main thread before the intent is queued; the cancel intent is still passed to
	 * super, so it is queued as well and later reaches the ACTION_CANCEL branch of onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Cancellation is handled here so it takes effect while a request is still being worked on
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistLoader != null)
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Extra keys use a shorter prefix than the action strings; senders and receivers must use
     * these exact constants.
     */
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
    private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * The extra "broadcast." segment keeps outgoing result actions distinct from the incoming
	 * request actions.
	 */
	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
}
