/*
 * Shows a radio playlist in a RecyclerView and controls a bound AudioService by sending it
 * start-service intents for play, pause, stop, previous and next. The playlist is either built at
 * once from resource arrays or, when those arrays hold expandable entries, loaded, expanded and
 * saved by the playlist manager service, which answers through local broadcasts handled by
 * PlaylistManagerReceiver. AudioServiceReceiver keeps the title, time, seek bar and play/pause
 * buttons current, but only while isPlaylistActive() finds the service playing this activity's
 * list. A bound AudioCacheService and a background CacheSyncTask bring each row's cache state into
 * line with the files and the player. Services and receivers are bound or registered in onStart
 * and released in onStop, and track info runs through dialog 3 (fetch) and then dialog 2
 * (display).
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

import com.solromex.bible.louis.segond1910.CacheItem.CacheState;
import com.solromex.bible.louis.segond1910.Playlist.RepeatMode;
import com.solromex.bible.louis.segond1910.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity passes itself to PlaylistAdapter as the row click and row menu listener, and to the
 * control buttons as their click listener, so row taps, context menus and buttons all come back to
 * methods of this class.
 */
@SuppressWarnings("unused")
public class Shoutcastradio_1608835167_efed530038 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * Static, so the value is shared by every instance of this activity rather than reset on each
	 * recreation.
	 */
	private static boolean showPlaybackControls = true;

	/**
	 * Shared by all instances; checkAccess asks it with the key "none" whether this screen may
	 * open.
	 */
	private static AndromoActivity.AccessChecker adHelper = new AndromoActivity.AccessChecker();

	/**
	 * Set only by applyColors when it is given a background other than -1, and then painted onto
	 * the music controls.
	 */
	private int controlsBackgroundColor;
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists yet; it is saved
     * as "StatusText", and the Stopped handlers compare it with the no_track string to decide
     * whether to blank the title.
     */
    private String trackTitle;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Holds the result of bindService in onStart and is set true again when the connection
     * arrives; onStop unbinds the cache connection only while this is true, so a failed bind is
     * never unbound.
     */
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs at a time, because syncCache cancels the previous task before starting
     * a new one and onStop cancels whatever is left.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * The track info fields hold what dialog 2 displays; they are saved and restored with the
     * instance state so the dialog shows the same text and scroll offset after a rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while track info is being fetched; it is saved as "GettingTrackInfo", and a
	 * restored non-null value makes onCreate treat track info as still needed.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info fetch, kept so the progress dialog's cancel and onDestroy can stop it;
	 * showTrackInfo clears it once a result is ready.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose info fetch reported code -3 or -1; isNewBadHtml compares
	 * against it so that stream is shown from its own data without trying the fetch again.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays contain expandable entries; it decides whether the list comes
	 * from the playlist manager and whether onStop, onRestart and the refresh item take part.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next service connection or refreshPlaylistView starts track 0; onCreate always
	 * clears it.
	 */
	private boolean autoPlayPending;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can start it once the item is found; it is saved so the request survives recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
	 * playlists and saved with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 is meant to be visible; the dialog's OK and cancel listeners clear it so
	 * a recreated activity does not bring it back.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSession cacheSession;
	private ImageButton stopButton;
	/**
	 * Stays -1 until onCreate reads the theme, and is later used to look up the app name for share
	 * text.
	 */
	int themeId = -1;

	/**
	 * The pending set-sound request: the type (1 ringtone, 2 notification, 3 alarm) doubles as the
	 * permission request code, and the index is the playlist row; -1 in either means nothing is
	 * pending.
	 */
	private int pendingRequestType = -1;
	private int pendingItemIndex = -1;
	/**
	 * Refreshed from the podcast preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Both colors keep this start value until iconColorFrom replaces them.
	 */
	private int iconColor = -536870913;
	private int accentColor = -536870913;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * serviceBound turns true when the audio connection arrives; bindRequested turns true as soon
	 * as bindService is called. onStart binds only when both are false, and onStop unbinds when
	 * either is true, so a bind still in flight is also released.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both the context menu items that onCreateTrackContextMenu adds and the
	 * matching cases in onContextItemSelected.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean contextShareEnabled = true;
	private boolean shareOptionEnabled = true;
	/**
	 * Flipped on every blink tick, so the time view alternates between shown and hidden.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, so its runnables run on the main thread; it is used to move
	 * dialog work off task callbacks.
	 */
	private final Handler handler = new Handler();
	/**
	 * Read from the default display in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Row to play, taken from the "AutoPlayTrack" extra on a fresh launch only; it is reset to -1
	 * after one attempt, whether or not playback started.
	 */
	private int autoPlayTrackIndex = -1;

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608835167_efed530038_activity_title);
	}

	/**
	 * Delegates to the shared checker with the key "none".
	 */
	@Override
	protected final boolean checkAccess() {
		return adHelper.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void refreshAds()
	{
		super.refreshAds();

		// Add ad view to the content layout
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A background of -1 leaves the controls' color as it was; the foreground color is always
	 * passed on to applyThemeColors.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int foregroundColor)
	{
		if (backgroundColor != -1) {
			controlsBackgroundColor = backgroundColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(controlsBackgroundColor);
		}
		applyThemeColors(foregroundColor);
	}

	/**
	 * Request code 50 comes back from the system write-settings screen opened by
	 * requestWriteSettingsPermission. If access is now granted, the stored type and row move on to
	 * the storage permission step; otherwise the pending request is dropped. Every code still
	 * reaches the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode) {
			case 50:	// ACTION_MANAGE_WRITE_SETTINGS
				if (canWriteSettings()) {
					// Retry the pending set-sound request
					if (pendingRequestType != -1 && pendingItemIndex != -1) {
						requestStoragePermission(pendingRequestType, pendingItemIndex);
					}
				}
				else {
					// Clear pending set-sound item
					pendingRequestType = -1;
					pendingItemIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons by view id. Play and pause talk to the service directly; previous
	 * and next go through the service only when it plays this list, and otherwise just move the
	 * local selection.
	 */
	@Override
	public void onClick(View view)
	{
		Intent intent;
		int trackIndex;

		if (view == null)
			return;

		int viewId = view.getId();

		// Play first hands the service this playlist and player type 3, so the play intent applies
		// to the list on screen and not to whatever the service held before.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// With no playlist the play intent asks for track 0.
				trackIndex = playlist == null ? 0 : playlist.getCurrentIndex();
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent);

				getEventName();
				getString(R.string.Shoutcastradio_1608835167_efed530038_activity_title);
			}
		}
		else if (viewId == R.id.pause) {
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.prev) {
			// If playlist is the same as the service's playlist, call the service's prev method
			if (isPlaylistActive()) {
				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				// The service is playing some other list, so only the local current index moves
				// and the rows are redrawn; no playback starts.
				playlist.previous();
				RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
				if (recyclerAdapter != null)
					recyclerAdapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.next) {
			// If playlist is the same as the service's playlist, call the service's next method
			if (isPlaylistActive()) {
				intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
				if (recyclerAdapter != null)
					recyclerAdapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.indicator_shuffle) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast telling the new state.
			ShuffleMode mode = getPlayOrder();
			if (mode == ShuffleMode.SEQUENTIAL) {
				setPlaylistOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat) {
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step with
			// its own toast.
			RepeatMode mode = getRepeatMode();
			switch (mode) {
				case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
				case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
				case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
			}
		}
	}

	/**
	 * Inflates the radio controls, wires the buttons and the list, restores saved state, then gets
	 * the playlist either at once from resources or through the playlist manager, whose later
	 * broadcast fills the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize local broadcast manager
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set activity title
		setActivityTitle(R.string.Shoutcastradio_1608835167_efed530038_activity_title);

		// Inflate music controls
		ViewStub musicControlsContainer = (ViewStub) findViewById(R.id.music_controls);
		// The stub is replaced by the radio_controls layout; if inflation yields nothing the stub
		// is hidden so no empty space remains.
		if (musicControlsContainer != null) {
			musicControlsContainer.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID makes the inflated root keep the id from its own layout instead of
			// taking a new one.
			musicControlsContainer.setInflatedId(View.NO_ID);
			View musicControls = musicControlsContainer.inflate();
			if (musicControls == null)
				musicControlsContainer.setVisibility(View.GONE);
		}

		// Each button is looked up only if not already known and gets this activity as its
		// listener; missing buttons are skipped.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		// Set up "stop" button
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// The list uses a vertical LinearLayoutManager kept in a field, so saveListPosition and
		// restoreListPosition can read and set its first row.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		// Use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// Let the recyclerView manage the scrolling operations.
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		boolean needTrackInfo = false;
		// On recreation the track info dialog state, the title, the spinner request and the
		// expandable flag all come back from the bundle; an in-progress info fetch counts as
		// needing track info too.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			needTrackInfo = showingTrackInfo;

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				needTrackInfo = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			trackTitle = savedInstanceState.getString("StatusText");
			if (trackTitle != null)
				setTrackTitle(trackTitle);

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Intent extras are read only on a fresh start, so a rotation does not repeat the
		// auto-play request.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the playlist manager is idle, this activity decides how to get the list; when it is
		// busy loading or expanding, its broadcast will deliver the list instead.
		if (!Shoutcastradio_1608835167_efed530038_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835167_efed530038_track_types, R.array.Shoutcastradio_1608835167_efed530038_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// While track info is shown or being fetched the load passes a max age of 0;
				// otherwise it passes one day, 86400000 ms.
				long maxAge = showingTrackInfo || needTrackInfo ? 0L : 86400000L;
				loadPlaylist(maxAge);
			}
			else {
				// Build the playlist from the resources and show it
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				// Not expandable: the four resource arrays are turned into a playlist right here
				// with automatic expansion, the saved shuffle mode and repeat off, and the list is
				// shown at once.
				playlistExpander.name = "Shoutcastradio_1608835167_efed530038/radio_playlist_70";
				Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608835167_efed530038_track_files, R.array.Shoutcastradio_1608835167_efed530038_track_titles, R.array.Shoutcastradio_1608835167_efed530038_track_descriptions, R.array.Shoutcastradio_1608835167_efed530038_track_types);
				resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resourceExpander.shuffleMode = getPlayOrder();
				resourceExpander.repeatMode = RepeatMode.OFF;
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
				refreshPlaylistView();
			}
		}
		else {
			// Only on a fresh launch are the resources checked, because on recreation the restored
			// flags already hold these values.
			if (savedInstanceState == null) {
				// On first launch, check the resources directly for expandable items
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835167_efed530038_track_types, R.array.Shoutcastradio_1608835167_efed530038_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If an expansion is running, the spinner is requested now; it appears once the menu
			// item exists.
			if (Shoutcastradio_1608835167_efed530038_PlaylistManager.isExpanding(this))
				startRefreshSpinner();
		}

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Add ad view to the content layout
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Check display orientation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is left at -1 when no display is returned.
		if (display != null)
			displayRotation = display.getRotation();

		// Apply theme colors to the playback controls
		applyThemeColors(-1);
	}

	/**
	 * Dialog 2 shows track info and dialog 3 is the progress shown while it is fetched; their
	 * contents and the fetch itself are set up in onPrepareDialog, which runs each time they are
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 2:	// Track info
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						}
					)
					.setOnCancelListener(
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}
					)
					.create();
				break;

			case 3:		// Get track info
				// Cancelling the progress dialog aborts the fetch and clears trackInfoItem, so a
				// later instance state save does not record the fetch as still running.
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) {
							if (trackInfoTask != null) {
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								trackInfoItem = null;
								removeDialog(3);
							}
						}
					}
				);
				dialog = pd;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu, pins the share item to the action bar or removes it, and keeps the
	 * refresh item only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareOptionEnabled) {
			// Show the share item in the action bar
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			// Remove share menu option
			menu.removeItem(R.id.share);
		}

		// The refresh item is stored for the spinner methods, and a spinner request made before
		// the menu existed is started now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshSpinner();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels any info fetch and stops the blink timer before dropping the service reference.
	 */
	@Override
	public void onDestroy()
	{
		// If still getting track info, cancel it
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		if (blinkController != null)
			blinkController.stop();

		audioService = null;

		super.onDestroy();
	}

    /**
     * Handled items return true; anything not marked handled goes to the superclass.
     */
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
				// The list position is saved first because expandPlaylist rebuilds the list and
				// refreshPlaylistView scrolls back to the saved row.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Shoutcastradio_1608835167_efed530038_activity_title);
				handled = true;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.shuffle_mode_off:
				setPlaylistOrder(ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setPlaylistOrder(ShuffleMode.SHUFFLE, null);
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			// Share text prefers the service's now-playing text, followed by the URI of a remote
			// item; for "X" playing from a remote URI u the text is listening_to with "X", then a
			// space, then u. Without a service track the local current item is used, and with
			// nothing at all the app name fills the listening_to string.
			case R.id.share: {
					// Share the current track name and its URL
					String shareText = "";
					if (audioService != null && audioService.hasTrack()) {
						String playText = audioService.getNowPlayingText();
						// The no_track placeholder is not shared as a title.
						if (playText != null && playText.length() > 0 && !playText.equals(getString(R.string.no_track)))
							shareText = getString(R.string.listening_to, playText);
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null && currentItem.isRemote()) {
							if (shareText.length() > 0)
								shareText += " ";
							shareText += currentItem.uri;
						}
					}
					else if (playlist != null && playlist.getCurrentIndex() != -1) {
						// getNowPlayingText returns "" for an item with neither title nor URI, so
						// the app name fallback below still applies.
						AudioItem currentItem = playlist.getCurrentItem();
						shareText = getNowPlayingText(currentItem);
					}

					// If nothing was found, share a default text
					if (shareText.length() == 0)
						shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(sendIntent);
					handled = true;
				}
				break;
		}

		if (handled)
			return true;
		else
			return super.onOptionsItemSelected(item);
    }

	/**
	 * Each pause stores the top visible row, the playback state and the current track index, and
	 * ends the retained-instance window.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveListPosition();
		retainedInstance = false;
	}

	/**
	 * Fills dialog 2 from the stored track info fields, or for dialog 3 starts the info fetch that
	 * ends by showing dialog 2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case 2:	// Track info
				// Nothing is filled when the dialog is not meant to be shown or its view was never
				// inflated.
				if (!showingTrackInfo || trackInfoView == null)
					return;

				TextView textView;
				View headerView;
				View lineView;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
					textView.setText(title);
				}

				// Artist, album, year, stream data and description each have a heading, a divider
				// and a text view; a section with a null or empty value is hidden as a whole, so
				// the dialog lists only what is known.
				headerView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
							lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the description text has been
							// laid out; scrolling earlier could not reach the saved offset.
							scrollView.post(
								new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								}
							);
						}
					}
				}
				else {
					if (headerView != null)
						headerView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				break;

			case 3:		// Get track info
				// The item is copied to a final local so the callbacks below keep it even after
				// trackInfoItem is cleared.
				final AudioItem item = trackInfoItem;
				if (item == null) {
					// Nothing to show, so remove the progress dialog
					if (handler != null) {
						handler.post(
							new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
								}
							}
						);
					}
					break;
				}

				// Live streams ask StreamInfoTask for stream metadata, unless this URI is the last
				// one that failed; other items read file tags from an asset or a remote file.
				if (item.type.isLive())
				{
					if (isNewBadHtml(item.uri))
					{
						trackInfoItem = item;

						// Initialize task delegate
						StreamInfoTask.ResultListener streamInfoDelegate =
							new StreamInfoTask.ResultListener() {
								@Override
								public void onError(String uri, int code) {
									// Only codes -3 and -1 mark the URI as bad; other errors leave
									// it free to be tried again.
									if (code == -3 || code == -1) lastBadHtml = uri;
								}
								@Override
								public void onResult(ShoutcastInfo taskInfo) {
									if (taskInfo != null && taskInfo instanceof ShoutcastInfo) {
										showTrackInfo(item, taskInfo, null);
									}
								}
							};

						// Verify the URL and get track metadata
						StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoDelegate);
						// Stored so the progress dialog's cancel listener and onDestroy can stop
						// this fetch.
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(item.uri);
					}
					else {
						// Show the item info without getting metadata
						showTrackInfo(item, ShoutcastInfo.empty(), null);
					}
				}
				else {
					trackInfoItem = item;

					// Initialize task delegate
					TrackInfoCallback trackInfoDelegate =
						new TrackInfoCallback() {
							@Override
							public void onTrackInfo(TrackInfo taskInfo) {
								// The item's own info with the file's tags; a null info shows no tags.
								showTrackInfo(item, ShoutcastInfo.empty(), taskInfo);
							}
						};

					// Assets are read through a file descriptor. For a playlist folder "f" and
					// item URI "a.mp3" the asset opened is "f/a.mp3"; with a null or empty folder
					// it is just "a.mp3".
					if (item.isAsset()) {
						// Get media info for a bundled asset
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoDelegate);
						trackInfoTask = assetInfoTask;
						try {
							String assetName = item.uri;
							String folderName = playlist != null ? playlist.folder : null;
							if (folderName != null && !"".equals(folderName))
								assetName = folderName + "/" + assetName;

							assetInfoTask.execute(getAssets().openFd(assetName));
						}
						catch (IOException e) {
							// If the asset cannot be opened, the fetch is abandoned and the item
							// is shown from its own fields without tags.
							e.printStackTrace();

							// Cancel task and clear retained track item
							trackInfoTask = null;
							trackInfoItem = null;

							// Post a runnable to show the item info
							if (handler != null) {
								handler.post(
									new Runnable() {
										@Override
										public void run() {
											// Show the item info without getting metadata
											showTrackInfo(item, ShoutcastInfo.empty(), null);
										}
									}
								);
							}
						}
					}
					else {
						// Get media info for online resources
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoDelegate);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(item.uri);
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the pending type set by requestStoragePermission: 1 sets a ringtone, 2 a
	 * notification sound, 3 an alarm. Only a granted first result goes on to setItemAsSound, and
	 * the pending data is cleared after every result, handled or not.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code is the pending set-sound request type
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Clear pending set-sound item
		pendingRequestType = -1;
		pendingItemIndex = -1;
	}

	/**
	 * For an expandable playlist, the manager's stored status decides what to do on return:
	 * EXPANDED expands again, SAVED reloads with a one-day max age, and other states change
	 * nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Check whether a new expanded playlist is available
		if (playlistExpandable) {
			AdManager.refresh();

			PlaylistStatus status = Shoutcastradio_1608835167_efed530038_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();	// Re-expand playlist and update view when done
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);	// Re-load playlist and update view when done
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back: the fetch item, the last bad stream URI, the track
	 * info dialog state and fields, the spinner and refresh flags, and the title.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);

		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is showing; otherwise
		// the last stored value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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

		savedInstanceState.putString("StatusText", trackTitle);
	}

	/**
	 * Reads the player preference, binds the audio and cache services, registers the three local
	 * receivers and brings the controls up to date.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// Get the audio player preference
		playerType = PodcastPreferences.getPlayerType(this);

		// Start playback service if it's not running
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The bind uses BIND_AUTO_CREATE, so the service is created if it is not running;
			// onServiceConnected finishes setup once it arrives.
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, so one registration is matched by one unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}

		// This only changes the screen when the service is already connected from before;
		// otherwise onServiceConnected makes the same call.
		updatePlaybackUi();
	}

	/**
	 * Undoes onStart in reverse: saves a dynamic playlist, stops the cache sync, unbinds both
	 * services, unregisters the receivers, and stops the progress updates and the spinner.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// If using a dynamic playlist, save it
		if (playlistExpandable && !Shoutcastradio_1608835167_efed530038_PlaylistManager.isSavingOrExpanding(this)) {
			// The save is skipped while the manager is already saving or expanding, so two saves
			// of the same file do not overlap.
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding when only bindRequested is set also cancels a connection that has not arrived
		// yet.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (currentTimeView != null)
			currentTimeView.removeCallbacks(progressUpdater);

		// Forgetting the title view and seek bar makes setTrackTitle and resetProgress look them
		// up again, and makes updatePlaybackUi rewrite the title after a restart.
		trackTitleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Taps report the row position; negative positions are ignored.
	 */
	@Override
	public void onTrackClick(int position)
	{
		if (position < 0)
			return;

		playTrack(position);

		getEventName();
		getString(R.string.Shoutcastradio_1608835167_efed530038_activity_title);
	}


	// ******************************************
	// ******** Supporting classes **************
	// ******************************************

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// Runs once the bind from onStart or playTrack is done. It stores the service, updates the
		// controls, reconciles the two playlists and then carries out any pending auto-play.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Get audio service instance on binding.
			audioService = (AudioService) ((ServiceBinder)service).serviceRef.get();
			serviceBound = true;

			// Update UI
			updatePlaybackUi();

			// If playlist is the same as the service's playlist and the service is paused, stop
			// blinking the "current time" view.
			// Blinking is started by the Preparing, Playing and Stopped broadcasts. A service that
			// is already paused at bind time sends no broadcast, so the blink is stopped here
			// instead.
			if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkController != null)
					blinkController.stop();
			}

			// If playlist exists but the service doesn't have a playlist,
			// set the playlist in the service.
			if (playlist == null || audioService == null)
				return;

			// An empty service list gets this playlist without auto-play. If the service's list
			// matches this one, its instance is adopted here and in the adapter, so both sides
			// share the same index and playback state. A list for another screen is left alone.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
			}
			else if (playlist.matches(servicePlaylist)) {
				playlist = servicePlaylist;
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}

			// A requested track plays only if the service is stopped, or paused on a different
			// list, so a list already playing is not restarted. The request is used up either way.
			if (autoPlayTrackIndex >= 0) {
				boolean playlistMatches = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
				autoPlayPending = false;
			}
			else if (autoPlayPending) {
				playTrack(0);
				autoPlayPending = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * Local broadcasts from the audio service update the controls, but only while the service
	 * plays this activity's list; broadcasts for other lists are dropped.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Ignore broadcasts from the audio service if its playlist is not the app's playlist
			if (!isPlaylistActive())
				return;

			// State changes always end by redrawing the rows so each row shows the new state.
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				final int playerType = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// The state extra must be a PlaybackState constant name; valueOf throws for any
				// other name or a missing extra.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
				switch (playbackState) {
				// Preparing resets the time to 0:00 and blinks it until playback begins.
				case Preparing:
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayButtons(true);
					if (blinkController != null && currentTimeView != null) {
						blinkController.start();
						currentTimeView.setVisibility(TextView.VISIBLE);
					}
					if (seekBar != null)
						seekBar.setProgress(0);
					setCurrentTime("0:00");
					break;
				case Playing:
					updatePlaybackUi();
					updatePlayButtons(true);
					if (blinkController != null && currentTimeView != null) {
						blinkController.start();
						currentTimeView.setVisibility(TextView.VISIBLE);
					}
					break;
				// Pausing stops the blink, leaving the time view on whichever phase it was in.
				case Paused:
					updatePlayButtons(false);
					if (blinkController != null)
						blinkController.stop();
					break;
				// Stopping resets the progress and blinks the time; the title is blanked unless it
				// already shows no_track.
				case Stopped:
					resetProgress();
					updatePlayButtons(false);
					if (blinkController != null && currentTimeView != null) {
						blinkController.start();
						currentTimeView.setVisibility(TextView.VISIBLE);
					}
					// Clear status text when the player has stopped.
					String noTrack = getString(R.string.no_track);
					if (trackTitle != null && !trackTitle.equals(noTrack))
						setTrackTitle("");
					break;
				}

				// Notify RecyclerView to update views
				RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
				if (recyclerAdapter != null)
					recyclerAdapter.notifyDataSetChanged();
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar gets the raw position when it exists; the time text is formatted by
				// TimeFormatter in both branches.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// The extra is empty if nothing is playing.
				String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// An empty text becomes no_track. A non-empty text arriving after the player
				// stopped is replaced by "" when the title is not already no_track, so a stopped
				// player keeps a blank title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				}
				else if (audioService != null) {
					AudioService.PlaybackState state = audioService.getState();
					if (state == AudioService.PlaybackState.Stopped) {
						// Clear status text when the player has stopped.
						String noTrack = getString(R.string.no_track);
						if (trackTitle != null && !trackTitle.equals(noTrack)) {
							nowPlayingText = "";
						}
					}
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (errMsg != null)
					setTrackTitle(errMsg);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Handles the playlist manager's broadcasts: a finished load or expansion replaces this
	 * playlist, a failed load starts an expansion, and an expansion error stops the spinner.
	 */
	@SuppressWarnings("deprecation")
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service had no list or
				// was playing the old one, so it should be moved to the new one.
				boolean playlistMatched = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlayOrder();

				// The new list takes over the repeat and shuffle modes of the list it replaces, so
				// loading does not reset the user's choices.
				Playlist newPlaylist = Shoutcastradio_1608835167_efed530038_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					// After a load the list is saved again so the stored file holds the list as
					// shown.
					savePlaylist();	// Save playlist in background thread to update stored file

					if (playlistMatched) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// Update current track index, title, and position
					updatePlaybackUi();

					// If playlist is the same as the service's playlist and the service is paused, stop
					// blinking the "current time" view.
					if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkController != null)
							blinkController.stop();
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand playlist and display it, then save the playlist
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistMatched = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlayOrder();

				Playlist newPlaylist = Shoutcastradio_1608835167_efed530038_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();

					if (playlistMatched) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// Stop the refresh spinner in the action bar
				stopRefreshSpinner();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING needs action, stopping the spinner; other error statuses
				// are ignored. The extra must name a PlaylistStatus constant, or valueOf throws.
				String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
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

	/**
	 * Brings the title, time and buttons up to date from the service, and does nothing while the
	 * service plays another list or is not connected.
	 */
	private void updatePlaybackUi()
	{
	    if (audioService == null || !isPlaylistActive())
	        return;

	    if (audioService.hasTrack()) {
	        // The title is rewritten only when no title view is cached, which is the case after
	        // playTrack or onStop cleared it.
	        if (trackTitleView == null) {
	            setTrackTitle(audioService.getNowPlayingText());
	        }

	        int position = audioService.getPosition();
	        // A position of -1 means the service has none, shown as 0:00.
	        if (position != -1) {
	            setCurrentTime(TimeFormatter.format(position));
	        } else {
	            setCurrentTime("0:00");
	        }

	        if (audioService.isPlaying()) {
	            if (currentTimeView != null) {
	                // Existing callbacks are removed before posting so repeated calls keep a
	                // single 1000 ms update chain.
	                currentTimeView.removeCallbacks(progressUpdater);
	                currentTimeView.postDelayed(progressUpdater, 1000);
	            }
	        }
	    } else {
	        setCurrentTime("0:00");
	    }

	    updatePlayButtons(audioService.isPlaying());
	}

	// ******************************************
	// ******** Utility methods *****************
	// ******************************************

	private void savePlaylist() {
		// Registers the playlist with the manager and asks it to save under the fixed JSON file
		// name; the write happens in that service, not here.
		Intent intent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.action.SAVE",
				null,
				this,
				Shoutcastradio_1608835167_efed530038_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835167_efed530038_playlist.json");
		Shoutcastradio_1608835167_efed530038_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Gives the service's playlist state to a newly loaded playlist and hands it to the service
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing without a service or a new list. When the service holds another instance
		// that matches the new list, its current track is carried over. Example: the service is on
		// index 4 and item 4 is the item it is playing, so the new list gets index 4; if they
		// differ, the playing item is looked up in the new list by item, then by URI, and applied
		// only if found.
		if (audioService == null || newPlaylist == null)
			return;

		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			Playlist.prepare();
			// Playlist.prepare() is called before the lists are compared.
			if (!servicePlaylist.isEqualTo(playlist)) {
				// A service list unrelated to the new one stops the method here, so the service
				// keeps its own list.
				if (!servicePlaylist.matches(newPlaylist))
					return;

				int trackIndex = servicePlaylist.getCurrentIndex();
				if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						trackIndex = newPlaylist.indexOf(currentItem);
						if (trackIndex == -1)
							trackIndex = newPlaylist.indexOfUri(currentItem.uri);
					}
					else {
						trackIndex = -1;
					}
				}
				if (newPlaylist.isValidIndex(trackIndex))
					newPlaylist.setCurrentIndex(trackIndex);
			}
			// The service's playback state is copied onto the new list whenever the service holds
			// a list, before the list is handed over.
			newPlaylist.playbackState = audioService.getState();
		}
		audioService.setPlaylist(newPlaylist);
		audioService.playerType = 3;
	}

	/**
	 * Builds the text for sharing. For example, title "T", artist "A", year "Y" and url "u" give
	 * "T (A, Y) u", placed into the listening_to string. With no title, the URL alone is used. A
	 * null item, or one with neither title nor URL, gives "" so the callers share the app name.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String itemTitle = item.title;
			if (itemTitle != null && itemTitle.length() > 0) {
				// Append the artist, album and year when available.
				String itemArtist = item.artist;
				String itemAlbum = item.album;
				String itemYear = item.year;
				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					itemTitle += " (";
					if (hasArtist) {
						itemTitle += itemArtist;
						if (hasAlbum) {
							itemTitle += ", " + itemAlbum;
						}
						if (hasYear) {
							itemTitle += ", " + itemYear;
						}
					}
					else if (hasAlbum) {
						itemTitle += itemAlbum;
						if (hasYear) {
							itemTitle += ", " + itemYear;
						}
					}
					else if (hasYear) {
						itemTitle += itemYear;
					}
					itemTitle += ")";
				}

				// Only remote items get their URI appended after the title text.
				if (item.isRemote()) {
					if (itemTitle.length() > 0)
						itemTitle += " ";
					itemTitle += item.uri;
				}
				nowPlayingText = itemTitle;
			}
			else {
				String itemUrl = item.uri;
				if (itemUrl != null && itemUrl.length() > 0) {
					nowPlayingText = item.uri;
				}
			}
		}

		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	/**
	 * Asks the manager to load the JSON file, passing the max age in milliseconds; the result
	 * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835167_efed530038_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835167_efed530038_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Fills the track info fields from the item, the stream data and the file tags, then shows
	 * dialog 2. Clearing the task and item first means a state save from this point on no longer
	 * records a fetch in progress.
	 */
	@SuppressWarnings("deprecation")
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags)
	{
		trackInfoTask = null;
		trackInfoItem = null;

		// The work is posted to the main thread handler because this can be called from a task
		// callback, and dialogs must be handled on the main thread.
		if (handler != null) {
			handler.post(
				new Runnable() {
					@Override
					public void run() {
						// Remove the progress dialog
						removeDialog(3);

						String streamDescription = "";
						if (info != null && info != ShoutcastInfo.empty()) {
							// Include status, listener stats, and bitrate
							String lineSeparator = System.getProperty("line.separator");
							// With a song title "S" the dialog title becomes the item title, two
							// line separators, then "S"; with an empty song title only the item
							// title is shown.
							trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;

							// Stream status reads online for any nonzero status, followed by
							// current and unique listeners, peak, maximum and bitrate, one per
							// line.
							streamDescription = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator;
							streamDescription += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator;
							streamDescription += getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator;
							streamDescription += getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator;
							streamDescription += getString(R.string.metadata_bitrate, info.bitrate);
						}
						else {
							trackInfoTitle = item.title;
						}
						trackInfoShoutcast = streamDescription;
						// Artist, album and year come from the file tags, or are "" without them so
						// that onPrepareDialog hides those three sections.
						trackInfoArtist = tags != null ? tags.artist : "";
						trackInfoAlbum = tags != null ? tags.album : "";
						trackInfoYear = tags != null ? tags.year : "";

						// Use the description embedded in the audio item
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(2);

						isNewBadHtml(item.uri);
					}
				}
			);
		}
	}

	/**
	 * Both buttons go to the one click listener, which tells them apart by the button argument;
	 * the cancel listener covers back and outside taps.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener)
	{
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, confirmListener)
			.setNegativeButton(android.R.string.cancel, confirmListener)
        	.setOnCancelListener(cancelListener);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

	/**
	 * Exactly one of play and pause is visible: pause only when the caller says playing and the
	 * service plays this list, and play otherwise.
	 */
	private void updatePlayButtons(boolean playing)
	{
		boolean enabled = playing && isPlaylistActive();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (enabled)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (enabled)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False with no bound cache service or an empty name; otherwise checks that the service's path
	 * for the name exists on disk.
	 */
	private boolean isCachedFilePresent(String fileName)
	{
		if (cacheService == null)
			return false;

		if (fileName == null || fileName.length() == 0)
			return false;

		File outputFile = new File(cacheService.getFilePath(fileName));
		return outputFile.exists();
	}

	/**
	 * True for any non-null URI other than the last failed stream, so a null URI never starts a
	 * fetch.
	 */
	private boolean isNewBadHtml(String str) {
		return str != null && !str.equals(lastBadHtml);
	}

	private static String getEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Empty text is ignored. A single Toast is reused, so repeated calls replace its text rather
	 * than create new toasts.
	 */
	private void showToast(String text)
	{
		if (text == null || text.length() == 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * Applies the order to both the local and the service playlist, then stores its name under
	 * PLAYLIST_MODE; commit writes the value synchronously.
	 */
	private void setPlaylistOrder(Playlist.ShuffleMode order, String toastText)
	{
		if (playlist != null)
			playlist.shuffleMode = order;

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = order;

		SharedPreferences prefs = getAppPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Repeat goes to the service through setRepeatMode, while the local list's field is set
	 * directly, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);

		if (playlist != null)
			playlist.repeatMode = repeatMode;

		SharedPreferences prefs = getAppPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Returns the local playlist's mode if there is a list, else the service's mode, else
	 * SEQUENTIAL when neither exists.
	 */
	private Playlist.ShuffleMode getPlayOrder()
	{
		ShuffleMode shuffleMode = null;
		if (shuffleMode != null)
			;
		else if (playlist != null)
			shuffleMode = playlist.shuffleMode;
		else if (audioService != null)
			shuffleMode = audioService.getShuffleMode();
		else
			shuffleMode = ShuffleMode.SEQUENTIAL;

		return shuffleMode;
	}

    /**
     * OFF when there is no playlist.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        return playlist != null ? playlist.repeatMode : RepeatMode.OFF;
    }

    /**
     * Finds the seek bar if needed, sets it to 0 and shows 0:00.
     */
    private void resetProgress()
	{
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

	/**
	 * Hands the manager a new template playlist, then asks it to expand the four resource arrays
	 * and save the result to the JSON file; PLAYLIST_EXPANDED later replaces this list.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835167_efed530038.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835167_efed530038_PlaylistManager.class);

		// The template gets its name, modes and owner here but no tracks; the tracks are read by
		// the manager from the resource ids below.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608835167_efed530038/radio_playlist_70";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Playlist pendingPlaylist = expander.build();
		Shoutcastradio_1608835167_efed530038_PlaylistManager.setCurrentPlaylist(pendingPlaylist);

		// Expand items in the template playlist
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835167_efed530038_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835167_efed530038_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835167_efed530038_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835167_efed530038_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835167_efed530038_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// Start the spinner in the action bar
		startRefreshSpinner();
	}

	/**
	 * Attaches an adapter on first call and updates it later, scrolls back to the saved row,
	 * starts a cache sync, then tries any pending auto-play.
	 */
	private void refreshPlaylistView()
	{
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            // Create and attach an adapter for the new data set
            recyclerView.setAdapter(
                new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835167_efed530038)
            );
        }
        else {
            // Update the adapter's data and refresh the view
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

		// Scrolling and syncing happen even when the list or service is missing; only the
		// auto-play part needs both.
		restoreListPosition();
		syncCache();

		// Start a pending auto-play track if the service is stopped or paused
		if (playlist == null || audioService == null)
			return;

		// A pending auto-play starts only if the service is stopped, or is paused on a different
		// list. That way a list that is already playing is not restarted. The index is dropped
		// even when it was not played.
		if (autoPlayTrackIndex >= 0) {
			boolean playlistMatches = playlist.matches(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
				playTrack(autoPlayTrackIndex);
			}
			autoPlayTrackIndex = -1;
		}
		else if (autoPlayPending) {
			boolean playlistMatches = playlist.matches(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
				playTrack(0);
			}
		}
		else {
			return;
		}
		// The pending flag is cleared only after a branch above ran; with no request the early
		// return leaves it unchanged.
		autoPlayPending = false;
	}

	/**
	 * Shared under a fixed name, so the stored repeat and shuffle modes are read by any screen
	 * using that name.
	 */
	private SharedPreferences getAppPrefs() {
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
	}

	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		// Each sync gets a reference to this activity, from which it reads the playlist, services
		// and list.
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * Scrolls to the row stored under "listIndex", or row 0 when none is stored.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs == null)
			return;
		int topItem = prefs.getInt("listIndex", 0);

		if (layoutManager != null)
			layoutManager.scrollToPosition(topItem);
	}

	/**
	 * Stores the first fully visible row, using 0 when none is fully visible (-1), along with the
	 * playback state name and current index when a playlist exists.
	 */
	private void saveListPosition()
	{
		int topItem;
		if (layoutManager == null)
			return;
		else {
			topItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (topItem == RecyclerView.NO_POSITION /* -1 */)
				topItem = 0;
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs == null)
			return;

		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null)
			return;

		editor.putInt("listIndex", topItem);

		// Save the player state and current track too
		if (playlist != null) {
			editor.putString("playerState", playlist.playbackState.name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}

		editor.commit();
	}

	/**
	 * The gate for all service-driven UI: true only when a service and a playlist exist and the
	 * service's list matches this one.
	 */
	private boolean isPlaylistActive()
	{
	    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Before Android M no special permission is needed, so this returns true there.
	 */
	private boolean canWriteSettings()
	{
		boolean canWriteSettings = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			canWriteSettings = Settings.System.canWrite(this);

		return canWriteSettings;
	}

	/**
	 * A missing telephony manager counts as having telephony; a device reporting PHONE_TYPE_NONE
	 * does not.
	 */
	private boolean hasTelephony()
	{
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
	    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh item's action view when the menu item exists; otherwise records the
	 * request for onCreateOptionsMenu.
	 */
	private void startRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			// Start the spinner once the menu item exists
			startProgressWhenReady = true;
		}
	}

	/**
	 * The request flag is cleared even when no menu item exists, so a later menu creation does not
	 * start it.
	 */
	private void stopRefreshSpinner() {
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

    /**
     * Stores the text first, then writes it to the title view, looking the view up once and
     * caching it.
     */
    private void setTrackTitle(String title)
    {
		trackTitle = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the time view up once and caches it; with no view the text is dropped.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Sets the local current index first, then starts the service only when the adapter has an
     * item at that index and a service exists.
     */
    private void playTrack(int trackIndex)
	{
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // Only start playback if the adapter has an item at this index
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // An index past the adapter's items yields no item, so no playback starts.
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;

        // Start playing with new playlist
        if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);

			// Set status text after service is bound
			trackTitleView = null;

            // If the service is not bound yet, the play intent is also used to bind; otherwise the
            // controls update at once.
            if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else {
				updatePlaybackUi();
            }
        }
	}

    /**
     * A primary color of -1 takes the toolbar theme's primary color as the icon color; with no
     * toolbar theme the previous icon color remains. The accent is the toolbar theme's accent,
     * falling back to the icon color, and is returned.
     */
    private int iconColorFrom(int primaryColor) {
        if (primaryColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
                iconColor = primaryColor;	// Icon color from toolbar theme
            }
        }
        else {
            iconColor = primaryColor;
        }
        accentColor = iconColor;

        int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeId), iconColor);
        }
        return accentColor;
    }

    /**
     * Tints the play, pause and stop icons with SRC_IN, so their shapes take the icon color, and
     * colors the title and time text the same.
     */
    private void applyThemeColors(int primaryColor)
    {
        // Determine the icon and accent colors
        iconColorFrom(primaryColor);

        // Set the play, stop, status, and timer icons to the iconColor color
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(iconColor);

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(iconColor);

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Stores the type and row, then either asks for storage permission (after an explanation
     * dialog when the system suggests one) or, if already granted, sets the sound at once and
     * clears the pending data.
     */
    private void requestStoragePermission(int requestType, int itemIndex)
    {
        // First, set pending data, then check storage access
        pendingRequestType = requestType;
        pendingItemIndex = itemIndex;

        // If permission is not granted, request it; the result arrives in onRequestPermissionsResult().
        // If permission is granted, clear the pending data and call setItemAsSound() now.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Explain the request first if the system suggests it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Shoutcastradio_1608835167_efed530038.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // Clear pending set-ringtone data
                                    pendingRequestType = -1;
                                    pendingItemIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestType = -1;
                            pendingItemIndex = -1;
                        }
                    }
                );
            }
            else {
                // The pending type doubles as the request code, so onRequestPermissionsResult
                // knows which sound to set.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
            }
        }
        else {
            // The permission has already been granted
            switch (pendingRequestType) {
                case 1:
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Maps the three ringtone types to display names and throws IllegalArgumentException for any
     * other value.
     */
    private String getSoundTypeName(int soundType) {
		String typeName;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return typeName;
    }

    /**
     * Checks in order: external storage mounted, a playlist exists, the row holds an item, the
     * item is not a live stream, and a ringtone needs telephony. Each failure shows a toast and
     * returns; otherwise SetRingtoneService gets the item, the folder and the type.
     */
    @SuppressWarnings("deprecation")
    private void setItemAsSound(int index, int soundType) {
        if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // An invalid index leaves the item null, handled by the toast below.
        AudioItem item = null;
        if (playlist.isValidIndex(index))
            item = playlist.getItem(index);
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

		// A live stream cannot be set as a sound.
		if (item.type.isLive()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		else if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent serviceIntent = new Intent(this, SetRingtoneService.class);
		serviceIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
		serviceIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		serviceIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
		startService(serviceIntent);
    }

    /**
     * On connection the service gets switchFile with the shared cache file name and
     * mergeAndDeleteCache with this activity's file name, then a sync runs so the rows reflect the
     * state after those calls.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    	@Override
    	public void onServiceConnected(ComponentName className, IBinder service) {
			// Get cache service instance on binding.
			cacheService = (AudioCacheService) ((ServiceBinder)service).serviceRef.get();
			cacheServiceBound = true;
			cacheService.switchFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache("Shoutcastradio_1608835167_efed530038_cache.dat");
			syncCache();
    	}

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	cacheServiceBound = false;
        	cacheSession = null;
        }
    };

	/**
	 * Each tick toggles the time view between visible and invisible; the timer is started by
	 * Preparing, Playing and Stopped broadcasts and stopped on pause and destroy.
	 */
	private BlinkTimer blinkController = new BlinkTimer(
		new Runnable() {
			@Override
			public void run() {
				// Display or hide the current track time
				if (currentTimeView != null) {
					currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
			}
		}
	);

	/**
	 * Updates the seek bar and time from the service, and reposts itself after 1000 ms while the
	 * service is still playing, so the chain ends on its own once playback stops.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			// Actual update of progress bar and time counter
			if (seekBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				// The repost uses whichever view exists, so onStop's removeCallbacks on the time
				// view clears only chains posted there.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else {
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying())
					currentTimeView.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Runs on a background thread and walks the activity's playlist, correcting each row's cache
	 * state in the cache service; it returns whether anything changed so onPostExecute redraws the
	 * list.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
		Shoutcastradio_1608835167_efed530038 activity;

		@Override
		protected Boolean doInBackground(Object... params) {
			// The playlist and service are read once at the start, so a change during the run does
			// not affect this pass.
			Playlist activityPlaylist = activity.playlist;
			AudioService activityAudioService = activity.audioService;
			boolean changeFlagged = false;

			// Without a playlist or a bound cache service nothing is checked and false is
			// returned.
			if (activityPlaylist != null && activity.cacheService != null) {
				// Determine current cache settings
				boolean cacheEnabled = CachePreferences.isCacheEnabled();
				boolean downloadEnabled = CachePreferences.isAutoDownloadEnabled();

				if (activityAudioService != null) {
					// When the service plays another list, the selected item is AudioItem.empty(),
					// so no row counts as selected.
					boolean serviceMatchesApp = activityPlaylist.matches(activityAudioService.getPlaylist());

					// Get playlist item that is selected in the service
					AudioItem selectedItem = serviceMatchesApp ? activityAudioService.getCurrentItem() : AudioItem.empty();

					// The loop checks isCancelled() before each row, so a cancel stops it between
					// rows.
					int count = activityPlaylist.size();
					for (int index = 0; index < count && !isCancelled(); ++index) {
						AudioItem item = activityPlaylist.getItem(index);
						if (item == null)
							continue;

						String itemUrl = item.uri;
						boolean isSelected = item.isSameAs(selectedItem);

						if (activity.cacheService.isDownloaded(itemUrl)) {
							CacheItem cacheItem = activity.cacheService.getItem(itemUrl);
							// A pinned item whose file is missing, or whose cache is disabled,
							// loses its pin.
							if (cacheItem.pinned) {
								boolean isCached = cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName);
								if (!isCached) {
									activity.cacheService.setItemFlag(itemUrl, false);
									changeFlagged = true;
								}
							}
							else if (cacheItem.state == CacheState.DOWNLOADED) {
								// An unpinned DOWNLOADED item is pinned when its file is present
								// and cache is enabled, and otherwise goes back to NONE; both
								// count as a change.
								boolean isCached = cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName);
								if (isCached) {
									activity.cacheService.setItemFlag(itemUrl, true);
								}
								else {
									activity.cacheService.setItemStatus(itemUrl, CacheState.NONE);
								}
								changeFlagged = true;
							}

							// Start queued downloads and stop stale playing states
							CacheState state = cacheItem.state;
							// Queued items start downloading only when auto-download is on and the
							// item is downloadable and not live. Rows still marked PLAYING or
							// STREAMING that are not the service's current item on this list are
							// set to STOPPED.
							if (downloadEnabled && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLive()) {
									activity.cacheService.download(item.uri);
								}
							}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!serviceMatchesApp || !isSelected)) {
								activity.cacheService.setItemStatus(itemUrl, CacheState.STOPPED);
								changeFlagged = true;
							}
						}

						// The selected row takes the service's live state: STREAMING or PLAYING
						// while playing, PAUSED when paused; a stopped service leaves the row
						// unchanged.
						if (serviceMatchesApp && isSelected) {
							if (activityAudioService.isPlaying()) {
								activity.cacheService.setItemStatus(itemUrl, activityAudioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
							}
							else {
								if (!activityAudioService.isPaused())
									continue;
								activity.cacheService.setItemStatus(itemUrl, CacheState.PAUSED);
							}
							changeFlagged = true;
						}
					}
				}
				else {
					// Without an audio service only the pin and downloaded states are reconciled,
					// using the same rules as above.
					int count = activityPlaylist.size();
					for (int index = 0; index < count && !isCancelled(); ++index) {
						AudioItem item = activityPlaylist.getItem(index);
						if (item == null)
							continue;

						String itemUrl = item.uri;
						if (activity.cacheService.isDownloaded(itemUrl)) {
							CacheItem cacheItem = activity.cacheService.getItem(itemUrl);
							if (cacheItem.pinned) {
								if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName))
									continue;
								activity.cacheService.setItemFlag(itemUrl, false);
							}
							else {
								if (cacheItem.state != CacheState.DOWNLOADED)
									continue;
								if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
									activity.cacheService.setItemFlag(itemUrl, true);
								}
								else {
									activity.cacheService.setItemStatus(itemUrl, CacheState.NONE);
								}
							}
							changeFlagged = true;
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService activityCacheService = activity.cacheService;
			}

			return changeFlagged;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The list is redrawn only when the task ran to the end and changed something.
			if (!isCancelled() && result && activity.recyclerView != null) {
				RecyclerView.Adapter recyclerAdapter = activity.recyclerView.getAdapter();
				if (recyclerAdapter != null)
					recyclerAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled()
		{
		}
	}

	/**
	 * The menu item id carries the row index and the group id picks the action, matching how
	 * onCreateTrackContextMenu adds items. An id of -1 and unknown groups go to the superclass;
	 * every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
        int listItemIndex = menuItem.getItemId();
        if (listItemIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }

        boolean isPlaying, isPlayable;
        int groupId = menuItem.getGroupId();
        Intent intent;
        AudioItem track;
		switch (groupId) {
			case 6:	// Track Info
				// The item is stored as trackInfoItem before dialog 3 is shown, because
				// onPrepareDialog reads it there to start the fetch.
				track = playlist != null ? playlist.getItem(listItemIndex) : null;
				if (track == null)
					break;

				// Get the artist, album, and year
				trackInfoItem = track;
				showDialog(3);
				break;

			case 1:	// Ringtone
				// Each sound action is ignored when its menu flag is off. Write-settings access is
				// checked first; only with it does the storage permission step run, otherwise the
				// user is sent to grant it.
				if (!ringtoneMenuEnabled)
					break;

				// Setting a sound needs write-settings access first
				if (canWriteSettings())
					requestStoragePermission(1, listItemIndex);
				else
					requestWriteSettingsPermission(1, listItemIndex);
				break;

			case 2:	// Notification sound
				if (!notificationMenuEnabled)
					break;

				if (canWriteSettings())
					requestStoragePermission(2, listItemIndex);
				else
					requestWriteSettingsPermission(2, listItemIndex);
				break;

			case 3:	// Alarm sound
				if (!alarmMenuEnabled)
					break;

				if (canWriteSettings())
					requestStoragePermission(3, listItemIndex);
				else
					requestWriteSettingsPermission(3, listItemIndex);
				break;

			case 14:	// Play
			case 15:
				playTrack(listItemIndex);
				getEventName();
				getString(R.string.Shoutcastradio_1608835167_efed530038_activity_title);
				break;

			case 16:	// Pause
				if (audioService != null && playlist != null) {
					// Pause if the track is in the service's playlist and available
					isPlaying = playlist.matches(audioService.getPlaylist());
					// Pause and stop act only when the service plays this list and the row can be
					// played.
					isPlayable = isPlaying && playlist.canPlay(listItemIndex);
					if (isPlayable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Send the pause intent
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:	// Stop
				if (audioService != null && playlist != null) {
					// Stop if the track is in the service's playlist and available
					isPlaying = playlist.matches(audioService.getPlaylist());
					isPlayable = isPlaying && playlist.canPlay(listItemIndex);
					if (isPlayable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Send the stop intent
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18:	// Reset progress
				// On the active list the service's position is reset and the cache progress
				// zeroed. On another list only the cache progress is zeroed, and only when the
				// cache service is bound. The rows are redrawn only when something was reset.
				if (audioService != null && playlist != null) {
					boolean handleClick = false;
					isPlaying = playlist.matches(audioService.getPlaylist());
					isPlayable = isPlaying && playlist.canPlay(listItemIndex);
					if (isPlayable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Reset the current item
						audioService.resetPosition();

						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(listItemIndex), 0);
						}
						handleClick = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(listItemIndex), 0);
							handleClick = true;
						}
					}

					if (handleClick) {
						RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
						if (recyclerAdapter != null)
							recyclerAdapter.notifyDataSetChanged();
					}

				}
				break;

			case 12:	// Download
				track = playlist != null ? playlist.getItem(listItemIndex) : null;
				// Only downloadable, non-live items are downloaded, through the bound service when
				// present and otherwise through a DOWNLOAD intent to the cache service.
				if (track != null && track.isDownloadable() && !track.type.isLive()) {
					String url = track.uri;
					if (cacheService != null) {
						cacheService.download(url);
					}
					else {
						// Create a service intent for downloading and caching a media file
						intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", url);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;

			case 13:	// Cancel download
				track = playlist != null ? playlist.getItem(listItemIndex) : null;
				if (track != null && cacheService != null) {
					String url = track.uri;
					cacheService.cancelDownload(url);
				}
				break;

			case 19:	// Delete cached file
				track = playlist != null ? playlist.getItem(listItemIndex) : null;
				if (track != null) {
					String url = track.uri;
					if (cacheService != null) {
						cacheService.deleteCachedFile(url);
					}
					else {
						// Create a service intent for deleting the file
						intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", url);
						startService(intent);
					}
				}
				break;

			case 11:	// Download and play
				AudioItem item = null;
				if (playlist != null)
					item = playlist.getItem(listItemIndex);
				if (item != null && item.isDownloadable() && !item.type.isLive()) {
					// Download-and-play builds a PLAY intent for this row, playlist id, manager
					// prefix and title, plus a pending intent that reloads the playlist file, and
					// gives both to the cache service to fire after the download.
					int requestCode = RequestCodes.next();
					Playlist autoPlaylist = playlist;
					String itemTitle = item.title;
					Intent autoIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
					autoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", listItemIndex);
					autoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					if (autoPlaylist != null)
						autoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", autoPlaylist.id);
					autoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835167_efed530038_PlaylistManager.getPrefsName());
					if (itemTitle != null && !itemTitle.isEmpty())
						autoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", itemTitle);

					// Add an intent that restores the playlist
					Intent loadIntent = Shoutcastradio_1608835167_efed530038_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835167_efed530038_playlist.json");
					// Each pending intent takes its own RequestCodes.next() value, so the load
					// intent and the play intent do not resolve to the same PendingIntent.
					autoIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					// Set the download's auto play intent
					PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoIntent, 0);

					// A null pending intent shows an error toast instead of starting the download.
					if (pendingIntent != null) {
						String itemUrl = item.uri;
						if (cacheService != null) {
							cacheService.enqueueDownload(itemUrl, false, true, pendingIntent);
						}
						else {
							// Create a service intent for downloading and caching a media file
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", itemUrl);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}

						getEventName();
						getString(R.string.Shoutcastradio_1608835167_efed530038_activity_title);
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case 4:	// Share
				if (!contextShareEnabled)
					break;

				Intent shareIntent = null;
				if (playlist != null) {
					track = playlist.getItem(listItemIndex);
					if (track != null) {
						String shareText = getNowPlayingText(track);
						// An item with neither title nor URI gives empty text, so the share falls
						// back to the app name.
						if (shareText.length() == 0) {
							String appName = ThemeHelper.getAppName(this, themeId);
							shareText = getString(R.string.listening_to, appName);
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;

			default:
				return super.onContextItemSelected(menuItem);
		}

		return true;
	}

	/**
	 * Builds the long-press menu for a valid row: the header is the item title, and each entry
	 * uses the row index as its item id and its group id as the action code read by
	 * onContextItemSelected.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int index) {
		AudioItem item;

		if (playlist == null || !playlist.isValidIndex(index))
			return;

		item = playlist.getItem(index);
		if (item != null) {
			// Set the menu header
			menu.setHeaderTitle(item.title);
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs telephony on the device.
		if (ringtoneMenuEnabled && hasTelephony()) {
			menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationMenuEnabled) {
			menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmMenuEnabled) {
			menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (contextShareEnabled) {
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Stores the type and row, then asks for confirmation; OK opens the system write-settings
	 * screen, and any other button or a cancel clears the pending data.
	 */
	private void requestWriteSettingsPermission(int requestType, int itemIndex)
	{
		// First, set pending data, then check write-settings access
		pendingRequestType = requestType;
		pendingItemIndex = itemIndex;

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                	case DialogInterface.BUTTON_POSITIVE:
						// The settings screen opens for this app's package with request code 50,
						// and onActivityResult resumes the request from there.
						Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						permissionIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
						startActivityForResult(permissionIntent, 50);
                		break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Clear pending set-ringtone data
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        };

        showConfirmDialog(
        	getString(R.string.write_settings_permission_request),
        	confirmListener,
        	cancelListener
        );
	}

}
