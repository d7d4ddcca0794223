/*
 * Runs a radio playlist screen: it lists the stations in a RecyclerView, controls playback through
 * a bound AudioService, and shows cache state through a bound AudioCacheService. The playlist is
 * either built straight from resource arrays in onCreate, or loaded or expanded by the
 * PlaylistManager service, which hands it over through a static slot and announces it by local
 * broadcast; the receiver then installs it, passes it to the audio service and refreshes the
 * adapter. onStart binds both services and registers three receivers, and onStop saves, unbinds
 * and unregisters them again. The playlist, audioService and audioCacheService fields are shared
 * by the UI callbacks, the receivers and a background CacheSyncTask. Two flows span several
 * callbacks: the pending fields carry a ringtone, notification or alarm request through dialogs
 * and permission results, and dialog 3 fetches track info before dialog 2 shows it.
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

public class Shoutcastradio_1608835691_8e4e05314b extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
  private static boolean enabled = true;
  /**
   * Shared by every instance of the screen; checkAccess asks it about this activity with the key
   * "none".
   */
  private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
  /**
   * Holds the last controls background passed to applyColors; a value of -1 leaves both this field
   * and the background unchanged.
   */
  private int controlsColor;
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * Created in onStart only when null and reset to null in onStop, so each start and stop pair
   * registers and unregisters it exactly once.
   */
  private  Shoutcastradio_1608835691_8e4e05314b.PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Obtained in onCreate; onStart and onStop use it to register and unregister the receivers, so
   * it must exist before onStart runs.
   */
  private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
  /**
   * At most one scan is tracked; syncCache cancels the previous one before it starts a new one,
   * and onStop cancels it and drops it.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated when dialog 2 is created; onPrepareDialog fills its sections and onSaveInstanceState
   * reads its scroll offset from it.
   */
  private View trackInfoView;
  /**
   * The trackInfo fields hold the content of dialog 2 and go into the saved state, so a recreated
   * activity can show the same dialog again without a new fetch.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Set while a track-info fetch is pending and cleared when the result arrives or the fetch is
   * cancelled; it is saved as "GettingTrackInfo", and onCreate uses it to pick a max age of 0 for
   * loadPlaylist.
   */
  AudioItem trackInfoItem;
  /**
   * The running info fetch; cancelling the progress dialog, or onDestroy, cancels it with
   * interruption allowed.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Set to a stream uri when StreamInfoTask reports code -3 or -1; isNewHtml compares against it,
   * so that uri skips the server query and opens the dialog with empty server data.
   */
  volatile String lastBad7Html;
  /**
   * True when the resource arrays need the manager to expand them; it decides whether onStop saves
   * the list and whether onRestart reloads it.
   */
  private boolean playlistExpandable;
  /**
   * onCreate sets it to false; when true, the service connection and refreshPlaylistAdapter start
   * track 0, then clear it.
   */
  private boolean autoStartPending;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The toolbar refresh item, or null before the menu exists or when refresh is hidden.
   */
  private MenuItem refreshItem;
  /**
   * Set when startRefresh runs before the menu exists; onCreateOptionsMenu then expands the
   * refresh item, so the spinner still appears. It is saved across recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable playlists
   * and saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * True while dialog 2 is open; the OK button and cancelling clear it, and onSaveInstanceState
   * stores it together with the scroll offset.
   */
  boolean showingTrackInfo;
  /**
   * Resolved in onCreate; the share paths use it to get the app name when no track text exists.
   */
  int themeId = -1;

  /**
   * pendingType is 1 for ringtone, 2 for notification or 3 for alarm, and it doubles as the
   * permission request code; pendingTrack is the row index. Both are -1 when nothing is pending.
   */
  private int pendingType = -1;
  private int pendingTrack = -1;

  private Playlist playlist;
  private CacheSession cacheSession;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private PlayerType playbackMode = PlayerType.STREAM;

  /**
   * Replaced by applyThemeColors when a toolbar theme or an explicit color is available, before
   * the controls are tinted.
   */
  private int themeColor = -536870913;
  private int themeColorAccent = -536870913;

  /**
   * One Toast is reused, so a new message replaces the shown text instead of queueing behind it.
   */
  private Toast toast = null;
  /**
   * serviceBound follows the connection callbacks; serviceBinding marks a bind request in flight,
   * and onStop unbinds in either case.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * onCreateTrackContextMenu adds an entry only when its flag is true, and onContextItemSelected
   * acts on it only then; as set here, only sharing is offered.
   */
  private boolean showRingtoneMenu = false;
  private boolean showNotificationMenu = false;
  private boolean showAlarmMenu = false;
  private boolean showShareMenu = true;
  private boolean showShareAction = true;
  /**
   * Toggled on every blink tick to alternate the time view between shown and hidden.
   */
  private boolean blinkVisible = false;

  /**
   * Created with the looper of the thread that constructs the activity, so the info callbacks post
   * their dialog and view work to that thread through it.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  /**
   * Read from the launch intent on a fresh start only, so a recreated screen does not replay it.
   * Whichever of the service connection and refreshPlaylistAdapter can play first uses it and
   * resets it to -1.
   */
  private int autoPlayTrack = -1;
  /**
   * Request code for the system write-settings page; onActivityResult matches it. It differs from
   * the permission request codes 1 to 3.
   */
  protected static final int REQUEST_WRITE_SETTINGS_RINGTONE = 50;

  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      // The binder holds a reference to the service instance; the later steps test audioService
      // for null before they use it.
      audioService = (AudioService)(((ServiceBinder)service).serviceRef.get());
      serviceBound = true;
      // Refreshes the title, time and buttons at once, before any playlist sync, from whatever
      // state the service already has.
      updatePlaybackUi();
      // A service paused on this playlist when the screen binds resumes the blinking time display.
      if ((audioService != null) && (isPlaylistPlaying()) && (audioService.getState() == AudioService.PlaybackState.Paused) && 
        (blinkTimer != null)) {
        blinkTimer.start();
      }

      if ((playlist != null) && (audioService != null)) {
        Playlist pl = audioService.getPlaylist();
        // A service with a non-empty list that matches this one gives its own instance to the
        // screen, so the current index and state come from the service. A service with an empty or
        // null list receives this screen's list. A service playing some other list is left alone.
        if ((pl != null) && (pl.size() != 0)) {
          if (playlist.matches(pl)) {
            playlist = pl;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(pl);
            }
          }
        }
        else {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }

        // The queued track plays only when the service is stopped, or paused on a different list.
        // For example, a service already playing this station is not restarted, and the request is
        // dropped either way.
        if (autoPlayTrack >= 0) {
          boolean playlistMatches = playlist.matches(audioService.getPlaylist());
          if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistMatches)))
            playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoStartPending = false;
        }
        else if (autoStartPending) {
          playTrack(0);
          autoStartPending = false;
        }
      }
    }

    public final void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
  };

  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName className, IBinder service) {
      audioCacheService = ((AudioCacheService)(((ServiceBinder)service).serviceRef.get()));
      cacheBound = true;
      // The file calls come before syncCache, so the background scan reads the cache service after
      // both have been applied.
      audioCacheService.switchFile("audio_cache.dat");
      audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835691_8e4e05314b_cache.dat");
      syncCache();
    }

    public final void onServiceDisconnected(ComponentName className) {
      cacheBound = false;
      // The cache session belongs to the connection and is dropped with it.
      cacheSession = null;
    }
  };

  /**
   * Each tick flips the time view between VISIBLE and INVISIBLE. INVISIBLE keeps the
   * view's space, so the controls do not shift while the time flashes. stopBlinking leaves it
   * VISIBLE.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    public final void run() {
      if (currentTimeView != null) {
        if (blinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        }
        else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinkVisible = (!blinkVisible);
      }
    }
  });

  private Runnable positionUpdater = new Runnable()
  {
    // Reschedules itself every 1000 ms only while the service reports playing, so the chain ends
    // by itself after a pause or a stop; onStop also removes any pending post.
    public final void run() {
      if (audioService != null) {
        // seekBar is only set by resetSeekBar and is reset to null in onStop, so this branch
        // usually posts through the time view.
        if (seekBar != null) {
          int position = audioService.getPosition();
          // -1 from getPosition means no position, and the time shows "0:00".
          if (position != -1) {
            seekBar.setProgress(position);

            setTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setTimeText("0:00");
          }

          if (audioService.isPlaying()) {
            seekBar.postDelayed(positionUpdater, 1000L);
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
            currentTimeView.postDelayed(positionUpdater, 1000L);
          }
        }
      }
    }
  };

  private void updatePlaybackUi()
  {
    // Changes nothing unless the service plays this screen's playlist, so playback of another list
    // never overwrites these views.
    if ((audioService != null) && (isPlaylistPlaying())) {
      if (audioService.hasTrack()) {
        // The title is fetched only after the cached view was dropped, as onStop and playTrack do;
        // otherwise the receivers keep it current.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        if (position != -1)
          setTimeText(TimeFormatter.format(position));
        else {
          setTimeText("0:00");
        }
        if ((audioService.isPlaying()) && (currentTimeView != null)) {
          // Removing before posting keeps a single updater chain; calling this twice while playing
          // would otherwise run two chains and tick twice per second.
          currentTimeView.removeCallbacks(positionUpdater);
          currentTimeView.postDelayed(positionUpdater, 1000L);
        }
      }
      else {
        setTimeText("0:00");
      }
      // updatePlayPauseButtons checks isPlaylistPlaying again, so the flag passed here only
      // matters for this screen's playlist.
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  private void savePlaylist() {
    // The intent carries only the JSON file name; the playlist itself goes through the manager's
    // static slot, which must be filled before startService.
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835691_8e4e05314b_playlist.json");

    Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Builds the "listening to" share text. For example, title "T", album "A" and year "Y" give "T
   * (A, Y)"; artist "B" and year "Y" give "T (B, Y)". A remote item gets " " plus its uri
   * appended. With no title only the uri is used. With neither, "" is returned, so the callers
   * share the app name.
   */
  private String describeItem(AudioItem item)
  {
    String resultString = "";
    if (item != null) {
      String title = item.title;
      if ((title != null) && (title.length() > 0)) {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if ((hasAlbum) || (hasArtist) || (hasYear)) {
          title = title + " ("; if (hasAlbum) {
            title = title + album;
            if (hasArtist) {
              title = title + ", " + artist;
            }
            if (hasYear)
              title = title + ", " + year;
          }
          else if (hasArtist) {
            title = title + artist;
            if (hasYear)
              title = title + ", " + year;
          }
          else if (hasYear) {
            title = title + year;
          }
          title = title + ")";
        }

        if (item.isRemote()) {
          if (title.length() > 0) {
            title = title + " ";
          }
          title = title + item.uri;
        }
        resultString = title;
      }
      else {
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0)) {
          resultString = item.uri;
        }
      }

    }

    // Returns the formatted resource string, never the bare title; an empty text gives "".
    return resultString.length() > 0 ? getString(R.string.listening_to, resultString) : "";
  }

  /**
   * maxAge is in milliseconds. onCreate passes 0 when the track-info dialog was showing or being
   * fetched, and otherwise 86400000, which is 24 × 60 × 60 × 1000 ms, one day; onRestart also
   * passes one day.
   */
  private void loadPlaylist(long maxAge) {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.class);

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835691_8e4e05314b_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    startService(intent);
  }

  private static String getEventName() {
    // Evaluates to "radio_event": the activity type lowercased with a fixed suffix.
    return "Radio".toLowerCase() + "_event";
  }

  private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
  {
    // Runs on the task's callback; the references are cleared first, so a later cancel or
    // onDestroy has nothing left to cancel.
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null)
      handler.post(new Runnable()
      {
        public final void run() {
          removeDialog(3);

          String newline = System.getProperty("line.separator");
          // The comparison is by reference, so only the exact object returned by empty() counts as
          // having no server data.
          if ((info != null) && (info != ShoutcastInfo.empty())) {
            if (info.getSongTitle().length() > 0)
              trackInfoTitle = item.title + newline + newline + info.getSongTitle();
            else {
              trackInfoTitle = item.title;
            }

            StringBuilder sb = new StringBuilder();
            // status 0 reads as offline; any other value reads as online. With title "X" and
            // stream title "Y" the dialog title becomes "X", two line separators, then "Y".
            sb.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline);
            sb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(newline);
            sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(newline);
            sb.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(newline);
            sb.append(getString(R.string.metadata_bitrate, info.bitrate));
            trackInfoShoutcast = sb.toString();
          } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
          }
          // Live streams have no artist, album or year here; those sections come out blank, and
          // the dialog shows only the title, the server block and the description.
          trackInfoDescription = item.description;
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          // showDialog(2) triggers onPrepareDialog, which copies the fields set above into the
          // inflated view.
          showDialog(2);

          isNewHtml(item.uri);
        }
      });
  }

  // Hands the given playlist to the audio service, keeping the service's current track if it plays the same list.
  private void updatePlaylistFromService(Playlist newPlaylist)
  {
    // With no service or no new list nothing happens. A service without a playlist just receives
    // the new list; otherwise the service's current track is carried over before the handover.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.prepare();
        // When the service still holds a list equal to the screen's old one, the index step is
        // skipped and only the playback state is copied.
        if (!current.isEqualTo(playlist)) {
          // A service playing a different list that does not match the new one keeps its own list,
          // and the method returns without handing over.
          if (!current.matches(newPlaylist)) {
            return;
          }
          int index = current.getCurrentIndex();
          // The service list's current index is reused only when it points at the item the service
          // is playing. Otherwise the new list is searched, first by item and then by uri; for
          // example, a playing item with uri U and index -1 takes the position of U in the new
          // list.
          if ((index == -1) || (!AudioItem.areSame(current.getItem(index), audioService.getCurrentItem()))) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.uri);
              }
            }
            else {
              index = -1;
            }
          }
          // An index of -1, or one outside the new list, leaves the new list's current index
          // unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new list takes the service's playback state, so the rows draw the right playing or
        // paused mark.
        newPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  private boolean isCachedFilePresent(String fileName)
  {
    // False without a cache service or for a null or empty name; otherwise the path from the cache
    // service is checked on disk. CacheSyncTask calls this from its background thread.
    return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0) && (new File(audioCacheService.getFilePath(fileName)).exists());
  }

  private void stopBlinking()
  {
    // Without the time view nothing is stopped, because the blink ticks only touch that view.
    if ((blinkTimer != null) && (currentTimeView != null)) {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private void resetSeekBar()
  {
    // The seek bar is looked up again after onStop dropped it; a layout without one leaves only
    // the time text to reset.
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  private void refreshPlaylistAdapter()
  {
    // Without a list view nothing happens, including the cache sync and auto-play below.
    if (recyclerView == null) {
      return;
    }
    // The first call creates the adapter, with this activity as click and menu listener; later
    // calls only swap the playlist, so scroll state and listeners stay.
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835691_8e4e05314b));
    }
    else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    // The saved scroll position is restored on each refresh, and the cache scan is restarted for
    // the new rows.
    restoreListPosition();
    syncCache();

    // Without a playlist or a bound service, both autoPlayTrack and autoStartPending stay set for
    // the service connection to handle.
    if ((playlist != null) && (audioService != null)) {
      if (autoPlayTrack >= 0) {
        boolean playlistMatches = playlist.matches(audioService.getPlaylist());
        // Same rule as on connect: the queued track plays only if the service is stopped, or
        // paused on a different list.
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistMatches)))
          playTrack(autoPlayTrack);
        autoPlayTrack = -1;
      }
      else
      {
        // Here, unlike the connection callback, a pending auto-start also waits for a stopped
        // service, or one paused on another list.
        if (!autoStartPending) return;

        boolean playlistMatches = playlist.matches(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistMatches))) {
          playTrack(0);
        }
      }
      autoStartPending = false;
    }
  }

  /**
   * A fixed preferences file shared by name, unlike getPreferences used for the list position.
   */
  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
  }

  private Playlist.ShuffleMode getShuffleMode() {
    // The mode comes first from this screen's playlist, then from the service, and SEQUENTIAL is
    // the last fallback.
    Playlist.ShuffleMode mode = null;
    if (mode == null) {
      if (playlist != null)
        mode = playlist.shuffleMode;
      else if (audioService != null) {
        mode = audioService.getShuffleMode();
      }
      else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
    // The mode goes to both the screen's list and the service's list, since they can be separate
    // objects, and is saved under "PLAYLIST_MODE". commit writes synchronously.
    if (playlist != null) {
      playlist.shuffleMode = mode;
    }
    Playlist pl = null;
    if (audioService != null) {
      pl = audioService.getPlaylist();
    }
    if (pl != null) {
      pl.shuffleMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    // The menu callers pass null, so the mode changes without a toast; the control buttons pass a
    // message.
    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
  {
    // The service gets the mode through its setter rather than a field write; the value is also
    // saved under "REPEAT_MODE".
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    // The same listener serves both buttons and tells them apart by the which argument.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  private boolean canWriteSettings()
  {
    // Before API 23 (M), system settings need no runtime grant, so the method reports true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }

  private void requestWriteSettings(int type, int trackIndex)
  {
    // The request is stored before the dialog, so onActivityResult can resume it after the user
    // returns from the settings page.
    pendingType = type;
    pendingTrack = trackIndex;

    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        // BUTTON_POSITIVE opens the system write-settings page for this package.
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
          startActivityForResult(intent, REQUEST_WRITE_SETTINGS_RINGTONE);
          break;
        // BUTTON_NEGATIVE, any other button, or a cancel drops the pending request.
        case DialogInterface.BUTTON_NEGATIVE:
        default:
          pendingType = -1;
          pendingTrack = -1;
        }
      }
    }
    , new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface dialog) {
        pendingType = -1;
        pendingTrack = -1;
      }
    });
  }

  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0)) {
      // The Toast is made once with empty text and then reused; null or empty messages show
      // nothing.
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private void applyThemeColors(int color) {
    // -1 asks for the primary color of the toolbar theme. If the theme attribute resolves to 0,
    // themeColor keeps its previous value.
    if (color == -1) {
      int resToolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (resToolbarTheme != 0) {
        color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resToolbarTheme));
        themeColor = color;
      }
    }
    else {
      themeColor = color;
    }
    color = themeColor;
    // The accent is taken from the toolbar theme with themeColor as the fallback argument; the
    // tints below use themeColor.
    int resToolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (resToolbarTheme != 0) {
      color = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, resToolbarTheme), themeColor);
    }
    themeColorAccent = color;

    ImageView playImage = (ImageView)findViewById(R.id.play);
    if (playImage != null)
      playImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    ImageView pauseImage = (ImageView)findViewById(R.id.pause);
    if (pauseImage != null) {
      pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }

    TextView trackTitle = (TextView)findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(themeColor);
    }
    TextView currentTime = (TextView)findViewById(R.id.time_current);
    if (currentTime != null) {
      currentTime.setTextColor(themeColor);
    }
    ImageView stopImage = (ImageView)findViewById(R.id.stop);
    if (stopImage != null)
      stopImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * The flag is forced to false unless the service plays our playlist. Exactly one of play and
   * pause is visible; GONE lets the other take its place.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    // The flag only matters when the service plays this screen's playlist.
    if ((playing) && (isPlaylistPlaying()))
      playing = true; else {
      playing = false;
    }

    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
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
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  private void setTimeText(String timeText)
  {
    // The view is looked up lazily, because onStop and playTrack can leave the cached reference
    // null.
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
      currentTimeView.setText(timeText);
  }

  private void syncCache() {
    // Reconciles the rows' cache states with the cached files and the player, in the background.
    if (cacheSyncTask != null) {
      // The earlier scan is cancelled with interruption allowed, so two scans never write cache
      // states at the same time.
      cacheSyncTask.cancel(true);
    }
    cacheSyncTask = new CacheSyncTask();
    cacheSyncTask.activity = this;
    cacheSyncTask.execute();
  }

  private boolean isPlaylistPlaying() {
    // Most UI updates are gated on this: the service must be bound and its list must match this
    // screen's playlist.
    return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
  }

  private void requestStorageAndSet(int type, int trackIndex)
  {
    // Stored before the permission check, because the request code and the result callback both
    // read the pending fields.
    pendingType = type;
    pendingTrack = trackIndex;

    // The permission branch leaves the pending fields set
    // for the result callback.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              // pendingType becomes the request code, and onRequestPermissionsResult maps 1, 2 and
              // 3 back to the sound types.
              ActivityCompat.requestPermissions(Shoutcastradio_1608835691_8e4e05314b.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingType);
              break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
              pendingType = -1;
              pendingTrack = -1;
            }
          }
        }
        , new DialogInterface.OnCancelListener()
        {
          public final void onCancel(DialogInterface dialog) {
            pendingType = -1;
            pendingTrack = -1;
          }
        });
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingType);
      }
    }
    else
    {
      // With storage permission already granted, the sound is set at once and the pending request
      // is cleared here.
      switch (pendingType) {
      case 1:
        setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
      }
      pendingType = -1;
      pendingTrack = -1;
    }
  }

  private void setAsSound(int trackIndex, int type)
  {
    // Checked in this order: mounted external storage, a playlist, a valid row, a stream that is
    // not live, and for ringtones a phone device; only then is SetRingtoneService started with the
    // item, the audio folder and the type.
    if (Shoutcastradio_1608835691_8e4e05314b.isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        }
        if (item != null)
          if (item.type.isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
          }
          else if ((!Shoutcastradio_1608835691_8e4e05314b.this.isPhoneDevice()) && (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);

            startService(intent);
          }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  private String soundTypeName(int type)
  {
    int typeName = 0;
    // The three RingtoneManager types map to their display names; any other type throws, and the
    // callers pass only these three.
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      typeName = R.string.ringtone;
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      typeName = R.string.notification_sound;
      break;
    case RingtoneManager.TYPE_ALARM:
      typeName = R.string.alarm_sound;
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(typeName);
  }

  private void setTrackTitle(String title)
  {
    // statusText is kept even when the view is missing, so onSaveInstanceState still saves the
    // last title.
    statusText = title;

    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null)
      trackTitleView.setText(title);
  }

  private static boolean isExternalStorageMounted()
  {
    // Only the "mounted" state counts as writable storage; read-only and removed states fail.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  private boolean isPhoneDevice() {
    // "phone" is the name of the telephony system service.
    TelephonyManager mgr = (TelephonyManager)getSystemService("phone");

    // A missing manager is treated as a phone.
    return (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  private void startRefresh() {
    // Expanding the refresh item's action view shows the progress spinner; before the menu exists,
    // the request is remembered for onCreateOptionsMenu.
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      startProgressWhenReady = false;
    }
    else {
      startProgressWhenReady = true;
    }
  }

  private void stopRefresh() {
    // Also clears any remembered request, so a menu created later does not start the spinner.
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }
    startProgressWhenReady = false;
  }

  private void startPlaylistExpand()
  {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.class);

    // Built without addTracks, unlike the direct path in onCreate; the manager fills the tracks
    // from the four resource arrays and saves the JSON afterwards.
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.name = "Shoutcastradio_1608835691_8e4e05314b/radio_playlist_84";
    expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    // Expansion resets repeat to OFF while keeping the current shuffle mode.
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.ownerClassName = getClass().getName();

    // The template goes through the static slot before startService, as in savePlaylist.
    Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.setCurrentPlaylist(expander.build());

    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835691_8e4e05314b_track_files);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835691_8e4e05314b_track_titles);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835691_8e4e05314b_track_descriptions);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835691_8e4e05314b_track_types);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835691_8e4e05314b_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefresh();
  }

  private void saveListPosition() {
    if (layoutManager != null) {
      // Saves the first fully visible row; -1, where no row is fully visible, is saved as 0.
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == -1) {
        index = 0;
      }
      // getPreferences uses a file private to this activity, separate from the shared file in
      // getPrefs.
      SharedPreferences pref = getPreferences(MODE_PRIVATE);
      if (pref != null) {
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
          if (playlist != null) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private void restoreListPosition() {
    SharedPreferences pref = getPreferences(MODE_PRIVATE);
    if (pref != null) {
      // Defaults to the top row when nothing was saved.
      int index = pref.getInt("listIndex", 0);
      if (layoutManager != null)
        layoutManager.scrollToPosition(index);
    }
  }

  @Override
  public final String[] getActivityClassNames()
  {
    // The class names come from a string array resource, not from code.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityType()
  {
    return "Radio";
  }

  @Override
  protected final boolean checkAccess()
  {
    // Access is decided by the static checker with this activity and the key "none".
    return accessChecker.isAllowed(this, "none");
  }

  @Override
  protected final void setContentLayout()
  {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected final void applyColors(int controlsColor, int colorAccent)
  {
    // -1 leaves the controls background as it was; the accent still goes to applyThemeColors,
    // where -1 means the toolbar theme color.
    if (controlsColor != -1) {
      this.controlsColor = controlsColor;
      LinearLayout v = (LinearLayout)findViewById(R.id.music_controls);
      if (v != null) {
        v.setBackgroundColor(this.controlsColor);
      }
    }
    applyThemeColors(colorAccent);
  }

  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);
  }

  @Override
  public final void refreshAds()
  {
    super.refreshAds();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // resultCode is not consulted; canWriteSettings decides whether the stored request resumes
    // with the storage step.
    if (requestCode == REQUEST_WRITE_SETTINGS_RINGTONE) {
      if (canWriteSettings()) {
        if ((pendingType != -1) && (pendingTrack != -1)) {
          requestStorageAndSet(pendingType, pendingTrack);
        }
      }
      else {
        // Without the grant the stored request is dropped, so a later permission result cannot act
        // on a stale row.
        pendingType = -1;
        pendingTrack = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  public void onClick(View view)
  {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands this screen's list to the service on every press, so play switches the
          // service to this list at its current index, or at 0 without a list.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
          startService(intent);
          getEventName(); getString(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);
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
        // While the service plays this list the service moves; otherwise only the local current
        // index moves and the rows are redrawn.
        if (isPlaylistPlaying()) {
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
        if (isPlaylistPlaying()) {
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
        // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for each.
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat) {
        Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the cycle
        // starts from OFF.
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

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

    setActivityTitle(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);

    // The controls are inflated from the stub before the buttons are looked up, because the
    // buttons live in the inflated radio_controls layout.
    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID lets the inflated controls keep the ids from radio_controls.
      musicControls.setInflatedId(View.NO_ID);
      View music = musicControls.inflate();
      if (music == null) {
        musicControls.setVisibility(View.GONE);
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

    recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (themeId == -1) {
      themeId = ThemeHelper.getThemeId(this);
    }
    boolean gettingTrackInfo = false;
    // Restoring the saved state also restores the dialog contents and the refresh flags, so a
    // rotation keeps the track-info dialog and the spinner state.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (trackInfoItem != null)
        gettingTrackInfo = true;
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
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent intent = getIntent();
    // The launch extras are read only on a fresh start; a recreated activity does not replay
    // AutoPlayTrack.
    if ((intent != null) && (savedInstanceState == null)) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

      boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    autoStartPending = false;

    // While the manager is busy, the screen waits for its broadcast instead of starting a second
    // load.
    if (!Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835691_8e4e05314b_track_types, R.array.Shoutcastradio_1608835691_8e4e05314b_track_files);
      // An expandable list is loaded from the saved JSON; the manager answers PLAYLIST_LOADED, or
      // PLAYLIST_NOT_LOADED, which triggers an expansion.
      if (playlistExpandable) {
        needRefreshAction = true;
        loadPlaylist((showingTrackInfo) || (gettingTrackInfo) ? 0L : 86400000L);
      }
      else
      {
        // A plain list is built right away from the four resource arrays, with repeat OFF and the
        // current shuffle mode, and shown without waiting for the manager.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835691_8e4e05314b/radio_playlist_84";
        Playlist.PlaylistExpander loaded = expander.addTracks(this, R.array.Shoutcastradio_1608835691_8e4e05314b_track_files, R.array.Shoutcastradio_1608835691_8e4e05314b_track_titles, R.array.Shoutcastradio_1608835691_8e4e05314b_track_descriptions, R.array.Shoutcastradio_1608835691_8e4e05314b_track_types);
        loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
        loaded.shuffleMode = getShuffleMode();
        loaded.repeatMode = Playlist.RepeatMode.OFF;
        loaded.ownerClassName = getClass().getName();
        playlist = loaded.build();

        refreshPlaylistAdapter();
      }
    }
    else {
      // With saved state, the flags restored from the bundle stand; on a fresh start they are
      // computed from the resources.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835691_8e4e05314b_track_types, R.array.Shoutcastradio_1608835691_8e4e05314b_track_files);
        needRefreshAction = playlistExpandable;
      }

      // A running expansion shows the spinner, which the PLAYLIST_EXPANDED or ERROR broadcast
      // stops.
      if (Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.isExpanding(this)) {
        startRefresh();
      }
    }

    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    // "window" is the window manager service; the display rotation is recorded at creation.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
    // -1 makes applyThemeColors take the toolbar theme's primary color.
    applyThemeColors(-1);
  }

  public void onStart()
  {
    super.onStart();

    // The player type preference is read again on each start.
    playbackMode = PodcastPreferences.getPlayerType(this);

    // serviceBinding blocks a second bindService while a bind is in flight.
    if ((serviceBound == false) && (serviceBinding == false)) {
      serviceBinding = true;

      // The START action and player type are part of the bind intent; the connection callback then
      // syncs the playlist.
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }

    // The cache service is bound beside the audio service; its connection syncs the list.
    if (!cacheBound) {
      // The return value of bindService marks the bind as requested; the connection callback sets
      // the flag again once it connects.
      cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }

    // These receivers take the service's state, position, title and error broadcasts.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new  Shoutcastradio_1608835691_8e4e05314b.PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // Refreshes the views from a service that is already bound; before the bind completes, this
    // does nothing.
    updatePlaybackUi();
  }

  public void onResume()
  {
    super.onResume();
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  public void onPause()
  {
    super.onPause();
    // The scroll position is saved on each pause, so restoreListPosition can return to it after
    // the next playlist refresh.
    saveListPosition();

    retainingInstance = false;
  }

  public void onStop()
  {
    super.onStop();
    // An expandable list is saved on stop unless the manager is already saving or expanding.
    if ((playlistExpandable) && (!Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // A bind still in flight also holds the connection, so it is released too.
    if ((serviceBound) || (serviceBinding)) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheBound) {
      unbindService(cacheServiceConnection);
      cacheBound = false;
    }
    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // The blinking and the position ticks stop with the screen, and the time view is left visible.
    stopBlinking();
    if (currentTimeView != null) {
      currentTimeView.removeCallbacks(positionUpdater);
    }

    // The cached views are dropped, so the next start looks them up again and updatePlaybackUi
    // rewrites the title.
    trackTitleView = null;
    seekBar = null;

    stopRefresh();
  }

  protected void onRestart() {
    super.onRestart();

    // A list last expanded is expanded again, and a saved one is reloaded with a one-day max age;
    // other statuses do nothing.
    if (playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus playlistStatus = Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.getStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED)
        startPlaylistExpand();
      else if (playlistStatus == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  public void onDestroy()
  {
    // A pending info fetch is cancelled so its result does not reach a destroyed activity.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    audioService = null;

    super.onDestroy();
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    outState.putString("LastBad7Html", lastBad7Html);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read only while dialog 2 is open; otherwise the stored value from the
    // last showing stays.
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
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

  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean result = super.onPrepareOptionsMenu(menu);

    return result;
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    // The share entry is pinned to the toolbar with its icon when showShareAction is set;
    // otherwise it is removed.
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

    // The refresh item is kept only when needed; a spinner requested earlier starts now that the
    // item exists.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady)
        startRefresh();
    }
    else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(inflater, menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean broadcastChanged = false;
    switch (item.getItemId()) {
    case R.id.share:
      String text = "";
      // Share text comes first from the service's now-playing text, unless it equals the no_track
      // string, plus the uri of a remote current item; next from this list's current item; last
      // from the app name.
      if ((audioService != null) && (audioService.hasTrack())) {
        String title = audioService.getNowPlayingText();
        if ((title != null) && 
          (title.length() > 0) && 
          (!title.equals(getString(R.string.no_track)))) {
          text = getString(R.string.listening_to, title);
        }

        AudioItem currentTrack = audioService.getCurrentItem();
        if ((currentTrack != null) && (currentTrack.isRemote())) {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + currentTrack.uri;
        }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
        text = describeItem(playlist.getCurrentItem());
      }
      if (text.length() == 0) {
        text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
      }
      Intent sendIntent = new Intent("android.intent.action.SEND");
      sendIntent.setType("text/plain");
      sendIntent.putExtra("android.intent.extra.TEXT", text);
      startActivity(sendIntent);
      broadcastChanged = true; break;
    case R.id.goto_current_track:
      // This entry shows a toast and does not scroll the list.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      broadcastChanged = true;
      break;
    case R.id.repeat_mode_off:
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        broadcastChanged = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        broadcastChanged = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        broadcastChanged = true;
      }
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      break;
    case R.id.shuffle_mode_on:
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      break;
    case R.id.refresh:
      // The scroll position is saved before expanding, so the refreshed list returns to the same
      // place.
      saveListPosition();
      startPlaylistExpand();
      getEventName(); getString(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);
      broadcastChanged = true;
      break;
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      broadcastChanged = true;
    }
    // Entries that set the flag are handled here; the others go on to the superclass.
    return (broadcastChanged) || (super.onOptionsItemSelected(item));
  }

  protected void onUserLeaveHint()
  {
  }

  public Object onRetainCustomNonConfigurationInstance()
  {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  private boolean isNewHtml(String html) {
    // A null uri, or the uri that last failed with code -3 or -1, counts as not new, so that
    // stream is not queried again.
    return (html != null) && (!html.equals(lastBad7Html));
  }

  protected Dialog onCreateDialog(int id)
  {
    ProgressDialog dialog;
    switch (id) {
    case 2:
      LayoutInflater inflater = LayoutInflater.from(this);
      // The inflated view is kept in a field, because onPrepareDialog and onSaveInstanceState work
      // on it later.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

      return new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Both closing paths clear the flag, so a recreated screen does not reopen the dialog.
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public void onCancel(DialogInterface dialog)
        {
          showingTrackInfo = false;
        }
      }).create();
    case 3:
      dialog = new ProgressDialog(this);
      dialog.setMessage(getString(R.string.getting_track_info));
      dialog.setIndeterminate(true);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public void onCancel(DialogInterface dialog) {
          // Cancelling the progress dialog stops the fetch, and removeDialog makes the next
          // showDialog(3) build a fresh dialog.
          if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            trackInfoItem = null;
            removeDialog(3);
          }
        }
      });
      return dialog;
    }

    return super.onCreateDialog(id);
  }

  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // onPrepareDialog runs on every showDialog, so dialog 2 is refilled each time and dialog 3
    // starts a new fetch each time.
    if (id == 2) {
      if ((showingTrackInfo) && (trackInfoView != null)) {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          titleView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
        }

        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

        // The artist, album, year, server and description sections follow one pattern: a non-empty
        // value shows the heading, divider and text; an empty or null value hides all three with
        // GONE, so no blank gap remains.
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }
        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (albumView != null) {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (albumView != null) {
            albumView.setVisibility(View.GONE);
          }
        }
        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (yearView != null) {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (yearView != null) {
            yearView.setVisibility(View.GONE);
          }
        }
        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (shoutcastView != null) {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (shoutcastView != null) {
            shoutcastView.setVisibility(View.GONE);
          }
        }
        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (descriptionView != null) {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);

            final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
              // The scroll is applied after the next layout pass; doing it now would scroll
              // content not yet measured. It is restored only when a description is present.
              scrollview.post(new Runnable() {
                public void run() {
                  scrollview.scrollTo(0, trackInfoScrollY);
                } } );
            }
          }
        }
        else {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (descriptionView != null)
            descriptionView.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3) {
      final AudioItem item = trackInfoItem;
      if (item != null)
      {
        // Live streams query their server unless the uri last failed; files go to the asset reader
        // or the remote reader below.
        if (item.type.isLive()) {
          if (isNewHtml(item.uri)) {
            trackInfoItem = item;
            StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.ResultListener()
            {
              public final void onResult(ShoutcastInfo shoutcastInfo) {
                showTrackInfo(item, shoutcastInfo);
              }

              public final void onError(String uri, int code) {
                // The info is still shown without the server's data: the task follows an error
                // with onResult(ShoutcastInfo.empty()).
                if (code == -3 || code == -1) {
                  lastBad7Html = uri;
                }
              }
            });
            trackInfoTask = task;
            // The task runs on a background thread; its result arrives through onResult, which
            // calls showTrackInfo.
            task.execute(new String[] { item.uri });
          }
          else {
            showTrackInfo(item, ShoutcastInfo.empty());
          }
        }
        else {
          trackInfoItem = item;
          TrackInfoCallback listener = new TrackInfoCallback()
          {
            public final void onTrackInfo(final TrackInfo info) {
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null)
                handler.post(new Runnable()
                {
                  public final void run() {
                    removeDialog(3);
                    // A file with no tags at all gets the item's own metadata.
                    if ((info != null) && ((info.title + info.artist + info.album + info.year).length() != 0))
                    {
                      trackInfoTitle = info.title;
                      trackInfoAlbum = info.album;
                      trackInfoArtist = info.artist;
                      trackInfoYear = info.year;
                      trackInfoShoutcast = "";
                      trackInfoDescription = "";
                    }
                    else
                    {
                      trackInfoTitle = item.title;
                      trackInfoAlbum = item.album;
                      trackInfoArtist = item.artist;
                      trackInfoYear = item.year;
                      trackInfoShoutcast = "";
                      trackInfoDescription = item.description;
                    }
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
            }
          };
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            trackInfoTask = task;
            try {
              String url = item.uri;
              String audioFolder = playlist != null ? playlist.folder : null;
              // The playlist folder is prefixed to the asset path; for example, folder "audio" and
              // uri "a.mp3" open "audio/a.mp3".
              if ((audioFolder != null) && (!"".equals(audioFolder))) {
                url = audioFolder + "/" + url;
              }
              task.execute(new AssetFileDescriptor[] { getAssets().openFd(url) });
            }
            catch (IOException e)
            {
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null)
                handler.post(new Runnable() {
                  public final void run() {
                    removeDialog(3);
                    if (item != null) {
                      trackInfoTitle = item.title;
                      trackInfoArtist = item.artist;
                      trackInfoAlbum = item.album;
                      trackInfoYear = item.year;
                      trackInfoShoutcast = "";
                      trackInfoDescription = item.description;
                      trackInfoScrollY = 0;
                      showingTrackInfo = true;
                      showDialog(2);
                    }
                  }
                });
            }
          }
          else {
            // Tracks that are not assets go to the remote reader with their uri.
            RemoteInfoTask task = new RemoteInfoTask(listener);
            trackInfoTask = task;
            task.execute(new String[] { item.uri });
          }
        }
      }
      else if (handler != null)
        handler.post(new Runnable()
        {
          public final void run() {
            trackInfoTask = null;
            trackInfoItem = null;
            removeDialog(3);
            showToast(getString(R.string.no_track));
          }
        });
    }
  }

  /**
   * The request codes are pendingType values 1 to 3, which map to sound types 1, 2 and 4. Granted
   * means the first result is PERMISSION_GRANTED.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
    case 1:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    // The pending request is cleared after every result, granted or not, so a later callback
    // cannot reuse it.
    pendingType = -1;
    pendingTrack = -1;
  }

  @Override
  public void onCreateTrackContextMenu(ContextMenu menu, int position)
  {
    // The group id chooses the action and the item id carries the row position;
    // onContextItemSelected reads both back.
    if ((playlist != null) && (playlist.isValidIndex(position))) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);

        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry needs both its flag and a telephony device, matching the check in
      // setAsSound.
      if ((showRingtoneMenu) && (isPhoneDevice()))
      {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (showNotificationMenu) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (showAlarmMenu) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (showShareMenu) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int index = menuItem.getItemId();
    // An item id of -1 carries no row, so it goes straight to the superclass.
    if (index != -1)
    {
      boolean needInvalidate = false;
      switch (menuItem.getGroupId())
      {
      case 1:
        // Each sound group needs its flag; it asks for the write-settings grant first when
        // missing, then the storage permission, then sets the sound.
        if (!showRingtoneMenu) break;
        if (canWriteSettings()) {
          requestStorageAndSet(1, index);
        } else {
          requestWriteSettings(1, index); } break;
      case 2:
        if (!showNotificationMenu) break;
        if (canWriteSettings()) {
          requestStorageAndSet(2, index);
        } else {
          requestWriteSettings(2, index); } break;
      case 3:
        if (!showAlarmMenu) break;
        if (canWriteSettings()) {
          requestStorageAndSet(3, index);
        } else {
          requestWriteSettings(3, index); } break;
      case 4:
        if (!showShareMenu) break;
        // Sharing a row uses describeItem, with the app name when the item gives no text.
        Intent shareIntent = null;
        if (playlist != null) {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            String message = describeItem(item);
            if (message.length() == 0) {
              message = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
            }
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", message); } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); } if (shareIntent == null)
          break;
        startActivity(shareIntent);
        break;
      case 6:
        // Info stores the row's item and opens the progress dialog; onPrepareDialog then starts
        // the fetch for it.
        if (playlist != null) {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            trackInfoItem = item;
            showDialog(3);
          }
        }
        break;
      case 11:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);

          // Download-and-play applies only to downloadable items that are not live.
          if ((item != null) && (item.isDownloadable()) && (!item.type.isLive()))
          {
            // Each PendingIntent gets its own code from RequestCodes; with flags 0, a matching
            // earlier PendingIntent would be reused, so separate codes keep the play and load
            // intents apart.
            int requestCode = RequestCodes.next();

            Playlist pl = playlist;
            String title = item.title;
            // The play intent carries the row, the player type, the playlist id, the manager
            // prefix, the title and a pending load intent, so the service can reload this list
            // when the download fires it.
            final Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            if (pl != null) {
              playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", pl.id);
            }

            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.getActionPrefix());
            if ((title != null) && (!title.isEmpty())) {
              playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
            }

            Intent loadIntent = Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835691_8e4e05314b_playlist.json");
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

            final PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

            if (pendingPlayIntent != null) {
              // A bound cache service queues the download directly; otherwise a DOWNLOAD intent
              // starts the service with the pending play intent as its autoplay action.
              if (audioCacheService != null)
                audioCacheService.enqueueDownload(item.uri, false, true, pendingPlayIntent);
              else {
                Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                startService(intent);
              }
              getEventName(); getString(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);
            }
            else Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
        break;
      case 12:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          // A plain download uses the bound service when it exists; otherwise it starts the
          // service with AUTOPLAY false.
          if ((item != null) && (item.isDownloadable()) && (!item.type.isLive())) {
            if (audioCacheService == null)
            {
              Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
              intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
              startService(intent);
            } else {
              audioCacheService.download(item.uri);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs a bound cache service; without one the entry does nothing.
        if ((playlist != null) && (audioCacheService != null)) {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            audioCacheService.cancelDownload(item.uri);
          }
        }
        break;
      case 14:
      case 15:
        playTrack(index);
        getEventName(); getString(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);

        break;
      case 16:
        if ((audioService != null) && (playlist != null)) {
          // Pause and stop act only when the row is the current track of this list while the
          // service plays this list.
          boolean playingCurrent = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index));
          if (playingCurrent) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
        }
        break;
      case 17:
        if ((audioService != null) && (playlist != null)) {
          boolean playingCurrent = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index));
          if (playingCurrent) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
        }
        break;
      case 18:
        if ((audioService != null) && (playlist != null)) {
          // For the current track the service restarts at 0 and the cached progress is cleared;
          // for other rows only the cached progress resets. Rows are redrawn when something
          // changed.
          boolean playingCurrent = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index));
          if (playingCurrent) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.resetPosition();
            needInvalidate = true;
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(index), 0);
            }
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(index), 0);
            needInvalidate = true;
          }

          if (needInvalidate) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        if (playlist != null)
        {
          final AudioItem item = playlist.getItem(index);
          if (item != null) {
            // Without a bound cache service, deletion goes through a DELETE intent that starts the
            // service.
            if (audioCacheService == null)
            {
              Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
              startService(intent);
            } else {
              audioCacheService.deleteCachedFile(item.uri);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(menuItem);
      }
      // Handled groups return true even when a flag or a null check left them without effect.
      return true;
    }
    return super.onContextItemSelected(menuItem);
  }

  private void playTrack(int position)
  {
    if (playlist != null) {
      // The index is set first, so the row is marked current even when no service is bound yet.
      playlist.setCurrentIndex(position);
    }
    AudioItem item = null;
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null) {
      item = adapter.getItem(position);
    }
    // The item comes from the adapter, so a missing adapter or an invalid row stops here before
    // any playback starts.
    if ((item == null) || (audioService == null)) {
      return;
    }
    audioService.setPlaylist(playlist);
    audioService.playerType = 3;
    audioService.setAutoPlay(false);
    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
    // The play action carries the row index, and the service reads its list from the setPlaylist
    // call above.
    startService(intent);

    // The title view is dropped so updatePlaybackUi fetches the new title from the service.
    trackTitleView = null;
    // Without a bound service, the play intent also serves as the bind intent, and the connection
    // callback refreshes the views.
    if (serviceBound != true) {
      serviceBinding = true;
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    } else {
      updatePlaybackUi();
    }
  }

  @Override
  public final void onTrackClick(int position) {
    // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
    if (position < 0) {
      return;
    }
    playTrack(position);

    getEventName(); getString(R.string.Shoutcastradio_1608835691_8e4e05314b_activity_title);
  }

  /**
   * Runs on a background thread and reconciles each row's cache record with the files on disk and
   * with the player. It reads the activity's fields directly and returns whether any record
   * changed, so onPostExecute redraws only when needed.
   */
  final class CacheSyncTask extends AsyncTask
  {
    Shoutcastradio_1608835691_8e4e05314b activity;

    protected final Object doInBackground(Object[] params) {
      Playlist current = activity.playlist;
      AudioService service = activity.audioService;
      boolean changed = false;
      if ((current != null) && (activity.audioCacheService != null)) {
        // Both preferences are read once per scan.
        boolean cacheLocationOk = CachePreferences.isCacheEnabled();
        boolean autoCache = CachePreferences.isAutoDownloadEnabled();
        if (service != null) {
          // The player state is applied only when the service plays this list; otherwise the
          // placeholder item stands in for the current item.
          boolean currentIsPlaying = current.matches(service.getPlaylist());
          AudioItem currentItem = currentIsPlaying ? service.getCurrentItem() : AudioItem.empty();
          int count = current.size();
          changed = false;
          // The loop checks for cancellation on each row, so syncCache and onStop can stop a long
          // scan early.
          for (int i = 0; (i < count) && (!isCancelled()); i++) {
            AudioItem item = current.getItem(i);
            if (item != null) {
              String uri = item.uri;
              boolean currentItemMatches = item.isSameAs(currentItem);

              if (activity.audioCacheService.isDownloaded(uri)) {
                CacheItem citem = activity.audioCacheService.getItem(uri);
                // A pinned record loses its flag when caching is disabled or its file is gone; a
                // DOWNLOADED record is flagged when its file exists, and otherwise reset to NONE.
                if (citem.pinned) {
                  if (!((cacheLocationOk) && (activity.isCachedFilePresent(citem.fileName)))) {
                    activity.audioCacheService.setItemFlag(uri, false);
                    changed = true;
                  }
                } else if (citem.state == CacheItem.CacheState.DOWNLOADED) {
                  if ((cacheLocationOk) && (activity.isCachedFilePresent(citem.fileName)))
                    activity.audioCacheService.setItemFlag(uri, true);
                  else {
                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = citem.state;

                // QUEUED rows are downloaded when auto-download is on; PLAYING or STREAMING rows
                // that are not the service's current item become STOPPED.
                if ((autoCache) && (state == CacheItem.CacheState.QUEUED)) {
                  if ((item.isDownloadable()) && (!item.type.isLive()))
                    activity.audioCacheService.download(item.uri);
                }
                else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!currentIsPlaying) || (!currentItemMatches))) {
                  activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The service's current row gets STREAMING, PLAYING or PAUSED from the service
              // state; a stopped service leaves the row as it is.
              if ((currentIsPlaying) && (currentItemMatches)) {
                AudioCacheService as;
                CacheItem.CacheState newState;
                if (service.isPlaying()) {
                  if (service.isStreaming()) {
                    as = activity.audioCacheService;
                    newState = CacheItem.CacheState.STREAMING;
                  } else {
                    as = activity.audioCacheService;
                    newState = CacheItem.CacheState.PLAYING;
                  }
                }
                else {
                  if (!service.isPaused()) {
                    continue;
                  }
                  as = activity.audioCacheService;
                  newState = CacheItem.CacheState.PAUSED;
                }
                as.setItemStatus(uri, newState);
                changed = true;
              }
            }
          }
        }
        else {
          // Without a bound audio service only the flag and file checks run; the player states are
          // left unchanged.
          int count = current.size();
          changed = false;
          for (int i = 0; (i < count) && (!isCancelled()); i++) {
            AudioItem item = current.getItem(i);
            if (item != null) {
              String uri = item.uri;

              if (activity.audioCacheService.isDownloaded(uri)) {
                CacheItem citem = activity.audioCacheService.getItem(uri);
                if (citem.pinned) {
                  if ((cacheLocationOk) && (activity.isCachedFilePresent(citem.fileName))) {
                    continue;
                  }
                  activity.audioCacheService.setItemFlag(uri, false);
                } else {
                  if (citem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((cacheLocationOk) && (activity.isCachedFilePresent(citem.fileName)))
                    activity.audioCacheService.setItemFlag(uri, true);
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
        AudioCacheService as = activity.audioCacheService;
      }
      return Boolean.valueOf(changed);
    }

    protected final void onPostExecute(Object o_result) {
      Boolean result = (Boolean)o_result;

      // A cancelled scan, or one with no changes, leaves the rows as they are.
      if ((!isCancelled()) && 
        (result.booleanValue()) && 
        (activity.recyclerView != null)) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }

    protected final void onCancelled()
    {
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // A loaded list is installed with repeat OFF and the current shuffle mode, handed to the
      // service, shown and saved back. A NOT_LOADED broadcast triggers an expansion, and EXPANDED
      // installs the same way without saving and stops the spinner.
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // The match is taken against the old list before it is replaced, so a service that played
        // the previous version of this list keeps playing the new one.
        boolean playlistMatches = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist)));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist restoredPlaylist = Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.getCurrentPlaylist();
        if (restoredPlaylist != null) {
          playlist = restoredPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          updatePlaylistFromService(playlist);

          refreshPlaylistAdapter();
          savePlaylist();
          if (playlistMatches) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updatePlaybackUi();

          // As on connect, a service paused on this list starts the blinking time display.
          if ((audioService != null) && (isPlaylistPlaying()) && (audioService.getState() == AudioService.PlaybackState.Paused) && 
            (blinkTimer != null)) {
            blinkTimer.start();
          }
        }
      } else {
        if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
          startPlaylistExpand();
          return;
        }if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
          boolean playlistMatches = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist)));
          Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
          Playlist.ShuffleMode shuffleMode = getShuffleMode();
          Playlist restoredPlaylist = Shoutcastradio_1608835691_8e4e05314b_PlaylistManager.getCurrentPlaylist();
          if (restoredPlaylist != null) {
            playlist = restoredPlaylist;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;

            updatePlaylistFromService(playlist);

            refreshPlaylistAdapter();
            if (playlistMatches) {
              audioService.setPlaylist(playlist);
              audioService.playerType = 3;
            }
          }
          stopRefresh();
        }
        else if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
          String statusString;

          // Among errors, only a failed expansion needs action: it stops the spinner.
          if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835691_8e4e05314b.PlaylistManager.broadcast.ERROR".equals(action)) {
            statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
            if (statusString != null) {
              PlaylistStatus status = PlaylistStatus.valueOf(statusString);
              switch (status) {
              case ERROR_EXPANDING:
                stopRefresh();
                break;
              default:
                break;
              }
            }
          }
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      // Broadcasts are ignored unless the service plays this screen's playlist.
      if (!isPlaylistPlaying())
        return;
      if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
      {
        String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
        int playerType = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
        // The extra must name a PlaybackState constant; valueOf throws for null or unknown names.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

        switch (state) {
        // Preparing shows the pause button, stops the blinking and resets the time to 0:00.
        case Preparing:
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
          // On stop the title is cleared unless it already shows the no_track text.
          if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
            setTrackTitle("");
          }
          break;
        case Playing:
          updatePlaybackUi();
          updatePlayPauseButtons(true);
          stopBlinking();
          break;
        case Paused:
          // Paused shows the play button and starts blinking the time, which stopBlinking ends on
          // the next state change.
          updatePlayPauseButtons(false);
          if (blinkTimer != null) {
            blinkTimer.start();
          }
          break;
        default:
          break;
        }
        // The rows are redrawn after every state change, so their playing marks follow the
        // service.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null) {
          // The position defaults to 0 when the extra is missing.
          int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

          seekBar.setProgress(seekPosition);

          setTimeText(TimeFormatter.format(seekPosition));
        }
        else
        {
          int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");

        // Empty text becomes the no_track string. While the service is stopped, new text is
        // blanked unless the title already shows no_track, so a stale track name does not come
        // back.
        if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
          if ((audioService != null) && 
            (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
            nowPlaying = "";
          }
        }
        else {
          nowPlaying = getString(R.string.no_track);
        }

        setTrackTitle(nowPlaying);
      }
      else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action))
      {
        // The service's error message replaces the title; a message without text leaves the title
        // unchanged.
        if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
          if (errorMessage != null)
            setTrackTitle(errorMessage);
        }
      }
    }
  }
}
