/*
 * Runs a radio screen that lists stream tracks in a RecyclerView, controls playback through
 * AudioService and downloads through AudioCacheService, and mirrors their state from local
 * broadcasts. The playlist is built straight from string-array resources, or, when
 * Playlist.isExpandable allows it, comes from the playlist manager service, which loads, expands
 * and saves it as a JSON file and reports each step by broadcast. onStart binds both services and
 * registers three receivers; onStop saves the list, cancels the cache sync, unbinds and
 * unregisters, so the two must stay paired. Small integer codes are shared between methods:
 * context-menu groups, dialog ids 2 and 3, and permission request codes 1 to 3 plus 50.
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
 * Acts as the click listener for the control buttons and as the adapter's track-click and
 * track-menu listener, so row taps and row context menus from PlaylistAdapter arrive in
 * onTrackClick and onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608835184_2a5a2bafcd extends AndromoActivity implements
		View.OnClickListener,
		PlaylistAdapter.TrackClickListener,
		PlaylistAdapter.TrackMenuListener
{
	private static boolean initialized = true;
	/**
	 * Shared by every instance; checkAccess asks it with the fixed key "none".
	 */
	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

	/**
	 * Background color of the controls bar, stored by applyColors only when it is given a value
	 * other than -1.
	 */
	private int layoutColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation, and the Stopped and now-playing handlers compare it with the no_track
	 * string before clearing the title.
	 */
	private String statusText;
	/**
	 * Taken from the binder in audioConnection and cleared in onDestroy. Most handlers test it for
	 * null, because commands can only be sent while a service instance is known.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Holds bindService's return value from onStart, and is cleared by onStop or a disconnect, so
	 * onStop unbinds only a connection that was actually made.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * At most one sync runs at a time: syncCache cancels the previous task before starting a new
	 * one, and onStop cancels the running one.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Inflated when dialog 2 is created and filled by onPrepareDialog; onSaveInstanceState reads
	 * the scroll offset of its scroll view.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Texts of the track-info dialog. They are set before showDialog(2) and saved and restored
	 * with the instance state, so an open dialog can be rebuilt after recreation without fetching
	 * again.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is non-null while dialog 3 waits, and is saved so that
	 * a recreated activity resumes the fetch when the dialog is prepared again.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose status page could not be read. isNewUrl compares against
	 * it, so asking again for that stream shows the info at once without a second fetch.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track list is obtained through the playlist manager service rather than built
	 * directly from resources; it enables saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean playFirstPending;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * Set when the refresh spinner is requested before the options menu exists;
	 * onCreateOptionsMenu then starts the spinner once refreshItem is known.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is true only for expandable playlists and is
	 * preserved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog should be shown; it is cleared by OK or cancel and saved,
	 * so that onPrepareDialog fills the view only for a dialog meant to be open.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSession cacheSession;

	private SeekBar seekBar;
	private TextView timeCurrent;
	private TextView trackTitle;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share texts pass it
	 * to getAppName.
	 */
	int themeColor = -1;
	/**
	 * pendingType and pendingTrackIndex carry a ringtone request across the settings screen and
	 * the permission prompt. -1 means nothing is pending, and every path that completes or
	 * abandons the request resets both to -1.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Overwritten by applyThemeColor, which onCreate calls with -1 so that the toolbar theme
	 * decides the color.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * audioBinding marks a bindService call whose connection has not arrived yet. Together with
	 * audioBound it keeps onStart from binding twice and tells onStop that unbindService is
	 * needed.
	 */
	private boolean audioBound = false;
	private boolean audioBinding = false;
	/**
	 * These three flags gate the ringtone, notification and alarm entries in the track menu and
	 * the matching cases in onContextItemSelected.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean showShareAction = true;
	/**
	 * Phase of the paused-time blink; the blink runnable flips it on each tick.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created during construction on the main thread, so runnables that task callbacks post here
	 * run their dialog work on that thread.
	 */
	private final Handler handler = new Handler();

	private int startRotation = -1;
	/**
	 * Track index from the AutoPlayTrack extra on first creation, -1 for none. It is used once, by
	 * setupList or by onServiceConnected, whichever finds both the playlist and the service first,
	 * and is then reset to -1.
	 */
	private int autoPlayTrack = -1;

	@Override
	protected String getActivityType() { return "Radio"; }

	@Override
	protected String getActivityTitle() { return getString(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title); }

	@Override
	public String[] getActivityClassNames() { return getResources().getStringArray(R.array.activity_000_classes); }

	@Override
	protected boolean checkAccess() { return accessChecker.isAllowed(this, "none"); }

	@Override
	protected void setContentLayout() { setContentView(R.layout.audio_main); }

	/**
	 * Loads the content ad into the same layout that onCreate fills, after the base class has
	 * refreshed its own ads.
	 */
	@Override
	public void refreshAds() {
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * The body is empty and does not call super, so leaving the screen through Home triggers
	 * nothing here.
	 */
	@Override
	protected void onUserLeaveHint() { }

	/**
	 * Builds the controls and the list, restores saved state, then chooses how to obtain the
	 * playlist. If the manager is idle, an expandable list is requested from it and a fixed list
	 * is built from resources at once. If it is busy, the result arrives later through
	 * PlaylistManagerReceiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtained first, because the receivers that onStart registers use it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title);

		// The controls stub is inflated with the radio layout. An inflated id of View.NO_ID keeps
		// the id declared in that layout, and a failed inflate hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
		}

		// play button
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// A button missing from the inflated layout is tolerated here and in setPlayingControls,
		// which tries the lookup again.
		if (playButton != null)
			playButton.setOnClickListener(this);
		// pause button
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		// stop button
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		// track list
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The list is sized by its layout, not by its contents, so adapter changes do not relayout
		// the RecyclerView itself.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeColor == -1)
			themeColor = ThemeHelper.getThemeId(this);

		boolean trackInfoPending = false;
		// The keys must match those written in onSaveInstanceState exactly, including
		// "LastBad7Html".
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// current track info async task
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means a fetch was under way when the activity was destroyed.
			// trackInfoPending then makes the playlist load below ask for max age 0 instead of one
			// day.
			if (trackInfoItem != null)
				trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the restored title back on screen before any service is bound.
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
		}
		Intent intent = getIntent();
		// Extras are read only on first creation. After recreation autoPlayTrack stays -1, so a
		// rotation does not start the requested track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		playFirstPending = false;
		// When the manager is idle, the list is either requested from it (expandable) or built
		// here; when it is loading, the result comes later as a broadcast.
		if (!Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_types,
					R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day. It is used when no track-info dialog is open or pending;
				// otherwise 0 is passed. Example: after rotating while info is showing,
				// showingTrackInfo is true, so the load asks for max age 0.
				requestPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0);
			} else {
				// Fixed lists come from four parallel resource arrays: files, titles, descriptions
				// and types. The name and modes match those used by startPlaylistExpand, so both
				// paths describe the same list.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.name = "Shoutcastradio_1608835184_2a5a2bafcd/radio_playlist_71";
				Playlist.PlaylistExpander resourceExpander = builder.addTracks(this,
						R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_files,
						R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_titles,
						R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_descriptions,
						R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_types);
				resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
				setupList();
			}
		} else {
			// While the manager is loading, the expandable flag is recomputed only on a fresh
			// start; after recreation the saved value from the bundle is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_types,
						R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expand already running when the screen opens shows the spinner; PLAYLIST_EXPANDED
			// or an ERROR_EXPANDING status later stops it.
			if (Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.isExpanding(this))
				startRefreshSpinner();
		}

		// set up volume keys to control stream volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			startRotation = display.getRotation();

		// -1 makes applyThemeColor take its color from the toolbar theme instead of a given value.
		applyThemeColor(-1);
	}

	/**
	 * When the screen returns from the stopped state, an expandable list is refreshed according to
	 * the manager's status: EXPANDED starts a new expand, and SAVED reloads the file with the
	 * one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				startPlaylistExpand();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylistLoad(86400000L);
		}
	}

	/**
	 * Binds the audio service, then the cache service, registers the three local receivers, and
	 * finally refreshes the controls for a service that is already known.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// The bind intent carries player type 3, the same value this screen writes to
		// audioService.playerType everywhere. BIND_AUTO_CREATE starts the service if needed.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			final Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound)
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and sets the field back to null, so each start registers exactly once.
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter plFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_LOADED");
			plFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			plFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_SAVED");
			plFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			plFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.ERROR");
			plFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, plFilter);
		}
		// With a service already bound, this updates the title, time and buttons at once. On the
		// first bind audioService is still null here, and onServiceConnected does the update
		// instead.
		refreshPlayback();
	}

	/**
	 * Saves the list scroll position on every pause, so that setupList can restore it when the
	 * list is built again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// save position in list
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() { super.onResume(); }

	/**
	 * Tears down what onStart set up, after queuing a save of an expandable list. The save is
	 * skipped while the manager is already saving, so saves are not queued twice.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// save list
		if (playlistExpandable && !Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.isSaving(this))
			requestPlaylistSave();
		// cancel running async tasks
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		stopBlinking();
		if (timeCurrent != null)
			timeCurrent.removeCallbacks(progressRunnable);
		// Also unbinds while a bind is still pending, because bindService has already registered
		// the connection.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		// receivers
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// clean up
		trackTitle = null;
		// Dropping trackTitle and seekBar makes setTrackTitle and resetSeekBar look the views up
		// again. A null trackTitle also lets the next refreshPlayback reload the title from the
		// service.
		seekBar = null;
		stopRefreshSpinner();
	}

	/**
	 * Cancels a running info fetch so its callback does not show a dialog on a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Request codes 1, 2 and 3 are the type values that setRingtoneWithPermission passes, so each
	 * maps back to its RingtoneManager type. An empty grantResults counts as denied, and the
	 * pending request is cleared whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Mirrors the restore block in onCreate. The scroll offset is read from the open dialog only
	 * while it shows; otherwise no offset is written and onCreate defaults it to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onBackPressed() { super.onBackPressed(); }

	/**
	 * Share is always shown as an action with its icon when showShareAction is set. Refresh is
	 * kept only when needRefreshAction is set, and a spinner requested before the menu existed
	 * starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshSpinner();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { return super.onPrepareOptionsMenu(menu); }

	/**
	 * Items that leave consumed false go on to the base class, including the two shuffle items,
	 * which change the mode before falling through.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		// Saves the scroll position before the list is rebuilt, then starts a new expand, which
		// also shows the spinner.
		case R.id.refresh: {
			saveListPosition();
			startPlaylistExpand();
			getEventKey();
			getString(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title);
			consumed = true;
			break;
		}
		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			consumed = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		// Always reports that there is no current track, without touching the list.
		case R.id.goto_current_track:
			consumed = true;
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		// Builds the share text from the service when it has a track: the now-playing title
		// wrapped in listening_to, then the stream uri for remote items. Example: title "Morning
		// Show" on a remote item gives the listening_to text followed by a space and the uri.
		case R.id.share: {
			String nowPlaying = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				// A title equal to the no_track string is not shared as if it were a song.
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote()) {
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				nowPlaying = describeItem(currentItem);
			}
			// If nothing could be described, the text names the app instead, so an empty string is
			// never shared.
			if (nowPlaying.length() == 0)
				nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
			startActivity(intent);
			consumed = true;
			break;
		}
		}

		return consumed || super.onOptionsItemSelected(item);
	}

	/**
	 * Code 50 is the settings screen opened by requestWriteSettingsPermission. On return the grant
	 * is checked again; if granted and a request is pending, it goes on to the storage permission
	 * step, otherwise the request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingTrackIndex != -1)
					setRingtoneWithPermission(pendingType, pendingTrackIndex);
			} else {
				pendingType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The item id carries the track index and the group id carries the action. Groups 1, 2, 3, 4
	 * and 6 come from onCreateTrackContextMenu. Every handled group returns true; unknown groups,
	 * and an item id of -1, go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			Intent startServiceIntent;
			switch (item.getGroupId()) {
			// Ringtone, notification and alarm each need write-settings access first; without it
			// the user is asked and the request waits in pendingType and pendingTrackIndex.
			case 1:
				if (canSetRingtone) {
					if (canWriteSettings())
						setRingtoneWithPermission(1, itemIndex);
					else
						requestWriteSettingsPermission(1, itemIndex);
				}
				break;
			case 2:
				if (canSetNotification) {
					if (canWriteSettings())
						setRingtoneWithPermission(2, itemIndex);
					else
						requestWriteSettingsPermission(2, itemIndex);
				}
				break;
			case 3:
				if (canSetAlarm) {
					if (canWriteSettings())
						setRingtoneWithPermission(3, itemIndex);
					else
						requestWriteSettingsPermission(3, itemIndex);
				}
				break;
			// Shares the chosen row's description, or the app name when the row yields nothing; a
			// missing row or playlist shows an error toast instead.
			case 4:
				Intent intent = null;
				if (canShare) {
					if (playlist != null) {
						AudioItem track = playlist.getItem(itemIndex);
						if (track != null) {
							String nowPlaying = describeItem(track);
							if (nowPlaying.length() == 0)
								nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null)
						startActivity(intent);
				}
				break;
			// Records the row and shows the progress dialog 3, whose onPrepareDialog starts the
			// fetch for trackInfoItem.
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemIndex);
					if (track != null) {
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			// Download and play: a PLAY intent for this row, carrying index, player type, playlist
			// id, manager prefix, optional title and a PendingIntent that loads the saved JSON
			// list, is wrapped in a PendingIntent and handed to the cache service with the
			// download. Only downloadable, non-live tracks qualify.
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemIndex);
					if (track != null && track.isDownloadable() && !track.type.isLive()) {
						int pendingIntentRequestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String title = track.title;
						Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemIndex);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null)
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.getKeyPrefix());
						if (title != null && !title.isEmpty())
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
						Intent loadIntent = Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1608835184_2a5a2bafcd_playlist.json");
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent playbackIntent = PendingIntent.getService(this, pendingIntentRequestCode, playIntent, 0);
						if (playbackIntent != null) {
							String uri = track.uri;
							// Uses the bound cache service when present; otherwise the service is
							// started with a DOWNLOAD intent carrying the same uri, autoplay flag
							// and play intent.
							if (audioCacheService != null)
								audioCacheService.enqueueDownload(uri, false, true, playbackIntent);
							else {
								Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", uri);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playbackIntent);
								startService(downloadIntent);
							}
							getEventKey();
							getString(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Download without playing, for the same downloadable, non-live tracks; the unbound
			// path starts the cache service with autoplay false.
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemIndex);
					if (track != null && track.isDownloadable() && !track.type.isLive()) {
						if (audioCacheService == null) {
							startServiceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							startServiceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
							startService(startServiceIntent);
						} else
							audioCacheService.download(track.uri);
					}
				}
				break;
			// Cancelling needs a bound cache service; without one the selection is consumed and
			// nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(itemIndex);
					if (track != null)
						audioCacheService.cancelDownload(track.uri);
				}
				break;
			case 14:
			case 15:
				playTrack(itemIndex);
				getEventKey();
				getString(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title);
				break;
			// Pause and stop act only when this row is the current track of the service's
			// playlist, so a menu on another row cannot stop what is playing.
			case 16: {
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
					if (isCurrent) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			}
			case 17: {
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
					if (isCurrent) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			}
			// Resets the row's progress: for the current track, the service position is reset and
			// the cached progress set to 0; for any other row, only the cached progress is reset,
			// which needs the cache service. The list redraws only when something changed.
			case 18: {
				boolean changed = false;
				if (audioService != null && playlist != null) {
					final boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
					if (isCurrent) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
							changed = true;
						}
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			// Deletes the cached file through the bound cache service, or by starting it with a
			// DELETE intent when it is not bound.
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemIndex);
					if (track != null) {
						if (audioCacheService == null) {
							startServiceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							startService(startServiceIntent);
						} else
							audioCacheService.deleteCachedFile(track.uri);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Dialog 2 shows track info and dialog 3 is the progress dialog shown while the info is
	 * fetched. Both are managed dialogs, so onPrepareDialog runs on each showDialog and
	 * removeDialog discards them so they are rebuilt.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new android.support.v7.app.AlertDialog.Builder(this)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
		}
		case 3: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the wait stops the fetch, forgets the item and removes dialog 3, so its
			// next showing is created and prepared from scratch.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			return progressDialog;
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Case 2 fills the info view from the trackInfo fields; case 3 starts the fetch each time the
	 * progress dialog is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2: {
			// trackInfoView is null until dialog 2 has been created, and nothing is filled unless
			// the dialog is meant to show.
			if (!showingTrackInfo || trackInfoView == null)
				break;
			TextView textView;
			/*
			 * title
			 */
			textView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (textView != null)
				textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
			/*
			 * artist
			 */
			View viewHeading = trackInfoView.findViewById(R.id.artist_heading);
			View viewLine = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (viewHeading != null)
					viewHeading.setVisibility(View.VISIBLE);
				if (viewLine != null)
					viewLine.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (viewHeading != null)
					viewHeading.setVisibility(View.GONE);
				if (viewLine != null)
					viewLine.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			/*
			 * album
			 */
			viewHeading = trackInfoView.findViewById(R.id.album_heading);
			viewLine = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (viewHeading != null)
					viewHeading.setVisibility(View.VISIBLE);
				if (viewLine != null)
					viewLine.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (viewHeading != null)
					viewHeading.setVisibility(View.GONE);
				if (viewLine != null)
					viewLine.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			/*
			 * year
			 */
			viewHeading = trackInfoView.findViewById(R.id.year_heading);
			viewLine = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (viewHeading != null)
					viewHeading.setVisibility(View.VISIBLE);
				if (viewLine != null)
					viewLine.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (viewHeading != null)
					viewHeading.setVisibility(View.GONE);
				if (viewLine != null)
					viewLine.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			/*
			 * Shoutcast status info
			 */
			viewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (viewHeading != null)
					viewHeading.setVisibility(View.VISIBLE);
				if (viewLine != null)
					viewLine.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (viewHeading != null)
					viewHeading.setVisibility(View.GONE);
				if (viewLine != null)
					viewLine.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			/*
			 * description
			 */
			viewHeading = trackInfoView.findViewById(R.id.description_heading);
			viewLine = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (viewHeading != null)
					viewHeading.setVisibility(View.VISIBLE);
				if (viewLine != null)
					viewLine.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					// The scroll is posted so it runs after the new text is laid out; the offset
					// is the one saved across recreation, or 0 for freshly fetched info. It is
					// restored only when a description is shown.
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (viewHeading != null)
					viewHeading.setVisibility(View.GONE);
				if (viewLine != null)
					viewLine.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			break;
		}
		// Live streams read their Shoutcast status with StreamInfoTask, unless the uri already
		// failed, in which case empty info is shown at once. Other tracks use AssetInfoTask for
		// assets or RemoteInfoTask otherwise, both reporting through TrackInfoCallback.
		case 3: {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.type.isLive()) {
					if (isNewUrl(item.uri)) {
						trackInfoItem = item;
						StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
							@Override
							public void onResult(ShoutcastInfo info) {
								// remember a stream whose status page could not be read
								if (info == null || info == ShoutcastInfo.empty())
									lastBadHtml = item.uri;
								showStreamInfo(item, info);
							}

							@Override
							public void onError(String uri, int code) {
								// Only error codes -3 and -1 mark the uri as bad; other errors
								// leave it open to another try.
								if (code == -3 || code == -1)
									lastBadHtml = uri;
							}
						};
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.uri);
					} else {
						showStreamInfo(item, ShoutcastInfo.empty());
					}
				} else {
					trackInfoItem = item;
					/*
					 * track info callback
					 */
					TrackInfoCallback listener = new TrackInfoCallback() {
						// Clears the pending task and item at once, and posts the dialog switch to
						// the main-thread handler, where dialog 3 is removed and dialog 2 shown
						// with the new fields.
						@Override
						public void onTrackInfo(final TrackInfo info) {
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
										// A non-empty fetched title wins, otherwise the playlist
										// title is kept. Without info, album, artist and year
										// become "", which hides their sections; the Shoutcast
										// section is always hidden for these tracks.
										trackInfoTitle = (info != null && info.title != null && info.title.length() > 0) ? info.title : item.title;
										trackInfoAlbum = info != null ? info.album : "";
										trackInfoArtist = info != null ? info.artist : "";
										trackInfoYear = info != null ? info.year : "";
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
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String assetFilePath = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// Asset paths are relative to the playlist folder when it has one.
							// Example: folder "music" and uri "a.mp3" give "music/a.mp3".
							if (folder != null && !"".equals(folder))
								assetFilePath = folder + "/" + assetFilePath;
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetFilePath);
							task.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
										setTrackInfo(item, null);
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								});
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.uri);
					}
				}
			} else {
				// With no item to describe, the progress dialog is just removed, again on the main
				// thread.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
			}
			break;
		}
		}
	}

	/**
	 * Ends a stream-info fetch: the pending task and item are cleared at once, then on the main
	 * thread the progress dialog is swapped for the info dialog filled by setTrackInfo, starting
	 * at the top of the scroll view.
	 */
	private void showStreamInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					setTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewUrl(item.uri);
				}
			});
		}
	}

	/**
	 * With real stream info, the title becomes the playlist title, a blank line and the current
	 * song, and the Shoutcast text stacks status, listeners, peak, maximum and bitrate lines.
	 * Example: title "Radio", song "Hymn" and separator "\n" give "Radio\n\nHymn". A status other
	 * than 0 reads as online. Null or empty info gives just the title and hides the Shoutcast
	 * section.
	 */
	private void setTrackInfo(AudioItem playlistItem, ShoutcastInfo itemInfo) {
		String separator = System.getProperty("line.separator");
		if (itemInfo != null && itemInfo != ShoutcastInfo.empty()) {
			trackInfoTitle = ((itemInfo.getSongTitle().length() > 0) ? (playlistItem.title + separator + separator + itemInfo.getSongTitle()) : playlistItem.title);
			trackInfoShoutcast = getString(itemInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ separator + getString(R.string.metadata_current_listeners, itemInfo.currentListeners, itemInfo.uniqueListeners)
					+ separator + getString(R.string.metadata_peak_listeners, itemInfo.peakListeners)
					+ separator + getString(R.string.metadata_max_listeners, itemInfo.maxListeners)
					+ separator + getString(R.string.metadata_bitrate, itemInfo.bitrate);
		} else {
			trackInfoTitle = playlistItem.title;
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so only title, Shoutcast status and
		// description can appear for streams.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = playlistItem.description;
	}

	/**
	 * False for null and for the uri stored in lastBadHtml; while lastBadHtml is null, every
	 * non-null uri counts as new.
	 */
	private boolean isNewUrl(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Needs a bound cache service and a non-empty name, then checks for the file on disk at the
	 * path the service maps the name to.
	 */
	private boolean hasCachedFile(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * OK and Cancel share one listener that tells them apart by the button argument; dismissing
	 * with back goes to cancelCallback instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener callback, DialogInterface.OnCancelListener cancelCallback) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, callback)
				.setNegativeButton(android.R.string.cancel, callback)
				.setOnCancelListener(cancelCallback)
				.create()
				.show();
	}

	/**
	 * Stores the request before asking, so that onActivityResult can complete it with code 50
	 * after the system settings screen returns. Declining or cancelling clears it.
	 */
	private void requestWriteSettingsPermission(int type, int trackIndex) {
		pendingType = type;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
						case DialogInterface.BUTTON_POSITIVE: {
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The package uri opens the write-settings page of this app's package
							// directly.
							intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
							startActivityForResult(intent, 50);
							break;
						}
						case DialogInterface.BUTTON_NEGATIVE:
						default: {
							pendingType = -1;
							pendingTrackIndex = -1;
							break;
						}
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Before Android M there is no runtime write-settings grant to check, so access is assumed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone.
	 * The ringtone menu entry and ringtone setting depend on this.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Asks the manager service to build the list from the four resource arrays and save it to the
	 * JSON file afterwards. The playlist shell with name and modes travels through the static
	 * setCurrentPlaylist, which is set before the service starts. PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status later stops the spinner started here.
	 */
	private void startPlaylistExpand() {
		final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.name = "Shoutcastradio_1608835184_2a5a2bafcd/radio_playlist_71";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835184_2a5a2bafcd_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835184_2a5a2bafcd_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshSpinner();
	}

	/**
	 * Asks the manager to load the saved JSON list no older than the given age. The answer is
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to a new expand.
	 */
	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835184_2a5a2bafcd_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * The list to save is handed over through the static setCurrentPlaylist, then the service is
	 * started with the file name.
	 */
	private void requestPlaylistSave() {
		final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835184_2a5a2bafcd_playlist.json");
		Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Lower-cases the activity type, giving "radio_event".
	 */
	private static String getEventKey() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * This builds "title (album, artist, year)", skipping empty parts, with the file appended for
	 * web links. Example: "Hymn", no album, artist "A", year "1910" gives "Hymn (A, 1910)". With
	 * an empty title the file name is used, and a non-empty result is wrapped in the listening_to
	 * string; an empty one is returned as "".
	 */
	private String describeItem(AudioItem item) {
		String name = "";
		if (item != null) {
			name = item.title;
			if (name != null && name.length() > 0) {
				String album = item.album;
				String author = item.artist;
				String year = item.year;
				boolean containsAlbum = album != null && album.length() > 0;
				boolean containsAuthor = author != null && author.length() > 0;
				boolean containsYear = year != null && year.length() > 0;
				if (containsAlbum || containsAuthor || containsYear) {
					name += " (";
					if (containsAlbum) {
						name += album;
						if (containsAuthor)
							name += ", " + author;
						if (containsYear)
							name += ", " + year;
					} else if (containsAuthor) {
						name += author;
						if (containsYear)
							name += ", " + year;
					} else if (containsYear)
						name += year;
					name += ")";
				}
				if (item.isRemote()) {
					if (name.length() > 0)
						name += " ";
					name += item.uri;
				}
			} else {
				// An empty title falls back to the bare uri, without details or the remote suffix;
				// with no uri either, "" is returned.
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
					name = item.uri;
			}
		}
		return (name != null && name.length() > 0) ? getString(R.string.listening_to, name) : "";
	}

	/**
	 * When the menu item is not there yet, only the flag is left set, and onCreateOptionsMenu
	 * starts the spinner later; otherwise the action view is expanded now and the flag cleared.
	 */
	private void startRefreshSpinner() {
		startProgressWhenReady = true;
		if (refreshItem != null) {
			startProgressWhenReady = false;
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Collapses the spinner if the item exists and always clears the flag, so a menu built later
	 * does not restart it.
	 */
	private void stopRefreshSpinner() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		startProgressWhenReady = false;
	}

	/**
	 * Checked first by setTrackAsSound, which refuses to set sounds without mounted external
	 * storage.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheSyncTask != null)
			cacheSyncTask.cancel(true);
		// A new task is made each time because an AsyncTask instance can execute only once.
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * Attaches or updates the adapter with the current playlist, restores the scroll position and
	 * syncs cache states. Then a pending auto-play runs: the requested track, or track 0 when
	 * playFirstPending is set, plays only if the service is stopped or paused on another playlist.
	 * Without a bound service this is left to onServiceConnected.
	 */
	private void setupList() {
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835184_2a5a2bafcd));
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreListPosition();
		syncCache();
		if (playlist != null && audioService != null) {
			boolean playing = false;
			if (autoPlayTrack >= 0) {
				boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
				playing = audioService.isStopped() || (audioService.isPaused() && !playlistIsActive);
				if (playing) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (playFirstPending) {
				boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
				playing = audioService.isStopped() || (audioService.isPaused() && !playlistIsActive);
				if (playing)
					playTrack(0);
			} else
				return;
			playFirstPending = false;
		}
	}

	/**
	 * Group ids here must match the cases in onContextItemSelected, and the item id carries the
	 * row index. Invalid indices get no entries at all; a missing item still gets the other
	 * entries under a generic header.
	 */
	@Override
	public void onCreateTrackContextMenu(final ContextMenu menu, final int menuIndex) {
		if (playlist != null && playlist.isValidIndex(menuIndex)) {
			AudioItem item = playlist.getItem(menuIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, menuIndex, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (canSetRingtone) {
				// The ringtone entry also requires a phone, because setTrackAsSound refuses
				// ringtones on devices without telephony.
				if (hasTelephony())
					menu.add(1, menuIndex, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification)
				menu.add(2, menuIndex, 0, R.string.audio_context_menu_notification_sound);
			if (canSetAlarm)
				menu.add(3, menuIndex, 0, R.string.audio_context_menu_alarm_sound);
			if (canShare)
				menu.add(4, menuIndex, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Negative indices, such as a row without an adapter position, are ignored.
	 */
	@Override
	public void onTrackClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}
		playTrack(trackIndex);
		getEventKey();
		getString(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title);
	}

	/**
	 * Marks the index current, then, if the adapter has an item there and a service is known,
	 * hands over the playlist and sends a PLAY intent with the index. trackTitle is cleared so
	 * that refreshPlayback reloads the title from the service.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = null;
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null)
			item = adapter.getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				trackTitle = null;
				// After a disconnect audioService is still set but audioBound is false, so the
				// same intent is used to bind again; otherwise the controls update at once.
				if (!audioBound) {
					audioBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else
					refreshPlayback();
			}
		}
	}

	/**
	 * Play sends the current index, or 0 when there is no playlist. Prev and next go through the
	 * service when it plays this playlist; otherwise only the local current index moves and the
	 * list redraws.
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.play: {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent);
				getEventKey();
				getString(R.string.Shoutcastradio_1608835184_2a5a2bafcd_activity_title);
			}
			break;
		}
		case R.id.pause: {
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		}
		case R.id.prev: {
			if (isPlaylistActive()) {
				final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.next: {
			if (isPlaylistActive()) {
				final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			break;
		}
		// Toggles between sequential and shuffle and announces the new mode in a toast.
		case R.id.indicator_shuffle: {
			final Playlist.ShuffleMode nextMode;
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				nextMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(nextMode, getString(R.string.audio_shuffle_is_on));
			} else {
				nextMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(nextMode, getString(R.string.audio_shuffle_is_off));
			}
			break;
		}
		// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the cycle starts
		// from OFF.
		case R.id.indicator_repeat: {
			final Playlist.RepeatMode nextMode;
			Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (mode) {
			case OFF:
				nextMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(nextMode, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				nextMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(nextMode, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				nextMode = Playlist.RepeatMode.OFF;
				setRepeatMode(nextMode, getString(R.string.repeat_is_off));
				break;
			}
			break;
		}
		}
	}

	/**
	 * True only when a service is known and its playlist matches this screen's list; most playback
	 * UI updates are skipped otherwise.
	 */
	private boolean isPlaylistActive() { return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()); }

	/**
	 * Does nothing unless the service plays this playlist. A position of -1 from the service shows
	 * as "0:00".
	 */
	private void refreshPlayback() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				if (trackTitle == null)
					setTrackTitle(audioService.getNowPlayingText());
				int seekPosition = audioService.getPosition();
				String timeText = (seekPosition != -1) ? TimeFormatter.format(seekPosition) : "0:00";
				setTimeText(timeText);
				// This starts the one-second progress loop, which reposts itself while the service
				// is playing. A loop already running is removed first, so only one runs.
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.removeCallbacks(progressRunnable);
					timeCurrent.postDelayed(progressRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			setPlayingControls(audioService.isPlaying());
		}
	}

	/**
	 * Carries the service's current track into a newly loaded copy of the list before handing it
	 * over. If the service list differs from the current one but matches the new one, the index is
	 * the service's own when it still points at the playing item, else the playing item's position
	 * by identity, then by uri. A service list that matches neither returns without handing
	 * anything over.
	 */
	private void applyPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				if (!serviceList.isEqualTo(this.playlist)) {
					if (!serviceList.matches(playlist))
						return;
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1)
								index = playlist.indexOfUri(current.uri);
						} else
							index = -1;
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				playlist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
		}
	}

	/**
	 * -1 leaves the controls background untouched; the action color is always passed to
	 * applyThemeColor, where -1 again means use the theme.
	 */
	@Override
	protected void applyColors(int layoutBackgroundColor, int primaryActionColor) {
		if (layoutBackgroundColor != -1) {
			layoutColor = layoutBackgroundColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
				layout.setBackgroundColor(layoutColor);
		}
		applyThemeColor(primaryActionColor);
	}

	/**
	 * With -1, the primary color comes from the toolbar theme; if there is no toolbar theme,
	 * primaryColor keeps its earlier value. The accent is derived from the primary color, and
	 * play, pause, stop, title and time are tinted with the primary color.
	 */
	private void applyThemeColor(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}
		secondaryColor = primaryColor;
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
		}
		ImageView imageView = null;
		imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null)
			textView.setTextColor(primaryColor);
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(primaryColor);
		imageView = (ImageView) findViewById(R.id.stop);
		if (imageView != null)
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Pause shows and play hides only while playing this playlist; every other case shows play,
	 * including playback of a different list.
	 */
	private void setPlayingControls(boolean playing) {
		final boolean playlistMode = playing && isPlaylistActive();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playlistMode)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playlistMode)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// type is the context menu group (1 ringtone, 2 notification, 3 alarm) and doubles as permission request code
	private void setRingtoneWithPermission(int type, int position) {
		pendingType = type;
		pendingTrackIndex = position;
		// Without storage permission, a rationale dialog is shown when Android asks for one, else
		// the request goes out directly. Either way onRequestPermissionsResult finishes it, using
		// the type as request code.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int button) {
								switch (button) {
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(Shoutcastradio_1608835184_2a5a2bafcd.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
									break;
								}
								case DialogInterface.BUTTON_NEGATIVE:
								default: {
									pendingType = -1;
									pendingTrackIndex = -1;
									break;
								}
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		} else {
			switch (type) {
			case 1:
				setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Only the three RingtoneManager types used by setRingtoneWithPermission are accepted; any
	 * other type throws.
	 */
	private String getSoundTypeName(int type) {
		int nameId = 0;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			nameId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			nameId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_RINGTONE:
			nameId = R.string.ringtone;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(nameId);
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid row, not a live stream,
	 * and telephony for ringtones, each failure showing its own toast. Otherwise
	 * SetRingtoneService receives the item, the playlist folder and the type.
	 */
	private void setTrackAsSound(int position, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.type.isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	// toggles the elapsed time visibility while paused
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		// Each tick applies the current phase, then flips it, so the elapsed time alternates
		// between visible and invisible; stopBlinking makes it visible again.
		@Override
		public void run() {
			if (timeCurrent != null) {
				if (blinkVisible)
					timeCurrent.setVisibility(View.VISIBLE);
				else
					timeCurrent.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * One tick of the progress loop. It shows the position and reposts itself one second later
	 * only while the service is playing, so it ends on its own when playback stops. A position of
	 * -1 shows as "0:00".
	 */
	final private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000);
				} else {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else
						setTimeText("0:00");
					if (audioService.isPlaying())
						timeCurrent.postDelayed(progressRunnable, 1000);
				}
			}
		}
	};

	/**
	 * statusText is updated even when the view cannot be found, so the text is still saved and
	 * compared.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitle == null)
			trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setText(text);
	}

	/**
	 * Applies the mode to both the local and the service playlists, stores it as PLAYLIST_MODE in
	 * the AudioActivity preferences, and shows a toast only for a non-empty message; the options
	 * menu passes null, so it shows none.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null)
			playlist.shuffleMode = mode;
		Playlist current = audioService != null ? audioService.getPlaylist() : null;
		if (current != null)
			current.shuffleMode = mode;
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The time view is looked up lazily and cached; onStop does not drop it, so it is reused after
	 * a restart.
	 */
	private void setTimeText(String timeText) {
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(timeText);
	}

	/**
	 * Same pattern as setShuffleMode, except that the service is told through setRepeatMode and
	 * the mode is stored as REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Preference file shared by name, unlike saveListPosition, which uses this activity's own
	 * preferences.
	 */
	private SharedPreferences getAudioPreferences() { return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE); }

	/**
	 * One Toast is reused, so quick mode changes replace the shown text instead of queueing
	 * toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Takes the mode from the local playlist first, then from the service, and falls back to
	 * SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Stores the first fully visible row (0 when none), plus the playback state and current track
	 * when a playlist exists. restoreListPosition reads back only listIndex.
	 */
	private void saveListPosition() {
		if (layoutManager == null)
			return;
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (index == RecyclerView.NO_POSITION)
			index = 0;
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				if (playlist != null) {
					edit.putString("playerState", playlist.playbackState.name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * Defaults to row 0 when nothing was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Also zeroes the time text when no seek bar exists.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/**
	 * Leaves the time visible after stopping, whatever phase the blink was in.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && timeCurrent != null) {
			blinkTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * service connection
	 */

	private ServiceConnection audioConnection = new ServiceConnection() {
		// Takes the service from the binder's reference, then reconciles playlists: a service with
		// no tracks receives this list, and a matching one replaces the local list so both hold
		// the same object and the adapter shows it. A pending auto-play or play-first then runs.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			ServiceBinder binder = (ServiceBinder) iBinder;
			audioService = (AudioService) binder.serviceRef.get();
			audioBound = true;
			refreshPlayback();
			if (audioService != null && isPlaylistActive()) {
				// Resumes the blinking time when returning to a paused track of this playlist.
				if (audioService.getState() == AudioService.PlaybackState.Paused)
					if (blinkTimer != null)
						blinkTimer.start();
			}
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else {
					if (playlist.matches(serviceList)) {
						playlist = serviceList;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(serviceList);
					}
				}
				// The auto-play track plays only if the service is stopped or paused on another
				// list; play-first, by contrast, starts track 0 without that check.
				if (autoPlayTrack >= 0) {
					boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					playFirstPending = false;
				} else if (playFirstPending) {
					playTrack(0);
					playFirstPending = false;
				}
			}
		}

		// Only audioBound is cleared; audioService is kept, which is why playTrack binds again
		// when it sees audioBound false.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Calls switchFile and then mergeAndDeleteCache with this screen's own cache file name
		// before the first sync, so rows are checked against the cache state those calls leave.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835184_2a5a2bafcd_cache.dat");
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheSession = null;
		}
	};

	/*
	 * broadcast receivers
	 */

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Every broadcast is ignored unless the service is playing this playlist, so another
		 * screen's playback does not move these controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaylistActive())
				return;
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// valueOf throws for a null or unknown state name, so the service must always send
				// a PlaybackState name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				switch (state) {
				case Preparing: {
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					setPlayingControls(true);
					stopBlinking();
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					break;
				}
				case Stopped: {
					resetSeekBar();
					setPlayingControls(false);
					stopBlinking();
					// statusText may be empty, in which case trackTitle will be, too
					if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						setTrackTitle("");
					break;
				}
				case Playing: {
					refreshPlayback();
					setPlayingControls(true);
					stopBlinking();
					break;
				}
				case Paused:
					setPlayingControls(false);
					if (blinkTimer != null)
						blinkTimer.start();
					break;
				default:
					break;
				}
				// Every state change redraws the rows, so their per-row playing indicators follow
				// the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// when stopped, clear the title unless it was "no track"
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track)))
						text = "";
				} else {
					// An empty or missing text shows the no_track string.
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
			} else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Receives the ringtone service's success and error broadcasts but takes no action on either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * LOADED and EXPANDED both install the manager's list with repeat OFF and the current shuffle
	 * mode, reconcile it with the service and rebuild the rows. NOT_LOADED starts an expand, and
	 * an ERROR_EXPANDING status stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is computed before the playlist field is replaced, because matches compares
				// against the old playlist. A service with no playlist also counts as active.
				boolean playlistIsActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					setupList();
					requestPlaylistSave();
					// The service receives the new list only if it was playing the old one or had
					// none.
					if (playlistIsActive) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					refreshPlayback();
					// Resumes blinking if the service is paused on the newly installed list.
					if (audioService != null && isPlaylistActive()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused)
							if (blinkTimer != null)
								blinkTimer.start();
					}
				}
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A list that could not be loaded from the file is rebuilt from resources instead.
				startPlaylistExpand();
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1608835184_2a5a2bafcd_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					setupList();
					if (playlistActive) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshSpinner();
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835184_2a5a2bafcd.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws for a status name it does not know, so the manager must send
					// a PlaylistStatus name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING: {
						stopRefreshSpinner();
						break;
					}
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered nowhere in this class; its onReceive takes no action.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { }
	}

	/**
	 * Walks every playlist item on a background thread and reconciles each cache entry with the
	 * files on disk and with what the service is playing. It returns true when any state was
	 * written, and onPostExecute then redraws the list. Cancellation is checked between items.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Shoutcastradio_1608835184_2a5a2bafcd activity;

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Reads the activity's fields once at the start, so a playlist replaced during the
			// walk is not used until the next sync.
			Playlist currentPlaylist = activity.playlist;
			AudioService audioService = activity.audioService;
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean checkFiles = CachePreferences.isCacheEnabled();
				boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
				if (audioService != null) {
					// When the service is not playing this list, AudioItem.empty() is used as the
					// current item, so no row counts as playing.
					boolean isPlayingThis = currentPlaylist.matches(audioService.getPlaylist());
					AudioItem audioItem = null;
					if (isPlayingThis)
						audioItem = audioService.getCurrentItem();
					else
						audioItem = AudioItem.empty();
					boolean dirty = false;
					int count = currentPlaylist.size();
					for (int position = 0; position < count && !isCancelled(); position++) {
						AudioItem item = currentPlaylist.getItem(position);
						if (item != null) {
							String fromUri = item.uri;
							boolean playingTrack = item.isSameAs(audioItem);
							if (activity.audioCacheService.isDownloaded(fromUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
								// A pinned entry loses its flag when its file is missing, and also
								// whenever file checking is off, because isCached is then false.
								if (cacheItem.pinned) {
									boolean isCached = checkFiles && activity.hasCachedFile(cacheItem.fileName);
									if (!isCached) {
										activity.audioCacheService.setItemFlag(fromUri, false);
										dirty = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isCached = checkFiles && activity.hasCachedFile(cacheItem.fileName);
									if (isCached)
										activity.audioCacheService.setItemFlag(fromUri, true);
									else
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
									dirty = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued entries start downloading only with auto-download on, and
								// only for downloadable, non-live items.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLive())
										activity.audioCacheService.download(item.uri);
								} else if (state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) {
									// is this item playing?
									if (!isPlayingThis || !playingTrack) {
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
										dirty = true;
									}
								}
							}
							// The current track gets STREAMING, PLAYING or PAUSED from the
							// service's state, whether or not it is downloaded; a stopped service
							// writes nothing here.
							if (isPlayingThis && playingTrack) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming())
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STREAMING);
									else
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.PLAYING);
									dirty = true;
								} else if (audioService.isPaused()) {
									activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.PAUSED);
									dirty = true;
								}
							}
						}
					}
					return dirty;
				} else {
					// Without a service, only files are reconciled: pinned entries with their file
					// are skipped, unpinned ones other than DOWNLOADED are skipped, and each
					// remaining entry is updated and marked dirty.
					boolean dirty = false;
					int count = currentPlaylist.size();
					for (int position = 0; position < count && !isCancelled(); position++) {
						AudioItem item = currentPlaylist.getItem(position);
						if (item != null) {
							String fromUri = item.uri;
							if (activity.audioCacheService.isDownloaded(fromUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
								if (cacheItem.pinned) {
									boolean isCached = checkFiles && activity.hasCachedFile(cacheItem.fileName);
									if (isCached)
										continue;
									activity.audioCacheService.setItemFlag(fromUri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									boolean isCached = checkFiles && activity.hasCachedFile(cacheItem.fileName);
									if (isCached)
										activity.audioCacheService.setItemFlag(fromUri, true);
									else
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
								}
								dirty = true;
							}
						}
					}
					return dirty;
				}
			} else if (currentPlaylist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return false;
		}

		@Override
		protected void onCancelled() { }

		@Override
		protected void onPostExecute(Boolean changed) {
			// A cancelled task does not redraw, so a sync stopped in onStop never touches the list
			// afterwards.
			if (!isCancelled()) {
				if (changed) {
					if (activity.recyclerView != null) {
						RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
