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

/**
 * The activity is its own click listener for the player buttons and its own track click and track
 * menu listener; refreshTrackList passes this as all three to the PlaylistAdapter it creates.
 */
public class Shoutcastradio_1608837459_29d5af11f4 extends AndromoActivity implements
    View.OnClickListener, PlaylistAdapter.TrackClickListener,
    PlaylistAdapter.TrackMenuListener {

  private static boolean enabled = true;
  /**
   * Static, so all instances share one checker; checkAccess asks it whether this screen may open,
   * passing "none" as the second argument.
   */
  private static AccessChecker adController = new AccessChecker();
  /**
   * Set by applyColors only when it receives a controls color other than -1, then painted onto the
   * music_controls layout.
   */
  private int backgroundColor;
  /**
   * -1 means not resolved yet; onCreate fills it from ThemeHelper.getThemeId, and both share paths
   * pass it to ThemeHelper.getAppName for the fallback "listening to" text.
   */
  int labelResId = -1;
  /**
   * Mirrors the last text given to setTrackTitle, even when the title view is missing. It is saved
   * in the instance state and compared with the no_track string to decide whether the title should
   * be cleared on stop.
   */
  private String statusText;

  /**
   * Null until playbackConnection connects. onStop unbinds without clearing it, and only onDestroy
   * sets it back to null.
   */
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  /**
   * The three receivers are created and registered with the local broadcast manager in onStart,
   * then unregistered and nulled in onStop; the null check in onStart stops a second registration.
   */
  private AudioServiceReceiver audioReceiver;
  private boolean cacheBound;
  private PlaylistManagerReceiver playlistReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * At most one sync task is live: syncCache cancels the previous one before starting a new one,
   * and onStop cancels and drops it.
   */
  private CacheSyncTask syncTask;
  /**
   * The activity's own playlist. onServiceConnected replaces it with the service's instance when
   * the two match, and the playlist manager broadcasts replace it with a freshly loaded or
   * expanded one.
   */
  private Playlist playlist;
  protected RecyclerView recyclerView;
  /**
   * The inflated track info layout, kept so onPrepareDialog can fill it and onSaveInstanceState
   * can read its scroll position.
   */
  private View trackInfoView;
  /**
   * The text shown by the track info dialog. setTrackInfo fills these fields, and
   * onSaveInstanceState and onCreate carry them across recreation so a dialog that was open can be
   * shown again with the same contents.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Set when the refresh spinner is requested before the options menu exists; onCreateOptionsMenu
   * then starts the spinner once refreshMenuItem is known.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for playlists that
   * the manager can expand.
   */
  private boolean needRefreshAction;
  /**
   * True from the moment a track info dialog is posted until its OK button or cancel clears it; it
   * is saved so the dialog contents survive recreation.
   */
  boolean showingTrackInfo;
  private MenuItem refreshMenuItem;
  protected LinearLayoutManager layoutManager;
  /**
   * The item whose info is being fetched. It is saved as a Parcelable, so after recreation a
   * non-null value tells onCreate that a lookup was in progress.
   */
  AudioItem pendingItem;
  /**
   * The running info task. Cancelling the progress dialog or destroying the activity cancels it;
   * showTrackInfo clears it when a result arrives.
   */
  TrackInfoTask pendingLoader;
  private CacheSession cacheSession;
  /**
   * Holds the URI of the last stream whose lookup gave no info or reported error code -1 or -3;
   * onPrepareDialog skips a new lookup for that same URI. It is volatile because the listener
   * callbacks that write it are not guaranteed to run on the thread that reads it.
   */
  volatile String lastBadHtml;
  private boolean playlistExpandable;
  private boolean autoPlayPending;
  private boolean retaining;
  private SeekBar seekBar;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private TextView currentTimeView;

  /**
   * -1 means no pending request. These two carry a sound request (its request code and track
   * index) across the rationale dialog, the system permission prompt and the write-settings
   * screen.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  /**
   * The same values 1, 2 and 3 are also used as the context menu group ids for ringtone,
   * notification sound and alarm sound, and onRequestPermissionsResult switches on them.
   */
  private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RINGTONE = 1;
  private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_NOTIFICATION_SOUND = 2;
  private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_ALARM_SOUND = 3;
  /**
   * Request code for the system write-settings screen; onActivityResult matches on it.
   */
  private static final int REQUEST_WRITE_SETTINGS = 50;

  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * Both colors are replaced by applyThemeColors, which onCreate calls with -1.
   */
  private int tintColor = -1 & 0xdfffffff;
  private int accentColor = 0xdfffffff & 0xdfffffff;

  /**
   * serviceBound is true only while connected. bindRequested is set as soon as bindService is
   * called, so onStart does not bind twice before the connection arrives, and onStop unbinds if
   * either flag is set.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareMenuVisible = true;
  private boolean timeVisible = false;
  /**
   * Ids for the legacy showDialog, onCreateDialog and onPrepareDialog path.
   */
  private static final int TRACK_INFO_DIALOG = 2;
  private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

  /**
   * Built when the activity is constructed, so it posts to that thread's looper; info results use
   * it to change dialogs after the current callback returns.
   */
  private final Handler handler = new Handler();

  private int screenRotation = -1;
  /**
   * Track index from the launching intent, read only on a fresh start; -1 means none. It is used
   * once, when the service connects or the track list refreshes, and is then reset to -1.
   */
  private int autoPlayTrack = -1;

  // Constants
  private static final String EXTRA_LIST_INDEX = "listIndex";
  /**
   * Keys for the saved instance state bundle and the per-activity preferences.
   */
  private static final String EXTRA_PLAYER_STATE = "playerState";
  private static final String EXTRA_CURRENT_TRACK = "currentTrack";
  private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String EXTRA_BAD_HTML = "LastBad7Html";
  private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String EXTRA_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String EXTRA_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
  private static final String EXTRA_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String EXTRA_STATUS_TEXT = "StatusText";
  private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  /**
   * Read from the launching intent rather than from saved state.
   */
  private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
  private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
  private static final String EXTRA_REPEAT_MODE = "REPEAT_MODE";
  private static final String EXTRA_PLAYLIST_MODE = "PLAYLIST_MODE";
  /**
   * Named preferences file that holds the repeat and shuffle mode names, kept apart from the
   * per-activity preferences used for the scroll position.
   */
  private static final String PLAYER_PREFERENCES_FILENAME = "com.solromex.bible.louis.segond1910.AudioActivity";
  /**
   * File name handed to the playlist manager for load, save and expand, so all three act on the
   * same stored playlist.
   */
  private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608837459_29d5af11f4_playlist.json";
  /**
   * Used as the expander's name when building the playlist.
   */
  private static final String BASE_FOLDER = "Shoutcastradio_1608837459_29d5af11f4/radio_playlist_117";
  /**
   * 86,400,000 ms is 24 hours. loadPlaylist passes it as the maximum age; onCreate passes 0
   * instead while a track info dialog is shown or pending.
   */
  private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

  private ServiceConnection playbackConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder is cast to ServiceBinder, and its serviceRef yields the service instance; the
      // null checks below and in refreshPlaybackControls allow for that value being null.
      audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
      serviceBound = true;
      refreshPlaybackControls();

      // onStop stops the blinking, so it resumes here if the service is paused on this playlist.
      if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
        startBlinking();
      }

      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();

        // If the service already holds a non-empty playlist that matches this one, its instance is
        // adopted, so the current index and playback state come from the service, and the adapter
        // is pointed at it too. A service holding some other playlist is left untouched.
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.matches(servicePlaylist)) {
            playlist = servicePlaylist;

            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          // With no playlist, or an empty one, in the service, this activity's playlist is handed
          // over without starting playback.
          audioService.setPlaylist(playlist);

          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }

        // Autoplay starts only when the service is stopped, or when it is paused on a different
        // playlist. For example, launched with autoPlayTrack 2 while the service is already
        // playing, nothing restarts, but the index is still cleared so it cannot fire later.
        if (autoPlayTrack >= 0) {
          boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
          if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
            playTrack(autoPlayTrack);
          }

          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          playTrack(0);

          autoPlayPending = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference, and bindRequested is left
      // for onStop.
      serviceBound = false;
    }
  };

  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Same binder pattern as the playback connection.
      audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
      cacheBound = true;
      // The service is switched to the shared cache file before this screen's own cache file is
      // merged into it and deleted. syncCache runs last so that CacheSyncTask finds
      // audioCacheService set; without it the task changes nothing.
      audioCacheService.switchFile("audio_cache.dat");
      audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837459_29d5af11f4_cache.dat");
      syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      // Clearing cacheSession drops any session tied to the lost cache service.
      cacheSession = null;
    }
  };

  // Blinks the elapsed time while playback is paused.
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    @Override
    public final void run() {
      // Each tick flips the view. With timeVisible false the view becomes invisible and the flag
      // turns true, so the next tick shows it again; stopBlinking forces it back to visible.
      if (currentTimeView != null) {
        currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
        timeVisible = !timeVisible;
      }
    }
  });

  private Runnable progressUpdater = new Runnable() {
    @Override
    public final void run() {
      // Reads the service position each run; -1 means there is no position, which sets the bar to
      // -1 and the text to "0:00".
      if (audioService != null) {
        if (seekBar != null) {
          int playPos = audioService.getPosition();

          if (playPos != -1) {
            seekBar.setProgress(playPos);
            setTimeText(TimeFormatter.format(playPos));
          } else {
            seekBar.setProgress(playPos);
            setTimeText("0:00");
          }

          // The updater reposts itself every 1000 ms only while the service reports playing, so it
          // stops on its own after pause or stop. With a seek bar it posts on the bar, otherwise
          // on the time view.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          int playPos = audioService.getPosition();

          if (playPos != -1) {
            setTimeText(TimeFormatter.format(playPos));
          } else {
            setTimeText("0:00");
          }

          if (audioService.isPlaying()) {
            currentTimeView.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

  private void refreshPlaybackControls() {
    // Does nothing unless the service is on this playlist, so controls for another screen's
    // playback are never shown here.
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.hasTrack()) {
        // trackTitleView is nulled by playTrack and onStop, so the title is rewritten only after a
        // new track starts or the activity comes back; setTrackTitle looks the view up again.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }

        int playPos = audioService.getPosition();

        if (playPos != -1) {
          setTimeText(TimeFormatter.format(playPos));
        } else {
          setTimeText("0:00");
        }

        // The updater is started only while playing, and it reposts itself every 1000 ms until
        // playback stops. A running updater is removed first, so only one runs.
        if (audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.removeCallbacks(progressUpdater);
          currentTimeView.postDelayed(progressUpdater, 1000);
        }
      } else {
        setTimeText("0:00");
      }

      // The button state is refreshed even when the service has no track, so a stopped player
      // shows play.
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  private void savePlaylist() {
    // The playlist reaches the manager through its static setCurrentPlaylist, set before the SAVE
    // intent starts; the intent itself carries only the file name. Completion comes back as a
    // PLAYLIST_SAVED broadcast.
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.action.SAVE",
                               null, this, Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.class);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private String buildNowPlayingText(AudioItem item) {
    // Builds "title (artist, album, year)" with the empty parts left out, then adds the URI for
    // remote items. For example, title "Song", artist "A", no album and year "1999" give "Song (A,
    // 1999)", followed by " " and the URI if the item is remote. With no title, the URI alone is
    // used, and nothing is appended after it.
    String nowPlaying = "";

    if (item != null) {
      String itemName = item.title;

      if (itemName != null && itemName.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean haveArtist = (artist != null && artist.length() > 0);
        boolean haveAlbum = (album != null && album.length() > 0);
        boolean haveYear = (year != null && year.length() > 0);

        nowPlaying = itemName;

        // The parentheses are added only when at least one of artist, album or year is non-empty,
        // so a bare title stays bare.
        if (haveArtist || haveAlbum || haveYear) {
          nowPlaying += " (";

          if (haveArtist) {
            nowPlaying += artist;

            if (haveAlbum) {
              nowPlaying += ", " + album;
            }

            if (haveYear) {
              nowPlaying += ", " + year;
            }
          } else if (haveAlbum) {
            nowPlaying += album;

            if (haveYear) {
              nowPlaying += ", " + year;
            }
          } else if (haveYear) {
            nowPlaying += year;
          }

          nowPlaying += ")";
        }

        if (item.isRemote()) {
          if (nowPlaying.length() > 0) {
            nowPlaying += " ";
          }

          nowPlaying += item.uri;
        }
      } else {
        String fileName = item.uri;

        if (fileName != null && fileName.length() > 0) {
          nowPlaying = item.uri;
        }
      }
    }

    // A non-empty text is wrapped in the listening_to string; an empty one is returned as "".
    return (nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "");
  }

  private void loadPlaylist(long maxAge) {
    // Asks the manager to read the stored playlist, giving the maximum age in milliseconds. The
    // answer arrives as PLAYLIST_LOADED, which installs the playlist, or PLAYLIST_NOT_LOADED,
    // which triggers expandPlaylist.
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.action.LOAD",
                               null, this, Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.class);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
    // The pending fields are cleared at once, so a later cancel of the progress dialog finds no
    // loader to cancel. The dialog swap itself is posted to the handler, which runs it after the
    // current callback returns.
    pendingLoader = null;
    pendingItem = null;

    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(TRACK_INFO_PROGRESS_DIALOG);
          setTrackInfo(item, info, tags);
          // A new result always opens scrolled to the top; onPrepareDialog applies
          // trackInfoScrollY once layout is done.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(TRACK_INFO_DIALOG);
          isDifferentFromLastHtml(item.uri);
        }
      });
    }
  }

  /**
   * ShoutcastInfo.empty() is compared by identity, so only that shared instance counts as "no
   * info". Artist, album and year come from the file's tags; without tags they are cleared, which
   * keeps those sections hidden in the dialog.
   */
  private void setTrackInfo(AudioItem item, ShoutcastInfo info, TrackInfo tags) {
    String shoutcastText;

    if (info != null && info != ShoutcastInfo.empty()) {
      String lineSeparator = System.getProperty("line.separator");

      // When the server reports a song title, it goes under the item title after a blank line. For
      // example, "Live" and "Tune" give "Live", an empty line, then "Tune".
      trackInfoTitle = info.getSongTitle().length() > 0 ?
                       item.title + lineSeparator + lineSeparator + info.getSongTitle() :
                       item.title;
      // Five lines: online or offline (status 0 means offline), current and unique listeners, peak
      // listeners, maximum listeners, and bitrate, joined with the platform line separator and
      // with no trailing separator.
      shoutcastText = new StringBuilder()
        .append(getString(info.status != 0 ?
                          R.string.metadata_status_online :
                          R.string.metadata_status_offline)).append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners,
                          info.currentListeners,
                          info.uniqueListeners)).append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners,
                          info.peakListeners)).append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners,
                          info.maxListeners)).append(lineSeparator)
        .append(getString(R.string.metadata_bitrate,
                          info.bitrate)).toString();
    } else {
      trackInfoTitle = item.title;
      shoutcastText = "";
    }

    trackInfoShoutcast = shoutcastText;
    trackInfoArtist = tags != null ? tags.artist : "";
    trackInfoAlbum = tags != null ? tags.album : "";
    trackInfoYear = tags != null ? tags.year : "";
    // The description always comes from the playlist item, whatever the lookup returned.
    trackInfoDescription = item.description;
  }

  private void updatePlayPauseButtons(boolean playing) {
    // Play is hidden only when playback is running on this playlist, and pause always takes the
    // opposite visibility. For example, playing true while the service plays another playlist
    // leaves play visible and pause gone.
    int buttonVisibility = playing && isPlayingThisPlaylist() ? View.GONE : View.VISIBLE;

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null) {
      playButton.setVisibility(buttonVisibility);
    }

    buttonVisibility = buttonVisibility == View.GONE ? View.VISIBLE : View.GONE;

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      pauseButton.setVisibility(buttonVisibility);
    }
  }

  private boolean isCachedFileAvailable(String fileName) {
    // True only when the cache service is bound, the name is non-empty and the file at the cache
    // service's path for it exists on disk.
    return audioCacheService != null && fileName != null && fileName.length() > 0 &&
           new File(audioCacheService.getFilePath(fileName)).exists();
  }

  private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
    // The mode is applied to the service, the local playlist and the preferences file by enum
    // name; commit writes synchronously. A toast appears only for non-empty text, so the options
    // menu callers, which pass null, change the mode silently.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null) {
      playlist.repeatMode = mode;
    }

    SharedPreferences prefs = getPlayerPreferences();

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(EXTRA_REPEAT_MODE,
                       mode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  private void setPlaylistMode(Playlist.ShuffleMode mode, String toastText) {
    // Unlike repeat mode, the shuffle mode is written straight onto the service's playlist object
    // rather than through a service setter; it is then saved under its enum name.
    if (playlist != null) {
      playlist.shuffleMode = mode;
    }

    Playlist servicePlaylist;

    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }

    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
    }

    SharedPreferences prefs = getPlayerPreferences();

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(EXTRA_PLAYLIST_MODE,
                       mode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  private void syncServicePlaylist(Playlist newPlaylist) {
    // Reconciles a freshly loaded playlist with the service. If the service's playlist equals the
    // activity's current one, the index is left as it is; if it differs and does not match the new
    // one, the method returns before touching the service. Otherwise the new playlist takes the
    // service's selection and playback state, and is then set on the service.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();

      if (servicePlaylist != null) {
        // Runs before the comparisons below.
        Playlist.prepare();

        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }

          // Try to correct the position if it seems to be
          // different from the service.
          int selectedIndex = servicePlaylist.getCurrentIndex();

          // The service's index is trusted only if it points at the service's current item.
          // Otherwise the current item is looked up in the new list, first as an item and then by
          // URI. For example, with index 4 pointing at a different item and the current item found
          // at 2, the new playlist selects 2.
          if (selectedIndex == -1 ||
              !AudioItem.areSame(servicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null) {
              selectedIndex = newPlaylist.indexOf(currentItem);

              if (selectedIndex == -1) {
                selectedIndex = newPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              selectedIndex = -1;
            }
          }

          // An index that is still -1 or out of range leaves the new playlist's own selection as
          // it was.
          if (newPlaylist.isValidIndex(selectedIndex)) {
            newPlaylist.setCurrentIndex(selectedIndex);
          }
        }

        newPlaylist.playbackState = audioService.getState();
      }

      // Reached even when the service had no playlist, in which case the new one is handed over
      // without any index or state correction.
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  private void playTrack(int trackIndex) {
    // The adapter supplies the item, so a RecyclerView with an adapter must already be set; an
    // index the adapter cannot resolve gives null and nothing is played.
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }

    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem item = (adapter != null ? adapter.getItem(trackIndex) : null);

    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);

      audioService.playerType = 3;
      audioService.setAutoPlay(false);

      // startService sends the PLAY action with the track index, so playback keeps running after
      // the activity unbinds.
      Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                 audioService.getClass());

      intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // Clearing the cached title view makes refreshPlaybackControls write the new track's title.
      trackTitleView = null;

      // audioService can be non-null while unbound after a disconnect or onStop. In that case the
      // same intent is used to bind, and the controls refresh in onServiceConnected instead of
      // here.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, playbackConnection, BIND_AUTO_CREATE);
      } else {
        refreshPlaybackControls();
      }
    }
  }

  private void showConfirmDialog(String text,
                                 DialogInterface.OnClickListener listener,
                                 DialogInterface.OnCancelListener cancelListener) {
    // OK and Cancel share one listener, which tells them apart by the button argument; the cancel
    // listener covers back-press dismissal.
    new android.support.v7.app.AlertDialog.Builder(this)
      .setMessage(text)
      .setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener)
      .setOnCancelListener(cancelListener)
      .create()
      .show();
  }

  private static String getAnalyticsEvent() {
    // Always returns "radio_event".
    String screenName = "Radio";
    return screenName.toLowerCase() + "_event";
  }

  private void expandPlaylist() {
    // The playlist manager gets an empty expander-built playlist as its current one, plus the ids
    // of the four track resource arrays. It expands those arrays and saves the result to
    // PLAYLIST_FILENAME because SAVE_AFTER_EXPANDING is true. The spinner started here is stopped
    // by PLAYLIST_EXPANDED or by an ERROR broadcast whose status is ERROR_EXPANDING.
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.action.EXPAND",
                               null, getApplicationContext(), Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

    expander.name = BASE_FOLDER;
    expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    expander.shuffleMode = getPlaylistMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.ownerClassName = getClass().getName();
    Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Shoutcastradio_1608837459_29d5af11f4_track_files);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Shoutcastradio_1608837459_29d5af11f4_track_titles);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Shoutcastradio_1608837459_29d5af11f4_track_descriptions);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Shoutcastradio_1608837459_29d5af11f4_track_types);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshSpinner();
  }

  private void resetProgress() {
    // The seek bar is looked up on demand because onStop nulls it.
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }

    if (seekBar != null) {
      seekBar.setProgress(0);
    }

    setTimeText("0:00");
  }

  private void startBlinking() {
    if (blinker != null) {
      blinker.start();
    }
  }

  private void stopBlinking() {
    // Blinking is stopped only when the time view exists, and the view is then forced visible,
    // since a tick may have left it hidden.
    if (blinker != null && currentTimeView != null) {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private void setTrackTitle(String title) {
    // statusText is stored before the view lookup, so the saved state holds the title even when
    // the layout has no track_title view.
    statusText = title;

    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  private void setTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private String getSoundTypeName(int type) {
    // Only the three RingtoneManager types used by the context menu are accepted; any other value
    // throws IllegalArgumentException.
    int resId = 0;

    switch (type) {
      case RingtoneManager.TYPE_NOTIFICATION:
        resId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        resId = R.string.alarm_sound;
        break;
      case RingtoneManager.TYPE_RINGTONE:
        resId = R.string.ringtone;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return getString(resId);
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private void startRefreshSpinner() {
    // Before the options menu exists, refreshMenuItem is null, so the request is remembered in
    // startProgressWhenReady and onCreateOptionsMenu starts the spinner later.
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    }

    startProgressWhenReady = (refreshMenuItem == null);
  }

  private void stopRefreshSpinner() {
    // Also clears the deferred start flag, so a spinner stopped before the menu exists never
    // starts.
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }

    startProgressWhenReady = false;
  }

  private void setAsSound(int fileIndex, int type) {
    // Checks run in order: external storage mounted, a playlist present, a valid index, not a live
    // stream, and, for ringtones only, a telephony radio. Each failure shows its own long toast.
    // On success SetRingtoneService gets the item, the playlist folder and the type, and reports
    // back through the RINGTONE_SET or ERROR broadcasts.
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item =
          (playlist.isValidIndex(fileIndex) ?
           playlist.getItem(fileIndex) : null);

        if (item != null) {
          if (item.type.isLive()) {
            Toast.makeText(this,
                           getString(R.string
                                     .unable_to_set_live_stream,
                                     getSoundTypeName(type)),
                           Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                           R.string
                           .unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);

            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                         Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
          .show();
      }
    } else {
      String message =
        getString(R.string.unable_to_set_no_external_storage,
                  getSoundTypeName(type));

      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  private void syncCache() {
    // Reconciles the rows' cache states with the cached files and the player, in the background.
    if (syncTask != null) {
      syncTask.cancel(true);
    }
    syncTask = new CacheSyncTask();
    syncTask.activity = this;
    syncTask.execute();
  }

  private boolean isPlayingThisPlaylist() {
    boolean result = false;

    if (audioService != null && playlist != null) {
      // Compares this activity's playlist with whatever the service holds; false when either side
      // is missing.
      result = playlist.matches(audioService.getPlaylist());
    }

    return result;
  }

  private void refreshTrackList() {
    // The adapter is created on the first call with this activity as its listeners, and later
    // calls only swap its playlist. The scroll position is then restored, the cache states are
    // synced, and any autoplay request is served.
    if (recyclerView == null) {
      return;
    }

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                              R.layout.audio_list_row_shoutcastradio_1608837459_29d5af11f4));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreScrollPosition();
    syncCache();

    // Autoplay waits for both the playlist and the service. An explicit autoPlayTrack wins and is
    // cleared whether or not it played; otherwise the method returns early unless autoPlayPending
    // is set.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());

        if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
          playTrack(autoPlayTrack);
        }

        autoPlayTrack = -1;
      } else {
        if (!autoPlayPending) {
          return;
        }

        boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());

        if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
          playTrack(0);
        }
      }

      autoPlayPending = false;
    }
  }

  private SharedPreferences getPlayerPreferences() {
    // MODE_PRIVATE keeps the file readable only by this app.
    return getSharedPreferences(PLAYER_PREFERENCES_FILENAME,
                                Context.MODE_PRIVATE);
  }

  private void restoreScrollPosition() {
    // Uses the per-activity preferences, where saveScrollPosition stored the first fully visible
    // row; it defaults to row 0.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    if (prefs != null) {
      int index = prefs.getInt(EXTRA_LIST_INDEX, 0);

      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }

  private void saveScrollPosition() {
    if (layoutManager != null) {
      // NO_POSITION, which is -1 when no row is fully visible, is stored as 0 so the restore never
      // scrolls to an invalid position. The playback state name and current index are stored
      // beside it when a playlist exists.
      int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();

      if (firstItem == RecyclerView.NO_POSITION) {
        firstItem = 0;
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();

        if (editor != null) {
          editor.putInt(EXTRA_LIST_INDEX, firstItem);

          if (playlist != null) {
            editor.putString(EXTRA_PLAYER_STATE,
                           playlist.playbackState.name());
            editor.putInt(EXTRA_CURRENT_TRACK, playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }
  }

  private Playlist.RepeatMode getRepeatMode() {
    // OFF when there is no playlist yet.
    return (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF);
  }

  private Playlist.ShuffleMode getPlaylistMode() {
    // Falls back in order: the local playlist's mode, then the service's shuffle mode, then
    // SEQUENTIAL.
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

  private void showToast(String text) {
    // A single Toast is created lazily and reused, with its text replaced on each call; null or
    // empty text shows nothing.
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  private boolean isDifferentFromLastHtml(String html) {
    // True for any non-null URI other than lastBadHtml. For example, with lastBadHtml null and URI
    // "x" the result is true, and with lastBadHtml "x" it is false.
    boolean result = (html != null && !html.equals(lastBadHtml));

    return result;
  }

  @Override
  public final void onTrackClick(int trackIndex) {
    // Negative indexes are ignored, so no playback starts.
    if (trackIndex < 0) {
      return;
    }

    playTrack(trackIndex);
    getAnalyticsEvent();
    getString(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);
  }

  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
    // Each entry uses its menu group as the action and the track index as its item id;
    // onContextItemSelected reads both back. Track info (group 6) is offered only for a non-null
    // item, and ringtone (group 1) also requires a telephony radio.
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem item = playlist.getItem(trackIndex);

      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneAllowed && hasTelephony()) {
        menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationAllowed) {
        menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
      }

      if (alarmAllowed) {
        menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (shareAllowed) {
        menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected final boolean checkAccess() {
    // Returns whatever the shared AccessChecker decides for this activity.
    return adController.isAllowed(this, "none");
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
  protected final String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);
  }

  @Override
  public final void refreshAds() {
    super.refreshAds();
    // Reloads the content ad into contentAdLayout after the base class refresh.
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  private void requestWriteSettingsPermission(int requestCode, int index) {
    // The request code and track index are stored first, so onActivityResult can resume the
    // request. OK opens the system write-settings screen for this package and returns through
    // REQUEST_WRITE_SETTINGS; Cancel, any other button or dismissal clears both values.
    pendingRequestCode = requestCode;
    pendingTrackIndex = index;
    showConfirmDialog(getString(R.string.write_settings_permission_request),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int button) {
                          switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                              Intent intent = new Intent(android.provider
                                                         .Settings.ACTION_MANAGE_WRITE_SETTINGS);

                              intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                              startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                              break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                              // Canceled.
                              pendingRequestCode = -1;
                              pendingTrackIndex = -1;
                              break;
                            }
                            default:
                              pendingRequestCode = -1;
                              pendingTrackIndex = -1;
                              break;
                          }
                        }
                      },
                      new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                          pendingRequestCode = -1;
                          pendingTrackIndex = -1;
                        }
                      });
  }

  private boolean canWriteSettings() {
    // On versions before Android 6.0 (API level 23) there is no runtime check, so the result stays
    // true.
    boolean result = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      result = Settings.System.canWrite(this);
    }

    return result;
  }

  private boolean hasTelephony() {
    // With no TelephonyManager the device is assumed to have telephony; otherwise PHONE_TYPE_NONE
    // means it has none.
    boolean result = true;
    TelephonyManager telManager =
    (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

    if (telManager != null) {
      result = (telManager.getPhoneType() != TelephonyManager
                .PHONE_TYPE_NONE);
    }

    return result;
  }

  private void applyThemeColors(int color) {
    // -1 means take the primary color of the toolbar theme. If that theme attribute is missing,
    // tintColor keeps its earlier value.
    if (color == -1) {
      int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

      if (themeId != 0) {
        color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
        tintColor = color;
      }
    } else {
      tintColor = color;
    }

    // The accent color starts as the tint and is replaced by the theme's accent when the toolbar
    // theme exists.
    accentColor = tintColor;

    int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

    if (themeId != 0) {
      accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), tintColor);
    }

    // Play, pause and stop are tinted with SRC_IN, so their shapes keep only the tint color; the
    // title and time texts get the same color.
    ImageView view = (ImageView)findViewById(R.id.play);

    if (view != null) {
      view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    view = (ImageView)findViewById(R.id.pause);

    if (view != null) {
      view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    TextView textView = (TextView)findViewById(R.id.track_title);

    if (textView != null) {
      textView.setTextColor(tintColor);
    }

    textView = (TextView)findViewById(R.id.time_current);

    if (textView != null) {
      textView.setTextColor(tintColor);
    }

    view = (ImageView)findViewById(R.id.stop);

    if (view != null) {
      view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
  }

  @Override
  protected final void applyColors(int controlsColor, int foregroundColor) {
    // -1 leaves the controls background as it was, while the foreground value is always passed on,
    // where -1 means the theme color.
    if (controlsColor != -1) {
      backgroundColor = controlsColor;

      LinearLayout controlsLayout =
        (LinearLayout)findViewById(R.id.music_controls);

      if (controlsLayout != null) {
        controlsLayout.setBackgroundColor(backgroundColor);
      }
    }

    applyThemeColors(foregroundColor);
  }

  private void handleStorageAccess(int requestCode, int index) {
    // The pending values are stored before any prompt because the rationale dialog's OK button
    // reads pendingRequestCode when it requests the permission.
    pendingRequestCode = requestCode;
    pendingTrackIndex = index;

    int permissionCheck;

    // Make sure we have permission to save the track on external
    // storage.
    permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Without the permission, a rationale dialog comes first when the system advises it; otherwise
    // the system prompt is shown directly. Either way the answer arrives in
    // onRequestPermissionsResult under the same request code.
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
                          new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int button) {
                              switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                  ActivityCompat.requestPermissions(Shoutcastradio_1608837459_29d5af11f4.this,
                                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                    pendingRequestCode);
                                  break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                {
                                  // Canceled.
                                  pendingRequestCode = -1;
                                  pendingTrackIndex = -1;
                                  break;
                                }
                                default:
                                  pendingRequestCode = -1;
                                  pendingTrackIndex = -1;
                                  break;
                              }
                            }
                          },
                          new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                              pendingRequestCode = -1;
                              pendingTrackIndex = -1;
                            }
                          });
      } else {
        ActivityCompat.requestPermissions(this,
                                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                          requestCode);
      }
    } else {
      // With the permission already granted, the request code picks the sound type directly. For
      // example, code 2 sets a notification sound; the pending values are then cleared.
      switch (requestCode) {
        case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RINGTONE:
          setAsSound(index, RingtoneManager.TYPE_RINGTONE);
          break;
        case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_NOTIFICATION_SOUND:
          setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_ALARM_SOUND:
          setAsSound(index, RingtoneManager.TYPE_ALARM);
          break;
      }

      pendingRequestCode = -1;
      pendingTrackIndex = -1;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // After returning from the settings screen, the stored storage step resumes only if writing is
    // now allowed and both pending values are set; a denial clears them.
    if (requestCode == REQUEST_WRITE_SETTINGS) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
          handleStorageAccess(pendingRequestCode, pendingTrackIndex);
        }
      } else {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }

    // Other request codes go straight to the base class, and this one reaches it too.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();

      if (id == R.id.play) {
        // Play hands the activity's playlist to the service and sends PLAY for its current index,
        // or for index 0 when there is no playlist. Pause and stop only send their actions, and
        // each of the three does nothing until the service is connected.
        if (audioService != null) {
          audioService.setPlaylist(playlist);

          audioService.playerType = 3;

          Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                     audioService.getClass());
          int index = playlist != null ? playlist.getCurrentIndex() : 0;

          intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
          startService(intent);

          getAnalyticsEvent();
          getString(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(),
                                     null, this,
                                     audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
                                     null, this,
                                     audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // Previous and next go through the service only while it plays this playlist; otherwise
        // only the local selection moves and the rows are redrawn, without starting playback.
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                     audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.previous();

            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this,
                                     audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.advance(Playlist.AdvanceReason.MANUAL);

            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle) {
        Playlist.ShuffleMode mode = getPlaylistMode();

        // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
        if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
          setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        Playlist.RepeatMode mode = getRepeatMode();

        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. For example, two taps from
        // OFF leave ALL_TRACKS with the "repeating all songs" toast.
        switch (mode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                          getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                          getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF,
                          getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    // The item id carries the track index set in onCreateTrackContextMenu, and -1 goes straight to
    // the base class. Every known group returns true, even when its guard fails, while unknown
    // groups fall to the base class.
    int itemIndex = menuItem.getItemId();

    if (itemIndex != -1) {
      boolean handled = false;
      int groupId = menuItem.getGroupId();

      switch (groupId) {
        case 1:
        {
          // Each sound type asks for the write-settings permission first and then for storage,
          // both through the pending request code and index.
          if (ringtoneAllowed) {
            if (canWriteSettings()) {
              handleStorageAccess(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RINGTONE,
                                  itemIndex);
            } else {
              requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RINGTONE,
                                     itemIndex);
            }
          }

          break;
        }
        case 2:
        {
          if (notificationAllowed) {
            if (canWriteSettings()) {
              handleStorageAccess(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_NOTIFICATION_SOUND,
                                  itemIndex);
            } else {
              requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_NOTIFICATION_SOUND,
                                     itemIndex);
            }
          }

          break;
        }
        case 3:
        {
          if (alarmAllowed) {
            if (canWriteSettings()) {
              handleStorageAccess(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_ALARM_SOUND,
                                  itemIndex);
            } else {
              requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_ALARM_SOUND,
                                     itemIndex);
            }
          }

          break;
        }
        case 4:
        {
          if (shareAllowed) {
            Intent intent = null;

            if (playlist != null) {
              AudioItem item =
                playlist.getItem(itemIndex);

              if (item != null) {
                // The share text uses the same builder as the now-playing line; with an empty
                // result it falls back to "listening to" plus the app name.
                String extraText = buildNowPlayingText(item);

                if (extraText.length() == 0) {
                  extraText = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, labelResId));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, extraText);
              } else {
                Toast.makeText(this, R.string
                               .error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                             Toast.LENGTH_LONG).show();
            }

            if (intent != null) {
              startActivity(intent);
            }
          }

          break;
        }
        case 6:
          if (playlist != null) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
              // Storing the item before showDialog matters: onPrepareDialog reads pendingItem to
              // choose and start the info task.
              pendingItem = item;
              showDialog(TRACK_INFO_PROGRESS_DIALOG);
            }
          }

          break;
        case 11:
          if (playlist != null) {
            AudioItem item = playlist.getItem(itemIndex);

            // Download and play: the PLAY intent carries the index, player type, playlist id,
            // manager prefix, optional title and a PendingIntent that reloads the playlist file.
            // It is wrapped as a PendingIntent and given to the cache service, so playback starts
            // when the download ends; live streams and items that cannot be downloaded are
            // skipped.
            if (item != null && item.isDownloadable() && !item.type.isLive()) {
              // Each PendingIntent gets its own request code from RequestCodes.next(), so the
              // system does not treat two of them as the same pending intent.
              int playNowRequestCode = RequestCodes.next();
              Playlist servicePlaylist = playlist;
              String trackName = item.title;
              Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null,
                                         this, AudioService.class);

              intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                              itemIndex);
              intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE",
                              3);

              if (servicePlaylist != null) {
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID",
                                servicePlaylist.id);
              }

              intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                              Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getPrefix());

              if (trackName != null && !trackName.isEmpty()) {
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", trackName);
              }

              Intent loadServiceIntent = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.createLoadIntent(this,
                                           PLAYLIST_FILENAME);

              intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                              PendingIntent.getService(this, RequestCodes.next(),
                                                       loadServiceIntent, 0));
              PendingIntent pendingService = PendingIntent.getService(this,
                                               playNowRequestCode, intent,
                                               0);

              if (pendingService != null) {
                // When bound, the cache service is called directly; otherwise a DOWNLOAD intent
                // with AUTOPLAY true starts it.
                if (audioCacheService != null) {
                  audioCacheService.enqueueDownload(item.uri,
                    false, true, pendingService);
                } else {
                  Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                              null, getApplicationContext(),
                                              AudioCacheService.class);

                  downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                  downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                  downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
                    pendingService);
                  startService(downloadIntent);
                }

                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);
              } else {
                Toast.makeText(this,
                               R.string
                               .error_unable_to_start_audio_service,
                               Toast.LENGTH_LONG).show();
              }
            }
          }

          break;
        case 12:
          if (playlist != null) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null && item.isDownloadable() && !item.type.isLive()) {
              // Download only: the same bound or unbound split, with AUTOPLAY false in the intent
              // form.
              if (audioCacheService == null) {
                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);

                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                startService(downloadIntent);
              } else {
                audioCacheService.download(item.uri);
              }
            }
          }

          break;
        case 13:
          // Cancelling a download needs the bound cache service; otherwise nothing happens.
          if (playlist != null && audioCacheService != null) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
              audioCacheService.cancelDownload(item.uri);
            }
          }

          break;
        case 19:
          // Deleting a cached file uses the bound service when present and a DELETE intent
          // otherwise.
          if (playlist != null) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
              if (audioCacheService == null) {
                Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);

                deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                startService(deleteIntent);
              } else {
                audioCacheService.deleteCachedFile(item.uri);
              }
            }
          }

          break;
        case 14:
        case 15:
          playTrack(itemIndex);

          getAnalyticsEvent();
          getString(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);
          break;
        case 16:
          // Pause and stop act only when the service plays this playlist and the chosen row is its
          // current track; other rows are ignored.
          if (audioService != null && playlist != null) {
            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex);

            if (isCurrentTrack) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);

              Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                          null,
                                          this,
                                          audioService
                                          .getClass());
              startService(pauseIntent);
            }
          }

          break;
        case 17:
          if (audioService != null && playlist != null) {
            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex);

            if (isCurrentTrack) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);

              Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                          this, audioService.getClass());
              startService(stopIntent);
            }
          }

          break;
        case 18:
          // Reset position: for the current track the service position is reset and the cached
          // progress is set to 0. For any other row only the cached progress is reset, which needs
          // the bound cache service. The rows redraw only when something changed.
          if (audioService != null && playlist != null) {
            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex);

            if (isCurrentTrack) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              audioService.resetPosition();

              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(itemIndex),
                  0);
              }

              handled = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(itemIndex),
                0);
              handled = true;
            }

            if (handled) {
              RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }

          break;
        default:
          return super.onContextItemSelected(menuItem);
      }

      return true;
    }

    return super.onContextItemSelected(menuItem);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);

    // The control bar layout is inflated into the music_controls stub. Setting the inflated id to
    // -1 (View.NO_ID) lets the inflated root keep the id from its own layout.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(-1);

      View rootView = stub.inflate();

      if (rootView == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // Buttons are looked up once and the activity becomes their click listener.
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

    recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
    // A fixed size lets the RecyclerView skip re-measuring itself when only the contents change; a
    // LinearLayoutManager lays the rows out vertically.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    boolean pendingTrackInfo = false;

    if (labelResId == -1) {
      labelResId = ThemeHelper.getThemeId(this);
    }

    // Restores the track info dialog text, the pending lookup and the refresh flags, so a dialog
    // or spinner from before recreation comes back.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(EXTRA_SHOWING_TRACK_INFO);
      lastBadHtml = savedInstanceState.getString(EXTRA_BAD_HTML);
      pendingItem = (AudioItem)savedInstanceState.getParcelable(EXTRA_GETTING_TRACK_INFO);
      pendingTrackInfo = (pendingItem != null);
      trackInfoTitle = savedInstanceState.getString(EXTRA_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(EXTRA_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(EXTRA_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(EXTRA_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(EXTRA_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(EXTRA_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(EXTRA_TRACK_INFO_SCROLLY, 0);
      statusText = savedInstanceState.getString(EXTRA_STATUS_TEXT);

      if (statusText != null) {
        setTrackTitle(statusText);
      }

      startProgressWhenReady = savedInstanceState.getBoolean(EXTRA_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(EXTRA_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
    }

    Intent intent = getIntent();

    // The autoplay index is read only on a fresh start, so recreation after rotation does not
    // restart the track.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
      intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
    }

    autoPlayPending = false;

    // When the manager is not already loading, an expandable playlist is loaded from the stored
    // file; any other playlist is built at once from the resource arrays and shown. When a load is
    // already running, only the flags are set and the spinner resumed, and the manager's broadcast
    // delivers the playlist.
    if (!Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this,
              R.array.Shoutcastradio_1608837459_29d5af11f4_track_types, R.array.Shoutcastradio_1608837459_29d5af11f4_track_files);

      if (playlistExpandable) {
        needRefreshAction = true;

        // Example: with no info dialog, the stored file may be up to 24 hours old; with a dialog
        // shown or pending, 0 is passed as the maximum age.
        loadPlaylist(!(showingTrackInfo || pendingTrackInfo) ? PLAYLIST_MAX_AGE_MILLISECS : 0);
      } else {
        Playlist.PlaylistExpander expander =
          new Playlist.PlaylistExpander(this);

        expander.name = BASE_FOLDER;
        expander = expander.addTracks(this, R.array.Shoutcastradio_1608837459_29d5af11f4_track_files,
                R.array.Shoutcastradio_1608837459_29d5af11f4_track_titles, R.array.Shoutcastradio_1608837459_29d5af11f4_track_descriptions,
                R.array.Shoutcastradio_1608837459_29d5af11f4_track_types);
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        playlist = expander.build();
        refreshTrackList();
      }
    } else {
      if (savedInstanceState == null) {
          playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608837459_29d5af11f4_track_types, R.array.Shoutcastradio_1608837459_29d5af11f4_track_files);
          needRefreshAction = playlistExpandable;
      }

      if (Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.isExpanding(this)) {
        startRefreshSpinner();
      }
    }

    // Hardware volume keys control the music stream while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    Display display =
      ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    if (display != null) {
      screenRotation = display.getRotation();
    }

    // -1 makes applyThemeColors take the tint from the toolbar theme.
    applyThemeColors(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    // The info dialog's OK and cancel both clear showingTrackInfo, so it is not restored after
    // recreation. Cancelling the progress dialog cancels and forgets the running loader and
    // removes the dialog, which means onPrepareDialog runs again next time.
    switch (id) {
      case TRACK_INFO_DIALOG:
        trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

        dialog = new android.support.v7.app.AlertDialog.Builder(this)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
             @Override
             public final void onClick(DialogInterface dialog, int which) {
               showingTrackInfo = false;
             }
           })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public final void onCancel(DialogInterface dialog) {
               showingTrackInfo = false;
             }
           })
          .create();
        break;
      case TRACK_INFO_PROGRESS_DIALOG:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);

        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface
          .OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            if (pendingLoader != null) {
              pendingLoader.cancel(true);
              pendingLoader = null;
              pendingItem = null;
              removeDialog(TRACK_INFO_PROGRESS_DIALOG);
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

    // The share item is always shown in the action bar with its icon, or removed when sharing is
    // hidden.
    if (shareMenuVisible) {
      MenuItem menuItem = menu.findItem(R.id.share);

      if (menuItem != null) {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (menuItem != null) {
          menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The refresh item is kept only for expandable playlists and remembered for the spinner; a
    // spinner requested earlier starts now.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);

      if (startProgressWhenReady) {
        startRefreshSpinner();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public void onDestroy() {
    // Cancels any running info lookup and drops the service reference before the base class tears
    // down.
    if (pendingLoader != null) {
      pendingLoader.cancel(true);
      pendingLoader = null;
    }

    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.refresh:
      {
        // Refresh saves the scroll position first, then starts a full expansion with its spinner.
        saveScrollPosition();
        expandPlaylist();

        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1608837459_29d5af11f4_activity_title);

        handled = true;
        break;
      }
      case R.id.share:
      {
        String nowPlaying = "";

        // Share text: the service's now-playing text unless it is the no_track string, plus the
        // URI of a remote current item. Without a service track, the playlist's current item is
        // used, and the final fallback is "listening to" plus the app name.
        if (audioService != null && audioService.hasTrack()) {
          String trackName = audioService.getNowPlayingText();

          if (trackName != null && trackName.length() > 0 &&
              !trackName.equals(getString(R.string.no_track))) {
            nowPlaying = getString(R.string.listening_to, trackName);
          }

          AudioItem currentItem = audioService.getCurrentItem();

          if (currentItem != null && currentItem.isRemote()) {
            if (nowPlaying.length() > 0) {
              nowPlaying += " ";
            }

            nowPlaying += currentItem.uri;
          }
        } else if (playlist != null &&
                   playlist.getCurrentIndex() != -1) {
          nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
          nowPlaying = getString(R.string.listening_to,
                                 ThemeHelper.getAppName(this, labelResId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        startActivity(intent);
        handled = true;
        break;
      }
      case R.id.goto_current_track:
      {
        Toast.makeText(this, R.string.no_current_track,
                       Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }
      case R.id.stop:
      {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this,
                                     audioService.getClass());
          startService(intent);
        }

        handled = true;
        break;
      }
      // Repeat items count as handled only with a playlist present. The shuffle items are never
      // marked handled, so the base class also receives them.
      case R.id.repeat_mode_off:
      {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }

        break;
      }
      case R.id.repeat_mode_single:
      {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }

        break;
      }
      case R.id.repeat_mode_all:
      {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }

        break;
      }
      case R.id.shuffle_mode_off:
      {
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      }
      case R.id.shuffle_mode_on:
      {
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      }
    }

    return (handled || super.onOptionsItemSelected(item));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saving on pause means the list returns to the same row when the activity resumes or is
    // recreated.
    saveScrollPosition();
    retaining = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    // Each of the five sections (artist, album, year, server statistics and description) shows its
    // heading, divider and text only when its text is non-empty, and is hidden otherwise. An empty
    // title shows track_has_no_title.
    if (id == TRACK_INFO_DIALOG) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

        if (textView != null) {
          String trackTitle = trackInfoTitle;

          if (trackTitle == null || trackTitle.length() <= 0) {
            trackTitle = getString(R.string.track_has_no_title);
          }

          textView.setText(trackTitle);
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);

        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);

        textView = (TextView)trackInfoView.findViewById(R.id.album_text);

        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);

        textView = (TextView)trackInfoView.findViewById(R.id.year_text);

        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);

        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);

        textView = (TextView)trackInfoView.findViewById(R.id.description_text);

        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);

            final ScrollView scrollView =
              (ScrollView)trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
              // The scroll is posted so it runs after the dialog has laid out its contents; before
              // layout there is nothing to scroll to.
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
      // The lookup depends on the item: a live stream asks its server unless its URI equals
      // lastBadHtml, an asset reads its bundled file, and anything else reads the remote file.
      // Each path stores its task in pendingLoader, so cancelling the progress dialog can stop it.
      final AudioItem item = pendingItem;

      if (item != null) {
        if (item.type.isLive()) {
          String urlString = item.uri;

          if (isDifferentFromLastHtml(urlString)) {
            pendingItem = item;

            StreamInfoResultListener listener =
              new StreamInfoResultListener(item);
            StreamInfoTask task = new StreamInfoTask(listener);

            pendingLoader = task;
            task.execute(new String[]{urlString});
          } else {
            // A URI whose last lookup failed skips the network and shows the dialog with no server
            // data.
            showTrackInfo(item, ShoutcastInfo.empty(), null);
          }
        } else {
          pendingItem = item;

          RadioStreamListener listener = new RadioStreamListener(item);

          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            pendingLoader = task;

            try {
              String urlString = item.uri;
              String folder = (playlist != null ? playlist.folder : null);

              // A non-empty playlist folder is prefixed to the asset path. For example, folder
              // "a/b" and URI "t.mp3" open "a/b/t.mp3".
              if (folder != null && !"".equals(folder)) {
                folder += '/';
                folder += urlString;
                urlString = folder;
              }

              AssetFileDescriptor descriptor = getAssets().openFd(urlString);

              task.execute(new AssetFileDescriptor[]{descriptor});
            } catch (IOException exc) {
              exc.printStackTrace();
              pendingLoader = null;
              pendingItem = null;

              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public final void run() {
                    removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                    setTrackInfo(item, ShoutcastInfo.empty(), null);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                  }
                });
              }
            }
          } else {
            RemoteInfoTask task = new RemoteInfoTask(listener);
            pendingLoader = task;
            task.execute(new String[]{item.uri});
          }
        }
      } else {
        // Without a pending item the progress dialog has nothing to wait for, so its removal is
        // posted to run after the current show completes.
        if (handler != null) {
          handler.post(new Runnable() {
            @Override
            public final void run() {
              removeDialog(TRACK_INFO_PROGRESS_DIALOG);
            }
          });
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    // Uses the track index saved by handleStorageAccess. An empty result array means the prompt
    // was dismissed, and nothing is set; the pending values are cleared in every case.
    switch (requestCode) {
      case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RINGTONE:
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager
            .PERMISSION_GRANTED) {
          setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }

        break;
      }
      case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_NOTIFICATION_SOUND:
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager
            .PERMISSION_GRANTED) {
          setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }

        break;
      }
      case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_ALARM_SOUND:
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager
            .PERMISSION_GRANTED) {
          setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }

        break;
      }
      default:
      {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }

    pendingRequestCode = -1;
    pendingTrackIndex = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are refreshed when the activity comes back from being stopped. An
    // EXPANDED status triggers another expansion, SAVED reloads the file with the 24-hour limit,
    // and any other status does nothing.
    if (playlistExpandable) {
      AdManager.refresh();

      PlaylistStatus status = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getStatus(this);

      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retaining = true;

    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The pending item is saved so onCreate can tell that a lookup was running, and pass 0 as the
    // maximum age to loadPlaylist.
    if (pendingItem != null) {
       outState.putParcelable(EXTRA_GETTING_TRACK_INFO, pendingItem);
    }

    outState.putString(EXTRA_BAD_HTML, lastBadHtml);
    outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);

    // The scroll position is read from the live dialog view; when no dialog is shown it is not
    // saved, and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);

      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(EXTRA_TRACK_INFO_SCROLLY, trackInfoScrollY);
      }
    }

    outState.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(EXTRA_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(EXTRA_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(EXTRA_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
    outState.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(EXTRA_STATUS_TEXT, statusText);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The player type is read from preferences on every start.
    playerType = PodcastPreferences.getPlayerType(this);

    // Binds with a START intent and player type 3; bindRequested blocks another bind until onStop
    // clears it.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;

      Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
                                 null, this, AudioService.class);

      intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
      bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
    }

    // The cache service is bound beside the audio service; its connection syncs the list.
    if (!cacheBound) {
      // cacheBound holds what bindService returned, so a failed bind is retried on the next start.
      cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // All three receivers use the local broadcast manager, so they only receive broadcasts sent
    // inside this app.
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");

      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();

      if (audioReceiver != null) {
        broadcastManager.registerReceiver(audioReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");

      filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();

      if (setRingtoneReceiver != null) {
        broadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();

      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }

    // If the service is still connected from earlier, the controls are brought up to date at once,
    // without waiting for a broadcast.
    refreshPlaybackControls();
  }

  @Override
  public void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop unless a save is already running.
    if (playlistExpandable && !Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    if (syncTask != null) {
      syncTask.cancel(true);
      syncTask = null;
    }

    // The blinker and the progress updater are stopped so neither keeps posting while the activity
    // is hidden.
    stopBlinking();

    if (currentTimeView != null) {
      currentTimeView.removeCallbacks(progressUpdater);
    }

    // Unbinds if bound or merely requested, since a bind in flight also has to be released.
    if (serviceBound || bindRequested) {
      unbindService(playbackConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }

    if (audioReceiver != null) {
      broadcastManager.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      broadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Cached views are dropped, so the next start looks them up again, and the spinner's deferred
    // flag is cleared.
    trackTitleView = null;
    seekBar = null;
    stopRefreshSpinner();
  }

  @Override
  protected void onUserLeaveHint() {
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Runs on a worker thread and reads the activity's service and playlist fields directly,
   * returning true when any cache state changed so onPostExecute redraws the rows. Each iteration
   * checks isCancelled, so syncCache and onStop can end a long pass early.
   */
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1608837459_29d5af11f4 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      boolean result = false;
      AudioService syncService = activity.audioService;
      Playlist syncPlaylist = activity.playlist;

      if (syncPlaylist != null &&
          activity.audioCacheService != null) {
        boolean cachingEnabled = CachePreferences.isCacheEnabled();
        boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();

        if (syncService != null) {
          boolean isCurrentPlaylist =
            (syncPlaylist.matches(syncService.getPlaylist()));
          // When the service plays another playlist, an empty item stands in as the current item.
          AudioItem currentItem =
            (isCurrentPlaylist ?
             syncService.getCurrentItem() : AudioItem.empty());
          int count = syncPlaylist.size();

          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = syncPlaylist.getItem(i);

            if (item != null) {
              String fileName = item.uri;
              boolean isCurrentTrack = item.isSameAs(currentItem);

              if (activity.audioCacheService
                  .isDownloaded(fileName)) {
                CacheItem cacheItem =
                  activity.audioCacheService
                  .getItem(fileName);

                // A pinned entry is unpinned when caching is off or its file is gone. A DOWNLOADED
                // entry is pinned when its file is present and caching is on, and is reset to NONE
                // otherwise.
                if (cacheItem.pinned) {
                  if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.audioCacheService
                    .setItemFlag(fileName, false);
                    result = true;
                  }
                } else if (cacheItem.state ==
                           CacheItem.CacheState.DOWNLOADED) {
                  if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setItemFlag(fileName, true);
                  } else {
                    activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState.NONE);
                  }

                  result = true;
                }

                CacheItem.CacheState status = cacheItem.state;

                // Queued entries start downloading when auto-download is on. An entry marked
                // PLAYING or STREAMING is set to STOPPED unless it is the service's current track
                // on this playlist.
                if (autoDownloadEnabled && status == CacheItem.CacheState.QUEUED) {
                  if (item.isDownloadable() && !item.type.isLive()) {
                    activity.audioCacheService.download(item.uri);
                  }
                } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                  if (!isCurrentPlaylist || !isCurrentTrack) {
                    activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState.STOPPED);
                    result = true;
                  }
                }
              }

              // The current track's status is set from the service whether or not it is
              // downloaded: STREAMING or PLAYING while playing, PAUSED while paused. A stopped
              // service leaves it as it was.
              if (isCurrentPlaylist && isCurrentTrack) {
                if (syncService.isPlaying()) {
                  if (syncService.isStreaming()) {
                    activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState
                                                .STREAMING);
                    result = true;
                  } else {
                    activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState
                                                .PLAYING);
                    result = true;
                  }
                } else if (syncService.isPaused()) {
                  activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState
                                              .PAUSED);
                  result = true;
                }
              }
            }
          }
        } else {
          // Without a connected service, only the pin and DOWNLOADED reconciliation runs, and
          // playback states are left as they are.
          int count = syncPlaylist.size();

          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = syncPlaylist.getItem(i);

            if (item != null) {
              String fileName = item.uri;

              if (activity.audioCacheService
                  .isDownloaded(fileName)) {
                CacheItem cacheItem =
                  activity.audioCacheService
                  .getItem(fileName);

                if (cacheItem.pinned) {
                  if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.audioCacheService
                    .setItemFlag(fileName, false);
                    result = true;
                  }
                } else if (cacheItem.state ==
                           CacheItem.CacheState.DOWNLOADED) {
                  if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setItemFlag(fileName, true);
                  } else {
                    activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState.NONE);
                  }

                  result = true;
                }
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.audioCacheService;
      }

      return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object myResult) {
      // The result is always a Boolean from doInBackground. A cancelled task skips the redraw.
      Boolean result = (Boolean) myResult;

      if (!isCancelled()) {
        boolean needUpdate = result.booleanValue();

        if (needUpdate && activity.recyclerView != null) {
          RecyclerView.Adapter<?> adapter = activity.recyclerView.getAdapter();

          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts are ignored unless the service is playing this activity's playlist, so other
      // screens' playback does not change these controls.
      if (!isPlayingThisPlaylist()) {
        return;
      }

      if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
        String stateData = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");

        intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

        // The state arrives as an enum name; a name that is not a PlaybackState makes valueOf
        // throw IllegalArgumentException.
        switch (AudioService.PlaybackState.valueOf(stateData)) {
          case Preparing:
          {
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
          }
          case Stopped:
          {
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();

            // On stop the title is cleared, unless it already shows the no_track text.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }

            break;
          }
          case Playing:
          {
            refreshPlaybackControls();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;
          }
          case Paused:
            updatePlayPauseButtons(false);
            startBlinking();
            break;
          default:
            break;
        }

        // Every state change redraws the rows.
        RecyclerView.Adapter<?> listAdapter = recyclerView.getAdapter();

        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
        // With no seek bar, only the time text follows the position.
        if (seekBar != null) {
          int seekPos =
            intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

          seekBar.setProgress(seekPos);
          setTimeText(TimeFormatter.format(seekPos));
        } else {
          int seekPos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

          setTimeText(TimeFormatter.format(seekPos));
        }
      } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
        boolean hasText = (nowPlaying != null && nowPlaying.length() != 0);

        // An empty text becomes no_track. A non-empty text that arrives while the service is
        // stopped is blanked, unless the current title is already no_track.
        if (!hasText) {
          nowPlaying = getString(R.string.no_track);
        } else {
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
              statusText != null && !statusText.equals(getString(R.string.no_track))) {
            nowPlaying = "";
          }
        }

        setTrackTitle(nowPlaying);
      } else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action) &&
                 "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
        // Only ERROR shows a message; TRACK_CHANGED broadcasts change nothing here.
        String errorMessage =
          intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");

        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Whether the service holds this playlist is decided against the old playlist, before it
        // is replaced. The repeat and shuffle modes are also read first, so they carry over to the
        // loaded playlist.
        boolean isCurrentPlaylist = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist)));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getCurrentPlaylist();

        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // The new playlist is reconciled with the service, shown, and saved back. If the service
          // held no playlist or the old one, it is given the new instance.
          syncServicePlaylist(playlist);
          refreshTrackList();
          savePlaylist();

          if (isCurrentPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }

          refreshPlaybackControls();

          // The blinking resumes if the service is paused on the new playlist.
          if (audioService != null && isPlayingThisPlaylist() && audioService
              .getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
        }
      } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                 .equals(action)) {
        // With no usable stored file, the playlist is expanded from resources, which also saves
        // it.
        expandPlaylist();
      } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                 .equals(action)) {
        // Expansion follows the same steps as a load except for the final save, since the manager
        // already saved it; the spinner stops whether or not a playlist arrived.
        boolean isCurrentPlaylist = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist)));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1608837459_29d5af11f4_PlaylistManager.getCurrentPlaylist();

        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshTrackList();

          if (isCurrentPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }

        stopRefreshSpinner();
      } else if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                 "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837459_29d5af11f4.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only an ERROR broadcast whose status is ERROR_EXPANDING stops the spinner; a status name
        // outside PlaylistStatus makes valueOf throw.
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
   * Receives file tag results from the asset and remote info tasks for one item, and opens the
   * info dialog through showTrackInfo.
   */
  private class RadioStreamListener implements TrackInfoCallback {
    private AudioItem item;

    public RadioStreamListener(AudioItem myItem) {
      item = myItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
      // File tags carry no server data; a null info (the error path) shows no tags.
      showTrackInfo(item, ShoutcastInfo.empty(), info);
    }
  }

  /**
   * Handles the result of a live stream lookup for one item and records failed URIs in
   * lastBadHtml, so onPrepareDialog can skip a repeat request.
   */
  private class StreamInfoResultListener implements StreamInfoTask.ResultListener {
    private AudioItem item;

    public StreamInfoResultListener(AudioItem myItem) {
      item = myItem;
    }

    @Override
    public final void onResult(ShoutcastInfo info) {
      // A real result clears lastBadHtml. A null or empty result stores this URI, so the next
      // request for the same stream shows empty info without a lookup.
      if (info != null && info != ShoutcastInfo.empty()) {
        lastBadHtml = null;
      } else {
        lastBadHtml = item.uri;
      }

      showTrackInfo(item, info, null);
    }

    @Override
    public final void onError(String uri, int code) {
      // The task follows an error with onResult(ShoutcastInfo.empty()).
      if (code == -3 || code == -1) {
        lastBadHtml = uri;
      }
    }
  }
}
