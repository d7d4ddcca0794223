/*
 * Runs a radio playlist screen: rows in a RecyclerView, a play/pause/stop bar, an options menu and
 * per-track context menus. All playback is done by a bound AudioService, which is handed the
 * playlist and driven by play, pause, stop, next and previous intents. The playlist is either
 * built at once from resource arrays or, when expandable, loaded, expanded and saved through the
 * PlaylistManager service, whose broadcasts replace _playlist and push it to the player. A bound
 * AudioCacheService tracks downloads, and CacheSyncTask reconciles them per row. onStart binds and
 * registers everything and onStop undoes it, so either service may be null in between.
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
 * Serves as listener for the control-bar buttons and for the adapter's row clicks and row context
 * menus; refreshPlaylistView passes this activity to the adapter three times as those listeners.
 */
public class Shoutcastradio_1608837752_f785a6b48c
	extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	// Permission request types
	private static final int REQUEST_SET_RINGTONE = 1;
	/**
	 * These codes are also stored in _pendingPermissionType, passed to requestPermissions as
	 * request codes, and switched on in onRequestPermissionsResult and
	 * applySoundTypeWithPermission. They must stay distinct from each other and from -1, which
	 * marks no pending request.
	 */
	private static final int REQUEST_SET_NOTIFICATION_SOUND = 2;
	private static final int REQUEST_SET_ALARM_SOUND = 3;

	// Activity request types
	private static final int REQUEST_WRITE_SETTINGS = 50;

	// Dialog types
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Ids for the managed showDialog, onCreateDialog and onPrepareDialog path; any other id is
	 * passed to the base class.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Sound types passed to SetRingtoneService
	private static final int SOUND_TYPE_RINGTONE = 1;
	/**
	 * Sent as the RINGTONE_TYPE extra to SetRingtoneService and turned into display names by
	 * soundTypeName, which throws for any other value.
	 */
	private static final int SOUND_TYPE_NOTIFICATION = 2;
	private static final int SOUND_TYPE_ALARM = 4;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Each context-menu item carries one of these as its group id and the row position as its item
	 * id. onContextItemSelected switches on the group and uses the item id as the playlist index.
	 * onCreateTrackContextMenu adds only track info, ringtone, notification, alarm and sharing;
	 * the other groups are handled in onContextItemSelected but are not added by that method.
	 */
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARING = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_DOWNLOAD_QUEUE = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_RESUME = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_CLEAR = 18;
	private static final int GROUP_DELETE = 19;

	// Colors
	private static final int COLOR_NONE = -1;
	/**
	 * COLOR_NONE (-1) is the marker for a color that is not set. _toolbarColor and _highlightColor
	 * start at COLOR_TOOLBAR until applyThemeColors replaces them.
	 */
	private static final int COLOR_TOOLBAR = -536870913;

	// Player type used with AudioService
	private static final int PLAYER_MEDIA = 3;

	// Maximum age of a saved playlist before it is reloaded
	private static final long ONE_DAY_MILLIS = 86400000L;

	private static boolean _firstRun = true;
	/**
	 * Static, so it is shared by every instance of this activity; checkAccess queries it with the
	 * key "none".
	 */
	private static AndromoActivity.AccessChecker _adManager = new AndromoActivity.AccessChecker();

	// Service states
	private AudioService _audioService; // set to null in onDestroy()
	/**
	 * Each receiver field is non-null exactly while it is registered. onStart creates and
	 * registers a receiver only when its field is null, and onStop unregisters it and clears the
	 * field.
	 */
	private AudioServiceReceiver _audioReceiver;
	private SetRingtoneReceiver _ringtoneReceiver;
	private PlaylistManagerReceiver _playlistReceiver;
	private LocalBroadcastManager _broadcastManager;

	// Persistent state
	private Playlist _playlist;
	private CacheSession _cacheListener;
	/**
	 * _cacheService is set only by the cache connection callback. _cacheBound turns true when
	 * bindService succeeds and turns false again on unbind in onStop or on disconnect.
	 */
	private AudioCacheService _cacheService;
	private boolean _cacheBound;
	private CacheSyncTask _cacheSyncTask;

	// Track info state
	boolean _showingTrackInfo;
	/**
	 * Layout of the track info dialog. onPrepareDialog fills it, and onSaveInstanceState reads its
	 * scroll position from it.
	 */
	private View _trackInfoView;
	/**
	 * Restored in onCreate and applied through a posted scroll once the description text has been
	 * set.
	 */
	int _trackInfoScrollY;
	/**
	 * Texts shown in the track info dialog; a null or empty field hides its heading, divider and
	 * text. All of them are saved and restored across recreation.
	 */
	String _trackInfoTitle;
	String _trackInfoAlbum;
	String _trackInfoArtist;
	String _trackInfoYear;
	String _trackInfoShoutcast;
	String _trackInfoDescription;
	/**
	 * The track whose info is being fetched. It is non-null while the progress dialog is up and is
	 * saved as a parcelable, so preparing the restored progress dialog starts the fetch again.
	 */
	AudioItem _getTrackInfo;
	/**
	 * The running fetch task. It is cancelled when the progress dialog is cancelled or the
	 * activity is destroyed, and cleared as soon as a result arrives.
	 */
	TrackInfoTask _trackInfoLoader;
	// If the last shoutcast html page we got is the same, don't bother trying to load another
	volatile String _lastBad7Html;

	// UI
	private TextView _trackTitleView; // set to null in onStop()
	/**
	 * Looked up lazily by setTimeText. It is also the view that the blink runnable toggles and
	 * that _progressRunnable is posted on.
	 */
	private TextView _timeCurrentView;
	/**
	 * Looked up only in the Stopped branch of the receiver. While it is null, progress updates
	 * change only the time text.
	 */
	private SeekBar _seekBar; // set to null in onStop()
	/**
	 * Holds the value of ThemeHelper.getThemeId, which is passed to ThemeHelper.getAppName for the
	 * fallback share text.
	 */
	int _themeColor = COLOR_NONE;
	protected RecyclerView _recyclerView;
	protected LinearLayoutManager _layoutManager;
	/**
	 * These buttons exist only after the controls stub is inflated. updatePlayPauseButtons looks
	 * them up again if they are still null.
	 */
	private ImageButton _playButton;
	private ImageButton _pauseButton;
	private ImageButton _stopButton;
	/**
	 * Non-null only while the options menu contains the refresh item; showRefreshAction expands
	 * its action view to show progress.
	 */
	private MenuItem _refreshMenuItem;
	private String _trackTitle; // For restoring the status text on rotation
	/**
	 * Set when progress should show but the refresh item does not exist yet. onCreateOptionsMenu
	 * then calls showRefreshAction, which clears the flag.
	 */
	private boolean _progressActive;
	/**
	 * True for expandable playlists; it decides whether the refresh item stays in the options
	 * menu.
	 */
	private boolean _needRefreshAction;

	// Dialog arguments
	private int _pendingPermissionType = -1;
	/**
	 * Holds a sound-type request (a REQUEST_SET_* code) and its track index while the user goes
	 * through the write-settings or storage permission steps. -1 in either field means nothing is
	 * pending, and every exit path resets both.
	 */
	private int _pendingPermissionTrack = -1;

	// Preferences
	private PlayerType _playerType = PlayerType.STREAM;

	// Other state
	private Toast _toast = null;
	private int _backgroundColor;
	private int _toolbarColor = COLOR_TOOLBAR;
	private int _highlightColor = COLOR_TOOLBAR;
	/**
	 * _bindRequested marks a bindService call whose connection may not have arrived yet. onStart
	 * binds only when neither flag is set, and onStop unbinds when either flag is set.
	 */
	private boolean _serviceBound = false;
	private boolean _bindRequested = false;
	/**
	 * These flags gate both the context-menu entries and their handlers; as initialised, only
	 * sharing is offered.
	 */
	private boolean _ringtoneAllowed = false;
	private boolean _notificationAllowed = false;
	private boolean _alarmAllowed = false;
	private boolean _shareAllowed = true;
	private boolean _showShareAction = true;
	/**
	 * Phase of the elapsed-time blink while paused; it flips on every BlinkTimer tick.
	 */
	private boolean _timeBlinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted here by task callbacks
	 * change dialogs and views on that thread.
	 */
	private final Handler _handler = new Handler();

	// Orientation
	private int _lastRotation = -1;

	// Other state
	private boolean _playlistExpandable;
	private boolean _retainedInstance;

	// Application launch intent handling
	private int _autoPlayTrack = -1;
	/**
	 * When true, the first track is played once both the playlist and the service are available.
	 * onCreate starts it as false.
	 */
	private boolean _autoPlayPending;

	/**
	 * Sets up the controls and restores saved dialog and status state. It then either asks
	 * PlaylistManager to load or expand the playlist, or builds the playlist at once from
	 * resources. Binding to the services waits for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);

		// The controls bar lives in a ViewStub. With NO_ID as the inflated id, the inflated root
		// keeps whatever id the radio_controls layout gives it.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View contentView = stub.inflate();
			if (contentView == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		// The buttons are looked up only after the stub has been inflated, because they come from
		// the inflated layout.
		if (_playButton == null)
		{
			_playButton = (ImageButton)findViewById(R.id.play);
		}
		if (_playButton != null)
		{
			_playButton.setOnClickListener(this);
		}

		if (_pauseButton == null)
		{
			_pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (_pauseButton != null)
		{
			_pauseButton.setOnClickListener(this);
		}

		if (_stopButton == null)
		{
			_stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (_stopButton != null)
		{
			_stopButton.setOnClickListener(this);
		}

		_recyclerView = (RecyclerView)findViewById(R.id.recycler);
		_recyclerView.setHasFixedSize(true);
		_layoutManager = new LinearLayoutManager(this);
		_recyclerView.setLayoutManager(_layoutManager);

		// Can't access resources in static initializers so we do this
		if (_themeColor == COLOR_NONE)
		{
			_themeColor = ThemeHelper.getThemeId(this);
		}

		boolean trackInfoActive;
		if (savedInstanceState != null)
		{
			// Retrieve track info state
			trackInfoActive = savedInstanceState.getBoolean("ShowingTrackInfo");
			// trackInfoActive is true when track info was showing or a track-info fetch was still
			// pending.
			_showingTrackInfo = trackInfoActive;
			_lastBad7Html = savedInstanceState.getString("LastBad7Html");

			// Check if we were waiting for track info
			_getTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved parcelable means the progress dialog was up. It marks track info as active,
			// which selects a zero age limit below instead of one day.
			if (_getTrackInfo != null)
			{
				trackInfoActive = true;
			}
			_trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			_trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			_trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			_trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			_trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			_trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			_trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Retrieve status text
			_trackTitle = savedInstanceState.getString("StatusText");
			// Pushes the restored status text back into the title view; setTrackTitle stores it in
			// _trackTitle again.
			if (_trackTitle != null)
			{
				setTrackTitle(_trackTitle);
			}

			// Retrieve progress state
			_progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			_needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			_playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoActive = false;
		}

		// Check if we were launched with a track to play
		Intent intent = getIntent();
		// Only a fresh launch reads the AutoPlayTrack extra, so a rotation does not restart the
		// requested track; -1 means no request.
		if ((intent != null) && (savedInstanceState == null))
		{
			_autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		_autoPlayPending = false;

		// Check for previously-downloaded playlist
		if (!Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.isLoadingOrExpanding(this))
		{
			// isExpandable decides whether the playlist is loaded or expanded through the
			// PlaylistManager, or built directly from the resource arrays below.
			_playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837752_f785a6b48c_track_types, R.array.Shoutcastradio_1608837752_f785a6b48c_track_files);
			if (_playlistExpandable)
			{
				// Try to load from file if not already loaded
				_needRefreshAction = true;
				// Example: on a cold start with no dialog state the limit is ONE_DAY_MILLIS,
				// 86,400,000 ms. If track info was showing or being fetched, the limit is 0.
				long fileAgeLimit = (!_showingTrackInfo && !trackInfoActive) ? ONE_DAY_MILLIS : 0L;
				// The receiver handles the outcome: PLAYLIST_LOADED installs the list, and
				// PLAYLIST_NOT_LOADED starts an expansion.
				loadPlaylistIfStale(fileAgeLimit);
			}
			else
			{
				// Expand from resources
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// expandPlaylist uses the same name, expand mode and repeat mode, so both paths
				// describe the same playlist.
				builder.name = "Shoutcastradio_1608837752_f785a6b48c/radio_playlist_130";
				// The four parallel arrays are passed in files, titles, descriptions, types order.
				// These are the same arrays that expandPlaylist gives PlaylistManager by resource
				// id. The returned builder is the one used from here on.
				Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, R.array.Shoutcastradio_1608837752_f785a6b48c_track_files, R.array.Shoutcastradio_1608837752_f785a6b48c_track_titles, R.array.Shoutcastradio_1608837752_f785a6b48c_track_descriptions, R.array.Shoutcastradio_1608837752_f785a6b48c_track_types);
				resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
				// At this point both _playlist and _audioService are still null, so
				// currentPlaylistMode yields SEQUENTIAL.
				resourceBuilder.shuffleMode = currentPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();

				// refreshPlaylistView skips autoplay here because _audioService is still null;
				// onServiceConnected serves the request later.
				_playlist = resourceBuilder.build();
				refreshPlaylistView();
			}
		}
		else
		{
			// After recreation the restored flag is kept. Only a fresh start that finds a load or
			// expansion already running recomputes it.
			if (savedInstanceState == null)
			{
				_needRefreshAction = _playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837752_f785a6b48c_track_types, R.array.Shoutcastradio_1608837752_f785a6b48c_track_files);
			}
			if (Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.isExpanding(this))
			{
				// Loading/expanding was already in progress
				showRefreshAction();
			}
		}

		// Set default volume control behaviour so we're not changing the ringer volume while playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Ads
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Position
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			_lastRotation = display.getRotation();
		}

		// COLOR_NONE makes applyThemeColors take the toolbar color from the toolbar_theme
		// attribute, if the theme defines one.
		applyThemeColors(COLOR_NONE);
	}

	/**
	 * Binds both services and registers the three local receivers. Each step is guarded by its
	 * flag or null field, so a repeated onStart without an onStop does not repeat any of them.
	 * onStop undoes every step.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		_playerType = PodcastPreferences.getPlayerType(this);

		// Bind to AudioService
		if (!_serviceBound && !_bindRequested)
		{
			_bindRequested = true;
			// The START action and the media player type go with the bind intent. BIND_AUTO_CREATE
			// creates the service if needed, and onServiceConnected runs later on the main thread.
			Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_MEDIA);
			bindService(playIntent, _serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!_cacheBound)
		{
			// bindService returns false when the service cannot be bound. That leaves _cacheBound
			// false, so the next onStart tries again.
			_cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), _cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register broadcast receiver for AudioService
		if (_audioReceiver == null)
		{
			// AudioServiceReceiver dispatches all five actions, and it drops every broadcast while
			// the service is not playing this playlist.
			IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			_audioReceiver = new AudioServiceReceiver();
			if (_audioReceiver != null)
			{
				_broadcastManager.registerReceiver(_audioReceiver, intentFilter);
			}
		}

		// Register broadcast receiver for SetRingtoneService
		if (_ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			_ringtoneReceiver = new SetRingtoneReceiver();
			if (_ringtoneReceiver != null)
			{
				_broadcastManager.registerReceiver(_ringtoneReceiver, intentFilter);
			}
		}

		// Register broadcast receiver for PlaylistManager
		if (_playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			_playlistReceiver = new PlaylistManagerReceiver();
			if (_playlistReceiver != null)
			{
				_broadcastManager.registerReceiver(_playlistReceiver, intentFilter);
			}
		}

		// On a first start _audioService is still null and nothing changes here; the connection
		// callback refreshes the bar again.
		refreshPlaybackUi();
	}

	// Bind to AudioService
	private ServiceConnection _serviceConnection = new ServiceConnection()
	{
		// Takes the service from the binder and reconciles the playlists. A non-empty service list
		// that matches ours replaces _playlist, so both sides share one object; a service with no
		// list or an empty list is given ours. A pending autoplay request is served last.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			//get service
			_audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			_serviceBound = true;

			// Update UI
			refreshPlaybackUi();
			// The blink otherwise starts only on a Paused broadcast, so without this an already
			// paused player would show a steady time.
			if ((_audioService != null) && isPlayingThisPlaylist() && (_audioService.getState() == AudioService.PlaybackState.Paused))
			{
				// Music was already paused
				if (_blinkController != null)
				{
					_blinkController.start();
				}
			}

			if ((_playlist != null) && (_audioService != null))
			{
				Playlist serviceList = _audioService.getPlaylist();
				// A non-empty service list that does not match ours is left alone. The service
				// keeps its own list and _playlist stays unchanged.
				if ((serviceList != null) && (serviceList.size() != 0))
				{
					if (_playlist.matches(serviceList))
					{
						// No intervening changes
						_playlist = serviceList;
						_audioService.playerType = PLAYER_MEDIA;
						_audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter)_recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(serviceList);
						}
					}
				}
				else
				{
					// Service has no playlist yet
					_audioService.setPlaylist(_playlist);
					_audioService.playerType = PLAYER_MEDIA;
					_audioService.setAutoPlay(false);
				}
				// Example: launched with AutoPlayTrack 3 and a stopped player, track 3 plays. With
				// a paused player, track 3 plays only if that player holds another list, because
				// && binds tighter than ||.
				if (_autoPlayTrack >= 0)
				{
					boolean playListOfPlayerMatches = _playlist.matches(_audioService.getPlaylist());
					if (_audioService.isStopped() || _audioService.isPaused() && !playListOfPlayerMatches)
					{
						playTrack(_autoPlayTrack);
					}

					// Consume autoplay request so we don't jump back to track if the device rotates
					_autoPlayTrack = -1;
					_autoPlayPending = false;
					// Returning here skips the _autoPlayPending branch, so one connection starts
					// at most one track.
					return;
				}
				if (_autoPlayPending)
				{
					playTrack(0);
					_autoPlayPending = false;
				}
			}
		}

		// Only the flag is cleared; _audioService keeps its reference until onDestroy.
		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			_serviceBound = false;
		}
	};

	// Bind to AudioCacheService
	private ServiceConnection _cacheConnection = new ServiceConnection()
	{
		// Switches the cache service to audio_cache.dat and merges this screen's own cache file
		// into it. Only then does it start a sync, which needs the _cacheService set just above.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			//get service
			_cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			_cacheBound = true;

			_cacheService.switchFile("audio_cache.dat");
			_cacheService.mergeAndDeleteCache("Shoutcastradio_1608837752_f785a6b48c_cache.dat");
			syncCache();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			_cacheBound = false;
			_cacheListener = null;
		}
	};

	// Used by solid backgrounds
	@Override
	protected final void applyColors(int backgroundColor, int toolbarColor)
	{
		// With COLOR_NONE as background the controls bar keeps its color; the toolbar color is
		// applied either way.
		if (backgroundColor != COLOR_NONE)
		{
			_backgroundColor = backgroundColor;
			LinearLayout controlsBar = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsBar != null)
			{
				controlsBar.setBackgroundColor(_backgroundColor);
			}
		}
		applyThemeColors(toolbarColor);
	}

	// Private part of applyColors()
	private void applyThemeColors(int toolbarColor)
	{
		// With COLOR_NONE the color is the primary color of the toolbar_theme attribute. If the
		// attribute is missing (resource id 0), _toolbarColor keeps its last value, which is
		// COLOR_TOOLBAR at first.
		if (toolbarColor == COLOR_NONE)
		{
			int toolbarResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarResId != 0)
			{
				toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarResId));
				_toolbarColor = toolbarColor;
			}
		}
		else
		{
			_toolbarColor = toolbarColor;
		}
		// The highlight starts as the toolbar color and is then replaced by the theme's accent
		// color, with _toolbarColor as the default for that lookup.
		_highlightColor = _toolbarColor;
		int highlightResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (highlightResId != 0)
		{
			_highlightColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, highlightResId), _toolbarColor);
		}

		// SRC_IN tints the play, pause and stop icons so that only their shapes remain, drawn in
		// the toolbar color. The title and time texts use the same color as their text color.
		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null)
		{
			playView.setColorFilter(_toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null)
		{
			pauseView.setColorFilter(_toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setTextColor(_toolbarColor);
		}

		TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
		{
			timeCurrentView.setTextColor(_toolbarColor);
		}

		ImageView stopView = (ImageView)findViewById(R.id.stop);
		if (stopView != null)
		{
			stopView.setColorFilter(_toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Inflates the radio menu, shows share as an always-visible action when enabled, and keeps the
	 * refresh item only for expandable playlists. A progress request that arrived before the menu
	 * existed is carried out here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (_showShareAction)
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
		// _refreshMenuItem is cleared when the item is removed, so showRefreshAction then only
		// records the request in _progressActive.
		if (_needRefreshAction)
		{
			_refreshMenuItem = menu.findItem(R.id.refresh);
			if (_progressActive)
			{
				showRefreshAction();
			}
		}
		else
		{
			_refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true when the item is handled here. The shuffle items change the mode but leave
	 * handled false, so they also reach the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		// Handle item selection
		switch(item.getItemId())
		{
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}

			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}

			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}

			case R.id.repeat_mode_off:
			{
				// The repeat items need a playlist; without one they pass to the base class
				// unhandled.
				if (_playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_single:
			{
				if (_playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_all:
			{
				if (_playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}

			// Saves the scroll position before expanding, so restoreListPosition scrolls back to
			// it when PLAYLIST_EXPANDED triggers refreshPlaylistView.
			case R.id.refresh:
			{
				saveListPosition();
				expandPlaylist();
				eventName();
				getString(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);
				handled = true;
				break;
			}

			// Prefers the service's now-playing text and, for a remote item, its uri. With no
			// service track it falls back to the playlist's current item, and last of all to the
			// app name.
			case R.id.share:
			{
				String shareText = "";
				if ((_audioService != null) && _audioService.hasTrack())
				{
					String trackName = _audioService.getNowPlayingText();
					// The no_track placeholder is never shared as a title.
					if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track)))
					{
						shareText = getString(R.string.listening_to, trackName);
					}
					AudioItem playingItem = _audioService.getCurrentItem();
					// Example: now playing "Morning" from a remote item gives the listening_to
					// text for "Morning", then a space, then the item's uri.
					if ((playingItem != null) && playingItem.isRemote())
					{
						if (shareText.length() > 0)
						{
							shareText += " ";
						}
						shareText += playingItem.uri;
					}
				}
				else if ((_playlist != null) && (_playlist.getCurrentIndex() != -1))
				{
					// buildShareText already wraps its result in listening_to, and it returns ""
					// for an item with neither a title nor a uri.
					shareText = buildShareText(_playlist.getCurrentItem());
				}
				if (shareText.length() == 0)
				{
					shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, _themeColor));
				}

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(sendIntent);
				handled = true;
				break;
			}

			// Sends the service's own stop action through startService, the same way the control
			// bar's stop button does.
			case R.id.stop:
			{
				if (_audioService != null)
				{
					startService(new Intent(_audioService.getStopAction(), null, this, _audioService.getClass()));
				}
				handled = true;
				break;
			}
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Every added item carries the row position as its item id, which onContextItemSelected uses
	 * as the playlist index. An invalid position adds nothing.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextMenu, int position)
	{
		if ((_playlist != null) && _playlist.isValidIndex(position))
		{
			AudioItem item = _playlist.getItem(position);
			if (item != null)
			{
				contextMenu.setHeaderTitle(item.title);
				contextMenu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtones also need a phone; hasPhoneService treats a missing TelephonyManager as
			// having one.
			if (_ringtoneAllowed && hasPhoneService())
			{
				contextMenu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (_notificationAllowed)
			{
				contextMenu.add(GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (_alarmAllowed)
			{
				contextMenu.add(GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (_shareAllowed)
			{
				contextMenu.add(GROUP_SHARING, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Switches on the group id and uses the item id as the track index. Handled groups return
	 * true; unknown groups and an item id of -1 go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			Intent intent = null;
			boolean refreshAdapter = false;

			switch (item.getGroupId())
			{
				case GROUP_TRACK_INFO:
				{
					if (_playlist != null)
					{
						AudioItem trackItem = _playlist.getItem(itemId);
						if (trackItem != null)
						{
							// The item is stored before showDialog because onPrepareDialog reads
							// _getTrackInfo to choose and start the fetch.
							_getTrackInfo = trackItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}

				case GROUP_RINGTONE:
				{
					if (_ringtoneAllowed)
					{
						// Setting system sounds needs WRITE_SETTINGS on API 23 and up. Without it
						// the request is parked and the user is offered the settings screen, and
						// onActivityResult resumes the request.
						if (canWriteSettings())
						{
							applySoundTypeWithPermission(REQUEST_SET_RINGTONE, itemId);
						}
						else
						{
							requestWriteSettingsPermission(REQUEST_SET_RINGTONE, itemId);
						}
					}
					break;
				}

				case GROUP_NOTIFICATION_SOUND:
				{
					if (_notificationAllowed)
					{
						if (canWriteSettings())
						{
							applySoundTypeWithPermission(REQUEST_SET_NOTIFICATION_SOUND, itemId);
						}
						else
						{
							requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_SOUND, itemId);
						}
					}
					break;
				}

				case GROUP_ALARM_SOUND:
				{
					if (_alarmAllowed)
					{
						if (canWriteSettings())
						{
							applySoundTypeWithPermission(REQUEST_SET_ALARM_SOUND, itemId);
						}
						else
						{
							requestWriteSettingsPermission(REQUEST_SET_ALARM_SOUND, itemId);
						}
					}
					break;
				}

				case GROUP_SHARING:
				{
					if (_shareAllowed)
					{
						// errorResId 0 means no error. A missing playlist or item shows one toast
						// and starts no share.
						int errorResId = 0;
						if (_playlist != null)
						{
							AudioItem selectedItem = _playlist.getItem(itemId);
							if (selectedItem != null)
							{
								String shareText = buildShareText(selectedItem);
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, _themeColor));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								errorResId = R.string.error_could_not_get_selected_item;
							}
						}
						else
						{
							errorResId = R.string.error_no_playlist;
						}
						if (errorResId != 0)
						{
							Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				}

				// Queues a download that, once it finishes, fires a pending service intent to play
				// this track. That intent carries the track index, player type, playlist id,
				// manager prefix and title, plus a pending intent that loads the saved playlist
				// file.
				case GROUP_DOWNLOAD:
				{
					if (_playlist != null)
					{
						AudioItem trackItem = _playlist.getItem(itemId);
						if ((trackItem != null) && trackItem.isDownloadable() && !trackItem.type.isLive())
						{
							// The play and load pending intents each get their own request code
							// from RequestCodes.next(), which keeps them distinct.
							int requestCode = RequestCodes.next();
							Playlist playlist = _playlist;
							String title = trackItem.title;
							Intent gotoIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
							gotoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
							gotoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_MEDIA);
							if (playlist != null)
							{
								gotoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
							}
							gotoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.getActionPrefix());
							if ((title != null) && !title.isEmpty())
							{
								gotoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
							}
							Intent loadIntent = Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837752_f785a6b48c_playlist.json");
							gotoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
							PendingIntent startIntent = PendingIntent.getService(this, requestCode, gotoIntent, 0);

							if (startIntent != null)
							{
								// With the cache service bound, the download is queued directly.
								// Otherwise the same request is sent as a DOWNLOAD intent with
								// autoplay on.
								if (_cacheService != null)
								{
									_cacheService.enqueueDownload(trackItem.uri, false, true, startIntent);
								}
								else
								{
									Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", trackItem.uri);
									downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", startIntent);
									startService(downloadIntent);
								}
								eventName();
								getString(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}

				case GROUP_DOWNLOAD_QUEUE:
				{
					if (_playlist != null)
					{
						AudioItem trackItem = _playlist.getItem(itemId);
						if ((trackItem != null) && trackItem.isDownloadable() && !trackItem.type.isLive())
						{
							// Queues without autoplay, either through the bound cache service or,
							// when unbound, through a DOWNLOAD intent with AUTOPLAY set to false.
							if (_cacheService == null)
							{
								intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", trackItem.uri);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
								startService(intent);
							}
							else
							{
								_cacheService.download(trackItem.uri);
							}
						}
					}
					break;
				}

				// Cancelling needs the bound cache service; when it is unbound, nothing happens.
				case GROUP_CANCEL_DOWNLOAD:
				{
					if ((_playlist != null) && (_cacheService != null))
					{
						AudioItem trackItem = _playlist.getItem(itemId);
						if (trackItem != null)
						{
							_cacheService.cancelDownload(trackItem.uri);
						}
					}
					break;
				}

				// Play and resume both go through playTrack, which sets the index and asks the
				// service to play.
				case GROUP_PLAY:
				case GROUP_RESUME:
				{
					playTrack(itemId);
					eventName();
					getString(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);
					break;
				}

				case GROUP_PAUSE:
				{
					// Pause and stop act only on the row that is the current track of the list the
					// service is playing.
					if ((_audioService != null) && (_playlist != null) && _playlist.matches(_audioService.getPlaylist()) && _playlist.isCurrentIndex(itemId))
					{
						_audioService.playerType = PLAYER_MEDIA;
						_audioService.setAutoPlay(false);
						intent = new Intent(_audioService.getPauseAction(), null, this, _audioService.getClass());
						startService(intent);
					}
					break;
				}

				case GROUP_STOP:
				{
					if ((_audioService != null) && (_playlist != null) && _playlist.matches(_audioService.getPlaylist()) && _playlist.isCurrentIndex(itemId))
					{
						_audioService.playerType = PLAYER_MEDIA;
						_audioService.setAutoPlay(false);
						intent = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
						startService(intent);
					}
					break;
				}

				// Resets a track's saved progress to 0; for the current track of the playing list,
				// the player position is reset too. The adapter is refreshed only when something
				// was actually reset.
				case GROUP_CLEAR:
				{
					if ((_audioService != null) && (_playlist != null))
					{
						if (_playlist.matches(_audioService.getPlaylist()) && _playlist.isCurrentIndex(itemId))
						{
							_audioService.playerType = PLAYER_MEDIA;
							_audioService.setAutoPlay(false);
							_audioService.resetPosition();
							if (_cacheService != null)
							{
								_cacheService.setProgress(_playlist.getUri(itemId), 0);
							}
							refreshAdapter = true;
						}
						else if (_cacheService != null)
						{
							_cacheService.setProgress(_playlist.getUri(itemId), 0);
							refreshAdapter = true;
						}
						if (refreshAdapter)
						{
							RecyclerView.Adapter adapter = _recyclerView.getAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				// Deletes the cached file through the bound service, or through a DELETE intent
				// when the service is unbound.
				case GROUP_DELETE:
				{
					if (_playlist != null)
					{
						AudioItem trackItem = _playlist.getItem(itemId);
						if (trackItem != null)
						{
							if (_cacheService == null)
							{
								intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", trackItem.uri);
								startService(intent);
							}
							else
							{
								_cacheService.deleteCachedFile(trackItem.uri);
							}
						}
					}
					break;
				}

				default:
				{
					return super.onContextItemSelected(item);
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the two managed dialogs. Their content is filled in onPrepareDialog, which runs
	 * before every showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog = null;
		switch(dialogId)
		{
			case DIALOG_TRACK_INFO:
			{
				// The inflated view is kept in _trackInfoView so that onPrepareDialog and
				// onSaveInstanceState can reach its fields and its scroll view.
				_trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				// Build the dialog
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setView(_trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Both ways of dismissing clear _showingTrackInfo, so the dialog is not
						// saved as showing.
						_showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						_showingTrackInfo = false;
					}
				}).create();
				break;
			}

			case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling stops the running fetch and removes the dialog, so the next
						// showDialog builds it anew. If no fetch is running, the dialog just
						// closes and _getTrackInfo stays set.
						if (_trackInfoLoader != null)
						{
							_trackInfoLoader.cancel(true);
							_trackInfoLoader = null;
							_getTrackInfo = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			}

			default:
			{
				dialog = super.onCreateDialog(dialogId);
				break;
			}
		}
		return dialog;
	}

	/**
	 * For the track info dialog, fills each field from the _trackInfo strings. For the progress
	 * dialog, starts the fetch for _getTrackInfo, which is live stream info, asset tags or remote
	 * tags. Each fetch ends in a posted runnable that removes the progress dialog and shows track
	 * info.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId)
		{
			case DIALOG_TRACK_INFO:
			{
				// Nothing is filled unless _showingTrackInfo is set, which happens just before
				// every showDialog with this id.
				if (_showingTrackInfo && (_trackInfoView != null))
				{
					TextView trackTitleView = (TextView)_trackInfoView.findViewById(R.id.title_text);
					if (trackTitleView != null)
					{
						// A null or empty title shows the track_has_no_title string instead.
						trackTitleView.setText((_trackInfoTitle != null) && (_trackInfoTitle.length() > 0) ? _trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View artistHeadingView = _trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = _trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)_trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, stream status and description all follow one rule: a
					// non-empty value shows the heading, divider line and text; otherwise all
					// three are GONE.
					if ((_trackInfoArtist != null) && (_trackInfoArtist.length() > 0))
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(_trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeadingView = _trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = _trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)_trackInfoView.findViewById(R.id.album_text);
					if ((_trackInfoAlbum != null) && (_trackInfoAlbum.length() > 0))
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(_trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeadingView = _trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = _trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)_trackInfoView.findViewById(R.id.year_text);
					if ((_trackInfoYear != null) && (_trackInfoYear.length() > 0))
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(_trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeadingView = _trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = _trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)_trackInfoView.findViewById(R.id.shoutcast_text);
					if ((_trackInfoShoutcast != null) && (_trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(_trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeadingView = _trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = _trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView)_trackInfoView.findViewById(R.id.description_text);
					if ((_trackInfoDescription != null) && (_trackInfoDescription.length() > 0))
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(_trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the new description has been
							// laid out; scrolling right away would be clamped to the old content
							// height.
							final ScrollView scrollView = (ScrollView)_trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										scrollView.scrollTo(0, _trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}

			case DIALOG_GETTING_TRACK_INFO:
			{
				final AudioItem trackItem = _getTrackInfo;
				if (trackItem != null)
				{
					// Live items get stream status info. A uri whose last attempt failed with -1
					// or -3 skips the network and shows only the item's own info.
					if (trackItem.type.isLive()) // shoutcast
					{
						// isNewBadHtml is true for any non-null uri other than the one stored in
						// _lastBad7Html; a null uri goes straight to empty info.
						if (isNewBadHtml(trackItem.uri))
						{
							_getTrackInfo = trackItem;

							StreamInfoTask.ResultListener streamInfoListener = new StreamInfoTask.ResultListener()
							{
								@Override
								public void onResult(ShoutcastInfo info)
								{
									// showTrackInfo posts to _handler, so the dialogs change on
									// the main thread whatever thread delivers the result.
									showTrackInfo(trackItem, info);
								}

								@Override
								public void onError(String uri, int code)
								{
									// The task follows an error with onResult(ShoutcastInfo.empty()).
									// An unreachable server (-1) or a bad status page (-3) is not
									// asked again.
									if ((code == -3) || (code == -1))
									{
										_lastBad7Html = uri;
									}
								}
							};

							// Kept in _trackInfoLoader so that cancelling the progress dialog or
							// onDestroy can stop it.
							StreamInfoTask streamTask = new StreamInfoTask(streamInfoListener);
							_trackInfoLoader = streamTask;
							streamTask.execute(trackItem.uri);
						}
						else
						{
							showTrackInfo(trackItem, ShoutcastInfo.empty());
						}
					}
					else // not shoutcast
					{
						_getTrackInfo = trackItem;

						// The callback clears the loader state at once and does all dialog work in
						// a runnable on _handler's thread.
						TrackInfoCallback trackInfoListener = new TrackInfoCallback()
						{
							@Override
							public void onTrackInfo(final TrackInfo info)
							{
								_trackInfoLoader = null;
								_getTrackInfo = null;
								if (_handler != null)
								{
									_handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											// A non-empty tag title wins; otherwise the playlist
											// item's title is used. A null info gives an empty
											// artist, album and year.
											_trackInfoTitle = ((info != null) && (info.title != null) && (info.title.length() > 0)) ? info.title : trackItem.title;
											_trackInfoArtist = (info != null) ? info.artist : "";
											_trackInfoAlbum = (info != null) ? info.album : "";
											_trackInfoYear = (info != null) ? info.year : "";
											_trackInfoShoutcast = "";
											_trackInfoDescription = trackItem.description;
											_trackInfoScrollY = 0;
											_showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						};
						// Assets are read through openFd, which throws IOException for a missing
						// asset and also for one stored compressed in the package.
						if (trackItem.isAsset())
						{
							AssetInfoTask task = new AssetInfoTask(trackInfoListener);
							_trackInfoLoader = task;
							try
							{
								String assetName = trackItem.uri;
								// The asset path is joined with the playlist folder. Folder
								// "audio" and source "a.mp3" give "audio/a.mp3"; a null or empty
								// folder, or no _playlist yet, leaves just "a.mp3".
								String assetFolder = (_playlist != null) ? _playlist.folder : null;
								String fullAssetPath = ((assetFolder != null) && !"".equals(assetFolder)) ? assetFolder + "/" + assetName : assetName;
								task.execute(getAssets().openFd(fullAssetPath));
							}
							catch (IOException e)
							{
								// On failure the state is cleared and the dialog removed; the
								// item's own info is shown, as for a null info.
								e.printStackTrace();
								_trackInfoLoader = null;
								_getTrackInfo = null;
								if (_handler != null)
								{
									_handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											trackInfoListener.onTrackInfo(null);
										}
									});
								}
							}
						}
						else
						{
							// not asset
							RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoListener);
							_trackInfoLoader = remoteTask;
							remoteTask.execute(trackItem.uri);
						}
					}
				}
				else
				{
					// With no track to fetch, the progress dialog is removed and a no_track toast
					// is shown. Posting defers the removal until showDialog has finished showing
					// the dialog.
					if (_handler != null)
					{
						_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								_getTrackInfo = null;
								showToast(getString(R.string.no_track));
							}
						});
					}
				}
				break;
			}
		}
	}

	/**
	 * The request code is the REQUEST_SET_* value, so a granted storage permission sets the parked
	 * track as the matching sound type. Both pending fields are cleared afterwards, whether or not
	 * the permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_SET_RINGTONE:
				// An empty result array counts as denied.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSoundType(_pendingPermissionTrack, SOUND_TYPE_RINGTONE);
				}
				break;

			case REQUEST_SET_NOTIFICATION_SOUND:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSoundType(_pendingPermissionTrack, SOUND_TYPE_NOTIFICATION);
				}
				break;

			case REQUEST_SET_ALARM_SOUND:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSoundType(_pendingPermissionTrack, SOUND_TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		_pendingPermissionType = -1;
		_pendingPermissionTrack = -1;
	}

	/**
	 * Back from the write-settings screen: if the permission is now granted, the parked request
	 * resumes through the storage check; otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		if (requestCode == REQUEST_WRITE_SETTINGS)
		{
			if (canWriteSettings())
			{
				if ((_pendingPermissionType != -1) && (_pendingPermissionTrack != -1))
				{
					applySoundTypeWithPermission(_pendingPermissionType, _pendingPermissionTrack);
				}
			}
			else
			{
				_pendingPermissionType = -1;
				_pendingPermissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Saves dialog and status state under the keys onCreate reads back. The scroll offset is read
	 * from the dialog only while it is showing; otherwise no offset is saved and onCreate restores
	 * 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (_getTrackInfo != null)
		{
			outState.putParcelable("GettingTrackInfo", _getTrackInfo);
		}
		outState.putString("LastBad7Html", _lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", _showingTrackInfo);
		if (_showingTrackInfo && (_trackInfoView != null))
		{
			View scrollView = _trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				_trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", _trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", _trackInfoTitle);
		outState.putString("TrackInfoAlbum", _trackInfoAlbum);
		outState.putString("TrackInfoArtist", _trackInfoArtist);
		outState.putString("TrackInfoYear", _trackInfoYear);
		outState.putString("TrackInfoShoutcast", _trackInfoShoutcast);
		outState.putString("TrackInfoDescription", _trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", _progressActive);
		outState.putBoolean("NeedRefreshAction", _needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", _playlistExpandable);
		outState.putString("StatusText", _trackTitle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * On return from the stopped state, an expandable list is refreshed according to the manager's
	 * last status: EXPANDED starts a new expansion, and SAVED starts a load if the file is older
	 * than a day. Any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (_playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
			{
				loadPlaylistIfStale(ONE_DAY_MILLIS);
			}
		}
	}

	/**
	 * The scroll position is saved on every pause, so restoreListPosition can return to it after
	 * the playlist is reloaded or the activity is recreated.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveListPosition();
		_retainedInstance = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Saves an expandable playlist, then undoes everything onStart set up. _trackTitleView and
	 * _seekBar are cleared and are looked up again when needed.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// No save is started while the manager reports a save or an expansion in progress.
		if (_playlistExpandable && !Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		// Cancelled first. The task's loop checks isCancelled() before each track, and
		// onPostExecute skips the adapter refresh once the task is cancelled.
		if (_cacheSyncTask != null)
		{
			_cacheSyncTask.cancel(true);
			_cacheSyncTask = null;
		}

		// Unbinding is needed even if the connection never arrived, because bindService was
		// already called. Both flags are reset so the next onStart binds again.
		if (_serviceBound || _bindRequested)
		{
			unbindService(_serviceConnection);
			_serviceBound = false;
			_bindRequested = false;
		}
		if (_cacheBound)
		{
			unbindService(_cacheConnection);
			_cacheBound = false;
		}
		if (_audioReceiver != null)
		{
			_broadcastManager.unregisterReceiver(_audioReceiver);
			_audioReceiver = null;
		}
		if (_ringtoneReceiver != null)
		{
			_broadcastManager.unregisterReceiver(_ringtoneReceiver);
			_ringtoneReceiver = null;
		}
		if (_playlistReceiver != null)
		{
			_broadcastManager.unregisterReceiver(_playlistReceiver);
			_playlistReceiver = null;
		}
		// Removes pending runs of the one-second progress update posted on the time view.
		if (_timeCurrentView != null)
		{
			_timeCurrentView.removeCallbacks(_progressRunnable);
		}
		_trackTitleView = null;
		_seekBar = null;
		hideRefreshAction();
	}

	/**
	 * Cancels any running info fetch and stops the blink timer before the activity goes; the
	 * service reference is dropped last.
	 */
	@Override
	public void onDestroy()
	{
		if (_trackInfoLoader != null)
		{
			_trackInfoLoader.cancel(true);
			_trackInfoLoader = null;
		}
		_getTrackInfo = null;
		_blinkController.stop();
		_audioService = null;
		super.onDestroy();
	}

	// Called when clicking one of the track rows
	@Override
	public final void onTrackClick(int position)
	{
		// Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
		if (position < 0)
		{
			return;
		}
		playTrack(position);
		eventName();
		getString(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);
	}

	/**
	 * Play hands the whole playlist to the service and starts it at the current index. Prev and
	 * next go to the service only while it plays this list; otherwise they just move the
	 * highlighted row.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.play:
					if (_audioService != null)
					{
						_audioService.setPlaylist(_playlist);
						_audioService.playerType = PLAYER_MEDIA;
						Intent nowPlayingIntent = new Intent(_audioService.getPlayAction(), null, this, _audioService.getClass());
						// A playlist with no current index sends its getCurrentIndex result, which
						// other code here treats as -1; a null playlist sends 0.
						nowPlayingIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", (_playlist != null) ? _playlist.getCurrentIndex() : 0);
						nowPlayingIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_MEDIA);
						startService(nowPlayingIntent);
						eventName();
						getString(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);
					}
					break;

				case R.id.pause:
					if (_audioService != null)
					{
						Intent pauseIntent = new Intent(_audioService.getPauseAction(), null, this, _audioService.getClass());
						startService(pauseIntent);
					}
					break;

				case R.id.stop:
					if (_audioService != null)
					{
						Intent stopIntent = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
						startService(stopIntent);
					}
					break;

				case R.id.prev:
					if (isPlayingThisPlaylist())
					{
						startService(new Intent(_audioService.getPreviousAction(), null, this, _audioService.getClass()));
					}
					else
					{
						// Move highlight
						if (_playlist != null)
						{
							// Moves the playlist's current index without playing anything; the
							// adapter redraws the highlight.
							_playlist.previous();
							RecyclerView.Adapter adapter = _recyclerView.getAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isPlayingThisPlaylist())
					{
						startService(new Intent(_audioService.getNextAction(), null, this, _audioService.getClass()));
					}
					else
					{
						if (_playlist != null)
						{
							_playlist.advance(Playlist.AdvanceReason.MANUAL);
							RecyclerView.Adapter adapter = _recyclerView.getAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				// Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
				// counts as on.
				case R.id.indicator_shuffle:
					if (currentPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
					{
						setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;

				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast naming the new mode. Without a playlist the cycle starts from OFF.
				case R.id.indicator_repeat:
					Playlist.RepeatMode repeatMode = (_playlist != null) ? _playlist.repeatMode : Playlist.RepeatMode.OFF;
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
					break;
			}
		}
	}

	/**
	 * Keeps the control bar in step with the player. It returns early on every broadcast unless
	 * the service is playing this playlist.
	 */
	public class AudioServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intentReceived)
		{
			String action = intentReceived.getAction();
			if (!isPlayingThisPlaylist())
			{
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
			{
				String stateExtra = intentReceived.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intentReceived.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// valueOf throws for a null or unknown name, so the STATE extra must hold the name
				// of a PlaybackState constant.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateExtra);
				switch (playbackState)
				{
					// Preparing shows the pause button, a steady 0:00 and an empty seek bar before
					// playback starts.
					case Preparing:
						if (_audioService != null)
						{
							setTrackTitle(_audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);

						if (_blinkController != null)
						{
							if (_timeCurrentView != null)
							{
								_blinkController.stop();
								_timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						// Reset timer.
						if (_seekBar != null)
						{
							_seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;

					// Stopped resets the seek bar and time, shows the play button, and blanks the
					// title unless it is the no_track text.
					case Stopped:
						if (_seekBar == null)
						{
							_seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (_seekBar != null)
						{
							_seekBar.setProgress(0);
						}
						setTimeText("0:00");

						updatePlayPauseButtons(false);

						if (_blinkController != null)
						{
							if (_timeCurrentView != null)
							{
								_blinkController.stop();
								_timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						if ((_trackTitle != null) && !_trackTitle.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;

					// Playing reloads the position and title from the service, and
					// refreshPlaybackUi restarts the one-second updates.
					case Playing:
						refreshPlaybackUi();

						updatePlayPauseButtons(true);

						if (_blinkController != null)
						{
							if (_timeCurrentView != null)
							{
								_blinkController.stop();
								_timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						break;

					// Paused leaves the time where it was and starts it blinking.
					case Paused:
						updatePlayPauseButtons(false);

						if (_blinkController != null)
						{
							_blinkController.start();
						}
						break;

					default:
						break;
				}

				// Update cache/progress icon in the list
				RecyclerView.Adapter adapter = _recyclerView.getAdapter();
				// Every state change redraws all rows, so each row's state icon stays current.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
			{
				// SEEK_POSITION goes to the seek bar unchanged and through TimeFormatter for the
				// text; a missing extra reads as 0.
				if (_seekBar != null)
				{
					int position = intentReceived.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					_seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intentReceived.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intentReceived.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes no_track. While stopped, a real title is blanked
				// unless the current title is no_track, matching the Stopped case.
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
				{
					if ((_audioService != null) && (_audioService.getState() == AudioService.PlaybackState.Stopped) && (_trackTitle != null) && !_trackTitle.equals(getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				else
				{
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
			{
				// An error message replaces the title; a null message leaves the title unchanged.
				String errorMessage = intentReceived.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class SetRingtoneReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intentReceived)
		{
			String action = intentReceived.getAction();
			if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * A loaded or expanded list replaces _playlist with repeat OFF and the current shuffle mode,
	 * is synced into the player and shown. NOT_LOADED falls back to expansion, and an expansion
	 * error stops the progress display.
	 */
	public class PlaylistManagerReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intentReceived)
		{
			String action = intentReceived.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// The repeat mode isn't loaded with the playlist
				boolean syncPlayback = (_audioService != null) && ((_audioService.getPlaylist() == null) || _audioService.getPlaylist().matches(_playlist));
				Playlist.RepeatMode repeatMode = repeatModeOff();
				// Read before the replacement, so the shuffle mode carries over from the old list.
				Playlist.ShuffleMode shuffleMode = currentPlaylistMode();

				Playlist loadedPlaylist = Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					_playlist = loadedPlaylist;
					_playlist.repeatMode = repeatMode;
					_playlist.shuffleMode = shuffleMode;

					// Carries the service's current index and state over to the new list, and
					// hands the list to the service unless the service plays a non-matching list.
					syncPlayback(_playlist);
					refreshPlaylistView();

					// A loaded list is saved back through the manager. An expanded one is not
					// saved here, because EXPAND was sent with SAVE_AFTER_EXPANDING.
					savePlaylist();
					if (syncPlayback)
					{
						_audioService.setPlaylist(_playlist);
						_audioService.playerType = PLAYER_MEDIA;
					}

					refreshPlaybackUi();

					if ((_audioService != null) && isPlayingThisPlaylist() && (_audioService.getState() == AudioService.PlaybackState.Paused))
					{
						// Music was already paused
						if (_blinkController != null)
						{
							_blinkController.start();
						}
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no usable saved file, expansion builds the list from the resource arrays
				// and shows progress.
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// The repeat mode isn't saved with the playlist
				boolean syncPlayback = (_audioService != null) && ((_audioService.getPlaylist() == null) || _audioService.getPlaylist().matches(_playlist));
				Playlist.RepeatMode repeatMode = repeatModeOff();
				Playlist.ShuffleMode shuffleMode = currentPlaylistMode();

				Playlist expandedPlaylist = Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null)
				{
					_playlist = expandedPlaylist;
					_playlist.repeatMode = repeatMode;
					_playlist.shuffleMode = shuffleMode;

					syncPlayback(_playlist);
					refreshPlaylistView();
					if (syncPlayback)
					{
						_audioService.setPlaylist(_playlist);
						_audioService.playerType = PLAYER_MEDIA;
					}
				}
				// Progress is hidden even when the manager had no playlist to return.
				hideRefreshAction();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = intentReceived.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					// valueOf throws for an unknown name; only ERROR_EXPANDING has any effect.
					PlaylistStatus errorStatus = PlaylistStatus.valueOf(statusName);
					switch (errorStatus)
					{
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	// Checks the playlist cache entries against the files on disk and the current playback state
	final class CacheSyncTask
		extends AsyncTask
	{
		/**
		 * Set by syncCache before execute; the task reads the activity's fields directly instead
		 * of taking parameters.
		 */
		Shoutcastradio_1608837752_f785a6b48c activity;

		/**
		 * For each track with a cache entry, checks the entry against the file on disk. With a
		 * bound player it also starts queued downloads, turns stale PLAYING or STREAMING marks
		 * into STOPPED, and writes the current track's live state. Returns whether any entry
		 * changed.
		 */
		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist playlist = activity._playlist;
			AudioService audioService = activity._audioService;
			boolean changed = false;
			if ((playlist != null) && (activity._cacheService != null))
			{
				boolean storageAvailable = CachePreferences.isCacheEnabled();
				boolean downloadAllowed = CachePreferences.isAutoDownloadEnabled();
				if (audioService != null)
				{
					// When the player holds another list, currentItem is the empty item, so no
					// track counts as current.
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					AudioItem currentItem = playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					changed = false;
					for (int index = 0; (index < count) && !isCancelled(); index++)
					{
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null)
						{
							String source = trackItem.uri;
							boolean isCurrent = trackItem.isSameAs(currentItem);
							if (activity._cacheService.isDownloaded(source))
							{
								CacheItem cacheItem = activity._cacheService.getItem(source);
								// A pinned entry has its flag cleared when the cache is disabled
								// or its file is missing. An unpinned DOWNLOADED entry gets the
								// flag if its file exists and otherwise drops to NONE; that case
								// always counts as a change.
								if (cacheItem.pinned)
								{
									if (!(storageAvailable && activity.cachedFileExists(cacheItem.fileName)))
									{
										activity._cacheService.setItemFlag(source, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
									{
										activity._cacheService.setItemFlag(source, true);
									}
									else
									{
										activity._cacheService.setItemStatus(source, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState status = cacheItem.state;
								// QUEUED entries start downloading only when auto-download is on,
								// and never for live or non-downloadable tracks.
								if (downloadAllowed && (status == CacheItem.CacheState.QUEUED))
								{
									if (trackItem.isDownloadable() && !trackItem.type.isLive())
									{
										activity._cacheService.download(trackItem.uri);
									}
								}
								else if (((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING)) && (!playingThisPlaylist || !isCurrent))
								{
									// A row still marked PLAYING or STREAMING that is not the
									// player's current track is set to STOPPED.
									activity._cacheService.setItemStatus(source, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// Example: if the player streams track 2 of this list, track 2 becomes
							// STREAMING; if it is paused, PAUSED. If it is stopped, its entry is
							// left as it is.
							if (playingThisPlaylist && isCurrent)
							{
								CacheItem.CacheState newStatus;
								if (audioService.isPlaying())
								{
									if (audioService.isStreaming())
									{
										newStatus = CacheItem.CacheState.STREAMING;
									}
									else
									{
										newStatus = CacheItem.CacheState.PLAYING;
									}
								}
								else
								{
									if (!audioService.isPaused())
									{
										continue;
									}
									newStatus = CacheItem.CacheState.PAUSED;
								}
								activity._cacheService.setItemStatus(source, newStatus);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without a player only the file checks run. Entries that need no change are
					// skipped with continue, so changed stays false for them.
					int count = playlist.size();
					changed = false;
					for (int index = 0; (index < count) && !isCancelled(); index++)
					{
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null)
						{
							String source = trackItem.uri;
							if (activity._cacheService.isDownloaded(source))
							{
								CacheItem cacheItem = activity._cacheService.getItem(source);
								if (cacheItem.pinned)
								{
									if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
									{
										continue;
									}
									activity._cacheService.setItemFlag(source, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									{
										continue;
									}
									if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
									{
										activity._cacheService.setItemFlag(source, true);
									}
									else
									{
										activity._cacheService.setItemStatus(source, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity._playlist != null)
			{
				AudioCacheService cacheService = activity._cacheService;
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
			Boolean changed = (Boolean)result;
			// A cancelled task leaves the adapter alone, as does a task that changed nothing.
			if (!isCancelled() && changed && (activity._recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity._recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void savePlaylist()
	{
		// The list reaches the manager through its static current-playlist slot, which is set
		// before the SAVE intent is sent.
		Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.class);
		saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837752_f785a6b48c_playlist.json");
		Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.setCurrentPlaylist(_playlist);
		startService(saveIntent);
	}

	// Toggles the elapsed time display while paused
	private BlinkTimer _blinkController = new BlinkTimer
	(
		new Runnable()
		{
			// Each tick flips the visibility, so the time shows and hides in turn while paused.
			// INVISIBLE keeps the view's space, so the bar does not shift.
			@Override
			public void run()
			{
				if (_timeCurrentView != null)
				{
					if (_timeBlinkVisible)
					{
						_timeCurrentView.setVisibility(View.VISIBLE);
					}
					else
					{
						_timeCurrentView.setVisibility(View.INVISIBLE);
					}
					_timeBlinkVisible = !_timeBlinkVisible;
				}
			}
		}
	);

	// Returns true if we're currently playing the playlist.
	private boolean isPlayingThisPlaylist()
	{
		// False while either side is missing; otherwise matches decides whether the service's list
		// counts as this one.
		return (_audioService != null) && (_playlist != null) && _playlist.matches(_audioService.getPlaylist());
	}

	private Playlist.ShuffleMode currentPlaylistMode()
	{
		// Order of precedence: this screen's playlist, then the service's mode, then SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (_playlist != null)
			{
				shuffleMode = _playlist.shuffleMode;
			}
			else if (_audioService != null)
			{
				shuffleMode = _audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	// For checking available options
	private boolean canWriteSettings()
	{
		// Below API 23 (M) there is no runtime WRITE_SETTINGS check, so the permission counts as
		// granted.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}

	// For checking available options
	private boolean hasPhoneService()
	{
		// PHONE_TYPE_NONE marks a device without telephony; a missing TelephonyManager is treated
		// as having a phone.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	// For checking available options
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private boolean cachedFileExists(String fileName)
	{
		// False for a null or empty fileName, and whenever the cache service is not bound.
		return (_cacheService != null) && (fileName != null) && (fileName.length() > 0) && new File(_cacheService.getFilePath(fileName)).exists();
	}

	// Hands the playlist to the service, keeping the service's current track if it is the same list
	private void syncPlayback(Playlist playlist)
	{
		// The current index is worked out only when the service already holds a list that is not
		// equal to _playlist. A non-matching list returns without handing anything over. Otherwise
		// the service's index is kept if it still points at the playing item; if not, the playing
		// item is looked up in the new list, first with indexOf and then by uri.
		if ((_audioService != null) && (playlist != null))
		{
			Playlist servicePlaylist = _audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(_playlist))
				{
					if (!servicePlaylist.matches(playlist))
					{
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// Example: service index 4 no longer holds the playing item, which sits at 6
					// in the new list; indexOf finds 6 and it becomes current. If neither lookup
					// finds the item, -1 fails isValidIndex and the index is left alone.
					if ((currentIndex == -1) || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), _audioService.getCurrentItem()))
					{
						AudioItem currentItem = _audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1)
							{
								currentIndex = playlist.indexOfUri(currentItem.uri);
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex))
					{
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The new list takes the player's state, so the rows show that state right away.
				playlist.playbackState = _audioService.getState();
			}
			_audioService.setPlaylist(playlist);
			_audioService.playerType = PLAYER_MEDIA;
		}
	}

	private void refreshPlaybackUi()
	{
		// Does nothing unless the service plays this playlist. Then it sets the title if no title
		// view is held yet and shows the position, with 0:00 for -1. It restarts the one-second
		// updates while playing and sets the play or pause button.
		if (!((_audioService == null) || !isPlayingThisPlaylist()))
		{
			if (_audioService.hasTrack())
			{
				if (_trackTitleView == null)
				{
					setTrackTitle(_audioService.getNowPlayingText());
				}
				int currPos = _audioService.getPosition();
				setTimeText((currPos != -1) ? TimeFormatter.format(currPos) : "0:00");
				if (_audioService.isPlaying() && (_timeCurrentView != null))
				{
					// Removing before posting keeps a single pending update chain even when this
					// runs several times.
					_timeCurrentView.removeCallbacks(_progressRunnable);
					_timeCurrentView.postDelayed(_progressRunnable, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(_audioService.isPlaying());
		}
	}

	private void showRefreshAction()
	{
		// Expanding the refresh item's action view is how progress is shown, and _progressActive
		// is cleared once that is done.
		if (_refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(_refreshMenuItem);
			_progressActive = false;
		}
		else
		{
			// Start the progress once the menu item exists
			_progressActive = true;
		}
	}

	private void hideRefreshAction()
	{
		if (_refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(_refreshMenuItem);
		}
		_progressActive = false;
	}

	private void expandPlaylist()
	{
		// Gives the manager a list built from the name and modes only, with no tracks added, as
		// its current playlist. The intent carries the resource array ids and the file name; the
		// receiver picks up the result on PLAYLIST_EXPANDED.
		Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.name = "Shoutcastradio_1608837752_f785a6b48c/radio_playlist_130";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.shuffleMode = currentPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.setCurrentPlaylist(builder.build());
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837752_f785a6b48c_track_files);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837752_f785a6b48c_track_titles);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837752_f785a6b48c_track_descriptions);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837752_f785a6b48c_track_types);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837752_f785a6b48c_playlist.json");
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		showRefreshAction();
	}

	// This should only be called by track selection and creation
	private void playTrack(int track)
	{
		// The index is set even when the adapter or service is missing, so the highlight still
		// moves; actual playback needs both a row item and a bound service.
		if (_playlist != null)
		{
			_playlist.setCurrentIndex(track);
		}

		// The item is taken from the adapter, not from the playlist; with no adapter nothing
		// plays.
		PlaylistAdapter adapter = (PlaylistAdapter)_recyclerView.getAdapter();
		AudioItem trackItem = (adapter != null) ? adapter.getItem(track) : null;
		if ((trackItem != null) && (_audioService != null))
		{
			_audioService.setPlaylist(_playlist);
			_audioService.playerType = PLAYER_MEDIA;
			_audioService.setAutoPlay(false);

			Intent playIntent = new Intent(_audioService.getPlayAction(), null, this, _audioService.getClass());
			playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", track);
			startService(playIntent);

			// Clearing the view makes refreshPlaybackUi look it up again and write the now-playing
			// title.
			_trackTitleView = null;

			// If the binding was lost, the play intent also serves as the bind intent, and the UI
			// refresh waits for onServiceConnected.
			if (!_serviceBound)
			{
				_bindRequested = true;
				bindService(playIntent, _serviceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlaybackUi();
		}
	}

	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		// Applies the mode to this list and to the service's list, which may be a different
		// object, and stores the mode's name under PLAYLIST_MODE. commit writes synchronously.
		if (_playlist != null)
		{
			_playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = (_audioService != null) ? _audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences playerPrefs = getPlayerPreferences();
		if (playerPrefs != null)
		{
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		// The service is told through setRepeatMode, this list's field is set directly, and the
		// mode's name is stored under REPEAT_MODE in the same preferences file.
		if (_audioService != null)
		{
			_audioService.setRepeatMode(repeatMode);
		}
		if (_playlist != null)
		{
			_playlist.repeatMode = repeatMode;
		}
		SharedPreferences playerPrefs = getPlayerPreferences();
		if (playerPrefs != null)
		{
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	private void showToast(String message)
	{
		// One Toast is reused, so a new message replaces the one still on screen instead of
		// queueing behind it.
		if ((message != null) && (message.length() > 0))
		{
			if (_toast == null)
			{
				_toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (_toast != null)
			{
				_toast.setText(message);
				_toast.show();
			}
		}
	}

	private static Playlist.RepeatMode repeatModeOff()
	{
		return Playlist.RepeatMode.OFF;
	}

	private static String eventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	private void restoreListPosition()
	{
		// Reads listIndex from this activity's own preferences, 0 if it was never saved, and
		// scrolls there without animation.
		SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
		if (activityPrefs != null)
		{
			int listIndex = activityPrefs.getInt("listIndex", 0);
			if (_layoutManager != null)
			{
				_layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListPosition()
	{
		if (_layoutManager != null)
		{
			// Stores the first fully visible row, saving -1 (no row fully visible) as 0, together
			// with the playlist's playback state name and current index.
			int firstVisible = _layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1)
			{
				firstVisible = 0;
			}
			SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
			if (activityPrefs != null)
			{
				SharedPreferences.Editor editor = activityPrefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisible);
					if (_playlist != null)
					{
						editor.putString("playerState", _playlist.playbackState.name());
						editor.putInt("currentTrack", _playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void loadPlaylistIfStale(long limit)
	{
		// Asks the manager to load the saved json only if the file is younger than limit
		// milliseconds; the receiver handles the outcome as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED.
		Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837752_f785a6b48c.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608837752_f785a6b48c_PlaylistManager.class);
		loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837752_f785a6b48c_playlist.json");
		loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", limit);
		startService(loadIntent);
	}

	private void syncCache()
	{
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (_cacheSyncTask != null)
		{
			// Only one sync runs at a time: any older task is cancelled before a new one starts.
			_cacheSyncTask.cancel(true);
		}
		_cacheSyncTask = new CacheSyncTask();
		_cacheSyncTask.activity = this;
		_cacheSyncTask.execute();
	}

	private void refreshPlaylistView()
	{
		// Creates the adapter on first use and otherwise swaps the new list into the existing one.
		// Then it restores the scroll position, resyncs the cache, and serves a pending autoplay
		// if the service is bound.
		if (_recyclerView == null)
		{
			return;
		}

		if (_recyclerView.getAdapter() == null)
		{
			_recyclerView.setAdapter(new PlaylistAdapter(this, this, this, _playlist, R.layout.audio_list_row_shoutcastradio_1608837752_f785a6b48c));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)_recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(_playlist);
			}
		}
		restoreListPosition();
		syncCache();
		if ((_playlist != null) && (_audioService != null))
		{
			// An autoplay request is consumed here even when the player's state prevents playing;
			// a pending first-track request is cleared as well.
			if (_autoPlayTrack >= 0)
			{
				boolean playListOfPlayerMatches = _playlist.matches(_audioService.getPlaylist());
				if (_audioService.isStopped() || _audioService.isPaused() && !playListOfPlayerMatches)
				{
					playTrack(_autoPlayTrack);
				}
				_autoPlayTrack = -1;
			}
			else if (_autoPlayPending)
			{
				boolean playListOfPlayerMatches = _playlist.matches(_audioService.getPlaylist());
				if (_audioService.isStopped() || _audioService.isPaused() && !playListOfPlayerMatches)
				{
					playTrack(0);
				}
			}
			else
			{
				return;
			}
			_autoPlayPending = false;
		}
	}

	private SharedPreferences getPlayerPreferences()
	{
		// Shuffle and repeat modes go to a shared file named for the audio activity, not to this
		// activity's own preferences.
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		_retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when playing and the service plays this list; otherwise play shows.
		// Exactly one of the two buttons is visible.
		boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
		if (_playButton == null)
		{
			_playButton = (ImageButton)findViewById(R.id.play);
		}
		if (_playButton != null)
		{
			if (playingThisPlaylist)
			{
				_playButton.setVisibility(View.GONE);
			}
			else
			{
				_playButton.setVisibility(View.VISIBLE);
			}
		}
		if (_pauseButton == null)
		{
			_pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (_pauseButton != null)
		{
			if (playingThisPlaylist)
			{
				_pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				_pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Updates the elapsed time once a second while playing
	private Runnable _progressRunnable = new Runnable()
	{
		// Reposts itself one second later only while the service is playing, so the chain ends by
		// itself on pause or stop. When there is a seek bar, it carries the repost.
		@Override
		public final void run()
		{
			if (_audioService != null)
			{
				if (_seekBar != null)
				{
					int currPos = _audioService.getPosition();
					if (currPos != -1)
					{
						_seekBar.setProgress(currPos);
						setTimeText(TimeFormatter.format(currPos));
					}
					else
					{
						_seekBar.setProgress(currPos);
						setTimeText("0:00");
					}
					if (_audioService.isPlaying())
					{
						_seekBar.postDelayed(_progressRunnable, 1000L);
					}
				}
				else
				{
					// No seek bar; only the elapsed time is shown
					int currPos = _audioService.getPosition();
					if (currPos != -1)
					{
						setTimeText(TimeFormatter.format(currPos));
					}
					else
					{
						setTimeText("0:00");
					}
					if (_audioService.isPlaying())
					{
						_timeCurrentView.postDelayed(_progressRunnable, 1000L);
					}
				}
			}
		}
	};

	private void setTimeText(String time)
	{
		// Looked up lazily on first use; a layout without time_current simply drops the text.
		if (_timeCurrentView == null)
		{
			_timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (_timeCurrentView != null)
		{
			_timeCurrentView.setText(time);
		}
	}

	private void setTrackTitle(String title)
	{
		// _trackTitle is stored even when no view exists, so onSaveInstanceState still keeps the
		// last status text.
		_trackTitle = title;
		if (_trackTitleView == null)
		{
			_trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (_trackTitleView != null)
		{
			_trackTitleView.setText(title);
		}
	}

	// Builds the "listening to" text for an item
	private String buildShareText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Example: title "Song", artist "A", year "1999" and no album gives "Song (A,
				// 1999)"; album "Alb" alone gives "Song (Alb)". A remote item then gets a space
				// and its uri appended. With no title, the uri alone is used.
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = title + " (";
					if (hasArtist)
					{
						details += artist;
						if (hasAlbum)
						{
							details += ", " + album;
						}
						if (hasYear)
						{
							details += ", " + year;
						}
					}
					else if (!hasAlbum)
					{
						if (hasYear)
						{
							details += year;
						}
					}
					else
					{
						details += album;
						if (hasYear)
						{
							details += ", " + year;
						}
					}
					title = details + ")";
				}
				text = item.isRemote() ? ((title.length() > 0) ? title + " " : title) + item.uri : title;
			}
			else
			{
				String source = item.uri;
				if ((source != null) && (source.length() > 0))
				{
					text = item.uri;
				}
			}
		}
		// A non-empty result is wrapped in the listening_to string; otherwise "" is returned.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	// SETTING SOUND TYPE

	private void requestWriteSettingsPermission(final int type, final int track)
	{
		// Parks the request, then asks the user. OK opens the system write-settings screen for
		// this app's package, and onActivityResult resumes from there; cancel, back or any other
		// button drops the request.
		_pendingPermissionType = type;
		_pendingPermissionTrack = track;
		showChoiceDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_NEGATIVE:
							_pendingPermissionType = -1;
							_pendingPermissionTrack = -1;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
							startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
							break;
						default:
							_pendingPermissionType = -1;
							_pendingPermissionTrack = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					_pendingPermissionType = -1;
					_pendingPermissionTrack = -1;
				}
			}
		);
	}

	private void showChoiceDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		// OK and Cancel share one listener, which tells them apart by the which argument.
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	private boolean isNewBadHtml(String sc7Html)
	{
		// Compares against the last uri that failed; a null uri is never new.
		return (sc7Html != null) && !sc7Html.equals(_lastBad7Html);
	}

	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		// Clears the fetch state at once; the dialog swap happens later on _handler. A result
		// equal by reference to ShoutcastInfo.empty() shows only the item's own title.
		_trackInfoLoader = null;
		_getTrackInfo = null;
		if (_handler != null)
		{
			_handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					if ((info != null) && (info != ShoutcastInfo.empty()))
					{
						String lineSeparator = System.getProperty("line.separator");
						// Example: item "Radio X" with song "Tune" gives "Radio X", two line
						// separators, then "Tune"; an empty song title leaves just "Radio X".
						_trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
						// Builds five lines: online or offline by status, current and unique
						// listeners, peak listeners, max listeners, and bitrate.
						_trackInfoShoutcast = getString((info.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
						getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
						getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
						getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
						getString(R.string.metadata_bitrate, info.bitrate);
					}
					else
					{
						_trackInfoTitle = item.title;
						_trackInfoShoutcast = "";
					}
					_trackInfoArtist = "";
					_trackInfoAlbum = "";
					_trackInfoYear = "";
					_trackInfoDescription = item.description;
					_trackInfoScrollY = 0;
					_showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	// Asks for storage permission if needed and then sets the sound type
	private void applySoundTypeWithPermission(int requestCode, int track)
	{
		// Parks the request first so the permission callbacks can find it. Without storage
		// permission, it shows a rationale dialog or requests the permission directly, with the
		// REQUEST_SET_* code as request code, and returns; onRequestPermissionsResult finishes the
		// job. With permission it sets the sound at once and clears the parked fields.
		_pendingPermissionType = requestCode;
		_pendingPermissionTrack = track;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showChoiceDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_NEGATIVE:
									_pendingPermissionType = -1;
									_pendingPermissionTrack = -1;
									break;
								case DialogInterface.BUTTON_POSITIVE:
									// The parked type is used as the request code, so the result
									// comes back under the same REQUEST_SET_* value.
									ActivityCompat.requestPermissions(Shoutcastradio_1608837752_f785a6b48c.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, _pendingPermissionType);
									break;
								default:
									_pendingPermissionType = -1;
									_pendingPermissionTrack = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							_pendingPermissionType = -1;
							_pendingPermissionTrack = -1;
						}
					}
				);
				return;
			}
			else
			{
				// Request permission from the user instead
				ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
				return;
			}
		}
		switch (requestCode)
		{
			case REQUEST_SET_RINGTONE:
				setAsSoundType(track, SOUND_TYPE_RINGTONE);
				break;

			case REQUEST_SET_NOTIFICATION_SOUND:
				setAsSoundType(track, SOUND_TYPE_NOTIFICATION);
				break;

			case REQUEST_SET_ALARM_SOUND:
				setAsSoundType(track, SOUND_TYPE_ALARM);
				break;

			default:
				break;
		}
		_pendingPermissionType = -1;
		_pendingPermissionTrack = -1;
	}

	/**
	 * Called when the user selects
	 * set as ringtone
	 * set as notification sound
	 * set as alarm sound
	 */
	private void setAsSoundType(int trackNumber, int soundType)
	{
		// Checks run in order, each with its own toast: external storage is mounted, a playlist
		// exists, the index is valid, the track is not a live stream, and ringtones need a phone.
		// Only after all pass does SetRingtoneService get the item, folder and type.
		if (!isExternalStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (_playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem selectedItem = _playlist.isValidIndex(trackNumber) ? _playlist.getItem(trackNumber) : null;

		if (selectedItem == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (selectedItem.type.isLive())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!hasPhoneService() && (soundType == SOUND_TYPE_RINGTONE))
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		ringtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", selectedItem);
		ringtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", _playlist.folder);
		ringtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
		startService(ringtoneIntent);
	}

	// For error messages
	private String soundTypeName(int soundType)
	{
		// Maps a SOUND_TYPE_* value to its display name. Any other value throws
		// IllegalArgumentException, so callers must pass one of the three.
		int typeResId;
		switch (soundType)
		{
			case SOUND_TYPE_RINGTONE:
				typeResId = R.string.ringtone;
				break;

			case SOUND_TYPE_NOTIFICATION:
				typeResId = R.string.notification_sound;
				break;

			case SOUND_TYPE_ALARM:
				typeResId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return getString(typeResId);
	}

	/**
	 * Delegates to the static checker shared by every instance of this activity.
	 */
	@Override
	protected final boolean checkAccess()
	{
		return _adManager.isAllowed(this, "none");
	}

	/**
	 * onCreate uses the recycler view from this layout without a null check, while the controls
	 * stub and the ad layout are looked up with checks.
	 */
	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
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
		return getString(R.string.Shoutcastradio_1608837752_f785a6b48c_activity_title);
	}

	/**
	 * Reloads the content ad into the same layout that onCreate filled.
	 */
	@Override
	public final void refreshAds()
	{
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
}
