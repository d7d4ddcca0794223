/*
 * Shows a radio playlist in a RecyclerView and drives a bound AudioService through intents, with
 * an AudioCacheService bound alongside it for offline copies. onStart binds both services and
 * registers three local broadcast receivers, and onStop undoes all of that, so every service
 * reference and receiver lives only between those two calls. When the track arrays need expanding,
 * the playlist comes from a separate playlist-manager service whose LOADED and EXPANDED broadcasts
 * replace the playlist field and push it to the audio service; otherwise it is built from resource
 * arrays in onCreate. Audio broadcasts and a one-second progress runnable keep the title, time,
 * seek bar and play or pause buttons current, while a background CacheSyncTask reconciles each
 * row's cache state. Track details are fetched by async loaders and shown through the activity's
 * managed showDialog and onPrepareDialog pair.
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
 * The activity is its own click, track-click and track-menu listener, so the PlaylistAdapter built
 * in refreshAdapter calls straight back into it. Inner receivers, the cache task and the runnables
 * all read and write the same instance fields; only CacheSyncTask.doInBackground touches them off
 * the main thread.
 */
public class Shoutcastradio_1608836040_5c0c85cf2e extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Receives the audio service's local broadcasts registered in onStart; the filter covers state,
   * now-playing text, position, track change and error actions.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Every broadcast is dropped unless the service is playing this activity's playlist, so
      // playback of another list never changes these controls or the title.
      if (!isPlayingCurrentPlaylist()) {
        return;
      }
      if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
        intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
        // Enum valueOf throws if the extra is missing or names no PlaybackState constant, so the
        // service must send an exact constant name.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        switch (state) {
          case Stopped:
            // onStop sets seekBar to null, so the first stop after a restart looks the view up
            // again before resetting it.
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            updatePlayPauseButtons(false);
            // Stop flashing the pause indicator
            if (blinkController != null && currentTimeView != null) {
              blinkController.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            // The title is blanked only when it does not already show the no_track placeholder, so
            // that placeholder survives the stop.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Preparing:
            // Preparing already shows the pause button and a zeroed position, before any audio is
            // heard, so the user can pause a track that is still buffering.
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            // Stop flashing the pause indicator
            if (blinkController != null && currentTimeView != null) {
              blinkController.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            // Reset the seek bar
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          case Playing:
            // refreshPlaybackUi also restarts the one-second progress runnable, which stops
            // reposting itself whenever the service is not playing.
            refreshPlaybackUi();
            updatePlayPauseButtons(true);
            // Stop flashing the pause indicator
            if (blinkController != null && currentTimeView != null) {
              blinkController.stop();
              currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            // Paused shows the play button and starts the blink timer; the other three states stop
            // it and restore the time view to VISIBLE so it never stays hidden mid-blink.
            updatePlayPauseButtons(false);
            // Start flashing the pause indicator
            if (blinkController != null) {
              blinkController.start();
            }
            break;
          default:
            break;
        }
        // Refresh the list so the correct icon shows for the current track
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
        // Both branches format the same position extra through TimeFormatter; only the seek bar
        // update depends on the view having been found. A missing extra reads as 0 and shows as
        // that formatted position.
        if (seekBar != null) {
          int seekPos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPos);
          String timeText = TimeFormatter.format(seekPos);
          setTimeText(timeText);
        } else {
          int seekPos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
          String timeText = TimeFormatter.format(seekPos);
          setTimeText(timeText);
        }
      } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // current song title has changed
        String s = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
        // A non-empty title is replaced by an empty one while the service is Stopped and the title
        // is not the placeholder; an empty or null title becomes the no_track text. Example:
        // Stopped service, title "News", broadcast "Song" gives ""; broadcast "" gives the
        // placeholder.
        if (s != null && s.length() != 0) {
          if (audioService != null
              && audioService.getState() == AudioService.PlaybackState.Stopped
              && statusText != null
              && !statusText.equals(getString(R.string.no_track))) {
            s = "";
          }
        } else {
          s = getString(R.string.no_track);
        }
        setTrackTitle(s);
      } else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
          && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches this branch; TRACK_CHANGED is in the filter but changes nothing here.
        // A null message leaves the current title as it was.
        String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }

  /**
   * Background pass over the playlist that brings each row's cache record in line with files on
   * disk and with what the service is doing, returning true if anything changed. syncCache creates
   * it, sets activity and executes it, cancelling any earlier run first.
   */
  final class CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute(); every access to fields of the activity goes through it.
     */
    Shoutcastradio_1608836040_5c0c85cf2e activity;

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // The playlist and service references are read once, so the whole pass uses the same objects
      // even if the main thread replaces the fields while it runs.
      Playlist currentPlaylist = activity.playlist;
      AudioService currentService = activity.audioService;
      boolean updateList = false;
      // Without a playlist or a bound cache service the pass changes nothing and returns false, so
      // no list refresh follows.
      if (currentPlaylist != null && activity.audioCacheService != null) {
        boolean cacheAvailable = CachePreferences.isCacheEnabled();
        boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
        if (currentService != null) {
          AudioItem current;
          // When the service is playing a different list, the comparison item is AudioItem.empty()
          // instead of the service's current item, and the play-status block further down is
          // skipped for every row.
          boolean playingThisPlaylist = currentPlaylist.matches(currentService.getPlaylist());
          if (playingThisPlaylist) {
            current = currentService.getCurrentItem();
          } else {
            current = AudioItem.empty();
          }
          int count = currentPlaylist.size();
          for (int i = 0; i < count; ++i) {
            // Checking isCancelled on each row lets a newer syncCache or onStop end the pass
            // early; changes already made stay made.
            if (isCancelled()) {
              break;
            }
            AudioItem item = currentPlaylist.getItem(i);
            if (item == null) {
              continue;
            }
            String itemPath = item.uri;
            boolean isCurrent = item.isSameAs(current);
            // Rows without a cache record are skipped entirely, apart from the play-status update
            // for the current track below.
            if (activity.audioCacheService.isDownloaded(itemPath)) {
              CacheItem offlineFile = activity.audioCacheService.getItem(itemPath);
              // A pinned record keeps its flag only while caching is enabled and its file is still
              // on disk; otherwise the flag is cleared and the list marked for refresh.
              if (offlineFile.pinned) {
                // Clear the keep flag unless the offline file is still there
                if (!(cacheAvailable && activity.offlineFileExists(offlineFile.fileName))) {
                  activity.audioCacheService.setItemFlag(itemPath, false);
                  updateList = true;
                }
              } else if (offlineFile.state == CacheItem.CacheState.DOWNLOADED) {
                // An unpinned DOWNLOADED record is pinned when its file exists with caching on,
                // and reset to NONE when it does not; both outcomes refresh the list.
                if (cacheAvailable && activity.offlineFileExists(offlineFile.fileName)) {
                  activity.audioCacheService.setItemFlag(itemPath, true);
                } else {
                  // The offline file no longer exists, so clear the download status
                  activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.NONE);
                }
                updateList = true;
              }
              CacheItem.CacheState itemStatus = offlineFile.state;
              // A QUEUED record starts downloading only with auto-download on and for an item that
              // is downloadable and not a live stream.
              if (autoDownload && itemStatus == CacheItem.CacheState.QUEUED) {
                // Start the download
                if (item.isDownloadable() && !item.type.isLive()) {
                  activity.audioCacheService.download(item.uri);
                }
              } else if ((itemStatus == CacheItem.CacheState.PLAYING
                      || itemStatus == CacheItem.CacheState.STREAMING)
                  && (!playingThisPlaylist || !isCurrent)) {
                // This item is not playing, but its cache item says it is.
                activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.STOPPED);
                updateList = true;
              }
            }
            // The current track's record mirrors the service: STREAMING or PLAYING while playing,
            // PAUSED while paused; a stopped service leaves the record as the loop above set it.
            if (playingThisPlaylist && isCurrent) {
              // Show what the service is doing with the current track
              AudioCacheService cache = activity.audioCacheService;
              if (currentService.isPlaying()) {
                if (currentService.isStreaming()) {
                  cache.setItemStatus(itemPath, CacheItem.CacheState.STREAMING);
                } else {
                  cache.setItemStatus(itemPath, CacheItem.CacheState.PLAYING);
                }
                updateList = true;
              } else if (currentService.isPaused()) {
                cache.setItemStatus(itemPath, CacheItem.CacheState.PAUSED);
                updateList = true;
              }
            }
          }
        } else {
          // With no audio service bound only file reconciliation runs: a pinned record whose file
          // exists moves on without marking a change, and no play-status records are touched.
          int count = currentPlaylist.size();
          for (int i = 0; i < count; ++i) {
            if (isCancelled()) {
              break;
            }
            AudioItem item = currentPlaylist.getItem(i);
            if (item == null) {
              continue;
            }
            String itemPath = item.uri;
            if (activity.audioCacheService.isDownloaded(itemPath)) {
              CacheItem offlineFile = activity.audioCacheService.getItem(itemPath);
              if (offlineFile.pinned) {
                if (cacheAvailable && activity.offlineFileExists(offlineFile.fileName)) {
                  continue;
                }
                activity.audioCacheService.setItemFlag(itemPath, false);
              } else {
                if (offlineFile.state != CacheItem.CacheState.DOWNLOADED) {
                  continue;
                }
                if (cacheAvailable && activity.offlineFileExists(offlineFile.fileName)) {
                  activity.audioCacheService.setItemFlag(itemPath, true);
                } else {
                  activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.NONE);
                }
              }
              updateList = true;
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cache = activity.audioCacheService;
      }
      // The boolean is boxed into the Object result that onPostExecute casts back to Boolean.
      return updateList;
    }

    @Override
    protected void onPostExecute(Object param) {
      Boolean result = (Boolean) param;
      // A cancelled task or a false result skips the refresh, so only the latest sync that changed
      // something redraws the rows.
      if (!isCancelled() && result && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Handles the playlist manager's broadcasts: a loaded or expanded list replaces the activity's
   * playlist and is handed to the audio service, a missing list triggers expansion, and an
   * expansion error stops the refresh animation.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // Decided before the playlist field is replaced: the service is re-pointed only if it had
        // no list or was playing the list this activity showed until now.
        int updateService = 0;
        if (audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))) {
          updateService = 1;
        }

        // Keep the current shuffle mode
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        // Repeat is reset to OFF on every load, while the shuffle mode carries over through
        // getPlaylistMode from the old playlist, else the service, else SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        // The manager publishes the list it loaded through this static getter; a null result
        // leaves the current playlist and UI untouched.
        Playlist loadedPlaylist = Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          // Copies the service's current track position into the new list and gives it to the
          // service before the adapter shows it, so the highlighted row matches what is playing.
          syncServicePlaylist(playlist);

          // refreshAdapter also restores the scroll position, starts a cache sync and plays any
          // track the launch intent asked for.
          refreshAdapter();

          // Writes the list with its carried-over modes back to the manager's JSON file.
          savePlaylist();

          if (updateService != 0) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }

          refreshPlaybackUi();

          // isPlayingCurrentPlaylist now compares against the new list, so the pause indicator
          // blinks only if the service is paused on it.
          if (audioService != null
              && isPlayingCurrentPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            // The service is in the paused state. Make the pause indicator blink.
            if (blinkController != null) {
              blinkController.start();
            }
          }
        }
      } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // When the manager reports that no list could be loaded, a fresh expansion from the
        // resource arrays is requested; expandPlaylist also starts the refresh animation.
        expandPlaylist();
      } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Same handover as PLAYLIST_LOADED but without saving and without the blink check; the
        // refresh animation stops whether or not a list arrived.
        int updateService = 0;
        if (audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))) {
          updateService = 1;
        }

        // Keep the current shuffle mode
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);

          refreshAdapter();

          if (updateService != 0) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }

        stopRefreshAnimation();
      } else if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)
          && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        // Only the manager's ERROR broadcast is examined here; PLAYLIST_SAVED is ignored. valueOf
        // throws on a status name that is not a PlaylistStatus constant, and every status except
        // ERROR_EXPANDING is ignored.
        String status =
            intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
        if (status != null) {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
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
   * Shared by all instances of the activity; checkAccess asks it about the access key "none".
   */
  private static AndromoActivity.AccessChecker sHelper =
      new AndromoActivity.AccessChecker();

  /**
   * Called when the audio service binding completes: stores the service taken from the binder's
   * serviceRef, refreshes the controls, then reconciles the two playlists and finally consumes any
   * pending autoplay request.
   */
  private ServiceConnection audioConnection =
      new ServiceConnection() {
        @Override
        public final void onServiceConnected(
            ComponentName name,
            IBinder service) {
          ServiceBinder binder = (ServiceBinder) service;
          audioService = (AudioService) binder.serviceRef.get();
          serviceBound = true;
          refreshPlaybackUi();
          if (audioService != null
              && isPlayingCurrentPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            // The service is in the paused state. Make the pause indicator blink.
            if (blinkController != null) {
              blinkController.start();
            }
          }
          // A service list that is non-empty and matches this one replaces the activity's copy; a
          // non-matching list is left playing and this activity's list stays separate.
          if (playlist != null && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
              if (playlist.matches(servicePlaylist)) {
                // Use the service's copy to keep its shuffle order
                playlist = servicePlaylist;
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
                }
              }
            } else {
              // The service has no playlist yet, so give it ours
              audioService.setPlaylist(playlist);
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
            }
            // autoPlayTrack comes from the launch intent and plays only when the service is
            // stopped, or paused on another list; it is reset to -1 so a later reconnect cannot
            // play it again.
            if (autoPlayTrack >= 0) {
              boolean sameList = playlist.matches(audioService.getPlaylist());
              if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                playTrack(autoPlayTrack);
              }
              autoPlayTrack = -1;
              autoPlayPending = false;
              return;
            }
            // Without a specific track, a pending autoplay request starts the first row.
            if (autoPlayPending) {
              playTrack(0);
              autoPlayPending = false;
            }
          }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
          // Only the flag changes; audioService keeps pointing at the old instance until onDestroy
          // clears it.
          serviceBound = false;
        }
      };

  /**
   * -1 means not yet set; onCreate fills it from ThemeHelper.getThemeId, and it is passed to
   * ThemeHelper.getAppName for share text.
   */
  int themeColor = -1;

  /**
   * True from the bindService call until onStop, so a second onStart before the connection arrives
   * does not bind again.
   */
  private boolean bindRequested = false;

  private boolean serviceBound = false;
  /**
   * On connection the cache service is pointed at the shared audio_cache.dat file and then handed
   * this activity's own cache file to merge and delete, so the first sync already sees the
   * combined records.
   */
  private ServiceConnection cacheConnection =
      new ServiceConnection() {

        @Override
        public final void onServiceConnected(
            ComponentName name,
            IBinder service) {
          ServiceBinder binder = (ServiceBinder) service;
          audioCacheService = (AudioCacheService) binder.serviceRef.get();
          cacheBound = true;
          audioCacheService.switchFile("audio_cache.dat");
          audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836040_5c0c85cf2e_cache.dat");
          syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
          // Only the flag and cacheHelper are cleared; audioCacheService keeps the old reference.
          cacheBound = false;
          cacheHelper = null;
        }
      };
  private SetRingtoneReceiver ringtoneReceiver;
  private AudioServiceReceiver audioReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  private CacheSession cacheHelper;
  /**
   * The most recent sync task; syncCache and onStop cancel it so at most one pass reports back.
   */
  private Shoutcastradio_1608836040_5c0c85cf2e.CacheSyncTask cacheTask;
  private boolean cacheBound;
  private View trackInfoView;
  /**
   * The trackInfo fields hold the text for the track info dialog; showTrackInfoDialog writes them,
   * onPrepareDialog reads them and onSaveInstanceState keeps them across recreation.
   */
  int trackInfoScrollY;
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * URI of the last live stream whose status lookup failed with code -3 or -1; written from the
   * loader's error callback, hence volatile, and saved under the key "LastBad7Html".
   */
  volatile String lastBadHtml;
  /**
   * Track whose details are being fetched; set before DIALOG_PROGRESS is shown, cleared when the
   * result dialog is posted or the progress dialog is cancelled, and saved so a recreated activity
   * fetches again.
   */
  AudioItem pendingTrack;
  /**
   * Running details loader, cancelled when the progress dialog is cancelled and in onDestroy.
   */
  TrackInfoTask trackInfoLoader;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * May be replaced by the service's instance on connection or by the manager's loaded list; stays
   * null until a load finishes when the playlist is expandable.
   */
  private Playlist playlist;
  /**
   * seekBar and currentTimeView are looked up lazily; onStop clears seekBar so it is found again
   * after a restart.
   */
  private SeekBar seekBar;
  private TextView currentTimeView;
  /**
   * Set by onCreateOptionsMenu only when needRefreshAction is true; while it is null,
   * startRefreshAnimation just records progressWhenReady.
   */
  private MenuItem refreshItem;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private boolean retainingInstance;
  /**
   * Last text given to setTrackTitle; compared with the no_track string by the receiver and saved
   * so the title survives recreation.
   */
  private String statusText;
  /**
   * The can* flags decide which context menu entries appear and whether their commands run; as
   * initialised, only sharing is offered.
   */
  private boolean canSetRingtone = false;
  private boolean canSetNotification = false;
  private boolean canSetAlarm = false;
  private boolean canShare = true;
  /**
   * Track index from the launch intent's AutoPlayTrack extra; -1 means nothing to play.
   */
  private int autoPlayTrack = -1;
  private boolean autoPlayPending;
  /**
   * When true the share toolbar item is always shown as an action with its icon; when false it is
   * removed from the menu.
   */
  private boolean showShare = true;

  // per-item context menu commands
  private static final int CTX_RINGTONE = 1;
  private static final int CTX_NOTIFICATION = 2;
  private static final int CTX_ALARM = 3;
  private static final int CTX_SHARE = 4;
  /**
   * onCreateTrackContextMenu adds only groups 1 to 4 and 6; groups 11 to 19 have handlers in
   * onContextItemSelected.
   */
  private static final int CTX_TRACK_INFO = 6;
  private static final int CTX_PLAYLIST_CACHE_AND_PLAY = 11;
  private static final int CTX_PLAYLIST_CACHE_TRACK = 12;
  private static final int CTX_PLAYLIST_CACHE_CANCEL = 13;
  private static final int CTX_PLAYLIST_PLAY = 14;
  /**
   * Handled exactly like CTX_PLAYLIST_PLAY.
   */
  private static final int CTX_PLAYLIST_PLAY2 = 15;
  private static final int CTX_PLAYLIST_PAUSE = 16;
  private static final int CTX_PLAYLIST_STOP = 17;
  private static final int CTX_PLAYLIST_RESTART = 18;
  private static final int CTX_PLAYLIST_CACHE_DELETE = 19;

  /**
   * Must differ from DIALOG_SHOW_TRACK_INFO (2), since onCreateDialog and onPrepareDialog switch
   * on these ids.
   */
  protected static final int DIALOG_PROGRESS = 3;
  /**
   * pendingType (1 ringtone, 2 notification, 3 alarm) and pendingTrackIndex remember a sound
   * request waiting on a permission; -1 in both means nothing is pending.
   */
  private int pendingType = -1;
  private int pendingTrackIndex = -1;
  /**
   * Whether the track arrays need the playlist manager; it selects the loading path in onCreate
   * and enables the reload in onRestart and the save in onStop.
   */
  private boolean playlistExpandable;
  /**
   * Whether the options menu keeps its refresh item; saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * Records that the refresh animation was requested before the menu item existed, so
   * onCreateOptionsMenu can start it.
   */
  private boolean progressWhenReady;

  /**
   * The parameter accentColor shadows the field: the field receives primaryColor and paints the
   * control bar, while the parameter goes to applyThemeColor. Example: applyColors(c, -1) paints
   * the bar c and takes the toolbar colour from the theme.
   */
  @Override
  protected final void applyColors(
      int primaryColor,
      int accentColor) {
    if (primaryColor != -1) {
      this.accentColor = primaryColor;
      LinearLayout playbackControls =
          (LinearLayout) findViewById(R.id.music_controls);
      if (playbackControls != null) {
        playbackControls.setBackgroundColor(this.accentColor);
      }
    }
    applyThemeColor(accentColor);
  }

  /**
   * -1 asks for the toolbar theme's primary colour; if the theme attribute is missing,
   * toolbarColor keeps its previous value. controlColor then becomes the theme's accent with
   * toolbarColor as fallback, while the play, pause and stop icons and both texts are tinted with
   * toolbarColor.
   */
  private void applyThemeColor(int secondaryColor) {
    if (secondaryColor == -1) {
      int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (themeId != 0) {
        secondaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
        toolbarColor = secondaryColor;
      }
    } else {
      toolbarColor = secondaryColor;
    }
    controlColor = toolbarColor;

    int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      controlColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), toolbarColor);
    }

    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null) {
      play.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null) {
      pause.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackText = (TextView) findViewById(R.id.track_title);
    if (trackText != null) {
      trackText.setTextColor(toolbarColor);
    }
    TextView timeText = (TextView) findViewById(R.id.time_current);
    if (timeText != null) {
      timeText.setTextColor(toolbarColor);
    }

    ImageView stopIcon = (ImageView) findViewById(R.id.stop);
    if (stopIcon != null) {
      stopIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * viewId is the row position and becomes the item id of every entry. An invalid index or missing
   * playlist gives no entries; a null item gets the generic header and no track info entry.
   */
  @Override
  public final void onCreateTrackContextMenu(
      ContextMenu menu,
      int viewId) {

    AudioItem item;
    if (playlist == null || !playlist.isValidIndex(viewId)) {
      return;
    }
    item = playlist.getItem(viewId);
    if (item != null) {
      menu.setHeaderTitle(item.title);
      menu.add(CTX_TRACK_INFO, viewId, 0, R.string.audio_context_menu_track_info);
    } else {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }

    // The ringtone entry also needs a phone radio, matching the check setAsSound repeats.
    if (canSetRingtone && hasTelephony()) {
      menu.add(CTX_RINGTONE, viewId, 0, R.string.audio_context_menu_ringtone);
    }
    if (canSetNotification) {
      menu.add(CTX_NOTIFICATION, viewId, 0, R.string.audio_context_menu_notification_sound);
    }
    if (canSetAlarm) {
      menu.add(CTX_ALARM, viewId, 0, R.string.audio_context_menu_alarm_sound);
    }
    if (canShare) {
      menu.add(CTX_SHARE, viewId, 0, R.string.audio_context_menu_share);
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
    return getString(R.string.Shoutcastradio_1608836040_5c0c85cf2e_activity_title);
  }

  @Override
  protected final boolean checkAccess() {
    // The result comes from the shared static checker for the key "none".
    return sHelper.isAllowed(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
  }

  @Override
  public final void refreshAds() {
    super.refreshAds();
    // Besides the base refresh, reloads the content ad in the layout's contentAdLayout.
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onActivityResult(
      int requestCode,
      int resultCode,
      Intent data) {
    // 50 is the request code requestWriteSettingsPermission uses. resultCode is not consulted; the
    // permission is checked directly and, if granted, the pending request moves on to the storage
    // step, otherwise it is forgotten.
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingType != -1 && pendingTrackIndex != -1) {
          requestStoragePermission(pendingType, pendingTrackIndex);
        }
      } else {
        pendingType = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Routes the control buttons. Play, pause and stop each send an intent to the bound service and
   * do nothing while it is not connected; previous and next go to the service only when it plays
   * this list, else they move the local selection.
   */
  @Override
  public void onClick(View v) {
    int id = 0;
    if (v != null) {
      id = v.getId();
      Intent intent;
      if (id == R.id.play) {
        // The service is given this list first, then told to play its current index, or 0 when
        // there is no playlist.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          intent =
              new Intent(
                  audioService.getPlayAction(),
                  null,
                  this,
                  audioService.getClass());
          int track = 0;
          if (playlist != null) {
            track = playlist.getCurrentIndex();
          }
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", track);
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
          startService(intent);

          getEventName();
          getString(R.string.Shoutcastradio_1608836040_5c0c85cf2e_activity_title);
          return;
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          intent =
              new Intent(
                  audioService.getPauseAction(),
                  null,
                  this,
                  audioService.getClass());
          startService(intent);
          return;
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          intent =
              new Intent(
                  audioService.getStopAction(),
                  null,
                  this,
                  audioService.getClass());
          startService(intent);
          return;
        }
      }
      else if (id == R.id.prev) {

        // The service moves only when it plays this list; otherwise the list's own index moves and
        // the rows redraw to show the new selection. With no playlist a toast explains why nothing
        // happened.
        if (isPlayingCurrentPlaylist()) {
          intent =
              new Intent(
                  audioService.getPreviousAction(),
                  null,
                  this,
                  audioService.getClass());
          startService(intent);
          return;
        }
        if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        Toast.makeText(
                this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG)
            .show();
      }
      else if (id == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          intent =
              new Intent(
                  audioService.getNextAction(),
                  null,
                  this,
                  audioService.getClass());
          startService(intent);
          return;
        }
        if (playlist != null) {
          playlist.advance(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        Toast.makeText(
                this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG)
            .show();
      }
      else if (id == R.id.indicator_shuffle) {
        // Any mode other than SEQUENTIAL counts as on, so the toggle goes from it back to
        // SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(
              Playlist.ShuffleMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(
              Playlist.ShuffleMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat) {
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode reads as
        // OFF, so a tap still sets ONE_TRACK on the service and in the preferences.
        Playlist.RepeatMode repeatMode =
            playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            setRepeatMode(
                Playlist.RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(
                Playlist.RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(
                Playlist.RepeatMode.OFF,
                getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  @Override
  public final void onTrackClick(int position) {
    // Negative positions are ignored.
    if (position >= 0) {
      playTrack(position);
      getEventName();
      getString(R.string.Shoutcastradio_1608836040_5c0c85cf2e_activity_title);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The menu item id is the track index and the group id is the command; see onCreateTrackContextMenu.
    boolean consumed;
    int id = item.getItemId();
    // An item id of -1 carries no track index and goes to the superclass.
    if (id != -1) {
      consumed = true;
      int group = item.getGroupId();

      // Only the track is stored here; showDialog(DIALOG_PROGRESS) leads to onPrepareDialog, which
      // starts the loader that fills the result dialog.
      if (group == CTX_TRACK_INFO) {
        if (playlist != null) {
          AudioItem track = playlist.getItem(id);
          if (track != null) {
            pendingTrack = track;
            showDialog(DIALOG_PROGRESS);
          }
        }
      } else {
        Intent intent = null;
        boolean logEvent = false;

        switch (group) {
          case CTX_RINGTONE:
            {
              // Setting a sound first needs the system write-settings permission and then the
              // storage permission; the command number becomes the pending type.
              if (canSetRingtone) {
                if (canWriteSettings()) {
                  requestStoragePermission(1, id);
                } else {
                  requestWriteSettingsPermission(1, id);
                }
              }
              break;
            }
          case CTX_NOTIFICATION:
            {
              if (canSetNotification) {
                if (canWriteSettings()) {
                  requestStoragePermission(2, id);
                } else {
                  requestWriteSettingsPermission(2, id);
                }
              }
              break;
            }
          case CTX_ALARM:
            {
              if (canSetAlarm) {
                if (canWriteSettings()) {
                  requestStoragePermission(3, id);
                } else {
                  requestWriteSettingsPermission(3, id);
                }
              }
              break;
            }
          case CTX_SHARE:
            {
              if (canShare) {
                Intent shareIntent = null;
                if (playlist != null) {
                  AudioItem track = playlist.getItem(id);
                  if (track != null) {
                    // describeTrack returns "" when the track has neither title nor URI, in which
                    // case the app name is shared instead.
                    String message = describeTrack(track);
                    if (message.length() == 0) {
                      message = getString(
                              R.string.listening_to,
                              ThemeHelper.getAppName(this, themeColor));
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                  } else {
                    Toast.makeText(
                            Shoutcastradio_1608836040_5c0c85cf2e.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                        .show();
                  }
                } else {
                  Toast.makeText(
                          Shoutcastradio_1608836040_5c0c85cf2e.this,
                          R.string.error_no_playlist,
                          Toast.LENGTH_LONG)
                      .show();
                }
                if (shareIntent != null) {
                  startActivity(shareIntent);
                }
              }
              break;
            }
          case CTX_PLAYLIST_CACHE_AND_PLAY:
            {
              if (playlist != null) {
                AudioItem track = playlist.getItem(id);
                if (track != null && track.isDownloadable() && !track.type.isLive()) {
                  // Each PendingIntent gets its own request code from RequestCodes.next(). The
                  // play intent carries the track index, player type 3, playlist id, manager
                  // prefix, title and a PendingIntent that loads the saved playlist file, so it
                  // can run after the download finishes.
                  int requestCode = RequestCodes.next();
                  Playlist currentPlaylist = playlist;
                  String title = track.title;
                  // Intent that plays the track once the download is done
                  Intent playIntent =
                      new Intent(
                          "com.solromex.bible.louis.segond1910.audio.action.PLAY",
                          null,
                          this,
                          AudioService.class);
                  playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
                  playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                  if (currentPlaylist != null) {
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                  }
                  playIntent.putExtra(
                      "com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                      Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.getPrefix());
                  if (title != null && !title.isEmpty()) {
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                  }
                  Intent loadIntent =
                      Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.createLoadIntent(
                          this, "Shoutcastradio_1608836040_5c0c85cf2e_playlist.json");
                  playIntent.putExtra(
                      "com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                      PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                  PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                  if (autoplayIntent != null) {
                    // A bound cache service queues the download directly; otherwise a DOWNLOAD
                    // intent with the same autoplay data is sent by the single startService call
                    // after the switch.
                    if (audioCacheService != null) {
                      audioCacheService.enqueueDownload(track.uri, false, true, autoplayIntent);
                    } else {
                      intent =
                          new Intent(
                              "com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                              null,
                              getApplicationContext(),
                              AudioCacheService.class);
                      intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                      intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                      intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }
                    logEvent = true;
                  } else {
                    Toast.makeText(
                            this,
                            R.string.error_unable_to_start_audio_service,
                            Toast.LENGTH_LONG)
                        .show();
                  }
                }
              }
              break;
            }
          case CTX_PLAYLIST_CACHE_TRACK:
            {
              if (playlist != null) {
                AudioItem track = playlist.getItem(id);
                if (track != null && track.isDownloadable() && !track.type.isLive()) {
                  // Without a bound cache service a DOWNLOAD intent with autoplay off is sent
                  // after the switch instead.
                  if (audioCacheService == null) {
                    intent =
                        new Intent(
                            "com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                  } else {
                    audioCacheService.download(track.uri);
                  }
                }
              }
              break;
            }
          case CTX_PLAYLIST_CACHE_CANCEL:
            {
              // Cancelling needs the bound cache service; there is no intent fallback.
              if (playlist != null && audioCacheService != null) {
                AudioItem track = playlist.getItem(id);
                if (track != null) {
                  audioCacheService.cancelDownload(track.uri);
                }
              }
              break;
            }
          case CTX_PLAYLIST_PLAY:
          case CTX_PLAYLIST_PLAY2:
            {
              playTrack(id);
              logEvent = true;
              break;
            }
          case CTX_PLAYLIST_PAUSE:
            {
              // Pause, like stop, acts only when the service plays this list and the chosen row is
              // its current track; otherwise no intent is built.
              if (audioService != null && playlist != null
                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                intent =
                    new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
              }
              break;
            }
          case CTX_PLAYLIST_STOP:
            {
              if (audioService != null && playlist != null
                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                intent =
                    new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
              }
              break;
            }
          case CTX_PLAYLIST_RESTART:
            {
              // On the playing track the service rewinds and the saved progress is zeroed; on any
              // other row only the saved progress for its URI is zeroed, which needs the cache
              // service. The rows redraw if either happened.
              if (audioService != null && playlist != null) {
                boolean updateList = false;
                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  audioService.resetPosition();
                  if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getUri(id), 0);
                  }
                  updateList = true;
                } else if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getUri(id), 0);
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
            }
          case CTX_PLAYLIST_CACHE_DELETE:
            {
              if (playlist != null) {
                AudioItem track = playlist.getItem(id);
                if (track != null) {
                  if (audioCacheService == null) {
                    intent =
                        new Intent(
                            "com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                  } else {
                    audioCacheService.deleteCachedFile(track.uri);
                  }
                }
              }
              break;
            }
          default:
            {
              return super.onContextItemSelected(item);
            }
        }
        // The cases above only build intents; one startService here sends whichever was built.
        if (intent != null) {
          startService(intent);
        }
        // The event name and title are only computed; nothing is sent.
        if (logEvent) {
          getEventName();
          getString(R.string.Shoutcastradio_1608836040_5c0c85cf2e_activity_title);
        }
      }
    } else {
      consumed = super.onContextItemSelected(item);
    }
    return consumed;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    ViewStub trackControls;
    // Order matters: the control bar is inflated before the buttons are looked up, and the
    // RecyclerView gets its layout manager before any refreshAdapter call.
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);

    setActivityTitle(R.string.Shoutcastradio_1608836040_5c0c85cf2e_activity_title);

    trackControls = (ViewStub) findViewById(R.id.music_controls);
    if (trackControls != null) {
      // Configure the controls for the activity and inflate them
      trackControls.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
      trackControls.setInflatedId(-1);
      View inflated = trackControls.inflate();
      if (inflated == null) {
        trackControls.setVisibility(View.GONE);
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

    recyclerView =
        (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (themeColor == -1) {
      themeColor = ThemeHelper.getThemeId(this);
    }

    boolean loadMetaInfo;
    // The saved flags decide the playlist's maximum age below; a saved pendingTrack also counts as
    // looking at track information.
    if (savedInstanceState != null) {
      showingTrackInfo =
          savedInstanceState.getBoolean("ShowingTrackInfo");
      loadMetaInfo = showingTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrack != null) {
        loadMetaInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast =
          savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription =
          savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY =
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressWhenReady =
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable =
          savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      loadMetaInfo = false;
    }

    Intent intent = getIntent();
    // The autoplay extra is read only on first creation, so a rotation does not replay it.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    autoPlayPending = false;
    // If PlaylistManager is loading the playlist, don't do anything
    // with it.
    if (!Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.isLoading(this)) {
      // The manager is idle, so this activity picks the loading path: an expandable list is loaded
      // from the manager's saved file, any other list is built in place from the resource arrays.
      playlistExpandable =
          Playlist.isExpandable(
              this,
              R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_types,
              R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge;
        if (!showingTrackInfo && !loadMetaInfo) {
          // Reload the saved playlist if it is less than a day old
          maxAge = 86400000L;
        } else {
          // The user is looking at track information
          maxAge = 0L;
        }
        // loadPlaylist passes the age to the manager as MAX_AGE_MILLISECS; the answer arrives as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        loadPlaylist(maxAge);
      } else {
        // Builds the list synchronously from the file, title, description and type arrays and
        // shows it at once; no manager round trip is involved.
        Playlist.PlaylistExpander playlistBuilder =
            new Playlist.PlaylistExpander(this);
        playlistBuilder.name = "Shoutcastradio_1608836040_5c0c85cf2e/radio_playlist_92";
        Playlist.PlaylistExpander resourceBuilder =
            playlistBuilder.addTracks(
                this,
                R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_files,
                R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_titles,
                R.array
                    .Shoutcastradio_1608836040_5c0c85cf2e_track_descriptions,
                R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_types);
        resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        resourceBuilder.shuffleMode = getPlaylistMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        // The class name is the playlist's owner; expandPlaylist uses the same owner and name.
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        refreshAdapter();
      }
    } else {
      // While the manager is busy nothing is loaded here; its broadcast will deliver the list.
      // Flags are computed only on first creation, as a recreated activity restored them above.
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_types,
                R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_files);
        needRefreshAction = playlistExpandable;
      }
      // If the playlist manager is expanding the playlist, start the
      // progress indicator on the refresh item
      if (Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (disp != null) {
      displayRotation = disp.getRotation();
    }

    // -1 makes the toolbar and control colours come from the toolbar theme.
    applyThemeColor(-1);
  }

  /**
   * Managed dialogs are created once per id and reused; onPrepareDialog fills them on each show,
   * and removeDialog forces a fresh one next time.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_SHOW_TRACK_INFO:
        {
          LayoutInflater inflater = LayoutInflater.from(this);
          trackInfoView =
              inflater.inflate(R.layout.audio_track_info, null);
          dialog =
              new android.support.v7.app.AlertDialog.Builder(this)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                            DialogInterface dialog,
                            int which) {
                          // Clearing the flag on OK or cancel keeps a recreated activity from
                          // showing the dialog again.
                          showingTrackInfo = false;
                        }
                      })
                  .setOnCancelListener(
                      new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(
                            DialogInterface dialog) {
                          showingTrackInfo = false;
                        }
                      })
                  .create();
          break;
        }
      case DIALOG_PROGRESS:
        {
          ProgressDialog progress = new ProgressDialog(this);
          dialog = progress;
          String message =
              getString(R.string.getting_track_info);
          progress.setMessage(message);
          progress.setIndeterminate(true);
          progress.setOnCancelListener(
              new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  // Cancelling aborts the loader and forgets the pending track; the dialog is
                  // removed only when a loader was running.
                  if (trackInfoLoader != null) {
                    trackInfoLoader.cancel(true);
                    trackInfoLoader = null;
                    pendingTrack = null;
                    removeDialog(DIALOG_PROGRESS);
                  }
                }
              });
          break;
        }
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public void onDestroy() {
    // A loader still running would call back into a destroyed activity, so it is cancelled here.
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    pendingTrack = null;
    audioService = null;

    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (showShare) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The refresh item exists only for expandable playlists; a request to animate it made before
    // the menu existed is carried out now.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressWhenReady) {
        startRefreshAnimation();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  public boolean onOptionsItemSelected(
      MenuItem item) {
    int itemId = item.getItemId();
    boolean handled;
    Playlist.ShuffleMode shuffleType;
    Playlist.RepeatMode repeatType;
    switch (itemId) {
        case R.id.goto_current_track:
        {
          // Always answers with the no_current_track toast.
          Toast.makeText(
                  Shoutcastradio_1608836040_5c0c85cf2e.this,
                  R.string.no_current_track,
                  Toast.LENGTH_LONG)
              .show();
          handled = true;
          break;
        }
        case R.id.refresh:
        {
          // The scroll position is saved first, so refreshAdapter restores it when the expanded
          // list arrives.
          savePlaybackState();
          // Refresh the playlist
          expandPlaylist();
          getEventName();
          getString(R.string.Shoutcastradio_1608836040_5c0c85cf2e_activity_title);
          handled = true;
          break;
        }
        case R.id.repeat_mode_all:
        {
          if (playlist != null) {
            repeatType = Playlist.RepeatMode.ALL_TRACKS;
            setRepeatMode(repeatType, null);
            handled = true;
          } else {
            handled = false;
          }
          break;
        }
        case R.id.repeat_mode_off:
        {
          if (playlist != null) {
            repeatType = Playlist.RepeatMode.OFF;
            setRepeatMode(repeatType, null);
            handled = true;
          } else {
            handled = false;
          }
          break;
        }
        case R.id.repeat_mode_single:
        {
          if (playlist != null) {
            repeatType = Playlist.RepeatMode.ONE_TRACK;
            setRepeatMode(repeatType, null);
            handled = true;
          } else {
            handled = false;
          }
          break;
        }
        // Share text comes from the service's now-playing text plus the URI of a remote item, else
        // from the current row via describeTrack, else the app name. Example: now playing "Song"
        // on a remote item with URI u gives the listening_to text for "Song", a space, then u.
        case R.id.share:
        {
          String status = "";
          if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null
                && nowPlaying.length() > 0
                && !nowPlaying.equals(
                    getString(R.string.no_track))) {
              status = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
              if (status.length() > 0) {
                status += " ";
              }
              status += currentItem.uri;
            }
          } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = describeTrack(playlist.getCurrentItem());
          }
          if (status.length() == 0) {
            status =
                getString(
                    R.string.listening_to,
                    ThemeHelper.getAppName(this, themeColor));
          }
          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.putExtra(Intent.EXTRA_TEXT, status);
          startActivity(sendIntent);
          handled = true;
          break;
        }
        case R.id.shuffle_mode_off:
        {
          shuffleType = Playlist.ShuffleMode.SEQUENTIAL;
          setShuffleMode(shuffleType, null);
          // handled stays false for both shuffle items, so the superclass also sees them.
          handled = false;
          break;
        }
        case R.id.shuffle_mode_on:
        {
          shuffleType = Playlist.ShuffleMode.SHUFFLE;
          setShuffleMode(shuffleType, null);
          handled = false;
          break;
        }
        case R.id.stop:
        {
          if (audioService != null) {
            Intent intent =
                new Intent(
                    audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass());
            startService(intent);
          }
          handled = true;
          break;
        }
        default:
        {
          handled = false;
          break;
        }
    }
    // Items not handled here fall through to the superclass.
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the scroll position and playback state each time the activity leaves the foreground.
    savePlaybackState();
    retainingInstance = false;
  }

  /**
   * Fills the track info dialog from the trackInfo fields; each of the artist, album, year, server
   * and description sections is hidden entirely (heading, divider and text) when its value is null
   * or empty.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_SHOW_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView txt;
        View subhead;
        View line;
        txt = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (txt != null) {
          String title;
          // A missing title shows the track_has_no_title text instead of an empty line.
          if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
            title = getString(R.string.track_has_no_title);
          } else {
            title = trackInfoTitle;
          }
          txt.setText(title);
        }

        subhead = trackInfoView.findViewById(R.id.artist_heading);
        line = trackInfoView.findViewById(R.id.artist_line);
        txt = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
          if (subhead != null) {
            subhead.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (txt != null) {
            txt.setVisibility(View.GONE);
          }
        } else {
          if (subhead != null) {
            subhead.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (txt != null) {
            txt.setText(trackInfoArtist);
            txt.setVisibility(View.VISIBLE);
          }
        }

        subhead = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        txt = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
          if (subhead != null) {
            subhead.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (txt != null) {
            txt.setVisibility(View.GONE);
          }
        } else {
          if (subhead != null) {
            subhead.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (txt != null) {
            txt.setText(trackInfoAlbum);
            txt.setVisibility(View.VISIBLE);
          }
        }

        subhead = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        txt = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear == null || trackInfoYear.length() <= 0) {
          if (subhead != null) {
            subhead.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (txt != null) {
            txt.setVisibility(View.GONE);
          }
        } else {
          if (subhead != null) {
            subhead.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (txt != null) {
            txt.setText(trackInfoYear);
            txt.setVisibility(View.VISIBLE);
          }
        }

        subhead = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
          if (subhead != null) {
            subhead.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (txt != null) {
            txt.setVisibility(View.GONE);
          }
        } else {
          if (subhead != null) {
            subhead.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (txt != null) {
            txt.setText(trackInfoShoutcast);
            txt.setVisibility(View.VISIBLE);
          }
        }

        subhead = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        txt = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
          if (subhead != null) {
            subhead.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (txt != null) {
            txt.setVisibility(View.GONE);
          }
        } else {
          if (subhead != null) {
            subhead.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (txt != null) {
            txt.setText(trackInfoDescription);
            txt.setVisibility(View.VISIBLE);
            final ScrollView scroller =
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
              // Posting the scroll lets the ScrollView lay out the new text before the saved
              // offset is applied.
              scroller.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      scroller.scrollTo(
                          0,
                          trackInfoScrollY);
                    }
                  });
            }
          }
        }
      }
    } else if (id == DIALOG_PROGRESS) {
      // Starts the loader that matches the pending track; each loader ends in showTrackInfoDialog,
      // which replaces this progress dialog with the result dialog.
      final AudioItem item = pendingTrack;
      if (item != null) {
        if (item.type.isLive()) {
          // Skip the status page if it failed for this stream last time
          if (isNewErrorHtml(item.uri)) {
            pendingTrack = item;
            StreamInfoTask loader =
                new StreamInfoTask(
                    new StreamInfoTask.ResultListener() {
                      @Override
                      public void onError(String uri, int code) {
                        // remember the stream for subsequent calls
                        if (code == -3 || code == -1) {
                          lastBadHtml = item.uri;
                        }
                      }

                      @Override
                      public void onResult(
                          ShoutcastInfo shoutcastInfo) {
                        showTrackInfoDialog(item, shoutcastInfo, null);
                      }
                    });
            trackInfoLoader = loader;
            String[] uris = new String[1];
            uris[0] = item.uri;
            loader.execute(uris);
          } else {
            ShoutcastInfo fakeInfo = ShoutcastInfo.empty();
            showTrackInfoDialog(item, fakeInfo, null);
          }
        } else {
          pendingTrack = item;
          TrackInfoCallback metaListener =
              new TrackInfoCallback() {
                @Override
                public void onTrackInfo(TrackInfo info) {
                  // A file has no server data: the dialog shows the item's own fields and its tags.
                  showTrackInfoDialog(item, ShoutcastInfo.empty(), info);
                }
              };
          // Asset items are opened from the APK's assets, inside the playlist's folder when it has
          // one. Example: folder "audio" and uri "a.mp3" give "audio/a.mp3".
          if (item.isAsset()) {
            AssetInfoTask loader = new AssetInfoTask(metaListener);
            trackInfoLoader = loader;
            try {
              String path = item.uri;
              String audioFolder = playlist != null ? playlist.folder : null;
              if (audioFolder != null && !"".equals(audioFolder)) {
                path = audioFolder + "/" + path;
              }

              AssetFileDescriptor assetFd =
                  getAssets().openFd(path);
              AssetFileDescriptor[] fds = new AssetFileDescriptor[1];
              fds[0] = assetFd;
              loader.execute(fds);
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoLoader = null;
              pendingTrack = null;
              if (handler != null) {
                handler.post(
                    new Runnable() {
                      @Override
                      public void run() {
                        removeDialog(DIALOG_PROGRESS);
                        String failedTitle =
                            getString(
                                R.string
                                    .retrieving_title_and_artist_failed);
                        trackInfoTitle = item.title;
                        trackInfoAlbum = item.album;
                        trackInfoArtist = item.artist;
                        trackInfoYear = item.year;
                        trackInfoShoutcast = failedTitle;
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_SHOW_TRACK_INFO);
                      }
                    });
              }
            }
          } else {
            // Non-asset files are read from their URI by RemoteInfoTask.
            RemoteInfoTask loader = new RemoteInfoTask(metaListener);
            trackInfoLoader = loader;
            String url = item.uri;
            String[] urls = new String[1];
            urls[0] = url;
            loader.execute(urls);
          }
        }
      } else if (handler != null) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                String msg =
                    getString(
                        R.string
                            .retrieving_title_and_artist_failed);
                showToast(msg);
              }
            });
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
    // requestCode is the pending type 1, 2 or 3, which maps to sound types 1, 2 and 4 using the
    // remembered track index. A denial does nothing, and the pending request is cleared in every
    // case.
    switch (requestCode) {
        case 1:
        {
          if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsSound(pendingTrackIndex, 1);
          }
          break;
        }
        case 2:
        {
          if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsSound(pendingTrackIndex, 2);
          }
          break;
        }
        case 3:
        {
          if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsSound(pendingTrackIndex, 4);
          }
          break;
        }
        default:
        {
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          break;
        }
    }
    // Don't remember this request
    pendingType = -1;
    pendingTrackIndex = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists reload: an EXPANDED manager status re-expands, a SAVED one loads
    // the file if it is under a day old.
    if (playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus playlistStatus =
          Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.readStatus(
              this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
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

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // pendingTrack is saved only when set, so onCreate restores null otherwise and skips loading.
    if (pendingTrack != null) {
      state.putParcelable("GettingTrackInfo", pendingTrack);
    }
    state.putString("LastBad7Html", lastBadHtml);
    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live view only while the dialog shows; otherwise no
    // offset is saved and onCreate restores 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scroller =
          trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        state.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    state.putString("TrackInfoTitle", trackInfoTitle);
    state.putString("TrackInfoAlbum", trackInfoAlbum);
    state.putString("TrackInfoArtist", trackInfoArtist);
    state.putString("TrackInfoYear", trackInfoYear);
    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    state.putString("TrackInfoDescription", trackInfoDescription);
    state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    state.putBoolean("NeedRefreshAction", needRefreshAction);
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    state.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Access the player preferences
    playerType = PodcastPreferences.getPlayerType(this);

    // Connect to the audio service
    if (!serviceBound && !bindRequested) {
      // bindRequested is set before binding so a second onStart before the connection arrives does
      // not bind twice; player type 3 matches every other intent this activity sends.
      bindRequested = true;
      Intent intent =
          new Intent(
            "com.solromex.bible.louis.segond1910.audio.action.START",
            null, this, AudioService.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // The cache service is bound beside the audio service; its connection syncs the list.
    if (!cacheBound) {
      // cacheBound holds bindService's result until onServiceConnected sets it again; a failed
      // bind leaves it false, so the next onStart retries.
      cacheBound =
          bindService(
              new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class),
              cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Listen for AudioService broadcasts
    if (audioReceiver == null) {
      // Registered with the LocalBroadcastManager, so only broadcasts from this process arrive;
      // the receiver fields are nulled in onStop so each start registers afresh.
      IntentFilter broadcastFilter =
          new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
      broadcastFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      broadcastFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
      broadcastFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
      broadcastFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null) {
        broadcastManager.registerReceiver(audioReceiver, broadcastFilter);
      }
    }

    // Listen for SetRingtoneService broadcasts
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneFilter =
          new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(
            ringtoneReceiver,
            ringtoneFilter);
      }
    }

    // Listen for PlaylistManager broadcasts
    if (playlistReceiver == null) {
      IntentFilter playlistFilter =
          new IntentFilter(
              "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction(
          "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction(
          "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction(
          "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction(
          "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
      }
    }

    // Covers a service that connected earlier and keeps playing while the activity was stopped.
    refreshPlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();

    // The list is saved only when the manager is not already saving one.
    if (playlistExpandable && !Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    // Clean up any pending tasks
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // Unbinding also covers a bind that was requested but never connected, so the connection is
    // never left registered after onStop.
    if (serviceBound || bindRequested) {
      unbindService(audioConnection);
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
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    if (blinkController != null) {
      blinkController.stop();
    }
    if (currentTimeView != null) {
      currentTimeView.setVisibility(View.VISIBLE);
      // Removes progress runnables posted on the time view; with the receivers gone, no further
      // updates arrive while stopped.
      currentTimeView.removeCallbacks(progressUpdater);
    }
    // Nulling the views makes the next title or seek update look them up again.
    trackTitleView = null;
    seekBar = null;

    stopRefreshAnimation();
  }

  @Override
  protected void onUserLeaveHint() {
  }

  private void expandPlaylist() {
    // Seeds the manager's current playlist with an empty list carrying this activity's name, owner
    // and modes, then sends the resource array ids and file name. The manager answers with
    // PLAYLIST_EXPANDED or ERROR, either of which stops the animation started here.
    Intent intent =
        new Intent(
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.class);
    Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
    playlistBuilder.name = "Shoutcastradio_1608836040_5c0c85cf2e/radio_playlist_92";
    playlistBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
    playlistBuilder.shuffleMode = getPlaylistMode();
    playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
    playlistBuilder.ownerClassName = getClass().getName();
    Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
    intent.putExtra(
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_files);
    intent.putExtra(
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_titles);
    intent.putExtra(
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_descriptions);
    intent.putExtra(
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1608836040_5c0c85cf2e_track_types);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836040_5c0c85cf2e_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);

    startRefreshAnimation();
  }

  private void loadPlaylist(long expiresIn) {
    // expiresIn is the maximum age in milliseconds of the saved file the manager may use; 0 comes
    // from onCreate while track information is being shown.
    Intent intent =
        new Intent(
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.LOAD",
            null,
            this,
            Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836040_5c0c85cf2e_playlist.json");
    intent.putExtra(
        "com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS",
        expiresIn);
    startService(intent);
  }

  private void savePlaylist() {
    // The list is published through the manager's static setter before the service starts, so the
    // save writes this activity's current list.
    Intent intent =
        new Intent(
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836040_5c0c85cf2e.PlaylistManager.action.SAVE",
            null,
            this,
            Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608836040_5c0c85cf2e_playlist.json");
    Shoutcastradio_1608836040_5c0c85cf2e_PlaylistManager.setCurrentPlaylist(
        playlist);
    startService(intent);
  }

  // Give the service the newly loaded playlist, keeping its current track
  private void syncServicePlaylist(Playlist loadedPlaylist) {
    // When the service list already equals the activity's playlist, no index search runs.
    // Otherwise a service list that does not match the loaded one stops here; a matching one has
    // its current track found in the loaded list, first by item and then by URI, and that index is
    // selected.
    if (audioService != null && loadedPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.matches(loadedPlaylist)) {
            // The service keeps playing its unrelated list and is not given the loaded one.
            return;
          }
          // Attempt to set the selected track
          int index = servicePlaylist.getCurrentIndex();
          // The service's own index is kept while its entry is still the item being played.
          // Example: index 4 but the service now plays another item, so that item's position in
          // the loaded list is used, or -1 when it is absent.
          if (index == -1
              || !AudioItem.areSame(
                  servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = loadedPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = loadedPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          if (loadedPlaylist.isValidIndex(index)) {
            loadedPlaylist.setCurrentIndex(index);
          }
        }
        // The loaded list records the service's state, and savePlaybackState later stores its
        // name.
        loadedPlaylist.playbackState = audioService.getState();
      }
      // Reached also when the service had no list at all, which simply hands over the loaded one.
      audioService.setPlaylist(loadedPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Creates the adapter on the first call and swaps the list into it afterwards, then restores the
   * scroll position, starts a cache sync and carries out any pending autoplay. A missing
   * RecyclerView skips all of it.
   */
  private void refreshAdapter() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(
          new PlaylistAdapter(
              this,
              this,
              this,
              playlist,
              R.layout.audio_list_row_shoutcastradio_1608836040_5c0c85cf2e));
    } else {
      PlaylistAdapter adapter =
          (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreScrollPosition();
    syncCache();

    if (playlist != null && audioService != null) {
      // Autoplay runs only when the service is stopped, or paused on another list, so a list
      // already playing is not restarted; the request is consumed either way.
      if (autoPlayTrack >= 0) {
        boolean servicePlaying = playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped()
            || (audioService.isPaused() && !servicePlaying)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        if (!autoPlayPending) {
          return;
        }
        boolean servicePlaying = playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped()
            || (audioService.isPaused() && !servicePlaying)) {
          playTrack(0);
        }
      }
      autoPlayPending = false;
    }
  }

  /**
   * The index is set on the list first, then the row is read from the adapter. Without a connected
   * service only the selection changes and nothing is sent.
   */
  private void playTrack(int selectedRow) {
    if (playlist != null) {
      playlist.setCurrentIndex(selectedRow);
    }
    // Tell the service to play this item
    PlaylistAdapter adapter =
        (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem selected =
        adapter != null ? (AudioItem) adapter.getItem(selectedRow) : null;
    if (selected != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent =
          new Intent(
              audioService.getPlayAction(),
              null,
              this,
              audioService.getClass());
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", selectedRow);
      startService(intent);
      // Reset the title view so it gets looked up again
      trackTitleView = null;
      // Starting the service alone does not bind it, so a missing binding is requested with the
      // same intent; once bound, the controls refresh straight away.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshPlaybackUi();
      }
    }
  }

  /**
   * The mode is set on both the activity's list and the service's list, and its name is stored
   * under PLAYLIST_MODE with a synchronous commit. A null or empty message shows no toast.
   */
  private void setShuffleMode(
      Playlist.ShuffleMode shuffleType,
      String toastMessage) {

    if (playlist != null) {
      playlist.shuffleMode = shuffleType;
    }
    Playlist servicePlaylist =
        audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleType;
    }

    // Save the new state to preferences
    SharedPreferences prefs = getPlayerPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleType.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  private void setRepeatMode(
      Playlist.RepeatMode repeatType,
      String toastMessage) {
    // The service changes its mode before the local list and the REPEAT_MODE preference, so
    // playback follows the new mode even when there is no playlist.
    if (audioService != null) {
      audioService.setRepeatMode(repeatType);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatType;
    }

    // Save the new state to preferences
    SharedPreferences prefs = getPlayerPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatType.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Stores the request so onRequestPermissionsResult and the dialog callbacks can act on it; the
   * permission request code equals the type. With the permission already granted the sound is set
   * at once and the request forgotten.
   */
  private void requestStoragePermission(int type, int trackIndex) {
    pendingType = type;
    pendingTrackIndex = trackIndex;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        != PackageManager.PERMISSION_GRANTED) {
      // When the system says a rationale is due, the request waits for OK in the confirmation
      // dialog; cancel or back clears it.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showConfirmDialog(
            getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface confirmDialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(
                        Shoutcastradio_1608836040_5c0c85cf2e.this,
                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                        pendingType);
                    break;
                  default:
                    pendingType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface confirmDialog) {
                pendingType = -1;
                pendingTrackIndex = -1;
              }
            });
        return;
      }
      ActivityCompat.requestPermissions(
          this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
      return;
    }
    // The request type maps to the ringtone service's sound type
    switch (type) {
      case 1:
        setAsSound(trackIndex, 1);
        break;
      case 2:
        setAsSound(trackIndex, 2);
        break;
      case 3:
        setAsSound(trackIndex, 4);
        break;
      default:
        break;
    }
    pendingType = -1;
    pendingTrackIndex = -1;
  }

  /**
   * Remembers the request and, after OK, opens the system screen that lets the app change
   * settings; onActivityResult with code 50 continues from there.
   */
  private void requestWriteSettingsPermission(int type, int trackIndex) {
    pendingType = type;
    pendingTrackIndex = trackIndex;
    showConfirmDialog(
        getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface confirmDialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                {
                  Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                  intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                  startActivityForResult(intent, 50);
                  break;
                }
              default:
                pendingType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface confirmDialog) {
            pendingType = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  private boolean canWriteSettings() {
    // Before Android M the write-settings permission is granted at install time, so it always
    // counts as allowed.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  private boolean hasTelephony() {
    TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony; only a reported phone type of NONE
    // counts as without.
    return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * soundType is 1, 2 or 4. The checks run in order: external storage mounted, a playlist, a valid
   * row, not a live stream, and a phone radio for ringtones; the first failure shows its toast.
   * Otherwise SetRingtoneService gets the item, the playlist folder and the type.
   */
  private void setAsSound(
      int position,
      int soundType) {
    if (!isExternalStorageMounted()) {
      Toast.makeText(
              Shoutcastradio_1608836040_5c0c85cf2e.this,
              getString(
                  R.string.unable_to_set_no_external_storage,
                  soundTypeName(soundType)),
              Toast.LENGTH_LONG)
          .show();
    } else if (playlist == null) {
      Toast.makeText(
              Shoutcastradio_1608836040_5c0c85cf2e.this,
              R.string.error_no_playlist,
              Toast.LENGTH_LONG)
          .show();
    } else {
      AudioItem item = null;
      if (playlist.isValidIndex(position)) {
        item = playlist.getItem(position);
      }
      if (item == null) {
        Toast.makeText(
                Shoutcastradio_1608836040_5c0c85cf2e.this,
                R.string.error_could_not_get_selected_item,
                Toast.LENGTH_LONG)
            .show();
      } else if (item.type.isLive()) {
        Toast.makeText(
                Shoutcastradio_1608836040_5c0c85cf2e.this,
                getString(
                    R.string.unable_to_set_live_stream,
                    soundTypeName(soundType)),
                Toast.LENGTH_LONG)
            .show();
      } else if (!hasTelephony()
          && soundType == 1) {
        Toast.makeText(
                Shoutcastradio_1608836040_5c0c85cf2e.this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG)
            .show();
      } else {
        Intent intent =
            new Intent(
                Shoutcastradio_1608836040_5c0c85cf2e.this,
                SetRingtoneService.class);
        intent.putExtra(
            "com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM",
            item);
        intent.putExtra(
            "com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER",
            playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
      }
    }
  }

  /**
   * Only runs while the service plays this list. The title is looked up and written only when the
   * title view reference was cleared, which onStop and playTrack do.
   */
  private void refreshPlaybackUi() {
    // Update the playback UI if the service is playing this list
    if (audioService == null) {
      return;
    } else if (!isPlayingCurrentPlaylist()) {
      return;
    } else {
      if (audioService.hasTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        String timeString;
        // A position of -1 shows "0:00".
        if (position != -1) {
          timeString = TimeFormatter.format(position);
        } else {
          timeString = "0:00";
        }
        setTimeText(timeString);
        if (audioService.isPlaying() && currentTimeView != null) {
          // Removing before posting keeps a single one-second update chain going even when this
          // method runs repeatedly.
          currentTimeView.removeCallbacks(progressUpdater);
          currentTimeView.postDelayed(progressUpdater, 1000);
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  private void updatePlayPauseButtons(boolean playing) {
    // The pause button shows only when playing and the service plays this list; in every other
    // case the play button shows.
    boolean showPause = playing && isPlayingCurrentPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void setTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView =
          (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private void restoreScrollPosition() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      // Reads the row saved by savePlaybackState, defaulting to the first row.
      int top = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(top);
      }
    }
  }

  /**
   * Stores the first fully visible row in the activity's private preferences, along with the
   * playlist's playback state name and current index when there is a playlist.
   */
  private void savePlaybackState() {
    if (layoutManager != null) {
      // findFirstCompletelyVisibleItemPosition returns -1 if no item
      // is completely visible
      int top =
          layoutManager.findFirstCompletelyVisibleItemPosition();
      if (top == -1) {
        top = 0;
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", top);
          if (playlist != null) {
            editor.putString(
                "playerState",
                playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private SharedPreferences getPlayerPreferences() {
    return getSharedPreferences(
        "com.solromex.bible.louis.segond1910.AudioActivity",
        MODE_PRIVATE);
  }

  /**
   * mode starts null, so the first branch always runs: the activity's playlist wins, then the
   * service's mode, then SEQUENTIAL.
   */
  private Playlist.ShuffleMode getPlaylistMode() {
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

  /**
   * Runs on CacheSyncTask's background thread. Null or empty names and an unbound cache service
   * count as missing; otherwise the name is resolved through the cache service and checked on
   * disk.
   */
  private boolean offlineFileExists(String offlinePath) {
    return audioCacheService != null
        && offlinePath != null
        && offlinePath.length() > 0
        && new File(audioCacheService.getFilePath(offlinePath)).exists();
  }

  /**
   * Loader callbacks can call this from any thread, so the dialog work is posted to the
   * main-thread handler. The loader and pending track are cleared first so a save during the post
   * does not restart loading.
   */
  private void showTrackInfoDialog(
      final AudioItem track,
      final ShoutcastInfo info,
      final TrackInfo tags) {
    trackInfoLoader = null;
    pendingTrack = null;
    if (handler != null) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              removeDialog(DIALOG_PROGRESS);
              String shoutcastTitle;
              String lineSeparator =
                  System.getProperty("line.separator");
              // Null info, or the same object that ShoutcastInfo.empty() returns, gives the item
              // title alone and an empty server section, which onPrepareDialog hides.
              if (info == null
                  || info == ShoutcastInfo.empty()) {
                trackInfoTitle = track.title;
                shoutcastTitle = "";
              } else {
                // A song title from the server follows the item title after a blank line. Example:
                // "Station" and song "Tune" give "Station", an empty line, then "Tune".
                if (info.getSongTitle().length() > 0) {
                  trackInfoTitle =
                      track.title
                          + lineSeparator
                          + lineSeparator
                          + info.getSongTitle();
                } else {
                  trackInfoTitle = track.title;
                }
                // Five lines: online when status is non-zero and offline otherwise, then current
                // and unique listeners, peak listeners, maximum listeners and bitrate, each from
                // its string resource.
                shoutcastTitle =
                    getString(
                            info.status != 0
                                ? R
                                    .string
                                    .metadata_status_online
                                : R
                                    .string
                                    .metadata_status_offline)
                        + lineSeparator
                        + getString(
                            R
                                .string
                                .metadata_current_listeners,
                            info.currentListeners,
                            info.uniqueListeners)
                        + lineSeparator
                        + getString(
                            R
                                .string
                                .metadata_peak_listeners,
                            info.peakListeners)
                        + lineSeparator
                        + getString(
                            R
                                .string
                                .metadata_max_listeners,
                            info.maxListeners)
                        + lineSeparator
                        + getString(
                            R.string
                                .metadata_bitrate,
                            info.bitrate);
              }
              trackInfoShoutcast = shoutcastTitle;
              // Artist, album and year come from file tags; without tags onPrepareDialog hides
              // those rows.
              trackInfoArtist = tags != null ? tags.artist : "";
              trackInfoAlbum = tags != null ? tags.album : "";
              trackInfoYear = tags != null ? tags.year : "";
              trackInfoDescription = track.description;
              trackInfoScrollY = 0;
              showingTrackInfo = true;
              showDialog(DIALOG_SHOW_TRACK_INFO);
              isNewErrorHtml(track.uri);
            }
          });
    }
  }

  /**
   * True for any non-null URI other than the last failed one. Example: lastBadHtml "u1" gives
   * false for "u1", so no fetch, and true for "u2".
   */
  private boolean isNewErrorHtml(String htmlErrorText) {
    return htmlErrorText != null && !htmlErrorText.equals(lastBadHtml);
  }

  private Toast toast = null;

  /**
   * One Toast is reused so quick messages replace each other's text; null or empty messages are
   * ignored.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast =
            Toast.makeText(
                Shoutcastradio_1608836040_5c0c85cf2e.this,
                "",
                Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Expanding the refresh item's action view shows the progress indicator.
   */
  private void startRefreshAnimation() {
    // Start the progress indicator, or remember to start it once the
    // menu item exists
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  private void stopRefreshAnimation() {
    // Stop the progress indicator
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }
    // The deferred request is dropped too, so a menu built later does not start the animation.
    progressWhenReady = false;
  }

  /**
   * Accepts only sound types 1, 2 and 4; any other value, including 3, throws
   * IllegalArgumentException.
   */
  private String soundTypeName(int soundType) {
    int resourceId;
    switch (soundType) {
        case 1:
        {
          resourceId = R.string.ringtone;
          break;
        }
        case 2:
        {
          resourceId = R.string.notification_sound;
          break;
        }
        case 4:
        {
          resourceId = R.string.alarm_sound;
          break;
        }
        default:
        {
          throw new IllegalArgumentException(
              "Invalid type: ".concat(String.valueOf(soundType)));
        }
    }
    return getString(resourceId);
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private TextView trackTitleView;

  /**
   * Any earlier pass is cancelled, with interruption, before a new one starts, so only the latest
   * pass refreshes the list.
   */
  private void syncCache() {
    // Reconciles the rows' cache states with the cached files and the player, in the background.
    if (cacheTask != null) {
      cacheTask.cancel(true);
    }
    cacheTask = new CacheSyncTask();
    cacheTask.activity = this;
    cacheTask.execute();
  }

  /**
   * The service counts as playing this list only when its list matches the activity's; with no
   * service or no playlist the answer is false.
   */
  private boolean isPlayingCurrentPlaylist() {
    return audioService != null
        && playlist != null
        && playlist.matches(audioService.getPlaylist());
  }

  private void setTrackTitle(String title) {
    // statusText is updated even when the view cannot be found, so the text can be saved and shown
    // after recreation.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView =
          (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  private static String getEventName() {
    return TAG.toLowerCase() + "_event";
  }

  /**
   * Both buttons share one click listener, which tells them apart by the which argument; back or
   * outside-touch cancellation goes to cancelListener.
   */
  private void showConfirmDialog(
      String message,
      DialogInterface.OnClickListener okClickListener,
      DialogInterface.OnCancelListener cancelListener) {

    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, okClickListener)
        .setNegativeButton(android.R.string.cancel, okClickListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * Examples: title "T", album "A", year "1999" give "T (A, 1999)"; a title alone gives "T". A
   * shareable track gets a space and its URI appended. Without a title only the URI is used. The
   * result is wrapped in the listening_to format; with neither title nor URI it is "", so the
   * callers share the app name.
   */
  private String describeTrack(AudioItem track) {
    String describe = "";
    if (track != null) {
      String trackTitle = track.title;
      if (trackTitle != null && trackTitle.length() > 0) {
        String trackAlbum = track.album;
        String trackArtist = track.artist;
        String trackYear = track.year;
        boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
        boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
        boolean hasYear = trackYear != null && trackYear.length() > 0;
        // Example not covered above: no album, artist "Ar", year "1999" gives "T (Ar, 1999)";
        // album, artist and year give "T (A, Ar, 1999)".
        if (hasAlbum || hasArtist || hasYear) {
          describe += trackTitle;
          describe += " (";
          if (hasAlbum) {
            describe += trackAlbum;
            if (hasArtist) {
              describe += ", " + trackArtist;
            }
            if (hasYear) {
              describe += ", " + trackYear;
            }
          } else if (hasArtist) {
            describe += trackArtist;
            if (hasYear) {
              describe += ", " + trackYear;
            }
          } else if (hasYear) {
            describe += trackYear;
          }
          describe += ")";
        } else {
          describe += trackTitle;
        }
        if (track.isRemote()) {
          if (describe.length() > 0) {
            describe += " ";
          }
          describe += track.uri;
        }
      } else {
        String trackPath = track.uri;
        if (trackPath != null && trackPath.length() > 0) {
          describe += track.uri;
        }
      }
    }
    describe = describe.length() > 0 ? getString(R.string.listening_to, describe) : "";
    return describe;
  }

  private int toolbarColor = -536870913;
  private int controlColor = -536870913;
  private int accentColor;
  /**
   * Created with the activity on the main thread, so runnables posted to it run there.
   */
  private final Handler handler = new Handler();
  private PlayerType playerType = PlayerType.STREAM;
  private static final String TAG = "Radio";
  private static boolean resumeOnStart = true;
  private static final int DIALOG_SHOW_TRACK_INFO = 2;
  private int displayRotation = -1;

  // Toggles the time display to make it blink while paused
  private BlinkTimer blinkController =
      new BlinkTimer(
          new Runnable() {
            @Override
            public final void run() {
              // Each tick flips the time view's visibility; blinkVisible starts false, so the
              // first tick hides the view and the next shows it. Every stop call is followed by
              // setting the view VISIBLE, so it never stays hidden.
              if (currentTimeView != null) {
                if (blinkVisible) {
                  currentTimeView.setVisibility(View.VISIBLE);
                } else {
                  currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
              }
            }
          });

  /**
   * Updates the position once a second while the service plays and stops reposting when it does
   * not. It posts on the seek bar when one exists and otherwise on the time view; a position of -1
   * shows "0:00" and is passed to the seek bar unchanged.
   */
  private Runnable progressUpdater =
      new Runnable() {
        @Override
        public final void run() {
          if (audioService != null) {
            if (seekBar != null) {
              int seekPos = audioService.getPosition();
              if (seekPos != -1) {
                seekBar.setProgress(seekPos);
                String timeText =
                    TimeFormatter.format(
                        seekPos);
                setTimeText(timeText);
              } else {
                seekBar.setProgress(seekPos);
                setTimeText("0:00");
              }
              if (audioService.isPlaying()) {
                // post the runnable for the next cycle
                seekBar.postDelayed(progressUpdater, 1000);
              }
            } else {
              int seekPos = audioService.getPosition();
              if (seekPos != -1) {
                String timeText =
                    TimeFormatter.format(
                        seekPos);
                setTimeText(timeText);
              } else {
                setTimeText("0:00");
              }
              if (audioService.isPlaying()) {
                // post the runnable for the next cycle
                currentTimeView.postDelayed(
                    progressUpdater,
                    1000);
              }
            }
          }
        }
      };

  /**
   * Read and toggled only by the blink runnable; its value decides whether the next tick shows or
   * hides the time view.
   */
  private boolean blinkVisible = false;
}
