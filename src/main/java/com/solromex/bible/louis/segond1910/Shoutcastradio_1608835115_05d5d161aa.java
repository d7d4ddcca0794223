/*
 * Runs a radio playlist screen: a RecyclerView of tracks, play/pause/stop controls, and a bound
 * audio service and cache service that do the real work. On create, the playlist is built directly
 * from four resource arrays, or, when the resources mark it expandable, the playlist manager
 * service is asked to load or expand it. The manager's broadcasts then deliver it to
 * PlaylistManagerReceiver, which installs it in the adapter and hands it to the audio service.
 * Playback changes return as local broadcasts to AudioServiceReceiver, which updates the title,
 * time text, play/pause buttons and blink timer. Service bindings, receivers and the background
 * cache sync are created in onStart and released in onStop, so those fields are only live between
 * the two. Track info, sound setting, sharing and download actions come from each row's context
 * menu.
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

public class Shoutcastradio_1608835115_05d5d161aa extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * Ids passed to showDialog. Showing DIALOG_GETTING_TRACK_INFO makes onPrepareDialog start the
	 * info fetch; the fetch result then opens DIALOG_TRACK_INFO through setTrackInfo.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate. GETTING_TRACK_INFO
	 * holds the item whose info was still being fetched, so a recreated activity knows a fetch was
	 * underway.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_HTML = "LastBad7Html";
	private static final String START_PROGRESS_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending sound request.
	 */
	private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Group ids of the track context menu. The three sound groups also serve as runtime permission
	 * request codes in handleSetSoundRequest, which is how onRequestPermissionsResult knows which
	 * sound type to set once storage access is granted.
	 */
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_SONG_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD_FILE = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_NEXT = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESTART = 18;
	private static final int GROUP_DELETE_DOWNLOADED = 19;

	/**
	 * File names handed to the playlist manager and the cache service. When the cache service
	 * connects, the cache file is merged into the shared audio cache and then deleted.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608835115_05d5d161aa_playlist.json";
	private static final String CACHE_FILENAME = "Shoutcastradio_1608835115_05d5d161aa_cache.dat";

	/**
	 * -1 means not looked up yet; onCreate fills it from ThemeHelper, and it is later used to get
	 * the app name for fallback share text.
	 */
	int themeId = -1;

	private int toolbarColor;
	private String statusText;
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * Set from the bindService result in onStart and again on connect, so a bind still waiting to
	 * connect is also released in onStop.
	 */
	private boolean cacheBound;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private CacheSyncTask cacheTask;
	private LocalBroadcastManager broadcastManager;
	private Playlist playlist;

	private ImageButton playButton, pauseButton, stopButton;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private SeekBar seekBar;
	private View trackInfoView;

	private CacheSession cacheSession;
	/**
	 * Contents of the track info dialog. setTrackInfo fills them, onSaveInstanceState stores them,
	 * and onPrepareDialog shows a section only when its field is non-empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched. It is set before the progress dialog is shown and
	 * cleared when a result arrives, on cancel, or when the asset cannot be opened.
	 */
	AudioItem pendingInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by hasNewHtml against a live item's URI. When the two are equal, onPrepareDialog
	 * skips the stream fetch and shows the dialog with no stream data. Being volatile, a write
	 * from any thread is visible to reads on the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays say the playlist must go through the playlist manager. It
	 * decides between loading and building in onCreate, and gates saving in onStop and reloading
	 * in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a refresh-spinner request made before the options menu exists; onCreateOptionsMenu
	 * replays it once refreshItem is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; when false, onCreateOptionsMenu removes the
	 * item and refreshItem stays null.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	boolean showingTrackInfo;
	/**
	 * When true, the first track is played as soon as both the playlist and the service are
	 * available. setupAdapter and onServiceConnected both clear it after acting, so it fires at
	 * most once.
	 */
	private boolean startPlayPending;
	private boolean retainingInstance;

	/**
	 * -1 means no sound request is pending. These two remember the request across the permission
	 * rationale dialog, the system settings screen and the permission callback, and every exit
	 * path resets both to -1.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * Tint colors that applyThemeColors recomputes from the toolbar theme; primaryColor tints the
	 * control icons and the title and time text.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;

	/**
	 * bindRequested is set when bindService is called, audioBoundFlag only once the connection
	 * arrives. onStop unbinds when either is set, so a bind still waiting to connect is also
	 * released.
	 */
	private boolean audioBoundFlag = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both adding an entry in onCreateTrackContextMenu and acting on it in
	 * onContextItemSelected; with these initial values, share is the only sound-or-share entry
	 * offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Flipped on every blink tick; starting false means the first tick hides the time and the
	 * second shows it again.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created with the activity on the UI thread, so posted runnables run there. setTrackInfo and
	 * the error paths post dialog work through it.
	 */
	private final Handler handler = new Handler();

	private int lastRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" launch extra, or -1 for none. Whichever of setupAdapter
	 * or onServiceConnected first sees both the playlist and the service consumes it and resets it
	 * to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Both views are looked up lazily. trackTitleView is cleared in playTrack and onStop, and
	 * refreshPlaybackState only writes the now-playing title while it is null, which forces a
	 * fresh title after those calls.
	 */
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private static AndromoActivity.AccessChecker adHelper = new AndromoActivity.AccessChecker();
	private static boolean initialized = true;

	/**
	 * Receives the audio service once bound. It syncs the controls, shares or hands over the
	 * playlist, and performs any pending auto-play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder exposes the service through serviceRef; the null checks below cover a
			// reference that yields nothing.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

			audioBoundFlag = true;
			// Refreshes the buttons, time and title from the service at once, before the playlist
			// hand-off below.
			refreshPlaybackState();

			// If the player is paused on this playlist, make the time display blink.
			if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				startBlinking();
			}

			// Without a playlist there is nothing to share or auto-play yet; setupAdapter repeats
			// the auto-play step once the playlist arrives.
			if (playlist == null || audioService == null)
			{
				return; // playlist not expanded yet
			}

			// If the service holds no tracks, it gets this playlist. If it already holds a
			// matching playlist, this screen and the adapter adopt the service's instance, so both
			// work on one object. A different non-empty playlist in the service is left untouched.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
			}
			else if (playlist.matches(servicePlaylist))
			{
				playlist = servicePlaylist;
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// Auto-play runs only when the service is stopped, or is paused on another playlist.
			// For example, with AutoPlayTrack=2 and the service paused on a different list, track
			// 2 starts; paused on this list, nothing restarts. The pending value is dropped either
			// way.
			if (autoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
				startPlayPending = false;
			}
			else if (startPlayPending)
			{
				playTrack(0);
				startPlayPending = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			audioBoundFlag = false;
		}
	};

	/**
	 * Receives the cache service once bound, points it at the shared cache file, folds in this
	 * screen's cache file, then resyncs row states.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();

			cacheBound = true;

			// The file switch comes first, then this screen's own cache file is merged in by name
			// and deleted, and only then are the rows synced against the result.
			cacheService.switchFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache(CACHE_FILENAME);
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// Dropping the session with the connection means nothing keeps using a service that is
			// gone.
			cacheSession = null;
		}
	};

	/**
	 * A negative index means the click did not resolve to a row, so it is ignored.
	 */
	@Override
	public void onTrackClick(int index)
	{
		if (index < 0)
			return;

		playTrack(index);
		getAnalyticsEvent();
		getString(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
	}

	/**
	 * Applies the repeat mode to the service, the local playlist and the shared preferences under
	 * "REPEAT_MODE". commit writes synchronously. A toast is shown only for a non-empty message,
	 * so menu callers pass null to stay silent.
	 */
	private void setRepeatMode(final Playlist.RepeatMode mode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Applies the shuffle mode to the local playlist and to the service's playlist, which may be
	 * the same object, and stores it under "PLAYLIST_MODE". getPlaylistMode reads the mode back
	 * from these objects, not from the preferences.
	 */
	private void setPlaylistMode(final Playlist.ShuffleMode mode, String message)
	{
		if (playlist != null)
			playlist.shuffleMode = mode;
		Playlist servicePlaylist = audioService == null? null : audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = mode;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Does nothing unless the service holds this screen's playlist. A position of -1 means the
	 * service has none, so 0:00 is shown.
	 */
	private void refreshPlaybackState()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasTrack())
			{
				// The title is only rewritten while the view is not cached; playTrack clears the
				// cached view to force this step.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				String time;
				int pos = audioService.getPosition();
				if (pos != -1)
					time = TimeFormatter.format(pos);
				else
					time = "0:00";
				setTimeText(time);
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					// Removing before posting keeps repeated refreshes from starting a second
					// one-second update loop.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			// Runs even when the service has no track, so the buttons always match the service's
			// playing state.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save it to
	 * PLAYLIST_FILENAME. A fresh, empty expander playlist is registered as the manager's current
	 * one first; PLAYLIST_EXPANDED or ERROR later reaches PlaylistManagerReceiver, which stops the
	 * spinner started here.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608835115_05d5d161aa/radio_playlist_68";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		// Shuffle is carried over from the current playlist or service; repeat always restarts at
		// OFF.
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835115_05d5d161aa_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835115_05d5d161aa_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835115_05d5d161aa_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835115_05d5d161aa_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Each tick shows or hides the time according to blinkVisible and then flips it, so a paused
	 * player's time flashes on and off.
	 */
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
		@Override
		public void run()
		{
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility(blinkVisible? View.VISIBLE : View.INVISIBLE);
				blinkVisible = blinkVisible? false : true;
			}
		}
	});

	/**
	 * Shows the service position on the seek bar, when one was found, and on the time text. It
	 * re-posts itself one second later only while the service is playing, so the loop ends by
	 * itself on pause or stop. A position of -1 shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int pos = audioService.getPosition();
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setTimeText(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(pos);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					int pos = audioService.getPosition();
					if (pos != -1)
					{
						setTimeText(TimeFormatter.format(pos));
					}
					else
					{
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Used when the service is paused on this playlist; stopBlinking is called on every other
	 * state.
	 */
	private void startBlinking()
	{
		if (blinkHelper != null)
			blinkHelper.start();
	}

	private void stopBlinking()
	{
		// Visibility is restored because the blink may have stopped while the time was hidden.
		if (blinkHelper != null && timeCurrentView != null)
		{
			blinkHelper.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is looked up lazily here, and onStop clears it again.
	 */
	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/**
	 * Looks the view up on first use; when the layout has no time view, this does nothing.
	 */
	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	private static String getAnalyticsEvent()
	{
		return "Radio".toLowerCase() + "_event"; // NON-NLS
	}

	/**
	 * Builds the "listening to" text. Example: title "Song", artist "A", album "B", year "1990"
	 * gives "Song (A, B, 1990)"; album and year only give "Song (B, 1990)"; year only gives "Song
	 * (1990)". With no title the URI is used, and isRemote appends " " plus the URI. A null item,
	 * or one with neither title nor URI, yields "" instead of the template.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String label = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = title + " (";
					if (hasArtist)
					{
						details += artist;
						if (hasAlbum)
							details += ", " + album;
						if (hasYear)
							details += ", " + year;
					}
					else if (!hasAlbum)
					{
						if (hasYear)
							details += year;
					}
					else
					{
						details += album;
						if (hasYear)
							details += ", " + year;
					}
					title = details + ")";
				}
				// For a remote item the URI follows the label. For example, title "Song" with
				// artist "A" and URI u gives "Song (A) u".
				label = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
			}
			else
			{
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
					label = item.uri;
			}
		}
		return label.length() > 0 ? getString(R.string.listening_to, label) : "";
	}

	/**
	 * Remembers the request, then sets the sound immediately when storage access is already
	 * granted. Otherwise it asks for access, with the sound group as the request code, after a
	 * rationale dialog when the system wants one. The answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void handleSetSoundRequest(int type, int index)
	{
		pendingPermissionType = type;
		pendingTrackIndex = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user
				String message = getString(R.string.file_save_permission_request);
				showOptionsDialog(message,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// pendingPermissionType equals the type stored above, so
										// the callback can tell which sound to set.
										ActivityCompat.requestPermissions(Shoutcastradio_1608835115_05d5d161aa.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingPermissionType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
							}
						});
			}
			else
			{
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		}
		else
		{
			// Permission has already been granted
			switch (type)
			{
				case GROUP_RINGTONE: setAsSound(index, RingtoneManager.TYPE_RINGTONE); break;
				case GROUP_NOTIFICATION_SOUND: setAsSound(index, RingtoneManager.TYPE_NOTIFICATION); break;
				case GROUP_ALARM_SOUND: setAsSound(index, RingtoneManager.TYPE_ALARM); break;
				default:
					break;
			}
			pendingPermissionType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * An empty grantResults means the request was cancelled, so nothing is set. The pending
	 * request is cleared for every code, including codes passed on to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults)
	{
		switch (requestCode)
		{
			// If request is cancelled, the result arrays are empty.
			case GROUP_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Creates the adapter on the first call, with this activity as context and both listeners, and
	 * later only swaps its playlist. It then restores the saved scroll, resyncs cache states and
	 * handles any pending auto-play.
	 */
	private void setupAdapter()
	{
		if (recyclerView == null)
		{
			return;
		}
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835115_05d5d161aa));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		restoreScrollPosition();
		syncCache();
		// Auto-play starts only when the service is stopped, or is paused on a different
		// playlist. A track already playing or paused from this playlist is not restarted. If the
		// service is not bound yet, the pending flags stay set for onServiceConnected.
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				if (!startPlayPending)
					return;
				// The user chose to simply open the player to the first track in the playlist.
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
			}
			startPlayPending = false;
		}
	}

	/**
	 * A named preferences file for the repeat and shuffle modes, separate from the
	 * activity-private file that getPreferences uses for the scroll position.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Selects the index, then asks the service to play it. The item comes from the adapter, so
	 * nothing is sent when the adapter is missing or has no item there. The play action goes
	 * through startService, which keeps the service running apart from the binding.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null?
			 adapter.getItem(index) : null;
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next refreshPlaybackState write the new
			// now-playing text.
			trackTitleView = null;
			// Binds with the same intent if no bind is in progress; the connection then refreshes
			// the controls. Otherwise the controls are refreshed now.
			if (!audioBoundFlag)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshPlaybackState();
		}
	}

	/**
	 * The playlist reaches the manager through setCurrentPlaylist, not the intent, so it is set
	 * before the save service is started.
	 */
	private void savePlaylist()
	{
		Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.class);
		i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Stores the first fully visible row, or 0 when there is none, for example an empty list. It
	 * also stores the playlist's playback state and current index. It is called from onPause and
	 * before a refresh.
	 */
	private void saveScrollPosition()
	{
		if (layoutManager == null)
			return;
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (index == RecyclerView.NO_POSITION)
			index = 0;
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		if (sharedPreferences == null)
			return;
		// Create an "editor" to edit these preferences.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null)
			return;
		editor.putInt("listIndex", index);
		if (playlist != null)
		{
			editor.putString("playerState", playlist.playbackState.name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}

		editor.commit();
	}

	private void restoreScrollPosition()
	{
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		if (sharedPreferences == null)
			return;
		// Missing key falls back to the top row.
		int index = sharedPreferences.getInt("listIndex", 0);
		if (layoutManager != null)
			layoutManager.scrollToPosition(index);
	}

	/**
	 * The max age goes in milliseconds. onCreate passes 86400000, that is 24 hours, or 0 when the
	 * track info dialog state is pending; the result returns as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.class);
		i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	private void playlistChangedInline(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				Playlist.prepare();
				// When the service holds another object than this.playlist that matches
				// newPlaylist, the service's current track is carried over. The service's index is
				// kept if it still points at the playing item; otherwise the item is searched,
				// then its URI. For example: index 4 still on item X gives 4; index -1 with X
				// found at 6 gives 6.
				if (!current.isEqualTo(playlist))
				{
					// A service playlist that does not match the new one returns here, so the
					// service keeps its own list.
					if (!current.matches(newPlaylist))
						return;
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.uri);
						}
						else
						{
							index = -1;
						}
					}
					// Stops -1 or an out-of-range index from being applied; the new playlist's own
					// index is then kept.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new playlist takes the service's playback state so rows draw the right
				// status.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * False without a bound cache service or a file name; otherwise checks the disk path that the
	 * cache service gives for the name. It is called from the background sync task.
	 */
	private boolean cachedFileExists(String fileName)
	{
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	private void syncCache()
	{
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheTask != null)
			cacheTask.cancel(true);
		cacheTask = new CacheSyncTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	/**
	 * True whenever the service holds a playlist matching this one, whatever its playback state;
	 * every receiver and control update is gated on it.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * From Android 6.0 the user must grant write-settings access in system settings; older
	 * releases need no grant, so true is returned.
	 */
	private boolean canWriteSettings()
	{
		boolean result;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			result = Settings.System.canWrite(this);
		else
			result = true;
		return result;
	}

	/**
	 * Remembers the request and asks the user. OK opens the system write-settings screen for this
	 * package, and onActivityResult resumes the request if access was granted. Cancel or dismiss
	 * clears the pending values.
	 */
	private void requestWriteSettingsPermission(final int requestType, final int trackIndex)
	{
		pendingPermissionType = requestType;
		pendingTrackIndex = trackIndex;

		String message = getString(R.string.write_settings_permission_request);
		showOptionsDialog(message,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								Intent writeSettingsPermission = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
								writeSettingsPermission.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
								Shoutcastradio_1608835115_05d5d161aa.this.startActivityForResult(writeSettingsPermission, REQUEST_MANAGE_WRITE_SETTINGS);
							}
							break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so the initial id is never returned as is.
	 */
	private String getSoundTypeName(int type)
	{
		int id = R.string.alarm_sound;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE: id = R.string.ringtone; break;
			case RingtoneManager.TYPE_NOTIFICATION: id = R.string.notification_sound; break;
			case RingtoneManager.TYPE_ALARM: id = R.string.alarm_sound; break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(id);
	}

	/**
	 * Reports true when no telephony service is available, and false only when the phone type is
	 * PHONE_TYPE_NONE.
	 */
	private boolean isPhoneDevice()
	{
		boolean result = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null)
		{
			result = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Each check, in order, shows a long toast and stops: no mounted external storage, no
	 * playlist, invalid index, a live stream, or a ringtone on a device without phone radio. For
	 * example, a live stream as alarm gives unable_to_set_live_stream with the alarm name.
	 * Otherwise SetRingtoneService gets the item, folder and type.
	 */
	private void setAsSound(int index, int type)
	{
		if (!isExternalStorageMounted())
		{
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		if (item == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.type.isLive())
		{
			String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE)
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent setRingtone = new Intent(this, SetRingtoneService.class);
		setRingtone.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
		setRingtone.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		setRingtone.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
		startService(setRingtone);
	}

	/**
	 * The pending request survived the trip to the settings screen; both values must be set for
	 * the sound request to resume, which then checks storage access.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		switch (requestCode)
		{
			case REQUEST_MANAGE_WRITE_SETTINGS:
			{
				if (canWriteSettings())
				{
					if (pendingPermissionType != -1 && pendingTrackIndex != -1)
						handleSetSoundRequest(pendingPermissionType, pendingTrackIndex);
				}
				else
				{
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	/**
	 * Called with a fetched result, or with empty info for a known-bad stream. The fetch state is
	 * cleared at once so onSaveInstanceState no longer saves a finished fetch. The dialog work is
	 * posted to the handler so it runs on the UI thread.
	 */
	void setTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		trackInfoTask = null;
		pendingInfoItem = null;
		if (handler == null)
		{
			// Unable to do anything
			return;
		}

		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				removeDialog(DIALOG_GETTING_TRACK_INFO);

				String name;
				String shoutcastText;
				// The empty instance is compared by reference and marks "no stream data", which
				// keeps just the item title.
				if (info != null && info != ShoutcastInfo.empty())
				{
					String lb = System.getProperty("line.separator");

					// Example: item "Station" with song "Tune" gives "Station", two line breaks,
					// then "Tune"; an empty song title leaves just "Station".
					name = info.getSongTitle().length() > 0 ? item.title + lb + lb + info.getSongTitle() : item.title;
					// A non-zero status reads as online; the other lines format listener counts
					// and bitrate from the resource templates.
					shoutcastText = getString(
						info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
							+ lb +
						getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
							+ lb +
						getString(R.string.metadata_peak_listeners, info.peakListeners)
							+ lb +
						getString(R.string.metadata_max_listeners, info.maxListeners)
							+ lb +
						getString(R.string.metadata_bitrate, info.bitrate);
				}
				else
				{
					name = item.title;
					shoutcastText = "";
				}
				trackInfoTitle = name;
				trackInfoShoutcast = shoutcastText;
				// Artist, album and year are cleared, so onPrepareDialog hides those sections, and
				// the scroll restarts at the top.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(DIALOG_TRACK_INFO);
				hasNewHtml(item.uri);
			}
		});
	}

	/**
	 * True for a non-null URI that differs from the last bad one; while lastBadHtml is null, every
	 * non-null URI counts as new.
	 */
	private boolean hasNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * One listener serves OK and Cancel and switches on which button; null listeners give a plain
	 * dismissable message.
	 */
	private void showOptionsDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Exactly one of play and pause is visible; a service playing another playlist counts as not
	 * playing here, so play shows.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		isPlaying = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
	}

	@Override
	protected final String getActivityType()
	{
		return "Radio";
	}

	/**
	 * -1 leaves the control panel color as it is; the secondary color is then passed on and
	 * becomes the tint in applyThemeColors.
	 */
	@Override
	protected final void applyColors(int primaryColor, int secondaryColor)
	{
		if (primaryColor != -1)
		{
			toolbarColor = primaryColor;
			LinearLayout panel = (LinearLayout)findViewById(R.id.music_controls);
			if (panel != null)
				panel.setBackgroundColor(toolbarColor);
		}
		applyThemeColors(secondaryColor);
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected final boolean checkAccess()
	{
		return adHelper.isAllowed(this, "none");
	}

	@Override
	public final void refreshAds()
	{
		super.refreshAds();
		LinearLayout adView = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
		// Replaces the stub with the radio control layout. NO_ID lets the inflated view keep the
		// id from its own layout; when inflation yields no view, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
		}

		// The buttons live in the inflated controls, so they are looked up only after the stub is
		// replaced.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// The layout must contain this RecyclerView; later code uses it without a null check.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeId == -1)
			themeId = ThemeHelper.getThemeId(this);

		boolean trackInfoPending;
		// Restores dialog and menu state. A saved pendingInfoItem means a fetch was underway,
		// which counts as track info pending for the load age below.
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
			pendingInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingInfoItem != null)
				trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0); // must adjust after the dialog is showing.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			// Puts the saved status text back in the title view.
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			trackInfoPending = false;
		}
		Intent intent = getIntent();
		// Read only on a fresh launch, so a recreated activity does not auto-play a second time.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		startPlayPending = false;

		// While the manager is already loading or expanding, no new request is started; its
		// broadcast will deliver the playlist. Otherwise an expandable playlist is loaded from
		// file, and a plain one is built from the four resource arrays and shown at once.
		if (!Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835115_05d5d161aa_track_types, R.array.Shoutcastradio_1608835115_05d5d161aa_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A zero age is used while a track info dialog is showing or pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ?
					86400000L : 0L);
			}
			else
			{
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1608835115_05d5d161aa/radio_playlist_68";
				expander = expander.addTracks(this,
					R.array.Shoutcastradio_1608835115_05d5d161aa_track_files,
					R.array.Shoutcastradio_1608835115_05d5d161aa_track_titles,
					R.array.Shoutcastradio_1608835115_05d5d161aa_track_descriptions,
					R.array.Shoutcastradio_1608835115_05d5d161aa_track_types);
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				expander.shuffleMode = getPlaylistMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();
				setupAdapter();
			}
		}
		else
		{
			// On a fresh launch the flags are computed; on recreation they came from the bundle.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835115_05d5d161aa_track_types, R.array.Shoutcastradio_1608835115_05d5d161aa_track_files);
			// A running expansion keeps its spinner across recreation.
			if (Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.isExpanding(this))
				startRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adView = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adView);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}

		// -1 takes the tint from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Cancels any info fetch and drops the service reference; bindings and receivers were already
	 * released in onStop.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		stopBlinking();

		super.onDestroy();
	}

	/**
	 * Reuses one Toast, so a quick run of messages replaces the text instead of queueing several
	 * toasts.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Takes the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		Playlist.ShuffleMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise records the request
	 * for onCreateOptionsMenu to replay.
	 */
	private void startRefreshProgress()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	private void stopRefreshProgress()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		// Cleared even without a menu item, so a late menu does not start a spinner after the work
		// ended.
		startProgressWhenReady = false;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The scroll position is saved on every pause, so setupAdapter can restore it later.
		saveScrollPosition();
		retainingInstance = false;
	}

	/**
	 * Only an expandable playlist is refreshed. EXPANDED status makes the manager expand it again;
	 * SAVED reloads the file with a 24-hour age; any other status changes nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The dialog scroll offset is captured only while the dialog is showing; otherwise the key is
	 * absent and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
		if (pendingInfoItem != null)
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingInfoItem);
		savedInstanceState.putString(LAST_BAD_HTML, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				trackInfoScrollY = v.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_ACTION_READY, startProgressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Fills the info dialog from the trackInfo fields. Each of five sections is visible with its
	 * text when its field is non-empty; otherwise its heading, rule and text are gone. For the
	 * progress dialog, this step starts the fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					// An empty title falls back to the track_has_no_title text.
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumView != null)
						albumView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearView != null)
						yearView.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastView != null)
						shoutcastView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posted so the scroll runs after the new text has been laid out,
						// restoring the offset saved across recreation.
						if (scrollView != null)
							scrollView.post(new Runnable() {
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Without an item there is nothing to fetch, so an error message is posted instead.
			AudioItem item = pendingInfoItem;
			if (item == null)
			{
				if (handler != null)
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							showOptionsDialog(getString(R.string.error_getting_track_info), null, null);
						}
					});
				return;
			}
			// Live streams fetch stream info by URI, unless the URI equals lastBadHtml, in which
			// case the dialog opens at once with empty stream data.
			if (item.type.isLive())
			{
				String uri = item.uri;
				if (hasNewHtml(uri))
				{
					pendingInfoItem = item;
					StreamUpdateListener listener = new StreamUpdateListener(this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(uri);
				}
				else
				{
					setTrackInfo(item, ShoutcastInfo.empty());
				}
			}
			else
			{
				// Non-live items read their tags either from the app's assets or from the remote
				// URI; the listener hands the result to setTrackInfo.
				pendingInfoItem = item;
				TrackUpdateListener listener = new TrackUpdateListener(this, item);
				if (item.isAsset())
				{
					AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
					trackInfoTask = assetInfoTask;
					try
					{
						String uri = item.uri;
						String folder = (playlist != null) ? playlist.folder : null;
						// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; a null or
						// empty folder opens the URI as is.
						String file = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						AssetFileDescriptor fd = getAssets().openFd(file);
						assetInfoTask.execute(fd);
					}
					catch (IOException e)
					{
						// On open failure, the fetch state is cleared and, on the UI thread, the
						// progress dialog is removed and an error is shown.
						e.printStackTrace();
						trackInfoTask = null;
						pendingInfoItem = null;
						if (handler != null)
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									showOptionsDialog(getString(R.string.error_getting_track_info, ""), null, null);
								}
							});
					}
				}
				else
				{
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(item.uri);
				}
			}
		}
	}

	/**
	 * Builds the two dialogs. The info dialog's inflated view is kept in trackInfoView, which
	 * onPrepareDialog fills and onSaveInstanceState reads for the scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = (new android.support.v7.app.AlertDialog.Builder(this))
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Closing the dialog either way clears the flag, so its state is no
							// longer saved or restored.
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

			case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog dlg = new ProgressDialog(this);
				dialog = dlg;
				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the progress dialog stops the fetch and drops the cached
						// dialog, so the next request builds a fresh one.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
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

	/**
	 * A color of -1 takes the primary color from the toolbar theme, when set; otherwise the given
	 * color is used. The secondary color is the theme's accent against that primary, or the
	 * primary itself without a theme. Only primaryColor tints the views.
	 */
	private void applyThemeColors(int color)
	{
		if (color == -1)
		{
			int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (theme != 0)
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
		}
		else
		{
			primaryColor = color;
		}
		secondaryColor = primaryColor;
		int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (theme != 0)
			secondaryColor = ThemeUtils.getAccentColor(
				ThemeUtils.getThemedContext(this, theme),
				primaryColor);

		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setTextColor(primaryColor);
		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(primaryColor);
		ImageView stop = (ImageView)findViewById(R.id.stop);
		if (stop != null)
			stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * The text is stored even without a view, so onSaveInstanceState keeps it for recreation.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Share is shown as an always-visible action with its icon, or removed. Refresh is kept only
	 * when needRefreshAction is set, and any spinner request recorded earlier is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles options items; items left unhandled go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				// There is no current track here.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
			{
				saveScrollPosition();
				expandPlaylist();

				getAnalyticsEvent();
				getString(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
				handled = true;
				break;
			}

			case R.id.share:
			{
				// The share text is built in order: the service's now-playing text, unless it is
				// the no_track text, plus the URI of a remote current item; otherwise the
				// playlist's current track label; otherwise the app name. Example: now playing
				// "Tune" from remote URI u gives the listening_to text for "Tune", then " u".
				String message = "";
				if (audioService != null && audioService.hasTrack())
				{
					String s = audioService.getNowPlayingText();
					if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track)))
						message = getString(R.string.listening_to, s);

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote())
					{
						if (message.length() > 0)
							message += " ";
						message += currentItem.uri;
					}

				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
					message = buildTrackLabel(playlist.getCurrentItem());

				if (message.length() == 0)
					message = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));

				// Send intent to select what app to use to share.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");// Specify the type of data you want to share
				sendIntent.putExtra(Intent.EXTRA_TEXT, message); // Share a text
				startActivity(sendIntent);

				handled = true;
				break;
			}

			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}

			// The shuffle items leave handled false, so the superclass also receives them.
			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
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
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Each entry carries the row position as its item id and the action as its group. Ringtone is
	 * only offered on a device with phone radio.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		if (playlist == null || !playlist.isValidIndex(position))
			return;
		AudioItem item = playlist.getItem(position);
		if (item != null)
		{
			menu.setHeaderTitle(item.title);
			menu.add(GROUP_SONG_INFO, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneAllowed && isPhoneDevice())
		{
			menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed)
		{
			menu.add(GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed)
		{
			menu.add(GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed)
			menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Each context item carries the track position as its item id and the action as its group id,
	 * both set in onCreateTrackContextMenu. An id of -1 is not a track row, so it goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position = item.getItemId();

		if (position == -1)
			return super.onContextItemSelected(item);

		switch (item.getGroupId())
		{
			// Storing the item before showDialog lets onPrepareDialog find it and start the fetch.
			case GROUP_SONG_INFO:
			{
				if (playlist == null)
					break;
				AudioItem trackItem = playlist.getItem(position);
				if (trackItem != null)
				{
					pendingInfoItem = trackItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
				break;
			}

			// Each sound request first needs write-settings access, then storage access in
			// handleSetSoundRequest; a disabled group is ignored.
			case GROUP_RINGTONE:
				if (ringtoneAllowed)
				{
					if (canWriteSettings())
						handleSetSoundRequest(GROUP_RINGTONE, position);
					else
						requestWriteSettingsPermission(GROUP_RINGTONE, position);
				}
				break;
			case GROUP_NOTIFICATION_SOUND:
				if (notificationAllowed)
				{
					if (canWriteSettings())
						handleSetSoundRequest(GROUP_NOTIFICATION_SOUND, position);
					else
						requestWriteSettingsPermission(GROUP_NOTIFICATION_SOUND, position);
				}
				break;
			case GROUP_ALARM_SOUND:
				if (alarmAllowed)
				{
					if (canWriteSettings())
						handleSetSoundRequest(GROUP_ALARM_SOUND, position);
					else
						requestWriteSettingsPermission(GROUP_ALARM_SOUND, position);
				}
				break;

			case GROUP_SHARE:
			{
				if (shareAllowed)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem currentItem = playlist.getItem(position);
						if (currentItem != null)
						{
							String message = buildTrackLabel(currentItem);
							if (message.length() == 0)
								message = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));

							// Send intent to select what app to use to share.
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");// Specify the type of data you want to share
							intent.putExtra(Intent.EXTRA_TEXT, message); // Share a text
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
						startActivity(intent);
				}
				break;
			}

			// Live and non-downloadable items are skipped. Without a bound cache service, the
			// service is started with a DOWNLOAD intent; otherwise it is called directly.
			case GROUP_DOWNLOAD_FILE:
			{
				if (playlist == null)
					break;
				AudioItem currentItem = playlist.getItem(position);
				if (currentItem != null && currentItem.isDownloadable() && !currentItem.type.isLive())
				{
					if (cacheService == null)
					{
						Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", currentItem.uri);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
						startService(intent);
					}
					else
						cacheService.download(currentItem.uri);
				}
			}
			break;

			// Builds a PendingIntent that plays this position through AudioService once the
			// download finishes. It carries the playlist id, the manager's action prefix, the
			// title, and a second PendingIntent that reloads the playlist file. Each PendingIntent
			// gets its own request code from RequestCodes.next().
			case GROUP_DOWNLOAD_AND_PLAY:
			{
				if (playlist == null)
					break;
				AudioItem currentItem = playlist.getItem(position);
				if (currentItem != null && currentItem.isDownloadable() && !currentItem.type.isLive())
				{
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = currentItem.title;
					Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null)
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty())
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
					Intent loadIntent = Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent playIntent = PendingIntent.getService(this, requestCode, intent,
							0);
					if (playIntent == null)
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The bound cache service queues the download with the play intent;
						// otherwise the service is started with AUTOPLAY and the same intent as
						// extras.
						if (cacheService != null)
						{
							cacheService.enqueueDownload(currentItem.uri, false, true, playIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", currentItem.uri);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playIntent);
							startService(downloadIntent);
						}
						getAnalyticsEvent();
						getString(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
					}
				}
			}
			break;

			case GROUP_PLAY: // fall through
			case GROUP_PLAY_NEXT:
				playTrack(position);

				getAnalyticsEvent();
				getString(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
				break;

			// Pause and stop act only when the service holds this playlist and the position can
			// play.
			case GROUP_PAUSE:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case GROUP_STOP:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			// Rewinds the service when it holds this playlist, and resets the cached progress for
			// the row's URI to 0 when the cache service is bound; the list redraws only if one of
			// these happened.
			case GROUP_RESTART:
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null)
							cacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}
					if (changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case GROUP_DELETE_DOWNLOADED:
			{
				if (playlist == null)
					break;
				AudioItem currentItem = playlist.getItem(position);
				if (currentItem != null)
				{
					if (cacheService == null)
					{
						Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", currentItem.uri);
						startService(intent);
					}
					else
						cacheService.deleteCachedFile(currentItem.uri);
				}
			}
			break;

			// Cancelling requires a bound cache service; without one, nothing is sent.
			case GROUP_CANCEL_DOWNLOAD:
			{
				if (playlist == null || cacheService == null)
					break;
				AudioItem currentItem = playlist.getItem(position);
				if (currentItem != null)
					cacheService.cancelDownload(currentItem.uri);
			}
			break;

			default:
				return super.onContextItemSelected(item);

		}
		return true;
	}

	/**
	 * Binds the audio service with a START intent once, since bindRequested blocks a second bind
	 * before the first connects. The cache service is bound in the same way. The three receivers
	 * are registered with the local broadcast manager, so only in-app broadcasts arrive. Each is
	 * created once here and cleared in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!audioBoundFlag && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound)
		{
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		// Brings the controls up to date in case the service changed state while the activity was
		// stopped.
		refreshPlaybackState();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy, cancels the cache sync, unbinds
	 * both services, unregisters the receivers and stops the progress loop.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (audioBoundFlag || bindRequested)
		{
			unbindService(audioConnection);
			audioBoundFlag = false;
			bindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (timeCurrentView != null)
			timeCurrentView.removeCallbacks(progressUpdater);
		// Clearing the cached views makes the next start look them up again and rewrite the title.
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	@Override
	public void onClick(View v)
	{
		if (v == null)
			return;
		int resId = v.getId();
		if (resId == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
				// Plays the playlist's current index, or 0 when there is no playlist.
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent);

				getAnalyticsEvent();
				getString(R.string.Shoutcastradio_1608835115_05d5d161aa_activity_title);
			}
		}
		else if (resId == R.id.pause)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
				startService(intent);
			}
		}
		else if (resId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
				startService(intent);
			}
		}
		else if (resId == R.id.prev)
		{
			// With the service on this playlist, previous and next go to the service. Otherwise
			// only the local current index moves and the list redraws, so the next play starts
			// there.
			if (isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(Shoutcastradio_1608835115_05d5d161aa.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (resId == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, Shoutcastradio_1608835115_05d5d161aa.this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(Shoutcastradio_1608835115_05d5d161aa.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (resId == R.id.indicator_shuffle)
		{
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (resId == R.id.indicator_repeat)
		{
			// Each press cycles OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF, with a
			// toast naming the new mode.
			Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (mode)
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
	 * Registered in onStart for the ringtone-set and error broadcasts of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent serviceIntent)
		{
			String action = serviceIntent.getAction();
			if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Handles playlist manager results. LOADED installs the playlist and saves it back. NOT_LOADED
	 * starts an expansion. EXPANDED installs the expanded playlist and stops the spinner. An ERROR
	 * with status ERROR_EXPANDING also stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the playlist is replaced, so it compares against the old one:
				// true when the service has no playlist or holds one matching the old list.
				boolean playerHasPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					// The loaded playlist always starts with repeat OFF and keeps the current
					// shuffle mode.
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					playlistChangedInline(playlist);
					setupAdapter();
					savePlaylist();

					if (playerHasPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlaybackState();
					if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
					{
						startBlinking();
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean playerHasPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608835115_05d5d161aa_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					playlistChangedInline(playlist);
					setupAdapter();

					if (playerHasPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshProgress();
			}
			else if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835115_05d5d161aa.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws for a status name that PlaylistStatus does not define.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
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
		}
	}

	/**
	 * Mirrors service broadcasts onto the controls, and ignores every broadcast unless the service
	 * holds this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlayingThisPlaylist())
				return;
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws when the state extra is missing or unknown. Preparing and
				// Playing show pause and stop the blink. Stopped resets progress, shows play and
				// blanks the title. Paused shows play and starts the blink.
				switch (AudioService.PlaybackState.valueOf(state))
				{
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopBlinking();
						// After a stop the title is cleared, unless it already shows the no_track
						// text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Playing:
						refreshPlaybackState();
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
				// The list is redrawn after every state change so row status icons follow the
				// player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar, when found, also takes the position; the time text is updated
				// either way.
				if (seekBar != null)
				{
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
					return;
				}
				int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
				setTimeText(TimeFormatter.format(position));
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no_track text. A non-empty text is blanked while the
				// service is stopped and the title is not the no_track text.
				if (text != null && text.length() != 0)
				{
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track)))
					{
						text = "";
					}
				}
				else
				{
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
				return;
			}
			if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
					&& "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Background pass over the playlist that reconciles each downloaded row's cache flags with
	 * whether caching is on and its file exists. It also gives the service's current row a
	 * PLAYING, STREAMING or PAUSED state. It returns whether anything changed, and onPostExecute
	 * then redraws the list. It reads the activity's fields from the background thread.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1608835115_05d5d161aa activity;

		@Override
		protected Object doInBackground(Object[] parameters)
		{
			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;
			boolean changed = false;
			if (playlist != null && activity.cacheService != null)
			{
				boolean keepCache = CachePreferences.isCacheEnabled();
				boolean loadAtOnce = CachePreferences.isAutoDownloadEnabled();

				if (audioService != null)
				{
					boolean thisPlaylist = playlist.matches(audioService.getPlaylist());
					// When the service plays another playlist, thisItem is never used alone: every
					// use pairs it with thisPlaylist.
					AudioItem currentTrack = thisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem playlistItem = playlist.getItem(i);
						if (playlistItem == null)
							continue;
						String uri = playlistItem.uri;
						boolean thisItem = playlistItem.isSameAs(currentTrack);
						if (activity.cacheService.isDownloaded(uri))
						{
							CacheItem item = activity.cacheService.getItem(uri);
							// A pinned row is unpinned unless caching is on and its file exists.
							// An unpinned DOWNLOADED row is pinned in that case, and otherwise
							// reset to NONE. Example: caching off, pinned row with its file
							// present: this pass unpins it, and a later pass finds it DOWNLOADED
							// and sets NONE.
							if (item.pinned)
							{
								if (!(keepCache && activity.cachedFileExists(item.fileName)))
								{
									activity.cacheService.setItemFlag(uri, false); // back to downloaded
									changed = true;
								}
							}
							else if (item.state == CacheItem.CacheState.DOWNLOADED)
							{
								if (keepCache && activity.cachedFileExists(item.fileName))
								{
									activity.cacheService.setItemFlag(uri, true); // keep it.
								}
								else
								{
									activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
							// state is the value read before the updates above, so the checks
							// below use that snapshot.
							CacheItem.CacheState state = item.state;
							// With auto-download on, queued rows start downloading, unless they
							// are live or not downloadable.
							if (loadAtOnce && state == CacheItem.CacheState.QUEUED)
							{
								if (playlistItem.isDownloadable() && !playlistItem.type.isLive())
									activity.cacheService.download(playlistItem.uri);
							}
							else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
									&& (!thisPlaylist || !thisItem))
							{
								activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}

						// The current row's state follows the service: STREAMING or PLAYING while
						// playing, PAUSED while paused, unchanged otherwise.
						if (thisPlaylist && thisItem)
						{
							if (audioService.isPlaying())
							{
								activity.cacheService.setItemStatus(uri, audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
								changed = true;
							}
							else if (audioService.isPaused())
							{
								activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without a service, only the pin flags are reconciled; every downloaded row
					// that reaches the end of an iteration counts as a change.
					int count = playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem playlistItem = playlist.getItem(i);
						if (playlistItem == null)
							continue;
						String uri = playlistItem.uri;
						if (!activity.cacheService.isDownloaded(uri))
							continue;
						CacheItem item = activity.cacheService.getItem(uri);
						if (item.pinned)
						{
							if (keepCache && activity.cachedFileExists(item.fileName))
								continue;
							activity.cacheService.setItemFlag(uri, false); // back to downloaded
						}
						else
						{
							if (item.state != CacheItem.CacheState.DOWNLOADED)
								continue;
							if (keepCache && activity.cachedFileExists(item.fileName))
							{
								activity.cacheService.setItemFlag(uri, true); // keep it.
							}
							else
							{
								activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
							}
						}
						changed = true;
					}
				}
			}
			return changed;
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The result is the Boolean from doInBackground; a cancelled task or a missing list
			// view skips the repaint.
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed && activity.recyclerView != null)
			{
				// Forces the list to repaint items based on the cache item data.
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

	}
}
