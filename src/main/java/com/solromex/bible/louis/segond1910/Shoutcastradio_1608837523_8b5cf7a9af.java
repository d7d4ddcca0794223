/*
 * Shows a list of radio tracks and streams with play, pause and stop controls, and drives playback
 * by binding to AudioService and AudioCacheService and sending them intents. The playlist is built
 * straight from resource arrays, or, when those arrays are expandable, comes from a playlist
 * manager service that loads, expands and saves a JSON file and answers by local broadcast. A
 * received playlist is handed to the audio service when that service holds no playlist or the same
 * one. The activity, its playlist adapter, the broadcast receivers, a background cache sync task
 * and the track-info lookups all share the playlist, the service references and the track-info
 * fields held here. onStart binds the services and registers the receivers, onStop undoes both,
 * and the service fields stay null until the connections arrive.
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
 * Serves as its own click, track-click and track-menu listener: setupAdapter builds
 * PlaylistAdapter with this activity in those roles, so row taps end in onTrackClick and long
 * presses end in onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608837523_8b5cf7a9af extends AndromoActivity
		implements View.OnClickListener,
		PlaylistAdapter.TrackClickListener,
		PlaylistAdapter.TrackMenuListener {

	private static boolean firstLaunch = true;
	/**
	 * Shared by all instances. checkAccess asks it whether this screen may open, passing "none".
	 */
	private static AndromoActivity.AccessChecker navigationConfig = new AndromoActivity.AccessChecker();

	private int controlsBackgroundColor;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver receiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private CacheSyncTask cacheTask;
	private View trackInfoView;
	/**
	 * trackInfoScrollY and the trackInfo strings below hold the contents of track-info dialog 2.
	 * fillTrackInfo or the lookup callbacks write them, onPrepareDialog reads them, and they are
	 * saved and restored across recreation under matching bundle keys.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched while progress dialog 3 shows. It is saved in the
	 * bundle, so after recreation onCreate treats the dialog as still showing. It is cleared as
	 * soon as a result or a failure arrives.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running lookup, kept so that cancelling dialog 3 or destroying the activity can cancel
	 * it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile because the stream lookup callbacks write it. It holds the URI of the last stream
	 * whose status lookup failed, and differsFromLastHtml compares against it so that URI gets the
	 * empty result without a new request.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	private boolean needsPlaylistRefresh;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when startRefreshSpinner runs before the options menu exists. onCreateOptionsMenu calls
	 * startRefreshSpinner again once refreshMenuItem is known, and the flag is saved across
	 * recreation.
	 */
	private boolean progressStarted;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while track-info dialog 2 is meant to be visible. Its OK and cancel handlers clear it,
	 * and onCreate uses the saved value to choose the max age for loading the playlist.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSession cacheTracker;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 means not yet looked up. onCreate fills it from ThemeHelper, and the share fallback text
	 * uses it to get the app name.
	 */
	int themeId = -1;
	/**
	 * Sound type and playlist position parked while a permission dialog or the system settings
	 * screen is in front; the types are 1 ringtone, 2 notification and 3 alarm, as mapped in
	 * requestRingtonePermission. -1 means nothing is pending, and the paths that finish or abandon
	 * the request reset both fields.
	 */
	private int pendingType = -1;
	private int pendingTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int primaryColor = -536870913;
	private int accentColor = -536870913;
	/**
	 * serviceBound follows the connection callbacks, while bindRequested is set as soon as
	 * bindService is called. This keeps onStart from binding twice before the connection arrives,
	 * and onStop unbinds when either flag is set.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean contextShareAllowed = true;
	private boolean shareVisible = true;
	private boolean blinkVisible = false;
	private final Handler mainHandler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, read only on a fresh start.
	 * Whichever of onServiceConnected and setupAdapter first runs with both a playlist and a
	 * service consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Receives the AudioService instance. On connect it refreshes the controls, adopts or installs
	 * the playlist, and may start the pending auto-play track.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The value read through serviceRef may be null, which the checks below allow for.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateProgressDisplay();
			updatePlaybackUi();
			// A paused service playing this playlist makes the elapsed time blink, matching the
			// Paused case in AudioServiceReceiver.
			if (audioService != null && isPlayingOwnPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// When the service already holds the same playlist, that instance replaces the
					// local one, so the list shows the service's current index and state. The
					// adapter is switched to it as well.
					if (playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(updateCacheStatus());
						updateCacheStatus();

						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					// The service has no playlist yet
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(updateCacheStatus());
				}
				updateCacheStatus();
				// The pending track plays only when the service is stopped, or paused on a
				// different playlist. For example, a service paused on this same playlist gives
				// samePlaylist true, so the user's paused position is kept and the index is
				// dropped.
				if (autoPlayTrack >= 0) {
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					needsPlaylistRefresh = false;
					// Returning here skips the refresh branch, whose flag has just been cleared.
					return;
				}
				if (needsPlaylistRefresh) {
					playTrack(0);
					needsPlaylistRefresh = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared. bindRequested stays set, so onStop still calls
			// unbindService for this connection.
			serviceBound = false;
		}
	};

	/**
	 * Receives AudioCacheService. The cache file is switched and merged before syncCache runs,
	 * since CacheSyncTask does nothing without this service.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The shared file audio_cache.dat is selected before the per-activity cache file is
			// passed to mergeAndDeleteCache.
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837523_8b5cf7a9af_cache.dat");
			updateCacheStatus();
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheTracker = null;
			updateCacheStatus();
		}
	};

	/**
	 * Each BlinkTimer tick applies blinkVisible and then flips it, so successive ticks alternate
	 * the elapsed time between visible and invisible. startBlinking and stopBlinking drive it
	 * while playback is paused.
	 */
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position and reposts itself every 1000 ms only while the service reports
	 * playing, so the loop ends by itself on pause or stop. It posts on the seek bar when one has
	 * been found, and on the time text view otherwise.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int current = audioService.getPosition();
				// A position of -1 means the service has none, and the text falls back to 0:00.
				if (current != -1) {
					seekBar.setProgress(current);
					setTimeText(formatTime(current));
				}
				else {
					seekBar.setProgress(current);
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
				return;
			}
			updateProgressDisplay();
			int current = audioService.getPosition();
			if (current != -1) {
				setTimeText(formatTime(current));
			}
			else {
				setTimeText("0:00");
			}
			if (audioService.isPlaying()) {
				currentTimeView.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Refreshes the title, elapsed time and play/pause buttons from the service. It does nothing
	 * while the service plays another playlist, so that playlist's state is not shown here.
	 */
	private void updatePlaybackUi() {
		if (audioService == null || !isPlayingOwnPlaylist()) {
			return;
		}
		if (audioService.hasTrack()) {
			// The title is written only while titleView is null, which playTrack and onStop
			// arrange. setTitleText then looks the view up again, so the title is refreshed once
			// per new track or restart, and later updates come from the NOW_PLAYING_TEXT
			// broadcast.
			if (titleView == null) {
				setTitleText(audioService.getNowPlayingText());
			}
			int current = audioService.getPosition();
			setTimeText(current != -1 ? formatTime(current) : "0:00");

			if (audioService.isPlaying() && currentTimeView != null) {
				// Removing before posting keeps at most one pending progressUpdater on this view,
				// so repeated calls do not stack several one-second loops.
				currentTimeView.removeCallbacks(progressUpdater);
				currentTimeView.postDelayed(progressUpdater, 1000L);
			}
		}
		else {
			setTimeText("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * The playlist object reaches the manager through setCurrentPlaylist rather than through the
	 * intent, so it is stored before the SAVE request is started.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837523_8b5cf7a9af_playlist.json");
		Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}

	/**
	 * Builds the share text. For example, title "Song", artist "A", no album and year "1999" give
	 * "Song (A, 1999)". Stream items add a space and their URI. Without a title, only the URI is
	 * used. A non-empty result goes through R.string.listening_to; otherwise "" is returned.
	 */
	private String buildTrackDescription(AudioItem item) {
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
				// With none of artist, album or year, the bare title is used, so title "Song"
				// alone gives "Song". With album "B" and year "1999" but no artist, the result is
				// "Song (B, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					text = title + " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else {
						if (hasAlbum) {
							text += album;
							if (hasYear) {
								text += ", " + year;
							}
						}
						else {
							if (hasYear) {
								text += year;
							}
						}
					}
					text += ")";
				}
				else {
					text = title;
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			}
			else {
				String path = item.uri;
				if (path != null && path.length() > 0) {
					text = item.uri;
				}
			}
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Sends the file name and maxAge in milliseconds to the manager. Replies arrive in
	 * PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; on PLAYLIST_NOT_LOADED
	 * the resource playlist is expanded instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837523_8b5cf7a9af_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Clears the lookup state at once, then moves the dialog work onto the main thread through
	 * mainHandler, since the result callback may run elsewhere. Progress dialog 3 is removed
	 * before fillTrackInfo sets the fields that onPrepareDialog reads for dialog 2, and the scroll
	 * position starts at the top.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					fillTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Writes the mode to both the activity's playlist and the service's playlist, which can be
	 * separate objects, then persists it under PLAYLIST_MODE. commit writes synchronously on the
	 * calling thread.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("PLAYLIST_MODE", mode.name());
				e.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Works like setPlaylistMode, but the service is told through setRepeatMode and the value is
	 * stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", mode.name());
				e.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * ShoutcastInfo.empty() is compared by reference and treated like null, so the dialog then
	 * shows only the item's title and description. For example, item title "Radio" with song title
	 * "Tune" gives "Radio", two line separators, then "Tune".
	 */
	private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
		String shoutcast;
		if (info != null && info != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.title + newline + newline + info.getSongTitle();
			}
			else {
				trackInfoTitle = item.title;
			}
			// The status block lists online or offline (any nonzero status counts as online),
			// current and unique listeners, peak, maximum and bitrate, one per line.
			shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
					getString(R.string.metadata_current_listeners,
							info.currentListeners,
							info.uniqueListeners) + newline +
					getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
					getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
					getString(R.string.metadata_bitrate, info.bitrate);
		}
		else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		// Stream items carry no artist, album or year here. These empty strings make
		// onPrepareDialog hide those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * One listener serves both buttons and tells them apart by which. The cancel listener covers
	 * dismissal by back or by a touch outside, so callers reset pending state in all three places.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, handler)
				.setNegativeButton(android.R.string.cancel, handler)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * Pause shows only while the service plays this playlist,
	 * otherwise play shows, so exactly one of the two is visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean play = isPlaying && isPlayingOwnPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (play) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False while the cache service is unbound or the name is empty. Otherwise the service maps
	 * the cache file name to a path, which is checked on disk. CacheSyncTask calls this from its
	 * background thread.
	 */
	private boolean cachedFileExists(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * A null URI gives false, so a live item without a URI gets empty info in onPrepareDialog with
	 * no lookup.
	 */
	private boolean differsFromLastHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Has three paths. With the storage permission already granted, the sound is set at once. When
	 * the system advises a rationale, a confirm dialog comes first. Otherwise the permission is
	 * requested directly. The request code is the sound type 1 to 3, which
	 * onRequestPermissionsResult maps back, and pendingTrack supplies the position.
	 */
	private void requestRingtonePermission(int type, int track) {
		pendingType = type;
		pendingTrack = track;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										pendingType = -1;
										pendingTrack = -1;
										break;
									case DialogInterface.BUTTON_POSITIVE:
										// The request code is pendingType, set above, so the
										// result arrives under the sound type.
										ActivityCompat.requestPermissions(Shoutcastradio_1608837523_8b5cf7a9af.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingType);
										// The callback method gets the result of the request.
										break;
									default:
										pendingType = -1;
										pendingTrack = -1;
										break;
								}
							}
						},

						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingTrack = -1;
							}
						});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					type);
			return;
		}
		switch (type) {
			case 1:
				setAsSound(track, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(track, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		// The request is complete, so nothing stays pending for onActivityResult or a later
		// permission result.
		pendingType = -1;
		pendingTrack = -1;
	}

	/**
	 * Hands a newly loaded or expanded playlist to the service while keeping its place. If the
	 * service holds a different instance that still matches the new list, the service's current
	 * index is carried over. When that index is -1 or no longer points at the playing item, the
	 * playing item is looked up in the new list, first by identity and then by URI. If the service
	 * plays an unrelated playlist, the method returns without handing anything over.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepare is called before matches(), and this order is kept.
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// For example, a reload moves the playing item from index 2 to 5, so the
					// service's index 2 no longer holds it. indexOf or indexOfUri then finds 5,
					// which becomes the new current index.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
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
				// Copies the service's playback state so the rows and saveScrollState see it.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Reuses one Toast, so rapid messages replace the text on screen instead of queuing one toast
	 * after another.
	 */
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

	/**
	 * colorIn -1 derives the primary color from the toolbar theme attribute; when that attribute
	 * is missing, primaryColor keeps its previous value. The accent color is then derived from the
	 * primary color. The play, pause and stop icons, the title and the elapsed time are tinted
	 * with the primary color.
	 */
	private void applyThemeColors(int colorIn) {
		if (colorIn == -1) {
			int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				colorIn = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
				primaryColor = colorIn;
			}
		}
		else {
			primaryColor = colorIn;
		}
		accentColor = primaryColor;
		int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
		}

		ImageView imagePlay = (ImageView) findViewById(R.id.play);
		if (imagePlay != null) {
			imagePlay.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView imagePause = (ImageView) findViewById(R.id.pause);
		if (imagePause != null) {
			imagePause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textCurrent = (TextView) findViewById(R.id.track_title);
		if (textCurrent != null) {
			textCurrent.setTextColor(primaryColor);
		}
		textCurrent = (TextView) findViewById(R.id.time_current);
		if (textCurrent != null) {
			textCurrent.setTextColor(primaryColor);
		}
		ImageView imageStop = (ImageView) findViewById(R.id.stop);
		if (imageStop != null) {
			imageStop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Shows a confirm dialog, then opens the system screen for modifying system settings with
	 * request code 50. onActivityResult resumes with requestRingtonePermission when writing is
	 * allowed, and pendingType and pendingTrack carry the request across that screen.
	 */
	private void requestWriteSettings(int type, int track) {
		pendingType = type;
		pendingTrack = track;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingTrack = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// Opens the system screen where the user can allow modifying system settings
								final String ACTION_MANAGE_WRITE_SETTINGS = "android.settings.action.MANAGE_WRITE_SETTINGS";
								Intent intent = null;
								intent = new Intent(ACTION_MANAGE_WRITE_SETTINGS);
								// The package: URI makes the settings screen open for this app.
								intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
								startActivityForResult(intent, 50);
								break;
							default:
								pendingType = -1;
								pendingTrack = -1;
								break;
						}
					}
				},

				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrack = -1;
					}
				});
	}

	/**
	 * Looks the view up on first use, and again after onStop. Layouts without R.id.time_current
	 * make this a no-op.
	 */
	private void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Marks index as current, checks that the adapter has an item there, hands the playlist to the
	 * service and sends a play intent carrying the index. If the service is not yet bound, the
	 * same intent is used to bind, and onServiceConnected refreshes the UI; otherwise
	 * updatePlaybackUi runs at once. Without an item or a service the method returns early, after
	 * the playlist's current index has already moved.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item == null || audioService == null) {
			return;
		}
		audioService.setPlaylist(playlist);
		audioService.playerType = 3;
		audioService.setAutoPlay(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
		startService(intent);

		// Clearing titleView makes the next updatePlaybackUi write the new track's title.
		titleView = null;

		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		updatePlaybackUi();
	}

	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid position, a non-live
	 * item and, for ringtones, a device with phone hardware; each failure shows its own toast. If
	 * all pass, SetRingtoneService receives the item, the playlist folder and the RingtoneManager
	 * type.
	 */
	private void setAsSound(final int position, final int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem selected = null;
				if (playlist.isValidIndex(position)) {
					selected = playlist.getItem(position);
				}
				if (selected != null) {
					if (selected.type.isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", selected);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * statusText is stored even when no view exists, because onSaveInstanceState saves it and the
	 * receiver compares it with the no_track text.
	 */
	private void setTitleText(final String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Accepts only the three RingtoneManager constants and throws IllegalArgumentException for any
	 * other value. The callers in this class pass only those constants.
	 */
	private String getSoundTypeName(int type) {
		String s;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return s;
	}

	private static boolean updateSeekBar() {
		return false;
	}

	private static boolean updateProgressDisplay() {
		return true;
	}

	private static boolean updateNowPlaying() {
		return true;
	}

	/**
	 * Returns a fixed false, which callers pass to setAutoPlay.
	 */
	private static boolean updateCacheStatus() {
		return false;
	}

	/**
	 * PlaylistManagerReceiver gives loaded and expanded playlists this repeat mode, so the repeat
	 * choice resets to off when a new list arrives.
	 */
	private static Playlist.RepeatMode defaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Ends with the view visible, so a blink stopped mid-cycle does not leave the time hidden.
	 * Both the timer and the view must exist.
	 */
	private void stopBlinking() {
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Publishes an empty playlist descriptor through setCurrentPlaylist, then asks the manager to
	 * fill it from the four resource arrays and to save it afterwards. The name and owner match
	 * the builder in onCreate. The refresh spinner starts now and stops on a PLAYLIST_EXPANDED
	 * broadcast, or on an ERROR broadcast with status ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

		builder.name = "Shoutcastradio_1608837523_8b5cf7a9af/radio_playlist_120";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		// Shuffle comes from the current playlist or the service, while repeat starts off.
		builder.shuffleMode = resolvePlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;

		String name = getClass().getName();
		builder.ownerClassName = name;
		Playlist newList = builder.build();
		Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.setCurrentPlaylist(newList);

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837523_8b5cf7a9af_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshSpinner();
	}

	/**
	 * Looks up the seek bar if needed and zeroes it along with the time text; it runs when
	 * playback stops.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position and starts a cache sync. With a service bound, the pending auto-play
	 * track plays under the same rule as in onServiceConnected: only when the service is stopped,
	 * or paused on another playlist.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608837523_8b5cf7a9af));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreScroll();
		syncCache();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				// With no pending track and no refresh request, the method returns without
				// touching the flag.
				if (!needsPlaylistRefresh) {
					return;
				}
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			}
			needsPlaylistRefresh = false;
		}
	}

	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheTask != null) {
			// A running sync is cancelled first. Its loop checks isCancelled on each step and its
			// onPostExecute skips the redraw, so only the newest pass updates the list.
			cacheTask.cancel(true);
		}
		cacheTask = new CacheSyncTask();
		// doInBackground reads the activity's fields through this reference, so it is set before
		// execute.
		cacheTask.activity = this;
		cacheTask.execute();
	}

	/**
	 * A named preferences file for the shuffle and repeat choices, separate from getPreferences,
	 * which holds this activity's scroll state.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Takes the playlist's mode, falls back to the service's mode, and uses SEQUENTIAL when
	 * neither exists.
	 */
	private Playlist.ShuffleMode resolvePlaylistMode() {
		Playlist.ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void startBlinking() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	/**
	 * Scrolls to the position saved under listIndex, defaulting to the top.
	 */
	private void restoreScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int id = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(id);
			}
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when no row is fully visible (-1), together with the
	 * playlist's playback state and current index. It runs from onPause and before a refresh.
	 */
	private void saveScrollState() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor e = prefs.edit();
				if (e != null) {
					e.putInt("listIndex", position);
					if (playlist != null) {
						e.putString("playerState", playlist.playbackState.name());
						e.putInt("currentTrack", playlist.getCurrentIndex());
					}
					e.commit();
				}
			}
		}
	}

	/**
	 * True only when the service is bound and holds a playlist matching this one. It guards the
	 * control updates, the service broadcasts and prev/next.
	 */
	private boolean isPlayingOwnPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Below API 23 there is no runtime check, and true is returned.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing telephony service counts as able; only PHONE_TYPE_NONE blocks ringtones.
	 */
	private boolean canSetRingtone() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Compares against the state string "mounted", the value of Environment.MEDIA_MOUNTED.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Without a menu item yet, only progressStarted is set. With one, its action view is expanded
	 * and the flag is cleared.
	 */
	private void startRefreshSpinner() {
		if (refreshMenuItem == null) {
			progressStarted = true;
		}
		else {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressStarted = false;
		}
	}

	private void stopRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressStarted = false;
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
	 */
	@Override
	public final void onTrackClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);

		getEventName();
		getString(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
	}

	/**
	 * controlsColor -1 leaves the controls background alone. accentColor goes to applyThemeColors,
	 * where -1 means derive from the theme.
	 */
	@Override
	protected final void applyColors(int controlsColor, int accentColor) {
		if (controlsColor != -1) {
			this.controlsBackgroundColor = controlsColor;
			LinearLayout controlLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlLayout != null) {
				controlLayout.setBackgroundColor(controlsBackgroundColor);
			}
		}
		applyThemeColors(accentColor);
	}

	/**
	 * The group id names the action and the item id carries the row position, which
	 * onContextItemSelected decodes. Track info needs a real item. The ringtone, notification and
	 * alarm entries depend on their flags, which are false as initialized, and share depends on
	 * contextShareAllowed, which is true as initialized.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, final int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneAllowed && canSetRingtone()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (contextShareAllowed) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
	}

	@Override
	protected final boolean checkAccess() {
		return navigationConfig.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * After the base refresh, the content ad is reloaded into contentAdLayout.
	 */
	@Override
	public final void refreshAds() {
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request code 50 comes from requestWriteSettings. If writing is now allowed and a request is
	 * parked, the storage permission step follows; otherwise the parked request is dropped. The
	 * base class sees every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingTrack != -1) {
					requestRingtonePermission(pendingType, pendingTrack);
				}
			}
			else {
				pendingType = -1;
				pendingTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Ignores null views and dispatches on the view id.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		// Play resumes from the playlist's current index, or 0 without a playlist. It first hands
		// this playlist to the service, which replaces any different one.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent);

				getEventName();
				getString(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev) {
			// With the service on this playlist, previous and next go through the service.
			// Otherwise only the local cursor moves and the rows are redrawn, with no playback.
			if (isPlayingOwnPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
		else if (id == R.id.next) {
			if (isPlayingOwnPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
		else if (id == R.id.indicator_shuffle) {
			// A two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
			// SEQUENTIAL.
			if (resolvePlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat) {
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when there is
			// no playlist.
			Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (repeatMode) {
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
	 * The item id is the row position set in onCreateTrackContextMenu, and -1 marks items from
	 * other menus, which go to the base class. The group id chooses the action, and unknown groups
	 * also go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		if (groupId == 6) {
			// Track info
			if (playlist != null) {
				AudioItem track = playlist.getItem(position);
				if (track != null) {
					// The item is parked and dialog 3 is shown; onPrepareDialog for dialog 3
					// starts the lookup.
					pendingTrackInfoItem = track;
					showDialog(3);
				}
			}
			return true;
		}
		switch (groupId) {
		case 1:
			// When writing system settings is not allowed, the sound entries go through the
			// settings screen first, then through the storage permission, before setAsSound.
			if (ringtoneAllowed) {
				if (canWriteSettings()) {
					requestRingtonePermission(1, position);
				}
				else {
					requestWriteSettings(1, position);
				}
			}
			break;
		case 2:
			if (notificationAllowed) {
				if (canWriteSettings()) {
					requestRingtonePermission(2, position);
				}
				else {
					requestWriteSettings(2, position);
				}
			}
			break;
		case 3:
			if (alarmAllowed) {
				if (canWriteSettings()) {
					requestRingtonePermission(3, position);
				}
				else {
					requestWriteSettings(3, position);
				}
			}
			break;
		case 4:
			if (contextShareAllowed) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						String description = buildTrackDescription(track);
						// An empty description falls back to the app name inside the listening_to
						// text.
						if (description.length() == 0) {
							description = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
						}

						shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("text/plain");
						shareIntent.putExtra("android.intent.extra.TEXT", description);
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
		case 11: {
			// Download and play when done
			if (playlist != null) {
				AudioItem track = playlist.getItem(position);
				if (track != null && track.isDownloadable() && !track.type.isLive()) {
					// Two separate RequestCodes.next() values keep the play intent and the nested
					// load intent from being matched as one PendingIntent. PendingIntents with
					// equal intents and equal request codes are shared.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = track.title;
					// The play intent carries the position, the playlist id, the manager prefix,
					// the title and a PendingIntent that reloads the playlist file. It is handed
					// to the cache service with the download, as the case comment describes.
					Intent autoPlay = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
					autoPlay.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
					autoPlay.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null) {
						autoPlay.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					autoPlay.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty()) {
						autoPlay.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
					}

					Intent loadIntent = Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837523_8b5cf7a9af_playlist.json");
					autoPlay.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoPlay, 0);
					if (pendingIntent != null) {
						// A bound cache service gets the download directly. Otherwise the same
						// request goes out as a DOWNLOAD intent that starts the service.
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(track.uri, false, true, pendingIntent);
						}
						else {
							Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(downloadIntent);
						}
						getEventName();
						getString(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		case 12: {
			// Download only
			if (playlist != null) {
				AudioItem track = playlist.getItem(position);
				if (track != null && track.isDownloadable() && !track.type.isLive()) {
					if (audioCacheService == null) {
						Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
						downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else {
						audioCacheService.download(track.uri);
					}
				}
			}
			break;
		}
		case 13: {
			// Cancelling needs the bound service; while it is unbound nothing happens.
			if (playlist != null && audioCacheService != null) {
				AudioItem track = playlist.getItem(position);
				if (track != null) {
					audioCacheService.cancelDownload(track.uri);
				}
			}
			break;
		}
		case 14:
		case 15:
			playTrack(position);
			getEventName();
			getString(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
			break;
		case 16:
			// Pause and stop apply only when the service holds this playlist and the row can play.
			if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case 18:
			// Resets the saved progress to 0. The service position is also reset when the service
			// holds this playlist and the row can play. Rows redraw only if something was reset.
			if (audioService != null && playlist != null) {
				boolean needRefresh = false;
				if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.resetPosition();
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
					}
					needRefresh = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(position), 0);
					needRefresh = true;
				}
				if (needRefresh) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19: {
			if (playlist != null) {
				AudioItem track = playlist.getItem(position);
				if (track != null) {
					if (audioCacheService == null) {
						// Deleting follows the same split as downloading: a direct call when the
						// cache service is bound, an intent otherwise.
						Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
						startService(deleteIntent);
					}
					else {
						audioCacheService.deleteCachedFile(track.uri);
					}
				}
			}
			break;
		}
		default:
			return super.onContextItemSelected(item);
		}
		// Handled groups return true even when a flag or a null check made them do nothing.
		return true;
	}

	/**
	 * Builds the controls and the list, restores saved state, starts loading or building the
	 * playlist, and applies the theme colors. Binding to the services waits for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
		// The stub is replaced by the radio controls. NO_ID lets the inflated root keep the id
		// from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// The buttons are cached in fields and wired to onClick; missing ones are skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// The layout must contain R.id.recycler, which is used without a null check here and in
		// later methods.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		boolean showedTrackInfo;
		// Restores the dialog, status and menu state. A pending lookup counts as a showing dialog,
		// so the playlist is then loaded below with max age 0.
		if (savedInstanceState != null) {
			showedTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showedTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showedTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTitleText(statusText);
			}
			progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			showedTrackInfo = false;
		}

		Intent intent = getIntent();
		// Read only on a fresh start, so recreation does not replay the auto-play request.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		needsPlaylistRefresh = false;
		// When the manager is idle, an expandable playlist is loaded from its saved file, while a
		// plain one is built from the resource arrays and shown at once. While the manager is
		// still loading or expanding, only the flags are set, and the result arrives later through
		// PlaylistManagerReceiver.
		if (!Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_types, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 86400000 ms (24 hours) normally, and 0 when track info was
				// showing or being fetched.
				loadPlaylist(!showingTrackInfo && !showedTrackInfo ? 86400000L : 0L);
			}
			else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

				// name and ownerClassName must stay the same as in expandPlaylist, or the two
				// builders describe different playlists.
				builder.name = "Shoutcastradio_1608837523_8b5cf7a9af/radio_playlist_120";
				builder = builder.addTracks(this, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_files, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_titles, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_descriptions, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_types);
				builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
				builder.shuffleMode = resolvePlaylistMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;

				String name = getClass().getName();
				builder.ownerClassName = name;

				playlist = builder.build();
				setupAdapter();
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_types, R.array.Shoutcastradio_1608837523_8b5cf7a9af_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		// -1 makes applyThemeColors derive the colors from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Dialog 2 shows track info and dialog 3 shows the lookup's progress; onPrepareDialog fills
	 * dialog 2 and starts the lookup for dialog 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 2:
			// Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
			break;
		case 3: {
			// Progress while track info is fetched
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog cancels the running lookup and clears the parked
			// item, so the item is not restored after recreation.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share is forced into the action bar when shareVisible is set, and removed otherwise. Refresh
	 * stays only when needRefreshAction is set, and a spinner requested earlier starts now that
	 * the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStarted) {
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
	 * Cancels a running lookup, so its callback does not show dialogs for a finished activity, and
	 * drops the service reference.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Returns true for handled items. Other items, including the shuffle items, also reach the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// Always answers with the no_current_track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the expansion replaces the list.
			saveScrollState();
			expandPlaylist();

			getEventName();
			getString(R.string.Shoutcastradio_1608837523_8b5cf7a9af_activity_title);
			handled = true;
			break;
		case R.id.repeat_mode_all:
			// The repeat items need a playlist; without one they go to the base class.
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.share:
			// With a service that has a track, the text is its now-playing text (skipped when it
			// equals no_track), plus the stream URI for remote items. For example, "Tune" playing
			// on a remote item gives listening_to("Tune"), a space, then the URI. Otherwise the
			// playlist's current item is described, and empty text falls back to the app name.
			String description = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					description = getString(R.string.listening_to, title);
				}
				/* Include stream URL */
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += currentItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				description = buildTrackDescription(playlist.getCurrentItem());
			}
			if (description.length() == 0) {
				description = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
			}

			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.setType("text/plain");
			shareIntent.putExtra("android.intent.extra.TEXT", description);
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and the current track each time the activity leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScrollState();
		retainingInstance = false;
	}

	/**
	 * Fills dialog 2 from the trackInfo fields, and starts the lookup for the parked item when
	 * dialog 3 is prepared.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// Each section's heading, rule and text show only when its string is non-empty;
				// the title falls back to track_has_no_title.
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog's layout, when the
							// scroll view knows its content height. It restores the offset saved
							// in onSaveInstanceState.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						return;
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
				return;
			}
		}
		else if (id == 3) {
			// Live items query the stream status unless their URI failed last time. Asset items
			// are read with AssetInfoTask and other items with RemoteInfoTask. Each result ends by
			// removing dialog 3 and showing dialog 2.
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.type.isLive()) {
					if (differsFromLastHtml(item.uri)) {
						pendingTrackInfoItem = item;
						StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.ResultListener() {
							@Override
							public void onResult(ShoutcastInfo info) {
								// A null result records the URI as failed, so the next request for
								// it skips the lookup.
								if (info == null) {
									lastBadHtml = item.uri;
								}
								showTrackInfo(item, info);
							}

							@Override
							public void onError(String uri, int code) {
								// The task follows an error with onResult(ShoutcastInfo.empty()). An
								// unreachable server (-1) or a bad status page (-3) is not asked again.
								if (code == -3 || code == -1) {
									lastBadHtml = uri;
								}
							}
						});
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
						return;
					}
					// For a URI that failed last time, the dialog opens at once with only the
					// item's title and description.
					showTrackInfo(item, ShoutcastInfo.empty());
					return;
				}
				pendingTrackInfoItem = item;
				TrackInfoCallback listener = new TrackInfoCallback() {
					@Override
					public void onTrackInfo(TrackInfo info) {
						// A null info (the file could not be read) leaves the item's own title.
						final String title = (info != null) ? info.title : null;
						final String album = (info != null) ? info.album : null;
						final String artist = (info != null) ? info.artist : null;
						final String year = (info != null) ? info.year : null;
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						// Results are applied on the main thread, where dialogs may be shown.
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
									// An empty or missing tag title falls back to the item's
									// title. The other fields may stay null, which hides their
									// sections.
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
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(listener);
					trackInfoTask = task;
					try {
						String uri = item.uri;
						String folder = (playlist != null) ? playlist.folder : null;
						// The asset path is prefixed by the playlist folder when one is set, so
						// folder "tracks" and uri "a.mp3" give "tracks/a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
									fillTrackInfo(item, null);
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
						}
						return;
					}
				}
				RemoteInfoTask task = new RemoteInfoTask(listener);
				trackInfoTask = task;
				task.execute(new String[]{item.uri});
				return;
			}
			// With no parked item, as after a cancel, only the progress dialog is removed.
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound type set by requestRingtonePermission. An empty grantResults
	 * array counts as denied, and both pending fields are cleared whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingType = -1;
		pendingTrack = -1;
	}

	/**
	 * Refreshes only expandable playlists. After an expansion the resources are expanded again,
	 * and a saved file is reloaded with the 24-hour max age; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The keys match the reads in onCreate, including the LastBad7Html spelling. The dialog's
	 * scroll offset is read from the live view only while the dialog is showing; otherwise the
	 * stored value is left as it was.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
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

		outState.putBoolean("StartProgressWhenActionReady", progressStarted);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the three local receivers, then refreshes the controls
	 * from any service still referenced. Each step runs only if not already done, and onStop
	 * clears the markers so the next start repeats them.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			// bindRequested is set before bindService, so playTrack does not bind again before the
			// connection arrives.
			bindRequested = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound) {
			// The bind result is stored directly. It is false when binding fails, and the next
			// onStart then tries again.
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (receiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new AudioServiceReceiver();
			if (receiver != null) {
				localBroadcastManager.registerReceiver(receiver, filter);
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
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Undoes onStart. It saves an unsaved expandable playlist, cancels the cache sync, unbinds
	 * both services, unregisters the receivers and stops the blinking and the progress loop. It
	 * also drops the cached views, so the next start looks them up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.isSaved(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding also covers a bind still waiting for its connection, since bindService was
		// already called.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
			receiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		stopBlinking();
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}
		if (seekBar != null) {
			seekBar.removeCallbacks(progressUpdater);
		}
		titleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Takes playlists that the manager loaded or expanded, expands the resource playlist when no
	 * saved one could be loaded, and stops the spinner when expansion fails.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean updateService = true;
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service is updated only when it is bound and holds no playlist, or one
				// matching the current one, so a playlist playing from elsewhere is not replaced.
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
					updateService = false;
				}
				// Repeat resets to off, while shuffle is resolved before the swap, so it comes
				// from the previous playlist or the service.
				Playlist.RepeatMode repeatMode = defaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolvePlaylistMode();
				Playlist loaded = Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					// The received list is saved back at once. The expanded branch does not save
					// here, because its request set SAVE_AFTER_EXPANDING.
					savePlaylist();
					if (updateService) {
						// audioService is non-null here, because updateService is false whenever
						// it is null.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateSeekBar();
					updateProgressDisplay();
					updatePlaybackUi();
					if (audioService != null && isPlayingOwnPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
					updateCacheStatus();
				}
				return;
			}
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = defaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolvePlaylistMode();
				Playlist expanded = Shoutcastradio_1608837523_8b5cf7a9af_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateCacheStatus();
				}
				stopRefreshSpinner();
				return;
			}
			// Only the ERROR action passes this test, and an ERROR_EXPANDING status stops the
			// spinner. PlaylistStatus.valueOf throws IllegalArgumentException for a name it does
			// not know.
			if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837523_8b5cf7a9af.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCacheStatus();
		}
	}

	/**
	 * Reacts to broadcasts from the audio service only while it plays this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingOwnPlaylist()) {
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

				// Preparing shows the new title and the pause button with the time at zero.
				// Stopped resets progress and clears the title unless it already reads no_track.
				// Playing restarts the progress display. Paused shows the play button and blinks
				// the time.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (audioService != null) {
						setTitleText(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTitleText("");
					}
					break;
				case Playing:
					updateSeekBar();
					updateProgressDisplay();
					updatePlaybackUi();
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

				// The rows redraw after any state change, so their per-track indicators follow
				// playback.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// Moves the seek bar when there is one, and otherwise updates only the time text.
			if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(formatTime(seekPosition));
					return;
				}
				updateProgressDisplay();
				int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
				setTimeText(formatTime(seekPosition));
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				updateNowPlaying();
				String description = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Non-empty text arriving while the service is
				// stopped is blanked unless the title already reads no_track, which keeps a
				// stopped display empty.
				if (description != null && description.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						description = "";
					}
				}
				else {
					description = getString(R.string.no_track);
				}
				setTitleText(description);
				return;
			}
			// Only the ERROR action passes, and its message replaces the title when present.
			if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
					&& "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				String description = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (description != null) {
					setTitleText(description);
				}
			}
		}
	}

	/**
	 * Off the main thread, reconciles the cache service's per-track records with the files on
	 * disk, the cache settings and the player, and reports whether any record changed. It reads
	 * the activity's fields directly; onStop and syncCache cancel it.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1608837523_8b5cf7a9af activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;
			boolean changed = false;
			if (playlist != null && activity.audioCacheService != null) {
				// The cache preferences are read once per pass.
				boolean cacheEnabled = CachePreferences.isCacheEnabled();
				boolean downloadQueued = CachePreferences.isAutoDownloadEnabled();
				if (audioService != null) {
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					// When the service plays another playlist, the rows are compared with
					// AudioItem.empty() rather than with the playing item.
					AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					changed = false;
					// isCancelled is checked on each step, so a cancel stops the pass mid-list.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = playlist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							boolean isCurrent = track.isSameAs(currentItem);
							if (activity.audioCacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// A flagged item whose file is missing, or whose cache is
								// disabled, loses the flag. An unflagged DOWNLOADED item gains the
								// flag when its file exists, and drops to NONE otherwise.
								if (cacheItem.pinned) {
									if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
										activity.audioCacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemFlag(uri, true);
									}
									else {
										activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued items start downloading when auto-download is on and the
								// track is downloadable and not live. Items still marked PLAYING
								// or STREAMING that are not current become STOPPED.
								if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
									if (track.isDownloadable() && !track.type.isLive()) {
										activity.audioCacheService.download(track.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!samePlaylist || !isCurrent)) {
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track's status follows the player: STREAMING or PLAYING
							// while playing, PAUSED while paused, and unchanged otherwise.
							if (samePlaylist && isCurrent) {
								AudioCacheService service;
								CacheItem.CacheState newState;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										service = activity.audioCacheService;
										newState = CacheItem.CacheState.STREAMING;
									}
									else {
										service = activity.audioCacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								}
								else {
									if (!audioService.isPaused()) {
										continue;
									}
									service = activity.audioCacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								service.setItemStatus(uri, newState);
								changed = true;
							}
						}
					}
				}
				else {
					int count = playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = playlist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							if (activity.audioCacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.pinned) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setItemFlag(uri, false);
								}
								else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemFlag(uri, true);
									}
									else {
										activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Runs on the main thread and redraws the rows only when the pass was not cancelled and
		 * changed something.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
