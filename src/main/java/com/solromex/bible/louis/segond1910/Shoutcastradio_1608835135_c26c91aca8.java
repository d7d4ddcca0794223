/*
 * Runs a radio playlist screen that builds its playlist from resource arrays or receives it from
 * the playlist manager service, lists it in a RecyclerView and controls playback by sending action
 * intents to a bound AudioService. onStart binds AudioService and AudioCacheService and registers
 * three local receivers, and onStop undoes all of it, so the screen only follows playback while
 * started. When the service's playlist matches the local one, the two are kept in step, often by
 * adopting the service's instance. Track info comes from AsyncTasks whose results are posted to
 * the main handler and shown in managed dialogs 2 and 3. A PlaylistCacheTask reconciles item cache
 * states in the background.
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

/**
 * Acts as the click listener for its own control buttons and as the track click and context menu
 * listener that refreshAdapter passes to the PlaylistAdapter, so every user action on the list or
 * the controls ends in one of the methods below.
 */
public class Shoutcastradio_1608835135_c26c91aca8
  extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
  private static boolean shouldAutoCache = true;
  
  /**
   * Held in a static, so one checker serves every instance of this screen; checkAccess asks it
   * about the "none" requirement.
   */
  private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
  
  /**
   * Set by applyColors only when a real background colour (not -1) is passed, and painted onto the
   * music_controls layout at the same time.
   */
  private int toolbarColor;
  
  /**
   * Mirrors the last text given to setTrackTitle. It survives recreation under "StatusText", and
   * the Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with the no_track string to
   * decide whether to blank the title.
   */
  private String statusText;
  
  /**
   * Taken from the binder in onServiceConnected and nulled in onDestroy. Until the connection
   * arrives it is null, so every caller checks it before sending play, pause, stop or playlist
   * calls.
   */
  private AudioService playbackService;
  
  private AudioServiceReceiver audioStateReceiver;
  
  /**
   * Holds the boolean that bindService returned in onStart, and becomes true again on connection;
   * onStop unbinds cacheConnection only while it is true.
   */
  private boolean cacheServiceBound;
  
  private AudioCacheService cacheService;
  
  private SetRingtoneReceiver ringtoneReceiver;
  
  private PlaylistManagerReceiver playlistManagerReceiver;
  
  private LocalBroadcastManager broadcastManager;
  
  /**
   * At most one sync task runs at a time, because syncCache cancels this one before replacing it
   * and onStop cancels and drops it.
   */
  private Shoutcastradio_1608835135_c26c91aca8.PlaylistCacheTask cacheTask;
  
  /**
   * Inflated in onCreateDialog for dialog 2, filled in onPrepareDialog, and read by
   * onSaveInstanceState to capture the description scroll offset while the dialog is up.
   */
  private View trackInfoView;
  
  /**
   * Vertical scroll of the info dialog's ScrollView. It is reset to 0 for each newly fetched
   * track, saved across recreation, and applied by a posted scrollTo once the description row is
   * visible.
   */
  int trackInfoScrollY;
  
  /**
   * These trackInfo strings are what dialog 2 displays; onPrepareDialog hides the heading, divider
   * and text of any of them that is null or empty, so clearing a field hides its row.
   */
  String trackInfoTitle;
  
  String trackInfoAlbum;
  
  String trackInfoArtist;
  
  String trackInfoYear;
  
  String trackInfoShoutcast;
  
  String trackInfoDescription;
  
  /**
   * The item whose info is being fetched. It is non-null only between a context menu request and
   * the result, and it is saved as a parcelable so that a recreated activity starts the fetch
   * again.
   */
  AudioItem trackInfoItem;
  
  /**
   * The running info fetch, of whichever task class was chosen in onPrepareDialog. Cancelling the
   * progress dialog or destroying the activity cancels it and clears this field.
   */
  TrackInfoTask trackInfoTask;
  
  /**
   * The uri of the last stream whose status lookup failed with error code -1 or -3. isNewTitle
   * returns false for it, so asking again shows the dialog with empty stream status instead of
   * contacting that server again.
   */
  volatile String lastBadHtml;
  
  /**
   * True when Playlist.isExpandable finds that the resource arrays need expanding. The playlist is
   * then loaded, expanded and saved through the playlist manager service instead of being built
   * directly in onCreate.
   */
  private boolean playlistExpandable;
  
  /**
   * When true, the first of onServiceConnected and refreshAdapter to run with both a playlist and
   * a bound service plays track 0 and clears it.
   */
  private boolean needsAutoPlay;
  
  private boolean configurationRetained;
  
  protected RecyclerView playlistRecycler;
  
  protected LinearLayoutManager layoutManager;
  
  /**
   * The refresh action item, present only after onCreateOptionsMenu kept it; its expanded action
   * view serves as the progress indicator while a playlist is being expanded.
   */
  private MenuItem refreshMenuItem;
  
  /**
   * Remembers a refresh progress request made before the menu existed, so onCreateOptionsMenu can
   * replay it; it is also saved across recreation.
   */
  private boolean progressWhenReady;
  
  /**
   * Decides whether the options menu keeps its refresh item. It is set for expandable playlists
   * and saved in the instance state.
   */
  private boolean needRefreshAction;
  
  /**
   * True while dialog 2 is, or should be, on screen. The dialog's OK and cancel handlers clear it,
   * and it is saved so a recreated activity can restore the dialog.
   */
  boolean showingTrackInfo;
  
  /**
   * The playlist this screen shows. It may be replaced by the service's instance when the two
   * match, or by the manager's playlist after a load or expansion broadcast.
   */
  private Playlist playlist;
  
  private CacheSession cacheSession;
  
  private SeekBar seekBar;
  
  private TextView currentTimeView;
  
  private TextView trackTitleView;
  
  private ImageButton playButton;
  
  private ImageButton pauseButton;
  
  private ImageButton stopButton;
  
  /**
   * -1 marks it as unset; onCreate fills it from ThemeHelper.getThemeId, and the share actions
   * pass it to getAppName.
   */
  int themeColor = -1;
  
  /**
   * The ringtone request in progress: pendingRequestCode is 1 for ringtone, 2 for notification and
   * 3 for alarm, and pendingTrackIndex is the row. Both are -1 when nothing is pending; they carry
   * the request across the settings screen and the permission dialog.
   */
  private int pendingRequestCode = -1;
  
  private int pendingTrackIndex = -1;
  
  private PlayerType playerType = PlayerType.STREAM;
  
  private Toast toast = null;
  
  /**
   * Both colours start from the same constant and are replaced by applyThemeColor; primaryColor
   * tints the control icons and the title and time texts.
   */
  private int primaryColor = -536870913;
  
  private int accentColor = -536870913;
  
  /**
   * serviceBound records a live connection and bindRequested a bindService call whose connection
   * may still be pending. onStart binds only when both are false, and onStop unbinds when either
   * is true.
   */
  private boolean serviceBound = false;
  
  private boolean bindRequested = false;
  
  /**
   * These flags gate both the context menu entries and the handling of their selections; with the
   * initial values only sharing is offered.
   */
  private boolean ringtoneAllowed = false;
  
  private boolean notificationAllowed = false;
  
  private boolean alarmAllowed = false;
  
  private boolean shareAllowed = true;
  
  private boolean shareMenuVisible = true;
  
  /**
   * The visibility that the next blink tick applies to the time view.
   */
  private boolean blinkVisible = false;
  
  /**
   * Created while the activity is constructed on the main thread, so runnables posted from the
   * info task callbacks run on the UI thread, where dialogs may be changed.
   */
  private final Handler handler = new Handler();
  
  private int displayRotation = -1;
  
  /**
   * The track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh
   * launch. -1 means none, and it is reset to -1 once acted on so it plays at most once.
   */
  private int autoPlayTrack = -1;
  
  private ServiceConnection playbackConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      // The binder only carries a reference to the service; the cast picks the AudioService
      // instance from it.
      playbackService = (AudioService)((ServiceBinder)service).serviceRef.get();
      serviceBound = true;
      // The controls are refreshed before the playlists are reconciled, and refreshPlaybackUi
      // itself does nothing unless the service is already playing this playlist.
      refreshPlaybackUi();
      if ((playbackService != null) && (isPlayingThisPlaylist()) && (playbackService.getState() == AudioService.PlaybackState.Paused)) {
        startBlink();
      }
      if ((playlist != null) && (playbackService != null))
      {
        Playlist servicePlaylist = playbackService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          // When the service already holds a matching list, its instance replaces the local one
          // and goes to the adapter, so the current index and playback state the service changes
          // are the ones shown.
          if (playlist.matches(servicePlaylist))
          {
            playlist = servicePlaylist;
            playbackService.playerType = 3;
            playbackService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter)playlistRecycler.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          // A service without a playlist, or with an empty one, is given this screen's playlist,
          // without starting playback.
          playbackService.setPlaylist(playlist);
          playbackService.playerType = 3;
          playbackService.setAutoPlay(false);
        }
        // Playback starts only if the service is stopped, or paused on a different playlist.
        // Example: launched with AutoPlayTrack 2 while the service is paused on this same
        // playlist, nothing plays and the paused track keeps its position; the request is still
        // consumed.
        if (autoPlayTrack >= 0)
        {
          boolean samePlaylist = playlist.matches(playbackService.getPlaylist());
          if ((playbackService.isStopped()) || ((playbackService.isPaused()) && (!samePlaylist))) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          needsAutoPlay = false;
          // Returning here means a consumed auto-play request never falls through to the track 0
          // auto-play below.
          return;
        }
        if (needsAutoPlay)
        {
          playTrack(0);
          needsAutoPlay = false;
        }
      }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      serviceBound = false;
    }
  };
  
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      // syncCache runs last because PlaylistCacheTask does nothing unless cacheService is set, and
      // it is only set here.
      cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
      cacheServiceBound = true;
      cacheService.switchFile("audio_cache.dat");
      cacheService.mergeAndDeleteCache("Shoutcastradio_1608835135_c26c91aca8_cache.dat");
      syncCache();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheServiceBound = false;
      // Only the flags change here; a new binding is made in the next onStart.
      cacheSession = null;
    }
  };
  
  // Blinks the elapsed time while playback is paused
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      // Each tick flips the view between visible and invisible, so the paused time flashes at the
      // timer's rate; stopBlink makes it visible again.
      if (currentTimeView != null)
      {
        currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });
  
  /**
   * Self-rescheduling ticker that refreshes the seek bar and the time once a second. It re-posts
   * itself only while the service reports isPlaying, so pausing or stopping ends the loop after
   * one more tick.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (playbackService != null) {
        if (seekBar != null)
        {
          // A position of -1 means the service has no position, which is shown as 0:00 and passed
          // to the seek bar unchanged.
          int position = playbackService.getPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setTimeText(TimeFormatter.format(position));
          }
          else
          {
            seekBar.setProgress(position);
            setTimeText("0:00");
          }
          // The ticker is posted on the seek bar when there is one and on the time view otherwise,
          // and onStop removes it from the time view.
          if (playbackService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
        else
        {
          int position = playbackService.getPosition();
          if (position != -1) {
            setTimeText(TimeFormatter.format(position));
          } else {
            setTimeText("0:00");
          }
          if (playbackService.isPlaying()) {
            currentTimeView.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };
  
  /**
   * Updates the title, time and play or pause buttons from the service, but only when the service
   * is playing this screen's playlist; otherwise the controls keep whatever they showed.
   */
  private void refreshPlaybackUi()
  {
    if ((playbackService != null) && (isPlayingThisPlaylist()))
    {
      if (playbackService.hasTrack())
      {
        // trackTitleView is nulled by playTrack and onStop, which makes the next refresh pull the
        // now playing text from the service again.
        if (trackTitleView == null) {
          setTrackTitle(playbackService.getNowPlayingText());
        }
        int position = playbackService.getPosition();
        setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if ((playbackService.isPlaying()) && (currentTimeView != null)) {
          // Removing pending callbacks first keeps repeated refreshes from starting a second
          // ticker loop running in parallel.
          currentTimeView.removeCallbacks(progressUpdater);
          currentTimeView.postDelayed(progressUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(playbackService.isPlaying());
    }
  }
  
  /**
   * The playlist itself is handed over through the manager's static setCurrentPlaylist; the SAVE
   * intent only names the json file to write.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835135_c26c91aca8_playlist.json");
    Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  // Builds "title (artist, album, year)" followed by the stream address when the item has one
  private String getShareText(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Example: title Song, no artist, album A, year 1999 takes the album branch and gives
        // "Song (A, 1999)"; with only a year it gives "Song (1999)"; with no details the title
        // stays bare.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = title + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (!hasAlbum)
          {
            if (hasYear) {
              details = details + year;
            }
          }
          else
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // For a remote item the uri follows the title after one space, for example "Song (A, 1999)
        // <uri>".
        text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      }
      else
      {
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0)) {
          text = item.uri;
        }
      }
    }
    // A non-empty text is wrapped in the listening_to string. An item with no title and no uri
    // yields "", so the callers share the app name instead.
    return text.length() > 0 ? getString(R.string.listening_to, text) : "";
  }
  
  /**
   * The manager is asked to load the saved json and is given the maximum accepted age in
   * milliseconds; onCreate passes 0 instead of one day while a track info dialog is showing or
   * being restored.
   */
  private void loadPlaylist(long offlineCacheTimeoutMillis)
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835135_c26c91aca8_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", offlineCacheTimeoutMillis);
    startService(intent);
  }
  
  /**
   * Clears the pending fetch before posting, so a recreation from now on does not start the fetch
   * again; the posted step swaps the progress dialog for the info dialog on the main thread.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastInfo metadata)
  {
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // removeDialog discards the managed progress dialog, so the next showDialog(3) builds a
          // fresh one through onCreateDialog.
          removeDialog(3);
          setTrackInfo(item, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewTitle(item.uri);
        }
      });
    }
  }
  
  /**
   * Applies the mode to both the local and the service playlist, as they can be separate objects,
   * and then stores it under "PLAYLIST_MODE". Menu callers pass a null message, so only the
   * shuffle button shows a toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }
    Playlist servicePlaylist;
    if (playbackService != null) {
      servicePlaylist = playbackService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
    }
    // commit writes synchronously on the calling thread, so the stored mode is on disk when this
    // method returns.
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * Same steps as setShuffleMode for the repeat mode, stored under "REPEAT_MODE"; the service gets
   * it through its own setter.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (playbackService != null) {
      playbackService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * With stream metadata the title gets a blank line and the current song, and the status text
   * lists online or offline state, listener counts, maximum listeners and bitrate. Artist, album
   * and year are cleared in both cases, which hides those rows in dialog 2.
   */
  private void setTrackInfo(AudioItem item, ShoutcastInfo metadata)
  {
    String shoutcastText;
    if ((metadata != null) && (metadata != ShoutcastInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = (item.title + lineSeparator + lineSeparator + metadata.getSongTitle());
      } else {
        trackInfoTitle = item.title;
      }
      // Any nonzero status counts as online, and only 0 selects the offline text.
      int statusStringId = metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
      shoutcastText = getString(statusStringId) + lineSeparator + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator + getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator + getString(R.string.metadata_bitrate, metadata.bitrate);
    }
    else
    {
      trackInfoTitle = item.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }
  
  /**
   * The same listener serves both buttons, so callers tell OK from Cancel by the id given to
   * onClick; dismissing by back goes to the cancel listener instead.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * The pause button shows only when playing is true and the service is playing this screen's
   * playlist; in every other case the play button shows. Exactly one of the two is visible
   * whenever both are found.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    if ((playing) && (isPlayingThisPlaylist())) {
      playing = true;
    } else {
      playing = false;
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * True only with a bound cache service, a non-empty file name and an existing file at the path
   * the service resolves, so each call does a file system check.
   */
  private boolean isFileCached(String file)
  {
    return (cacheService != null) && (file != null) && (file.length() > 0) && (new File(cacheService.getFilePath(file)).exists());
  }
  
  /**
   * False for a null uri and for the uri whose status lookup last failed, so onPrepareDialog skips
   * the network for both.
   */
  private boolean isNewTitle(String uri)
  {
    return (uri != null) && (!uri.equals(lastBadHtml));
  }
  
  /**
   * Ends with the sound set only when storage write permission is already held. Otherwise the
   * request is parked in the pending fields and continues from the rationale dialog or from
   * onRequestPermissionsResult.
   */
  private void requestRingtonePermission(int ringtoneType, int trackIndex)
  {
    pendingRequestCode = ringtoneType;
    pendingTrackIndex = trackIndex;
    // checkSelfPermission returns PERMISSION_GRANTED when storage access is already held. Any
    // other value leads to a rationale dialog or a direct request.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // After an earlier refusal a rationale dialog goes first; OK starts the system request,
      // while Cancel or dismissal drops the pending request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int id)
          {
            switch (id)
            {
            // showConfirmDialog passes the same listener for both buttons, so the id decides.
            case DialogInterface.BUTTON_NEGATIVE: 
              pendingRequestCode = -1;
              pendingTrackIndex = -1;
              return;
            case DialogInterface.BUTTON_POSITIVE: 
              ActivityCompat.requestPermissions(Shoutcastradio_1608835135_c26c91aca8.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
              return;
            default: 
              pendingRequestCode = -1;
              pendingTrackIndex = -1;
              return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        });
        return;
      }
      // The ringtone type doubles as the permission request code, so onRequestPermissionsResult
      // can map codes 1, 2 and 3 back to the sound type.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, ringtoneType);
      return;
    }
    // Example: type 2 with track 5 sets track 5 as the notification sound. Any other type sets
    // nothing, and the pending fields are cleared in either case.
    switch (ringtoneType)
    {
    case 1: 
      setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2: 
      setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3: 
      setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
      break;
    default: 
      break;
    }
    pendingRequestCode = -1;
    pendingTrackIndex = -1;
  }
  
  /**
   * Hands newPlaylist to the service while keeping the service's place in it. When the service's
   * playlist matches without being equal, the current position is carried over; a non-matching
   * service playlist leaves the service untouched.
   */
  private void syncPlaylist(Playlist newPlaylist)
  {
    if ((playbackService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = playbackService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepare();
        // isEqualTo is compared against the field, while matches is asked of newPlaylist. The
        // receivers assign the field before calling, so both checks see the same object.
        if (!servicePlaylist.isEqualTo(playlist))
        {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // The service's own index is kept while it still points at the item being played.
          // Otherwise the item is searched in the new list, first as an item and then by uri.
          // Example: index -1, with the current item found by uri at row 3, gives row 3.
          int position = servicePlaylist.getCurrentIndex();
          if ((position == -1) || (!AudioItem.areSame(servicePlaylist.getItem(position), playbackService.getCurrentItem())))
          {
            AudioItem currentItem = playbackService.getCurrentItem();
            if (currentItem != null)
            {
              position = newPlaylist.indexOf(currentItem);
              if (position == -1) {
                position = newPlaylist.indexOfUri(currentItem.uri);
              }
            }
            else
            {
              position = -1;
            }
          }
          // A position still -1 after the search is not a valid index, so the new playlist keeps
          // its own current index.
          if (newPlaylist.isValidIndex(position)) {
            newPlaylist.setCurrentIndex(position);
          }
        }
        // The playback state is copied whenever the service has a playlist, so the rows show the
        // state the service reports.
        newPlaylist.playbackState = playbackService.getState();
      }
      // Reached with or without an earlier service playlist, but not after the early return for a
      // non-matching list.
      playbackService.setPlaylist(newPlaylist);
      playbackService.playerType = 3;
    }
  }
  
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      if (toast == null) {
        // A single Toast is reused, so quick messages replace the text instead of queuing.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(text);
        toast.show();
      }
    }
  }
  
  /**
   * Resolves the primary colour from the argument, or from the toolbar theme when it is -1
   * (keeping the previous value when no theme is set), then tints play, pause and stop with SRC_IN
   * and colours the title and time texts.
   */
  private void applyThemeColor(int textColor)
  {
    if (textColor == -1)
    {
      int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (theme != 0)
      {
        textColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
        primaryColor = textColor;
      }
    }
    else
    {
      primaryColor = textColor;
    }
    // The accent colour falls back to the primary colour unless the toolbar theme supplies one.
    accentColor = primaryColor;
    int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (theme != 0) {
      accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
    }
    ImageView playToolbarImage = (ImageView)findViewById(R.id.play);
    if (playToolbarImage != null) {
      playToolbarImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseToolbarImage = (ImageView)findViewById(R.id.pause);
    if (pauseToolbarImage != null) {
      pauseToolbarImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleTextView = (TextView)findViewById(R.id.track_title);
    if (titleTextView != null) {
      titleTextView.setTextColor(primaryColor);
    }
    TextView timeTextView = (TextView)findViewById(R.id.time_current);
    if (timeTextView != null) {
      timeTextView.setTextColor(primaryColor);
    }
    ImageView stopToolbarImage = (ImageView)findViewById(R.id.stop);
    if (stopToolbarImage != null) {
      stopToolbarImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
  }
  
  /**
   * Used when the app may not change system settings. OK opens this package's write settings
   * screen with request code 50, and onActivityResult continues the request from the pending
   * fields.
   */
  private void requestWriteSettingsPermission(int ringtoneType, int trackIndex)
  {
    pendingRequestCode = ringtoneType;
    pendingTrackIndex = trackIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int id)
      {
        switch (id)
        {
        case DialogInterface.BUTTON_NEGATIVE: 
          pendingRequestCode = -1;
          pendingTrackIndex = -1;
          return;
        case DialogInterface.BUTTON_POSITIVE: 
          // Uses the action string directly; the result of that screen arrives in onActivityResult
          // as request code 50.
          Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          settingsIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
          startActivityForResult(settingsIntent, 50);
          return;
        default: 
          pendingRequestCode = -1;
          pendingTrackIndex = -1;
          return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    });
  }
  
  /**
   * The view is looked up on first use and kept until onStop; without a time view the call does
   * nothing.
   */
  private void setTimeText(String timeString)
  {
    if (currentTimeView == null) {
      currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(timeString);
    }
  }
  
  /**
   * Selects trackIndex in the local playlist, even when nothing can play, then starts playback if
   * the adapter has that row and the service exists. The service gets the playlist before the PLAY
   * intent, so TRACK_INDEX refers to this list.
   */
  private void playTrack(int trackIndex)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)playlistRecycler.getAdapter();
    // The adapter lookup checks the index, so an out-of-range row starts nothing while the local
    // selection has already moved.
    if (((adapter != null ? adapter.getItem(trackIndex) : null) != null) && (playbackService != null))
    {
      playbackService.setPlaylist(playlist);
      playbackService.playerType = 3;
      playbackService.setAutoPlay(false);
      Intent intent = new Intent(playbackService.getPlayAction(), null, this, playbackService.getClass());
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // Forces refreshPlaybackUi to fetch the new now playing text instead of keeping the old
      // title.
      trackTitleView = null;
      // When not yet bound, bindService is used and onServiceConnected
      // refreshes the UI. bindRequested keeps onStart from binding a second time.
      if (!serviceBound)
      {
        bindRequested = true;
        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      refreshPlaybackUi();
    }
  }
  
  /**
   * Checks in order: mounted external storage, a playlist, a valid item, not a live stream and,
   * for ringtones, telephony. Each failure shows a long toast, and success hands the item, its
   * folder and the type to SetRingtoneService.
   */
  private void setTrackAsSound(int trackIndex, int soundType)
  {
    if (isExternalStorageMounted())
    {
      if (playlist != null)
      {
        AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item != null)
        {
          // Live streams cannot become a ringtone, notification or alarm sound. A ringtone also
          // needs telephony. Each refusal shows a long toast.
          if (item.type.isLive())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
          }
          if ((!hasTelephony()) && (soundType == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
  }
  
  private void setTrackTitle(String title)
  {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }
  
  private String soundTypeName(int type)
  {
    int resId;
    if (type != RingtoneManager.TYPE_ALARM)
    {
      switch (type)
      {
      case RingtoneManager.TYPE_RINGTONE: 
        resId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION: 
        resId = R.string.notification_sound;
        break;
      default: 
        // Only RINGTONE, NOTIFICATION and ALARM have names; every caller in this screen passes one
        // of these three.
        throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
      }
    }
    else
    {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }
  
  /**
   * Applied when a loaded or expanded playlist arrives, so such playlists start with repeat off
   * whatever mode was stored before.
   */
  private static Playlist.RepeatMode defaultRepeatMode()
  {
    return Playlist.RepeatMode.OFF;
  }
  
  /**
   * Visibility is restored here so the time cannot stay hidden when blinking stops halfway through
   * a cycle.
   */
  private void stopBlink()
  {
    if ((blinkTimer != null) && (currentTimeView != null))
    {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Gives "radio_event", the activity type in lower case plus a suffix.
   */
  private static String eventName()
  {
    return "Radio".toLowerCase() + "_event";
  }
  
  /**
   * Publishes a configured expander through the manager's static slot without adding tracks here;
   * the track resource arrays travel by id in the EXPAND intent. Expansion runs in the manager
   * service, which saves the result and reports through PLAYLIST_EXPANDED.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.name = "Shoutcastradio_1608835135_c26c91aca8/radio_playlist_69";
    expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    expander.shuffleMode = currentShuffleMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.ownerClassName = getClass().getName();
    Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835135_c26c91aca8_track_files);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835135_c26c91aca8_track_titles);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835135_c26c91aca8_track_descriptions);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835135_c26c91aca8_track_types);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835135_c26c91aca8_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    // Shows the refresh progress now; the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it
    // again.
    showRefreshAction();
  }
  
  /**
   * Puts the seek bar and the time text back to the start.
   */
  private void resetPosition()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }
  
  /**
   * Shows the current playlist, restores the scroll position, starts a cache sync and then runs
   * any pending auto-play, using the same stopped or paused elsewhere rule as onServiceConnected.
   */
  private void refreshAdapter()
  {
    if (playlistRecycler == null) {
      return;
    }
    // The adapter is created once, with this activity as both track click and menu listener; later
    // calls only swap in the new playlist.
    if (playlistRecycler.getAdapter() == null)
    {
      playlistRecycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835135_c26c91aca8));
    }
    else
    {
      PlaylistAdapter playlistAdapter = (PlaylistAdapter)playlistRecycler.getAdapter();
      if (playlistAdapter != null) {
        playlistAdapter.setPlaylist(playlist);
      }
    }
    // The scroll position is restored before the cache sync, so a list that rebuilds keeps the row
    // last saved under "listIndex".
    restoreScrollPosition();
    syncCache();
    if ((playlist != null) && (playbackService != null))
    {
      // Example: an AutoPlayTrack of 1 with the service stopped plays row 1 and resets the
      // request. With the service still bound to an earlier list and paused, row 1 plays too.
      if (autoPlayTrack >= 0)
      {
        boolean samePlaylist = playlist.matches(playbackService.getPlaylist());
        if ((playbackService.isStopped()) || ((playbackService.isPaused()) && (!samePlaylist))) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      }
      else
      {
        // Without a pending auto-play the method returns here, leaving needsAutoPlay as it is.
        if (!needsAutoPlay) {
          return;
        }
        boolean samePlaylist = playlist.matches(playbackService.getPlaylist());
        if ((playbackService.isStopped()) || ((playbackService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
      }
      needsAutoPlay = false;
    }
  }
  
  private void syncCache()
  {
    // Reconciles the rows' cache states with the cached files and the player, in the background.
    if (cacheTask != null) {
      cacheTask.cancel(true);
    }
    // cancel(true) only flags the older task; its loop checks isCancelled and its onPostExecute
    // skips the redraw, so only the newest task can update the list.
    cacheTask = new PlaylistCacheTask();
    cacheTask.owner = this;
    cacheTask.execute();
  }
  
  /**
   * Shuffle and repeat modes live in this named preferences file, apart from the getPreferences
   * file that holds the scroll position.
   */
  private SharedPreferences getAudioPreferences()
  {
    return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
  }
  
  /**
   * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
   * neither exists.
   */
  private Playlist.ShuffleMode currentShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = null;
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (playbackService != null) {
        shuffleMode = playbackService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }
  
  private void startBlink()
  {
    if (blinkTimer != null) {
      blinkTimer.start();
    }
  }
  
  /**
   * Scrolls to the row stored under "listIndex", or to row 0 when nothing was stored.
   */
  private void restoreScrollPosition()
  {
    SharedPreferences appPrefs = getPreferences(Context.MODE_PRIVATE);
    if (appPrefs != null)
    {
      int listIndex = appPrefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  
  /**
   * Stores the first fully visible row, together with the playlist's playback state and current
   * index when there is a playlist.
   */
  private void saveScrollPosition()
  {
    if (layoutManager != null)
    {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row is fully visible, as
      // with an empty list or one taller than the screen. 0 is stored then.
      if (index == RecyclerView.NO_POSITION) {
        index = 0;
      }
      SharedPreferences appPrefs = getPreferences(Context.MODE_PRIVATE);
      if (appPrefs != null)
      {
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        if (prefsEditor != null)
        {
          // The same key is read back by restoreScrollPosition.
          prefsEditor.putInt("listIndex", index);
          if (playlist != null)
          {
            prefsEditor.putString("playerState", playlist.playbackState.name());
            prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          prefsEditor.commit();
        }
      }
    }
  }
  
  /**
   * The gate for most UI updates and for every broadcast from the audio service; it needs a bound
   * service whose playlist matches this one.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (playbackService != null) && (playlist != null) && (playlist.matches(playbackService.getPlaylist()));
  }
  
  /**
   * Before Android 6.0 the write settings permission is granted at install, so only newer releases
   * ask Settings.System.canWrite.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }
  
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    // A null TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE counts as absent.
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  /**
   * Expanding the action view shows the progress; without a menu item yet, the request is recorded
   * for onCreateOptionsMenu.
   */
  private void showRefreshAction()
  {
    boolean pending;
    if (refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(refreshMenuItem);
      pending = false;
    }
    else
    {
      pending = true;
    }
    progressWhenReady = pending;
  }
  
  /**
   * Also clears any deferred request, so a later menu creation shows no progress.
   */
  private void hideRefreshAction()
  {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressWhenReady = false;
  }
  
  /**
   * A negative index starts nothing; any other index goes to playTrack.
   */
  @Override
  public final void onTrackClick(int trackIndex)
  {
    if (trackIndex < 0) {
      return;
    }
    playTrack(trackIndex);
    eventName();
    getString(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
  }
  
  /**
   * A background colour of -1 leaves the controls' background as it is, while applyThemeColor
   * treats a text colour of -1 as a request for the theme's colour.
   */
  @Override
  protected final void applyColors(int backgroundColor, int textColor)
  {
    if (backgroundColor != -1)
    {
      toolbarColor = backgroundColor;
      LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
      if (controlsLayout != null) {
        controlsLayout.setBackgroundColor(toolbarColor);
      }
    }
    applyThemeColor(textColor);
  }
  
  /**
   * The group id picks the action and the item id carries the track index, which
   * onContextItemSelected reads back. Group 6 is track info, 1 ringtone, 2 notification, 3 alarm
   * and 4 share.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex)
  {
    if ((playlist != null) && (playlist.isValidIndex(trackIndex)))
    {
      AudioItem clickedTrack = playlist.getItem(trackIndex);
      if (clickedTrack != null)
      {
        menu.setHeaderTitle(clickedTrack.title);
        // Track info is offered only when the row has an item.
        menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // A ringtone also needs telephony, matching the check setTrackAsSound makes.
      if ((ringtoneAllowed) && (hasTelephony())) {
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
  public final String[] getActivityClassNames()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected final String getActivityType()
  {
    return "Radio";
  }
  
  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
  }
  
  /**
   * Access is asked for with the "none" requirement.
   */
  @Override
  protected final boolean checkAccess()
  {
    return accessChecker.isAllowed(this, "none");
  }
  
  @Override
  protected final void setContentLayout()
  {
    setContentView(R.layout.audio_main);
  }
  
  @Override
  public final void refreshAds()
  {
    super.refreshAds();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  /**
   * Request code 50 comes back from the write settings screen. With the permission now granted,
   * the parked request continues with the storage permission step; otherwise it is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
          requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
        }
      }
      else
      {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * Dispatches the control bar buttons by view id. Playback buttons act through start intents to
   * the service; next and previous move only the local selection when the service is not playing
   * this playlist.
   */
  @Override
  public void onClick(View v)
  {
    if (v == null) {
      return;
    }
    int clickedInput = v.getId();
    if (clickedInput == R.id.play)
    {
      // Play restarts the service on this playlist at its current index, or at index 0 without a
      // playlist, even if the service was on another list.
      if (playbackService != null)
      {
        playbackService.setPlaylist(playlist);
        playbackService.playerType = 3;
        Intent intent = new Intent(playbackService.getPlayAction(), null, this, playbackService.getClass());
        intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
        startService(intent);
        eventName();
        getString(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
      }
    }
    else if (clickedInput == R.id.pause)
    {
      if (playbackService != null) {
        startService(new Intent(playbackService.getPauseAction(), null, this, playbackService.getClass()));
      }
    }
    else if (clickedInput == R.id.stop)
    {
      if (playbackService != null) {
        startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
      }
    }
    else if (clickedInput == R.id.prev)
    {
      // Previous and next behave alike: the service steps when it plays this playlist; otherwise
      // the local playlist steps and the rows redraw without starting playback.
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(playbackService.getPreviousAction(), null, this, playbackService.getClass()));
      }
      else if (playlist != null)
      {
        playlist.previous();
        RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (clickedInput == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(playbackService.getNextAction(), null, this, playbackService.getClass()));
      }
      else if (playlist != null)
      {
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (clickedInput == R.id.indicator_shuffle)
    {
      // Toggles between SEQUENTIAL and SHUFFLE and confirms the new state with a toast.
      if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (clickedInput == R.id.indicator_repeat)
    {
      // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the cycle starts
      // from OFF.
      Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (repeatMode)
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
   * Runs the context menu action encoded in the group id on the track whose index is the item id.
   * Cache actions use the bound cache service when present and otherwise send the same request to
   * AudioCacheService by intent.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // An item id of -1 carries no track index, so it goes to the base class.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Track info only shows the progress dialog; the fetch itself starts in onPrepareDialog, which
    // reads trackInfoItem.
    if (groupId == 6)
    {
      if (playlist != null)
      {
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null)
        {
          trackInfoItem = selected;
          showDialog(3);
        }
      }
      return true;
    }
    switch (groupId)
    {
    // Groups 1 to 3 first make sure the app may write system settings and then continue with the
    // storage permission through requestRingtonePermission.
    case 1: 
      if (ringtoneAllowed) {
        if (canWriteSettings()) {
          requestRingtonePermission(1, itemId);
        } else {
          requestWriteSettingsPermission(1, itemId);
        }
      }
      break;
    case 2: 
      if (notificationAllowed) {
        if (canWriteSettings()) {
          requestRingtonePermission(2, itemId);
        } else {
          requestWriteSettingsPermission(2, itemId);
        }
      }
      break;
    case 3: 
      if (alarmAllowed) {
        if (canWriteSettings()) {
          requestRingtonePermission(3, itemId);
        } else {
          requestWriteSettingsPermission(3, itemId);
        }
      }
      break;
    case 4: 
      // Shares the text built by getShareText; an item with neither title nor uri shares the
      // listening_to text built from the app name instead.
      if (shareAllowed)
      {
        Intent shareIntent = null;
        if (playlist != null)
        {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null)
          {
            String text = getShareText(selected);
            String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor)) : text;
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;
    // Group 11 downloads a non-live downloadable track and then starts it. The PLAY intent is
    // wrapped in a PendingIntent and queued with the download, so playback starts when the cache
    // service fires it.
    case 11: 
      if (playlist != null)
      {
        AudioItem selected = playlist.getItem(itemId);
        if ((selected != null) && (selected.isDownloadable()) && (!selected.type.isLive()))
        {
          int requestCode = RequestCodes.next();
          Playlist currentPlaylist = playlist;
          String title = selected.title;
          // The PLAY intent names track itemId, player type 3, this playlist's id, the manager's
          // action prefix, the title when there is one, and a service PendingIntent that loads the
          // saved playlist json.
          Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
          playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
          playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
          if (currentPlaylist != null) {
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
          }
          playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.getActionPrefix());
          if ((title != null) && (!title.isEmpty())) {
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
          }
          Intent loadIntent = Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835135_c26c91aca8_playlist.json");
          // playIntent objects for different tracks differ only in extras, which PendingIntent
          // matching ignores. With flag 0 an earlier PendingIntent of equal request code would be
          // reused with its old extras, so each one gets a fresh code from RequestCodes.
          playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
          PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
          if (autoplayIntent != null)
          {
            // Both paths queue the download with autoplay set and the same autoplayIntent
            // attached.
            if (cacheService != null)
            {
              cacheService.enqueueDownload(selected.uri, false, true, autoplayIntent);
            }
            else
            {
              Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selected.uri);
              downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);
              startService(downloadIntent);
            }
            eventName();
            getString(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
          }
          else
          {
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
      }
      break;
    case 12: 
      // Group 12 downloads without playing, under the same downloadable and not live rule as group
      // 11.
      if (playlist != null)
      {
        AudioItem selected = playlist.getItem(itemId);
        if ((selected != null) && (selected.isDownloadable()) && (!selected.type.isLive()))
        {
          if (cacheService == null)
          {
            Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selected.uri);
            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
            startService(downloadIntent);
          }
          else
          {
            cacheService.download(selected.uri);
          }
        }
      }
      break;
    // Group 13 cancels a download only through a bound cache service; no intent fallback exists
    // for it.
    case 13: 
      if ((playlist != null) && (cacheService != null))
      {
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null) {
          cacheService.cancelDownload(selected.uri);
        }
      }
      break;
    // Groups 14 and 15 both start the track.
    case 14: 
    case 15: 
      playTrack(itemId);
      eventName();
      getString(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
      break;
    // Pause and stop act only when the chosen row is the current track of the playlist the service
    // is playing.
    case 16: 
      if ((playbackService != null) && (playlist != null) && (playlist.matches(playbackService.getPlaylist())) && (playlist.isCurrentIndex(itemId)))
      {
        playbackService.playerType = 3;
        playbackService.setAutoPlay(false);
        startService(new Intent(playbackService.getPauseAction(), null, this, playbackService.getClass()));
      }
      break;
    case 17: 
      if ((playbackService != null) && (playlist != null) && (playlist.matches(playbackService.getPlaylist())) && (playlist.isCurrentIndex(itemId)))
      {
        playbackService.playerType = 3;
        playbackService.setAutoPlay(false);
        startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
      }
      break;
    // Group 18 restarts a track from the beginning. For the service's current track the player
    // position is reset too, and in both branches the cached progress for the uri is set to 0; the
    // rows redraw only if something changed.
    case 18: 
      if ((playbackService != null) && (playlist != null))
      {
        boolean changed = false;
        if ((playlist.matches(playbackService.getPlaylist())) && (playlist.isCurrentIndex(itemId)))
        {
          playbackService.playerType = 3;
          playbackService.setAutoPlay(false);
          playbackService.resetPosition();
          if (cacheService != null) {
            cacheService.setProgress(playlist.getUri(itemId), 0);
          }
          changed = true;
        }
        else if (cacheService != null)
        {
          cacheService.setProgress(playlist.getUri(itemId), 0);
          changed = true;
        }
        if (changed)
        {
          RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      break;
    // Group 19 removes the cached copy of the track.
    case 19: 
      if (playlist != null)
      {
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null)
        {
          if (cacheService == null)
          {
            Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selected.uri);
            startService(deleteIntent);
          }
          else
          {
            cacheService.deleteCachedFile(selected.uri);
          }
        }
      }
      break;
    default: 
      return super.onContextItemSelected(item);
    }
    return true;
  }
  
  /**
   * Sets up the controls and the list, restores state after recreation, and then either builds the
   * playlist at once from resources or asks the playlist manager for it, whose broadcast delivers
   * it later.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
    // The controls come from a ViewStub; NO_ID keeps the id the radio_controls layout gives its
    // root instead of replacing it.
    ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (musicControlsStub != null)
    {
      musicControlsStub.setLayoutResource(R.layout.radio_controls);
      musicControlsStub.setInflatedId(View.NO_ID);
      if (musicControlsStub.inflate() == null) {
        musicControlsStub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    // Fixed size lets the RecyclerView skip a re-layout of itself when only the rows change.
    playlistRecycler = ((RecyclerView)findViewById(R.id.recycler));
    playlistRecycler.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    playlistRecycler.setLayoutManager(layoutManager);
    if (themeColor == -1) {
      themeColor = ThemeHelper.getThemeId(this);
    }
    boolean restoringTrackInfo;
    // restoringTrackInfo becomes true when the dialog was showing or a fetch was still running,
    // which makes loadPlaylist below accept only a fresh load (age 0).
    if (savedInstanceState != null)
    {
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null) {
        restoringTrackInfo = true;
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
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    // The launch extras are read only on a fresh start, so recreating the activity after rotation
    // does not auto-play again.
    Intent intent = getIntent();
    if ((intent != null) && (savedInstanceState == null))
    {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    needsAutoPlay = false;
    // While the manager is already loading, no new request is sent; the pending PLAYLIST_LOADED or
    // PLAYLIST_EXPANDED broadcast supplies the playlist.
    if (!Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835135_c26c91aca8_track_types, R.array.Shoutcastradio_1608835135_c26c91aca8_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // 86400000 ms is one day: a saved playlist up to a day old is accepted, and 0 is passed
        // while track info is showing or being restored.
        loadPlaylist((!showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        // A playlist that needs no expansion is built right away from the four resource arrays and
        // shown without the manager service.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835135_c26c91aca8/radio_playlist_69";
        Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Shoutcastradio_1608835135_c26c91aca8_track_files, R.array.Shoutcastradio_1608835135_c26c91aca8_track_titles, R.array.Shoutcastradio_1608835135_c26c91aca8_track_descriptions, R.array.Shoutcastradio_1608835135_c26c91aca8_track_types);
        resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        resourceExpander.shuffleMode = currentShuffleMode();
        resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
        resourceExpander.ownerClassName = getClass().getName();
        playlist = resourceExpander.build();
        refreshAdapter();
      }
    }
    else
    {
      // On recreation the flags come from the bundle; on a fresh start they are computed, and a
      // running expansion shows the refresh progress.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835135_c26c91aca8_track_types, R.array.Shoutcastradio_1608835135_c26c91aca8_track_files);
      }
      if (Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.isExpanding(this)) {
        showRefreshAction();
      }
    }
    // The volume keys adjust playback volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    // The rotation is captured once, at creation.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
    // Runs after the controls are inflated so the tint finds the play, pause and stop views.
    applyThemeColor(-1);
  }
  
  /**
   * Dialog 2 shows track info and dialog 3 is the indeterminate progress shown while fetching.
   * Both are managed dialogs, so the system rebuilds them after recreation.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          // OK and cancel both clear the flag, so the next saved state does not reopen the dialog.
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
          showingTrackInfo = false;
        }
      }).create();
      break;
    case 3: 
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
          // Cancelling the progress dialog stops the fetch and forgets the item, so a recreation
          // will not restart it; removeDialog makes the next showDialog(3) build a new dialog.
          if (trackInfoTask != null)
          {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            trackInfoItem = null;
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
  
  /**
   * Keeps share as an always-visible action when shareMenuVisible, and keeps refresh only for
   * expandable playlists, replaying any refresh progress requested before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareMenuVisible)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressWhenReady) {
        showRefreshAction();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    // Finishes through the base class's createOptionsMenu with the same inflater and menu.
    return super.createOptionsMenu(menuInflater, menu);
  }
  
  /**
   * Stops the running info fetch and the blink timer and drops the service reference; unbinding
   * was done in onStop.
   */
  @Override
  public void onDestroy()
  {
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    blinkTimer.stop();
    playbackService = null;
    super.onDestroy();
  }
  
  /**
   * Returns true for actions handled here; anything not handled, including both shuffle items,
   * also goes to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    // This action always answers with the no_current_track toast.
    case R.id.goto_current_track: 
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    // Saves the scroll position before a refresh, because the new playlist from the expansion
    // rebuilds the list.
    case R.id.refresh: 
      saveScrollPosition();
      expandPlaylist();
      eventName();
      getString(R.string.Shoutcastradio_1608835135_c26c91aca8_activity_title);
      handled = true;
      break;
    // The repeat items count as handled only when a playlist exists.
    case R.id.repeat_mode_all: 
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_off: 
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single: 
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    // Shares what the service is playing when it has a track, using its now playing text unless it
    // equals no_track, plus the uri of a remote item; otherwise it uses the playlist's current
    // item through getShareText.
    case R.id.share: 
      String text = "";
      if ((playbackService != null) && (playbackService.hasTrack()))
      {
        String nowPlaying = playbackService.getNowPlayingText();
        if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
          text = getString(R.string.listening_to, nowPlaying);
        }
        AudioItem currentItem = playbackService.getCurrentItem();
        if ((currentItem != null) && (currentItem.isRemote()))
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + currentItem.uri;
        }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
        // Reached only when the service has no track and the playlist has a current index.
        text = getShareText(playlist.getCurrentItem());
      }
      // An empty text falls back to listening_to with the app name, so something is always shared.
      String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor)) : text;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      startActivity(intent);
      handled = true;
      break;
    // The shuffle items apply the mode without a toast and return false.
    case R.id.shuffle_mode_off: 
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.shuffle_mode_on: 
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.stop: 
      if (playbackService != null) {
        startService(new Intent(playbackService.getStopAction(), null, this, playbackService.getClass()));
      }
      handled = true;
      break;
    default: 
      handled = false;
      break;
    }
    return (handled) || (super.onOptionsItemSelected(item));
  }
  
  /**
   * Saves the scroll position whenever the screen leaves the foreground.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    saveScrollPosition();
    configurationRetained = false;
  }
  
  /**
   * For dialog 2, fills the title and shows only the rows with content. For dialog 3, starts the
   * fetch that fits the item: stream status for live items, asset tags for packaged files, remote
   * tags otherwise.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // The rows are filled only while showingTrackInfo is set and the view exists; otherwise the
      // dialog keeps its old content.
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
        }
        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        // Artist, album, year, stream status and description each follow one rule: heading,
        // divider and text are shown together when the value is non-empty and hidden together
        // otherwise.
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after layout; scrolling before the text is measured
            // would be clamped to 0.
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        }
        else
        {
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
        return;
      }
    }
    else if (id == 3)
    {
      // A null item means the fetch was already finished or cancelled, and the progress dialog is
      // only removed.
      final AudioItem item = trackInfoItem;
      if (item != null)
      {
        // Live items get stream status instead of file tags. A uri whose lookup failed before gets
        // empty status at once, without contacting the server.
        if (item.type.isLive())
        {
          if (isNewTitle(item.uri))
          {
            trackInfoItem = item;
            StreamInfoTask.ResultListener shoutcastListener = new StreamInfoTask.ResultListener()
            {
              @Override
              public void onResult(ShoutcastInfo info)
              {
                showTrackInfo(item, info);
              }
              
              @Override
              public void onError(String uri, int code)
              {
                // The task follows an error with onResult(ShoutcastInfo.empty()). An unreachable
                // server (-1) or a bad status page (-3) is not asked again for this uri.
                if ((code == -3) || (code == -1)) {
                  lastBadHtml = uri;
                }
              }
            };
            // The task is kept in trackInfoTask so cancelling the progress dialog or onDestroy can
            // stop it.
            StreamInfoTask shoutcastTask = new StreamInfoTask(shoutcastListener);
            trackInfoTask = shoutcastTask;
            shoutcastTask.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, ShoutcastInfo.empty());
          return;
        }
        trackInfoItem = item;
        TrackInfoCallback tagListener = new TrackInfoCallback()
        {
          @Override
          public void onTrackInfo(TrackInfo info)
          {
            // A null info (the file could not be read) leaves the item's own title and description.
            final String title = (info != null) ? info.title : null;
            final String album = (info != null) ? info.album : null;
            final String artist = (info != null) ? info.artist : null;
            final String year = (info != null) ? info.year : null;
            // The fetch state is cleared before posting, so a recreation that happens in between
            // does not start another fetch.
            trackInfoTask = null;
            trackInfoItem = null;
            if (handler != null) {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  // An empty or missing tag title falls back to the playlist item's title.
                  trackInfoTitle = (title != null) && (title.length() > 0) ? title : item.title;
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
        // Packaged files are read through an AssetFileDescriptor. Example: folder "audio" with uri
        // "a.mp3" opens "audio/a.mp3", while an empty folder opens "a.mp3".
        if (item.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(tagListener);
          trackInfoTask = assetTask;
          try
          {
            String uri = item.uri;
            String folder = (playlist != null) ? playlist.folder : null;
            String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            trackInfoTask = null;
            trackInfoItem = null;
            if (handler != null) {
              // Falls back to the information the playlist already has
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  setTrackInfo(item, null);
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        // Every other item is read by uri with the remote tag task.
        RemoteInfoTask remoteTask = new RemoteInfoTask(tagListener);
        trackInfoTask = remoteTask;
        remoteTask.execute(new String[] { item.uri });
        return;
      }
      if (handler != null) {
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * The request code is the sound type chosen in requestRingtonePermission; the sound is set only
   * when the first result is a grant, and the pending fields are cleared on every path.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1: 
      // grantResults is empty when the request was interrupted, so only a granted first entry
      // applies the sound. Pending values are cleared on every path.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    pendingRequestCode = -1;
    pendingTrackIndex = -1;
  }
  
  /**
   * Refreshes a returning screen's expandable playlist: status EXPANDED runs the expansion again,
   * SAVED reloads the json with the one-day limit, and any other status leaves it as it is.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable)
    {
      AdManager.refresh();
      PlaylistStatus playlistStatus = Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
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
  
  /**
   * Marks that a configuration change is retaining state; onPause clears the flag.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    configurationRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  /**
   * Saves the dialog and fetch state under the keys onCreate reads. The scroll offset is read from
   * the view only while the dialog shows; otherwise the last stored value is written.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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
    outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
  
  /**
   * Binds AudioService with the START action and player type 3 unless a binding is live or
   * pending, binds the cache service, and registers each local receiver once, with a non-null
   * field meaning registered.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    // bindRequested covers the gap before onServiceConnected, so a quick restart or a bind from
    // playTrack does not bind twice.
    if ((!serviceBound) && (!bindRequested))
    {
      bindRequested = true;
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
      bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound beside the audio service; its connection syncs the list.
    if (!cacheServiceBound) {
      cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // The audio receiver follows state, now playing text, position, track changes and errors from
    // the service.
    if (audioStateReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioStateReceiver = new AudioServiceReceiver();
      if (audioStateReceiver != null) {
        broadcastManager.registerReceiver(audioStateReceiver, filter);
      }
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // The service may not be connected yet, in which case this does nothing and onServiceConnected
    // refreshes instead.
    refreshPlaybackUi();
  }
  
  /**
   * Mirrors onStart: saves an expandable playlist unless the manager is already saving, cancels
   * the cache sync, unbinds both services, unregisters the receivers and stops the time ticker.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if ((playlistExpandable) && (!Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.isSaving(this))) {
      savePlaylist();
    }
    if (cacheTask != null)
    {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    // A pending bind is unbound too, because bindService was already called; both flags reset so
    // the next onStart binds again.
    if ((serviceBound) || (bindRequested))
    {
      unbindService(playbackConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }
    if (audioStateReceiver != null)
    {
      broadcastManager.unregisterReceiver(audioStateReceiver);
      audioStateReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    if (currentTimeView != null)
    {
      currentTimeView.removeCallbacks(progressUpdater);
    }
    // The cached views are dropped so the next start looks them up again.
    trackTitleView = null;
    seekBar = null;
    hideRefreshAction();
  }
  
  @Override
  protected void onUserLeaveHint() {}
  
  public class SetRingtoneReceiver
    extends BroadcastReceiver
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
   * Applies playlist manager results: a loaded or expanded playlist replaces the local one, a
   * failed load falls back to an expansion, and an expansion error ends the refresh progress.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Worked out before the local playlist is replaced: false without a service, true when the
        // service has no playlist or one matching the old local list, false otherwise.
        boolean updateService = !((playbackService == null) || ((playbackService.getPlaylist() != null) && (!playbackService.getPlaylist().matches(playlist))));
        Playlist.RepeatMode repeatMode = defaultRepeatMode();
        Playlist.ShuffleMode shuffleMode = currentShuffleMode();
        // The manager publishes the loaded playlist through its static slot, the same one
        // savePlaylist and expandPlaylist write.
        Playlist savedPlaylist = Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.getCurrentPlaylist();
        if (savedPlaylist != null)
        {
          playlist = savedPlaylist;
          // Repeat always resets to OFF here, while shuffle keeps the current mode.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylist(playlist);
          refreshAdapter();
          // The loaded playlist is saved again right after it is shown.
          savePlaylist();
          if (updateService)
          {
            playbackService.setPlaylist(playlist);
            playbackService.playerType = 3;
          }
          refreshPlaybackUi();
          if ((playbackService != null) && (isPlayingThisPlaylist()) && (playbackService.getState() == AudioService.PlaybackState.Paused)) {
            startBlink();
          }
        }
        return;
      }
      // When no saved playlist could be loaded, the playlist is expanded from the resource arrays
      // instead.
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        expandPlaylist();
        return;
      }
      // Same steps as a load, without saving, since the expansion was requested with
      // SAVE_AFTER_EXPANDING; the refresh progress ends here.
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        boolean updateService = !((playbackService == null) || ((playbackService.getPlaylist() != null) && (!playbackService.getPlaylist().matches(playlist))));
        Playlist.RepeatMode repeatMode = defaultRepeatMode();
        Playlist.ShuffleMode shuffleMode = currentShuffleMode();
        Playlist savedPlaylist = Shoutcastradio_1608835135_c26c91aca8_PlaylistManager.getCurrentPlaylist();
        if (savedPlaylist != null)
        {
          playlist = savedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylist(playlist);
          refreshAdapter();
          if (updateService)
          {
            playbackService.setPlaylist(playlist);
            playbackService.playerType = 3;
          }
        }
        hideRefreshAction();
        return;
      }
      // PLAYLIST_SAVED needs no action; for ERROR only the ERROR_EXPANDING status is acted on, by
      // hiding the progress.
      if ((!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835135_c26c91aca8.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String statusStr = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
        if (statusStr != null)
        {
          PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
          switch (status)
          {
          case ERROR_EXPANDING: 
            hideRefreshAction();
            break;
          default: 
            break;
          }
        }
      }
    }
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent) {}
  }
  
  /**
   * Updates the controls from audio service broadcasts, ignoring all of them while the service is
   * playing some other playlist.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!isPlayingThisPlaylist()) {
        return;
      }
      if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
      {
        String playbackStateStr = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
        intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(playbackStateStr))
        {
        // Preparing shows the new title with the pause button and a zeroed time.
        case Preparing: 
          if (playbackService != null) {
            setTrackTitle(playbackService.getNowPlayingText());
          }
          updatePlayPauseButtons(true);
          stopBlink();
          if (seekBar != null) {
            seekBar.setProgress(0);
          }
          setTimeText("0:00");
          break;
        // Stopped resets the position and blanks the title unless it already shows no_track.
        case Stopped: 
          resetPosition();
          updatePlayPauseButtons(false);
          stopBlink();
          if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
            setTrackTitle("");
          }
          break;
        // Playing goes through refreshPlaybackUi, which also restarts the once-a-second ticker.
        case Playing: 
          refreshPlaybackUi();
          updatePlayPauseButtons(true);
          stopBlink();
          break;
        // Paused flashes the time until playback resumes or stops.
        case Paused: 
          updatePlayPauseButtons(false);
          startBlink();
          break;
        default: 
          break;
        }
        // Every state change redraws the rows so the playing marker follows the service.
        RecyclerView.Adapter adapter = playlistRecycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      // A missing position extra counts as 0.
      if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
      {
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
      // Empty text turns into no_track. Text that arrives while the service is stopped is blanked
      // unless the title already shows no_track.
      if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
        if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
        {
          if ((playbackService != null) && (playbackService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
            nowPlayingText = "";
          }
        }
        else
        {
          nowPlayingText = getString(R.string.no_track);
        }
        setTrackTitle(nowPlayingText);
        return;
      }
      // TRACK_CHANGED needs no action here; an ERROR message, when present, replaces the title.
      if ((!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) && ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)))
      {
        String msg = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
        if (msg != null) {
          setTrackTitle(msg);
        }
      }
    }
  }
  
  // Brings the cache states of the playlist items in line with the files on disk and the playback state
  final class PlaylistCacheTask
    extends AsyncTask<Object, Void, Boolean>
  {
    /**
     * Set by syncCache before execute; doInBackground reads the owner's playlist, service
     * references and file checks from the background thread.
     */
    Shoutcastradio_1608835135_c26c91aca8 owner;
    
    @Override
    protected final Boolean doInBackground(Object... params)
    {
      // The playlist and service references are read once, so a replacement made during the loop
      // does not affect this pass.
      Playlist currentPlaylist = owner.playlist;
      AudioService playbackService = owner.playbackService;
      boolean hasChanges = false;
      if ((currentPlaylist != null) && (owner.cacheService != null))
      {
        boolean shouldCache = CachePreferences.isCacheEnabled();
        boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
        if (playbackService != null)
        {
          boolean samePlaylist = currentPlaylist.matches(playbackService.getPlaylist());
          // Outside the service's playlist, the comparison is made with AudioItem.empty() instead
          // of the service's current item.
          AudioItem currentItem = samePlaylist ? playbackService.getCurrentItem() : AudioItem.empty();
          int trackCount = currentPlaylist.size();
          for (int j = 0; (j < trackCount) && (!isCancelled()); j++)
          {
            AudioItem item = currentPlaylist.getItem(j);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrentItem = item.isSameAs(currentItem);
              // Only items known to the cache service are reconciled. A pinned item is unpinned
              // when caching is off or its file is gone; an unpinned DOWNLOADED item is pinned
              // when caching is on and its file exists, and is reset to NONE otherwise.
              if (owner.cacheService.isDownloaded(uri))
              {
                CacheItem cacheItem = owner.cacheService.getItem(uri);
                if (cacheItem.pinned)
                {
                  if ((!shouldCache) || (!owner.isFileCached(cacheItem.fileName)))
                  {
                    owner.cacheService.setItemFlag(uri, false);
                    hasChanges = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if ((shouldCache) && (owner.isFileCached(cacheItem.fileName))) {
                    owner.cacheService.setItemFlag(uri, true);
                  } else {
                    owner.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                  hasChanges = true;
                }
                CacheItem.CacheState cacheState = cacheItem.state;
                // With auto-download on, a QUEUED entry starts downloading if it is downloadable
                // and not live. A PLAYING or STREAMING entry that is not the service's current
                // item becomes STOPPED.
                if ((autoDownload) && (cacheState == CacheItem.CacheState.QUEUED))
                {
                  if ((item.isDownloadable()) && (!item.type.isLive())) {
                    owner.cacheService.download(item.uri);
                  }
                }
                else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrentItem)))
                {
                  owner.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                  hasChanges = true;
                }
              }
              // The service's current item takes the live state: STREAMING or PLAYING while
              // playing, PAUSED while paused. When the player is neither, continue leaves it
              // unchanged and counts no change.
              if ((samePlaylist) && (isCurrentItem))
              {
                CacheItem.CacheState playState;
                if (playbackService.isPlaying())
                {
                  if (playbackService.isStreaming()) {
                    playState = CacheItem.CacheState.STREAMING;
                  } else {
                    playState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  if (!playbackService.isPaused()) {
                    continue;
                  }
                  playState = CacheItem.CacheState.PAUSED;
                }
                owner.cacheService.setItemStatus(uri, playState);
                hasChanges = true;
              }
            }
          }
        }
        else
        {
          // Without a service, only the pinned and downloaded rules run; continue skips the change
          // count for items already in the right state.
          int trackCount = currentPlaylist.size();
          for (int j = 0; (j < trackCount) && (!isCancelled()); j++)
          {
            AudioItem item = currentPlaylist.getItem(j);
            if (item != null)
            {
              String uri = item.uri;
              if (owner.cacheService.isDownloaded(uri))
              {
                CacheItem cacheItem = owner.cacheService.getItem(uri);
                if (cacheItem.pinned)
                {
                  if ((shouldCache) && (owner.isFileCached(cacheItem.fileName))) {
                    continue;
                  }
                  owner.cacheService.setItemFlag(uri, false);
                }
                else
                {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((shouldCache) && (owner.isFileCached(cacheItem.fileName))) {
                    owner.cacheService.setItemFlag(uri, true);
                  } else {
                    owner.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                }
                hasChanges = true;
              }
            }
          }
        }
      }
      else if (owner.playlist != null)
      {
        AudioCacheService cacheService = owner.cacheService;
      }
      return hasChanges;
    }
    
    @Override
    protected final void onCancelled() {}
    
    /**
     * Redraws only for a task that was not cancelled and found changes, so an older task replaced
     * by syncCache cannot overwrite the list.
     */
    @Override
    protected final void onPostExecute(Boolean hasChanges)
    {
      if ((!isCancelled()) && (hasChanges) && (owner.playlistRecycler != null))
      {
        RecyclerView.Adapter adapter = owner.playlistRecycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
