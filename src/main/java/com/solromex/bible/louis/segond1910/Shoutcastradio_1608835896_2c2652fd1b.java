/*
 * Shows a radio station playlist in a RecyclerView with play, pause and stop controls, and drives
 * playback through a bound AudioService and cached files through a bound AudioCacheService. The
 * list is either built at once from four resource arrays or, when those arrays make it expandable,
 * loaded or expanded by the playlist manager service, whose local broadcasts
 * PlaylistManagerReceiver turns into a new `playlist`. onStart binds both services and registers
 * the receivers, and onStop saves, unbinds and unregisters them, so every path that uses
 * `audioService` or `audioCacheService` checks it for null first. Context-menu groups carry the
 * track actions: ringtone setting behind write-settings and storage permission steps, sharing, a
 * track-info dialog, and cache download, delete and playback commands.
 */
package com.solromex.bible.louis.segond1910;

import android.Manifest;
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
import android.media.RingtoneManager;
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

public class Shoutcastradio_1608835896_2c2652fd1b extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	private static boolean enabled = true;
	/**
	 * Shared by all instances; checkAccess asks it with the key "none".
	 */
	private static AccessChecker accessChecker = new AccessChecker();
	/**
	 * Set by applyColors only when it receives a primary colour other than -1; it then paints the
	 * controls bar.
	 */
	private int backgroundColor;
	/**
	 * Text last put in the title view. It is saved as "StatusText" and compared with the no_track
	 * string to decide whether a stopped player should blank the title.
	 */
	private String trackTitle;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * Set from the return value of bindService in onStart and set again when the connection
	 * arrives. It is cleared on disconnect and in onStop, and it guards the unbind so the
	 * connection is released at most once per bind.
	 */
	private boolean cacheConnected;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Holds at most one reconciliation pass; syncCache cancels the previous pass before starting a
	 * new one.
	 */
	private CacheSyncTask cacheTask;

	/**
	 * Inflated by onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState
	 * to fill the fields and capture the scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo fields below hold what dialog 2 displays. They are filled by the lookup
	 * callbacks or setShoutcastTrackInfo and saved in the instance bundle, so a recreated activity
	 * can show the same dialog again.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info lookup is running behind progress dialog 3. A non-null value is saved as
	 * "GettingTrackInfo", and on recreation onCreate treats it as pending track info.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task. Cancelling progress dialog 3 or destroying the activity cancels it and
	 * drops the reference.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last stream whose lookup came back empty, or failed with code -1 or -3. isNewHtml
	 * compares against it so dialog 3 skips a repeat lookup for that uri. Declared volatile so a
	 * write from another thread is seen at once.
	 */
	volatile String lastHtml;

	private boolean playlistExpandable;
	/**
	 * When true, the first track starts once both the service and the list are ready (see
	 * onServiceConnected and refreshList), and the flag is then cleared.
	 */
	private boolean playPending;
	private boolean configurationRetained;

	protected RecyclerView trackList;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh action item, kept only while the options menu contains it. While it is null,
	 * spinner requests are remembered in startProgressPending instead of being shown.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressPending;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the list is
	 * expandable.
	 */
	private boolean refreshPending;

	/**
	 * True while dialog 2 should be visible. The dialog's OK and cancel handlers clear it, and the
	 * instance bundle carries it across recreation.
	 */
	boolean trackInfoShowing;

	private Playlist playlist;
	private CacheSession cacheSession;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper.getThemeId, and the share text
	 * passes it to getAppName as the fallback title.
	 */
	int requestedColor = -1;
	/**
	 * These two remember a context-menu group (1, 2 or 3) and a track index across the
	 * write-settings screen and the permission dialog. -1 in either means no request is waiting.
	 */
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerTheme = PlayerType.STREAM;
	/**
	 * Reused by showToast, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private Toast toast = null;

	/**
	 * Tint for the controls; applyThemeColor replaces it when the toolbar theme or a caller
	 * supplies a colour.
	 */
	private int themeColor = 0xDFFFFFFF;
	private int accentColor = 0xDFFFFFFF;

	/**
	 * serviceBinding is set before bindService so onStart does not bind twice while a connection
	 * is on its way. onStop clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * These flags decide both which context-menu entries onCreateTrackContextMenu adds and whether
	 * onContextItemSelected acts on groups 1 to 4.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Next visibility the blink runnable applies to the time view; each tick flips it.
	 */
	private boolean statusBlinkOn = false;

	/**
	 * Created with the activity and so tied to its thread; task callbacks post dialog changes
	 * through it.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
	 * Whichever of onServiceConnected and refreshList first sees both the service and the list
	 * consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder carries a reference to the service object; later steps check audioService
			// for null before using it.
			audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
			serviceBound = true;

			// Refresh state
			refreshPlayback();

			// A paused session of this same list restarts the blinking time display that onStop
			// turned off.
			if (audioService != null
				&& isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				startBlinking();
			}

			if (playlist != null && audioService != null)
			{
				// Preserve player state
				Playlist current = audioService.getPlaylist();
				// When the service already holds a non-empty list that matches this one, the
				// service's instance is adopted so its current index and state carry over. A
				// non-empty list that does not match is left alone. A missing or empty service
				// list is replaced by this one.
				if (current != null && current.size() != 0)
				{
					// Only replace the same playlist
					if (playlist.matches(current))
					{
						playlist = current;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Update adapter
						PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
						if (adapter != null) adapter.setPlaylist(current);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Autoplay starts only when the service is stopped, or paused on a different list.
				// For example, a service paused on this same list is left paused. The early return
				// skips the playPending branch, because the requested track takes its place.
				if (autoPlayTrack >= 0)
				{
					// Play the track requested by the launching intent
					boolean isCurrentList = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentList))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					playPending = false;
					return;
				}
				else if (playPending)
				{
					// Otherwise play the first track
					playTrack(0);
					playPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// The service is switched to the shared cache file before this activity's own cache
			// file is merged into it; the rows are then reconciled with the cache.
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheConnected = true;
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835896_2c2652fd1b_cache.dat");
			syncCache();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			cacheConnected = false;
			cacheSession = null;
		}
	};

	/**
	 * Each tick flips the time view between visible and invisible; startBlinking and stopBlinking
	 * drive it while playback is paused.
	 */
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(statusBlinkOn ? View.VISIBLE : View.INVISIBLE);
				statusBlinkOn = !statusBlinkOn;
			}
		}
	});

	/**
	 * Updates the seek bar and elapsed time, then posts itself again after 1000 ms while the
	 * service is still playing, so the loop ends by itself once playback stops. A position of -1
	 * shows "0:00".
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) seekBar.postDelayed(progressRunnable, 1000L);
					return;
				}

				// Without a seek bar the same update runs on the time view alone, and the time
				// view carries the repeat post.
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1)
				{
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) currentTimeView.postDelayed(progressRunnable, 1000L);
			}
		}
	};

	/**
	 * Turns the service's local broadcasts into UI changes. Everything is ignored unless the
	 * service is playing this activity's list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) return;

			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

				// The state extra must name a PlaybackState constant, because valueOf throws for
				// any other string. Preparing resets the progress and shows the pause button,
				// Stopped clears a real title, Playing re-reads position and title, and Paused
				// starts the blinking.
				switch (AudioService.PlaybackState.valueOf(stateString))
				{
					case Preparing:
						if (audioService != null) setTrackTitle(audioService.getNowPlayingText());

						updatePlayPauseButtons(true);
						stopBlinking();

						if (seekBar != null) seekBar.setProgress(0);

						setTimeText("0:00");
						break;

					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopBlinking();

						// The no_track placeholder is kept; any other title is blanked so a
						// stopped player shows no stale track name.
						if (trackTitle != null && !trackTitle.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;

					case Playing:
						// Refresh state
						refreshPlayback();

						updatePlayPauseButtons(true);
						stopBlinking();
						break;

					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;

					default:
						break;
				}

				// Refresh playlist
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");

				// An empty or missing text shows the no_track string. While stopped, a new title
				// is blanked if a real title is already shown, which matches the Stopped handling
				// above.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = getString(R.string.no_track);
				}
				else if (audioService != null
					&& audioService.getState() == AudioService.PlaybackState.Stopped)
				{
					if (Shoutcastradio_1608835896_2c2652fd1b.this.trackTitle != null
						&& !Shoutcastradio_1608835896_2c2652fd1b.this.trackTitle.equals(getString(R.string.no_track)))
					{
						// Don't show a new title while stopped
						nowPlaying = "";
					}
				}

				setTrackTitle(nowPlaying);
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
			{
				// An error message takes the title slot; a missing message leaves the title
				// unchanged.
				String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (message != null) setTrackTitle(message);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Receives SetRingtoneService results; both the success and the error broadcast leave the UI
	 * as it is.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Receives the playlist manager's broadcasts about loading, expanding, saving and errors, and
	 * installs the resulting list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Playback carries over when the service has no list or its list matches the one
				// shown before this broadcast. This is decided before `playlist` is replaced.
				boolean continuePlaying = false;

				// Only continue playback with the same playlist
				if (audioService != null
					&& (audioService.getPlaylist() == null
					|| audioService.getPlaylist().matches(playlist)))
				{
					continuePlaying = true;
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// getPlaylistMode still reads the old `playlist` here, so the previous list's
				// shuffle mode carries over to the loaded one, while repeat is reset to OFF.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newList = Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// The service is synced first, then the rows are redrawn and the loaded list
					// is written back to the playlist file.
					syncServicePlaylist(playlist);

					refreshList();
					savePlaylist();

					if (continuePlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlayback();

					if (audioService != null
						&& isPlayingThisPlaylist()
						&& audioService.getState() == AudioService.PlaybackState.Paused)
					{
						startBlinking();
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Nothing could be loaded, so the list is built again from the resource arrays
				// through the manager.
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same as the loaded case, except the list is not saved here, because
				// expandPlaylist asks the manager to save after expanding, and the spinner stops
				// even when no list came back.
				boolean continuePlaying = false;

				// Only continue playback with the same playlist
				if (audioService != null
					&& (audioService.getPlaylist() == null
					|| audioService.getPlaylist().matches(playlist)))
				{
					continuePlaying = true;
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newList = Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					if (continuePlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				stopRefreshSpinner();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// Only ERROR_EXPANDING stops the spinner; other statuses leave it as it is. An
					// unknown status string makes valueOf throw.
					switch (PlaylistStatus.valueOf(status))
					{
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);

		// Puts the radio controls layout into the stub; View.NO_ID keeps the ids that the layout
		// itself assigns. When inflation yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) stub.setVisibility(View.GONE);
		}

		// The buttons live in the inflated controls, so they are looked up only after the stub is
		// inflated.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		trackList = (RecyclerView)findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);

		if (requestedColor == -1) requestedColor = ThemeHelper.getThemeId(this);

		// True when the saved state shows dialog 2 open or a lookup in flight. It makes the list
		// load with a max age of 0 instead of one day.
		boolean trackInfoPending;
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoShowing = trackInfoPending;
			lastHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			trackTitle = savedInstanceState.getString("StatusText");
			// Restores the title text before the service connects, so the bar is not empty in the
			// meantime.
			if (trackTitle != null) setTrackTitle(trackTitle);
			startProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
			refreshPending = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending = false;
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so recreating the activity after rotation
		// does not repeat the autoplay.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playPending = false;

		// When the manager is idle, an expandable list is requested from the playlist file, with a
		// max age of ONE_DAY_MS (86,400,000 ms) on a normal start. A list that cannot be expanded
		// is built here from the four arrays. When the manager is busy, its broadcast will deliver
		// the list, so only the flags and the spinner are set.
		if (!Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Shoutcastradio_1608835896_2c2652fd1b_track_types,
				R.array.Shoutcastradio_1608835896_2c2652fd1b_track_files);
			if (playlistExpandable)
			{
				refreshPending = true;
				loadPlaylist(!trackInfoShowing && !trackInfoPending ? ONE_DAY_MS : 0L);
			}
			else
			{
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = REMOTE_LIST;
				Playlist.PlaylistExpander resources = expander.addTracks(this,
					R.array.Shoutcastradio_1608835896_2c2652fd1b_track_files,
					R.array.Shoutcastradio_1608835896_2c2652fd1b_track_titles,
					R.array.Shoutcastradio_1608835896_2c2652fd1b_track_descriptions,
					R.array.Shoutcastradio_1608835896_2c2652fd1b_track_types);
				resources.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resources.shuffleMode = getPlaylistMode();
				resources.repeatMode = Playlist.RepeatMode.OFF;
				// The class name is the list owner, the same owner expandPlaylist sets, so lists
				// built either way carry one owner.
				resources.ownerClassName = getClass().getName();
				playlist = resources.build();
				refreshList();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// The chained assignment gives refreshPending and playlistExpandable the same
				// isExpandable result.
				refreshPending = playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608835896_2c2652fd1b_track_types,
					R.array.Shoutcastradio_1608835896_2c2652fd1b_track_files);
			}
			if (Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.isExpanding(this))
			{
				startRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) lastRotation = display.getRotation();

		// -1 makes applyThemeColor derive the tint from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			// Play hands this list to the service and starts the play action at the list's current
			// index, or 0 when there is no list. Pause and stop only send the matching action to a
			// bound service.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					startService(intent);

					getAnalyticsEvent();
					getString(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null) startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.prev)
			{
				// With the service on this list, the service moves to the previous or next track.
				// Otherwise only the list's own cursor moves and the rows are redrawn, and with no
				// list a toast reports it.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();

					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.advance(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; no list
				// counts as OFF, so the first tap gives ONE_TRACK.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode)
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
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// onCreateTrackContextMenu stores the track index as the item id and the action as the
		// group id. NO_POSITION (-1) goes straight to the superclass.
		int index = item.getItemId();

		if (index != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
				case 1:
					// Groups 1 to 3 act only when their flag allows it. If system settings can be
					// written, the storage permission is asked next; otherwise the write-settings
					// screen comes first. The group number travels on as the request type.
					if (ringtoneAllowed)
					{
						if (canWriteSettings())
						{
							requestStoragePermission(1, index);
						}
						else
						{
							requestWriteSettings(1, index);
						}
					}
					break;

				case 2:
					if (notificationAllowed)
					{
						if (canWriteSettings())
						{
							requestStoragePermission(2, index);
						}
						else
						{
							requestWriteSettings(2, index);
						}
					}
					break;

				case 3:
					if (alarmAllowed)
					{
						if (canWriteSettings())
						{
							requestStoragePermission(3, index);
						}
						else
						{
							requestWriteSettings(3, index);
						}
					}
					break;

				case 4:
					if (shareAllowed)
					{
						Intent intent = null;

						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								// The share text falls back to the listening_to string with the
								// app name when the item has neither title nor uri.
								String trackTitle = describeNowPlaying(audioItem);

								if (trackTitle.length() == 0)
								{
									trackTitle = getString(R.string.listening_to, ThemeHelper.getAppName(this, requestedColor));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");

								intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;

				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Dialog 3 is a progress dialog; its onPrepareDialog reads
							// trackInfoItem and starts the lookup.
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;

				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						// Downloads are offered only for downloadable items that are not live. A
						// bound cache service is called directly; otherwise an intent starts the
						// service with autoplay off.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
						{
							Intent serviceIntent = null;

							if (audioCacheService == null)
							{
								Context context = getApplicationContext();
								serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
								serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
								serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
							}
							else
							{
								audioCacheService.download(audioItem.uri);
							}

							if (serviceIntent != null) startService(serviceIntent);
						}
					}
					break;

				case 13:
					// Cancelling needs the bound cache service; without it the group does nothing.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;

				case 14:
				case 15:
					playTrack(index);

					getAnalyticsEvent();
					getString(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);
					break;

				case 16:
					if (audioService != null)
					{
						// Pause and stop act only when this row is the current track of the list
						// the service is playing.
						if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;

				case 17:
					if (audioService != null)
					{
						if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;

				case 18:
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean update = false;

							// For the service's current track, playback goes back to the start and
							// the cached progress is zeroed. For any other row only the cached
							// progress is zeroed, and only when the cache service is bound.
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
							{
								audioService.playerType = 3;
								audioService.setAutoPlay(false);

								// Stop and reset to beginning
								audioService.resetPosition();
								if (audioCacheService != null) audioCacheService.setProgress(playlist.getUri(index), 0);

								update = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(index), 0);

								update = true;
							}

							if (update)
							{
								// Update adapter
								RecyclerView.Adapter adapter = trackList.getAdapter();
								if (adapter != null) adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							Intent serviceIntent = null;

							// Deletion goes through the bound cache service, or through a DELETE
							// intent when it is not bound.
							if (audioCacheService == null)
							{
								Context context = getApplicationContext();
								serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, context, AudioCacheService.class);
								serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
							}
							else
							{
								audioCacheService.deleteCachedFile(audioItem.uri);
							}

							if (serviceIntent != null) startService(serviceIntent);
						}
					}
					break;

				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
						{
							Intent serviceIntent = null;

							// Separate request codes keep pending intents from different sources apart
							int requestCode = RequestCodes.next();

							int playerType = 3;
							Playlist parentList = playlist;
							String from = audioItem.uri;
							String title = audioItem.title;

							Context context = this;
							// The play intent names the track index, the list id and the manager
							// prefix, and it carries a second PendingIntent that reloads the
							// playlist file. This lets it start playback without this activity's
							// list in memory.
							Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, context, AudioService.class);
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", playerType);
							if (parentList != null) playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", parentList.id);
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.getPrefix());

							if (title != null && !title.isEmpty())
							{
								playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
							}

							Intent loadIntent = Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.createLoadIntent(this, PL_FILENAME);
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

							PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

							if (autoplayIntent != null)
							{
								if (audioCacheService != null)
								{
									// The autoplay PendingIntent goes to the cache service with
									// the download, either directly or through a DOWNLOAD intent
									// with autoplay on.
									audioCacheService.enqueueDownload(from, false, true, autoplayIntent);
								}
								else
								{
									serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", from);
									serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
									serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);

									startService(serviceIntent);
								}

								getAnalyticsEvent();
								getString(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;

				default:
					// Unknown groups go to the superclass. Known groups return true even when
					// their flag stopped them from acting.
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.refresh:
				// Save scroll position
				saveScroll();

				expandPlaylist();

				getAnalyticsEvent();
				getString(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);

				handled = true;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.share:
			{
				String trackTitle = "";

				// The share text prefers the service's now-playing text, followed by the item's
				// uri when it is remote. For example, "Song" with a remote item gives the
				// listening_to text for "Song", a space, then the uri. Without a loaded track, the
				// list's current item is described instead.
				if (audioService != null && audioService.hasTrack())
				{
					// get current track from service
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
						&& !title.equals(getString(R.string.no_track)))
					{
						trackTitle = getString(R.string.listening_to, title);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote())
					{
						if (trackTitle.length() > 0)
						{
							trackTitle += " ";
						}

						trackTitle += currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != RecyclerView.NO_POSITION)
				{
					// get current track from playlist
					AudioItem currentItem = playlist.getCurrentItem();
					trackTitle = describeNowPlaying(currentItem);
				}

				if (trackTitle.length() == 0)
				{
					trackTitle = getString(R.string.listening_to, ThemeHelper.getAppName(this, requestedColor));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");

				intent.putExtra(Intent.EXTRA_TEXT, trackTitle);

				startActivity(intent);

				handled = true;
			}
			break;

			case R.id.shuffle_mode_off:
				// These two cases leave handled false, so the superclass also receives the shuffle
				// items.
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.stop:
				if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;

			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint()
	{
		// This callback is only if user pressed HOME, not BACK
	}

	@Override
	public final void refreshAds()
	{
		super.refreshAds();

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected final void applyColors(int primary, int secondary)
	{
		// -1 leaves the controls background unchanged; the secondary colour always goes on to
		// applyThemeColor.
		if (primary != -1)
		{
			backgroundColor = primary;

			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) controls.setBackgroundColor(backgroundColor);
		}

		applyThemeColor(secondary);
	}

	private void applyThemeColor(int toolbarTextColor)
	{
		// With -1, the tint comes from the primary colour of the toolbar theme. When the theme
		// attribute is missing, themeColor keeps its previous value, starting from 0xDFFFFFFF.
		if (toolbarTextColor == -1)
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				toolbarTextColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				themeColor = toolbarTextColor;
			}
		}
		else
		{
			themeColor = toolbarTextColor;
		}

		// The accent starts as the tint and is replaced by the theme's accent when a toolbar theme
		// exists.
		accentColor = themeColor;
		int toolbarTextTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTextTheme != 0)
		{
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTextTheme), themeColor);
		}
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) textView.setTextColor(themeColor);
		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) textView.setTextColor(themeColor);

		imageView = (ImageView)findViewById(R.id.stop);
		if (imageView != null) imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
	}

	private void setTrackTitle(String trackTitle)
	{
		this.trackTitle = trackTitle;
		// The view is looked up once and cached. onStop and playTrack clear the cache, and
		// refreshPlayback reads a null cache as a sign that the title needs resetting from the
		// service.
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(trackTitle);
	}

	private void setTimeText(String elapsedTime)
	{
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(elapsedTime);
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only while playing this activity's list; in every other case the
		// play button shows.
		boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	private boolean isPlayingThisPlaylist()
	{
		boolean playing = (audioService != null
			&& playlist != null
			&& playlist.matches(audioService.getPlaylist()));

		return playing;
	}

	private boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastHtml);
	}

	private void startBlinking()
	{
		if (blinkHelper != null) blinkHelper.start();
	}

	private void stopBlinking()
	{
		// Nothing happens until the time view has been found. Stopping also makes the view
		// visible, so a blink tick cannot leave it hidden.
		if (blinkHelper != null && currentTimeView != null)
		{
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void resetProgress()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setTimeText("0:00");
	}

	private boolean isCachedFileAvailable(String path)
	{
		// Null or empty names count as unavailable; otherwise the service maps the name to a path
		// that is checked on disk.
		return audioCacheService != null && path != null && path.length() > 0
			&& new File(audioCacheService.getFilePath(path)).exists();
	}

	// Hands the loaded playlist to the service, keeping the service's current track where possible
	private void syncServicePlaylist(Playlist newList)
	{
		if (audioService != null && newList != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				Playlist.prepare();
				// The receivers assign the new list to `playlist` before calling this, so in
				// practice this compares the service's list with the incoming one. If the service
				// holds a different list (matches false), the method returns early and does not
				// hand the new list over. The service keeps playing its own list, and newList gets
				// no player state.
				if (!current.isEqualTo(playlist))
				{
					if (!current.matches(newList)) return;

					// If the service list's current index still points at the playing item, that
					// index is applied to newList. Otherwise newList is searched, first for the
					// item and then for its uri. For example, a playing item found at position 5
					// in newList becomes its current index, and -1 leaves newList's index as it
					// is.
					int trackIndex = current.getCurrentIndex();
					if (trackIndex == -1
						|| !AudioItem.areSame(current.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							trackIndex = newList.indexOf(currentItem);
							if (trackIndex == -1) trackIndex = newList.indexOfUri(currentItem.uri);
						}
						else
						{
							trackIndex = -1;
						}
					}

					if (newList.isValidIndex(trackIndex))
					{
						newList.setCurrentIndex(trackIndex);
					}
				}

				// Copy player state from the service
				newList.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newList);
			audioService.playerType = 3;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case 2:
				// Dialog 2 shows the track info. Both OK and cancel clear trackInfoShowing, so a
				// recreated activity does not reopen it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = (new android.support.v7.app.AlertDialog.Builder(this))
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							trackInfoShowing = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							trackInfoShowing = false;
						}
					})
					.create();
				break;

			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;

				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling aborts the lookup and removes the dialog, so the next showDialog(3)
				// builds a fresh dialog and runs onPrepareDialog again. Without a running task,
				// the cancel changes nothing here.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case 2:
				// Each section's heading, line and text are shown only when its value is
				// non-empty, and hidden otherwise.
				if (trackInfoShowing && trackInfoView != null)
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// The scroll is posted so it runs after the dialog lays out the
								// new text; trackInfoScrollY is 0 for a fresh lookup or the value
								// restored from the bundle.
								scrollView.post(new Runnable() {
									@Override
									public void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}
				}
				break;

			case 3:
			{
				final AudioItem item = trackInfoItem;
				if (item != null)
				{
					// Live items query the stream's info unless their uri already came back empty
					// or failed, in which case an empty result is shown at once.
					if (item.type.isLive())
					{
						// Stream
						if (isNewHtml(item.uri))
						{
							trackInfoItem = item;
							StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
								@Override
								public void onResult(ShoutcastInfo info)
								{
									if (info == null || info == ShoutcastInfo.empty()) lastHtml = item.uri;
									prepareTrackInfo(item, info);
								}

								@Override
								public void onError(String uri, int code)
								{
									// Only codes -1 and -3 record the uri; any other code lets the
									// next request try again.
									if (code == -3 || code == -1) lastHtml = uri;
								}
							};

							StreamInfoTask streamTask = new StreamInfoTask(listener);
							trackInfoTask = streamTask;
							streamTask.execute(new String[] { item.uri });
							return;
						}

						prepareTrackInfo(item, ShoutcastInfo.empty());
						return;
					}

					trackInfoItem = item;

					TrackInfoCallback track = new TrackInfoCallback() {
						@Override
						public void onTrackInfo(final TrackInfo info)
						{
							// Task and item are cleared at once, and the dialog work is posted to
							// the handler. A missing info or empty title falls back to the item's
							// own title.
							trackInfoItem = null;
							trackInfoTask = null;
							handler.post(new Runnable() {
								@Override
								public void run()
								{
									removeDialog(3);

									trackInfoTitle = info != null && info.title.length() > 0 ? info.title : item.title;
									trackInfoAlbum = info != null ? info.album : "";
									trackInfoArtist = info != null ? info.artist : "";
									trackInfoYear = info != null ? info.year : "";
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;

									trackInfoShowing = true;
									showDialog(2);
								}
							});
						}
					};

					if (item.isAsset())
					{
						// Sample
						AssetInfoTask assetTask = new AssetInfoTask(track);
						trackInfoTask = assetTask;
						try
						{
							String path = item.uri;
							// Asset paths are relative to the playlist's folder. For example,
							// folder "samples" and uri "a.mp3" open "samples/a.mp3"; an empty or
							// null folder uses the uri alone.
							String dir = playlist != null ? playlist.folder : null;
							if (dir != null && !"".equals(dir))
							{
								path = dir + "/" + path;
							}

							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e)
						{
							// A missing asset still ends the progress dialog, by showing the
							// item's own title and description.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) handler.post(new Runnable() {
								@Override
								public void run()
								{
									prepareTrackInfo(item, ShoutcastInfo.empty());
								}
							});
						}
						return;
					}

					// Remote
					RemoteInfoTask remoteTask = new RemoteInfoTask(track);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { item.uri });
					return;
				}

				// With no item to look up, the progress dialog is removed on the handler, after
				// this prepare call has returned.
				if (handler != null) handler.post(new Runnable() {
					@Override
					public void run()
					{
						removeDialog(3);
					}
				});
			}
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// State is restored in onCreate instead
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code is the context-menu group number. Only a granted result sets the sound,
		// and the pending request is cleared whatever the outcome.
		switch (requestCode)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The request codes 1, 2 and
					// 3 are the context-menu group numbers. Group 3 maps to TYPE_ALARM, which is
					// 4, so request code and ringtone type differ for alarms.
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// 50 is the request code used for the write-settings screen. If writing is now
			// allowed, the remembered request goes on to the storage permission; otherwise it is
			// dropped.
			case 50:
				if (canWriteSettings())
				{
					if (pendingRequestType != -1 && pendingTrackIndex != -1)
					{
						requestStoragePermission(pendingRequestType, pendingTrackIndex);
					}
				}
				else
				{
					pendingRequestType = -1;
					pendingTrackIndex = -1;
				}

				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// When sharing is enabled, the share item is pinned to the action bar with its icon; when
		// disabled, it is removed.
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Set "Refresh" MenuItem
		if (refreshPending)
		{
			// The refresh item exists only while refreshPending is set. A spinner requested before
			// the menu existed is started now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressPending) startRefreshSpinner();
		}
		else
		{
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saving the scroll here lets refreshList restore the same top row the next time the list
		// is drawn.
		saveScroll();
		configurationRetained = false;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		playerTheme = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only when neither bound nor already binding.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;

			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheConnected)
		{
			cacheConnected = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when none is held; onStop unregisters it
		// and sets the field to null, so start and stop stay paired.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}

		// Update UI
		refreshPlayback();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The list is written back unless the manager is already saving or expanding.
		if (playlistExpandable && !Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound || serviceBinding)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (cacheConnected)
		{
			unbindService(cacheServiceConnection);
			cacheConnected = false;
		}

		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// onStart and onServiceConnected start the updates and the blinking again.
		if (currentTimeView != null) currentTimeView.removeCallbacks(progressRunnable);
		stopBlinking();

		// Clearing the view caches makes the next setTrackTitle and resetProgress look the views
		// up again.
		trackTitleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	@Override
	public void onDestroy()
	{
		// Cancels a running lookup so its callback no longer reaches this activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For expandable lists, an EXPANDED status triggers a new expansion and a SAVED status
		// reloads the file with a one-day max age.
		if (playlistExpandable)
		{
			AdManager.refresh();

			PlaylistStatus status = Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(ONE_DAY_MS);
			}
		}
	}

	@Override
	public final void onTrackClick(int position)
	{
		// Negative positions are ignored.
		if (position < 0) return;

		playTrack(position);

		getAnalyticsEvent();
		getString(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);

			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				// The track index goes in as the item id and the action as the group, which is how
				// onContextItemSelected decodes the choice. The ringtone entry also needs a phone
				// radio.
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed
				&& hasPhoneService())
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The shuffle mode comes from the current list, then from the service, and falls back to
	 * SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return shuffleMode;
	}

	/**
	 * The new mode goes to the service, the list and the "REPEAT_MODE" preference. A null or empty
	 * notification, as the menu items pass, shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String notification)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		// Save selected mode in settings
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (notification != null && notification.length() > 0)
		{
			showToast(notification);
		}
	}

	/**
	 * The mode is set on both this list and the service's list, since they can be different
	 * objects, and stored as "PLAYLIST_MODE".
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String notification)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
		}

		AudioService player = audioService;
		Playlist audioList = player != null ? player.getPlaylist() : null;
		if (audioList != null)
		{
			audioList.shuffleMode = shuffleMode;
		}

		// Save selected mode in settings
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (notification != null && notification.length() > 0)
		{
			showToast(notification);
		}
	}

	private void showAlertDialog(String message, android.content.DialogInterface.OnClickListener okHandler, DialogInterface.OnCancelListener cancelHandler)
	{
		// Both buttons use okHandler, which tells them apart by `which`; dismissing the dialog
		// goes to cancelHandler.
		android.support.v7.app.AlertDialog alert =
			new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, okHandler)
				.setNegativeButton(android.R.string.cancel, okHandler)
				.setOnCancelListener(cancelHandler)
				.create();

		alert.show();
	}

	/**
	 * For example, title "Song", album "A", artist "B", no year and an item with a URL gives "Song
	 * (A, B) <uri>" wrapped in listening_to. With no title, the uri alone is used; with neither, "".
	 */
	private String describeNowPlaying(AudioItem item)
	{
		String trackTitle = "";

		if (item != null)
		{
			if (item.title != null && item.title.length() > 0)
			{
				trackTitle = item.title;

				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The details are joined with ", " in the order album, artist, year. For example,
				// title "Song" with artist "B" and year "1999" gives "Song (B, 1999)".
				if (hasAlbum || hasArtist || hasYear)
				{
					trackTitle += " (";
					if (hasAlbum)
					{
						trackTitle += album;
						if (hasArtist)
						{
							trackTitle += ", " + artist;
						}
						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasArtist)
					{
						trackTitle += artist;

						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasYear)
					{
						trackTitle += year;
					}
					trackTitle += ")";
				}

				// Include the item's URL as well
				if (item.isRemote())
				{
					if (trackTitle.length() > 0)
					{
						trackTitle += " ";
					}

					trackTitle += item.uri;
				}
			}
			else if (item.uri != null && item.uri.length() > 0)
			{
				trackTitle = item.uri;
			}
		}

		return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// The toast is created once with empty text and refilled on each call.
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void refreshPlayback()
	{
		// Acts only when the service is playing this list. The title is reset only when its view
		// cache was cleared, and the progress loop is removed before posting so only one loop
		// runs.
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

				int position = audioService.getPosition();

				String timeString = position != -1 ? TimeFormatter.format(position) : "0:00";
				setTimeText(timeString);

				if (audioService.isPlaying() && currentTimeView != null)
				{
					currentTimeView.removeCallbacks(progressRunnable);
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			}
			else setTimeText("0:00");

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private boolean hasPhoneService()
	{
		// A missing telephony manager counts as having a phone; only PHONE_TYPE_NONE counts as
		// none.
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void requestStoragePermission(int ringtoneType, int id)
	{
		// Remember the request until the permission callbacks arrive
		pendingRequestType = ringtoneType;
		pendingTrackIndex = id;

		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showAlertDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
										Shoutcastradio_1608835896_2c2652fd1b.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingRequestType);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingRequestType = -1;
									pendingTrackIndex = -1;
									break;
								default:
									pendingRequestType = -1;
									pendingTrackIndex = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingRequestType = -1;
							pendingTrackIndex = -1;
						}
					});
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					ringtoneType);
			}
		}
		else
		{
			// Permission has already been granted
			switch (ringtoneType)
			{
				case 1:
					setRingtone(id, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtone(id, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}

			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	private void requestWriteSettings(int ringtoneType, int id)
	{
		// Remember the request until the settings screen returns
		pendingRequestType = ringtoneType;
		pendingTrackIndex = id;

		showAlertDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
						{
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
							startActivityForResult(intent, 50);
							break;
						}

						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestType = -1;
							pendingTrackIndex = -1;
							break;

						default:
							pendingRequestType = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingRequestType = -1;
					pendingTrackIndex = -1;
				}
			});
	}

	private boolean canWriteSettings()
	{
		// Below Android M, writing system settings needs no runtime grant, so the check returns
		// true.
		boolean hasPermission = true;

		// Before Marshmallow the permission is granted at install time
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			hasPermission = Settings.System.canWrite(this);
		}

		return hasPermission;
	}

	/**
	 * The list's current index moves first, then the adapter must return an item at that position
	 * before anything plays. The service gets this list and a play action for the index, and the
	 * title cache is cleared so refreshPlayback retitles. If the service is not yet bound, it is
	 * bound here.
	 */
	private void playTrack(int position)
	{
		// Move the current track to the selected position
		if (playlist != null) playlist.setCurrentIndex(position);

		AudioItem selection = null;
		PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
		selection = adapter != null ? adapter.getItem(position) : null;

		if (selection != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);

				startService(intent);

				trackTitleView = null;

				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlayback();
				}
			}
		}
	}

	private void setRingtone(int trackIndex, int ringtoneType)
	{
		// The checks run in order: storage mounted, a list, a valid index, not a live stream, and
		// a phone radio for ringtones. Each failure shows its own toast.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(trackIndex)
					? playlist.getItem(trackIndex) : null;

				if (item != null)
				{
					if (item.type.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeLabel(int ringtoneType)
	{
		int labelStringId;
		// Only the three RingtoneManager types have labels; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				labelStringId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				labelStringId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				labelStringId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}

		return getString(labelStringId);
	}

	private static String getAnalyticsEvent()
	{
		// Builds "radio_event" from "Radio".
		String category = "Radio".toLowerCase() + "_" + "event";

		return category;
	}

	private void savePlaylist()
	{
		// The list is handed to the manager through its static current playlist before the SAVE
		// intent starts, and the service writes it to PL_FILENAME.
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.action.SAVE", null, this,
			Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PL_FILENAME);

		Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void expandPlaylist()
	{
		Context appContext = getApplicationContext();
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.action.EXPAND", null, appContext,
			Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.class);

		// An empty expander list with the same name, modes and owner as onCreate's is set as the
		// manager's current list. The resource ids tell the manager what to expand, and
		// SAVE_AFTER_EXPANDING has it write the file afterwards.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = REMOTE_LIST;
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = this.getClass().getName();

		Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835896_2c2652fd1b_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835896_2c2652fd1b_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835896_2c2652fd1b_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835896_2c2652fd1b_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PL_FILENAME);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		// The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
		startRefreshSpinner();
	}

	private void syncCache()
	{
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheTask != null) cacheTask.cancel(true);
		cacheTask = new CacheSyncTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	private void refreshList()
	{
		if (trackList != null)
		{
			// The adapter is created once; later calls only swap its list, which keeps the
			// RecyclerView's adapter instance.
			if (trackList.getAdapter() == null)
			{
				trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835896_2c2652fd1b));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}

			restoreScroll();
			syncCache();

			// Same autoplay rule as onServiceConnected. With neither autoplay nor a pending play,
			// the method returns and leaves playPending untouched.
			if (playlist != null && audioService != null)
			{
				if (autoPlayTrack >= 0)
				{
					boolean isCurrentList = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped()
						|| (audioService.isPaused()
							&& !isCurrentList))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
				}
				else if (playPending)
				{
					boolean isCurrentList = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped()
						|| (audioService.isPaused()
							&& !isCurrentList))
					{
						playTrack(0);
					}
				}
				else return;

				playPending = false;
			}
		}
	}

	// Helper methods

	private void saveScroll()
	{
		if (layoutManager == null) return;

		// Get index of item at top of list
		int topItem = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (topItem == RecyclerView.NO_POSITION) topItem = 0;

		// Remember last position & selection
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt(LIST_INDEX_PREF_KEY, topItem);

				if (playlist != null)
				{
					editor.putString(PLAYER_STATE_PREF_KEY, playlist.playbackState.name());
					editor.putInt(CURRENT_TRACK_PREF_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private void restoreScroll()
	{
		// Restore last position & selection
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// A missing saved index scrolls to row 0.
			int listIndex = prefs.getInt(LIST_INDEX_PREF_KEY, 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

		// The scroll offset is read from the live view only while dialog 2 is showing; otherwise
		// none is saved and onCreate reads the default of 0.
		if (trackInfoShowing && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", trackTitle);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a configuration change is retaining state; onPause sets it back to false.
		configurationRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final boolean checkAccess()
	{
		return accessChecker.isAllowed(this, "none");
	}

	@Override
	protected final String getActivityType()
	{
		return "Radio";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1608835896_2c2652fd1b_activity_title);
	}

	private final static String LIST_INDEX_PREF_KEY = "listIndex";

	private final static String PLAYER_STATE_PREF_KEY = "playerState";
	private final static String CURRENT_TRACK_PREF_KEY = "currentTrack";

	private final static String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";

	private final static String REMOTE_LIST = "Shoutcastradio_1608835896_2c2652fd1b/radio_playlist_88";
	private final static String PL_FILENAME = "Shoutcastradio_1608835896_2c2652fd1b_playlist.json";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private final static long ONE_DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * The manager loads PL_FILENAME with the given max age and answers with a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long expiresAfter)
	{
		// Have the playlist manager load the list
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835896_2c2652fd1b.PlaylistManager.action.LOAD", null, this,
			Shoutcastradio_1608835896_2c2652fd1b_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PL_FILENAME);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", expiresAfter);

		startService(intent);
	}

	private void startRefreshSpinner()
	{
		// Signal we need to create the menu item
		startProgressPending = refreshMenuItem == null;

		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	private void stopRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// Signal that we don't want the next menu item progress started
		startProgressPending = false;
	}

	private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		// Task and item are cleared at once; the dialog swap is posted to the handler so it runs
		// on the activity's thread.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) handler.post(new Runnable() {
			@Override
			public void run()
			{
				removeDialog(3);

				setShoutcastTrackInfo(item, info);
				trackInfoScrollY = 0;

				trackInfoShowing = true;
				showDialog(2);

				isNewHtml(item.uri);
			}
		});
	}

	private void setShoutcastTrackInfo(AudioItem item, ShoutcastInfo info)
	{
		// With real info, the title becomes the item title, a blank line, then the song title, and
		// the info field lists status, listeners, peak, maximum and bitrate on separate lines.
		// Without info, only the item title shows and the info field is empty.
		if (info != null && info != ShoutcastInfo.empty())
		{
			String RN = System.getProperty("line.separator");

			trackInfoTitle = info.getSongTitle().length() > 0 ? (item.title + RN + RN + info.getSongTitle()) : item.title;

			trackInfoShoutcast =
				getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
				+ RN
				+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
				+ RN
				+ getString(R.string.metadata_peak_listeners, info.peakListeners)
				+ RN
				+ getString(R.string.metadata_max_listeners, info.maxListeners)
				+ RN
				+ getString(R.string.metadata_bitrate, info.bitrate)
				;
		}
		else
		{
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}

		// Artist, album and year are blanked, so their sections stay hidden in dialog 2.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	// Checks the cache state of every track against the files and the player
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1608835896_2c2652fd1b activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist list = activity.playlist;
			AudioService audioService = activity.audioService;
			boolean changed = false;
			if (list != null && activity.audioCacheService != null)
			{
				// With the service bound, each downloaded track has its pin matched to whether its
				// file exists and caching is enabled, queued items are downloaded when
				// auto-download is on, and stale PLAYING or STREAMING marks become STOPPED. For
				// example, an unpinned DOWNLOADED track whose file exists gets pinned and sets
				// changed.
				boolean storageReady = CachePreferences.isCacheEnabled();
				boolean canDownload = CachePreferences.isAutoDownloadEnabled();
				if (audioService != null)
				{
					boolean isCurrentList = list.matches(audioService.getPlaylist());
					// Off this list, AudioItem.empty() stands in for the current item, so isSameAs
					// matches no track and no row is treated as current.
					AudioItem currentItem = isCurrentList ? audioService.getCurrentItem() : AudioItem.empty();
					int count = list.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem track = list.getItem(i);
						if (track != null)
						{
							String uri = track.uri;
							boolean isCurrentTrack = track.isSameAs(currentItem);
							if (activity.audioCacheService.isDownloaded(uri))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.pinned)
								{
									if (!(storageReady && activity.isCachedFileAvailable(cacheItem.fileName)))
									{
										activity.audioCacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName))
									{
										activity.audioCacheService.setItemFlag(uri, true);
									}
									else
									{
										activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}

								CacheItem.CacheState state = cacheItem.state;
								if (canDownload && state == CacheItem.CacheState.QUEUED)
								{
									if (track.isDownloadable() && !track.type.isLive())
									{
										activity.audioCacheService.download(track.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
									&& (!isCurrentList || !isCurrentTrack))
								{
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// The row of the service's current track takes its state from the
							// player: STREAMING or PLAYING while playing, PAUSED while paused. A
							// stopped player leaves it untouched.
							if (isCurrentList && isCurrentTrack)
							{
								CacheItem.CacheState playState;
								if (audioService.isPlaying())
								{
									playState = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
								}
								else if (audioService.isPaused())
								{
									playState = CacheItem.CacheState.PAUSED;
								}
								else
								{
									continue;
								}
								activity.audioCacheService.setItemStatus(uri, playState);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without the service, only the pins are reconciled; rows that are neither
					// pinned nor DOWNLOADED are skipped.
					int count = list.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem track = list.getItem(i);
						if (track != null)
						{
							String uri = track.uri;
							if (activity.audioCacheService.isDownloaded(uri))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.pinned)
								{
									if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName))
									{
										continue;
									}
									activity.audioCacheService.setItemFlag(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									{
										continue;
									}
									if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName))
									{
										activity.audioCacheService.setItemFlag(uri, true);
									}
									else
									{
										activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// The result is the boxed changed flag. Rows are redrawn only when something changed
			// and the pass was not cancelled.
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed && activity.trackList != null)
			{
				RecyclerView.Adapter adapter = activity.trackList.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}
}
