/*
 * Drives a radio playlist screen: it lists the tracks in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for per-track download state, and sends play, pause, stop,
 * next and previous as intents to the playback service. The playlist is either built directly from
 * resource arrays or loaded, expanded and saved by the playlist manager service. That service's
 * broadcasts replace the playlist and hand it to the playback service when the two match. Playback
 * broadcasts update the title, the elapsed time, the play/pause buttons and a time label that
 * blinks while paused. Services and receivers are bound and registered in onStart and released in
 * onStop.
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
 * Acts as its own click listener for the play, pause and stop buttons wired in onCreate, and as
 * the row listeners handed to PlaylistAdapter in setupTrackList.
 */
public class Shoutcastradio_1608835875_4a3d3cbfbc extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
  private static boolean firstLaunch = true;
  /**
   * Static, so one checker is shared by every instance of this activity; checkAccess asks it with
   * the key "none".
   */
  private static AndromoActivity.AccessChecker helper = new AndromoActivity.AccessChecker();
  /**
   * Set only by applyColors when it is given a colour other than -1, and then painted onto the
   * music controls layout.
   */
  private int backgroundColor;
  /**
   * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
   * onSaveInstanceState can store it and onCreate can put it back. The Stopped broadcast compares
   * it with the no_track string to decide whether to blank the title.
   */
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * onStart stores bindService's return value here, the connection sets it true, and losing the
   * connection sets it false; onStop unbinds only when it is true.
   */
  private boolean cacheBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * The one cache sync allowed to run. syncCache cancels the previous task before starting a new
   * one, and onStop cancels and drops it.
   */
  private CacheSyncTask cacheTask;
  /**
   * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills its sections from
   * it and onSaveInstanceState reads the scroll position from it.
   */
  private View trackInfoView;
  /**
   * The trackInfo fields hold the text of the info dialog. showTrackInfo writes them,
   * onSaveInstanceState stores them and onCreate restores them, so onPrepareDialog can rebuild the
   * dialog after the activity is recreated.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched for dialog 3. A non-null value restored in onCreate marks the
   * info flow as being restored, which forces a fresh playlist load.
   */
  AudioItem gettingTrackInfoItem;
  /**
   * Running info task, kept so that cancelling the progress dialog or destroying the activity can
   * cancel it; showTrackInfo clears it when a result arrives.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Compared with a live item's uri before stream info is fetched: when they are equal, the fetch
   * is skipped and an empty info dialog is shown. It is saved and restored under the key
   * "LastBad7Html". Volatile makes a write on one thread visible to reads on others.
   */
  volatile String lastBadHtml;
  /**
   * True when the track arrays need the playlist manager to expand them. In onCreate it decides
   * whether the manager loads the playlist or the playlist is built in place; it also makes onStop
   * save and onRestart reload.
   */
  private boolean playlistExpandable;
  /**
   * When true, track 0 is played once the service and the playlist are both ready. onCreate clears
   * it, and each autoplay path clears it after use.
   */
  private boolean autoPlayPending;
  private boolean retaining;
  protected RecyclerView trackList;
  protected LinearLayoutManager trackLayoutManager;
  /**
   * Refresh action from the options menu. It is null before the menu exists or when the refresh
   * item was removed; the spinner methods expand and collapse it.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu starts the
   * spinner when it finds this true.
   */
  private boolean progressWhenReady;
  /**
   * Keeps the refresh item in the options menu; it is set whenever the playlist turns out to be
   * expandable.
   */
  private boolean needRefreshAction;
  /**
   * True while the info dialog is up; the dialog's OK button and its cancel both clear it.
   */
  boolean showingTrackInfo;
  /**
   * The activity's own playlist. When the playback service already holds a matching playlist, this
   * field is switched to the service's object, so both share one current index and one playback
   * state.
   */
  private Playlist playlist;
  private CacheSession pendingTask;
  /**
   * Looked up only by the Stopped broadcast and nulled in onStop, so the seek-bar branches run
   * only after a stop has been seen since the last start.
   */
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 until onCreate asks ThemeHelper; the value is used to get the app name for share text.
   */
  int themeIndex = -1;
  /**
   * Request code and row of a set-as-sound request that is waiting for a permission; -1 in both
   * means nothing is pending. They survive the trip through the write-settings screen and the
   * permission dialog, and are cleared when that flow ends.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackPosition = -1;
  /**
   * Refreshed from PodcastPreferences in every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One Toast reused by showToast, so a new message replaces the text of the toast on screen
   * instead of queueing another one.
   */
  private Toast toast = null;
  /**
   * Replaced by applyThemeColor. The toolbar colour tints the controls and is the starting value
   * for the accent colour.
   */
  private int toolbarColor = -536870913;
  private int accentColor = -536870913;
  /**
   * serviceBound turns true once the playback connection fires. serviceBinding stays true from
   * bindService until onStop. Together they stop onStart from binding twice.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean showShareAction = true;
  /**
   * Visibility the blinker applies on its next tick; it is flipped after each tick.
   */
  private boolean blinkVisible = false;
  /**
   * Created together with the activity, so runnables posted to it run on the thread that built it;
   * task callbacks use it to reach the UI.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int lastRotation = -1;
  /**
   * Row to play, taken from the launching intent's AutoPlayTrack extra, or -1. It is read only on
   * a fresh start and cleared after the first attempt to use it.
   */
  private int autoPlayTrack = -1;

  /**
   * Playback connection. On connect it reconciles the activity's playlist with the service's and
   * carries out any pending autoplay.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      // The binder holds a reference to the service; the cast assumes the bound service is an
      // AudioService.
      Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
      Shoutcastradio_1608835875_4a3d3cbfbc.this.serviceBound = true;

      // The UI is refreshed first, so the title, time and buttons match the service before the
      // playlists are reconciled below.
      Shoutcastradio_1608835875_4a3d3cbfbc.this.refreshPlaybackUi();

      // A service that is already paused on this playlist restarts the blinking time, so the pause
      // shows as soon as the connection is up.
      if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this.isPlayingThisPlaylist()) && (Shoutcastradio_1608835875_4a3d3cbfbc.this
        .audioService.getState() == AudioService.PlaybackState.Paused)) {
        if (Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker != null) {
          Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker.start();
        }
      }

      // When the service has a non-empty playlist that matches ours, the activity adopts the
      // service's object and points the adapter at it. When the service has no playlist or an
      // empty one, ours is handed over. A service playlist that does not match is left in place.
      if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null)) {
        Playlist audioServicePlaylist = Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getPlaylist();

        if ((audioServicePlaylist != null) && (audioServicePlaylist.size() != 0)) {
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist.matches(audioServicePlaylist)) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist = audioServicePlaylist;
            Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.playerType = 3;
            Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.setAutoPlay(false);

            PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1608835875_4a3d3cbfbc.this.trackList.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(audioServicePlaylist);
            }
          }
        } else {
          Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.setPlaylist(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist);
          Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.playerType = 3;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.setAutoPlay(false);
        }

        // An autoplay row from the launching intent plays only when the service is stopped, or
        // paused on a different playlist, and it is cleared either way. Example: the service is
        // playing another playlist, so neither test holds; nothing starts and autoPlayTrack
        // becomes -1. The return skips the autoPlayPending step.
        if (Shoutcastradio_1608835875_4a3d3cbfbc.this.autoPlayTrack >= 0) {
          boolean samePlaylist = Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist.matches(Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getPlaylist());
          if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.isStopped()) || ((Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.isPaused()) && (!samePlaylist))) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.playTrack(Shoutcastradio_1608835875_4a3d3cbfbc.this.autoPlayTrack);
          }
          Shoutcastradio_1608835875_4a3d3cbfbc.this.autoPlayTrack = -1;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.autoPlayPending = false;
          return;
        }
        // Unlike the same step in setupTrackList, this path plays track 0 without checking the
        // service's playback state.
        if (Shoutcastradio_1608835875_4a3d3cbfbc.this.autoPlayPending) {
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playTrack(0);
          Shoutcastradio_1608835875_4a3d3cbfbc.this.autoPlayPending = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
      // Only the flag changes; audioService keeps the last reference until onDestroy clears it.
      Shoutcastradio_1608835875_4a3d3cbfbc.this.serviceBound = false;
    }
  };

  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      // cacheBound is set true here as well, because the value stored in onStart only reports
      // whether the bind was started.
      Shoutcastradio_1608835875_4a3d3cbfbc.this.audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
      Shoutcastradio_1608835875_4a3d3cbfbc.this.cacheBound = true;

      // The service is first switched to the shared cache file, then this activity's own cache
      // file is merged into it and deleted. Only after that is the list synced, so the rows
      // reflect the merged state.
      Shoutcastradio_1608835875_4a3d3cbfbc.this.audioCacheService.switchFile("audio_cache.dat");

      Shoutcastradio_1608835875_4a3d3cbfbc.this.audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835875_4a3d3cbfbc_cache.dat");
      Shoutcastradio_1608835875_4a3d3cbfbc.this.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
      Shoutcastradio_1608835875_4a3d3cbfbc.this.cacheBound = false;
      // The pending cache session is dropped together with the connection.
      Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingTask = null;
    }
  };

  /**
   * Each tick flips the time view between VISIBLE and INVISIBLE. INVISIBLE keeps the
   * view's space in the layout, so the controls do not shift while it blinks.
   */
  private BlinkTimer blinker = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView != null)
      {
        // Example: blinkVisible false makes this tick INVISIBLE and the next one VISIBLE, so two
        // ticks make one full blink.
        Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView.setVisibility(Shoutcastradio_1608835875_4a3d3cbfbc.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);

        Shoutcastradio_1608835875_4a3d3cbfbc.this.blinkVisible = (!Shoutcastradio_1608835875_4a3d3cbfbc.this.blinkVisible);
      }
    }
  });

  /**
   * Refreshes the elapsed time, and the seek bar when one was found, from the service. It reposts
   * itself 1000 ms later only while the service is playing, so the chain ends by itself on pause
   * or stop. A position of -1 shows "0:00".
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      int position;
      if (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null)
      {
        if (Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar != null)
        {
          position = Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getPosition();

          if (position != -1)
          {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar.setProgress(position);
            Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime(TimeFormatter.format(position));
          }
          else
          {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar.setProgress(position);
            Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime("0:00");
          }
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.isPlaying())
            Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar.postDelayed(Shoutcastradio_1608835875_4a3d3cbfbc.this.progressUpdater, 1000L);
        }
        else {
          position = Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getPosition();

          if (position != -1) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime(TimeFormatter.format(position));
          }
          else {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime("0:00");
          }
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.isPlaying())
            Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView.postDelayed(Shoutcastradio_1608835875_4a3d3cbfbc.this.progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Updates the title, time and play/pause buttons only when the service holds this playlist;
   * otherwise the controls are left as they are.
   */
  private void refreshPlaybackUi()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist())) {
      if (this.audioService.hasTrack()) {
        // The title is written only while trackTitleView is null. playTrack and onStop null that
        // view, so the next refresh writes the service's text once; later text comes from the
        // Preparing and now-playing broadcasts.
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();

        if (position != -1) {
          setCurrentTime(TimeFormatter.format(position));
        }
        else {
          setCurrentTime("0:00");
        }

        if ((this.audioService.isPlaying()) &&
          (this.currentTimeView != null)) {
          // Pending callbacks are removed before posting, which keeps a single updater chain, so
          // repeated refreshes do not speed up the ticks.
          this.currentTimeView.removeCallbacks(this.progressUpdater);
          this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else
      {
        setCurrentTime("0:00");
      }
      updatePlayPause(this.audioService.isPlaying());
    }
  }

  /**
   * The playlist object reaches the manager through its static setter, and the intent only names
   * the file, so setCurrentPlaylist has to run before startService.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.class);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835875_4a3d3cbfbc_playlist.json");

    Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.setCurrentPlaylist(this.playlist);

    startService(intent);
  }

  /**
   * Builds the share or status line. For example, title "Song", artist "A", no album and year
   * "1999" give "Song (A, 1999)". A remote item then gets " " and its uri appended. An empty title
   * falls back to the uri alone, and a null item gives "". A non-empty result is formatted through
   * listening_to; otherwise "" is returned.
   */
  private String getNowPlayingText(AudioItem item)
  {
    String nowPlaying = "";

    if (item != null) {
      String title = item.title;
      if ((title != null) && (title.length() > 0)) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if ((hasArtist) || (hasAlbum) || (hasYear)) {
          title = title + " (";

          // Examples: artist "A", album "B" and year "1999" give "T (A, B, 1999)"; album "B" with
          // year "1999" gives "T (B, 1999)"; a year alone gives "T (1999)".
          if (hasArtist) {
            title = title + artist;

            if (hasAlbum) {
              title = title + ", " + album;
            }
            if (hasYear)
              title = title + ", " + year;
          }
          else if (hasAlbum) {
            title = title + album;

            if (hasYear)
              title = title + ", " + year;
          }
          else if (hasYear) {
            title = title + year;
          }

          title = title + ")";
        }

        // A remote item gets its uri after a space, for example "Song (A)" followed by a space and
        // the uri.
        if (item.isRemote())
        {
          if (title.length() > 0) {
            title = title + " ";
          }
          title = title + item.uri;
        }
        nowPlaying = title;
      }
      else {
        // An untitled item falls back to its uri. An item with neither a title nor a uri leaves
        // nowPlaying empty, so the method returns "".
        String filename = item.uri;
        if ((filename != null) && (filename.length() > 0)) {
          nowPlaying = item.uri;
        }
      }
    }
    return nowPlaying.length() > 0 ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to, nowPlaying) : "";
  }

  /**
   * maxAge is passed to the manager in milliseconds; the callers here pass 86400000 (one day) or
   * 0. The result comes back to PlaylistManagerReceiver as a PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.class);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835875_4a3d3cbfbc_playlist.json");

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    startService(intent);
  }

  /**
   * Receives the result of an info task. It clears the task fields at once, then posts the dialog
   * work to the handler so the views are touched on the handler's thread.
   */
  void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
  {
    this.trackInfoTask = null;
    this.gettingTrackInfoItem = null;
    if (this.handler != null)
      this.handler.post(new Runnable()
      {
        @Override
        public final void run() {
          // Progress dialog 3 is removed before info dialog 2 is shown.
          Shoutcastradio_1608835875_4a3d3cbfbc.this.removeDialog(3);
          String description;
          // ShoutcastInfo.empty() is compared by reference, so only null or that shared empty
          // value takes the title-only path with no stream description.
          if ((info == null) || (info == ShoutcastInfo.empty())) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoTitle = item.title;
            description = "";
          }
          else {
            String lineSep = System.getProperty("line.separator");
            // Example: item title "Radio" and song "Tune" give "Radio", two line separators, then
            // "Tune"; an empty song title leaves just "Radio".
            Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoTitle = (info.getSongTitle().length() > 0 ? item.title + lineSep + lineSep + info.getSongTitle() : item.title);

            // A non-zero status selects the "online" text, and zero selects "offline".
            description = Shoutcastradio_1608835875_4a3d3cbfbc.this.getString(info.status != 0 ? com.solromex.bible.louis.segond1910.R.string.metadata_status_online : com.solromex.bible.louis.segond1910.R.string.metadata_status_offline);

            // The description lists the status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate, one per line.
            description =
              description + lineSep + Shoutcastradio_1608835875_4a3d3cbfbc.this.getString(com.solromex.bible.louis.segond1910.R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
              lineSep + Shoutcastradio_1608835875_4a3d3cbfbc.this
              .getString(com.solromex.bible.louis.segond1910.R.string.metadata_peak_listeners, info.peakListeners) +
              lineSep + Shoutcastradio_1608835875_4a3d3cbfbc.this
              .getString(com.solromex.bible.louis.segond1910.R.string.metadata_max_listeners, info.maxListeners) +
              lineSep + Shoutcastradio_1608835875_4a3d3cbfbc.this
              .getString(com.solromex.bible.louis.segond1910.R.string.metadata_bitrate, info.bitrate);
          }

          Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoShoutcast = description;
          // Artist, album and year are emptied, so onPrepareDialog hides those sections when
          // showing stream info.
          Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoArtist = "";
          Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoAlbum = "";
          Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoYear = "";
          Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoDescription = item.description;
          // The scroll resets to the top, and showingTrackInfo is set before showDialog because
          // onPrepareDialog fills the view only while that flag is true.
          Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoScrollY = 0;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.showingTrackInfo = true;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.showDialog(2);

          Shoutcastradio_1608835875_4a3d3cbfbc.this.differsFromLastBad(item.uri);
        }
      });
  }

  /**
   * Writes the mode to both the activity's playlist and the service's playlist, which may be the
   * same object, and stores its name under PLAYLIST_MODE. The toast is skipped for a null or empty
   * message; the menu paths pass null.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage)
  {
    if (this.playlist != null) {
      this.playlist.shuffleMode = mode;
    }
    Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;

    if (playlist != null) {
      playlist.shuffleMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("PLAYLIST_MODE", mode.name());
        ed.commit();
      }
    }
    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  /**
   * The service gets the mode through its setter, while the activity's playlist field is written
   * directly; the mode's name is stored under REPEAT_MODE.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("REPEAT_MODE", mode.name());
        ed.commit();
      }
    }
    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  /**
   * The same listener is attached to both buttons, so it must branch on which button.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
      .setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener)
      .setOnCancelListener(cancelListener)
      .create().show();
  }

  /**
   * Exactly one of play and pause is visible. Pause is shown only when playing is true and the
   * service is on this playlist; otherwise play is shown and pause is GONE.
   */
  private void updatePlayPause(boolean playing) {
    boolean showPause = (playing) && (isPlayingThisPlaylist());

    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(com.solromex.bible.louis.segond1910.R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
    }

    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(com.solromex.bible.louis.segond1910.R.id.pause));
    }
    if (this.pauseButton != null)
      if (showPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
      }
      else
        this.pauseButton.setVisibility(View.GONE);
  }

  /**
   * True only when the cache service is bound, the path is non-empty and the file the service maps
   * the path to exists on disk; CacheSyncTask uses it to decide pinning.
   */
  private boolean isCachedFileAvailable(String path)
  {
    return (this.audioCacheService != null) && (path != null) && (path.length() > 0) && new File(this.audioCacheService.getFilePath(path)).exists();
  }

  /**
   * False for a null uri; otherwise true unless the uri equals lastBadHtml, which includes the
   * case where lastBadHtml is null.
   */
  private boolean differsFromLastBad(String html)
  {
    return (html != null) && (!html.equals(this.lastBadHtml));
  }

  /**
   * First step of set-as-sound. Without the storage permission it either explains and then asks
   * through a dialog, or asks at once; the answer arrives in onRequestPermissionsResult under the
   * same request code. With the permission it maps the code straight to a sound type and applies
   * it.
   */
  private void requestStoragePermission(int requestCode, int trackPosition)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackPosition = trackPosition;

    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(com.solromex.bible.louis.segond1910.R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
              // The pending field is used here rather than the argument because the dialog is
              // answered later.
              ActivityCompat.requestPermissions(Shoutcastradio_1608835875_4a3d3cbfbc.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingRequestCode);

              break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
              // Declining or dismissing drops the pending request, so a later result cannot act on
              // it.
              Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingRequestCode = -1;
              Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingTrackPosition = -1;
              break;
            }
          }
        }
        , new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingRequestCode = -1;
            Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingTrackPosition = -1;
          }
        });
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      }
    }
    else
    {
      // Request codes 1, 2 and 3 become TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other
      // code sets nothing but still clears the pending fields.
      int type = -1;

      switch (requestCode)
      {
      case 1:
        type = RingtoneManager.TYPE_RINGTONE;
        break;
      case 2:
        type = RingtoneManager.TYPE_NOTIFICATION;
        break;
      case 3:
        type = RingtoneManager.TYPE_ALARM;
        break;
      default:
        break;
      }

      if (type != -1) {
        setAsSound(trackPosition, type);
      }

      this.pendingRequestCode = -1;
      this.pendingTrackPosition = -1;
    }
  }

  // Copies the cached state of the service's current track into a freshly loaded playlist
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // Nothing happens without a service or a new playlist. A null service playlist skips the index
    // search, and the new playlist is handed over directly.
    if ((this.audioService != null) && (newPlaylist != null)) {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // When the service's playlist isEqualTo the old one, the index search is skipped.
        // Otherwise the service's playlist must match the new one, or the method returns and the
        // service keeps its own playlist.
        if (!servicePlaylist.isEqualTo(this.playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // The service's current index is kept only if it still points at the item the service is
          // playing. Otherwise the item is searched for in the new playlist, first by identity and
          // then by uri. Example: the playing item moved from row 2 to row 5, so indexOf returns 5
          // and row 5 becomes current. An invalid index leaves the current index unchanged.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))) {
            AudioItem current = this.audioService.getCurrentItem();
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
        // The new playlist takes the service's playback state, so its rows draw as playing or
        // paused correctly.
        newPlaylist.playbackState = this.audioService.getState();
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.playerType = 3;
    }
  }

  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0)) {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null) {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * -1 means the toolbar colour is derived from the toolbar_theme attribute; if the theme has no
   * such attribute, the previous colour stays. The accent colour starts equal to the toolbar
   * colour and is replaced when the theme supplies one.
   */
  private void applyThemeColor(int toolbarColor)
  {
    if (toolbarColor == -1)
    {
      int themeAttr = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
      if (themeAttr != 0) {
        toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
        this.toolbarColor = toolbarColor;
      }
    }
    else {
      this.toolbarColor = toolbarColor;
    }
    this.accentColor = this.toolbarColor;
    int themeAttr = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
    if (themeAttr != 0)
    {
      this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), this.toolbarColor);
    }

    // The play, pause and stop icons are tinted, and the title and time text coloured, with the
    // toolbar colour; missing views are skipped.
    ImageView iv = (ImageView)findViewById(com.solromex.bible.louis.segond1910.R.id.play);
    if (iv != null) {
      iv.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
    }

    iv = (ImageView)findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
    if (iv != null) {
      iv.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
    }

    TextView tv = (TextView)findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
    if (tv != null) {
      tv.setTextColor(this.toolbarColor);
    }

    tv = (TextView)findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
    if (tv != null) {
      tv.setTextColor(this.toolbarColor);
    }

    iv = (ImageView)findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
    if (iv != null)
      iv.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Sends the user to the system screen that grants this package write access to system settings,
   * using request code 50. onActivityResult then continues to requestStoragePermission with the
   * stored pending values.
   */
  private void requestWriteSettingsPermission(int requestCode, int trackPosition)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackPosition = trackPosition;

    showConfirmDialog(getString(com.solromex.bible.louis.segond1910.R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which)
        {
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");

          intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
          Shoutcastradio_1608835875_4a3d3cbfbc.this.startActivityForResult(intent, 50);

          break;
        case DialogInterface.BUTTON_NEGATIVE:
        default:
          Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingRequestCode = -1;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingTrackPosition = -1;
          break;
        }
      }
    }
    , new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog) {
        Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingRequestCode = -1;
        Shoutcastradio_1608835875_4a3d3cbfbc.this.pendingTrackPosition = -1;
      }
    });
  }

  private void setCurrentTime(String time)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(com.solromex.bible.louis.segond1910.R.id.time_current));
    }
    if (this.currentTimeView != null)
      this.currentTimeView.setText(time);
  }

  /**
   * Marks the row as current, then starts the service's play action with the row index. Nothing
   * starts when the adapter has no item at that index or there is no service reference. If the
   * connection is not marked bound, it binds again; otherwise the UI refreshes now.
   */
  private void playTrack(int trackIndex)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(trackIndex);
    }

    PlaylistAdapter adapter = (PlaylistAdapter)this.trackList.getAdapter();
    AudioItem item = null;
    if (adapter != null) {
      item = adapter.getItem(trackIndex);
    }
    if ((item != null) && (this.audioService != null)) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 3;
      this.audioService.setAutoPlay(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

      intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);

      startService(intent);
      // Nulling the title view makes the next refreshPlaybackUi write the new track's text.
      this.trackTitleView = null;

      if (!this.serviceBound) {
        this.serviceBinding = true;
        bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
      }
      else {
        refreshPlaybackUi();
      }
    }
  }

  /**
   * Checks, in order: external storage mounted, a playlist, a valid row, a non-live item and, for
   * ringtones, a phone. Each failure shows its own toast. When all checks pass, SetRingtoneService
   * receives the item, the playlist folder and the sound type.
   */
  private void setAsSound(int trackPosition, int soundType)
  {
    if (isStorageMounted()) {
      if (this.playlist != null) {
        AudioItem item = null;
        if (this.playlist.isValidIndex(trackPosition)) {
          item = this.playlist.getItem(trackPosition);
        }
        if (item == null) {
          Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else if (item.type.isLive())
        {
          Toast.makeText(this, getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
        else
        {
          if ((!hasPhone()) && (soundType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);

            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);

            startService(intent);
          }
        }
      }
      else {
        Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else {
      Toast.makeText(this, getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }
  }

  private void setTrackTitle(String statusText)
  {
    this.statusText = statusText;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(com.solromex.bible.louis.segond1910.R.id.track_title));
    }
    if (this.trackTitleView != null)
      this.trackTitleView.setText(statusText);
  }

  /**
   * Maps a RingtoneManager type to its display name. Only TYPE_RINGTONE, TYPE_NOTIFICATION and
   * TYPE_ALARM have names; any other value, 3 included, throws IllegalArgumentException.
   * setAsSound is called in this class only with those three types.
   */
  private String getSoundTypeName(int soundType)
  {
    int resid = 0;
    switch (soundType) {
    case RingtoneManager.TYPE_RINGTONE:
      resid = com.solromex.bible.louis.segond1910.R.string.ringtone;
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      resid = com.solromex.bible.louis.segond1910.R.string.notification_sound;
      break;
    case RingtoneManager.TYPE_ALARM:
      resid = com.solromex.bible.louis.segond1910.R.string.alarm_sound;
      break;
    case 3:
    default:
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }

    return getString(resid);
  }

  /**
   * Returns "radio_event".
   */
  private static String getEventName()
  {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Builds a playlist shell with a name, modes and an owner, hands it to the manager through the
   * static setter, and asks the manager to fill it from the four track resource arrays and save it
   * afterwards. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.class);

    Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
    playlistExpander.name = "Shoutcastradio_1608835875_4a3d3cbfbc/radio_playlist_87";
    playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    // Shuffle carries over from the current playlist or the service, while repeat starts OFF.
    playlistExpander.shuffleMode = getPlaylistMode();
    playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
    playlistExpander.ownerClassName = getClass().getName();

    Playlist playlist = playlistExpander.build();
    Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.setCurrentPlaylist(playlist);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_files);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_titles);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_descriptions);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_types);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835875_4a3d3cbfbc_playlist.json");

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);
    startRefreshSpinner();
  }

  /**
   * Needs trackList from onCreate. It creates the adapter once and afterwards only swaps the
   * adapter's playlist, then restores the scroll position, syncs the cache states and handles
   * autoplay.
   */
  private void setupTrackList()
  {
    if (this.trackList == null) {
      return;
    }
    if (this.trackList.getAdapter() == null) {
      this.trackList.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, com.solromex.bible.louis.segond1910.R.layout.audio_list_row_shoutcastradio_1608835875_4a3d3cbfbc));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter)this.trackList.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(this.playlist);
      }
    }
    restoreListPosition();
    syncCache();

    // An autoplay row plays only when the service is stopped, or paused on another playlist.
    // Example: autoPlayTrack 2 with the service paused on this same playlist keeps the pause and
    // just clears the row. Without an autoplay row, autoPlayPending goes through the same state
    // test with row 0.
    if ((this.playlist != null) && (this.audioService != null)) {
      boolean samePlaylist;
      if (this.autoPlayTrack >= 0) {
        samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this
          .audioService.isPaused()) && (!samePlaylist))) {
          playTrack(this.autoPlayTrack);
        }

        this.autoPlayTrack = -1;
      } else {
        if (!this.autoPlayPending) {
          return;
        }

        samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this
          .audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
      }
      this.autoPlayPending = false;
    }
  }

  /**
   * The shuffle and repeat choices are kept in a preferences file with a fixed name, not in this
   * activity's own preferences.
   */
  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
  }

  /**
   * Precedence: the activity's playlist first, then the service, then SEQUENTIAL.
   */
  private Playlist.ShuffleMode getPlaylistMode()
  {
    Playlist.ShuffleMode playlistMode = null;
    if (playlistMode == null) {
      if (this.playlist != null)
        playlistMode = this.playlist.shuffleMode;
      else if (this.audioService != null)
        playlistMode = this.audioService.getShuffleMode();
      else {
        playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return playlistMode;
  }

  private void syncCache()
  {
    // Reconciles the rows' cache states with the cached files and the player, in the background.
    if (this.cacheTask != null) {
      // Only the newest task should report, so the old one is cancelled with interruption allowed.
      this.cacheTask.cancel(true);
    }
    this.cacheTask = new CacheSyncTask();
    // The activity is set before execute because doInBackground reads its fields.
    this.cacheTask.activity = this;
    this.cacheTask.execute();
  }

  /**
   * Reads "listIndex" from this activity's private preferences, defaulting to 0, and scrolls to
   * that row.
   */
  private void restoreListPosition()
  {
    int listPosition = 0;

    SharedPreferences state = getPreferences(MODE_PRIVATE);
    if (state != null) {
      listPosition = state.getInt("listIndex", 0);
      if (this.trackLayoutManager != null)
        this.trackLayoutManager.scrollToPosition(listPosition);
    }
  }

  /**
   * Stores the first completely visible row, or 0 when no row is fully visible, together with the
   * playlist's playback state name and current index.
   */
  private void saveListPosition()
  {
    if (this.trackLayoutManager != null) {
      int listIndex = this.trackLayoutManager.findFirstCompletelyVisibleItemPosition();

      if (listIndex == -1) {
        listIndex = 0;
      }
      SharedPreferences state = getPreferences(MODE_PRIVATE);
      if (state != null) {
        SharedPreferences.Editor editor = state.edit();
        if (editor != null) {
          editor.putInt("listIndex", listIndex);
          if (this.playlist != null) {
            editor.putString("playerState", this.playlist.playbackState
              .name());
            editor.putInt("currentTrack", this.playlist
              .getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Means the service holds a playlist matching this one, whatever its playback state; a missing
   * service or playlist makes it false.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }

  /**
   * From API 23 the app needs the user's grant to change system settings such as the ringtone;
   * earlier versions always allow it.
   */
  private boolean canWriteSettings()
  {
    boolean canWrite = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if (Settings.System.canWrite(this))
        canWrite = true;
    }
    else {
      canWrite = true;
    }

    return canWrite;
  }

  /**
   * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE rules a phone out.
   */
  private boolean hasPhone()
  {
    boolean hasPhone = true;
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");

    if ((tm != null) &&
      (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
      hasPhone = false;
    }

    return hasPhone;
  }

  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isStorageMounted() {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh action view when the menu exists; otherwise it records the request in
   * progressWhenReady for onCreateOptionsMenu.
   */
  private void startRefreshSpinner()
  {
    boolean setProgress;
    if (this.refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
      setProgress = false;
    } else {
      // The menu is not ready yet; start the spinner once it is created
      setProgress = true;
    }

    this.progressWhenReady = setProgress;
  }

  /**
   * Collapses the action view if there is one and drops any waiting request.
   */
  private void stopRefreshSpinner()
  {
    if (this.refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
    }
    this.progressWhenReady = false;
  }

  @Override
  public final void onTrackClick(int position)
  {
    // Negative positions are ignored.
    if (position < 0) {
      return;
    }
    playTrack(position);

    getEventName();
    getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);
  }

  @Override
  protected final void applyColors(int backColor, int toolbarColor)
  {
    // -1 leaves the background unchanged; the toolbar colour, -1 included, is passed on to
    // applyThemeColor.
    if (backColor != -1) {
      this.backgroundColor = backColor;

      LinearLayout layout = (LinearLayout)findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(this.backgroundColor);
      }
    }
    applyThemeColor(toolbarColor);
  }

  /**
   * Each menu item's group id names the action and its item id carries the row position;
   * onContextItemSelected reads both back. Track info needs an item, the ringtone entry also needs
   * a phone, and each sound or share entry needs its enabled flag.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int position)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(position))) {
      AudioItem item = this.playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);

        menu.add(6, position, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(com.solromex.bible.louis.segond1910.R.string.audio_context_menu_title);
      }

      if ((this.ringtoneEnabled) && (hasPhone())) {
        menu.add(1, position, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_ringtone);
      }

      if (this.notificationEnabled) {
        menu.add(2, position, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_notification_sound);
      }

      if (this.alarmEnabled) {
        menu.add(3, position, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_alarm_sound);
      }

      if (this.shareEnabled) {
        menu.add(4, position, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public final String[] getActivityClassNames()
  {
    return getResources().getStringArray(com.solromex.bible.louis.segond1910.R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityType()
  {
    return "Radio";
  }

  @Override
  protected final String getActivityTitle()
  {
    return getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);
  }

  @Override
  protected final boolean checkAccess()
  {
    return helper.isAllowed(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(com.solromex.bible.louis.segond1910.R.layout.audio_main);
  }

  @Override
  public final void refreshAds()
  {
    super.refreshAds();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 50 returns from the write-settings screen. With the grant and a pending request, the
    // flow moves on to the storage step; without the grant, the request is dropped. Example:
    // ringtone on row 4 stores 1 and 4, so this calls requestStoragePermission(1, 4).
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if ((this.pendingRequestCode != -1) && (this.pendingTrackPosition != -1))
        {
          requestStoragePermission(this.pendingRequestCode, this.pendingTrackPosition);
        }
      }
      else
      {
        this.pendingRequestCode = -1;
        this.pendingTrackPosition = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onClick(View v)
  {
    if (v != null) {
      int id = v.getId();
      if (id == com.solromex.bible.louis.segond1910.R.id.play) {
        // Play hands the activity's playlist to the service and starts at its current row, or at 0
        // when there is no playlist.
        if (this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.playerType = 3;
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

          intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);

          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
          startService(intent);

          getEventName();
          getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);
        }
      }
      else if (id == com.solromex.bible.louis.segond1910.R.id.pause) {
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
      }
      else if (id == com.solromex.bible.louis.segond1910.R.id.stop) {
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
      }
      else if (id == com.solromex.bible.louis.segond1910.R.id.prev) {
        // Previous and next go through the service only when it holds this playlist. Otherwise
        // they move this playlist's current row and redraw the list without playing anything.
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
        else if (this.playlist != null) {
          this.playlist.previous();

          RecyclerView.Adapter adapter = this.trackList.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == com.solromex.bible.louis.segond1910.R.id.next) {
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
        else if (this.playlist != null) {
          this.playlist.advance(Playlist.AdvanceReason.MANUAL);

          RecyclerView.Adapter adapter = this.trackList.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_shuffle) {
        // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_on));
        else
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_off));
      }
      else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_repeat) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
        Playlist.RepeatMode repeatMode = (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode)
        {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.solromex.bible.louis.segond1910.R.string.repeating_current_song));

          break;
        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.solromex.bible.louis.segond1910.R.string.repeating_all_songs));

          break;
        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(com.solromex.bible.louis.segond1910.R.string.repeat_is_off)); break;
        default:
          break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The item id is the row position; -1 means the item does not belong to a track row, so it
    // goes to the superclass.
    int position = item.getItemId();

    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Each handled group returns true even when its checks fail, so a skipped action is still
    // consumed.
    switch (groupId) {
    case 11:
      if (this.playlist != null) {
        AudioItem audioItem = this.playlist.getItem(position);

        // Download and play applies only to downloadable, non-live items. A play intent for
        // AudioService is wrapped in a PendingIntent and handed to the cache service as the
        // autoplay intent of the download.
        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLive()))
        {
          int requestCode = RequestCodes.next();

          Playlist playlist = this.playlist;
          String title = audioItem.title;
          Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);

          intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

          if (playlist != null) {
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
          }

          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.getActionPrefix());

          if ((title != null) && (!title.isEmpty())) {
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
          }

          // The play intent also carries a PendingIntent that starts the manager's load of the
          // saved playlist file.
          Intent loadIntent = Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835875_4a3d3cbfbc_playlist.json");

          PendingIntent pendingLoadPlaylist = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);

          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", pendingLoadPlaylist);

          PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);

          if (pendingIntent != null)
          {
            // A bound cache service queues the download directly. Otherwise the cache service is
            // started with a DOWNLOAD intent carrying the uri, autoplay set to true and the play
            // PendingIntent.
            if (this.audioCacheService != null)
            {
              this.audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
            }
            else
            {
              Intent dlintent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              dlintent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
              dlintent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
              dlintent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);

              startService(dlintent);
            }

            getEventName();
            getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);
          }
          else {
            Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
      }

      return true;
    case 12:
      // Download only: the same item checks apply, with autoplay false.
      if (this.playlist != null) {
        AudioItem audioItem = this.playlist.getItem(position);

        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLive()))
        {
          if (this.audioCacheService != null)
          {
            this.audioCacheService.download(audioItem.uri);
          }
          else
          {
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
      }
      return true;
    case 13:
      // Cancelling a download needs the bound cache service; without it nothing happens.
      if ((this.playlist != null) && (this.audioCacheService != null))
      {
        AudioItem audioItem = this.playlist.getItem(position);

        if (audioItem != null) {
          this.audioCacheService.cancelDownload(audioItem.uri);
        }
      }
      return true;
    case 1:
      // Set-as-sound groups 1 to 3 reuse their group id as the request code. Write-settings access
      // is checked first, because the storage step and setAsSound follow it.
      if (this.ringtoneEnabled) {
        if (canWriteSettings())
          requestStoragePermission(1, position);
        else
          requestWriteSettingsPermission(1, position);
      }
      return true;
    case 2:
      if (this.notificationEnabled) {
        if (canWriteSettings())
          requestStoragePermission(2, position);
        else
          requestWriteSettingsPermission(2, position);
      }
      return true;
    case 3:
      if (this.alarmEnabled) {
        if (canWriteSettings())
          requestStoragePermission(3, position);
        else
          requestWriteSettingsPermission(3, position);
      }
      return true;
    case 4:
      if (this.shareEnabled) {
        // Share builds the text from the row's item, and an empty result falls back to "listening
        // to" the app name. A missing item or playlist shows an error toast instead.
        Intent intent = null;
        int messageId = 0;
        if (this.playlist != null) {
          AudioItem audioItem = this.playlist.getItem(position);
          if (audioItem != null) {
            String nowPlaying = getNowPlayingText(audioItem);
            if (nowPlaying.length() == 0) {
              nowPlaying = getString(com.solromex.bible.louis.segond1910.R.string.listening_to, com.solromex.bible.louis.segond1910.ThemeHelper.getAppName(this, this.themeIndex));
            }

            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", nowPlaying);
          }
          else
          {
            messageId = com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item;
          }
        }
        else {
          messageId = com.solromex.bible.louis.segond1910.R.string.error_no_playlist;
        }
        if (intent != null) {
          startActivity(intent);
        }
        else if (messageId != 0) {
          Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
      }
      return true;
    case 14:
    case 15:
      // Groups 14 and 15 both play the row.
      playTrack(position);
      getEventName();
      getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);
      return true;
    case 16:
      // Pause and stop act only when the service holds this playlist and the row is its current
      // one; otherwise they do nothing.
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) &&
        (this.playlist.isCurrentIndex(position))) {
        this.audioService.playerType = 3;
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

        startService(intent);
      }

      return true;
    case 17:
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) &&
        (this.playlist.isCurrentIndex(position))) {
        this.audioService.playerType = 3;
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(intent);
      }

      return true;
    case 18:
      // Restart from the beginning. For the current row of the service's playlist, the service
      // position and the cached progress are reset. For any other row only the cached progress is
      // reset, which needs the cache service. The list is redrawn when something was reset.
      if ((this.audioService != null) && (this.playlist != null)) {
        boolean needRefresh = false;
        if ((this.playlist.matches(this.audioService.getPlaylist())) &&
          (this.playlist.isCurrentIndex(position))) {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          this.audioService.resetPosition();

          if (this.audioCacheService != null) {
            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
          }

          needRefresh = true;
        }
        else if (this.audioCacheService != null) {
          this.audioCacheService.setProgress(this.playlist.getUri(position), 0);

          needRefresh = true;
        }

        if (needRefresh) {
          RecyclerView.Adapter adapter = this.trackList.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      return true;
    case 19:
      if (this.playlist != null) {
        AudioItem audioItem = this.playlist.getItem(position);
        if (audioItem != null)
        {
          // Deletes the cached file through the bound service, or by starting the service with a
          // DELETE intent.
          if (this.audioCacheService != null)
          {
            this.audioCacheService.deleteCachedFile(audioItem.uri);
          }
          else
          {
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
            startService(intent);
          }
        }
      }
      return true;
    case 6:
      if (this.playlist != null) {
        AudioItem audioItem = this.playlist.getItem(position);
        if (audioItem != null)
        {
          // The item is stored before showDialog(3) because onPrepareDialog for dialog 3 reads it
          // to start the fetch.
          this.gettingTrackInfoItem = audioItem;

          showDialog(3);
        }
      }
      return true;
    default:
      break;
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Order matters: the controls stub is inflated before the buttons are looked up, the
    // RecyclerView is set up before setupTrackList can use it, and saved state is restored before
    // the playlist source is chosen.
    super.onCreate(savedInstanceState);

    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);

    ViewStub stub = (ViewStub)findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(com.solromex.bible.louis.segond1910.R.layout.radio_controls);
      // View.NO_ID keeps the inflated layout's own root id.
      stub.setInflatedId(View.NO_ID);
      // A failed inflate hides the stub.
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }

    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(com.solromex.bible.louis.segond1910.R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(com.solromex.bible.louis.segond1910.R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(com.solromex.bible.louis.segond1910.R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    this.trackList = ((RecyclerView)findViewById(com.solromex.bible.louis.segond1910.R.id.recycler));
    this.trackList.setHasFixedSize(true);
    this.trackLayoutManager = new LinearLayoutManager(this);
    this.trackList.setLayoutManager(this.trackLayoutManager);

    if (this.themeIndex == -1) {
      this.themeIndex = com.solromex.bible.louis.segond1910.ThemeHelper.getThemeId(this);
    }

    boolean restoringTrackInfo;
    // restoringTrackInfo is true when the info dialog was showing or a fetch was under way; it is
    // used below to force a fresh load.
    if (savedInstanceState != null) {
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.gettingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.gettingTrackInfoItem != null) {
        restoringTrackInfo = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }

    Intent intent = getIntent();
    // The autoplay row is read only on a fresh start, so recreating the activity after a rotation
    // does not start it again.
    if ((intent != null) && (savedInstanceState == null)) {
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    this.autoPlayPending = false;

    // If the manager is not already loading, an expandable playlist is loaded through the manager
    // and arrives by broadcast; otherwise the playlist is built here from the four resource arrays
    // and shown at once. If a load is already running, the activity waits for its broadcast and
    // shows the spinner only while expanding.
    if (!Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.isLoading(this)) {
      this.playlistExpandable = Playlist.isExpandable(this, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_types, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_files);
      if (this.playlistExpandable) {
        // 86400000 ms gives the saved playlist a maximum age of one day.
        this.needRefreshAction = true;
        // Force a reload when track info is being restored
        loadPlaylist((!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      } else {
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608835875_4a3d3cbfbc/radio_playlist_87";
        Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_files, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_titles, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_descriptions, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_types);
        resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        resourceExpander.shuffleMode = getPlaylistMode();
        resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
        resourceExpander.ownerClassName = getClass().getName();
        this.playlist = resourceExpander.build();
        setupTrackList();
      }
    } else {
      if (savedInstanceState == null) {
        // During a load on a fresh start, expandability is recomputed; after recreation the
        // restored flags are kept.
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_types, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835875_4a3d3cbfbc_track_files);
      }
      if (Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.isExpanding(this)) {
        startRefreshSpinner();
      }
    }

    // The volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));

    Display defaultDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (defaultDisplay != null) {
      this.lastRotation = defaultDisplay.getRotation();
    }
    // -1 asks applyThemeColor to take the toolbar colour from the theme, now that the controls
    // exist.
    applyThemeColor(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;

    // Dialog 2 shows track info and dialog 3 is the indeterminate wait while the info is fetched;
    // other ids go to the superclass.
    switch (id)
    {
    case 2:
      LayoutInflater factory = LayoutInflater.from(this);
      // The inflated view is kept so onPrepareDialog can fill it each time the dialog is shown.
      this.trackInfoView = factory.inflate(com.solromex.bible.louis.segond1910.R.layout.audio_track_info, null);
      dialog = new android.support.v7.app.AlertDialog.Builder(this)
        .setView(this.trackInfoView)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int whichButton) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.showingTrackInfo = false;
          }
        }
        )
        .setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.showingTrackInfo = false;
          }
        }).create();
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(com.solromex.bible.louis.segond1910.R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling the wait dialog cancels the running fetch and removes the dialog so it is
      // rebuilt next time; with no task, the cancel only dismisses it.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog) {
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoTask != null)
          {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoTask.cancel(true);
            Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoTask = null;
            Shoutcastradio_1608835875_4a3d3cbfbc.this.gettingTrackInfoItem = null;
            Shoutcastradio_1608835875_4a3d3cbfbc.this.removeDialog(3);
          }
        }
      });
      break;
    case 1:
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(com.solromex.bible.louis.segond1910.R.menu.radio_list_options_menu, menu);

    // The share item is forced into the action bar with its icon, or removed when sharing is off.
    if (this.showShareAction) {
      MenuItem shareMenuItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.share);

      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(com.solromex.bible.louis.segond1910.R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(com.solromex.bible.louis.segond1910.R.id.share);
    }

    // The refresh item is kept only for expandable playlists, and a spinner requested before the
    // menu existed starts now.
    if (this.needRefreshAction) {
      this.refreshMenuItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.refresh);

      if (this.progressWhenReady)
        startRefreshSpinner();
    }
    else
    {
      this.refreshMenuItem = null;

      menu.removeItem(com.solromex.bible.louis.segond1910.R.id.refresh);
    }

    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public void onDestroy()
  {
    // Cancels any info fetch and stops the blinker before the service reference is released.
    if (this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.gettingTrackInfoItem = null;

    if (this.blinker != null) {
      this.blinker.stop();
    }

    this.audioService = null;

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean consumed;

    switch (item.getItemId())
    {
    // This entry only shows the no-current-track toast.
    case com.solromex.bible.louis.segond1910.R.id.goto_current_track:
      Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.no_current_track, Toast.LENGTH_LONG).show();
      consumed = true;
      break;
    case com.solromex.bible.louis.segond1910.R.id.refresh:
      // Refresh stores the scroll position first, so the rebuilt list can return to it.
      saveListPosition();
      expandPlaylist();

      getEventName();
      getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835875_4a3d3cbfbc_activity_title);
      consumed = true;
      break;
    // Repeat items count as handled only when there is a playlist; otherwise the superclass gets
    // them.
    case com.solromex.bible.louis.segond1910.R.id.repeat_mode_all:
      if (this.playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        consumed = true;
        break;
      }
      consumed = false;
      break;
    case com.solromex.bible.louis.segond1910.R.id.repeat_mode_off:
      if (this.playlist != null) {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        consumed = true;
        break;
      }
      consumed = false;
      break;
    case com.solromex.bible.louis.segond1910.R.id.repeat_mode_single:
      if (this.playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        consumed = true;
        break;
      }
      consumed = false;
      break;
    case com.solromex.bible.louis.segond1910.R.id.share:
    {
      // When the service has a current track, the share text is its now-playing text inside
      // listening_to, unless that text is empty or equals no_track, followed by a space and the
      // uri for a remote item. Otherwise the playlist's current item is formatted by
      // getNowPlayingText. An empty result falls back to the app name.
      String shareText = "";
      if ((this.audioService != null) && (this.audioService.hasTrack()))
      {
        String title = this.audioService.getNowPlayingText();
        if ((title != null) && (title.length() > 0) && (!title.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track))))
        {
          shareText = getString(com.solromex.bible.louis.segond1910.R.string.listening_to, title);
        }

        AudioItem audioItem = this.audioService.getCurrentItem();
        if ((audioItem != null) &&
          (audioItem.isRemote())) {
          if (shareText.length() > 0) {
            shareText = shareText + " ";
          }
          shareText = shareText + audioItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
        shareText = getNowPlayingText(this.playlist.getCurrentItem());
      }

      if (shareText.length() == 0) {
        shareText = getString(com.solromex.bible.louis.segond1910.R.string.listening_to, com.solromex.bible.louis.segond1910.ThemeHelper.getAppName(this, this.themeIndex));
      }

      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);

      startActivity(intent);
      consumed = true;
      break;
    }
    case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_off:
      // The shuffle items set the mode without a toast and return false, so the superclass also
      // sees the selection.
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      consumed = false;
      break;
    case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_on:
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      consumed = false;
      break;
    case com.solromex.bible.louis.segond1910.R.id.stop:
      if (this.audioService != null) {
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(intent);
      }
      consumed = true;
      break;
    default:
      consumed = false;
      break;
    }

    return (consumed) || (super.onOptionsItemSelected(item));
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Saving on pause keeps the scroll position for restoreListPosition.
    saveListPosition();

    this.retaining = false;
  }

  @Override
  protected void onPrepareDialog(int dialogId, Dialog dialog)
  {
    super.onPrepareDialog(dialogId, dialog);

    if (dialogId == 2)
    {
      // Sections are filled only while showingTrackInfo is set and the view exists; a null or
      // empty title shows track_has_no_title.
      if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
        TextView titleView = (TextView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.title_text);
        if (titleView != null) {
          titleView.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(com.solromex.bible.louis.segond1910.R.string.track_has_no_title));
        }

        // Each section (artist, album, year, stream info, description) has a heading, a line and a
        // text view. All three are shown together, or set GONE together when the value is null
        // or empty.
        View heading = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_heading);
        View line = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_line);
        TextView textView = (TextView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_text);

        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (textView != null) {
            textView.setText(this.trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_heading);
        line = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_line);
        textView = (TextView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_text);

        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (textView != null) {
            textView.setText(this.trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_heading);
        line = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_line);
        textView = (TextView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_text);

        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (textView != null) {
            textView.setText(this.trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_heading);
        line = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_line);
        textView = (TextView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_text);

        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (textView != null) {
            textView.setText(this.trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_heading);
        line = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_line);
        textView = (TextView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_text);

        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (textView != null) {
            textView.setText(this.trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);

            if (scrollView != null)
            {
              // The scroll is posted so that it runs after layout, restoring the saved offset.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, Shoutcastradio_1608835875_4a3d3cbfbc.this.trackInfoScrollY);
                }
              });
            }
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
      }
    }
    else if (dialogId == 3) {
      AudioItem item = this.gettingTrackInfoItem;
      if (item != null) {
        // Live items fetch stream info unless their uri equals lastBadHtml, in which case an empty
        // result is shown at once.
        if (item.type.isLive())
        {
          if (differsFromLastBad(item.uri))
          {
            this.gettingTrackInfoItem = item;

            StreamInfoForwarder callback = new StreamInfoForwarder(this, item);

            StreamInfoTask task = new StreamInfoTask(callback);
            this.trackInfoTask = task;
            task.execute(new String[] { item.uri });
          }
          else
          {
            showTrackInfo(item, ShoutcastInfo.empty());
          }
        }
        else
        {
          // Other items read their metadata. Assets go through a file descriptor opened from the
          // playlist folder plus the uri, so folder "audio" and uri "a.mp3" give "audio/a.mp3".
          // Remote items go through RemoteInfoTask. Each task reports to a callback that holds
          // this activity and the item.
          this.gettingTrackInfoItem = item;

          RemoteInfoCallback callback = new RemoteInfoCallback(this, item);

          if (item.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(callback);
            this.trackInfoTask = task;
            try
            {
              String filename = item.uri;
              String path = (this.playlist != null) ? this.playlist.folder : null;
              if ((path != null) &&
                (!"".equals(path))) {
                filename = path + "/" + filename;
              }

              AssetFileDescriptor afd = getAssets().openFd(filename);
              task.execute(new AssetFileDescriptor[] { afd });
            }
            catch (IOException e) {
              // An asset that cannot be opened clears the fetch state and posts the error runnable
              // instead of starting the task.
              e.printStackTrace();

              this.trackInfoTask = null;
              this.gettingTrackInfoItem = null;
              if (this.handler != null)
                this.handler.post(new InfoErrorRunnable(this, item));
            }
          }
          else
          {
            RemoteInfoTask task = new RemoteInfoTask(callback);
            this.trackInfoTask = task;
            task.execute(new String[] { item.uri });
          }
        }
      }
      else if (this.handler != null)
        this.handler.post(new NoTrackRunnable(this));
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Codes 1 to 3 match those from requestStoragePermission. A grant applies the sound to
    // pendingTrackPosition, which must be read before the fields are cleared below. Every code,
    // including those passed to the superclass, clears the pending request.
    switch (requestCode)
    {
    case 1:
      // grantResults can be empty when the request was interrupted.
      // Request 3 maps to sound type 4.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      {
        setAsSound(this.pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      {
        setAsSound(this.pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      {
        setAsSound(this.pendingTrackPosition, RingtoneManager.TYPE_ALARM);
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }

    this.pendingRequestCode = -1;
    this.pendingTrackPosition = -1;
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    // Only expandable playlists are refreshed on restart. A playlist last left expanded is
    // expanded again, and a saved one is reloaded with a one-day maximum age.
    if (this.playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus readStatus = Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.readStatus(this);
      if (readStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        return;
      }
      if (readStatus == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    this.retaining = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // A fetch in progress is saved so onCreate can restore it.
    if (this.gettingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
    }
    outState.putString("LastBad7Html", this.lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

    // The scroll offset is read from the live view only while the dialog is showing; otherwise the
    // key is not written and onCreate falls back to 0.
    if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
      View scrollView = this.trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
      if (scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

    outState.putString("StatusText", this.statusText);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // The player type preference is read again on each start.
    this.playerType = PodcastPreferences.getPlayerType(this);

    // serviceBinding blocks a second bind while a previous bind has not yet connected.
    // BIND_AUTO_CREATE creates the service if it is not running.
    if ((!this.serviceBound) && (!this.serviceBinding)) {
      this.serviceBinding = true;
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);

      intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

      bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
    }

    // The cache service is bound beside the audio service; its connection syncs the list.
    if (!this.cacheBound) {
      // bindService's return value is stored, so a failed bind leaves cacheBound false and the
      // next start tries again.
      this.cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is registered once per start with LocalBroadcastManager and nulled in onStop,
    // so a restart registers it afresh.
    if (this.audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
      }
    }

    if (this.setRingtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.setRingtoneReceiver = new SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
      }
    }

    if (this.playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_LOADED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_SAVED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.playlistManagerReceiver = new PlaylistManagerReceiver();
      if (this.playlistManagerReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
      }
    }

    // Refreshes with any service reference still held; the connection refreshes again when it
    // binds.
    refreshPlaybackUi();
  }

  @Override
  public void onStop()
  {
    super.onStop();

    // An expandable playlist is saved unless the manager is already saving it.
    if ((this.playlistExpandable) &&
      (!Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.isSaving(this)))
    {
      savePlaylist();
    }

    if (this.cacheTask != null) {
      this.cacheTask.cancel(true);
      this.cacheTask = null;
    }

    // Unbinds after a connection or a bind still in progress. Both flags are reset so the next
    // onStart binds again.
    if ((this.serviceBound) || (this.serviceBinding)) {
      unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
    }

    if (this.cacheBound) {
      unbindService(this.cacheServiceConnection);
      this.cacheBound = false;
    }

    if (this.audioServiceReceiver != null) {
      this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.setRingtoneReceiver != null) {
      this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }

    if (this.playlistManagerReceiver != null) {
      this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }

    // The progress updater is stopped. The title and seek-bar views are nulled, so the next start
    // rewrites the title and a later stop looks up the seek bar again.
    if (this.currentTimeView != null) {
      this.currentTimeView.removeCallbacks(this.progressUpdater);
    }

    this.trackTitleView = null;

    this.seekBar = null;

    stopRefreshSpinner();
  }

  @Override
  protected void onUserLeaveHint()
  {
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
   * Applies playlist manager results. LOADED and EXPANDED both replace the playlist with the
   * manager's current one, reset repeat to OFF, keep the shuffle mode computed before the swap,
   * sync with the service and rebuild the list. Only LOADED saves the playlist again and refreshes
   * the controls.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action;
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action = intent
        .getAction()))
      {
        // samePlaylist is computed before this.playlist is replaced. It is true when the service
        // has no playlist or holds one matching the old one, and in that case the service is
        // handed the new list.
        boolean samePlaylist = (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null) && ((Shoutcastradio_1608835875_4a3d3cbfbc.this
          .audioService.getPlaylist() == null) ||
          (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getPlaylist().matches(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist)));
        Playlist.RepeatMode playlistRepeat = Playlist.RepeatMode.OFF;
        // getPlaylistMode is read before the swap, so the old playlist's shuffle mode carries
        // over.
        Playlist.ShuffleMode playlistMode = Shoutcastradio_1608835875_4a3d3cbfbc.this.getPlaylistMode();

        Playlist playlist = Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist = playlist;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist.repeatMode = playlistRepeat;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist.shuffleMode = playlistMode;

          Shoutcastradio_1608835875_4a3d3cbfbc.this.syncServicePlaylist(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist);

          Shoutcastradio_1608835875_4a3d3cbfbc.this.setupTrackList();
          Shoutcastradio_1608835875_4a3d3cbfbc.this.savePlaylist();

          if (samePlaylist) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.setPlaylist(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist);
            Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.playerType = 3;
          }

          Shoutcastradio_1608835875_4a3d3cbfbc.this.refreshPlaybackUi();
          // A pause already in effect on this playlist restarts the blinking time.
          if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this
            .isPlayingThisPlaylist()) &&
            (Shoutcastradio_1608835875_4a3d3cbfbc.this
            .audioService.getState() == AudioService.PlaybackState.Paused))
            if (Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker != null)
              Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker.start();
        }
      }
      else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // No saved playlist could be loaded, so the playlist is rebuilt by expansion.
        Shoutcastradio_1608835875_4a3d3cbfbc.this.expandPlaylist();
      }
      else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        boolean samePlaylist = (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null) && ((Shoutcastradio_1608835875_4a3d3cbfbc.this
          .audioService.getPlaylist() == null) ||
          (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getPlaylist().matches(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist)));
        Playlist.RepeatMode playlistRepeat = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode playlistMode = Shoutcastradio_1608835875_4a3d3cbfbc.this.getPlaylistMode();

        Playlist playlist = Shoutcastradio_1608835875_4a3d3cbfbc_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist = playlist;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist.repeatMode = playlistRepeat;
          Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist.shuffleMode = playlistMode;

          Shoutcastradio_1608835875_4a3d3cbfbc.this.syncServicePlaylist(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist);

          Shoutcastradio_1608835875_4a3d3cbfbc.this.setupTrackList();

          if (samePlaylist) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.setPlaylist(Shoutcastradio_1608835875_4a3d3cbfbc.this.playlist);
            Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.playerType = 3;
          }
        }

        // The spinner stops even when the manager had no playlist to hand back.
        Shoutcastradio_1608835875_4a3d3cbfbc.this.stopRefreshSpinner();
      }
      else if ((!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835875_4a3d3cbfbc.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        // Only ERROR_EXPANDING has an effect, and it stops the spinner. A status name that is not
        // in PlaylistStatus makes valueOf throw IllegalArgumentException.
        String playlistStatusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");

        if (playlistStatusString != null) {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);

          switch (playlistStatus) {
          case ERROR_EXPANDING:
            Shoutcastradio_1608835875_4a3d3cbfbc.this.stopRefreshSpinner();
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
   * Updates the controls from playback broadcasts; every broadcast is ignored while the service
   * holds a different playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (!Shoutcastradio_1608835875_4a3d3cbfbc.this.isPlayingThisPlaylist()) {
        return;
      }
      if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
        String playerStateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");

        intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

        AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(playerStateString);

        // Preparing and Playing show pause and stop the blink. Stopped shows play, zeroes the time
        // and seek bar, stops the blink and blanks a title other than no_track. Paused shows play
        // and starts the blink. The rows are redrawn after any state change.
        switch (playerState)
        {
        case Preparing:
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.setTrackTitle(Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService.getNowPlayingText());
          }
          Shoutcastradio_1608835875_4a3d3cbfbc.this.updatePlayPause(true);

          if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView != null)) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker.stop();
            // Visibility is forced back to VISIBLE because the blinker may have stopped on an
            // INVISIBLE tick.
            Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView.setVisibility(View.VISIBLE);
          }
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar != null)
            Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar.setProgress(0);
          Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime("0:00");
          break;
        case Stopped:
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar == null) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar = ((SeekBar)Shoutcastradio_1608835875_4a3d3cbfbc.this.findViewById(com.solromex.bible.louis.segond1910.R.id.seekbar));
          }
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar != null)
            Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar.setProgress(0);
          Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime("0:00");
          Shoutcastradio_1608835875_4a3d3cbfbc.this.updatePlayPause(false);
          if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView != null)) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker.stop();
            Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView.setVisibility(View.VISIBLE);
          }
          if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.statusText != null) && (!Shoutcastradio_1608835875_4a3d3cbfbc.this.statusText.equals(Shoutcastradio_1608835875_4a3d3cbfbc.this.getString(com.solromex.bible.louis.segond1910.R.string.no_track))))
          {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.setTrackTitle("");
          }
          break;
        case Playing:
          Shoutcastradio_1608835875_4a3d3cbfbc.this.refreshPlaybackUi();
          Shoutcastradio_1608835875_4a3d3cbfbc.this.updatePlayPause(true);
          if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView != null)) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker.stop();
            Shoutcastradio_1608835875_4a3d3cbfbc.this.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;
        case Paused:
          Shoutcastradio_1608835875_4a3d3cbfbc.this.updatePlayPause(false);
          if (Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker != null) {
            Shoutcastradio_1608835875_4a3d3cbfbc.this.blinker.start();
          }
          break;
        default:
          break;
        }

        RecyclerView.Adapter adapter = Shoutcastradio_1608835875_4a3d3cbfbc.this.trackList.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
      {
        if (Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar != null) {
          // The seek position is shown as elapsed time, and also on the seek bar when one was
          // found.
          int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

          Shoutcastradio_1608835875_4a3d3cbfbc.this.seekBar.setProgress(position);
          Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime(TimeFormatter.format(position));
        }
        else {
          int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

          Shoutcastradio_1608835875_4a3d3cbfbc.this.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");

        // An empty text shows no_track. A non-empty text that arrives while the service is stopped
        // and the title is not no_track blanks the title instead.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
          nowPlayingText = Shoutcastradio_1608835875_4a3d3cbfbc.this.getString(com.solromex.bible.louis.segond1910.R.string.no_track);
        }
        else if ((Shoutcastradio_1608835875_4a3d3cbfbc.this.audioService != null) && (Shoutcastradio_1608835875_4a3d3cbfbc.this
          .audioService.getState() == AudioService.PlaybackState.Stopped) && (Shoutcastradio_1608835875_4a3d3cbfbc.this.statusText != null) && (!Shoutcastradio_1608835875_4a3d3cbfbc.this.statusText.equals(Shoutcastradio_1608835875_4a3d3cbfbc.this.getString(com.solromex.bible.louis.segond1910.R.string.no_track))))
        {
          nowPlayingText = "";
        }

        Shoutcastradio_1608835875_4a3d3cbfbc.this.setTrackTitle(nowPlayingText);
      }
      else if ((!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) && ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)))
      {
        // An error message replaces the title; a null message leaves the title unchanged.
        String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");

        if (message != null)
          Shoutcastradio_1608835875_4a3d3cbfbc.this.setTrackTitle(message);
      }
    }
  }

  /**
   * Reconciles each row's cache record with the preferences, the files on disk and the playback
   * service on a background thread, then redraws the list if any record changed. It reads the
   * activity's fields directly, so activity must be set before execute.
   */
  final class CacheSyncTask extends AsyncTask
  {
    Shoutcastradio_1608835875_4a3d3cbfbc activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      Playlist currentPlaylist = this.activity.playlist;
      AudioService audioService = this.activity.audioService;
      boolean anyChanged = false;

      if ((currentPlaylist != null) && (this.activity.audioCacheService != null))
      {
        // keepDownloadedFiles follows the cache preference and downloadAllTracks the auto-download
        // preference.
        boolean keepDownloadedFiles = CachePreferences.isCacheEnabled();
        boolean downloadAllTracks = CachePreferences.isAutoDownloadEnabled();

        if (audioService != null) {
          boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());

          // When the service is on another playlist, nowPlayingItem is AudioItem.empty(), and
          // samePlayable is only ever used together with samePlaylist.
          AudioItem nowPlayingItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
          int count = currentPlaylist.size();
          // isCancelled is checked for each row, so a newer sync or onStop ends the walk early.
          for (int i = 0; (i < count) && (!isCancelled()); i++) {
            AudioItem item = currentPlaylist.getItem(i);
            if (item != null) {
              String filename = item.uri;
              boolean samePlayable = item.isSameAs(nowPlayingItem);

              if (this.activity.audioCacheService.isDownloaded(filename)) {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(filename);

                // Pin rules: a pinned record is unpinned when caching is off or its file is
                // missing. An unpinned DOWNLOADED record is pinned when caching is on and the file
                // exists; otherwise it is reset to NONE. Example: caching on, file present and
                // record pinned, so nothing changes.
                if (cacheItem.pinned)
                {
                  if (!(keepDownloadedFiles && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                    this.activity.audioCacheService.setItemFlag(filename, false);
                    anyChanged = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if (keepDownloadedFiles && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                    this.activity.audioCacheService.setItemFlag(filename, true);
                  } else {
                    this.activity.audioCacheService.setItemStatus(filename, CacheItem.CacheState.NONE);
                  }

                  anyChanged = true;
                }

                CacheItem.CacheState cacheState = cacheItem.state;

                // With auto-download on, a QUEUED item that is downloadable and not live starts
                // downloading. A record marked PLAYING or STREAMING that is not the service's
                // current item on this playlist becomes STOPPED.
                if ((downloadAllTracks) && (cacheState == CacheItem.CacheState.QUEUED))
                {
                  if ((item.isDownloadable()) && (!item.type.isLive())) {
                    this.activity.audioCacheService.download(item.uri);
                  }
                }
                else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && ((!samePlaylist) || (!samePlayable)))
                {
                  this.activity.audioCacheService.setItemStatus(filename, CacheItem.CacheState.STOPPED);
                  anyChanged = true;
                }
              }
              // The service's current item gets STREAMING, PLAYING or PAUSED from the live service
              // state, whether or not it is downloaded; a stopped service changes nothing here.
              if ((samePlaylist) && (samePlayable)) {
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    this.activity.audioCacheService.setItemStatus(filename, CacheItem.CacheState.STREAMING);
                  }
                  else {
                    this.activity.audioCacheService.setItemStatus(filename, CacheItem.CacheState.PLAYING);
                  }

                  anyChanged = true;
                } else if (audioService.isPaused()) {
                  this.activity.audioCacheService.setItemStatus(filename, CacheItem.CacheState.PAUSED);

                  anyChanged = true;
                }
              }
            }
          }
        }
        else {
          // Without a service only the pin rules run, and a record left unchanged skips the
          // anyChanged update.
          int count = currentPlaylist.size();
          for (int i = 0; (i < count) && (!isCancelled()); i++) {
            AudioItem item = currentPlaylist.getItem(i);
            if (item != null) {
              String filename = item.uri;

              if (this.activity.audioCacheService.isDownloaded(filename)) {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(filename);

                if (cacheItem.pinned)
                {
                  if (keepDownloadedFiles && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                    continue;
                  }
                  this.activity.audioCacheService.setItemFlag(filename, false);
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if (keepDownloadedFiles && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                    this.activity.audioCacheService.setItemFlag(filename, true);
                  }
                  else {
                    this.activity.audioCacheService.setItemStatus(filename, CacheItem.CacheState.NONE);
                  }
                }
                else
                {
                  continue;
                }

                anyChanged = true;
              }
            }
          }
        }
      } else if (this.activity.playlist != null)
      {
        AudioCacheService audioCacheService = this.activity.audioCacheService;
      }

      return Boolean.valueOf(anyChanged);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result) {
      // A cancelled task, or one with no changes, leaves the list alone; the list itself must
      // still exist.
      Boolean anyChanged = (Boolean)result;

      if ((!isCancelled()) && (anyChanged.booleanValue()) && (this.activity.trackList != null)) {
        RecyclerView.Adapter adapter = this.activity.trackList.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }
}
