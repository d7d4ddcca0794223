/*
 * Shows a radio playlist as a scrolling list with play, pause and stop controls, and drives
 * playback through a bound AudioService and cache state through a bound AudioCacheService. A
 * playlist built only from the resource arrays is created at once in onCreate. An expandable
 * playlist is loaded or expanded by the PlaylistManager service, which reports back through local
 * broadcasts to PlaylistManagerReceiver. onStart binds both services and registers the receivers,
 * and onStop unbinds and unregisters them, so service references and receivers are only live
 * between those calls. Context-menu items set sounds, share, download and fetch track info, moving
 * from progress dialog 3 to info dialog 2.
 */
package com.solromex.bible.louis.segond1910;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the control buttons and as the adapter's track-click and
 * context-menu listener. setupAdapter passes this activity to PlaylistAdapter in those roles.
 */
public class Shoutcastradio_1608837645_b70af02034 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	@SuppressWarnings("FieldCanBeLocal")
	private static boolean firstRun = true;
	/**
	 * A single static checker shared by every instance of this screen; checkAccess asks it about
	 * this activity with the argument "none".
	 */
	private static AndromoActivity.AccessChecker activityHelper = new AndromoActivity.AccessChecker();

	// Preference keys
	private static final String PREFERENCE_FILENAME = "com.solromex.bible.louis.segond1910.AudioActivity";
	/**
	 * The shuffle and repeat keys are written to the named file that getPrefs returns. The list
	 * index, playback state and current track keys go to the activity's own getPreferences file,
	 * so reading a key from the other file finds nothing.
	 */
	private static final String PLAYLIST_MODE_PREF_NAME = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF_NAME = "REPEAT_MODE";
	private static final String LIST_INDEX_PREF_NAME = "listIndex";
	/**
	 * savePlaylistState stores the name of the playlist's playbackState under this key, beside the
	 * current index under CURRENT_TRACK_PREF_NAME.
	 */
	private static final String PLAYLIST_ID_PREF_NAME = "playerState";
	private static final String CURRENT_TRACK_PREF_NAME = "currentTrack";
	// Playlist-related
	private final static String PLAYLIST_FILENAME = "Shoutcastradio_1608837645_b70af02034_playlist.json";
	/**
	 * cacheConnection merges this file into the cache service's data and deletes it once the
	 * service has connected.
	 */
	private final static String CACHE_FILENAME = "Shoutcastradio_1608837645_b70af02034_cache.dat";

	// Request codes for the permissions needed to set a sound
	private static final int RINGTONE_PERMISSION = 1;
	private static final int NOTIFICATION_PERMISSION = 2;
	private static final int ALARM_PERMISSION = 3;
	/**
	 * Request code for the system write-settings screen, kept apart from the permission codes 1 to
	 * 3. onActivityResult tells the two paths apart by this value.
	 */
	private static final int WRITE_SETTINGS_PERMISSION = 50;
	// Sound types passed to SetRingtoneService
	private static final int RINGTONE = 1;
	private static final int NOTIFICATION = 2;
	/**
	 * The sound types are 1, 2 and 4, while the permission codes are 1, 2 and 3, so the two sets
	 * cannot be swapped. requestStorageForSound and onRequestPermissionsResult translate each
	 * permission code into its sound type.
	 */
	private static final int ALARM = 4;

	/**
	 * Background colour last given to applyColors; a value of -1 leaves it unchanged.
	 */
	private int musicControlsColor;
	/**
	 * Last text passed to setTrackTitle. It is saved in the instance state, and the Stopped and
	 * now-playing handlers compare it with the no_track string to decide whether to blank the
	 * title.
	 */
	private String statusText;
	/**
	 * Set when audioConnection connects and cleared in onDestroy. It is null until binding
	 * finishes, so callers either check it directly or go through isPlayingThisPlaylist first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * Set from the return value of bindService in onStart and again when the connection arrives;
	 * onStop unbinds cacheConnection only while it is true.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * At most one sync runs at a time: syncCache cancels the previous task before starting a new
	 * one, and onStop cancels it.
	 */
	private CacheSyncTask cacheTask;
	private View trackInfoView;
	/**
	 * The trackInfo fields hold what dialog 2 shows. setTrackInfo or the TrackInfoCallback fills
	 * them, and they pass through the instance state so the dialog's contents survive recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * The running StreamInfoTask, AssetInfoTask or RemoteInfoTask. The progress dialog's cancel
	 * listener and onDestroy cancel it, and the result paths clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Written from the stream task's error callback and read by isNewHtml. A URI stored here makes
	 * the next info request for that URI show empty info instead of querying again. Being
	 * volatile, the write is visible to the UI thread whichever thread the callback runs on.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist that the manager must load or expand. It
	 * decides whether onCreate loads asynchronously, whether onStop saves and whether onRestart
	 * reloads.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayPending;
	/**
	 * Set when the system asks for a retained instance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item. While it is null, startRefreshSpin
	 * only records the request in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	// If we are waiting starting the refresh button animation until we have the options menu ready
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is set for expandable playlists and preserved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 is showing. Its OK and cancel listeners clear it, and
	 * onSaveInstanceState uses it to decide whether to record the scroll offset.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSession cacheSource;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper, and share text uses it to
	 * look up the app name.
	 */
	int themeId = -1;
	/**
	 * Together with pendingTrackIndex, this carries a sound request across the rationale dialog,
	 * the write-settings screen and the permission callback. Both return to -1 after every
	 * outcome, and -1 means nothing is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType preferredPlayer = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and reused, so successive messages update one toast object
	 * instead of creating a new one each time.
	 */
	private Toast toast = null;
	/**
	 * Overwritten by applyThemeColors, which also derives accentColor from it.
	 */
	private int toolbarColor = -536870913;
	private int accentColor = -536870913;
	/**
	 * Cleared on disconnect and in onStop. playTrack binds again when it finds this false.
	 */
	private boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so onStart does not
	 * bind twice. onStop unbinds when either this or serviceBound is set.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Flipped on each blink tick. It starts false, so the first tick leaves the label hidden for
	 * that interval.
	 */
	private boolean labelVisible = false;
	/**
	 * Created with the activity on the main thread, so task callbacks post through it to touch
	 * dialogs and fields on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index taken from the launching intent's "AutoPlayTrack" extra on first creation; -1
	 * means none. onServiceConnected or setupAdapter consumes it, whichever runs once both the
	 * playlist and the service exist.
	 */
	private int autoPlayTrack = -1;

	/**
	 * On connection, the playlists are reconciled. If the service already holds a non-empty list
	 * that matches this one, the activity adopts the service's instance so both share one current
	 * index and state. If the service has no list or an empty one, this activity's list is handed
	 * over. A matching-but-different list leaves the service playing its own.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The service instance comes from the binder's serviceRef; the later checks for null
			// cover an empty result.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			isLiveStream();
			updatePlaybackUi();
			// When reconnecting while this list is paused, the elapsed-time label starts blinking
			// again, as the Paused broadcast would have done.
			if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
				startBlinking();
			if(playlist != null && audioService != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				if(serviceList != null && serviceList.size() != 0)
				{
					if(playlist.matches(serviceList))
					{
						// After this assignment the adapter is given the same instance, so rows
						// show the service's current track and state.
						playlist = serviceList;
						audioService.playerType = 3;
						audioService.setAutoPlay(isCachingEnabled());
						isCachingEnabled();
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if(adapter != null)
							adapter.setPlaylist(serviceList);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(isCachingEnabled());
				}
				isCachingEnabled();
				// Autoplay only interrupts nothing. For example, with autoPlayTrack 2 and the
				// service playing another list, neither isStopped nor isPaused is true, so nothing
				// plays but the request is still cleared. A paused service on a different list
				// does switch to track 2.
				if(autoPlayTrack >= 0)
				{
					boolean haveSamePlaylist = playlist.matches(audioService.getPlaylist());
					if(audioService.isStopped() || (audioService.isPaused() && !haveSamePlaylist))
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
					// Returning here also leaves autoPlayPending cleared, so an explicit track
					// wins over the start-from-zero request.
					return;
				}
				if(autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the bound flag is cleared; audioService keeps its last reference until
			// onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * On connection, the service is switched to the shared cache file, this screen's own cache
	 * file is merged in and deleted, and syncCache then refreshes the row states now that the
	 * cache service is available.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache(CACHE_FILENAME);
			syncCache();
			isCachingEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// Losing the service drops the cache session, and later uses of audioCacheService are
			// expected to be re-established by the next binding.
			cacheSource = null;
			isCachingEnabled();
		}
	};

	// Toggles the elapsed time label on and off while paused
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			// The time view is looked up lazily by setTimeText, so ticks before that lookup do
			// nothing.
			if(currentTimeView == null)
				return;
			if(labelVisible)
				currentTimeView.setVisibility(View.VISIBLE);
			else
				currentTimeView.setVisibility(View.INVISIBLE);
			labelVisible = !labelVisible;
		}
	});

	/**
	 * Refreshes the seek bar and the time label, then re-posts itself every 1000 ms while the
	 * service reports playing, so the chain ends on its own once playback stops. A position of -1
	 * shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if(audioService != null)
			{
				if(seekBar != null)
				{
					int seekPosition = audioService.getPosition();
					if(seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					// If still playing, rerun once per second
					if(audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
					// The seek-bar branch ends here, so the time-only branch below runs only when
					// no seek bar has been found.
					return;
				}
				isLiveStream();
				int seekPosition = audioService.getPosition();
				if(seekPosition != -1)
					setTimeText(TimeFormatter.format(seekPosition));
				else
					setTimeText("0:00");
				// If still playing, rerun once per second
				if(audioService.isPlaying())
					currentTimeView.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Acts only when the service is playing this playlist. It refreshes the title, time and
	 * buttons, and restarts the one-second progress chain.
	 */
	private void updatePlaybackUi()
	{
		if(audioService != null && isPlayingThisPlaylist())
		{
			if(audioService.hasTrack())
			{
				// A null title view means the title is stale, either on first use or after
				// playTrack or onStop dropped the reference. setTrackTitle both sets the text and
				// caches the view.
				if(trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				final int seekPosition = audioService.getPosition();
				setTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");
				if(audioService.isPlaying() && currentTimeView != null)
				{
					// Removing the pending runnable before posting keeps a single one-second chain
					// even when this method is called repeatedly.
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
				setTimeText("0:00");
			updateControls(audioService.isPlaying());
		}
	}

	/**
	 * Starts the manager's SAVE action. The playlist travels through a static field rather than
	 * the intent, so it must be set before startService.
	 */
	private void savePlaylistToFile()
	{
		Intent intent =
				new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.SAVE", null, this,
						   Shoutcastradio_1608837645_b70af02034_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1608837645_b70af02034_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds share text from an item. For example, title "Song", album "A", no artist and year
	 * "1999" give "Song (A, 1999)". A remote item gets a space and its URI appended. Without a
	 * title only the URI is used, and with neither the result is "" (not wrapped in listening_to).
	 */
	private String describeItem(final AudioItem item)
	{
		String message = "";
		if(item != null)
		{
			String itemTitle = item.title;
			if(itemTitle != null && itemTitle.length() > 0)
			{
				String itemAlbum = item.album;
				String itemArtist = item.artist;
				String itemYear = item.year;
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;
				if(hasAlbum || hasArtist || hasYear)
				{
					itemTitle += " (";
					if(hasAlbum)
					{
						itemTitle += itemAlbum;
						if(hasArtist)
							itemTitle += ", " + itemArtist;
						if(hasYear)
							itemTitle += ", " + itemYear;
					}
					else
					{
						// Without an album, the artist and year are joined, as in "Song (B,
						// 2001)"; with only a year the result is "Song (2001)".
						if(hasArtist)
						{
							itemTitle += itemArtist;
							if(hasYear)
								itemTitle += ", " + itemYear;
						}
						else
						{
							if(hasYear)
								itemTitle += itemYear;
						}
					}
					itemTitle += ")";
				}
				message = item.isRemote() ? (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + item.uri : itemTitle;
			}
			else
			{
				String itemUrl = item.uri;
				if(itemUrl != null && itemUrl.length() > 0)
					message = item.uri;
			}
		}
		return message.length() > 0 ? getString(R.string.listening_to, message) : "";
	}

	/**
	 * The age limit is in milliseconds. The outcome comes back as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist from the resources
	 * instead.
	 */
	private void loadPlaylist(long loadMaxAge)
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608837645_b70af02034_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", loadMaxAge);
		startService(intent);
	}

	/**
	 * Clears the request state first, so a later onSaveInstanceState does not record a finished
	 * request. The dialog switch is then posted to the main thread, because the result callback
	 * may arrive elsewhere.
	 */
	private void showTrackInfo(final AudioItem trackItem, final ShoutcastInfo response)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if(handler != null)
		{
			handler.post(
					 new Runnable()
					 {
						 @Override
						 public final void run()
						 {
							 // The progress dialog is removed rather than dismissed, so showing it
							 // again creates it afresh.
							 removeDialog(3);
							 setTrackInfo(trackItem, response);
							 trackInfoScrollY = 0;
							 showingTrackInfo = true;
							 showDialog(2);
							 isNewHtml(trackItem.uri);
						 }
					 }
			);
		}
	}

	/**
	 * Applies the mode to this activity's list and to the service's list (often the same object),
	 * then commits it synchronously. The menu paths pass null text and so show no toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
	{
		if(playlist != null)
			playlist.shuffleMode = mode;
		Playlist playlistFromService = null;
		if(audioService != null)
			playlistFromService = audioService.getPlaylist();
		if(playlistFromService != null)
			playlistFromService.shuffleMode = mode;
		SharedPreferences preferences = getPrefs();
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString(PLAYLIST_MODE_PREF_NAME, mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Same pattern as setShuffleMode, except that the service takes the mode through
	 * setRepeatMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
	{
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences preferences = getPrefs();
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString(REPEAT_MODE_PREF_NAME, mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	// Fills the fields shown by the track info dialog
	private void setTrackInfo(AudioItem item, ShoutcastInfo info)
	{
		String shoutcast;
		// Only a real result fills in Shoutcast details; a null or the shared empty instance
		// leaves the item's own title and no details. For example, a song title "X" gives the item
		// title, two line separators and "X", and a non-zero status picks the online text.
		if(info != null && info != ShoutcastInfo.empty())
		{
			String lineSep = System.getProperty("line.separator");
			trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSep + lineSep + info.getSongTitle() : item.title;
			shoutcast =
					getString(info.status != 0 ? R.string.metadata_status_online :
							  R.string.metadata_status_offline) + lineSep +
					getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSep +
					getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSep +
					getString(R.string.metadata_max_listeners, info.maxListeners) + lineSep +
					getString(R.string.metadata_bitrate, info.bitrate);
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		// Streams give no artist, album or year, so those fields are blanked and onPrepareDialog
		// hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		// OK and Cancel share one listener, which tells them apart through the which argument; a
		// back-press cancel goes to the separate cancel listener.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	private void updateControls(boolean playing)
	{
		// Pause is shown only while playback is running on this playlist; playback of another list
		// shows Play here.
		boolean showPause = playing && isPlayingThisPlaylist();
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
		{
			if(showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
		{
			if(showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A null URL never counts as new. A URL equal to the last failed one makes the info path skip
	 * the network query.
	 */
	private boolean isNewHtml(String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Records the request first so that later callbacks know the track. Without storage
	 * permission, it shows a rationale dialog or asks the system directly, using the permission
	 * code as the request code. With permission, it maps the code to a sound type, acts at once
	 * and clears the pending state.
	 */
	private void requestStorageForSound(int permissionType, int trackIndex)
	{
		pendingPermissionType = permissionType;
		pendingTrackIndex = trackIndex;
		if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public final void onClick(DialogInterface dialog, int which)
									  {
										  switch(which)
										  {
											  case DialogInterface.BUTTON_POSITIVE:
												  // The request code is read from the field because
												  // the listener runs later; it holds the same value
												  // unless another request has replaced it in the
												  // meantime.
												  ActivityCompat.requestPermissions(
														  Shoutcastradio_1608837645_b70af02034.this,
														  new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
														  pendingPermissionType);
												  break;
											  case DialogInterface.BUTTON_NEGATIVE:
											  default:
											  {
												  pendingPermissionType = -1;
												  pendingTrackIndex = -1;
												  break;
											  }
										  }
									  }
								  },
								  new DialogInterface.OnCancelListener()
								  {
									  @Override
									  public final void onCancel(DialogInterface dialog)
									  {
										  pendingPermissionType = -1;
										  pendingTrackIndex = -1;
									  }
								  });
				return;
			}
			ActivityCompat.requestPermissions(
					this,
					new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
					permissionType);
			return;
		}
		// Translates permission codes to sound types: 1 to RINGTONE, 2 to NOTIFICATION, 3 to ALARM
		// (4). Any other code does nothing.
		switch(permissionType)
		{
			case RINGTONE_PERMISSION:
				setAsSound(trackIndex, RINGTONE);
				break;
			case NOTIFICATION_PERMISSION:
				setAsSound(trackIndex, NOTIFICATION);
				break;
			case ALARM_PERMISSION:
				setAsSound(trackIndex, ALARM);
				break;
			default:
				break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	// Brings the player's playlist in line with a newly loaded copy of this activity's playlist
	private void syncServicePlaylist(Playlist loadedPlaylist)
	{
		// Nothing happens without a service or a loaded list. When the service holds no list, the
		// loaded copy is handed over directly.
		if(audioService != null && loadedPlaylist != null)
		{
			Playlist list = audioService.getPlaylist();
			if(list != null)
			{
				Playlist.prepare();
				// When the service's list is a different instance from ours, the current track is
				// carried over only if it belongs to the same playlist. Another playlist returns
				// early and leaves the service untouched.
				if(!list.isEqualTo(playlist))
				{
					if(!list.matches(loadedPlaylist))
						return;
					// The service list's own index is trusted only if its item is the one being
					// played. For example, index 4 holding a different item than the current one
					// falls back to searching the loaded copy, first by item and then by URI;
					// finding it at 2 makes 2 current.
					int trackIndex = list.getCurrentIndex();
					if(trackIndex == -1 ||
							!AudioItem.areSame(list.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem matchItem = audioService.getCurrentItem();
						if(matchItem != null)
						{
							trackIndex = loadedPlaylist.indexOf(matchItem);
							if(trackIndex == -1)
								trackIndex = loadedPlaylist.indexOfUri(matchItem.uri);
						}
						else
							trackIndex = -1;
					}
					if(loadedPlaylist.isValidIndex(trackIndex))
						loadedPlaylist.setCurrentIndex(trackIndex);
				}
				// The loaded copy takes over the service's playback state, so rows and controls
				// show the real state after the swap.
				loadedPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.playerType = 3;
		}
	}

	protected void showToast(String text)
	{
		if(text != null && text.length() > 0)
		{
			// The toast is created with empty text and filled in afterwards, so one object serves
			// every message.
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void applyThemeColors(int foregroundColor)
	{
		// -1 means derive the colour from the toolbar theme's primary colour. If the theme
		// attribute is missing, toolbarColor keeps its previous value.
		if(foregroundColor == -1)
		{
			int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(attr != 0)
			{
				foregroundColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, attr));
				toolbarColor = foregroundColor;
			}
		}
		else
			toolbarColor = foregroundColor;

		// The accent starts as the toolbar colour and is replaced by the theme's accent when the
		// attribute exists; toolbarColor is passed as the second argument of getAccentColor.
		accentColor = toolbarColor;
		int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(attr != 0)
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attr), toolbarColor);

		// Only the control icons and labels are tinted, using SRC_IN so that each icon keeps its
		// shape and takes the single colour.
		ImageView playView = (ImageView) findViewById(R.id.play);
		if(playView != null)
			playView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if(pauseView != null)
			pauseView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if(titleView != null)
			titleView.setTextColor(toolbarColor);
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if(timeView != null)
			timeView.setTextColor(toolbarColor);
		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if(stopView != null)
			stopView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Stores the request, then asks for confirmation before opening the system write-settings
	 * screen. The answer arrives in onActivityResult under WRITE_SETTINGS_PERMISSION, which
	 * continues with the storage step.
	 */
	private void requestWriteSettingsForSound(int specificPermissionCode, int trackIndex)
	{
		pendingPermissionType = specificPermissionCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
						  new DialogInterface.OnClickListener()
						  {
							  @Override
							  public final void onClick(DialogInterface dialog, int which)
							  {
								  switch(which)
								  {
									  case DialogInterface.BUTTON_POSITIVE:
									  {
										  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
										  intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
										  // The result code is checked in onActivityResult against
										  // WRITE_SETTINGS_PERMISSION, and the actual grant is
										  // read afresh there.
										  startActivityForResult(intent, WRITE_SETTINGS_PERMISSION);
										  break;
									  }
									  case DialogInterface.BUTTON_NEGATIVE:
									  default:
									  {
										  pendingPermissionType = -1;
										  pendingTrackIndex = -1;
										  break;
									  }
								  }
							  }
						  },
						  new DialogInterface.OnCancelListener()
						  {
							  @Override
							  public final void onCancel(DialogInterface dialog)
							  {
								  pendingPermissionType = -1;
								  pendingTrackIndex = -1;
							  }
						  });
	}

	private void setTimeText(String timeText)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if(currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * Marks the track as current, hands the list to the service and starts its play action with
	 * the index. startService runs before any bind, so playback does not depend on the binding.
	 * Nothing happens if the adapter has no item at that index or the service is missing.
	 */
	private void playTrack(int trackIndex)
	{
		if(playlist != null)
			playlist.setCurrentIndex(trackIndex);
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if(adapter != null)
			audioItem = adapter.getItem(trackIndex);
		if(audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),
									   null, this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Dropping the cached title view makes the next updatePlaybackUi fetch the now-playing
			// text again.
			trackTitleView = null;
			// When not bound, a new bind is made and this returns; the connection callback then
			// refreshes the controls.
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Checks, in order, external storage, the playlist, a valid index and an item. Live streams
	 * are refused, and ringtones are refused on devices without a phone. Only then does it start
	 * SetRingtoneService with the item, folder and type; the outcome is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int trackIndex, int type)
	{
		if(isStorageMounted())
		{
			Intent intent;
			if(playlist != null)
			{
				AudioItem item = null;
				if(playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if(item != null)
				{
					if(item.type.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if(!hasPhone() && type == RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundName(type)),
						   Toast.LENGTH_LONG).show();
	}

	protected void setTrackTitle(String titleText)
	{
		this.statusText = titleText;
		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(titleText);
	}

	private String getSoundName(int type)
	{
		switch(type)
		{
			case RINGTONE:
				return getString(R.string.ringtone);
			case NOTIFICATION:
				return getString(R.string.notification_sound);
			case ALARM:
				return getString(R.string.alarm_sound);
			// Only 1, 2 and 4 are valid, so passing the permission code 3 instead of ALARM throws
			// here.
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Fixed answers for this radio screen: it is not seekable, it is a live stream, it has
	 * now-playing text and it does not cache.
	 */
	private static boolean isSeekable()
	{
		return false;
	}

	private static boolean isLiveStream()
	{
		return true;
	}

	private static boolean hasNowPlayingText()
	{
		return true;
	}

	/**
	 * Because this is false, every setAutoPlay(isCachingEnabled()) call turns autoplay off on the
	 * service.
	 */
	private static boolean isCachingEnabled()
	{
		return false;
	}

	/**
	 * Loaded and expanded playlists take this value, so their repeat mode starts at OFF when they
	 * arrive.
	 */
	private static Playlist.RepeatMode getDefaultRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Leaves the label visible afterwards, so stopping mid-blink never leaves the time hidden.
	 */
	private void stopBlinking()
	{
		if(blinkHelper != null && currentTimeView != null)
		{
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Evaluates to "radio_event".
	 */
	private static String getEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Builds an empty playlist shell with the name, modes and owner class, and publishes it
	 * through the manager's static field. It then starts EXPAND with the resource array ids and
	 * asks for a save afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, and both stop
	 * the spinner started below.
	 */
	private void expandPlaylist()
	{
		Intent intent =
				new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.action.EXPAND", null,
						   getApplicationContext(), Shoutcastradio_1608837645_b70af02034_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608837645_b70af02034/radio_playlist_125";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1608837645_b70af02034_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837645_b70af02034_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837645_b70af02034_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837645_b70af02034_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837645_b70af02034_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshSpin();
	}

	/**
	 * Looks up the seek bar if needed and puts both it and the label back to the start.
	 */
	private void resetProgress()
	{
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/**
	 * Reuses the existing adapter when there is one and restores the saved scroll position. It
	 * then starts a cache sync and performs any pending autoplay. Autoplay needs both the playlist
	 * and the service, so whichever of this method and onServiceConnected runs second carries it
	 * out.
	 */
	private void setupAdapter()
	{
		if(recyclerView == null)
			return;
		// Set a new adapter only if necessary so that the same adapter may be maintained
		if(recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608837645_b70af02034));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if(adapter != null)
				adapter.setPlaylist(playlist);
		}
		// Scrolls to the row that savePlaylistState recorded in onPause.
		restoreScroll();
		syncCache();
		if(playlist != null && audioService != null)
		{
			// A specific track takes priority over the start-from-zero request. Either one plays
			// only when the service is stopped, or paused on another list.
			if(this.autoPlayTrack >= 0)
			{
				boolean haveSamePlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() ||
								  (audioService.isPaused() && !haveSamePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else if(autoPlayPending)
			{
				boolean haveSamePlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() ||
						  (audioService.isPaused() && !haveSamePlaylist))
					playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	private void syncCache()
	{
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if(cacheTask != null)
			cacheTask.cancel(true);
		// An AsyncTask can run only once, so each sync needs a new task, and its activity is set
		// before execute so the background work can reach it.
		cacheTask = new CacheSyncTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	private SharedPreferences getPrefs()
	{
		return getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
	}

	/**
	 * Takes the mode from this playlist, else from the service, else SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		Playlist.ShuffleMode mementoMode = null;
		if(mementoMode == null)
		{
			if(playlist != null)
				mementoMode = playlist.shuffleMode;
			else if(audioService != null)
				mementoMode = audioService.getShuffleMode();
			else
				mementoMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mementoMode;
	}

	private void startBlinking()
	{
		if(blinkHelper != null)
			blinkHelper.start();
	}

	private void restoreScroll()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if(preferences != null)
		{
			// With nothing saved, this scrolls to the top row.
			int listItemIndex = preferences.getInt(LIST_INDEX_PREF_NAME, 0);
			if(layoutManager != null)
				layoutManager.scrollToPosition(listItemIndex);
		}
	}

	private void savePlaylistState()
	{
		if(layoutManager != null)
		{
			// NO_POSITION, as with an empty list or no fully visible row, is stored as 0. Nothing
			// is saved before the layout manager exists.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if(preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if(editor != null)
				{
					editor.putInt(LIST_INDEX_PREF_NAME, listIndex);
					if(playlist != null)
					{
						editor.putString(PLAYLIST_ID_PREF_NAME, playlist.playbackState.name());
						editor.putInt(CURRENT_TRACK_PREF_NAME, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Uses matches rather than identity, so a loaded copy of the service's playlist still counts
	 * as this playlist.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Before Android M there is no runtime write-settings check, so this returns true.
	 */
	private boolean canWriteSettings()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh item's action view when the menu exists. Otherwise it remembers the
	 * request, and onCreateOptionsMenu calls this method again.
	 */
	private void startRefreshSpin()
	{
		boolean pending;
		if(refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else
			pending = true;
		startProgressWhenReady = pending;
	}

	/**
	 * Also clears any deferred start, so a menu created later does not spin.
	 */
	private void stopRefreshSpin()
	{
		if(refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

	@Override
	public final void onTrackClick(int position)
	{
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if(position < 0)
			return;
		playTrack(position);
		getEventName();
		getString(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);
	}

	@Override
	protected final void applyColors(int backgroundColor, int textColor)
	{
		// A background of -1 keeps the current colour. The text colour is passed on, where -1
		// means derive it from the theme.
		if(backgroundColor != -1)
		{
			musicControlsColor = backgroundColor;
			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if(controlsLayout != null)
				controlsLayout.setBackgroundColor(musicControlsColor);
		}
		applyThemeColors(textColor);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, final int position)
	{
		// The item id is the position and the group id is the action, which onContextItemSelected
		// decodes. An invalid position leaves the menu empty.
		if(playlist != null && playlist.isValidIndex(position))
		{
			final AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Ringtone, notification, alarm and share entries each depend on their flag, and the
			// ringtone entry also requires a phone.
			if(ringtoneAllowed && hasPhone())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if(notificationAllowed)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmAllowed)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareAllowed)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType()
	{
		return "Radio";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);
	}

	@Override
	protected final boolean checkAccess()
	{
		// Delegates to the shared static checker with the argument "none".
		return activityHelper.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void refreshAds()
	{
		super.refreshAds();
		// After the superclass refresh, the content ad in contentAdLayout is reloaded as well.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result code is not used; canWriteSettings reads the actual grant. If the permission
		// is still missing, the pending request is dropped.
		if(requestCode == WRITE_SETTINGS_PERMISSION)
		{
			if(canWriteSettings())
			{
				// With the permission granted, the flow continues with the storage step for the
				// remembered sound and track.
				if(pendingPermissionType != -1 && pendingTrackIndex != -1)
					requestStorageForSound(pendingPermissionType, pendingTrackIndex);
			}
			else
			{
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if(view == null)
			return;
		int id = view.getId();
		// Play hands this playlist to the service and plays its current index, or 0 without a
		// playlist. Pause and stop send only actions, whichever list the service holds.
		if(id == R.id.play)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent);
				getEventName();
				getString(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);
			}
		}
		else if(id == R.id.pause)
		{
			if(audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		}
		else if(id == R.id.stop)
		{
			if(audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
		else if(id == R.id.prev)
		{
			// When the service plays this list, previous and next go to the service. Otherwise
			// only this list's current index moves and the rows are redrawn, with no audio.
			if(isPlayingThisPlaylist())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else if(playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if(id == R.id.next)
		{
			if(isPlayingThisPlaylist())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else if(playlist != null)
			{
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if(id == R.id.indicator_shuffle)
		{
			// Toggles between SEQUENTIAL and SHUFFLE, with a toast for each.
			if(getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if(id == R.id.indicator_repeat)
		{
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF, with a toast at each step.
			Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch(repeatMode)
			{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The item id is the track position; -1 is handed to the superclass. The group ids are those
	 * set in onCreateTrackContextMenu plus the download and playback groups 11 to 19.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = item.getItemId();
		if(position == -1)
			return super.onContextItemSelected(item);
		int groupId = item.getGroupId();
		if(groupId == 6)
		{
			if(playlist != null)
			{
				AudioItem audioItem = playlist.getItem(position);
				if(audioItem != null)
				{
					trackInfoItem = audioItem;
					// Showing progress dialog 3 triggers onPrepareDialog, which reads
					// trackInfoItem and starts the fetch.
					showDialog(3);
				}
			}
			return true;
		}
		Intent intent;
		switch(groupId)
		{
			// Groups 1 to 3 ask for write-settings access first when it is missing, then for
			// storage, and finally set the sound.
			case 1:
			{
				if(ringtoneAllowed)
				{
					if(canWriteSettings())
						requestStorageForSound(RINGTONE_PERMISSION, position);
					else
						requestWriteSettingsForSound(RINGTONE_PERMISSION, position);
				}
				break;
			}
			case 2:
			{
				if(notificationAllowed)
				{
					if(canWriteSettings())
						requestStorageForSound(NOTIFICATION_PERMISSION, position);
					else
						requestWriteSettingsForSound(NOTIFICATION_PERMISSION, position);
				}
				break;
			}
			case 3:
			{
				if(alarmAllowed)
				{
					if(canWriteSettings())
						requestStorageForSound(ALARM_PERMISSION, position);
					else
						requestWriteSettingsForSound(ALARM_PERMISSION, position);
				}
				break;
			}
			case 4:
			{
				if(shareAllowed)
				{
					intent = null;
					if(playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null)
						{
							String message = describeItem(audioItem);
							// An item that yields no text falls back to sharing the app name.
							if(message.length() == 0)
								message = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
										   Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null)
						startActivity(intent);
				}
				break;
			}
			case 11:
			{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
					{
						// Download-then-play. The play request is wrapped in a PendingIntent that
						// the cache service fires after the download, with a second PendingIntent
						// to reload the saved playlist. Each uses its own code from
						// RequestCodes.next(), so neither replaces another pending intent.
						int requestCode = RequestCodes.next();
						Playlist playlist = this.playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null,
													   this, AudioService.class);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
						if(playlist != null)
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
											Shoutcastradio_1608837645_b70af02034_PlaylistManager.getActionPrefix());
						if(title != null && !title.isEmpty())
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);

						Intent loadIntent = Shoutcastradio_1608837645_b70af02034_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
											PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if(pendingIntent != null)
						{
							// With the cache service bound the download is queued directly;
							// otherwise the same request is started through the DOWNLOAD action.
							if(audioCacheService != null)
								audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
							else
							{
								intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
													null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);
						}
						else
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case 12:
			{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
					{
						// Download only: autoplay is false and no play intent is attached.
						if(audioCacheService == null)
						{
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
							startService(intent);
						}
						else
							audioCacheService.download(audioItem.uri);
					}
				}
				break;
			}
			case 13:
			{
				if(playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null)
						audioCacheService.cancelDownload(audioItem.uri);
				}
				break;
			}
			case 14:
			case 15:
			{
				playTrack(position);
				getEventName();
				getString(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);
				break;
			}
			case 16:	// Pause
			{
				if(audioService != null && playlist != null)
				{
					// Pause and stop act only on the row that is the current track of the list the
					// service is playing; other rows do nothing.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(),
											null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 17:	// Stop
			{
				if(audioService != null && playlist != null)
				{
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(),
											null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 18:	// Reset
			{
				boolean didReset = false;
				if(audioService != null && playlist != null)
				{
					// For the current track, both the player's position and the cached progress go
					// back to 0. For other rows only the cached progress is reset, which needs the
					// cache service. The rows are redrawn only if something was reset.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if(audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(position), 0);
						didReset = true;
					}
					else
					{
						if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
							didReset = true;
						}
					}
					if(didReset)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19:
			{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null)
					{
						if(audioCacheService == null)
						{
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
												getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
						else
							audioCacheService.deleteCachedFile(audioItem.uri);
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Inflates the controls and wires the buttons, then sets up the list and restores saved state.
	 * The playlist is then either built at once or requested from the manager. Volume keys are
	 * tied to the music stream, and theme colours are applied.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);

		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if(controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated root with the id it has in its layout.
			controlStub.setInflatedId(View.NO_ID);
			View view = controlStub.inflate();
			if(view == null)
				controlStub.setVisibility(View.GONE);
		}
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if(themeId == -1)
			themeId = ThemeHelper.getThemeId(this);
		// A saved trackInfoItem means an info fetch was running. Dialog 3 is recreated by the
		// activity and onPrepareDialog restarts the fetch from this item.
		boolean haveTrackInfoTask = false;
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			haveTrackInfoTask = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			String savedStatusText = savedInstanceState.getString("StatusText");
			statusText = savedStatusText;
			if(statusText != null)
				setTrackTitle(savedStatusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// The autoplay extra is read only on first creation, so a rotation does not start the
		// track again.
		if(intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		// While the manager is not loading or expanding, an expandable playlist is loaded asynchronously
		// and arrives through PlaylistManagerReceiver. A fixed playlist is built at once from the
		// resource arrays.
		if(!Shoutcastradio_1608837645_b70af02034_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837645_b70af02034_track_types, R.array.Shoutcastradio_1608837645_b70af02034_track_files);
			if(playlistExpandable)
			{
				// Keeping needRefreshAction set makes the options menu keep its refresh item for
				// expandable playlists.
				needRefreshAction = true;
				// Reload a saved playlist only if it is less than a day old, unless track info is being restored
				loadPlaylist(showingTrackInfo || haveTrackInfoTask ? 0L : 86400000L);
			}
			else
			{
				// A fixed playlist is built synchronously from the four resource arrays and shown
				// at once, so no manager broadcast is involved.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1608837645_b70af02034/radio_playlist_125";
				Playlist.PlaylistExpander resourceExpander =
						expander.addTracks(this, R.array.Shoutcastradio_1608837645_b70af02034_track_files,
											   R.array.Shoutcastradio_1608837645_b70af02034_track_titles,
											   R.array.Shoutcastradio_1608837645_b70af02034_track_descriptions,
											   R.array.Shoutcastradio_1608837645_b70af02034_track_types);
				resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resourceExpander.shuffleMode = getPlaylistMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
				setupAdapter();
			}
		}
		else
		{
			// The manager is already busy and its result will arrive by broadcast. The expandable
			// flag is recomputed only on a fresh start, since the saved value is restored
			// otherwise.
			if(savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837645_b70af02034_track_types, R.array.Shoutcastradio_1608837645_b70af02034_track_files);
			if(Shoutcastradio_1608837645_b70af02034_PlaylistManager.isExpanding(this))
				startRefreshSpin();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// The display rotation is recorded once at creation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null)
			displayRotation = display.getRotation();

		// -1 makes the control colours come from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
			case 2:
			{
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog =
						new android.support.v7.app.AlertDialog.Builder(this)
								.setView(trackInfoView)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener()
										 {
											 @Override
											 public final void onClick(DialogInterface dialog, int which)
											 {
												 showingTrackInfo = false;
											 }
										 }
								)
								.setOnCancelListener(
										 new DialogInterface.OnCancelListener()
										 {
											 @Override
											 public final void onCancel(DialogInterface dialog)
											 {
												 showingTrackInfo = false;
											 }
										 }
								)
								.create();
				break;
			}
			case 3:
			{
				// An indeterminate progress dialog. Cancelling it stops the running task and
				// removes the dialog, so nothing is restored or shown once the fetch ends.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
							   new DialogInterface.OnCancelListener()
							   {
								   @Override
								   public final void onCancel(DialogInterface dialog)
								   {
									   if(trackInfoTask != null)
									   {
										   trackInfoTask.cancel(true);
										   trackInfoTask = null;
										   trackInfoItem = null;
										   removeDialog(3);
									   }
								   }
							   }
				);
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is forced into the action bar with its icon when visible, and removed
		// otherwise.
		if(shareMenuVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if(item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		// The refresh item is kept only for expandable playlists, and a spin that was requested
		// before the menu existed starts here.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady)
				startRefreshSpin();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	/**
	 * Cancels any info fetch and drops the service reference; unbinding has already happened in
	 * onStop.
	 */
	@Override
	public void onDestroy()
	{
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consume;
		Intent intent;
		Playlist.ShuffleMode mode;
		Playlist.RepeatMode repeatMode;
		switch(item.getItemId())
		{
			// No current-track navigation is offered on this screen, so this item only shows a
			// toast.
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consume = true;
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved before the list is rebuilt by the expansion.
				savePlaylistState();
				expandPlaylist();
				getEventName();
				getString(R.string.Shoutcastradio_1608837645_b70af02034_activity_title);
				consume = true;
				break;
			}
			case R.id.repeat_mode_all:
			{
				if(playlist != null)
				{
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					consume = true;
				}
				else
					consume = false;
				break;
			}
			case R.id.repeat_mode_off:
			{
				if(playlist != null)
				{
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					consume = true;
				}
				else
					consume = false;
				break;
			}
			case R.id.repeat_mode_single:
			{
				if(playlist != null)
				{
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					consume = true;
				}
				else
					consume = false;
				break;
			}
			case R.id.share:
			{
				String titleText, shareText = "";
				// Prefers the service's now-playing text, skipping the no_track placeholder, and
				// appends the URI of a remote item. Without a track it describes this list's
				// current item, and as a last resort it shares the app name.
				if(audioService != null && audioService.hasTrack())
				{
					titleText = audioService.getNowPlayingText();
					if(titleText != null && titleText.length() > 0
							&& !titleText.equals(getString(R.string.no_track)))
						shareText = getString(R.string.listening_to, titleText);
					AudioItem playingItem = audioService.getCurrentItem();
					if(playingItem != null && playingItem.isRemote())
					{
						if(shareText.length() > 0)
							shareText += " ";
						shareText += playingItem.uri;
					}
				}
				else if(playlist != null && playlist.getCurrentIndex() != -1)
				{
					shareText = describeItem(playlist.getCurrentItem());
				}
				if(shareText.length() == 0)
					shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				consume = true;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				mode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(mode, null);
				// The shuffle items return false, so the superclass also receives them after the
				// mode is set.
				consume = false;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				mode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(mode, null);
				consume = false;
				break;
			}
			case R.id.stop:
			{
				if(audioService != null)
					startService(new Intent(audioService.getStopAction(),
											null, this, audioService.getClass()));
				consume = true;
				break;
			}
			default:
			{
				consume = false;
				break;
			}
		}
		return consume || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and playback state on every pause, so restoreScroll has a recent
	 * position.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		savePlaylistState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch(id)
		{
			case 2:
			{
				// Each section's heading, rule and value are shown together when its text is
				// non-empty and hidden together otherwise.
				if(showingTrackInfo && trackInfoView != null)
				{
					TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
					if(trackTitle != null)
						trackTitle.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
											   trackInfoTitle : getString(R.string.track_has_no_title));

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistValue = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if(artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if(artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if(artistValue != null)
						{
							artistValue.setText(trackInfoArtist);
							artistValue.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if(artistLine != null)
							artistLine.setVisibility(View.GONE);
						if(artistValue != null)
							artistValue.setVisibility(View.GONE);
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumValue = (TextView) trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if(albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if(albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if(albumValue != null)
						{
							albumValue.setText(trackInfoAlbum);
							albumValue.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if(albumLine != null)
							albumLine.setVisibility(View.GONE);
						if(albumValue != null)
							albumValue.setVisibility(View.GONE);
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearValue = (TextView) trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if(yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if(yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if(yearValue != null)
						{
							yearValue.setText(trackInfoYear);
							yearValue.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if(yearLine != null)
							yearLine.setVisibility(View.GONE);
						if(yearValue != null)
							yearValue.setVisibility(View.GONE);
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastValue = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if(shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if(shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if(shoutcastValue != null)
						{
							shoutcastValue.setText(trackInfoShoutcast);
							shoutcastValue.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if(shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if(shoutcastValue != null)
							shoutcastValue.setVisibility(View.GONE);
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionValue = (TextView) trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if(descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if(descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if(descriptionValue != null)
						{
							descriptionValue.setText(trackInfoDescription);
							descriptionValue.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							// The scroll is posted so that it runs after the new text has been
							// laid out; scrolling earlier would be clamped to the old content
							// height.
							if(scrollView != null)
								scrollView.post(
										 new Runnable()
										 {
											 @Override
											 public final void run()
											 {
												 scrollView.scrollTo(0, trackInfoScrollY);
											 }
										 }
								);
						}
					}
					else
					{
						if(descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if(descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if(descriptionValue != null)
							descriptionValue.setVisibility(View.GONE);
					}
				}
				break;
			}
			case 3:
			{
				// Live items query the stream, unless the URI failed last time. Other items read
				// tags through AssetInfoTask for assets or RemoteInfoTask for everything else.
				// Every path ends by posting dialog 2, or by removing dialog 3 when no item is
				// set.
				final AudioItem item = trackInfoItem;
				if(item != null)
				{
					if(item.type.isLive())
					{
						if(isNewHtml(item.uri))
						{
							trackInfoItem = item;
							StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.ResultListener()
																	 {
																		 @Override
																		 public void onResult(ShoutcastInfo info)
																		 {
																			 showTrackInfo(item, info);
																		 }

																		 @Override
																		 public void onError(String uri, int code)
																		 {
																			 // The task follows an error with onResult(ShoutcastInfo.empty()).
																			 if(code == -3 || code == -1)
																				 lastBadHtml = uri;
																		 }
																	 }
									   );
							trackInfoTask = task;
							task.execute(new String[]{item.uri});
						}
						else
							showTrackInfo(item, ShoutcastInfo.empty());
						break;
					}
					trackInfoItem = item;
					TrackInfoCallback listener = new TrackInfoCallback()
					{
						@Override
						public void onTrackInfo(TrackInfo info)
						{
							// A null info (the file could not be read) leaves the item's own title and description.
							final String title = (info != null) ? info.title : null;
							// Artist, album and year may stay null, and onPrepareDialog then hides
							// their sections.
							final String album = (info != null) ? info.album : null;
							final String artist = (info != null) ? info.artist : null;
							final String year = (info != null) ? info.year : null;
							trackInfoTask = null;
							trackInfoItem = null;
							if(handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										// The tag results replace all dialog fields, leaving the
										// Shoutcast section empty.
										removeDialog(3);
										trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								});
							}
						}
					};
					if(item.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;
						try
						{
							String assetPath = item.uri;
							String basePath = playlist != null ? playlist.folder : null;
							// Asset paths are relative to the playlist folder. For example, folder
							// "audio" and uri "a.mp3" open "audio/a.mp3"; a null or empty folder
							// uses the uri alone.
							String path = basePath != null && !"".equals(basePath) ? basePath + "/" + assetPath : assetPath;
							assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						}
						catch(IOException e)
						{
							// If the asset cannot be opened, the dialog still appears, showing
							// only the item's own title and description.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if(handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(3);
										setTrackInfo(item, null);
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								});
							}
						}
						break;
					}
					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[]{item.uri});
				}
				else if(handler != null)
				{
					// Removal is posted so that it happens after this prepare call returns.
					handler.post(
					new Runnable()
					{
						@Override
						public final void run()
						{
							removeDialog(3);
						}
					}
					);
				}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case RINGTONE_PERMISSION:
				// An empty grantResults array, as when the request is interrupted, counts as a
				// denial.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					setAsSound(pendingTrackIndex, RINGTONE);
				break;
			case NOTIFICATION_PERMISSION:
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					setAsSound(pendingTrackIndex, NOTIFICATION);
				break;
			case ALARM_PERMISSION:
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					setAsSound(pendingTrackIndex, ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending request is cleared whatever the result, including codes handed to the
		// superclass.
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For expandable playlists this refreshes ads, re-expands an expanded playlist and reloads
		// a saved one up to a day old; other statuses do nothing.
		if(playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608837645_b70af02034_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if(status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a retained instance was requested; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Track info may still be being retrieved
		if(trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// saved state carries no offset and onCreate reads back 0.
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Binds the audio service once with the START action, binds the cache service, and
		// registers the three local receivers. updatePlaybackUi then runs in case the service is
		// already connected.
		preferredPlayer = PodcastPreferences.getPlayerType(this);
		if(!serviceBound)
		{
			if(!bindRequested)
			{
				bindRequested = true;

				Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if(!cacheBound)
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Register to receive audio service broadcasts
		if(audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Registration goes through LocalBroadcastManager, so only broadcasts sent inside this
			// app reach these receivers.
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null)
		{
			IntentFilter filter =
					new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null)
			{
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// An expandable playlist is saved on every stop, but not while the manager is already
		// saving or expanding it.
		if(playlistExpandable && !Shoutcastradio_1608837645_b70af02034_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylistToFile();
		}
		if(cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		stopBlinking();
		if(currentTimeView != null)
			currentTimeView.removeCallbacks(progressUpdater);
		// Unbinding whenever a bind was requested covers the case where the connection had not
		// arrived yet.
		if(serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if(audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped so the next start looks them up again and updatePlaybackUi
		// refreshes the title.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpin();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	// Intent receiver for ringtone, notification and alarm sound results
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Tells the success action apart from the error action it was registered for; neither
			// changes the screen here.
			String action = intent.getAction();
			if(!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
		}
	}

	// Intent receiver from PlaylistManager to get results of asynchronous playlist loading and expanding
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before the playlist is replaced. It is true when the service has no list
				// or holds one matching the current list, so the new list can follow it into the
				// service.
				boolean audioServicePlaying =
						audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode mementoRepeat = getDefaultRepeatMode();
				Playlist.ShuffleMode mementoShuffle = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608837645_b70af02034_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					// Repeat resets to the default OFF, while shuffle keeps the mode in effect
					// before the load.
					playlist.repeatMode = mementoRepeat;
					playlist.shuffleMode = mementoShuffle;
					syncServicePlaylist(playlist);
					setupAdapter();
					// The loaded copy is written straight back to the playlist file.
					savePlaylistToFile();
					if(audioServicePlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isSeekable();
					isLiveStream();
					updatePlaybackUi();
					if(audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused)
						startBlinking();
					isCachingEnabled();
				}
			}
			else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A missing or stale saved playlist falls back to expanding from the resources.
				expandPlaylist();
			}
			else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean audioServicePlaying =
						audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode mementoRepeat = getDefaultRepeatMode();
				Playlist.ShuffleMode mementoShuffle = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608837645_b70af02034_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = mementoRepeat;
					playlist.shuffleMode = mementoShuffle;
					syncServicePlaylist(playlist);
					setupAdapter();
					if(audioServicePlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isCachingEnabled();
				}
				// Expanded playlists are not saved here, since expandPlaylist asked the manager to
				// save after expanding.
				stopRefreshSpin();
			}
			else if(!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837645_b70af02034.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String errorStatus = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if(errorStatus != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus. Only ERROR_EXPANDING has an effect, stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
					switch(status)
					{
						case ERROR_EXPANDING:
						{
							stopRefreshSpin();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			isCachingEnabled();
		}
	}

	// Intent receiver from AudioService
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts about any other playlist are ignored, so this screen's controls follow
			// only its own list.
			if(!isPlayingThisPlaylist())
				return;
			if("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				switch(AudioService.PlaybackState.valueOf(stateName))
				{
					// Preparing shows the new title and the pause button, stops blinking and
					// resets the time before playback begins.
					case Preparing:
					{
						if(audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updateControls(true);
						stopBlinking();
						if(seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					}
					case Stopped:
					{
						resetProgress();
						updateControls(false);
						stopBlinking();
						// A real title is blanked on stop, while the no_track placeholder stays.
						if(statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					}
					// Playing refreshes the UI, which also restarts the one-second progress chain.
					case Playing:
					{
						isSeekable();
						isLiveStream();
						updatePlaybackUi();
						updateControls(true);
						stopBlinking();
						break;
					}
					case Paused:
					{
						updateControls(false);
						startBlinking();
						break;
					}
					default:
						break;
				}
				// Rows are redrawn after every state change so that each row shows its track's
				// current state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
			{
				if(seekBar != null)
				{
					// A broadcast without a position shows 0.
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					isLiveStream();
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				hasNowPlayingText();
				String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no_track string. A new text arriving while
				// the service is stopped and a real title is shown blanks the title instead.
				if(nowPlaying != null && nowPlaying.length() != 0)
				{
					if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
						statusText != null && !statusText.equals(getString(R.string.no_track)))
						nowPlaying = "";
				}
				else
					nowPlaying = getString(R.string.no_track);
				setTrackTitle(nowPlaying);
			}
			else if(!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
					&& "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
			{
				// Error messages replace the title; TRACK_CHANGED broadcasts change nothing here.
				String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if(message != null)
					setTrackTitle(message);
			}
		}
	}

	// Brings the cache state of the playlist items in line with the files and the player
	final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean>
	{
		/**
		 * Set before execute and read from the background thread.
		 */
		Shoutcastradio_1608837645_b70af02034 activity;

		@Override
		protected final Boolean doInBackground(Object... args)
		{
			boolean downloadedFlagChanged = false;
			Playlist currentPlaylist = activity.playlist;
			AudioService audioService = activity.audioService;
			// Without a playlist or a bound cache service, nothing is checked and the task reports
			// no change.
			if(currentPlaylist == null || activity.audioCacheService == null)
			{
				if(currentPlaylist != null)
				{
					AudioCacheService manager = activity.audioCacheService;
				}
				return downloadedFlagChanged;
			}

			// With SD caching off, no downloaded file counts as existing, so pinned items lose
			// their flag and downloaded ones go back to NONE.
			boolean saveDownloadedOnSdCard = CachePreferences.isCacheEnabled();
			boolean downloadingEnabled = CachePreferences.isAutoDownloadEnabled();

			if(audioService != null)
			{
				boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());
				// For another playlist, the playing item is the empty item. With samePlaylist
				// false, every row then skips the playback-state updates and PLAYING or STREAMING
				// rows become STOPPED, so no row counts as playing.
				AudioItem playingAudioItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
				for(int i = 0, count = currentPlaylist.size(); i < count && !isCancelled(); ++i)
				{
					AudioItem item = currentPlaylist.getItem(i);
					if(item == null)
						continue;
					String key = item.uri;
					boolean playingAudio = item.isSameAs(playingAudioItem);
					if(activity.audioCacheService.isDownloaded(key))
					{
						CacheItem cachedItem = activity.audioCacheService.getItem(key);
						// Pinned items keep their flag only while their file exists. Unpinned
						// DOWNLOADED items gain the flag if the file exists, and otherwise return
						// to NONE.
						if(cachedItem.pinned)
						{
							boolean downloadedFileExists = saveDownloadedOnSdCard && activity.audioCacheService != null &&
														   cachedItem.fileName != null && cachedItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cachedItem.fileName))).exists();
							if(!downloadedFileExists)
							{
								activity.audioCacheService.setItemFlag(key, false);
								downloadedFlagChanged = true;
							}
						}
						else if(cachedItem.state == CacheItem.CacheState.DOWNLOADED)
						{
							boolean downloadedFileExists = saveDownloadedOnSdCard && activity.audioCacheService != null &&
														   cachedItem.fileName != null && cachedItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cachedItem.fileName))).exists();
							if(downloadedFileExists)
								activity.audioCacheService.setItemFlag(key, true);
							else
								activity.audioCacheService.setItemStatus(key, CacheItem.CacheState.NONE);
							downloadedFlagChanged = true;
						}
						CacheItem.CacheState status = cachedItem.state;
						// Queued items are downloaded only with auto-download on. Rows still
						// marked PLAYING or STREAMING that are not the playing item become
						// STOPPED.
						if(downloadingEnabled && status == CacheItem.CacheState.QUEUED)
						{
							if(item.isDownloadable() && !item.type.isLive())
								activity.audioCacheService.download(item.uri);
						}
						else if(status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
						{
							if(!samePlaylist || !playingAudio)
							{
								activity.audioCacheService.setItemStatus(key, CacheItem.CacheState.STOPPED);
								downloadedFlagChanged = true;
							}
						}
					}
					// Only the playing row of this playlist continues, and it is marked STREAMING,
					// PLAYING or PAUSED from the service.
					if(!samePlaylist || !playingAudio)
						continue;
					if(audioService.isPlaying())
					{
						if(audioService.isStreaming())
							activity.audioCacheService.setItemStatus(key, CacheItem.CacheState.STREAMING);
						else
							activity.audioCacheService.setItemStatus(key, CacheItem.CacheState.PLAYING);
						downloadedFlagChanged = true;
					}
					else
					{
						if(audioService.isPaused())
						{
							activity.audioCacheService.setItemStatus(key, CacheItem.CacheState.PAUSED);
							downloadedFlagChanged = true;
						}
					}
				}
			}
			else
			{
				// Without the audio service, only the file checks run, and rows whose files are
				// intact count as unchanged.
				for(int i = 0, count = currentPlaylist.size(); i < count && !isCancelled(); ++i)
				{
					AudioItem item = currentPlaylist.getItem(i);
					if(item == null)
						continue;
					String key = item.uri;
					if(activity.audioCacheService.isDownloaded(key))
					{
						CacheItem cachedItem = activity.audioCacheService.getItem(key);
						if(cachedItem.pinned)
						{
							boolean downloadedFileExists = saveDownloadedOnSdCard && activity.audioCacheService != null &&
														   cachedItem.fileName != null && cachedItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cachedItem.fileName))).exists();
							if(!downloadedFileExists)
								activity.audioCacheService.setItemFlag(key, false);
							else
								continue;
						}
						else if(cachedItem.state == CacheItem.CacheState.DOWNLOADED)
						{
							boolean downloadedFileExists = saveDownloadedOnSdCard && activity.audioCacheService != null &&
														   cachedItem.fileName != null && cachedItem.fileName.length() > 0 && (new File(activity.audioCacheService.getFilePath(cachedItem.fileName))).exists();
							if(downloadedFileExists)
								activity.audioCacheService.setItemFlag(key, true);
							else
								activity.audioCacheService.setItemStatus(key, CacheItem.CacheState.NONE);
						}
						else
							continue;
						downloadedFlagChanged = true;
					}
				}
			}
			return downloadedFlagChanged;
		}

		@Override
		protected final void onCancelled() {}

		@Override
		protected final void onPostExecute(Boolean isUpdated)
		{
			// The rows are redrawn only for a finished sync that changed something and only while
			// the list still exists.
			if(!isCancelled() && isUpdated && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
