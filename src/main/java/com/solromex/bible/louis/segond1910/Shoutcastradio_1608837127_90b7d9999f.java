/*
 * Runs a radio playlist screen: it lists the tracks in a RecyclerView and drives playback,
 * downloads and track info through a bound AudioService and AudioCacheService, using intents,
 * local broadcasts and direct calls on the services. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by the playlist manager service, whose
 * broadcasts replace the playlist field and hand it to the audio service. onStart binds both
 * services and registers three receivers, and onStop undoes all of that; the connection callbacks
 * adopt or push the playlist, run any requested auto-play and start a background cache sync. Track
 * info goes from a context menu entry to progress dialog 3, whose preparation starts a background
 * task whose result fills the fields shown by dialog 2. Setting a track as ringtone, notification
 * or alarm sound keeps pendingType and pendingTrack across the write-settings and storage
 * permission steps.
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

@SuppressWarnings("deprecation")
public class Shoutcastradio_1608837127_90b7d9999f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
	/**
	 * Shared by every instance of this activity because it is static; checkAccess asks it with the
	 * key "none".
	 */
	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
	private static boolean firstRun = true;

	/**
	 * Records that the refresh spinner was requested before the options menu existed, so
	 * onCreateOptionsMenu can start it once the refresh item is available. It is saved and
	 * restored across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item. onCreate sets it for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Decided from the track type and file arrays; it chooses between loading through the manager
	 * and building in place in onCreate, and it gates the save in onStop and the reload in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Inflated by onCreateDialog(2), filled by onPrepareDialog(2) and read by onSaveInstanceState
	 * for the description scroll offset.
	 */
	private View trackInfoView;

	private MenuItem refreshItem;

	/**
	 * True while dialog 2 is meant to be visible. Both of that dialog's dismiss paths clear it,
	 * and onCreate restores it from saved state.
	 */
	boolean showingTrackInfo;
	/**
	 * These strings feed the rows of dialog 2; a null or empty value hides the matching heading,
	 * divider and text.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	/**
	 * Holds the multi-line stream status block built by showTrackInfo for live items; it is set to
	 * "" for other tracks.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the description, reapplied after layout in onPrepareDialog so a rotation
	 * keeps the reader's place.
	 */
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched. It must be set before showDialog(3), because
	 * onPrepareDialog(3) reads it to start the fetch, and it is saved as a parcelable so a
	 * recreated activity loads its playlist at once.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info fetch; cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose info request reported code -3 or -1. isNewBadHtml compares
	 * against it so that stream is not queried again, and volatile makes the value visible across
	 * threads.
	 */
	volatile String lastBadHtml;

	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int initialRotation = -1;

	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause clears it.
	 */
	private boolean retainedForConfig;

	private SeekBar seekBar;
	private TextView timeText;
	private boolean timeVisible = false;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Taken from the binder in onServiceConnected and cleared only in onDestroy; every use is
	 * null-checked.
	 */
	private AudioService audioService;
	/**
	 * The activity's playlist. It can be swapped for the service's instance when the two match, so
	 * both then share the current index and state.
	 */
	private Playlist playlist;
	private CacheSession cacheSession;
	private AudioCacheService cacheService;
	/**
	 * One-shot request to start the first track, consumed by onServiceConnected or refreshList.
	 */
	private boolean autoPlayFirst;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is read
	 * only on a fresh start and reset to -1 once used.
	 */
	private int autoPlayTrack = -1;
	private boolean serviceBound = false;
	/**
	 * Set before bindService so onStart does not bind a second time before onServiceConnected
	 * arrives; onStop unbinds if either this or serviceBound is set.
	 */
	private boolean bindPending = false;
	/**
	 * Holds bindService's return value, so a failed bind is retried on the next onStart.
	 */
	private boolean cacheBound;
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private LocalBroadcastManager localBroadcastManager;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private TextView titleText;
	private String statusText;
	/**
	 * Theme id passed to ThemeHelper.getAppName for the share fallback text.
	 */
	int labelResId = -1;
	/**
	 * Context menu group (1 ringtone, 2 notification, 3 alarm) and track index, kept while
	 * permission or settings screens are shown; -1 means nothing is pending.
	 */
	private int pendingType = -1;
	private int pendingTrack = -1;

	private CacheSyncTask cacheSyncTask;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen.
	 */
	private Toast toast = null;
	private int toolbarColor = 0xdfffffff;
	private int controlsColor;
	private int secondaryColor = 0xdfffffff;
	/**
	 * These flags decide which entries onCreateTrackContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	@Override
	protected final boolean checkAccess() {
		// Access depends only on the shared checker's answer for "none".
		if (!accessChecker.isAllowed(this, "none")) {
			return false;
		}

		return true;
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();

		// Also reloads the content ad into the layout below the list.
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Created with the activity, so its looper is the main thread; task callbacks post dialog
	 * changes through it.
	 */
	private final Handler handler = new Handler();

	// Makes the elapsed time blink while playback is paused
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeText != null) {
				timeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Refreshes the position once and reposts itself every 1000 ms only while the service is
	 * playing, so the chain ends by itself on pause or stop. A position of -1 means none is known
	 * and shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					int position = audioService.getPosition();

					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeText.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// serviceRef.get() can yield null; the checks below only proceed when a service was
			// obtained.
			ServiceBinder binder = (ServiceBinder)service;

			AudioService audioService = (AudioService)binder.serviceRef.get();

			Shoutcastradio_1608837127_90b7d9999f.this.audioService = audioService;
			serviceBound = true;

			// Updates time, title and play/pause buttons from the service before the playlist is
			// reconciled.
			refreshPlaybackUi();

			// A service already paused on this playlist resumes the blinking time display.
			if (audioService != null && isOurPlaylistActive()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinkTimer != null) {
						blinkTimer.start();
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();

				// A non-empty service playlist that matches ours replaces our instance so both
				// share index and state; a null or empty one gets our playlist. A non-empty
				// service playlist that does not match is left in place.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Plays the requested track only when the service is stopped, or paused on another
				// playlist, so something already playing is not interrupted and a paused track
				// here keeps its place. Either way the request is cleared.
				if (autoPlayTrack >= 0) {
					boolean playOurPlaylist = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || audioService.isPaused() && !playOurPlaylist) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			AudioCacheService cacheService = (AudioCacheService)binder.serviceRef.get();

			Shoutcastradio_1608837127_90b7d9999f.this.cacheService = cacheService;
			cacheBound = true;
			// Switches to the shared cache file, then merges this activity's own cache file into
			// it and deletes it, before the rows are synced.
			cacheService.switchFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache("Shoutcastradio_1608837127_90b7d9999f_cache.dat");
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// The session belongs to the lost connection.
			cacheSession = null;
		}
	};

	@Override
	public final void onTrackClick(int position) {
		// Negative positions, such as a RecyclerView row without a position, are ignored.
		if (position < 0) {
			return;
		}

		playTrack(position);

		String eventName = eventName();
		getString(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);
	}

	private static String eventName() {
		// Lower-cases the activity type text, giving "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);

				if (item != null) {
					menu.setHeaderTitle(item.title);
					menu.add(6, position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneAllowed && hasTelephony()) {
					menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The track position comes back as the item id; -1 is handed to the superclass unchanged.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					// Writing system settings must be allowed first; otherwise
					// requestWriteSettings stores the request and onActivityResult(50) resumes it.
					if (canWriteSettings()) {
						setTrackAsType(1, position);
					}
					else {
						requestWriteSettings(1, position);
					}
				}
				break;

			case 2:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						setTrackAsType(2, position);
					}
					else {
						requestWriteSettings(2, position);
					}
				}
				break;

			case 3:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						setTrackAsType(3, position);
					}
					else {
						requestWriteSettings(3, position);
					}
				}
				break;

			// Shares describeItem's text, falling back to the app name when that text is empty.
			case 4:
				Intent shareIntent = null;

				if (shareAllowed) {
					String shareText = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							shareText = describeItem(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, labelResId));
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
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						// Stored before showDialog(3) because the progress dialog's preparation
						// starts the fetch from this field.
						trackInfoItem = audioItem;

						showDialog(3);
					}
				}
				break;

			// Downloads the item and plays it afterwards: a PLAY intent for AudioService carrying
			// the index, player type, playlist id, manager prefix, title and a PendingIntent that
			// reloads the saved playlist is wrapped in a PendingIntent handed to the cache
			// service. Live or non-downloadable items are skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
						// Separate request codes from RequestCodes.next keep the two
						// PendingIntents distinct.
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String itemTitle = audioItem.title;

						Intent playCacheFileIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
						playCacheFileIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
						playCacheFileIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							playCacheFileIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playCacheFileIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.getPrefix());
						if (itemTitle != null && !itemTitle.isEmpty()) {
							playCacheFileIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", itemTitle);
						}
						Intent loadIntent = Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837127_90b7d9999f_playlist.json");
						playCacheFileIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playCacheFileIntent, 0);
						if (autoPlayIntent != null) {
							String itemUri = audioItem.uri;
							// A bound cache service is called directly; otherwise the service is
							// started with a DOWNLOAD intent carrying the same uri and auto-play
							// PendingIntent.
							if (cacheService != null) {
								cacheService.enqueueDownload(itemUri, false, true, autoPlayIntent);
							}
							else {
								Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", itemUri);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);

								startService(downloadIntent);
							}

							String eventName = eventName();
							getString(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Plain download without auto-play, again through the bound service or a DOWNLOAD
			// intent.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
							String itemUri = audioItem.uri;

							if (cacheService == null) {
								Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", itemUri);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);

								startService(downloadIntent);
							}
							else {
								cacheService.download(itemUri);
							}
						}
					}
				}
				break;

			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;

			case 14:
			case 15:
				playTrack(position);

				String eventName = eventName();
				getString(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);
				break;

			// Pausing only applies when our playlist is the service's and the row is its current
			// track.
			case 16:
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();

					if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();

					if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

			// Restarts a track from the beginning: the current track also has the service position
			// reset, while any other track only has its cache progress set to 0, which requires
			// the bound cache service. The rows redraw only if something was reset.
			case 18:
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean updateList = false;

					if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.resetPosition();

						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						updateList = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						updateList = true;
					}

					if (updateList) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the cached file through the bound service or by starting the service with a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						String itemUri = audioItem.uri;
						if (cacheService == null) {
							Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

							deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", itemUri);

							startService(deleteIntent);
						}
						else {
							cacheService.deleteCachedFile(itemUri);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Handled groups report true even when their guard conditions skipped the action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// NO_ID keeps the inflated root's own id instead of giving it a new one.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// The buttons are looked up only if not set yet and null-checked because the inflated
		// controls may not contain them.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// -1 means the label id is not resolved yet.
		if (labelResId == -1) {
			labelResId = ThemeHelper.getThemeId(this);
		}

		boolean restoreTrackInfo = false;
		// Restores the track info dialog state; a restored trackInfoItem means a fetch was pending
		// when the activity was destroyed.
		Bundle args = savedInstanceState;

		if (args != null) {
			showingTrackInfo = args.getBoolean("ShowingTrackInfo");
			// Keys must match those written by onSaveInstanceState exactly.
			lastBadHtml = args.getString("LastBad7Html");
			trackInfoItem = (AudioItem) args.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoreTrackInfo = true;
			}
			trackInfoTitle = args.getString("TrackInfoTitle");
			trackInfoAlbum = args.getString("TrackInfoAlbum");
			trackInfoArtist = args.getString("TrackInfoArtist");
			trackInfoYear = args.getString("TrackInfoYear");
			trackInfoShoutcast = args.getString("TrackInfoShoutcast");
			trackInfoDescription = args.getString("TrackInfoDescription");
			trackInfoScrollY = args.getInt("TrackInfoScrollY", 0);
			statusText = args.getString("StatusText");
			if (statusText != null) {
				setTitleText(statusText);
			}
			startProgressWhenReady = args.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = args.getBoolean("NeedRefreshAction");
			playlistExpandable = args.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so a recreated activity does not start
		// playback again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file with a
		// maximum age of 0 when track info is pending and 86400000 ms (24 hours) otherwise; any
		// other playlist is built from the resource arrays right away and shown.
		if (!Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837127_90b7d9999f_track_types, R.array.Shoutcastradio_1608837127_90b7d9999f_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				requestPlaylistLoad(showingTrackInfo || restoreTrackInfo ? 0L : 86400000L);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1608837127_90b7d9999f/radio_playlist_110";
				Playlist.PlaylistExpander tracksExpander = expander.addTracks(this, R.array.Shoutcastradio_1608837127_90b7d9999f_track_files, R.array.Shoutcastradio_1608837127_90b7d9999f_track_titles, R.array.Shoutcastradio_1608837127_90b7d9999f_track_descriptions, R.array.Shoutcastradio_1608837127_90b7d9999f_track_types);
				tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				tracksExpander.shuffleMode = currentShuffleMode();
				tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
				tracksExpander.ownerClassName = getClass().getName();
				playlist = tracksExpander.build();
				refreshList();
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837127_90b7d9999f_track_types, R.array.Shoutcastradio_1608837127_90b7d9999f_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys then control music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}

		// -1 makes applyThemeColors take the toolbar theme's colour.
		applyThemeColors(-1);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows the track info and dialog 3 the spinner while it is fetched.
		Dialog dialog;

		switch (id) {
			case 2: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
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
			break;

			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Acts only while a task exists: it cancels it and removes dialog 3 so the next
				// showDialog(3) builds a new dialog and onPrepareDialog starts a fresh fetch.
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
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
				// Each optional row (heading, divider, text) is shown only for a non-empty value;
				// an empty title falls back to track_has_no_title.
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after layout, when the description has
								// its height.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;

			case 3:
				// The fetch starts each time the progress dialog is prepared. Live streams use
				// StreamInfoTask unless their uri is the last one that failed, in which case empty
				// info is shown at once.
				AudioItem item = trackInfoItem;
				if (item != null) {
					if (item.type.isLive()) {
						if (isNewBadHtml(item.uri)) {
							trackInfoItem = item;
							StreamInfoTask.ResultListener callback = new StreamInfoTask.ResultListener() {
								@Override
								public void onResult(ShoutcastInfo info) {
									showTrackInfo(item, info);
								}

								@Override
								public void onError(String uri, int code) {
									// The task follows an error with onResult(ShoutcastInfo.empty()).
									if (code == -3 || code == -1) {
										lastBadHtml = uri;
									}
								}
							};

							StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
							trackInfoTask = streamInfoTask;
							streamInfoTask.execute(new String[]{item.uri});
						}
						else {
							showTrackInfo(item, ShoutcastInfo.empty());
						}
					}
					else {
						// Non-live items build the dialog fields from tag info. For example, item
						// title "Intro" with tag title "Part 1" becomes "Intro", two line
						// separators, then "Part 1"; a null result keeps the item title and
						// description alone.
						trackInfoItem = item;

						TrackInfoCallback callback = new TrackInfoCallback() {
							@Override
							public void onTrackInfo(TrackInfo info) {
								if (info != null) {
									String lineSeparator = System.getProperty("line.separator");
									String title = item.title;

									if (info.title.length() > 0) {
										title = title + lineSeparator + lineSeparator + info.title;
									}
									trackInfoTitle = title;
									trackInfoArtist = info.artist.length() > 0 ? getString(R.string.artist_text, new Object[]{info.artist}) : "";
									trackInfoAlbum = info.album.length() > 0 ? getString(R.string.album_text, new Object[]{info.album}) : "";
									trackInfoYear = info.year.length() > 0 ? getString(R.string.year_text, new Object[]{info.year}) : "";
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
								}
								else {
									trackInfoTitle = item.title;
									trackInfoArtist = "";
									trackInfoAlbum = "";
									trackInfoYear = "";
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
								}

								// Clears the fetch state before the dialog swap, so saved state no
								// longer treats the fetch as pending.
								trackInfoItem = null;
								trackInfoTask = null;
								// Dialog changes are posted so they run on the main thread.
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											showingTrackInfo = true;
											showDialog(2);
										}
									});
								}
							}
						};

						// Asset paths are prefixed with the playlist folder: folder "radio" and
						// uri "a.mp3" open "radio/a.mp3", while a null or empty folder uses the
						// uri alone.
						if (item.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
							trackInfoTask = assetInfoTask;
							try {
								String assetName = item.uri;
								String assetFolder = (playlist != null) ? playlist.folder : null;
								if (assetFolder != null && !"".equals(assetFolder)) {
									assetName = assetFolder + "/" + assetName;
								}
								assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
							}
							catch (IOException error) {
								error.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											callback.onTrackInfo(null);
										}
									});
								}
							}
						}
						else {
							RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
							trackInfoTask = remoteInfoTask;
							remoteInfoTask.execute(new String[]{item.uri});
						}
					}
				}
				else {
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

	/**
	 * Clears the fetch state at once, then on the main thread builds the dialog fields. Empty
	 * info, found by identity with ShoutcastInfo.empty(), gives the item title and an empty
	 * status; other info adds the song title and a status block of online or offline, current and
	 * unique listeners, peak, maximum and bitrate, one per line.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoItem = null;
		trackInfoTask = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					String title = "";
					if (info != null && info != ShoutcastInfo.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						title = item.title;

						if (info.getSongTitle().length() > 0) {
							title = title + lineSeparator + lineSeparator + info.getSongTitle();
						}

						trackInfoTitle = title;
						title = "";
						if (info.status != 0) {
							title = title + getString(R.string.metadata_status_online);
						} else {
							title = title + getString(R.string.metadata_status_offline);
						}

						title = title + lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
						title = title + lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners);
						title = title + lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners);
						title = title + lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoShoutcast = title;
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// The share action is forced into the bar; the refresh item is kept only when
		// needRefreshAction is set, and a spinner requested earlier starts now.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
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
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean consumed = false;

		switch (menuItem.getItemId()) {
			case R.id.share: {
				// With a track loaded, the text is listening_to plus the now-playing text unless
				// that equals no_track, followed by the uri for remote items; otherwise the
				// playlist's current item is described, and the app name is the last fallback.
				String shareText = "";
				if (audioService != null && audioService.hasTrack()) {

					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, title);
					}
					AudioItem item = audioService.getCurrentItem();
					if (item != null && item.isRemote()) {
						if (shareText.length() > 0) {
							shareText = shareText + " ";
						}
						shareText = shareText + item.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = describeItem(playlist.getCurrentItem());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, labelResId));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				consumed = true;
				break;
			}

			case R.id.refresh: {
				// Saves the scroll position before the expansion replaces the list.
				savePosition();

				expandPlaylist();

				String eventName = eventName();
				getString(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);

				consumed = true;
				break;
			}

			case R.id.goto_current_track: {
				consumed = true;

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}

			case R.id.repeat_mode_off: {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Repeat choices count as handled only with a playlist; the shuffle choices leave
				// consumed false, so they also reach the superclass.
				if (playlist != null) {
					setRepeatMode(repeatMode, null);
					consumed = true;
				}
				break;
			}

			case R.id.repeat_mode_single: {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;

				if (playlist != null) {
					setRepeatMode(repeatMode, null);
					consumed = true;
				}
				break;
			}

			case R.id.repeat_mode_all: {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;

				if (playlist != null) {
					setRepeatMode(repeatMode, null);
					consumed = true;
				}
				break;
			}

			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			}

			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;

				setShuffleMode(shuffleMode, null);
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
				break;
			}
		}

		return consumed || super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Binds with a START intent and player type 3 unless already bound or binding; bindPending
		// blocks a second bind before the connection arrives.
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent startIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound) {
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver field is non-null only while registered, so a repeated onStart does not
		// register it twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	private void refreshPlaybackUi() {
		// Acts only when the service plays this playlist. The title is filled only when titleText
		// is null, as after onStop or playTrack, and the progress runnable is removed before
		// reposting so only one chain runs.
		if (audioService != null && isOurPlaylistActive()) {
			if (audioService.hasTrack()) {
				if (titleText == null) {
					String status = audioService.getNowPlayingText();
					setTitleText(status);
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				boolean isPlaying = audioService.isPlaying();
				if (isPlaying && timeText != null) {
					timeText.removeCallbacks(progressUpdater);
					timeText.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updateControls(audioService.isPlaying());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.isSavingOrExpanding(this)) {
			saveCurrentPlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding also covers a bind still pending, and clearing the flags lets onStart bind
		// again.
		if (serviceBound || bindPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// onStart and onServiceConnected start the updates and the blinking again.
		if (timeText != null) {
			timeText.removeCallbacks(progressUpdater);
		}
		if (blinkTimer != null && timeText != null) {
			blinkTimer.stop();
			timeText.setVisibility(View.VISIBLE);
		}
		// View references are dropped so they are looked up again next time and refreshPlaybackUi
		// refills the title.
		titleText = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	private void saveCurrentPlaylist() {
		// The playlist is handed over through the manager's static setter before the SAVE service
		// starts, since the intent carries only the file name.
		Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.class);
		saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837127_90b7d9999f_playlist.json");
		Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.setLoadedPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	public void onDestroy() {
		// Stops an info fetch so its callback does not act on a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an EXPANDED status expands again and a SAVED one reloads the file with a
		// maximum age of 86400000 ms.
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Only a pending fetch stores the item, so onCreate can tell whether one was running.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog view only while it shows; otherwise the key is
		// absent and onCreate falls back to 0.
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedForConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		savePosition();
		retainedForConfig = false;
	}

	private void savePosition() {
		// Stores the first completely visible row, or 0 when none is (-1), plus the playlist's
		// playback state and current index, in the activity's own preferences; commit writes
		// synchronously.
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if (prefsEditor != null) {
					prefsEditor.putInt("listIndex", index);
					if(playlist != null) {
						prefsEditor.putString("playerState", playlist.playbackState.name());
						prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					prefsEditor.commit();
				}
			}
		}
	}

	@Override
	protected final void applyColors(int primaryColor, int secondaryColor) {
		// -1 leaves the controls background unchanged; the secondary colour goes on to
		// applyThemeColors.
		if (primaryColor != -1) {
			controlsColor = primaryColor;
			LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControlsLayout != null) {
				musicControlsLayout.setBackgroundColor(controlsColor);
			}
		}
		applyThemeColors(secondaryColor);
	}

	private void applyThemeColors(int secondaryColor) {
		// -1 takes the primary colour of the toolbar theme, and a theme without that attribute (id
		// 0) keeps the previous colour. The accent derived from it becomes secondaryColor, and the
		// play, pause and stop icons, title and time take toolbarColor.
		if (secondaryColor == -1) {
			int colorResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (colorResId != 0) {
				toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, colorResId));
			}
		} else {
			toolbarColor = secondaryColor;
		}
		this.secondaryColor = toolbarColor;

		int toolbarResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarResId != 0) {
			this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarResId), toolbarColor);
		}

		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleText = (TextView)findViewById(R.id.track_title);
		if (titleText != null) {
			titleText.setTextColor(toolbarColor);
		}
		TextView timeText = (TextView)findViewById(R.id.time_current);
		if (timeText != null) {
			timeText.setTextColor(toolbarColor);
		}
		imageView = (ImageView)findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 comes from the settings screen opened by requestWriteSettings; if
		// writing is now allowed the stored request is retried, otherwise it is dropped.
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					if (pendingType != -1 && pendingTrack != -1) {
						setTrackAsType(pendingType, pendingTrack);
					}
				}
				else {
					pendingType = -1;
					pendingTrack = -1;
				}
				break;

			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// type is the context menu group: 1 ringtone, 2 notification, 3 alarm
	private void setTrackAsType(int type, int position) {
		// Stored first because the permission steps finish later; pendingType is also the request
		// code, so onRequestPermissionsResult's cases 1 to 3 map back to the sound type.
		pendingType = type;
		pendingTrack = position;

		// Without the storage permission the method only asks for it, with a rationale dialog when
		// the platform says one should be shown, and returns.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showAlertDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1608837127_90b7d9999f.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingType = -1;
								pendingTrack = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrack = -1;
					}
				});
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
			}
			return;
		}
		// Maps the menu group to the RingtoneManager type, then clears the pending request.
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
		pendingTrack = -1;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the pending type; an empty grantResults array means the request was
		// interrupted. The pending request is cleared for every code afterwards.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;

			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;

			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingType = -1;
		pendingTrack = -1;
	}

	private void requestWriteSettings(final int type, final int position) {
		// Opens the system write-settings page for this package only after the user confirms;
		// negative or cancel drops the stored request.
		pendingType = type;
		pendingTrack = position;

		showAlertDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						writeSettingsIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
						startActivityForResult(writeSettingsIntent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingType = -1;
						pendingTrack = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingType = -1;
				pendingTrack = -1;
			}
		});
	}

	private void showAlertDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		// Both buttons share one listener, which tells them apart by the which argument.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands our playlist to the service and plays its current index, or 0 without a
			// playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					startService(playIntent);

					String eventName = eventName();
					getString(R.string.Shoutcastradio_1608837127_90b7d9999f_activity_title);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays our playlist it moves the track; otherwise only the local
				// playlist's index moves and the rows redraw.
				if (isOurPlaylistActive()) {
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isOurPlaylistActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle) {
				// Toggles between SEQUENTIAL and SHUFFLE.
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();

				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
				}
				else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat) {
				// Step on from the playlist's current repeat mode
				Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each.
				switch (repeatMode) {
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

	// Brings the cache states of the playlist's items in line with the files and the player
	final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Set by syncCache before execute; the task reads the activity's fields from its
		 * background thread.
		 */
		Shoutcastradio_1608837127_90b7d9999f activity;

		@Override
		protected Boolean doInBackground(Void... voids) {
			boolean changed = false;
			// Playlist and service are read once, so a later change does not affect a running
			// pass.
			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;
			if (playlist != null && activity.cacheService != null) {
				boolean cachingEnabled = CachePreferences.isCacheEnabled();
				boolean downloadItems = CachePreferences.isAutoDownloadEnabled();

				if (audioService != null) {
					AudioItem currentItem = null;
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean activePlaylist = playlist.matches(servicePlaylist);

					// When another playlist is active, the empty item makes no row count as
					// current.
					if (activePlaylist) {
						currentItem = audioService.getCurrentItem();
					}
					else {
						currentItem = AudioItem.empty();
					}

					int trackCount = playlist.size();

					// Stops early once cancelled.
					for (int i = 0; i < trackCount && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean currentTrack = item.isSameAs(currentItem);
							if (activity.cacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								boolean fileExists = false;
								// A pinned item loses its pin when caching is off or its file is
								// gone; a DOWNLOADED item is pinned when the file exists and reset
								// to NONE when not.
								if (cacheItem.pinned) {
									fileExists = cachingEnabled && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
									if (!fileExists) {
										activity.cacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									fileExists = cachingEnabled && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
									if (fileExists) {
										activity.cacheService.setItemFlag(uri, true);
									}
									else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}

								CacheItem.CacheState cacheItemStatus = cacheItem.state;
								// Queued items are downloaded when auto-download is on and the
								// item is downloadable and not live.
								if (downloadItems && cacheItemStatus == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLive()) {
										activity.cacheService.download(item.uri);
									}
								}
								else if (cacheItemStatus == CacheItem.CacheState.PLAYING || cacheItemStatus == CacheItem.CacheState.STREAMING) {
									// A playing or streaming mark left on any row other than the
									// active current track becomes STOPPED.
									if (!activePlaylist || !currentTrack) {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// The active current row takes STREAMING, PLAYING or PAUSED from the
							// service, whether downloaded or not.
							if (activePlaylist && currentTrack) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
										changed = true;
									}
									else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
										changed = true;
									}
								}
								else if (audioService.isPaused()) {
									activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					// Without a service only the file checks run.
					int trackCount = playlist.size();

					for (int i = 0; i < trackCount && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.cacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								boolean fileExists = false;
								if (cacheItem.pinned) {
									fileExists = cachingEnabled && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
									if (!fileExists) {
										activity.cacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									fileExists = cachingEnabled && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
											new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
									if (fileExists) {
										activity.cacheService.setItemFlag(uri, true);
									}
									else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			// Tells onPostExecute whether any state changed.
			return changed;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Rows redraw only when the pass finished uncancelled and changed something.
			if (!isCancelled() && result && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private boolean isOurPlaylistActive() {
		// True only when both exist and the service's playlist matches ours.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private void updateControls(boolean isPlaying) {
		// Exactly one of play and pause is visible; pause only while playing our playlist.
		boolean showPause = isPlaying && isOurPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTitleText(String text) {
		// statusText is set even when the view is missing, so saved state keeps the text.
		statusText = text;
		if (titleText == null) {
			titleText = (TextView)findViewById(R.id.track_title);
		}
		if (titleText != null) {
			titleText.setText(text);
		}
	}

	private void setTimeText(String text) {
		if (timeText == null) {
			timeText = (TextView)findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		// The mode goes to our playlist and the service's, then into the player preferences as
		// PLAYLIST_MODE; a toast shows only for a non-empty message.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// Applied to the service and our playlist, and stored as REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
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

	private void playTrack(int trackIndex) {
		// Moves the current index, then needs both the adapter item and the service to play;
		// otherwise only the index changes.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? adapter.getItem(trackIndex) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);
			// Dropped so refreshPlaybackUi reads the new now-playing text.
			titleText = null;
			// Without a binding, it binds with the play intent and the connection callback
			// refreshes the UI.
			if (!serviceBound) {
				bindPending = true;
				bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
			}
			else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Example: title "Song", artist "A" and album "B" give "Song (A, B)". A
	 * shareable uri is then added after a space. Without a title the uri alone is used, and a
	 * non-empty result is wrapped in listening_to; otherwise "" is returned.
	 */
	private String describeItem(AudioItem item) {
		String result = "";

		if (item != null) {
			String itemTitle = item.title;
			if (itemTitle != null && itemTitle.length() > 0) {
				result = result + itemTitle;
				boolean hasDetails = false;
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details are joined in the order artist, album, year with ", ": album "B" and
				// year "1999" give "Song (B, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					hasDetails = true;
					result = result + " (";
				}

				if (hasDetails) {
					if (hasArtist) {
						result = result + artist;
						if (hasAlbum) {
							result = result + ", " + album;
						}
						if (hasYear) {
							result = result + ", " + year;
						}
					}
					else if (hasAlbum) {
						result = result + album;
						if (hasYear) {
							result = result + ", " + year;
						}
					}
					else if (hasYear) {
						result = result + year;
					}
					result = result + ")";
				}
				// Only remote items add their uri.
				if (item.isRemote()) {
					result = result + (result.length() > 0 ? " " : "") + item.uri;
				}
			}
			else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					result = item.uri;
				}
			}
		}
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	private void startRefreshAnimation() {
		// Expanding the refresh item's action view shows the spinner.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else {
			// Started once the options menu provides the refresh item
			startProgressWhenReady = true;
		}
	}

	private void expandPlaylist() {
		// Hands the manager an expander with the playlist name, modes and owner but no tracks; the
		// track resource arrays travel in the intent, and the manager saves the file after
		// expanding.
		Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608837127_90b7d9999f/radio_playlist_110";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.setLoadedPlaylist(expander.build());
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837127_90b7d9999f_track_files);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837127_90b7d9999f_track_titles);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837127_90b7d9999f_track_descriptions);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837127_90b7d9999f_track_types);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837127_90b7d9999f_playlist.json");
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		// Cleared so a recreated menu does not restart the spinner.
		startProgressWhenReady = false;
	}

	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		// The first call creates the adapter with this activity as all three listeners; later
		// calls only swap its playlist.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(
					this,
					this,
					this,
					playlist,
					R.layout.audio_list_row_shoutcastradio_1608837127_90b7d9999f));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreScrollPosition();
		syncCache();

		// Auto-play here needs both playlist and service; otherwise the flags wait for
		// onServiceConnected. Even track 0 plays only when the service is stopped or paused on
		// another playlist.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playOurPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playOurPlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				if (!autoPlayFirst) {
					return;
				}
				boolean playOurPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playOurPlaylist) {
					playTrack(0);
				}
			}
			autoPlayFirst = false;
		}
	}

	private SharedPreferences getPlayerPreferences() {
		// A named preferences file, apart from the per-activity one that holds the scroll
		// position.
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
	}

	private Playlist.ShuffleMode currentShuffleMode() {
		// Our playlist's mode comes first, then the service's, then SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = null;

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private boolean canWriteSettings() {
		// Before API 23 there is no runtime check, so writing counts as allowed.
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	private boolean hasTelephony() {
		// A device is treated as having a phone unless its type is PHONE_TYPE_NONE; a missing
		// manager counts as having one.
		boolean hasTelephony = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private String soundTypeName(int type) {
		// Maps a RingtoneManager type to its label; any other type throws
		// IllegalArgumentException.
		String name = "";
		int resId = 0;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		name = getString(resId);
		return name;
	}

	private void setTrackAsSound(int position, int type) {
		// Checks in order storage, playlist, valid index, not live, and a phone for ringtones,
		// with a toast for each failure; SetRingtoneService then gets the item, folder and type.
		if (!isExternalStorageMounted()) {
			String message = getString(R.string.unable_to_set_no_external_storage, soundTypeName(type));

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else {
			AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

			if (audioItem != null) {
				if (audioItem.type.isLive()) {
					String message = getString(R.string.unable_to_set_live_stream, soundTypeName(type));

					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}

				if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Intent setIntent = new Intent(this, SetRingtoneService.class);
				setIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
				setIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				setIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
				startService(setIntent);
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		// The maximum age travels in the intent: 0 or 86400000 ms in the calls shown.
		Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.class);
		loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837127_90b7d9999f_playlist.json");
		loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(loadIntent);
	}

	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			// Reads the row saved by savePosition, or 0.
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private boolean isNewBadHtml(String html) {
		// False for null or the last failed uri: lastBadHtml "x" and uri "x" give false, so no
		// fetch starts.
		return html != null && !html.equals(lastBadHtml);
	}

	// Hands the new playlist to the service, keeping the track the service is on
	private void syncPlaylistWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service holds a different playlist that matches the new one, the new
				// one takes the service's current index if it still points at the playing item;
				// otherwise the item is searched for by identity, then by uri. A non-matching
				// playlist makes the method return without handing anything over.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a playlist.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed against the old playlist before replacement, as is the shuffle mode
				// read below.
				boolean playOurPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.getLoadedPlaylist();

				if (newPlaylist != null) {
					// The loaded playlist gets repeat OFF and the old shuffle mode, is synced with
					// the service, shown, saved back, and the blinking resumes if the service is
					// paused on it.
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithServicePlaylist(playlist);
					refreshList();
					saveCurrentPlaylist();

					if (playOurPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlaybackUi();

					if (audioService != null && isOurPlaylistActive()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinkTimer != null) {
								blinkTimer.start();
							}
						}
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist, the tracks are expanded from the resource arrays
				// instead.
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playOurPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1608837127_90b7d9999f_PlaylistManager.getLoadedPlaylist();

				if (newPlaylist != null) {
					// Same as a load but without saving, since the expand request asked the
					// manager to save; the spinner stops either way.
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithServicePlaylist(playlist);
					refreshList();

					if (playOurPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshAnimation();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837127_90b7d9999f.PlaylistManager.broadcast.ERROR".equals(action)) {
				String extra = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (extra != null) {
					// valueOf throws for a name that is not a PlaylistStatus; only ERROR_EXPANDING
					// stops the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(extra);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Broadcasts are ignored unless the service is playing our playlist.
			if (!isOurPlaylistActive()) {
				return;
			}

			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(extra);

				switch (state) {
					// Preparing shows the pause button, stops blinking and resets the progress to
					// 0.
					case Preparing:
						if (audioService != null) {
							setTitleText(audioService.getNowPlayingText());
						}

						updateControls(true);
						if (blinkTimer != null && timeText != null) {
							blinkTimer.stop();
							timeText.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;

					case Playing: {
						// Playing restarts the progress updates and stops blinking.
						refreshPlaybackUi();
						updateControls(true);
						if (blinkTimer != null && timeText != null) {
							blinkTimer.stop();
							timeText.setVisibility(View.VISIBLE);
						}
					}
					break;

					case Paused:
						updateControls(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;

					case Stopped:
						// Stopped resets the progress and clears the title unless it already shows
						// no_track; every state change then redraws the rows.
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setTimeText("0:00");
						updateControls(false);
						if (blinkTimer != null && timeText != null) {
							blinkTimer.stop();
							timeText.setVisibility(View.VISIBLE);
						}
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTitleText("");
						}
						break;

					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// Without the extra the position is 0.
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track; text arriving while stopped is blanked
				// unless the title already shows no_track.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				else {
					nowPlayingText = getString(R.string.no_track);
				}
				setTitleText(nowPlayingText);
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				// An error message replaces the title when present.
				String extra = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (extra != null) {
					setTitleText(extra);
				}
			}
		}
	}

}
