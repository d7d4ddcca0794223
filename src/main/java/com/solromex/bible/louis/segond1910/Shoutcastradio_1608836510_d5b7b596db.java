/*
 * Runs a radio screen: it builds or loads a playlist of stream and file tracks, lists it in a
 * RecyclerView, and drives playback through a bound AudioService, while a bound AudioCacheService
 * keeps a download and play state for each track. The list comes either straight from resource
 * arrays or, when it must be expanded, from a playlist manager service whose replies arrive as
 * local broadcasts. onStart binds both services and registers three receivers, and onStop undoes
 * all of it, so the bindings, the receivers and the cache sync task are active only between those
 * calls. Once the lists match, the activity and the service share one Playlist, and the audio
 * receiver ignores every broadcast unless the service holds this screen's list. Track info is
 * shown in two steps: progress dialog 3 starts a background lookup, and the lookup's listener
 * replaces it with dialog 2.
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

public class Shoutcastradio_1608836510_d5b7b596db extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
	/**
	 * Returned by getActivityType and lowercased by getEventName, which yields "radio_event".
	 */
	private static final String EVENT_CATEGORY = "Radio";
	/**
	 * Every LOAD, SAVE and EXPAND request to the playlist manager names this file, so all three
	 * act on one stored playlist for this screen.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608836510_d5b7b596db_playlist.json";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. This is the maximum age sent with LOAD requests from
	 * onCreate and onRestart; onCreate sends 0 instead while a track info dialog is being
	 * restored.
	 */
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static boolean defaultEnabled = true;
	/**
	 * One checker is shared by every instance; checkAccess asks it with the argument "none".
	 */
	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
	private LocalBroadcastManager broadcastManager;
	/**
	 * Stays -1 until onCreate resolves it through ThemeHelper; both share paths use it to look up
	 * the app name for their fallback text.
	 */
	int themeIndex = -1;
	/**
	 * Hold a sound request that is waiting for a permission answer: the type (1 ringtone, 2
	 * notification sound, 3 alarm sound) and the playlist row. Either one at -1 means nothing is
	 * waiting, and every grant, refusal and cancel path resets both.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private final Handler handler = new Handler();
	private Toast toast = null;
	/**
	 * ARGB colour used for the icon filters and the text until applyThemeColors sets the theme
	 * colour or the supplied colour; secondaryTintColor starts from it.
	 */
	private int tintColor = 0xdfffffff;
	private int secondaryTintColor = 0xdfffffff;
	private int backgroundColor;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * serviceBound turns true only in onServiceConnected. serviceBindRequested is set as soon as
	 * bindService is called, so onStart does not bind twice while a connection is pending, and
	 * onStop unbinds if either flag is set.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Set from bindService's return value rather than from the connection callback, so it is
	 * already true while the cache connection is still pending.
	 */
	private boolean cacheServiceBound;
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;
	private boolean timeVisible = false;
	private int rotation = -1;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
	 * compare it with the no_track string to decide whether to blank the title, and it is saved
	 * with the instance state.
	 */
	private String statusText;
	/**
	 * Row index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start; -1
	 * means none. Whichever runs first with both a service and a playlist consumes it:
	 * onServiceConnected or refreshPlaylistView.
	 */
	private int autoPlayTrack = -1;
	/**
	 * When set, track 0 is started under the same conditions; onCreate always clears it.
	 */
	private boolean autoPlayPending;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Scroll offset and texts for the track info dialog (id 2). The info listeners write them,
	 * onPrepareDialog reads them, and they are saved with the instance state so a recreated dialog
	 * shows the same content.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
	 * playlists and saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource arrays describe a list that the manager must expand. It selects the
	 * loading path in onCreate, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a spinner request that arrived before the refresh menu item existed;
	 * onCreateOptionsMenu starts the spinner once it finds the item.
	 */
	private boolean progressRunning;
	private CacheSession trackInfoDialogHelper;
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * True from the moment dialog 2 is shown until OK or cancel. It is saved so a recreated
	 * activity knows a dialog was open.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched behind dialog 3. It is saved as a parcelable, and finding
	 * it in a restored bundle makes onCreate load the playlist with maximum age 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running lookup. The progress dialog's cancel listener cancels it, and so does onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri recorded by StreamResolveListener.onError for codes -1 and -3. A live item whose uri
	 * equals it skips the lookup and opens the dialog with empty metadata. The field is volatile,
	 * so a write on one thread is seen by reads on any other.
	 */
	volatile String lastBadHtml;
	private Playlist playlist;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * onStart creates and registers the three receivers, and onStop unregisters them and sets the
	 * fields to null, so a non-null field means that receiver is registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Binding to the audio service reconciles the service's playlist with this screen's list, then
	 * runs any autoplay request that is still waiting.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder exposes the service through serviceRef; every later use below checks
			// audioService for null first.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updatePlaybackState();
			// A paused session of this list starts the time label blinking, just as the Paused
			// broadcast would.
			if (audioService != null && isCurrentPlaylistPlaying()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			// There are three cases. A non-empty service list that matches ours replaces our
			// object, so the activity and the service share one Playlist and its current index. An
			// absent or empty service list receives ours. A non-empty list that does not match
			// keeps playing, and ours stays separate.
			if (playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
					if (playlist.matches(audioServicePlaylist)) {
						playlist = audioServicePlaylist;
						// 3 is the player type that every request from this screen sets on the
						// service or puts in its intents; here it goes together with
						// setAutoPlay(false).
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(audioServicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// An autoplay index takes precedence over autoPlayPending and returns early.
				// Playback starts only when the service is stopped, or paused on another list, so
				// a paused session of this same list stays paused. Both requests are cleared
				// either way, so a later reconnect does not replay them.
				if (autoPlayTrack >= 0) {
					int bindIndex = autoPlayTrack;
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
						playTrack(bindIndex);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				// There is no state check here: a pending autoplay always starts track 0.
				if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps pointing at the old service until
			// onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * The cache connection points the service at the shared cache file, hands this screen's own
	 * cache file to mergeAndDeleteCache, then starts a sync so the rows reflect the merged
	 * records.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheServiceBound = true;
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836510_d5b7b596db_cache.dat");
			syncCache();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// The dialog helper is cleared together with the flag.
			cacheServiceBound = false;
			trackInfoDialogHelper = null;
		}
	};

	/**
	 * Each tick of the blink timer flips the time label between visible and invisible, so a paused
	 * player shows a flashing time. stopBlinking stops the timer and forces the label visible.
	 */
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (timeVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and the time label from the service position; -1 shows "0:00". It
	 * reposts itself one second later only while the service reports playing, so the loop ends by
	 * itself on pause or stop. It posts on the seek bar when there is one, otherwise on the time
	 * label.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(progress);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					int progress = audioService.getPosition();
					if (progress != -1) {
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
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
	 * Handles the replies from the playlist manager. Each action is tested in turn and a matching
	 * branch returns, so at most one branch runs per broadcast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before playlist is replaced, so it compares the service's list with the
				// outgoing list. The new list goes to the service here only if the service had no
				// list or was on this screen's list.
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				// Repeat always resets to OFF on load. Shuffle keeps the mode read here, taken
				// from the outgoing list, else the service, else SEQUENTIAL.
				Playlist.RepeatMode bindRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode bindShuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608836510_d5b7b596db_PlaylistManager
						.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = bindRepeatMode;
					playlist.shuffleMode = bindShuffleMode;
					// The order matters: the service's current index and state are copied into the
					// new list first, then the rows are rebuilt from it, and the list handed to
					// the save request already carries that index.
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updatePlaybackState();
					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
				return;
			}
			// The manager found no stored list, so one is built from the resource arrays.
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
				return;
			}
			// Handled like PLAYLIST_LOADED but without the save, because expandPlaylist already
			// asks for SAVE_AFTER_EXPANDING. The spinner stops even when no list came back.
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode bindRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode bindShuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608836510_d5b7b596db_PlaylistManager
						.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = bindRepeatMode;
					playlist.shuffleMode = bindShuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshSpinner();
				return;
			}
			// Only the ERROR action enters this body; PLAYLIST_SAVED passes through with no
			// effect. The STATUS extra holds the name of a PlaylistStatus constant, and only
			// ERROR_EXPANDING stops the spinner.
			if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.ERROR"
							.equals(action)) {
				String statusText = intent
						.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
	 * Mirrors the audio service's broadcasts in the controls and the rows.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is dropped while the service has no list or plays one that does not
			// match this screen's, so the controls only ever reflect this list.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// The STATE extra holds the name of a PlaybackState constant. Preparing shows the
				// now-playing text and the pause button and zeros the progress. Stopped zeros the
				// progress and blanks the title unless it shows no_track. Playing reloads the
				// state from the service. Paused starts the blinking time.
				switch (AudioService.PlaybackState.valueOf(state)) {
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					updatePlaybackState();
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
				// After any state change the adapter rebinds every row, so each row shows the new
				// state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// The seek position defaults to 0 when the extra is absent; the seek bar is updated
			// only when one was found.
			if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
					return;
				}
				int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
				setCurrentTime(TimeFormatter.format(position));
				return;
			}
			// Missing or empty text shows the no_track string. Non-empty text is replaced by ""
			// while the service is stopped and the title shows something other than no_track.
			if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					nowPlaying = getString(R.string.no_track);
				}
				setTrackTitle(nowPlaying);
				return;
			}
			// Only ERROR enters this body; TRACK_CHANGED passes with no effect. A null error
			// message leaves the title unchanged.
			if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
					&& "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Pulls the current state from the service instead of waiting for a broadcast. It is called
	 * after binding, after a playlist arrives, in onStart, on the Playing broadcast and after
	 * playTrack on a bound service. It returns at once unless the service holds this list.
	 */
	private void updatePlaybackState() {
		if (audioService == null || !isCurrentPlaylistPlaying()) {
			return;
		}
		if (audioService.hasTrack()) {
			// playTrack sets trackTitleView to null, so this branch refreshes the title after a
			// track change; setTrackTitle then looks the view up again.
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int millisecs = audioService.getPosition();
			if (millisecs != -1) {
				setCurrentTime(TimeFormatter.format(millisecs));
			} else {
				setCurrentTime("0:00");
			}
			if (audioService.isPlaying()) {
				if (currentTimeView != null) {
					// Removing before posting keeps a single pending progress loop, however many
					// times this runs.
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
		} else {
			setCurrentTime("0:00");
		}
		// The buttons are updated even when the service has no track.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * Hands the current list to the manager through setCurrentPlaylist, then starts the SAVE
	 * request naming PLAYLIST_FILENAME.
	 */
	private void savePlaylist() {
		Intent requestIntent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.SAVE",
				null, Shoutcastradio_1608836510_d5b7b596db.this,
				Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.class);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.setCurrentPlaylist(playlist);
		startService(requestIntent);
	}

	/**
	 * Builds the share text for one item. Artist, album and year go in parentheses in that order,
	 * joined by ", ", and the url follows after a space. For example, title "Psalm", album "B", no
	 * artist, year "1910" and url "u" give "Psalm (B, 1910) u". With no title only the url is
	 * used. With neither, "" is returned, so the callers share the app name.
	 */
	private String buildTrackTitle(AudioItem audioItem) {
		String title = "";
		if (audioItem != null) {
			String singleTitle = audioItem.title;
			String artist = audioItem.artist;
			String album = audioItem.album;
			String year = audioItem.year;
			if (singleTitle != null && singleTitle.length() > 0) {
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// With an artist present, the album and the year each follow after ", ": artist
				// "A", no album and year "Y" give "Title (A, Y)". Without an artist the album
				// leads, and a year on its own stands alone.
				if (hasArtist || hasAlbum || hasYear) {
					singleTitle += " (";
					if (hasArtist) {
						singleTitle += artist;
						if (hasAlbum) {
							singleTitle += ", " + album;
						}
						if (hasYear) {
							singleTitle += ", " + year;
						}
					} else if (hasAlbum) {
						singleTitle += album;
						if (hasYear) {
							singleTitle += ", " + year;
						}
					} else if (hasYear) {
						singleTitle += year;
					}
					singleTitle += ")";
				}
				// The uri is appended only for remote items; a local item ends at the closing
				// parenthesis, or at the bare title.
				if (audioItem.isRemote()) {
					if (singleTitle.length() > 0) {
						singleTitle += " ";
					}
					singleTitle += audioItem.uri;
				}
				title = singleTitle;
			} else {
				// With no title, a non-empty uri is used whether or not the item is remote.
				String url = audioItem.uri;
				if (url != null && url.length() > 0) {
					title = audioItem.uri;
				}
			}
		}
		// Any non-empty text is wrapped in the listening_to format string before it is returned.
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Asks the manager to load PLAYLIST_FILENAME with the given maximum age; the receiver handles
	 * the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
	 */
	private void loadPlaylist(long maxAge) {
		Intent requestIntent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.LOAD",
				null, Shoutcastradio_1608836510_d5b7b596db.this,
				Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.class);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(requestIntent);
	}

	/**
	 * Clears the lookup fields at once, then posts the dialog swap. Progress dialog 3 is removed
	 * before dialog 2 opens with the fields from setStreamTrackInfo and the scroll reset to the
	 * top. Posting to the handler runs this on the activity's thread whichever thread the listener
	 * calls from.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					setStreamTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * ShoutcastInfo.empty() is a sentinel compared by identity and is treated like null. A
	 * non-empty station name follows the item title after a blank line, e.g. "Radio" and "N" give
	 * "Radio", an empty line, then "N". Artist, album and year are blanked, since streams carry
	 * none.
	 */
	private void setStreamTrackInfo(AudioItem item, ShoutcastInfo info) {
		String icyData;
		if (info != null && info != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = info.getSongTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + info.getSongTitle()
					: item.title;
			// The metadata text has five lines joined by the platform line separator: online or
			// offline (by whether status is non-zero), current and unique listeners, peak, maximum
			// and bitrate. Each line comes from a format string resource.
			icyData = new StringBuilder()
					.append(getString(info.status != 0 ? R.string.metadata_status_online
							: R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, info.currentListeners,
							info.uniqueListeners))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, info.peakListeners))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, info.maxListeners))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
		} else {
			trackInfoTitle = item.title;
			icyData = "";
		}
		trackInfoShoutcast = icyData;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Fills dialog 2 from the playlist entry's own fields and shows it in place of progress dialog
	 * 3. The lookup paths post it when the file tags cannot be read.
	 */
	class ShowPlaylistRunnable implements Runnable {
		final Shoutcastradio_1608836510_d5b7b596db activity;
		final AudioItem item;

		ShowPlaylistRunnable(Shoutcastradio_1608836510_d5b7b596db activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void run() {
			activity.removeDialog(3);
			activity.trackInfoTitle = item.title;
			activity.trackInfoArtist = item.artist;
			activity.trackInfoAlbum = item.album;
			activity.trackInfoYear = item.year;
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}
	}

	/**
	 * Closes progress dialog 3 and shows a long toast only for a non-empty message. The
	 * one-argument constructor passes null, so that form only closes the dialog.
	 */
	class TrackInfoErrorRunnable implements Runnable {
		final Shoutcastradio_1608836510_d5b7b596db activity;
		final String message;

		TrackInfoErrorRunnable(Shoutcastradio_1608836510_d5b7b596db activity) {
			this(activity, null);
		}

		TrackInfoErrorRunnable(Shoutcastradio_1608836510_d5b7b596db activity, String message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void run() {
			activity.removeDialog(3);
			if (message != null && message.length() > 0) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Receives the result of the live stream lookup started in onPrepareDialog.
	 */
	class StreamResolveListener implements StreamInfoTask.ResultListener {
		final Shoutcastradio_1608836510_d5b7b596db activity;
		final AudioItem item;

		StreamResolveListener(Shoutcastradio_1608836510_d5b7b596db activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		/**
		 * Only real metadata opens the dialog. Every other outcome, such as the empty info the
		 * task delivers after an error, just closes the progress dialog.
		 */
		public void onResult(ShoutcastInfo metadata) {
			if (metadata == null || metadata == ShoutcastInfo.empty()) {
				activity.trackInfoTask = null;
				activity.pendingTrackInfoItem = null;
				if (activity.handler != null) {
					activity.handler.post(new TrackInfoErrorRunnable(activity));
				}
				return;
			}
			// we got the metadata, show the dialog
			final ShoutcastInfo info = metadata;
			// showTrackInfo clears the lookup fields and posts the dialog change to the activity's
			// handler.
			activity.showTrackInfo(item, info);
		}

		/**
		 * Codes -1 and -3 record the uri, so the next info request for the same stream opens the
		 * dialog with empty metadata instead of starting another lookup. Other codes change
		 * nothing here.
		 */
		public void onError(String uri, int code) {
			if (code == -1 || code == -3) {
				activity.lastBadHtml = uri;
			}
		}
	}

	/**
	 * Receives the tag lookup for a non-live item, from either the asset task or the remote task.
	 */
	class PlaylistInfoListener implements TrackInfoCallback {
		final Shoutcastradio_1608836510_d5b7b596db activity;
		final AudioItem item;

		PlaylistInfoListener(Shoutcastradio_1608836510_d5b7b596db activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		/**
		 * Shows the file tags. Null (the file could not be read) shows the playlist entry instead.
		 */
		public void onTrackInfo(final TrackInfo info) {
			// Dialog 3 is removed here directly, before either branch runs.
			activity.removeDialog(3);
			if (info != null) {
				// Empty tags become null so the fallbacks below apply: the title falls back to the
				// playlist title, and artist, album and year fall back to "", which
				// onPrepareDialog hides.
				if (info.title != null && info.title.length() == 0) {
					info.title = null;
				}
				if (info.album != null && info.album.length() == 0) {
					info.album = null;
				}
				if (info.year != null && info.year.length() == 0) {
					info.year = null;
				}
				if (info.artist != null && info.artist.length() == 0) {
					info.artist = null;
				}
				activity.trackInfoTask = null;
				activity.pendingTrackInfoItem = null;
				activity.trackInfoTitle = info.title != null ? info.title : item.title;
				activity.trackInfoArtist = info.artist != null ? info.artist : "";
				activity.trackInfoAlbum = info.album != null ? info.album : "";
				activity.trackInfoYear = info.year != null ? info.year : "";
				activity.trackInfoShoutcast = "";
				activity.trackInfoDescription = item.description;
				activity.trackInfoScrollY = 0;
				activity.showingTrackInfo = true;
				activity.showDialog(2);
			} else if (activity.handler != null) {
				activity.trackInfoTask = null;
				activity.pendingTrackInfoItem = null;
				activity.handler.post(new ShowPlaylistRunnable(activity, item));
			}
		}
	}

	/**
	 * Reconciles each row's cache record with the offline setting, the file on disk and the track
	 * the service is on. doInBackground runs on a worker thread, and onPostExecute rebinds the
	 * rows only if a record changed. The activity field must be set before execute.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
		Shoutcastradio_1608836510_d5b7b596db activity;

		@Override
		protected final Boolean doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			AudioService currentService = activity.audioService;
			boolean anyUpdated = false;
			if (currentPlaylist != null && activity.audioCacheService != null) {
				// Both cache settings are read once per run.
				final boolean keepOffline = CachePreferences.isCacheEnabled();
				boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
				if (currentService != null) {
					// When the service plays another list, AudioItem.empty() is used as the
					// current item, and currentTrack is also guarded by currentPlaylistPlaying
					// below.
					boolean currentPlaylistPlaying = currentPlaylist.matches(currentService.getPlaylist());
					AudioItem currentItem = currentPlaylistPlaying ? currentService.getCurrentItem()
							: AudioItem.empty();
					int numTracks = currentPlaylist.size();
					// The loop checks isCancelled on every step, so a task cancelled by syncCache
					// or onStop stops at the next track.
					for (int i = 0; i < numTracks && !this.isCancelled(); ++i) {
						AudioItem item = currentPlaylist.getItem(i);
						if (item == null) {
							continue;
						}
						String url = item.uri;
						boolean currentTrack = item.isSameAs(currentItem);
						if (activity.audioCacheService.isDownloaded(url)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							// A pinned record keeps its pin only while offline keeping is on and
							// its file exists; otherwise the pin is cleared. An unpinned
							// DOWNLOADED record is pinned when both hold and is reset to NONE
							// otherwise. Example: offline keeping off with a pinned file present →
							// setItemFlag(url, false) and anyUpdated becomes true.
							if (cacheItem.pinned) {
								if (!(keepOffline && activity.isCachedFilePresent(cacheItem.fileName))) {
									activity.audioCacheService.setItemFlag(url, false);
									anyUpdated = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepOffline && activity.isCachedFilePresent(cacheItem.fileName)) {
									activity.audioCacheService.setItemFlag(url, true);
								} else {
									activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
								}
								anyUpdated = true;
							}
							CacheItem.CacheState state = cacheItem.state;
							// QUEUED records start downloading when auto download is on and the
							// item is downloadable and not live. A record still marked PLAYING or
							// STREAMING that is not the service's current track in this list is
							// set to STOPPED.
							if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLive()) {
									activity.audioCacheService.download(item.uri);
								}
							} else if ((state == CacheItem.CacheState.PLAYING
									|| state == CacheItem.CacheState.STREAMING)
									&& (!currentPlaylistPlaying || !currentTrack)) {
								activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
								anyUpdated = true;
							}
						}
						// The current track of a matching list is marked STREAMING or PLAYING
						// (chosen by isStreaming), or PAUSED. In any other service state the loop
						// moves on without marking a change. This runs whether or not the track
						// was downloaded.
						if (currentPlaylistPlaying && currentTrack) {
							if (currentService.isPlaying()) {
								if (currentService.isStreaming()) {
									activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
								}
							} else {
								if (!currentService.isPaused()) {
									continue;
								}
								activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
							}
							anyUpdated = true;
						}
					}
				} else {
					// Without a service only the pin rules apply; no record gets a playback state.
					int numTracks = currentPlaylist.size();
					for (int i = 0; i < numTracks && !this.isCancelled(); ++i) {
						AudioItem item = currentPlaylist.getItem(i);
						if (item == null) {
							continue;
						}
						String url = item.uri;
						if (activity.audioCacheService.isDownloaded(url)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							if (cacheItem.pinned) {
								if (keepOffline && activity.isCachedFilePresent(cacheItem.fileName)) {
									continue;
								}
								activity.audioCacheService.setItemFlag(url, false);
							} else {
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
									continue;
								}
								if (keepOffline && activity.isCachedFilePresent(cacheItem.fileName)) {
									activity.audioCacheService.setItemFlag(url, true);
								} else {
									activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
								}
							}
							anyUpdated = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return anyUpdated;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean anyUpdated) {
			// A cancelled task never touches the adapter, so only the newest sync redraws the
			// rows.
			if (!this.isCancelled()) {
				if (anyUpdated.booleanValue()) {
					if (activity.recyclerView != null) {
						RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the cache file name through getFilePath and checks that the file exists. A null or
	 * empty name, or no cache service, gives false without touching the disk.
	 */
	private boolean isCachedFilePresent(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * Hands a new list to the service while carrying over what the service is doing. Callers
	 * assign playlist before calling, so isEqualTo below compares the service's list with the new
	 * list itself.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepare();
				if (!audioServicePlaylist.isEqualTo(playlist)) {
					// A service list that is not equal to the new one and does not match it is
					// left alone, and the service is not given the new list.
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's stored index is kept while it still points at the service's
					// current item. Otherwise that item is looked up in the new list by indexOf,
					// then by uri. Example: stored index -1 with the current item's uri at row 6
					// of the new list → row 6 becomes current. An index that is not valid for the
					// new list is not set.
					int index = audioServicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.areSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state whenever the service had a list,
				// equal or not.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * True whenever the service holds a list matching this one, paused or stopped included; false
	 * with no service or no list.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * One Toast is reused, so rapid messages replace the text instead of queuing. A null or empty
	 * string shows nothing.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * The view is looked up lazily and cached; if no view is found, the call does nothing.
	 */
	private void setCurrentTime(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * -1 means take the primary colour of the toolbar theme; without that theme attribute the tint
	 * keeps its previous value. The secondary tint starts as the tint and becomes the theme's
	 * accent colour, with the tint as fallback.
	 */
	private void applyThemeColors(int primaryColor) {
		int themeId;
		if (primaryColor == -1) {
			themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
				tintColor = primaryColor;
			}
		} else {
			tintColor = primaryColor;
		}
		secondaryTintColor = tintColor;
		themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			secondaryTintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), tintColor);
		}

		// SRC_IN keeps each icon's shape and alpha but replaces its colour with the tint.
		ImageView view = (ImageView) findViewById(R.id.play);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		view = (ImageView) findViewById(R.id.pause);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tv = (TextView) findViewById(R.id.track_title);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		tv = (TextView) findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		view = (ImageView) findViewById(R.id.stop);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * statusText is recorded even when no title view exists, so it can be saved and compared
	 * later.
	 */
	private void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	/**
	 * Plays one row: it sets the index on this list, gives the list to the service and sends the
	 * play action with TRACK_INDEX. Nothing happens when the adapter has no item at that row or no
	 * service is known.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(trackIndex);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			trackTitleView = null;
			// A known but disconnected service is bound again with the same intent, and
			// onServiceConnected finishes the update; a bound service is refreshed right away.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackState();
			}
		}
	}

	/**
	 * The checks run in order: storage mounted, list present, valid index with an item, item not
	 * live, and a phone radio for ringtones. Each failure shows a long toast. If all pass, the
	 * set-ringtone service receives the item, the list's folder and the type.
	 */
	private void setTrackAsSound(int trackIndex, int ringtoneType) {
		boolean externalStorageMounted = isExternalStorageMounted();
		if (externalStorageMounted) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.type.isLive()) {
						String name = soundTypeName(ringtoneType);
						Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this,
								getString(R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// ignore request to set ringtone
						Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Shoutcastradio_1608836510_d5b7b596db.this,
								SetRingtoneService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this,
					getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to display names. Any
	 * other value throws; for example TYPE_ALL (7) gives "Invalid type: 7".
	 */
	private String soundTypeName(int type) {
		int id = 0;
		switch (type) {
		default:
			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		case RingtoneManager.TYPE_RINGTONE:
			id = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			id = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			id = R.string.alarm_sound;
			break;
		}
		return getString(id);
	}

	/**
	 * Forces the label visible so it is not left hidden halfway through a blink; nothing happens
	 * until the time view has been found.
	 */
	private void stopBlinking() {
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlinking() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	/**
	 * Zeros the seek bar, looked up lazily, and the time label.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private static String getEventName() {
		return EVENT_CATEGORY.toLowerCase() + "_event";
	}

	/**
	 * Rebuilds the list from resources through the manager. An expander holding the name,
	 * automatic expand, the current shuffle, repeat OFF and the owner class, but no tracks,
	 * becomes the manager's current list. The track resource arrays go along as extras with
	 * SAVE_AFTER_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent requestIntent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Shoutcastradio_1608836510_d5b7b596db.this);
		expander.name = "Shoutcastradio_1608836510_d5b7b596db/radio_playlist_100";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.setCurrentPlaylist(expander.build());
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1608836510_d5b7b596db_track_files);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1608836510_d5b7b596db_track_titles);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608836510_d5b7b596db_track_descriptions);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1608836510_d5b7b596db_track_types);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		requestIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(requestIntent);
		// The receiver stops this spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
		toggleRefreshSpinner();
	}

	// Reconciles the rows' cache states with the cached files and the player, in the background.
	private void syncCache() {
		// At most one task updates the rows at a time: the older task is cancelled, its loop stops
		// at the next check, and its onPostExecute skips the adapter.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * The first call creates the adapter, with this activity as context and as both track
	 * listeners; later calls only give it the new list. Either way the scroll position and the
	 * cache states are restored afterwards.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(Shoutcastradio_1608836510_d5b7b596db.this,
					Shoutcastradio_1608836510_d5b7b596db.this, Shoutcastradio_1608836510_d5b7b596db.this, playlist,
					R.layout.audio_list_row_shoutcastradio_1608836510_d5b7b596db);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		syncCache();
		// This autoplay path covers a list that arrives after the service connected;
		// onServiceConnected covers the opposite order.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				int bindIndex = autoPlayTrack;
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Autoplay starts only if the service is stopped, or paused on a different list.
				// The pending requests are cleared whether or not anything was played.
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(bindIndex);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			} else {
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Opens a private preferences file with a fixed name, where the shuffle and repeat modes are
	 * stored.
	 */
	private SharedPreferences getPlayerPreferences() {
		SharedPreferences prefs = getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity",
				MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Updates this list and the service's list in place, stores the mode name under PLAYLIST_MODE
	 * with a synchronous commit, and shows a toast for a non-empty message.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String s) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}
		if (s != null && s.length() > 0) {
			showToast(s);
		}
	}

	/**
	 * Sources in order: this list's mode, then the service's, then SEQUENTIAL. The stored
	 * PLAYLIST_MODE preference is not consulted.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Reads listIndex from the activity's own preferences, a separate file from the player
	 * preferences, defaulting to the first row.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, together with the
	 * list's playback state name and current index.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
	}

	/**
	 * The service gets the mode first, then this list, then the REPEAT_MODE preference.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String s) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (s != null && s.length() > 0) {
			showToast(s);
		}
	}

	/**
	 * One listener serves both OK and Cancel and tells them apart by its which argument;
	 * dismissing with back or an outside touch calls the cancel listener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1608836510_d5b7b596db.this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * The pause button shows only when playing is true and the service holds this list; in every
	 * other case the play button shows. Example: playing true while the service plays another list
	 * shows play.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean currentPlaylistPlaying = playing && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (currentPlaylistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (currentPlaylistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Negative positions are ignored; any other position goes to playTrack.
	 */
	@Override
	public final void onTrackClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventName();
		getString(R.string.Shoutcastradio_1608836510_d5b7b596db_activity_title);
	}

	/**
	 * A primary colour of -1 leaves the controls' background unchanged. The text colour goes to
	 * applyThemeColors, where -1 means the theme colour.
	 */
	@Override
	protected final void applyColors(int primaryColor, int textColor) {
		if (primaryColor != -1) {
			backgroundColor = primaryColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(backgroundColor);
			}
		}
		applyThemeColors(textColor);
	}

	/**
	 * The group id encodes the action and the item id carries the row; onContextItemSelected
	 * switches on both. The track info entry needs a non-null item, and the ringtone entry also
	 * needs a phone radio.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return EVENT_CATEGORY;
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608836510_d5b7b596db_activity_title);
	}

	@Override
	protected final boolean checkAccess() {
		return accessChecker.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * False for a null uri and for the uri last recorded by onError; true for any other uri.
	 */
	private boolean isNewBadHtml(String url) {
		boolean newBadHtml = url != null && !url.equals(lastBadHtml);
		return newBadHtml;
	}

	/**
	 * Reads the player type, binds both services unless they are already bound or pending,
	 * registers each receiver that is not yet registered, then calls updatePlaybackState.
	 * broadcastManager comes from onCreate, which always runs first.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheServiceBound) {
			// Because the field stores bindService's return value, a failed bind leaves it false
			// and the next onStart tries again.
			cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836510_d5b7b596db.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlaybackState();
	}

	/**
	 * Undoes onStart in order: it saves an expandable list unless the manager is already saving,
	 * cancels the sync task, unbinds both services, unregisters the receivers, stops blinking and
	 * the progress loop, drops the cached views and stops the spinner.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		stopBlinking();
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}
		// The cleared views are looked up again on their next use.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	@Override
	public void onDestroy() {
		// A running lookup is cancelled, and the service reference dropped, before the superclass
		// finishes.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list position is saved on every pause, so a refresh or restart can scroll back to
		// it.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key strings written here must match the reads in onCreate. The scroll offset is read
		// from the open dialog's scroll view at save time.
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
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks a retained configuration instance; onPause clears the mark again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is either forced into the action bar with its own icon or removed. The
		// refresh item is kept only when needRefreshAction is set, and a spinner requested before
		// the menu existed starts now.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				toggleRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// No track lookup happens here; the toast is always shown.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Shoutcastradio_1608836510_d5b7b596db_activity_title);
			handled = true;
			break;
		// With no list the repeat items do nothing, and the service is not updated either.
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.share:
			// The share text prefers the service's now-playing text (unless it is no_track), plus
			// the uri of a remote track. With no service track, the list's current item goes
			// through buildTrackTitle. Empty text falls back to the app name.
			String text = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}
				AudioItem track = audioService.getCurrentItem();
				if (track != null && track.isRemote()) {
					if (text.length() > 0)
						text += " ";
					text += track.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildTrackTitle(playlist.getCurrentItem());
			}
			if (text.length() == 0) {
				text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeIndex));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(shareIntent);
			handled = true;
			break;
		// Shuffle items leave handled false, so the superclass also receives the selection.
		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		default:
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row comes from the item id and the action from the group id set in
		// onCreateTrackContextMenu. Every handled group returns true, even when its checks let
		// nothing happen.
		int menuIndex = item.getItemId();
		if (menuIndex == -1) {
			return super.onContextItemSelected(item);
		}
		boolean trackEvent = false;
		switch (item.getGroupId()) {
		// The sound groups need write-settings access first (a runtime grant only from API 23),
		// then the storage permission; each step keeps the type and row pending.
		case 1:
			if (ringtoneAllowed) {
				if (canWriteSettings()) {
					requestRingtonePermission(1, menuIndex);
				} else {
					requestWriteSettingsPermission(1, menuIndex);
				}
			}
			break;
		case 2:
			if (notificationSoundAllowed) {
				if (canWriteSettings()) {
					requestRingtonePermission(2, menuIndex);
				} else {
					requestWriteSettingsPermission(2, menuIndex);
				}
			}
			break;
		case 3:
			if (alarmSoundAllowed) {
				if (canWriteSettings()) {
					requestRingtonePermission(3, menuIndex);
				} else {
					requestWriteSettingsPermission(3, menuIndex);
				}
			}
			break;
		case 4:
			if (shareAllowed) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuIndex);
					if (audioItem != null) {
						String text = buildTrackTitle(audioItem);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeIndex));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this,
								R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		// This only opens progress dialog 3; onPrepareDialog then starts the lookup for
		// pendingTrackInfoItem.
		case 6:
			if (playlist != null) {
				AudioItem track = playlist.getItem(menuIndex);
				if (track != null) {
					pendingTrackInfoItem = track;
					showDialog(3);
				}
			}
			break;
		// Download, then autoplay. A PLAY intent for this row carries the player type, the
		// playlist id, the manager prefix, the title and a PendingIntent that reloads the stored
		// list. It is wrapped in a PendingIntent and queued with the download, and each
		// PendingIntent gets its own code from RequestCodes.next().
		case 11:
			if (playlist != null) {
				AudioItem track = playlist.getItem(menuIndex);
				if (track != null && track.isDownloadable() && !track.type.isLive()) {
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = track.title;
					Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this,
							AudioService.class);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", menuIndex);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.getIntentPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.createLoadIntent(this,
							PLAYLIST_FILENAME);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (autoplayIntent != null) {
						// A bound cache service is called directly; otherwise the request goes
						// through a DOWNLOAD start intent with the same autoplay PendingIntent.
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(track.uri, false, true, autoplayIntent);
						} else {
							Intent requestIntent = new Intent(
									"com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							requestIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
							requestIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
									autoplayIntent);
							startService(requestIntent);
						}
						trackEvent = true;
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Download without autoplay, through the bound service or a start intent.
		case 12:
			if (playlist != null) {
				AudioItem track = playlist.getItem(menuIndex);
				if (track != null && track.isDownloadable() && !track.type.isLive()) {
					if (audioCacheService == null) {
						Intent requestIntent = new Intent(
								"com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						requestIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
						requestIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
						startService(requestIntent);
					} else {
						audioCacheService.download(track.uri);
					}
				}
			}
			break;
		// Cancelling needs a bound cache service; without one nothing happens.
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem track = playlist.getItem(menuIndex);
				if (track != null) {
					audioCacheService.cancelDownload(track.uri);
				}
			}
			break;
		case 14:
		case 15:
			playTrack(menuIndex);
			trackEvent = true;
			break;
		// Pause, stop and reset act on the service only when it holds this list and canPlay
		// accepts the row.
		case 16:
			if (audioService != null && playlist != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				boolean actionable = samePlaylist && playlist.canPlay(menuIndex);
				if (actionable) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		case 17:
			if (audioService != null && playlist != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				boolean actionable = samePlaylist && playlist.canPlay(menuIndex);
				if (actionable) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		// The service position is reset only when the action applies, but the row's cached
		// progress is zeroed whenever the cache service is bound. The rows are rebound after
		// either.
		case 18:
			if (audioService != null && playlist != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				boolean actionable = samePlaylist && playlist.canPlay(menuIndex);
				boolean resetComplete = false;
				if (actionable) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.resetPosition();
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(menuIndex), 0);
					}
					resetComplete = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(menuIndex), 0);
					resetComplete = true;
				}
				if (resetComplete) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			// Deletes the row's cached file, through the bound service or through a DELETE start
			// intent.
			if (playlist != null) {
				AudioItem track = playlist.getItem(menuIndex);
				if (track != null) {
					if (audioCacheService == null) {
						Intent requestIntent = new Intent(
								"com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						requestIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
						startService(requestIntent);
					} else {
						audioCacheService.deleteCachedFile(track.uri);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		if (trackEvent) {
			getEventName();
			getString(R.string.Shoutcastradio_1608836510_d5b7b596db_activity_title);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen, restores the saved dialog and status state, reads autoplay on a fresh
		// start, then obtains the list in one of three ways.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608836510_d5b7b596db_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 equals View.NO_ID, so the inflated root keeps the id from its own layout.
			stub.setInflatedId(-1);
			View root = stub.inflate();
			if (root == null) {
				stub.setVisibility(View.GONE);
			}
		}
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
		RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
		this.recyclerView = recycler;

		// use a linear layout manager
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		boolean showInfo = false;
		// Restores what onSaveInstanceState wrote; a pending lookup item counts as an open dialog
		// when choosing the load age below.
		if (savedInstanceState != null) {
			showInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showInfo = true;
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
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// AutoPlayTrack is read only on a fresh start, so recreation after a rotation does not
		// start playback again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// If the manager is already loading, this only waits for its broadcast: on a fresh start
		// it sets the refresh flags, and it restarts the spinner if the manager is expanding.
		// Otherwise an expandable list is loaded from storage, and a fixed list is built at once
		// from the four resource arrays and shown.
		boolean waiting = Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.isLoading(this);
		if (!waiting) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836510_d5b7b596db_track_types,
					R.array.Shoutcastradio_1608836510_d5b7b596db_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = DAY_MILLIS;
				// A maximum age of 0 is sent while a track info dialog is showing or being
				// fetched.
				if (showingTrackInfo || showInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(
						Shoutcastradio_1608836510_d5b7b596db.this);
				expander.name = "Shoutcastradio_1608836510_d5b7b596db/radio_playlist_100";
				expander = expander.addTracks(this, R.array.Shoutcastradio_1608836510_d5b7b596db_track_files,
						R.array.Shoutcastradio_1608836510_d5b7b596db_track_titles,
						R.array.Shoutcastradio_1608836510_d5b7b596db_track_descriptions,
						R.array.Shoutcastradio_1608836510_d5b7b596db_track_types);
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				expander.shuffleMode = getPlaylistMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608836510_d5b7b596db_track_types,
						R.array.Shoutcastradio_1608836510_d5b7b596db_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.isExpanding(this)) {
				toggleRefreshSpinner();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// show the banner ad
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// save current display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The display rotation at creation is kept in the rotation field.
		Display disp = wm.getDefaultDisplay();
		if (disp != null) {
			rotation = disp.getRotation();
		}
		// -1 makes applyThemeColors take the toolbar theme's colour.
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates the two managed dialogs: 2 shows track info from the trackInfo fields, and 3 is
		// an indeterminate progress dialog shown during the lookup.
		Dialog dialog = null;
		switch (id) {
		case 2:
			// show track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
			break;
		case 3:
			// get track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog stops the lookup and removes the dialog, but only
			// while a task is recorded.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackInfoItem = null;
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Fills dialog 2 from the trackInfo fields, or starts the lookup for dialog 3. This runs
		// on every showDialog, so each showDialog(3) starts a new lookup.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// title
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A missing or empty title shows the track_has_no_title string.
					tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				// artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				// Artist, album, year, metadata and description share one rule: a null or empty
				// value hides the heading, the divider line and the text together.
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// icy data
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new text has been laid
							// out; ScrollView limits the offset to the content it has measured.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams use StreamInfoTask unless their uri equals lastBadHtml; in that
				// case the dialog opens at once with empty metadata.
				if (item.type.isLive()) {
					if (isNewBadHtml(item.uri)) {
						pendingTrackInfoItem = item;
						StreamInfoTask.ResultListener listener = new StreamResolveListener(Shoutcastradio_1608836510_d5b7b596db.this, item);
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback listener = new PlaylistInfoListener(Shoutcastradio_1608836510_d5b7b596db.this, item);
					// Asset items are opened relative to the list's folder: folder "audio" and uri
					// "a.mp3" give "audio/a.mp3", and without a folder the uri is used as is. If
					// the asset cannot be opened, the playlist entry's fields are shown instead.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String url = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd(url);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowPlaylistRunnable(Shoutcastradio_1608836510_d5b7b596db.this, item));
							}
						}
					} else {
						// Other items are read by RemoteInfoTask from their uri.
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
					}
				}
			} else if (handler != null) {
				// With no pending item, dialog 3 is just closed.
				handler.post(new TrackInfoErrorRunnable(Shoutcastradio_1608836510_d5b7b596db.this));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the control buttons; each one acts only on a known service or on this list.
		if (v != null) {
			int id = v.getId();
			Intent intent = null;
			// Play gives the service this list first, then sends the list's current index, or 0
			// with no list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					intent = new Intent(audioService.getPlayAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					startService(intent);
					getEventName();
					getString(R.string.Shoutcastradio_1608836510_d5b7b596db_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service while it holds this list. Otherwise only
				// this list's index moves and the rows redraw; nothing plays.
				if (isCurrentPlaylistPlaying()) {
					intent = new Intent(audioService.getPreviousAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					intent = new Intent(audioService.getNextAction(), null,
							Shoutcastradio_1608836510_d5b7b596db.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Shoutcastradio_1608836510_d5b7b596db.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, starting from OFF when there
				// is no list.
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
	}

	private boolean canWriteSettings() {
		// Write-settings access is a runtime grant only from API 23 (M); before that it is treated
		// as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE reports none.
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 is the write-settings screen opened by requestWriteSettingsPermission. Its
		// result code is ignored and access is checked again; if granted, the pending sound
		// request continues to the storage permission step.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
					requestRingtonePermission(pendingPermissionType, pendingPermissionTrack);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes 1 to 3 equal the sound types passed to requestPermissions; the pending
		// fields are cleared after every result, granted or not.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On restart with an expandable list, the manager's status is read again: EXPANDED
		// triggers a new expand, SAVED a load with a one-day maximum age, and any other status
		// does nothing.
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608836510_d5b7b596db_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DAY_MILLIS);
			}
		}
	}

	// request codes 1, 2 and 3 stand for ringtone, notification sound and alarm sound
	private void requestRingtonePermission(int type, int track) {
		// The pending fields are set first so the dialog callbacks and onRequestPermissionsResult
		// know the request. With storage permission the sound is set at once; otherwise a
		// rationale dialog or the system request follows, using the type as the request code.
		pendingPermissionType = type;
		pendingPermissionTrack = track;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't
				// block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(
											Shoutcastradio_1608836510_d5b7b596db.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											pendingPermissionType);
									break;
								}
								case DialogInterface.BUTTON_NEGATIVE:
								default: {
									pendingPermissionType = -1;
									pendingPermissionTrack = -1;
									break;
								}
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionTrack = -1;
							}
						});
				return;
			}
			// request permission to write to external storage
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			return;
		}
		// we have permission
		switch (type) {
		case 1:
			setTrackAsSound(track, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setTrackAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setTrackAsSound(track, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	private void requestWriteSettingsPermission(int type, int track) {
		// Always shows the explanation first. OK opens the system write-settings screen for this
		// package with request 50; any other answer, or a cancel, clears the pending request.
		pendingPermissionType = type;
		pendingPermissionTrack = track;
		// Show an explanation to the user *asynchronously* -- don't block
		// this thread waiting for the user's response! After the user
		// sees the explanation, try again to request the permission.
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE: {
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						}
						case DialogInterface.BUTTON_POSITIVE: {
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
							startActivityForResult(intent, 50);
							break;
						}
						default: {
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				});
	}

	private static boolean isExternalStorageMounted() {
		// True only in the MEDIA_MOUNTED state; read-only media count as not mounted.
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private void toggleRefreshSpinner() {
		// Starts the spinner by expanding the refresh item's action view. If the item does not
		// exist yet, progressRunning remembers the request for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	private void stopRefreshSpinner() {
		// Collapses the action view when the item exists and always clears the remembered request.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressRunning = false;
	}
}
