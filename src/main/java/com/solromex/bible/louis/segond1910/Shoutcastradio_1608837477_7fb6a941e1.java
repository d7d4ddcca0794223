/*
 * Shows a list of radio and audio tracks, plays them through a bound AudioService, and keeps each
 * row's download state in step with a bound AudioCacheService. The playlist comes either straight
 * from resource arrays or, when it is expandable, from a separate playlist manager service that
 * loads, expands and saves it and reports back by local broadcast to PlaylistManagerReceiver.
 * onStart binds both services and registers three local receivers, and onStop undoes all of it, so
 * the service fields and receivers are live only between those two calls. Playback commands go out
 * as startService intents, while AudioServiceReceiver and the service connection update the
 * buttons, title, time text and list rows. Context and options menus add track info dialogs,
 * sharing, download actions, and setting a track as ringtone, notification or alarm sound behind
 * permission checks.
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
 * List of online and local audio tracks.
 */
public class Shoutcastradio_1608837477_7fb6a941e1 extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	/**
	 * Name given to playlists built in onCreate and in expandPlaylist, so both routes produce
	 * lists with the same name.
	 */
	private static final String INITIAL_PLAYLIST_KEY = "Shoutcastradio_1608837477_7fb6a941e1/radio_playlist_118";
	/**
	 * Saved playlist file that loadPlaylist asks the manager to read and that savePlaylist and
	 * expandPlaylist ask it to write; the DOWNLOAD_AND_PLAY load intent names it too.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608837477_7fb6a941e1_playlist.json";
	/**
	 * Per-screen cache file that the cache connection passes to mergeAndDeleteCache right after
	 * switching the service to its shared file.
	 */
	private static final String CACHE_FILENAME = "Shoutcastradio_1608837477_7fb6a941e1_cache.dat";
	/**
	 * The four resource arrays describe the tracks. The manager and Playlist.PlaylistExpander take
	 * them by resource id, and Playlist.isExpandable uses the types and files arrays to choose the
	 * loading route in onCreate.
	 */
	private static final int kFilesResId = R.array.Shoutcastradio_1608837477_7fb6a941e1_track_files;
	private static final int kTitlesResId = R.array.Shoutcastradio_1608837477_7fb6a941e1_track_titles;
	private static final int kDescriptionsResId = R.array.Shoutcastradio_1608837477_7fb6a941e1_track_descriptions;
	private static final int kTypesResId = R.array.Shoutcastradio_1608837477_7fb6a941e1_track_types;
	private static final int kActivityTitleResId = R.string.Shoutcastradio_1608837477_7fb6a941e1_activity_title;
	/**
	 * Returned by getActivityType.
	 */
	private static final String kEventName = "Radio";

	// Intent actions and extras shared with the playlist manager and the audio services.
	private static final String PLAYLIST_MANAGER = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837477_7fb6a941e1.PlaylistManager";
	/**
	 * These prefixes are joined to bare names. For example, AUDIO_EXTRA + "TRACK_INDEX" is
	 * "com.solromex.bible.louis.segond1910.extra.TRACK_INDEX". The receiving services must use the
	 * same full strings.
	 */
	private static final String PLAYLIST_MANAGER_EXTRA = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
	private static final String AUDIO_EXTRA = "com.solromex.bible.louis.segond1910.extra.";
	/**
	 * Prefix for the audio service's broadcast actions; onStart appends STATE_CHANGED,
	 * POSITION_CHANGED and the other names to build the receiver filter, and the receiver compares
	 * against the same joined strings.
	 */
	private static final String AUDIO_BROADCAST = "com.solromex.bible.louis.segond1910.broadcast.";
	/**
	 * Prefix for both the SetRingtoneService extras and the RINGTONE_SET and ERROR broadcasts it
	 * answers with.
	 */
	private static final String RINGTONE_SERVICE = "com.solromex.bible.louis.segond1910.SetRingtoneService.";
	/**
	 * Prefix for AudioCacheService actions: START when binding, and DOWNLOAD or DELETE when the
	 * service is not bound yet.
	 */
	private static final String AUDIO_CACHE_ACTION = "com.solromex.bible.louis.segond1910.AudioCache.action.";

	// Maximum age of a saved playlist: one day.
	private static final long REFRESH_INTERVAL = 86400000L;
	/**
	 * Player type sent in every PLAYER_TYPE extra and assigned to audioService.playerType; all
	 * those places must keep the same value.
	 */
	private static final int PLAYER_TYPE_RADIO = 3;

	/**
	 * Intent extra read in onCreate only on a fresh start: the index of a track to play as soon as
	 * both the list and the service are ready.
	 */
	private static final String AUTO_PLAY_TRACK = "AutoPlayTrack";
	private static final String FROM_NOTIFICATION = "fromNotification";

	/**
	 * Bundle keys for onSaveInstanceState and onCreate; each value written under one of these is
	 * read back under the same key.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Keys in the activity's own preferences from getPreferences, written by saveListPosition;
	 * restoreListPosition reads LIST_INDEX back.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String PLAYLIST_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	/**
	 * Keys in the shared audio preferences file from getPrefs, written by setShuffleMode and
	 * setRepeatMode as enum names.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Runtime permission request codes. The same values are held in pendingType and mapped to
	 * Sound constants by setRingtoneWithPermission and onRequestPermissionsResult.
	 */
	private static final int REQUEST_SET_RINGTONE_STORAGE = 1;
	private static final int REQUEST_SET_NOTIFICATION_STORAGE = 2;
	private static final int REQUEST_SET_ALARM_STORAGE = 3;
	/**
	 * Request code for the system write-settings screen, checked in onActivityResult.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

	// Context menu groups.
	private static final int MENU_ITEM_RINGTONE = 1;
	private static final int MENU_ITEM_NOTIFICATION_SOUND = 2;
	private static final int MENU_ITEM_ALARM_SOUND = 3;
	private static final int MENU_ITEM_SHARE = 4;
	private static final int MENU_ITEM_INFO = 6;
	/**
	 * The download, cancel, play, pause, stop, clear-cue and delete groups are handled by
	 * onContextItemSelected like the ones onCreateTrackContextMenu adds.
	 */
	private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_PLAY = 14;
	private static final int MENU_ITEM_PLAY_NEXT = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_CLEAR_CUE = 18;
	private static final int MENU_ITEM_DELETE = 19;

	private static boolean sReadyFlag = true;
	/**
	 * Static, so one checker serves every instance; checkAccess queries it with the tag none.
	 */
	private static AndromoActivity.AccessChecker sAdHelper = new AndromoActivity.AccessChecker();
	private int backgroundColor;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation and compared with the
	 * no_track string to decide whether a stop or an empty now-playing text should clear the
	 * title.
	 */
	private String mStatusText;

	/**
	 * Set by the audio connection and cleared in onDestroy; it is null until binding completes,
	 * which is why almost every use checks it first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * True from a successful bindService in onStart until onStop or a disconnect; it keeps onStart
	 * from binding a second time.
	 */
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver mRingtoneReceiver;
	private PlaylistManagerReceiver mPlaylistReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Only one CacheSyncTask runs at a time; syncCache cancels the previous one before starting
	 * another.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Text and scroll offset for the track info dialog, set by showTrackInfo and saved in
	 * onSaveInstanceState so the dialog can be refilled after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; non-null between the menu choice and showTrackInfo, and
	 * saved so a recreated activity knows a fetch was running.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info fetch, kept so that cancelling the wait dialog or destroying the activity
	 * can cancel it.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Uri of the last live stream whose status query reported error code -1 or -3; isNewTrack
	 * compares against it so that stream is not queried again.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the tracks need the playlist manager. It picks between an async load and a direct
	 * build, and decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Set to false in onCreate and cleared after use; while true, the first track plays once the
	 * list and the service are both ready.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * The refresh action from the options menu, or null when the menu has not been built yet or
	 * the action was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the refresh spinner should run; it stays true when expandRefreshAction is called
	 * before the menu item exists, so onCreateOptionsMenu can start the spinner later.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from whether the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be shown; its OK and cancel handlers reset it,
	 * and onPrepareDialog fills nothing when it is false.
	 */
	boolean showingTrackInfo;

	/**
	 * Playlist shown by the list. After binding it may be replaced by the service's own matching
	 * instance so that mode and index changes made here reach the service.
	 */
	private Playlist playlist;
	private CacheSession cacheSession;

	/**
	 * Views are looked up lazily and cached; onStop drops titleView and seekBar so they are
	 * fetched again next time.
	 */
	private SeekBar seekBar;
	private TextView timeView;
	private TextView titleView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 means not set yet. onCreate replaces it with the app label's string id.
	 */
	int labelResId = -1;
	/**
	 * A sound request waiting on a permission: pendingType holds a REQUEST_SET_* code and
	 * pendingTrackIndex the track, both -1 when nothing waits.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Tint for the player controls; applyThemeColors replaces this default when the toolbar theme
	 * supplies a color.
	 */
	private int themeColor = 0xdfffffff;
	private int toolbarColor = 0xdfffffff;

	/**
	 * serviceBinding is true from a bindService call until onStop, so onStart and playTrackAt do
	 * not bind again while a connection is still pending.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = true;

	/**
	 * Visibility the next blink tick gives the time view.
	 */
	private boolean timeBlinkOn = false;

	/**
	 * Built with the activity on the main thread, so runnables posted to it run there;
	 * showTrackInfo and onPrepareDialog use it to do dialog work outside the current call.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int initialRotation = -1;
	/**
	 * Track index from the AutoPlayTrack extra, or -1. Whichever of refreshTrackList and the audio
	 * connection first has both a playlist and a service consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	// Connect to audio service.
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries a reference to the service; if it yields null, audioService stays
			// null and the null checks below skip the syncing.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			// Updates title, time and buttons now that the service can be asked for its state.
			refreshPlayback();
			// A service already paused on this playlist starts the blinking time display, the same
			// cue a Paused broadcast gives.
			if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			// Load existing playlist.
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();	// the playlist can exist in AudioService without the UI
				// Three cases: a non-empty service playlist that matches ours is adopted; a
				// missing or empty one is replaced by ours; a non-empty one that does not match is
				// left playing untouched.
				if (currentPlaylist != null && currentPlaylist.size() != 0) {
					if (playlist.matches(currentPlaylist)) {
						playlist = currentPlaylist;	// makes it so playlist updates will be seen by audio service
						audioService.playerType = PLAYER_TYPE_RADIO;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_RADIO;
					audioService.setAutoPlay(false);
				}

				if (autoPlayTrack >= 0) {	// if user picked a track...
					// Same rule as refreshTrackList: the chosen track plays only when the service
					// is stopped, or paused on another list. The return then skips the
					// autoPlayPending branch, and both flags are cleared so refreshTrackList does
					// not play it again.
					boolean sameList = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || audioService.isPaused() && !sameList) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				// Without a chosen track, a pending auto play starts the first track.
				if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The service is switched to the shared cache file and this screen's own file is
			// merged in before syncCache runs, so the first sync comes after both calls.
			cacheService.switchFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache(CACHE_FILENAME);
			syncCache();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// With cacheBound false, the next onStart binds again.
			cacheBound = false;
			cacheSession = null;
		}
	};

	// Blinks the time display while playback is paused.
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (timeView != null) {
				// Each tick flips the time view between visible and invisible; stopBlinking forces
				// it back to visible.
				timeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
				timeBlinkOn = !timeBlinkOn;
			}
		}
	});

	// Updates seek bar while player is running.
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			// With no service the runnable is not rescheduled, so updates stop until
			// refreshPlayback posts it again.
			if (audioService == null) {
				return;
			}

			if (seekBar != null) {
				// A position of -1 means none is known; the bar still receives -1 and the text
				// reads 0:00.
				int seekPos = audioService.getPosition();
				if (seekPos != -1) {
					seekBar.setProgress(seekPos);
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					seekBar.setProgress(seekPos);
					setTimeText("0:00");
				}

				// Reschedules itself one second later only while playing, so a pause or stop ends
				// the loop at its next tick.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			} else {
				// Without a seek bar only the time text is refreshed, and the loop is posted on
				// the time view instead.
				int seekPos = audioService.getPosition();
				if (seekPos != -1) {
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					timeView.postDelayed(progressRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * Updates UI after service has started.
	 */
	private void refreshPlayback() {
		// Does nothing unless the service is playing from this screen's playlist, so another
		// list's playback is not shown here.
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasTrack()) {
				// A null titleView, as after playTrackAt or onStop, is the cue to rewrite the
				// title; setTrackTitle looks the view up again.
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying() && timeView != null) {
					// Removing before posting keeps a single progress loop even when
					// refreshPlayback runs many times.
					timeView.removeCallbacks(progressRunnable);
					timeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void savePlaylist() {
		// The playlist is placed in the manager's static slot before the service starts, so the
		// save request finds it there; the manager answers with PLAYLIST_SAVED, which the receiver
		// ignores.
		Intent intent = new Intent(PLAYLIST_MANAGER + ".action.SAVE", null, this, Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.class);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheTask != null) {
			// cancel(true) may interrupt the old task; its loops also check isCancelled between
			// tracks and its onPostExecute skips the redraw.
			cacheTask.cancel(true);
		}
		cacheTask = new CacheSyncTask();
		// The task reaches the activity only through this field, so it must be set before execute.
		cacheTask.activity = this;
		cacheTask.execute();
	}

	private boolean isPlaybackActive() {
		// Test if currently active playlist is the same as the playlist we intend to play from.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Builds share text for one track. Example: title Song, artist A, no album, year 1999 gives
	 * Song (A, 1999); a remote track then gets a space and its uri; the whole is wrapped in the
	 * listening_to string.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String nowPlaying = "";
		if (track != null) {
			String title = track.title;
			if (title != null && title.length() > 0) {
				String artist = track.artist;
				String album = track.album;
				String year = track.year;

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Brackets appear only when at least one of artist, album or year is present,
				// joined with commas in that order; only year gives Song (1999).
				if (hasArtist || hasAlbum || hasYear) {
					String descriptor = title + " (";
					if (hasArtist) {
						descriptor += artist;

						if (hasAlbum) {
							descriptor += ", " + album;
						}

						if (hasYear) {
							descriptor += ", " + year;
						}

					} else if (hasAlbum) {
						descriptor += album;

						if (hasYear) {
							descriptor += ", " + year;
						}

					} else {
						descriptor += year;
					}

					descriptor += ")";

					title = descriptor;
				}

				if (track.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}

					title += track.uri;
				}

				nowPlaying = title;
			} else {
				// A track with no title falls back to its uri alone, and one with neither gives
				// the empty string.
				String link = track.uri;
				if (link != null && link.length() > 0) {
					nowPlaying = track.uri;
				}
			}
		}

		// A null or untitled track with no uri yields "".
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	// Retrieves saved playlist asynchronously.
	private void loadPlaylist(long maxAgeMilliSecs) {
		// The result arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED;
		// the latter starts expandPlaylist.
		Intent intent = new Intent(PLAYLIST_MANAGER + ".action.LOAD", null, this, Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.class);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	// Shows track metadata (i.e.: album, artist...) in a dialog.
	private void showTrackInfo(final AudioItem track, final ShoutcastInfo streamInfo, final TrackInfo tags) {
		// Clearing these first marks the fetch as finished, so onSaveInstanceState no longer saves
		// a pending track and cancelling the wait dialog no longer cancels anything.
		metadataTask = null;
		pendingTrack = null;

		if (handler == null) {
			return;
		}

		// All dialog and field updates run in a runnable posted to handler, on the main thread.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);

				// Stream status is shown only for a non-empty result. Example: track Radio with
				// song Tune gives the title Radio, two line separators, then Tune; a status of 0
				// reads as offline, any other value as online.
				if (streamInfo != null && streamInfo != ShoutcastInfo.empty()) {
					String newline = System.getProperty("line.separator");

					trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? track.title + newline + newline + streamInfo.getSongTitle() : track.title;
					trackInfoShoutcast =
							getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
							getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newline +
							getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newline +
							getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newline +
							getString(R.string.metadata_bitrate, streamInfo.bitrate);
				} else {
					trackInfoTitle = track.title;
					trackInfoShoutcast = "";
				}
				// Artist, album and year come from the file's tags. Without tags they are blank, so
				// onPrepareDialog hides those three sections.
				trackInfoArtist = tags != null ? tags.artist : "";
				trackInfoAlbum = tags != null ? tags.album : "";
				trackInfoYear = tags != null ? tags.year : "";
				trackInfoDescription = track.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				// showDialog leads to onPrepareDialog, which reads the fields just set above.
				showDialog(DIALOG_TRACK_INFO);
				isNewTrack(track.uri);
			}
		});
	}

	/**
	 * Sets the shuffle mode.
	 *
	 * @param mode
	 * @param message
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		// Updates both the screen's playlist and the service's, which may be separate objects,
		// then stores the mode name under PLAYLIST_MODE; commit writes synchronously.
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.shuffleMode = mode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode.
	 *
	 * @param mode
	 * @param message
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		// The service gets the mode through its setter, then the screen's playlist and the stored
		// REPEAT_MODE follow.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(REPEAT_MODE, mode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// Shows a message with positive and negative buttons.
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// The same listener serves OK and Cancel and tells them apart by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE; dismissing the dialog goes to cancelListener.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	// Shows the pause button while playing, otherwise the play button.
	private void updatePlayPauseButtons(boolean playing) {
		// Playback from another screen's playlist still shows the play button, since
		// isPlaybackActive must hold as well.
		boolean showPause = playing && isPlaybackActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	// Returns true if the cache service has the named file on disk.
	private boolean hasCachedFile(String fileName) {
		// A null or empty name and an unbound cache service both count as not cached.
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	// Returns true if newUri is different from lastBadHtml.
	private boolean isNewTrack(String newUri) {
		// A null uri counts as not new. The wait dialog skips the stream query for the uri that
		// last failed.
		return (newUri != null && !newUri.equals(lastBadHtml));
	}

	// Sets a sound once storage permission is available, asking for it if needed.
	private void setRingtoneWithPermission(int type, int index) {
		// Stored first so the permission callbacks know what to set. Example: ringtone for track 5
		// stores 1 and 5, and a later grant in onRequestPermissionsResult sets track 5 as
		// Sound.RINGTONE.
		pendingType = type;
		pendingTrackIndex = index;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the system wants an explanation shown, the request waits for the user's OK;
			// declining or cancelling clears the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The stored type doubles as the request code, so
								// onRequestPermissionsResult picks the sound from it.
								ActivityCompat.requestPermissions(Shoutcastradio_1608837477_7fb6a941e1.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
								return;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingType = -1;
								pendingTrackIndex = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}
			// Directly ask for the permission.
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			return;
		}

		// Permission already held: the request code is mapped to its Sound value, as the numbers
		// differ (REQUEST_SET_ALARM_STORAGE is 3, Sound.ALARM_SOUND is 4).
		switch (type) {
			case REQUEST_SET_RINGTONE_STORAGE:
				setAsSound(index, Sound.RINGTONE);
				break;
			case REQUEST_SET_NOTIFICATION_STORAGE:
				setAsSound(index, Sound.NOTIFICATION_SOUND);
				break;
			case REQUEST_SET_ALARM_STORAGE:
				setAsSound(index, Sound.ALARM_SOUND);
				break;
			default:
				break;
		}

		// Nothing is pending once the sound has been handed to the ringtone service.
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	// Lines up the service with a newly loaded playlist, keeping the current track.
	private void syncPlaylistWithService(Playlist newPlaylist) {
		// With no service playlist the new one is simply handed over. If the service plays a
		// different list that also does not match the new one, the method returns and leaves the
		// service alone.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();
				if (!currentPlaylist.isEqualTo(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// Finds the service's current track in the new list: the old index if it still
					// points at that track, else a lookup by item, then by uri; an index not valid
					// in the new list leaves its current index unchanged.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so the new list reports the same state.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE_RADIO;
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

	// Applies accent colors to primarily-used UI elements.
	private void applyThemeColors(int accentColor) {
		// -1 means the accent comes from the toolbar theme's primary color; if the theme attribute
		// is missing, themeColor keeps its previous value.
		if (accentColor == -1) {
			int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
				themeColor = accentColor;
			}
		} else {
			themeColor = accentColor;
		}

		// toolbarColor starts as themeColor and becomes the theme's accent when the attribute
		// exists; it is only stored here.
		toolbarColor = themeColor;
		int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeAttr != 0) {
			toolbarColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), themeColor);
		}

		// Play, pause and stop icons are tinted with SRC_IN, so only their shapes remain, filled
		// with themeColor; the title and time text take the same color.
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(themeColor);
		}
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(themeColor);
		}
		ImageView stop = (ImageView) findViewById(R.id.stop);
		if (stop != null) {
			stop.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
	}

	// Requests WRITE_SETTINGS permission and queues request to set a sound.
	private void requestWriteSettingsPermission(int type, int trackIndex) {
		pendingType = type;
		pendingTrackIndex = trackIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Opens the system write-settings screen for this package; the answer
						// comes back in onActivityResult under REQUEST_WRITE_SETTINGS, which
						// retries setRingtoneWithPermission when writing is now allowed.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						return;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingType = -1;
						pendingTrackIndex = -1;
						return;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	// Shows position in time view, if available.
	private void setTimeText(String text) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	// Moves user to another track in the list.
	private void playTrackAt(int realIndex) {
		if (playlist != null) {
			// The index is set before the checks below, so it changes even when the method then
			// returns early.
			playlist.setCurrentIndex(realIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// The adapter's item at this index is used only to confirm that a track exists there.
		AudioItem track = adapter != null ? adapter.getItem(realIndex) : null;
		if (track == null || audioService == null) {
			return;
		}

		audioService.setPlaylist(playlist);
		audioService.playerType = PLAYER_TYPE_RADIO;
		audioService.setAutoPlay(false);

		// The play intent targets the bound service's own class and carries the track index as an
		// extra.
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra(AUDIO_EXTRA + "TRACK_INDEX", realIndex);
		startService(intent);
		// Dropping the cached title view makes refreshPlayback rewrite the title for the new
		// track.
		titleView = null;

		// If the service is not bound yet, binding starts here and refreshPlayback waits for the
		// connection callback.
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		refreshPlayback();
	}

	// Converts index of a track to a ringtone type and hands it to the ringtone service.
	private void setAsSound(int index, int type) {
		// Checks run in order: external storage, playlist, valid index, live stream, then a
		// ringtone on a device without telephony; each failure shows its own toast.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem track = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (track != null) {
					if (track.type.isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}

					if (!isPhoneDevice() && type == Sound.RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					// The ringtone service gets the whole track, the playlist folder and the Sound
					// type; its result broadcasts reach SetRingtoneReceiver.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(RINGTONE_SERVICE + "AUDIO_ITEM", track);
					intent.putExtra(RINGTONE_SERVICE + "AUDIO_FOLDER", playlist.folder);
					intent.putExtra(RINGTONE_SERVICE + "RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	// Shows text in title control (if available).
	private void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so it can be saved and shown after
		// recreation.
		mStatusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	// Return name associated with a ringtone type.
	private String getSoundTypeName(int type) {
		int stringResId;
		switch (type) {
		case Sound.RINGTONE: stringResId = R.string.ringtone; break;
		case Sound.NOTIFICATION_SOUND: stringResId = R.string.notification_sound; break;
		case Sound.ALARM_SOUND: stringResId = R.string.alarm_sound; break;
		default:
			// Only Sound constants are valid here; setAsSound is only ever called with them.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(stringResId);
	}

	private static String eventName() {
		// Always returns radio_event.
		return "Radio".toLowerCase() + "_event";
	}

	// Asks the playlist manager to expand the playlist from the track resources.
	private void expandPlaylist() {
		// Seeds the manager's static slot with a playlist built without tracks added here, then
		// asks the manager to fill it from the four resource arrays and save it; completion
		// arrives as PLAYLIST_EXPANDED.
		Intent intent = new Intent(PLAYLIST_MANAGER + ".action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.name = INITIAL_PLAYLIST_KEY;
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		// Shuffle mode comes from the current list or service before it is replaced; repeat always
		// starts OFF.
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "FILES_RES_ID", kFilesResId);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "TITLES_RES_ID", kTitlesResId);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", kDescriptionsResId);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "TRACK_TYPES_RES_ID", kTypesResId);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME);
		intent.putExtra(PLAYLIST_MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Starts the refresh spinner; PLAYLIST_EXPANDED or an ERROR_EXPANDING status collapses it.
		expandRefreshAction();
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private void refreshTrackList() {
		if (recyclerView == null) {
			return;
		}

		// The adapter is created on the first call; later calls swap the playlist into the same
		// adapter.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608837477_7fb6a941e1));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Each new list gets its scroll position restored and its cache states resynced.
		restoreListPosition();
		syncCache();

		if (playlist != null && audioService != null) {
			// Auto play needs both list and service; if the service is not bound yet, the flags
			// stay set and the audio connection handles them.
			if (autoPlayTrack >= 0) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				// The && binds tighter than ||. Auto play happens when the service is stopped, or
				// when it is paused on a different list. A paused service on this same list is not
				// disturbed.
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// Without a pending auto play the method ends here and autoPlayPending stays as it
				// is.
				if (!autoPlayPending) {
					return;
				}
				boolean sameList = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}

	// Returns the audio preference object.
	private SharedPreferences getPrefs() {
		// Mode 0 is MODE_PRIVATE. This named file is separate from the activity's own
		// getPreferences file that holds the list position.
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", 0);
	}

	// Returns value of currently selected playlist shuffling mode.
	private Playlist.ShuffleMode getPlaylistMode() {
		// Prefers the screen's playlist, then the service's mode, then SEQUENTIAL.
		Playlist.ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	// Returns default repeat mode.
	private static Playlist.RepeatMode defaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	private void stopBlinking() {
		// Forces the time view visible so stopping never leaves it hidden mid-blink.
		if (blinker != null && timeView != null) {
			blinker.stop();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	// Scrolls the list to the saved position.
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Defaults to the top row, 0, when nothing was saved.
			int listIndex = prefs.getInt(LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	// Saves the list position and playlist state.
	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}

		// Saves the first fully visible row; NO_POSITION, as for an empty list, becomes 0.
		int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (firstCompletelyVisibleItem == RecyclerView.NO_POSITION) {
			firstCompletelyVisibleItem = 0;
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor ed = prefs.edit();
		if (ed == null) {
			return;
		}

		ed.putInt(LIST_INDEX, firstCompletelyVisibleItem);
		// The playback state name and current index are stored beside it when a playlist exists.
		if (playlist != null) {
			ed.putString(PLAYLIST_STATE, playlist.playbackState.name());
			ed.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
		}
		ed.commit();
	}

	private boolean canWriteSettings() {
		// Before Android M there is no runtime grant for system settings, so writing counts as
		// allowed.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	// Returns true unless the device has no telephony radio.
	private boolean isPhoneDevice() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A null TelephonyManager also yields true.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	// Returns true if external storage is mounted.
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Animates the reload playlist item under Options menu.
	private void expandRefreshAction() {
		boolean spinning;
		// With the menu item present the spinner starts now and nothing is left pending; otherwise
		// refreshSpinning tells onCreateOptionsMenu to start it.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			spinning = false;
		} else {
			spinning = true;	// start once the menu item exists
		}
		refreshSpinning = spinning;
	}

	// Collapses the reload playlist item under Options menu.
	private void collapseRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	// Plays a track picked from the list.
	@Override
	public final void onTrackClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}

		playTrackAt(position);
		eventName();
		getString(kActivityTitleResId);
	}

	// Sets primary and accent theme colors.
	@Override
	protected final void applyColors(int primaryColor, int accentColor) {
		// -1 leaves the controls background unchanged; the accent goes on to applyThemeColors,
		// where -1 means theme-derived.
		if (primaryColor != -1) {
			backgroundColor = primaryColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(backgroundColor);
			}
		}

		applyThemeColors(accentColor);
	}

	// Creates the context menu for a track.
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		// Each entry uses the action as its group id and the track position as its item id;
		// onContextItemSelected reads them back that way.
		AudioItem track = playlist.getItem(position);
		if (track != null) {
			menu.setHeaderTitle(track.title);
			menu.add(MENU_ITEM_INFO, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs a telephony device, matching the check in setAsSound.
		if (ringtoneAllowed && isPhoneDevice()) {
			menu.add(MENU_ITEM_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed) {
			menu.add(MENU_ITEM_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(MENU_ITEM_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(MENU_ITEM_SHARE, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return kEventName;
	}

	@Override
	protected final String getActivityTitle() {
		return getString(kActivityTitleResId);
	}

	@Override
	protected final boolean checkAccess() {
		return sAdHelper.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		// Reloads the content ad into the same layout that onCreate fills.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A pending sound is retried only when the user granted write-settings; otherwise it is
		// dropped.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingTrackIndex != -1) {
					setRingtoneWithPermission(pendingType, pendingTrackIndex);
				}
			} else {
				pendingType = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles onClick event for player buttons.
	 *
	 * @param v						The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int viewId = v.getId();

		// Play hands this screen's playlist to the service first, so the service starts this
		// list's current track, or index 0 without a playlist.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = PLAYER_TYPE_RADIO;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra(AUDIO_EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra(AUDIO_EXTRA + "PLAYER_TYPE", PLAYER_TYPE_RADIO);
				startService(intent);

				eventName();
				getString(kActivityTitleResId);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (viewId == R.id.prev) {
			// Previous and next go to the service only when it plays this list; otherwise only the
			// list's cursor moves and the rows redraw, with nothing played.
			if (isPlaybackActive()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.next) {
			if (isPlaybackActive()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.advance(Playlist.AdvanceReason.MANUAL);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new mode in a
			// toast.
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
			// starts from OFF.
			Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (mode) {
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track position set by onCreateTrackContextMenu; -1 marks an item that
		// is not a track action.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case MENU_ITEM_INFO: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						// onPrepareDialog for the wait dialog starts the fetch for pendingTrack.
						pendingTrack = track;
						showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
					}
				}
				break;
			}

			case MENU_ITEM_RINGTONE:
				// Each sound entry needs write-settings first; without it the request is parked
				// and the system settings screen is offered.
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(REQUEST_SET_RINGTONE_STORAGE, position);
					} else {
						requestWriteSettingsPermission(REQUEST_SET_RINGTONE_STORAGE, position);
					}
				}
				break;

			case MENU_ITEM_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(REQUEST_SET_NOTIFICATION_STORAGE, position);
					} else {
						requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_STORAGE, position);
					}
				}
				break;

			case MENU_ITEM_ALARM_SOUND:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(REQUEST_SET_ALARM_STORAGE, position);
					} else {
						requestWriteSettingsPermission(REQUEST_SET_ALARM_STORAGE, position);
					}
				}
				break;

			case MENU_ITEM_SHARE: {
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String text = buildNowPlayingText(track);
							// An empty share text falls back to listening_to with the app name.
							String message = text.length() == 0
									? getString(R.string.listening_to, ThemeHelper.getAppName(this, labelResId)) : text;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}

			case MENU_ITEM_DOWNLOAD_AND_PLAY: {
				if (playlist == null) {
					break;
				}

				AudioItem track = playlist.getItem(position);
				if (track != null && track.isDownloadable() && !track.type.isLive()) {
					// Fresh request codes keep each PendingIntent distinct: the platform matches
					// them by request code and intent filter, ignoring extras, so a reused code
					// with flags 0 would return an older intent carrying another track's extras.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = track.title;
					// The play intent carries the track index, player type, playlist id, the
					// manager's action prefix, the title and a pending load intent, and is handed
					// to the cache service together with the download.
					Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra(AUDIO_EXTRA + "TRACK_INDEX", position);
					playIntent.putExtra(AUDIO_EXTRA + "PLAYER_TYPE", PLAYER_TYPE_RADIO);
					if (currentPlaylist != null) {
						playIntent.putExtra(AUDIO_EXTRA + "PLAYLIST_ID", currentPlaylist.id);
					}
					playIntent.putExtra(AUDIO_EXTRA + "PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra(AUDIO_EXTRA + "TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
					playIntent.putExtra(AUDIO_EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (autoplayIntent != null) {
						// A bound cache service takes the download directly; otherwise a DOWNLOAD
						// intent starts it with the same uri and autoplay intent.
						if (cacheService != null) {
							cacheService.enqueueDownload(track.uri, false, true, autoplayIntent);
						} else {
							Intent intent = new Intent(AUDIO_CACHE_ACTION + "DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(AUDIO_EXTRA + "FROM_URI", track.uri);
							intent.putExtra(AUDIO_EXTRA + "AUTOPLAY", true);
							intent.putExtra(AUDIO_EXTRA + "AUTOPLAY_INTENT", autoplayIntent);
							startService(intent);
						}
						eventName();
						getString(kActivityTitleResId);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

			case MENU_ITEM_DOWNLOAD: {
				if (playlist == null) {
					break;
				}

				AudioItem track = playlist.getItem(position);
				// Live streams and tracks that cannot be downloaded are skipped.
				if (track == null || !track.isDownloadable() || track.type.isLive()) {
					break;
				}

				if (cacheService == null) {
					Intent intent = new Intent(AUDIO_CACHE_ACTION + "DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra(AUDIO_EXTRA + "FROM_URI", track.uri);
					intent.putExtra(AUDIO_EXTRA + "AUTOPLAY", false);
					startService(intent);
				} else {
					cacheService.download(track.uri);
				}
				break;
			}

			case MENU_ITEM_CANCEL_DOWNLOAD: {
				if (playlist == null || cacheService == null) {
					break;
				}

				AudioItem track = playlist.getItem(position);
				if (track != null) {
					cacheService.cancelDownload(track.uri);
				}
				break;
			}

			case MENU_ITEM_PLAY:
			case MENU_ITEM_PLAY_NEXT:
				playTrackAt(position);
				eventName();
				getString(kActivityTitleResId);
				break;

			case MENU_ITEM_PAUSE:
				// Pause and stop act only when the service plays this list and the chosen track
				// can play.
				if (audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist()) || !playlist.canPlay(position)) {
					break;
				}
				audioService.playerType = PLAYER_TYPE_RADIO;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				break;

			case MENU_ITEM_STOP:
				if (audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist()) || !playlist.canPlay(position)) {
					break;
				}
				audioService.playerType = PLAYER_TYPE_RADIO;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;

			case MENU_ITEM_CLEAR_CUE: {
				if (audioService == null || playlist == null) {
					break;
				}
				boolean uiDirty = false;
				// When this list is the service's, the service's position is reset too; in both
				// branches a bound cache service sets the track's progress to 0 and the rows
				// redraw.
				if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
					audioService.playerType = PLAYER_TYPE_RADIO;
					audioService.setAutoPlay(false);
					audioService.resetPosition();
					if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
					}
					uiDirty = true;
				} else if (cacheService != null) {
					cacheService.setProgress(playlist.getUri(position), 0);
					uiDirty = true;
				}
				if (uiDirty) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}

			case MENU_ITEM_DELETE: {
				if (playlist == null) {
					break;
				}

				AudioItem track = playlist.getItem(position);
				if (track == null) {
					break;
				}

				// Deletion goes straight to a bound cache service, else through a DELETE intent.
				if (cacheService == null) {
					Intent intent = new Intent(AUDIO_CACHE_ACTION + "DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra(AUDIO_EXTRA + "FROM_URI", track.uri);
					startService(intent);
				} else {
					cacheService.deleteCachedFile(track.uri);
				}
				break;
			}

			default:
				return super.onContextItemSelected(item);
		}

		// Every handled group consumes the event, even when its checks did nothing.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(kActivityTitleResId);

		// Activate media playback buttons.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		// Inflates radio_controls into the music_controls stub; NO_ID keeps the ids from the
		// inflated layout. An inflate that yields nothing hides the stub.
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			if (viewStub.inflate() == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// The buttons exist only after the stub is inflated, so they are looked up afterwards.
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

		// Setup the RecyclerView (must be before call to setAdapter)
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// setHasFixedSize tells RecyclerView that adapter changes do not change its own size.
		recyclerView.setHasFixedSize(true);

		// Setup the LayoutManager (required by RecyclerView).
		layoutManager = new LinearLayoutManager(this);
		// The layout manager is kept in a field for saving and restoring the scroll position.
		recyclerView.setLayoutManager(layoutManager);

		if (labelResId == -1) {
			labelResId = ThemeHelper.getThemeId(this);
		}

		boolean trackInfoPending = false;
		// Restores the track info state and flags written by onSaveInstanceState; a saved
		// pendingTrack means the info fetch was still running.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
			pendingTrack = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingTrack != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			mStatusText = savedInstanceState.getString(STATUS_TEXT);
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}

			refreshSpinning = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE);
		}

		Intent intent = getIntent();
		// The auto play extra is taken only on a fresh start, so recreation does not replay it.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK, -1);
			intent.getBooleanExtra(FROM_NOTIFICATION, false);
		}

		autoPlayPending = false;

		// If the manager is idle, the list is either loaded (expandable) or built right away from
		// resources; if it is busy, the running load or expand will broadcast its result.
		if (!Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, kTypesResId, kFilesResId);

			if (playlistExpandable) {
				needRefreshAction = true;
				// A track info dialog being shown or fetched requests max age 0 instead of one
				// day.
				long maxAgeMilliSecs = (showingTrackInfo || trackInfoPending) ? 0L : REFRESH_INTERVAL;
				loadPlaylist(maxAgeMilliSecs);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.name = INITIAL_PLAYLIST_KEY;
				// The non-expandable route builds synchronously and fills the list at once.
				Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, kFilesResId, kTitlesResId, kDescriptionsResId, kTypesResId);
				resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshTrackList();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, kTypesResId, kFilesResId);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion gets the refresh spinner back.
			if (Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.isExpanding(this)) {
				expandRefreshAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC); // ensures volume keys always affect music stream
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}

		// -1 takes the accent from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			// The info dialog is created once and refilled by onPrepareDialog; OK and cancel both
			// clear showingTrackInfo so it is not restored after recreation.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialogInterface, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialogInterface) {
							showingTrackInfo = false;
						}
					})
					.create();
			break;

		case DIALOG_WAIT_FOR_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the wait dialog cancels the running fetch, clears its state and removes
			// the dialog.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialogInterface) {
					if (metadataTask != null) {
						metadataTask.cancel(true);
						metadataTask = null;
						pendingTrack = null;
						removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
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

		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed starts now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				expandRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Finishes through the base class's createOptionsMenu with the same inflater.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// Cancels a running info fetch and stops the blinker before the activity goes away.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		if (blinker != null) {
			blinker.stop();
		}
		audioService = null;	// done with it
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before rebuilding so restoreListPosition can return to
			// it.
			saveListPosition();
			expandPlaylist();
			eventName();
			getString(kActivityTitleResId);
			handled = true;
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		case R.id.share: {
			String nowPlaying = "";

			// Prefers the service's now-playing text, skipping the no_track placeholder, plus the
			// uri for remote tracks; otherwise the playlist's current item; finally the app name.
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}

				AudioItem track = audioService.getCurrentItem();
				if (track != null && track.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}

					nowPlaying += track.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}

			if (nowPlaying.length() == 0) {
				nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppName(this, labelResId));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			startActivity(shareIntent);
			handled = true;
			break;
		}

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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

		// Items reported as not handled, including the two shuffle items, go on to the base class.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here keeps the scroll position whenever the screen leaves the foreground.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Nothing is filled when the dialog is not meant to show or its view was never
			// inflated.
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}

			TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleTextView != null) {
				// A missing or empty title falls back to track_has_no_title.
				titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
						? trackInfoTitle : getString(R.string.track_has_no_title));
			}

			// Artist, album, year, stream status and description each show their heading, divider
			// and text only when non-empty, and hide all three otherwise.
			View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeader != null) {
					artistHeader.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistView != null) {
					artistView.setText(trackInfoArtist);
					artistView.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeader != null) {
					artistHeader.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistView != null) {
					artistView.setVisibility(View.GONE);
				}
			}

			View albumHeader = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeader != null) {
					albumHeader.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumView != null) {
					albumView.setText(trackInfoAlbum);
					albumView.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeader != null) {
					albumHeader.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (albumView != null) {
					albumView.setVisibility(View.GONE);
				}
			}

			View yearHeader = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeader != null) {
					yearHeader.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearView != null) {
					yearView.setText(trackInfoYear);
					yearView.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeader != null) {
					yearHeader.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (yearView != null) {
					yearView.setVisibility(View.GONE);
				}
			}

			View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeader != null) {
					shoutcastHeader.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastView != null) {
					shoutcastView.setText(trackInfoShoutcast);
					shoutcastView.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeader != null) {
					shoutcastHeader.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastView != null) {
					shoutcastView.setVisibility(View.GONE);
				}
			}

			View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeader != null) {
					descriptionHeader.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionView != null) {
					descriptionView.setText(trackInfoDescription);
					descriptionView.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Scrolling is posted so it runs after layout; trackInfoScrollY is the
						// saved offset, or 0 for a newly shown dialog.
						scrollView.post(new Runnable() {
							@Override
							public final void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (descriptionHeader != null) {
					descriptionHeader.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionView != null) {
					descriptionView.setVisibility(View.GONE);
				}
			}
			break;

		case DIALOG_WAIT_FOR_TRACK_INFO:
			final AudioItem track = pendingTrack;
			// No pending track, as after a fetch ended or was cancelled, leaves nothing to wait
			// for; removal is posted because the dialog is being prepared right now.
			if (track == null) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public final void run() {
							removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
						}
					});
				}
			} else if (track.type.isLive()) {
				// A live stream whose uri last failed skips the query and shows its info with
				// empty status.
				if (!isNewTrack(track.uri)) {
					showTrackInfo(track, ShoutcastInfo.empty(), null);
				} else {
					pendingTrack = track;
					StreamInfoTask.ResultListener streamInfoListener = new StreamInfoTask.ResultListener() {
						@Override
						public void onResult(ShoutcastInfo shoutcastInfo) {
							showTrackInfo(track, shoutcastInfo, null);
						}

						@Override
						public void onError(String uri, int code) {
							// The task follows an error with onResult(ShoutcastInfo.empty()).
							if (code == -3 || code == -1) {
								// Only codes -3 and -1 record the uri; other errors leave later
								// queries enabled.
								lastBadHtml = uri;
							}
						}
					};
					StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoListener);
					metadataTask = streamInfoTask;
					streamInfoTask.execute(new String[]{ track.uri });
				}
			} else {
				pendingTrack = track;
				TrackInfoCallback trackInfoListener = new TrackInfoCallback() {
					@Override
					public void onTrackInfo(TrackInfo trackInfo) {
						showTrackInfo(track, ShoutcastInfo.empty(), trackInfo);
					}
				};
				// Asset tracks are read through an AssetFileDescriptor under the playlist folder;
				// folder audio and file a.mp3 give audio/a.mp3, and a null or empty folder uses
				// the file name alone.
				if (track.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
					metadataTask = assetInfoTask;
					try {
						String filename = track.uri;
						String assetDir = (playlist != null) ? playlist.folder : null;
						String path = assetDir != null && !"".equals(assetDir) ? assetDir + "/" + filename : filename;
						assetInfoTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(path) });
					} catch (IOException ex) {
						// A missing asset still shows the dialog, with title and description only.
						ex.printStackTrace();
						metadataTask = null;
						pendingTrack = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									showTrackInfo(track, ShoutcastInfo.empty(), null);
								}
							});
						}
					}
				} else {
					// Any other track is read from its uri by RemoteInfoTask.
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
					metadataTask = remoteInfoTask;
					remoteInfoTask.execute(new String[]{ track.uri });
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_SET_RINGTONE_STORAGE:
				// A grant sets the sound for the parked track; a denial or an empty result, as
				// when the request is interrupted, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, Sound.RINGTONE);
				}
				break;

			case REQUEST_SET_NOTIFICATION_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, Sound.NOTIFICATION_SOUND);
				}
				break;

			case REQUEST_SET_ALARM_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, Sound.ALARM_SOUND);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The pending request is dropped whatever the outcome.
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed here: a finished expansion is redone, and a
		// saved list is reloaded with the one-day max age.
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(REFRESH_INTERVAL);	// start playlist loader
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// pendingTrack is saved only while a fetch runs; onCreate treats its presence as a pending
		// fetch.
		if (pendingTrack != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrack);
		}
		outState.putString(LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		// The dialog's current scroll offset is written only while it shows; otherwise no offset
		// is saved and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		// Refresh flags and the status text are read back in onCreate to rebuild the menu state
		// and title.
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, mStatusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		streamType = PodcastPreferences.getPlayerType(this);

		// serviceBinding blocks a second bind while the first is pending; binding with the START
		// intent does not deliver that action as a start command.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra(AUDIO_EXTRA + "PLAYER_TYPE", PLAYER_TYPE_RADIO);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound) {
			// The bindService result is kept, so a failed bind leaves cacheBound false and the
			// next onStart tries again.
			cacheBound = bindService(new Intent(AUDIO_CACHE_ACTION + "START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered with the local broadcast manager once and removed in onStop;
		// the null checks prevent double registration.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(AUDIO_BROADCAST + "STATE_CHANGED");
			filter.addAction(AUDIO_BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(AUDIO_BROADCAST + "POSITION_CHANGED");
			filter.addAction(AUDIO_BROADCAST + "TRACK_CHANGED");
			filter.addAction(AUDIO_BROADCAST + "ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (mRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(RINGTONE_SERVICE + "RINGTONE_SET");
			filter.addAction(RINGTONE_SERVICE + "ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mRingtoneReceiver = new SetRingtoneReceiver();
			if (mRingtoneReceiver != null) {
				broadcastManager.registerReceiver(mRingtoneReceiver, filter);
			}
		}

		if (mPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER + ".broadcast.PLAYLIST_LOADED");
			filter.addAction(PLAYLIST_MANAGER + ".broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(PLAYLIST_MANAGER + ".broadcast.PLAYLIST_SAVED");
			filter.addAction(PLAYLIST_MANAGER + ".broadcast.PLAYLIST_EXPANDED");
			filter.addAction(PLAYLIST_MANAGER + ".broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new PlaylistManagerReceiver();
			if (mPlaylistReceiver != null) {
				broadcastManager.registerReceiver(mPlaylistReceiver, filter);
			}
		}

		// Refreshes the controls in case the service is already bound.
		refreshPlayback();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding also covers a bind that is still pending.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (mRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(mRingtoneReceiver);
			mRingtoneReceiver = null;
		}

		if (mPlaylistReceiver != null) {
			broadcastManager.unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}

		// Stops the progress loop; the cached title and seek bar views are dropped so they are
		// fetched again.
		if (timeView != null) {
			timeView.removeCallbacks(progressRunnable);
		}

		titleView = null;
		seekBar = null;

		collapseRefreshAction();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/*====================================================================
	 * Ringtone Service
	 *====================================================================*/

	private static class Sound {
		/**
		 * Values sent as RINGTONE_TYPE to the ringtone service and named by getSoundTypeName; they
		 * differ from the REQUEST_SET_* codes, which map onto them.
		 */
		static final int RINGTONE = 1;
		static final int NOTIFICATION_SOUND = 2;
		static final int ALARM_SOUND = 4;
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both outcomes are received but change nothing on screen.
			String action = intent.getAction();
			if ((RINGTONE_SERVICE + "RINGTONE_SET").equals(action)) {
				// Nothing to do.
			} else if ((RINGTONE_SERVICE + "ERROR").equals(action)) {
				// Nothing to do.
			}
		}
	}

	// Receives results from the playlist manager.
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((PLAYLIST_MANAGER + ".broadcast.PLAYLIST_LOADED").equals(action)) {
				// useAsCurrent is decided against the old playlist, before it is replaced: it
				// holds when the service has no playlist or one matching the screen's.
				boolean useAsCurrent = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))) {
					useAsCurrent = false;
				}

				Playlist.RepeatMode repeatMode = defaultRepeatMode();
				// Shuffle is read before the swap, so the new list keeps the old list's shuffle
				// mode; repeat is reset to OFF.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// The loaded list is taken from the manager's static slot, not from the broadcast
				// extras.
				Playlist currentPlaylist = Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);

					refreshTrackList();
					savePlaylist();

					if (useAsCurrent) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_RADIO;
					}

					refreshPlayback();

					if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ((PLAYLIST_MANAGER + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// No usable saved list: rebuild it from the resources.
				expandPlaylist();
			} else if ((PLAYLIST_MANAGER + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
				boolean useAsCurrent = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))) {
					useAsCurrent = false;
				}

				Playlist.RepeatMode repeatMode = defaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist currentPlaylist = Shoutcastradio_1608837477_7fb6a941e1_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);

					refreshTrackList();

					if (useAsCurrent) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_RADIO;
					}
				}

				collapseRefreshAction();
			} else if ((PLAYLIST_MANAGER + ".broadcast.PLAYLIST_SAVED").equals(action)) {
			} else if ((PLAYLIST_MANAGER + ".broadcast.ERROR").equals(action)) {
				String statusExtra = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA + "STATUS");
				if (statusExtra != null) {
					// STATUS must be a PlaylistStatus constant name, as valueOf throws
					// IllegalArgumentException otherwise; only ERROR_EXPANDING changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
					switch (status) {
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	// Receives playback broadcasts from the audio service.
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaybackActive()) {		// if another playlist has taken over...
				return;
			} else if ((AUDIO_BROADCAST + "STATE_CHANGED").equals(action)) {
				// STATE must name a PlaybackState constant; valueOf throws on any other name and
				// on null.
				String state = intent.getStringExtra(AUDIO_EXTRA + "STATE");
				intent.getIntExtra(AUDIO_EXTRA + "PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(state)) {
				case Preparing:
					// Preparing shows the new title, the pause button and a zeroed time.
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlinking();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;

				case Stopped:
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlinking();

					// Stopped clears the title unless it already reads no_track.
					if (mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				case Playing:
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

				// Rows are redrawn after each state change so the playing row updates.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ((AUDIO_BROADCAST + "POSITION_CHANGED").equals(action)) {
				if (seekBar != null) {
					// A missing SEEK_POSITION reads as 0.
					int seekPos = intent.getIntExtra(AUDIO_EXTRA + "SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra(AUDIO_EXTRA + "SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ((AUDIO_BROADCAST + "NOW_PLAYING_TEXT_CHANGED").equals(action)) {
				String nowPlaying = intent.getStringExtra(AUDIO_EXTRA + "NOW_PLAYING_TEXT");
				// A null or empty text becomes the no_track string.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
						&& mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) {
					nowPlaying = "";	// a stopped player keeps the title cleared
				}
				setTrackTitle(nowPlaying);
			} else if ((AUDIO_BROADCAST + "TRACK_CHANGED").equals(action)) {
			} else if ((AUDIO_BROADCAST + "ERROR").equals(action)) {
				String message = intent.getStringExtra(AUDIO_EXTRA + "ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/*====================================================================
	 * Cache Service
	 *====================================================================*/

	// Synchronizes the cache state of the playlist's tracks with the UI.
	final class CacheSyncTask extends AsyncTask {
		/**
		 * The task reads the activity's playlist and services through this field from its
		 * background thread.
		 */
		Shoutcastradio_1608837477_7fb6a941e1 activity;

		// Returns true if any cache entry changed.
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean result = false;

			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;
			if (playlist != null && activity.cacheService != null) {
				// Cache preferences are read once per run.
				boolean cachingEnabled = CachePreferences.isCacheEnabled();
				boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

				if (audioService != null) {
					boolean isPlaylistCurrent = playlist.matches(audioService.getPlaylist());
					// When this list is not the service's, rows are compared with
					// AudioItem.empty() instead of the playing item.
					AudioItem current = isPlaylistCurrent ? audioService.getCurrentItem() : AudioItem.empty();

					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem track = playlist.getItem(i);
						if (track == null) {
							continue;
						}

						String uri = track.uri;
						boolean isCurrentTrack = track.isSameAs(current);

						// For downloaded entries: a pinned one loses its flag when caching is off
						// or its file is gone; an unpinned DOWNLOADED one gets the flag when the
						// file is there and otherwise drops back to NONE.
						if (activity.cacheService.isDownloaded(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							if (cacheItem.pinned) {
								if (!(cachingEnabled && activity.hasCachedFile(cacheItem.fileName))) {
									activity.cacheService.setItemFlag(uri, false);
									result = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (cachingEnabled && activity.hasCachedFile(cacheItem.fileName)) {
									activity.cacheService.setItemFlag(uri, true);
								} else {
									activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}
								result = true;
							}

							// status is the state read before the changes above. A QUEUED entry
							// downloads when auto download is on; a PLAYING or STREAMING entry
							// that is not this list's current track becomes STOPPED.
							CacheItem.CacheState status = cacheItem.state;
							if (autoDownload && status == CacheItem.CacheState.QUEUED) {
								if (track.isDownloadable() && !track.type.isLive()) {
									activity.cacheService.download(track.uri);
								}
							} else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!isPlaylistCurrent || !isCurrentTrack)) {
								activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								result = true;
							}
						}

						// The current track's state copies the service: STREAMING or PLAYING while
						// playing, PAUSED when paused; any other state leaves the entry as it is.
						if (isPlaylistCurrent && isCurrentTrack) {
							CacheItem.CacheState status;
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									status = CacheItem.CacheState.STREAMING;
								} else {
									status = CacheItem.CacheState.PLAYING;
								}
							} else {
								if (!audioService.isPaused()) {
									continue;
								}
								status = CacheItem.CacheState.PAUSED;
							}
							activity.cacheService.setItemStatus(uri, status);
							result = true;
						}
					}
				} else {
					// Without a service only the downloaded-file checks run, with no playing
					// states.
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem track = playlist.getItem(i);
						if (track == null) {
							continue;
						}

						String uri = track.uri;

						if (activity.cacheService.isDownloaded(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							if (cacheItem.pinned) {
								if (cachingEnabled && activity.hasCachedFile(cacheItem.fileName)) {
									continue;	// file still present
								}
								activity.cacheService.setItemFlag(uri, false);
							} else {
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
									continue;	// nothing to do
								}
								if (cachingEnabled && activity.hasCachedFile(cacheItem.fileName)) {
									activity.cacheService.setItemFlag(uri, true);
								} else {
									activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}
							}
							result = true;
						}
					}
				}
			}

			return result;
		}

		@Override
		protected final void onCancelled() {
		}

		// Updates UI with status changes.
		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground always returns a Boolean; a cancelled task or an unchanged list skips
			// the redraw.
			Boolean listDirty = (Boolean) result;
			if (!isCancelled() && listDirty && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
