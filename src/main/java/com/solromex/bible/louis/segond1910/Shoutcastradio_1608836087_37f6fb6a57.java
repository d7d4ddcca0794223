/*
 * Runs a radio screen that lists a playlist of streams and files in a RecyclerView, with play,
 * pause and stop controls and a per-track context menu. The playlist either comes straight from
 * the activity's resource arrays or, when it is expandable, from the playlist manager service,
 * which reports back through local broadcasts that PlaylistManagerReceiver handles. onStart binds
 * AudioService and AudioCacheService and registers the receivers, and onStop saves, unbinds and
 * unregisters them, so most actions work only between those two calls. The playlist field,
 * audioService and the trackInfo fields are shared by the menu handlers, dialogs 2 and 3, the
 * receivers and the background CacheSyncTask.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Shoutcastradio_1608836087_37f6fb6a57 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
	private static boolean defaultEnabled = true;
	/**
	 * Shared checker used by checkAccess, which asks it about the name "none".
	 */
	private static AndromoActivity.AccessChecker activityHelper = new AndromoActivity.AccessChecker();
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ThemeHelper, and the share
	 * handlers use it to look up the app name.
	 */
	int themeIndex = -1;
	/**
	 * Last text put in the title view, kept even when the view is missing; it is saved across
	 * recreation and compared with the no_track string to decide whether a stopped state may blank
	 * the title.
	 */
	private String statusText;

	/**
	 * Sound type (1 ringtone, 2 notification, 3 alarm) and track index held across the permission
	 * dialogs and the system settings screen; -1 in both means nothing is pending, and every
	 * outcome resets them to -1.
	 */
	private int pendingSoundType = -1;
	private int pendingSoundTrack = -1;

	/**
	 * One toast reused by showToast, so quick repeated mode changes replace the shown text instead
	 * of queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * Starting tint for the controls; applyToolbarColors replaces it with the toolbar theme's
	 * primary color when that theme attribute exists.
	 */
	private int accentColor = 0xdfffffff;
	private int listBackgroundColor;
	private int textColor = 0xdfffffff;

	// region Services
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * True between onServiceConnected and onServiceDisconnected or onStop; onStop uses it, with
	 * bindRequested, to decide whether to unbind.
	 */
	private boolean serviceBound = false;
	private boolean cacheServiceBound = false;
	/**
	 * Set when bindService has been called for the audio service but no connection has arrived
	 * yet, so onStart does not bind a second time.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu items are added and whether their handlers act; with
	 * the values set here only sharing is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	// endregion

	// region Broadcast Receivers
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private LocalBroadcastManager localBroadcastManager;
	// endregion

	// region Variables
	TrackInfoTask trackInfoTask;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Toggled by blinkTimer on each tick to alternate the time view between visible and invisible
	 * while paused.
	 */
	private boolean titleVisible = false;

	/**
	 * Content of dialog 2, inflated once in onCreateDialog and read again by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Text shown in the track info dialog and its scroll offset; they are written before
	 * showDialog(2) and saved in the instance state so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Uri of a stream whose status lookup failed; while it matches, dialog 3 skips the lookup for
	 * that uri. It is written from the lookup task's listener, hence volatile.
	 */
	volatile String lastBadHtml;
	/**
	 * Track whose info is being fetched; non-null means progress dialog 3 is in flight. It is
	 * saved as "GettingTrackInfo" so onCreate knows a lookup was under way.
	 */
	AudioItem pendingTrackItem;

	private CacheSession playlistLoader;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * True when the track resources need the playlist manager to expand them; then the playlist is
	 * loaded, saved and refreshed through that service rather than built in place.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, track 0 is played once both the playlist and the service are ready; onCreate
	 * clears it and refreshPlaylistView and the service connection clear it after use.
	 */
	private boolean autoPlayPending;
	/**
	 * True only between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	private int lastRotation = -1;
	// endregion

	// region Layout Widgets
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	// endregion

	// region Views
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	// endregion

	// region Handlers/Timers
	private final Handler handler = new Handler();
	// endregion

	// region Action Bar Menu
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show progress on the refresh item before the options menu exists;
	 * onCreateOptionsMenu honours it once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh item stays in the options menu; it is removed when false.
	 */
	private boolean needRefreshAction;
	// endregion

	// region State Variables
	private int autoPlayTrack = -1;

	/**
	 * True while the track info dialog should be on screen; the dialog's OK and cancel listeners
	 * clear it.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	//endregion

	// region Lifecycle Event Handlers
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the controls and list, restores saved state, then chooses where the playlist
		// comes from. If the manager is idle, an expandable playlist is requested from it,
		// otherwise the playlist is built at once from resource arrays. If the manager is busy,
		// its broadcast will deliver the playlist later.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID keeps the id that the radio_controls layout gives its root instead of
			// replacing it.
			stub.setInflatedId(View.NO_ID);

			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only after the stub is inflated, so buttons inside the inflated
		// controls can be found; each is skipped when absent.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The list's size does not depend on its contents, which lets RecyclerView skip relayout
		// of the list itself when rows change.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1)
			themeIndex = ThemeHelper.getThemeId(this);

		// Local flag, separate from the field: it also turns true when a track info lookup was in
		// progress, and either flag being true changes the age limit used to load the playlist.
		boolean showingTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;

			// The bundle keys here must match those written in onSaveInstanceState exactly,
			// including "LastBad7Html" and "GettingTrackInfo".
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				showingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restoring the status text re-shows the title or error message that was visible
			// before recreation.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitleText(statusText);
			}

			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();

		// The auto-play extra is read only when there is no saved state, so a rotation does not
		// start the track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// isLoading is checked first so a load already running in the manager is not started
		// twice; its result will arrive as a broadcast.
		if (!Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608836087_37f6fb6a57_track_types,
					R.array.Shoutcastradio_1608836087_37f6fb6a57_track_files);

			if (playlistExpandable) {
				// The refresh item is needed for an expandable playlist, since its contents come
				// from the manager and can be re-expanded.
				needRefreshAction = true;

				long maxSaveAge = 0;
				if (!this.showingTrackInfo && !showingTrackInfo) {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 is passed instead when a
					// track info dialog or lookup is being restored.
					maxSaveAge = 24 * 60 * 60 * 1000;
				}

				// The answer comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED which triggers
				// expandPlaylist.
				loadPlaylist(maxSaveAge);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

				// The same name is used in expandPlaylist, so both ways of building the playlist
				// produce matching playlists.
				expander.name = "Shoutcastradio_1608836087_37f6fb6a57/radio_playlist_94";

				Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
						R.array.Shoutcastradio_1608836087_37f6fb6a57_track_files,
						R.array.Shoutcastradio_1608836087_37f6fb6a57_track_titles,
						R.array.Shoutcastradio_1608836087_37f6fb6a57_track_descriptions,
						R.array.Shoutcastradio_1608836087_37f6fb6a57_track_types);

				resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;

				// The playlist and service are both still null here, so getShuffleMode returns
				// SEQUENTIAL.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				resourceExpander.shuffleMode = shuffleMode;

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.repeatMode = repeatMode;
				resourceExpander.ownerClassName = getClass()
						.getName();

				playlist = resourceExpander.build();

				// Creates the adapter for the new playlist, restores the scroll position and
				// starts a cache sync.
				refreshPlaylistView();
			}
		}
		else {
			// The manager is busy: on a fresh start the expandable check is still made so the
			// refresh item is shown, and an expansion already running shows progress on that item.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608836087_37f6fb6a57_track_types,
						R.array.Shoutcastradio_1608836087_37f6fb6a57_track_files);
				this.needRefreshAction = playlistExpandable;
			}

			if (Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.isExpanding(this)) {
				// The options menu does not exist yet in onCreate, so this only sets
				// startProgressWhenReady for onCreateOptionsMenu.
				this.expandRefreshAction();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 asks applyToolbarColors to take the colour from the toolbar theme.
		applyToolbarColors(-1);
	}

	/**
	 * Pins the share item to the action bar or removes it, and keeps or removes the refresh item
	 * according to needRefreshAction. The refresh item is stored so expandRefreshAction and
	 * collapseRefreshAction can reach it, and any progress requested earlier is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuVisible) {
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
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				expandRefreshAction();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Items left with handled false, including the shuffle choices, are passed on to the
	 * superclass as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.share:
				String message = "";

				// Prefers the service's now-playing text, skipping the no_track placeholder, and
				// appends the uri of a remote track after a space. Without a service track, the
				// playlist's current item is described by buildListeningToText; with neither, the
				// app name is used.
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						message = getString(R.string.listening_to, title);
					}

					AudioItem track = audioService.getCurrentItem();
					if (track != null) {
						if (track.isRemote()) {
							if (message.length() > 0)
								message += " ";
							message += track.uri;
						}
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem track = playlist.getCurrentItem();
					message = buildListeningToText(track);
				}

				if (message.length() == 0) {
					String station = ThemeHelper.getAppName(this, themeIndex);
					message = getString(R.string.listening_to, station);
				}

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(sendIntent);
				break;

			case R.id.refresh:
				// The list position is saved before expanding, so refreshPlaylistView can scroll
				// back to it when the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			case R.id.shuffle_mode_off:
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				handled = false;
				break;

			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
				}
				else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
				}
				else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
				}
				else {
					handled = false;
				}
				break;

			case R.id.stop:
				// Stopping goes through startService with the service's stop action rather than a
				// direct call on the bound service.
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;

			default:
				handled = false;
				break;
		}

		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * The context menu encodes the track in the item id and the action in the group id; each case
	 * checks the playlist, the track and the bound services before acting, and any unknown group
	 * goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item ID holds the track index the context menu was created for
		int trackIndex = item.getItemId();

		if (trackIndex == -1)
			return super.onContextItemSelected(item);

		// The group id selects the action and must match the groups added in onCreateTrackContextMenu: 6
		// info, 1 ringtone, 2 notification, 3 alarm, 4 share.
		int group = item.getGroupId();
		Intent intent = null;

		switch (group) {
			// Play
			case 14:
			// Groups 14 and 15 both play the chosen track.
			case 15:
				playTrack(trackIndex);
				getEventName();
				getString(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);
				break;

			// Download and play
			case  11:
				// Download and play: a PendingIntent that starts AudioService with the play action
				// for this track is handed to the cache service, together with a PendingIntent for
				// the playlist manager's load intent. Only downloadable, non-live tracks qualify.
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);

					if (track != null && (track.isDownloadable() && !track.type.isLive())) {
						PendingIntent autoPlayIntent;
						int requestId;

						// Each PendingIntent gets its own request code from RequestCodes.next(),
						// so intents that differ only in their extras are not merged into one.
						requestId = RequestCodes.next();

						Playlist currentPlaylist = playlist;
						String title = track.title;

						Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
						}

						Intent loadIntent = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1608836087_37f6fb6a57_playlist.json");
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						autoPlayIntent = PendingIntent.getService(this, requestId, playIntent, 0);

						if (autoPlayIntent != null) {
							// With the cache service bound the download is queued by a direct
							// call; otherwise the service is started with the DOWNLOAD action and
							// the same uri and auto-play extras.
							if (audioCacheService != null) {
								audioCacheService.enqueueDownload(track.uri, false, true, autoPlayIntent);
							}
							else {
								intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(intent);
							}

							getEventName();
							getString(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);
						}
						else {
							String errorMessage = getString(R.string.error_unable_to_start_audio_service);
							Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case 12:
				// Download
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);

					if (track != null && (track.isDownloadable() && !track.type.isLive())) {

						// Like download and play, but without auto-play; live and non-downloadable
						// tracks are ignored.
						if (audioCacheService == null) {
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
							startService(intent);
						}
						else {
							audioCacheService.download(track.uri);
						}
					}
				}
				break;

			case 13:
				// Stop download
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						audioCacheService.cancelDownload(track.uri);
					}
				}
				break;

			case 18:
				// Force stop
				if (audioService != null && playlist != null) {
					// If the track is the service's current one in the same playlist, auto-play is
					// turned off, the position reset and the cached progress set to 0. Otherwise
					// only the cached progress is reset, which needs the cache service. The list
					// is redrawn when either path applied.
					boolean stopping = false;

					Playlist servicePlaylist = audioService.getPlaylist();
					boolean samePlaylist = playlist.matches(servicePlaylist);
					if (samePlaylist && playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 3;

						audioService.setAutoPlay(false);

						audioService.resetPosition();

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						}

						stopping = true;
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							stopping = true;
						}
					}

					if (stopping) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 16:
				// Pause
				if (audioService != null) {
					// Pause and stop act only when the chosen row is the service's current track
					// in this playlist; other rows are ignored.
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean samePlaylist = playlist.matches(servicePlaylist);
						if (samePlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.playerType = 3;

							audioService.setAutoPlay(false);

							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;

			case 17:
				// Stop
				if (audioService != null) {
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean samePlaylist = playlist.matches(servicePlaylist);
						if (samePlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.playerType = 3;

							audioService.setAutoPlay(false);

							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;

			case 19:
				// Delete download
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// Without a bound cache service the deletion is sent as a DELETE action to
						// AudioCacheService instead of a direct call.
						if (audioCacheService == null) {
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							startService(intent);
						}
						else {
							audioCacheService.deleteCachedFile(track.uri);
						}
					}
				}
				break;

			case 6:
				// Track info
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// Storing the item and showing dialog 3 is enough: onPrepareDialog for
						// dialog 3 starts the lookup for pendingTrackItem.
						pendingTrackItem = track;
						showDialog(3);
					}
				}
				break;

			case 1:
				// Ringtone
				if (ringtoneAllowed) {
					// The group number doubles as the sound type. On a device that needs the
					// write-settings grant and lacks it, the user is sent there first; afterwards
					// onActivityResult continues with requestSoundPermission.
					if (canWriteSystemSettings()) {
						requestSoundPermission(1, trackIndex);
					}
					else {
						requestWriteSettingsPermission(1, trackIndex);
					}
				}
				break;

			case 2:
				// Notification Sound
				if (notificationAllowed) {
					if (canWriteSystemSettings()) {
						requestSoundPermission(2, trackIndex);
					}
					else {
						requestWriteSettingsPermission(2, trackIndex);
					}
				}
				break;

			case 3:
				// Alarm Sound
				if (alarmAllowed) {
					if (canWriteSystemSettings()) {
						requestSoundPermission(3, trackIndex);
					}
					else {
						requestWriteSettingsPermission(3, trackIndex);
					}
				}
				break;

			case 4:
				// Share
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// An empty description falls back to "listening to" the app name; the
							// send intent is started only when a track was found.
							String message = buildListeningToText(audioItem);

							if (message.length() == 0) {
								String name = ThemeHelper.getAppName(this, themeIndex);
								message = getString(R.string.listening_to, name);
							}

							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", message);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Dialog 2 shows track info from the trackInfo fields; dialog 3 is an indeterminate progress
	 * dialog shown while a lookup runs. Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);

				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Clearing the flag on OK or cancel keeps the dialog from being
								// reopened after the activity is recreated.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						})
						.create();

				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Cancelling the progress dialog stops the running lookup and removes
						// dialog 3, so a fresh one is created for the next lookup; nothing happens
						// if no lookup is set.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);

							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(3);
						}
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * For dialog 2, each of artist, album, year, stream status and description is shown with its
	 * heading and divider only when its text is non-empty, and hidden otherwise. For dialog 3, the
	 * lookup for pendingTrackItem is started: stream status for live items, file tags for assets
	 * and remote files.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 2:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							// An empty or null title shows the track_has_no_title string instead
							// of a blank line.
							titleView.setText(trackInfoTitle);
						}
						else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the dialog's layout has
								// measured the text; scrolling earlier would have no room to move
								// into.
								scrollView.post(new Runnable() {
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
				break;

			case 3:
				AudioItem item = pendingTrackItem;
				if (item != null) {
					if (item.type.isLive()) {
						// A live stream whose uri is null or matches lastBadHtml skips the network
						// lookup and shows the dialog with empty stream info at once.
						if (isDifferentFromLastHtml(item.uri)) {
							pendingTrackItem = item;
							StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
								public void onResult(ShoutcastInfo result) {
									showTrackInfo(item, result);
								}

								public void onError(String uri, int code) {
									// The task follows an error with onResult(ShoutcastInfo.empty()). An
									// unreachable server (-1) or a bad status page (-3) is not asked again.
									if (code == -3 || code == -1)
										lastBadHtml = uri;
								}
							};
							trackInfoTask = new StreamInfoTask(listener);
							((StreamInfoTask)trackInfoTask).execute(item.uri);
						}
						else {
							showTrackInfo(item, ShoutcastInfo.empty());
						}
					}
					else {
						pendingTrackItem = item;
						TrackInfoCallback listener;
						listener = new TrackInfoCallback() {
							// Non-stream tracks show the item's own title and description, and the
							// file's artist, album and year tags (the item's own when the file could
							// not be read). The Shoutcast section is blanked so it stays hidden.
							public void onTrackInfo(TrackInfo result) {
								trackInfoTask = null;
								pendingTrackItem = null;

								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);

											trackInfoTitle = item.title;
											trackInfoArtist = result != null ? result.artist : item.artist;
											trackInfoAlbum = result != null ? result.album : item.album;
											trackInfoYear = result != null ? result.year : item.year;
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

						// Asset tracks are opened from the app's assets, prefixed with the
						// playlist folder when it is set: folder "radio" and uri "a.mp3" open
						// "radio/a.mp3". Other tracks are read from their uri by RemoteInfoTask.
						if (item.isAsset()) {
							trackInfoTask = new AssetInfoTask(listener);
							try {
								String filename = item.uri;
								String folder = (playlist != null) ? playlist.folder : null;
								if (folder != null && !"".equals(folder))
									filename = folder + "/" + filename;
								AssetFileDescriptor descriptor = getAssets().openFd(filename);
								((AssetInfoTask)trackInfoTask).execute(descriptor);
							}
							catch (IOException e) {
								// If the asset cannot be opened, the lookup is abandoned and the
								// progress dialog removed; the item's own info is shown instead.
								e.printStackTrace();

								trackInfoTask = null;
								pendingTrackItem = null;

								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											// Passing null makes the callback fill artist, album
											// and year from the item itself.
											listener.onTrackInfo(null);
										}
									});
								}
							}
						} else {
							trackInfoTask = new RemoteInfoTask(listener);
							((RemoteInfoTask) trackInfoTask).execute(item.uri);
						}
					}
				}
				else {
					// With no pending item the progress dialog is removed through the handler,
					// after its preparation has returned.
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

			default:
				break;
		}
	}

	/**
	 * Binds the audio service unless it is bound or a bind is already pending, binds the cache
	 * service, and registers the three local receivers once each. The receivers are only created
	 * when null, and onStop unregisters and nulls them, so each start registers exactly one of
	 * each.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;

				Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
						null, this, AudioService.class);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheServiceBound) {
			// bindService's result is stored, so a refused bind leaves the flag false and onStop
			// does not try to unbind.
			cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();

			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Catch up any changes we missed
		updatePlaybackControls();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * A null uri counts as not different, so nothing is fetched for it.
	 */
	private boolean isDifferentFromLastHtml(String html) {
		boolean differentFromLastHtml = html != null && !html.equals(lastBadHtml);
		return differentFromLastHtml;
	}

	/**
	 * The request code is the sound type that requestSoundPermission passed in; type 3 (alarm)
	 * maps to applySoundToTrack type 4. The pending choice is cleared afterwards whatever the
	 * result, including for codes handled by the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applySoundToTrack(this.pendingSoundTrack, 1);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applySoundToTrack(this.pendingSoundTrack, 2);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applySoundToTrack(this.pendingSoundTrack, 4);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingSoundType = -1;
		pendingSoundTrack = -1;
	}

	/**
	 * Before API 23 there is no separate write-settings grant, so true is returned.
	 */
	private boolean canWriteSystemSettings() {
		boolean result = true;

		if (Build.VERSION.SDK_INT >= 23) {
			result = Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * Stores the choice, then asks the user to open the system screen for this package's
	 * write-settings grant. OK launches it with request code 50, which onActivityResult handles;
	 * cancel or dismissal drops the pending choice.
	 */
	private void requestWriteSettingsPermission(final int soundType, final int trackIndex) {
		pendingSoundType = soundType;
		pendingSoundTrack = trackIndex;

		String prompt = getString(R.string.write_settings_permission_request);

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
						startActivityForResult(intent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingSoundType = -1;
						pendingSoundTrack = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingSoundType = -1;
				pendingSoundTrack = -1;
			}
		};

		showConfirmDialog(prompt, clickListener, cancelListener);
	}

	/**
	 * The same click listener serves both buttons and tells them apart by the which argument.
	 */
	private void showConfirmDialog(String prompt, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(prompt)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The grant is checked again directly rather than read from resultCode. Only when it is now
	 * allowed and a choice is still pending does the flow move on to the storage permission.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request to allow system settings permission
			case 50:
				if (canWriteSystemSettings()) {
					if (pendingSoundType != -1 && pendingSoundTrack != -1)
						requestSoundPermission(pendingSoundType, pendingSoundTrack);
				}
				else {
					pendingSoundType = -1;
					pendingSoundTrack = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	// endregion

	// region Options menu handlers
	private void requestSoundPermission(final int soundType, final int trackIndex) {
		// Stores the choice, then checks the storage permission. If the platform asks for a
		// rationale, a confirm dialog comes first and its OK requests the permission; otherwise it
		// is requested directly. Either way the request code is the sound type, which
		// onRequestPermissionsResult relies on. When already granted the sound is applied at once.
		pendingSoundType = soundType;
		pendingSoundTrack = trackIndex;

		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String prompt = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1608836087_37f6fb6a57.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingSoundType);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingSoundType = -1;
								pendingSoundTrack = -1;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingSoundType = -1;
						pendingSoundTrack = -1;
					}
				};

				showConfirmDialog(prompt, clickListener, cancelListener);
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						soundType);
			}
		}
		else {
			switch (soundType) {
				case 1: // Ringtone
					applySoundToTrack(trackIndex, 1);
					break;

				case 2: // Notification
					applySoundToTrack(trackIndex, 2);
					break;

				case 3: // Alarm
					applySoundToTrack(trackIndex, 4);
					break;

				default:
					break;
			}

			pendingSoundType = -1;
			pendingSoundTrack = -1;
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only or missing card returns false.
	 */
	private static boolean isExternalStorageMounted() {
		boolean storageMounted = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			storageMounted = true;

		return storageMounted;
	}

	/**
	 * A device without telephony reports PHONE_TYPE_NONE; if the manager cannot be obtained, a
	 * phone is assumed.
	 */
	private boolean isPhoneAvailable() {
		boolean result = true;

		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and,
	 * for type 1, a phone present. Each failure shows its own toast; when all pass,
	 * SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void applySoundToTrack(int index, int type) {
		if (isExternalStorageMounted()) {
			Playlist currentPlaylist = playlist;
			if (currentPlaylist != null) {
				AudioItem item = null;

				if (currentPlaylist.isValidIndex(index))
					item = currentPlaylist.getItem(index);

				if (item != null) {
					if (item.type.isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else {

						if (!isPhoneAvailable() && type == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent;

							intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
							intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
			else {
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps 1, 2 and 4 to their string names; any other type throws IllegalArgumentException, so 3
	 * is rejected here. The callers in this class pass only 1, 2 or 4.
	 */
	private String getSoundTypeName(int type) {
		int nameId;

		if (type != 4) {
			switch (type) {
				case 1:
					nameId = R.string.ringtone;
					break;

				case 2:
					nameId = R.string.notification_sound;
					break;

				default:
					throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
			}
		}
		else {
			nameId = R.string.alarm_sound;
		}

		return getString(nameId);
	}
	// endregion

	// region Broadcast Receivers
	// Receives the status of Audio Service changes, position changes, and error messages
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Broadcasts are ignored unless the service is playing this activity's playlist, so
		 * another screen's playback does not change these controls.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlaylistActive())
				return;

			// Service state changed, update start/pause/stop button visibility
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlaybackState constant; valueOf throws for
				// anything else.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

				switch (state) {
					case Preparing:
						if (audioService != null)
							setTrackTitleText(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						// Preparing, Playing and Stopped stop the blink and leave the time
						// visible; Paused starts the blink.
						if (blinkTimer != null && currentTimeView != null) {
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;

					case Playing:
						updatePlaybackControls();
						updatePlayPauseButtons(true);
						if (blinkTimer != null && currentTimeView != null) {
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTimer != null)
							blinkTimer.start();
						break;

					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinkTimer != null && currentTimeView != null) {
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// If an error message is being displayed, do not clear it.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitleText("");
						}
						break;

					default:
						break;
				}

				// Every state change redraws the rows so their play indicators follow the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			// Updating position on the current time display
			} else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}

			// Now playing text received
			} else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// An empty now-playing text becomes no_track. While stopped, a status other than
				// no_track is blanked, so the title is cleared after a stop.
				if (title == null || title.length() == 0)
					title = getString(R.string.no_track);
				else if (audioService != null) {
					AudioService.PlaybackState state = audioService.getState();
					if (state == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							title = "";
						}
					}
				}

				setTrackTitleText(title);

			// Track changes need no handling here
			} else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {

			// Error message display
			} else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitleText(message);
				}

			}
		}
	}

	// Receiver for setting ringtone success/failure messages
	public class SetRingtoneReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	// Audio Cache Service
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
		}
	}

	// Playlist Manager status
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Reacts to the playlist manager. LOADED and EXPANDED install the manager's current
		 * playlist, sync it into the service and refresh the list; NOT_LOADED starts an expansion;
		 * an expansion error collapses the refresh progress.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service takes the new playlist only if it has none or is already playing a
				// matching one, so other playback is not interrupted.
				boolean autoPlay = false;

				if (audioService != null) {
					Playlist currentPlaylist = playlist;
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.matches(currentPlaylist)) {
						autoPlay = true;
					}
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// The shuffle mode is read before the playlist is replaced, so the old playlist's
				// mode carries over to the loaded one.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Switch to new audio service playlist instance (reuse position/etc)
					syncServicePlaylist(playlist);

					refreshPlaylistView();
					// The loaded playlist, now carrying the current modes, is written back through
					// the manager.
					savePlaylist();

					if (autoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updatePlaybackControls();

					// Restores the paused blink that may have been missed while the playlist was
					// not yet loaded.
					if (audioService != null && isPlaylistActive()) {
						// Catch up any changes we missed
						AudioService.PlaybackState state = audioService.getState();
						if (state == AudioService.PlaybackState.Paused) {
							if (blinkTimer != null)
								blinkTimer.start();
						}
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Not found on storage or cache out of date. Must expand.
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean autoPlay = false;

				if (audioService != null) {
					Playlist currentPlaylist = playlist;
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.matches(currentPlaylist)) {
						autoPlay = true;
					}
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					Shoutcastradio_1608836087_37f6fb6a57.this.playlist = playlist;

					Shoutcastradio_1608836087_37f6fb6a57.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1608836087_37f6fb6a57.this.playlist.shuffleMode = shuffleMode;

					// Switch to new audio service playlist instance (reuse position/etc)
					syncServicePlaylist(Shoutcastradio_1608836087_37f6fb6a57.this.playlist);

					refreshPlaylistView();

					if (autoPlay) {
						audioService.setPlaylist(Shoutcastradio_1608836087_37f6fb6a57.this.playlist);
						audioService.playerType = 3;
					}
				}

				// The refresh progress is collapsed even if the manager returned no playlist.
				collapseRefreshAction();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
				// changes anything here.
				String jsonStatus = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (jsonStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(jsonStatus);

					switch(status) {
						case ERROR_EXPANDING:
							collapseRefreshAction();
							break;

						default:
							break;
					}
				}
			}
		}
	}
	// endregion

	// region Lifecycle Event Handlers Continued
	@Override
	public void onPause() {
		// The list position is saved on each pause so restoreListPosition can scroll back later.
		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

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

		// Stops the one-second progress chain that updatePlaybackControls posts on the time view.
		if (currentTimeView != null)
			currentTimeView.removeCallbacks(progressUpdater);

		// For improved garbage collection
		trackTitleView = null;
		// The cached views are dropped, so they are looked up again the next time they are used.
		seekBar = null;

		collapseRefreshAction();
	}

	@Override
	public void onDestroy() {
		// A running info lookup is cancelled so its callback does not act on this destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);

			trackInfoTask = null;
		}

		pendingTrackItem = null;
		if (blinkTimer != null)
			blinkTimer.stop();
		audioService = null;

		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Coming back from the background re-syncs an expandable playlist: EXPANDED status expands it
	 * again and SAVED loads it, accepting a save up to one day (86,400,000 ms) old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxSaveAge = 24 * 60 * 60 * 1000;
				loadPlaylist(maxSaveAge);
			}
		}
	}

	/**
	 * Stores the dialog, lookup and status state under the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (pendingTrackItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);

		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		{
			// The scroll offset is read from the live dialog only while it is showing; otherwise
			// the last stored value is saved.
			if (showingTrackInfo && trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}

			savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
			savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
			savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
			savedInstanceState.putString("TrackInfoYear", trackInfoYear);
			savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
			savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		}

		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}
	// endregion

	// region Click Event handler
	@Override
	public void onClick(View v) {
		// Handle the playback buttons
		if (v != null) {
			// Play hands this playlist to the service and starts at its current index, or 0 when
			// there is no playlist. Previous and next go through the service when it plays this
			// playlist, otherwise they move the playlist locally and redraw the list.
			int buttonId = v.getId();

			if (buttonId == R.id.play) { // Play
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					}

					audioService.playerType = 3;

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", currentIndex);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					startService(playIntent);

					getEventName();
					getString(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);
				}
			} else if (buttonId == R.id.pause) { // Pause
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (buttonId == R.id.stop) { // Stop
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (buttonId == R.id.prev) { // Previous Track
				if (isPlaylistActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.next) { // Next Track
				if (isPlaylistActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else
				if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.indicator_shuffle) { // Play mode (shuffle/sequential)
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
				}

			} else if (buttonId == R.id.indicator_repeat) { // Repeat mode
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
				// it starts from OFF.
				Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch(repeatMode) {
					case OFF:
						repeatMode = Playlist.RepeatMode.ONE_TRACK;
						setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						repeatMode = Playlist.RepeatMode.ALL_TRACKS;
						setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						repeatMode = Playlist.RepeatMode.OFF;
						setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}
	// endregion

	// region Event Handlers
	// Updates the seek bar and current time display once a second while playing
	private Runnable progressUpdater = new Runnable() {
		// Re-posts itself every 1000 ms only while the service is playing, so the chain ends by
		// itself on pause or stop. The seek bar is used as the poster when present, otherwise the
		// time view. A position of -1 shows 0:00.
		public void run() {
			int currentPosition = 0;

			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						currentPosition = seekPosition;

						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						currentPosition = seekPosition;

						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying())
						currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	// Blinking paused text effect
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		// Each tick flips the time view between visible and invisible to mark the paused state.
		public void run() {
			if (currentTimeView != null) {
				int visibility = (titleVisible) ? View.VISIBLE : View.INVISIBLE;
				currentTimeView.setVisibility(visibility);
				titleVisible = !titleVisible;
			}
		}
	});

	// Responds to audio service connect/disconnect events
	private ServiceConnection playerConnection = new ServiceConnection() {
		// Once bound, the service and this activity settle on one playlist instance. A service
		// with no or an empty playlist receives this one with auto-play off; a matching one
		// replaces this activity's instance, so both share position and state and the adapter
		// shows it. A pending auto-play track is then played only if the service is stopped, or
		// paused on a different playlist.
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			updatePlaybackControls();

			if (audioService != null) {
				if (isPlaylistActive()) {
					AudioService.PlaybackState state = audioService.getState();
					if (state == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null)
							blinkTimer.start();
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else {
					if (playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;

						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							((PlaylistAdapter)adapter).setPlaylist(servicePlaylist);
					}
				}

				if (autoPlayTrack >= 0) {
					boolean differentPlaylist = !playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && differentPlaylist)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}

			}
		}

		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Switches the cache service to the shared "audio_cache.dat" file and merges in this
		// activity's own cache file, then reconciles the rows with the cache.
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService)binder.serviceRef.get();
			cacheServiceBound = true;

			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836087_37f6fb6a57_cache.dat");
			syncCache();
		}

		// Clears the flag so onStop does not unbind a service that is already gone.
		public void onServiceDisconnected(ComponentName className) {
			cacheServiceBound = false;
			playlistLoader = null;
		}
	};

	@Override
	public final void onTrackClick(int index) {
		// Negative indexes from the adapter are ignored.
		if (index < 0)
			return;

		playTrack(index);

		getEventName();
		getString(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);
	}

	// Group ids match the cases handled in onContextItemSelected
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
		// The track index is stored as each item's id, which onContextItemSelected reads back. The
		// ringtone item also needs a phone-capable device.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				menu.setHeaderTitle(item.title);

				menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isPhoneAvailable())
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected final void applyColors(int bg, int fg) {
		// -1 keeps the current background; only the foreground colour is passed on.
		if (bg != -1) {
			listBackgroundColor = bg;

			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(listBackgroundColor);
		}

		this.applyToolbarColors(fg);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * -1 means take the primary colour of the toolbar theme; if the theme attribute is missing,
	 * the previous accent is kept. The text colour comes from the theme's accent when available,
	 * yet the play, pause and stop icons and both text views are tinted with the accent colour.
	 */
	private void applyToolbarColors(int accentColor) {
		if (accentColor == -1) {
			int toolbarTheme;

			toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));

				this.accentColor = accentColor;
			}
		}
		else {
			this.accentColor = accentColor;
		}

		textColor = this.accentColor;

		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			textColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.accentColor);
		}

		final ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null)
			playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		final ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null)
			pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

		TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
		if (trackTitleTextView != null)
			trackTitleTextView.setTextColor(this.accentColor);

		TextView timeTextView = (TextView) findViewById(R.id.time_current);
		if (timeTextView != null)
			timeTextView.setTextColor(this.accentColor);

		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null)
			stopView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608836087_37f6fb6a57_activity_title);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final boolean checkAccess() {
		// Access depends only on the shared checker's answer for "none".
		boolean permission = activityHelper.isAllowed(this, "none");
		return permission;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Builds "radio_event": "Radio".toLowerCase() gives "radio", then "_event" is appended.
	 */
	private static String getEventName() {
		String sourceName = "Radio";
		return sourceName.toLowerCase() + "_event";
	}
	// endregion

	// region Methods
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// Applies the mode to the service and the playlist and stores its name under REPEAT_MODE.
		// commit writes the preference synchronously before the toast.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;

		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		// Both the activity's playlist and the service's playlist get the mode, since they can be
		// separate instances; the name is stored under PLAYLIST_MODE.
		if (playlist != null)
			playlist.shuffleMode = shuffleMode;

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;

		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		// Empty or null messages show nothing.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * All audio screens share the "AudioActivity" preference file, so modes written here are seen
	 * under the same keys elsewhere.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity",
				Context.MODE_PRIVATE);
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Looks in order at the playlist, then the bound service, then defaults to SEQUENTIAL.
		Playlist.ShuffleMode defaultMode = Playlist.ShuffleMode.SEQUENTIAL;

		Playlist.ShuffleMode shuffleMode = null;

		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else {
				if (audioService != null)
					shuffleMode = audioService.getShuffleMode();
				else
					shuffleMode = defaultMode;
			}
		}

		return shuffleMode;
	}

	private void setTrackTitleText(String text) {
		// The text is stored before the view lookup, so it is saved across recreation even when
		// the view is missing.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	// Builds the share text for a track: title, details in parentheses and the link if shareable
	private String buildListeningToText(AudioItem item) {
		// Formats the item as title plus details in parentheses, and appends the uri for remote
		// items. With artist "A" and year "1999" it gives "Song (A, 1999)"; with only album "B",
		// "Song (B)"; with only the year, "Song (1999)". A non-empty result is wrapped in the
		// listening_to string.
		String text = "";

		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					String details = title + " (";

					if (hasArtist) {
						details += artist;
						if (hasAlbum)
							details += ", " + album;
						if (hasYear)
							details += ", " + year;
					}
					else if (!hasAlbum) {
						if (hasYear)
							details += year;
					}
					else {
						details += album;
						if (hasYear)
							details += ", " + year;
					}

					title = details + ")";
				}

				if (item.isRemote())
					text = (title.length() > 0 ? title + " " : title) + item.uri;
				else
					text = title;
			}
			else {
				// With no title, the uri alone is used. If both are empty, "" is returned.
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
					text = item.uri;
			}
		}

		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	// Save the currently visible item in the list
	private void saveListPosition() {
		// Stores the first fully visible row, with -1 from an empty list becoming 0, plus the
		// playlist's state and current track, in this activity's own preferences.
		int topIndex = 0;

		if (layoutManager != null) {
			topIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (topIndex == -1)
				topIndex = 0;

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();

				if (editor != null) {
					editor.putInt("listIndex", topIndex);

					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	// Restore the list's item position
	private void restoreListPosition() {
		// Scrolls to the stored row, or row 0 when none was saved.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int position = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	private boolean isPlaylistActive() {
		boolean isActive = false;

		// False whenever the service is not bound or there is no playlist.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			isActive = playlist.matches(servicePlaylist);
		}

		return isActive;
	}

	// Hands the given playlist to the audio service, keeping the service's current track where possible
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Before handing the playlist to the service, the service's current track is carried over.
		// If the service playlist matches the new one but is not the same, its current index is
		// reused when it still points at the playing item; otherwise the playing item is looked up
		// by item and then by uri. For example, if the playing item sits at index 3 of the new
		// list, the new list's current index becomes 3. If it is not found, the index is left
		// unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A non-matching service playlist returns early, so the service keeps playing
					// its own list.
					if (!servicePlaylist.matches(newPlaylist))
						return;

					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem mediaItem = audioService.getCurrentItem();
						if (mediaItem != null) {
							newIndex = newPlaylist.indexOf(mediaItem);
							if (newIndex == -1)
								newIndex = newPlaylist.indexOfUri(mediaItem.uri);
						}
						else {
							newIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(newIndex))
						newPlaylist.setCurrentIndex(newIndex);
				}

				// The new playlist takes the service's playback state, so rows show playing or
				// paused correctly.
				newPlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	// Service state changes
	private void updatePlaybackControls() {
		// Nothing is updated unless the service is playing this activity's playlist.
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				{
					// playTrack and onStop clear the cached title view, which makes the next call
					// here refresh the title from the service.
					if (trackTitleView == null)
						setTrackTitleText(audioService.getNowPlayingText());

					int seekPosition = audioService.getPosition();
					if (seekPosition != -1)
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					else
						setCurrentTimeText("0:00");
					// Pending callbacks are removed first, so at most one one-second progress
					// chain runs from this view.
					if (audioService.isPlaying() && currentTimeView != null) {
						currentTimeView.removeCallbacks(progressUpdater);
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else {
				setCurrentTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void updatePlayPauseButtons(boolean show) {
		// Exactly one of play and pause is visible: pause only while playing this activity's
		// playlist.
		boolean playing = show && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	// endregion

	// region Expand, Load, Refresh, Save
	private void expandRefreshAction() {
		// Without the menu item yet, the flag defers the expansion to onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			MenuItem menuItem = refreshMenuItem;
			MenuItemCompat.expandActionView(menuItem);
			startProgressWhenReady = false;
		} else {
			// If the menu item is not available yet, set flag to start action when options menu is ready
			startProgressWhenReady = true;
		}
	}

	private void collapseRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItem menuItem = refreshMenuItem;
			MenuItemCompat.collapseActionView(menuItem);
		}

		// Clearing the flag stops a deferred expansion from starting after the work it stood for
		// has ended.
		startProgressWhenReady = false;
	}

	/**
	 * Asks the manager to load the saved JSON playlist if it is no older than maxAge milliseconds;
	 * the result arrives as a broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608836087_37f6fb6a57_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608836087_37f6fb6a57_playlist.json");
		// The manager's current playlist is set before the service starts, so the save writes this
		// activity's playlist.
		Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void expandPlaylist() {
		// Builds an empty playlist with the same name and modes as onCreate, registers it with the
		// manager, and passes the resource array ids for the manager to fill it. The manager saves
		// the result and broadcasts PLAYLIST_EXPANDED; the refresh item shows progress until then.
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836087_37f6fb6a57.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

		expander.name = "Shoutcastradio_1608836087_37f6fb6a57/radio_playlist_94";

		Playlist.ShuffleMode shuffleMode = getShuffleMode();

		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = shuffleMode;
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();

		Playlist playlist = expander.build();

		Shoutcastradio_1608836087_37f6fb6a57_PlaylistManager.setCurrentPlaylist(playlist);

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1608836087_37f6fb6a57_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1608836087_37f6fb6a57_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608836087_37f6fb6a57_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1608836087_37f6fb6a57_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608836087_37f6fb6a57_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		expandRefreshAction();
	}
	// endregion

	// region Track Display/Info
	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheSyncTask != null)
			cacheSyncTask.cancel(true);
		// Any running sync is cancelled first, so only the newest task updates the list.
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	private void refreshPlaylistView() {
		if (recyclerView == null)
			return;

		// The first call creates the adapter; later calls only swap the playlist into the existing
		// one.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1608836087_37f6fb6a57));
		}
		else {
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null)
				((PlaylistAdapter)adapter).setPlaylist(playlist);
		}

		restoreListPosition();
		syncCache();

		// With a pending auto-play track, it is played only if the service is stopped, or paused
		// on a different playlist; the request is then cleared either way. autoPlayPending does
		// the same for track 0.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean differentPlaylist = !playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && differentPlaylist)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else if (autoPlayPending) {
				boolean differentPlaylist = !playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && differentPlaylist)) {
					playTrack(0);
				}
			}
			else {
				return;
			}

			autoPlayPending = false;
		}
	}

	/**
	 * Posts to the handler, so the dialog work runs on the main thread whichever thread delivers
	 * the result. Stream info fills the title with the song title after two line breaks and builds
	 * the status text: online or offline, then listeners, peak, maximum and bitrate. Artist, album
	 * and year are blanked, so those sections stay hidden.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		pendingTrackItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);

					// A null result, or the very instance returned by ShoutcastInfo.empty(), is
					// treated as no stream data.
					if (info != null && info != ShoutcastInfo.empty()) {
						String description;

						String newLine = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newLine + newLine + info.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						description = "";
						String statusText;
						// Any non-zero status counts as online.
						if (info.status != 0) {
							statusText = getString(R.string.metadata_status_online) + newLine;
						} else {
							statusText = getString(R.string.metadata_status_offline) + newLine;
						}
						description += statusText;

						description += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine;
						description += getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine;
						description += getString(R.string.metadata_max_listeners, info.maxListeners) + newLine;
						description += getString(R.string.metadata_bitrate, info.bitrate);
						trackInfoShoutcast = description;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2);
					isDifferentFromLastHtml(item.uri);
				}
			});
		}
	}

	/**
	 * The row's item is read through the adapter; with no item or no service, nothing is played.
	 * When the service is not bound yet, the play intent is also used to bind, so
	 * onServiceConnected can finish the setup.
	 */
	private void playTrack(int index) {
		PlaylistAdapter adapter = null;
		AudioItem item = null;

		if (playlist != null) {
			// The playlist's current index is set before playback, so the rows show the new
			// selection.
			playlist.setCurrentIndex(index);
		}

		adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (adapter != null)
			item = (AudioItem) adapter.getItem(index);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				// Track index is used to determine if it is the current track
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
				startService(playIntent);

				trackTitleView = null;

				if (!serviceBound) {
					// Need to start playing it after service has been connected
					bindRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackControls();
				}
			}
		}
	}
	// endregion

	// region Download Missed Episodes
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Set by syncCache before execute; the task reads the playlist, audio service and cache
		 * service from it on a background thread.
		 */
		Shoutcastradio_1608836087_37f6fb6a57 activity;

		@Override
		protected void onCancelled() {
		}

		/**
		 * Reconciles each row's cache record with the files and the player, and returns true when
		 * anything was changed. For downloaded items, a pinned item whose file is missing is
		 * unflagged so it can be downloaded again. A DOWNLOADED item is flagged if its file exists
		 * and reset to NONE otherwise. With saving turned off, no file counts as present. Without
		 * a bound audio service, only this file check runs.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			AudioService audioService = activity.audioService;
			boolean modified = false;
			boolean isPlaying = false;

			// Nothing is done until the cache service is bound and a playlist exists.
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean saveEpisodes = CachePreferences.isCacheEnabled();
				boolean downloadMissed = CachePreferences.isAutoDownloadEnabled();

				if (audioService != null) {
					isPlaying = currentPlaylist.matches(audioService.getPlaylist());
					// When the service plays another playlist, AudioItem.empty() is compared
					// instead, so no row counts as current.
					AudioItem audioItem = isPlaying ? audioService.getCurrentItem() : AudioItem.empty();

					int count = currentPlaylist.size();

					for (int i = 0; i < count; ++i) {
						if (isCancelled())
							break;

						AudioItem item = currentPlaylist.getItem(i);
						if (item == null)
							continue;

						String uri = item.uri;

						boolean match = item.isSameAs(audioItem);

						if (activity.audioCacheService.isDownloaded(uri)) {
							// Verify that the cached file is available and fix the database if needed.

							CacheItem cacheItem = activity.audioCacheService.getItem(uri);

							if (cacheItem.pinned) {
								// This is a file in the user's folder, not the cache
								boolean cacheFileExists = false;

								if (saveEpisodes && activity.audioCacheService != null)
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										AudioCacheService cacheService = activity.audioCacheService;
										File file = new File(cacheService.getFilePath(cacheItem.fileName));
										if (file.exists())
											cacheFileExists = true;
									}

								if (!cacheFileExists) {
									// Update the item and let it be redownloaded
									activity.audioCacheService.setItemFlag(uri, false);
									modified = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean cacheFileExists = false;

								if (saveEpisodes && activity.audioCacheService != null)
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										AudioCacheService cacheService = activity.audioCacheService;
										File file = new File(cacheService.getFilePath(cacheItem.fileName));
										if (file.exists())
											cacheFileExists = true;
									}

								if (cacheFileExists) {
									activity.audioCacheService.setItemFlag(uri, true);
								}
								else {
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}

								modified = true;
							}

							CacheItem.CacheState cacheState = cacheItem.state;

							// With auto-download on, QUEUED items that can be downloaded and are
							// not live are downloaded now; a PLAYING or STREAMING record for a row
							// other than the current track is reset to STOPPED.
							if (downloadMissed && cacheState == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLive()) {
									activity.audioCacheService.download(item.uri);
								}
							}
							else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) &&
									(!isPlaying || !match))
							{
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								modified = true;
							}
						}

						// The current track's record follows the service: STREAMING or PLAYING
						// while it plays, PAUSED while paused.
						if (isPlaying && match) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming())
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
								else
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
								modified = true;
							}
							else if (audioService.isPaused()) {
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
								modified = true;
							}
						}
					}
				}
				else {
					int count = currentPlaylist.size();

					for (int i = 0; i < count; ++i) {
						if (isCancelled())
							break;

						AudioItem item = currentPlaylist.getItem(i);
						if (item == null)
							continue;

						String uri = item.uri;

						if (activity.audioCacheService.isDownloaded(uri)) {
							// Verify that the cached file is available and fix the database if needed.

							CacheItem cacheItem = activity.audioCacheService.getItem(uri);

							if (cacheItem.pinned) {
								// This is a file in the user's folder, not the cache
								boolean cacheFileExists = false;

								if (saveEpisodes && activity.audioCacheService != null)
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										AudioCacheService cacheService = activity.audioCacheService;
										File file = new File(cacheService.getFilePath(cacheItem.fileName));
										if (file.exists())
											cacheFileExists = true;
									}

								if (!cacheFileExists) {
									// Update the item and let it be redownloaded
									activity.audioCacheService.setItemFlag(uri, false);
									modified = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean cacheFileExists = false;

								if (saveEpisodes && activity.audioCacheService != null)
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										AudioCacheService cacheService = activity.audioCacheService;
										File file = new File(cacheService.getFilePath(cacheItem.fileName));
										if (file.exists())
											cacheFileExists = true;
									}

								if (cacheFileExists) {
									activity.audioCacheService.setItemFlag(uri, true);
								}
								else {
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}

								modified = true;
							}
						}
					}
				}
			}

			return modified;
		}

		@Override
		protected void onPostExecute(Object result) {
			boolean modified = (boolean)result;

			// A cancelled task does not touch the list, since a newer sync or onStop has replaced
			// it.
			if (isCancelled())
				return;

			if (modified) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}
	// endregion

}
