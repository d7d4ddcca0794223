/*
 * Runs a radio screen that lists tracks and streams from resource arrays, plays them through a
 * bound AudioService and keeps each row's cache state in line with a bound AudioCacheService. The
 * playlist is either built directly from the arrays or, when expandable, loaded, expanded and
 * saved by a playlist manager service whose local broadcasts PlaylistManagerReceiver turns into
 * the activity's playlist. Player events reach AudioServiceReceiver as local broadcasts and drive
 * the title, elapsed time, play/pause buttons and blinking pause display, all gated on the service
 * playing this screen's playlist. Services and receivers are bound and registered in onStart and
 * released in onStop, while context-menu actions lead to sound setting, sharing, downloads and a
 * track info dialog filled by background lookups.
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

public class Shoutcastradio_1608837312_e1cc5f43f7
extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

  private static boolean firstLaunch = true;
  private static AndromoActivity.AccessChecker adHelper = new AndromoActivity.AccessChecker();
  /**
   * Background of the controls bar; applyColors sets it only when it receives a color other than
   * -1.
   */
  private int controlsColor;
  /**
   * Last text given to setTitleText. It is saved in the instance state and compared with
   * R.string.no_track to decide whether a stopped player blanks the title.
   */
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  /**
   * Set from bindService's return value in onStart, so it is already true before the connection
   * arrives and blocks a second bind; cleared on disconnect and in onStop.
   */
  private boolean cacheServiceBound;
  private AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager localBroadcast;
  /**
   * The cache pass in flight, if any; syncCache cancels it before starting a new one, and onStop
   * cancels it too.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can read
   * its scroll offset.
   */
  private View trackInfoView;
  int trackInfoScrollY;
  /**
   * Text for the track info dialog. The lookup callbacks set these fields, the instance state
   * carries them across recreation, and onPrepareDialog reads them.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being looked up, or null. When non-null, preparing dialog 3 starts a lookup
   * for it, and it is saved so a recreated activity shows the progress dialog again.
   */
  AudioItem pendingTrackItem;
  /**
   * The lookup in flight; cancelled when the progress dialog is cancelled or the activity is
   * destroyed.
   */
  TrackInfoTask infoLoadTask;
  /**
   * Address of the last stream whose status lookup reported code -1 or -3. It is volatile, so a
   * write from any thread is seen by later reads.
   */
  volatile String lastErrorHtml;
  /**
   * True when the resource arrays give an expandable playlist; then the playlist goes through the
   * manager service, is saved on stop and is checked again on restart.
   */
  private boolean playlistExpandable;
  /**
   * When true, the next refreshAdapter or service connection starts track 0 and then clears it.
   */
  private boolean resumePending;
  private boolean retainingInstance;
  protected RecyclerView playlistView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshItem;
  /**
   * Remembers that refresh progress was requested before the menu item existed, so
   * onCreateOptionsMenu can start it once the item is found.
   */
  private boolean progressPending;
  /**
   * Keeps the refresh item in the options menu; onCreate sets it whenever the playlist is
   * expandable.
   */
  private boolean refreshPending;
  /**
   * True while the track info dialog is meant to be open; cleared by its OK and cancel handlers.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private CacheSession cacheSession;
  private SeekBar seekBar;
  private TextView timeView;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 until onCreate fills it from ThemeHelper.getThemeId; it is passed to ThemeHelper.getAppName
   * for the fallback share text.
   */
  int labelResId = -1;
  /**
   * The sound request waiting on a permission (1 ringtone, 2 notification, 3 alarm) and the row it
   * applies to, with -1 meaning none. The pair outlives the permission dialog and the settings
   * screen and is cleared when the request ends either way.
   */
  private int pendingRingtoneType = -1;
  private int pendingTrackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One Toast is reused by showToast.
   */
  private Toast toast = null;
  private int iconColor = -536870913;
  private int secondaryIconColor = -536870913;
  /**
   * serviceBound holds only between onServiceConnected and a disconnect or onStop. bindRequested
   * covers the gap after bindService, so onStart does not bind twice and onStop still unbinds a
   * connection that never arrived.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  private boolean allowRingtone = false;
  private boolean allowNotificationSound = false;
  private boolean allowAlarmSound = false;
  private boolean allowShare = true;
  private boolean showShareAction = true;
  private boolean timeShown = false;
  /**
   * Created on the thread that builds the activity, the main thread, so runnables posted from
   * lookup callbacks touch views there.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  /**
   * Row index from the launching intent's AutoPlayTrack extra, -1 for none. Whichever of
   * refreshAdapter and onServiceConnected first has both a playlist and a service consumes it.
   */
  private int autoPlayTrack = -1;

  /**
   * On connect, makes the activity and the service share one playlist object where they can, then
   * runs any pending auto-play.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      serviceBound = true;
      // The controls are brought up to date before the playlists are reconciled.
      refreshPlaybackState();
      // A service already paused on this playlist makes the time start blinking at once.
      if ( audioService != null && isPlayingThisPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused ) {
        startBlinking();
      }
      if ( playlist != null && audioService != null ) {
        Playlist servicePlaylist = audioService.getPlaylist();
        // A service playlist that is non-empty and matches this one wins: the activity and the
        // adapter switch to the service's instance so both see the same current index. A non-empty
        // playlist that does not match is left alone, and an empty or missing one is replaced by
        // this playlist.
        if ( servicePlaylist != null && servicePlaylist.size() != 0 ) {
          if ( playlist.matches(servicePlaylist) ) {
            playlist = servicePlaylist;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if ( adapter != null ) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        if ( autoPlayTrack >= 0 ) {
          boolean sameAsService = playlist.matches(audioService.getPlaylist());
          // && binds tighter than ||, so the track plays when the service is stopped, or when it
          // is paused on another playlist; a service that is playing, or paused on this list, is
          // not interrupted. Example: autoPlayTrack 2 with the service paused on another list
          // plays row 2.
          if ( audioService.isStopped() || audioService.isPaused() && !sameAsService ) {
            playTrackAt(autoPlayTrack);
          }
          // Both requests are spent here whether or not playback started, so a later reconnection
          // does not repeat them.
          autoPlayTrack = -1;
          resumePending = false;
          return;
        }
        if ( resumePending ) {
          playTrackAt(0);
          resumePending = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      cacheServiceBound = true;
      // The cache file is switched and merged before syncCache runs; the pass does nothing while
      // cacheService is null, which is why it comes last.
      cacheService.switchFile("audio_cache.dat");
      cacheService.mergeAndDeleteCache("Shoutcastradio_1608837312_e1cc5f43f7_cache.dat");
      syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      cacheServiceBound = false;
      // The session is dropped with the connection.
      cacheSession = null;
    }
  };

  // Makes the elapsed time blink while playback is paused.
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    // INVISIBLE rather than GONE keeps the text's space, so the controls do not shift on each
    // tick.
    @Override
    public final void run() {
      if ( timeView != null ) {
        TextView view;
        int visibility;
        // Each tick flips timeShown, so successive ticks alternate between shown and hidden.
        if ( timeShown ) {
          view = timeView;
          visibility = View.VISIBLE;
        } else {
          view = timeView;
          visibility = View.INVISIBLE;
        }
        view.setVisibility(visibility);
        timeShown = !timeShown;
      }
    }
  });

  /**
   * Updates the seek bar and time once, then reposts itself 1000 ms later only while the service
   * is playing, so the loop ends by itself on pause or stop. A position of -1 shows 0:00. It posts
   * on the seek bar when one exists, otherwise on the time view.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public final void run() {
      if ( audioService != null ) {
        if ( seekBar != null ) {
          int position = audioService.getPosition();
          if ( position != -1 ) {
            seekBar.setProgress(position);
            setTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setTimeText("0:00");
          }
          if ( audioService.isPlaying() ) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
          return;
        }
        int position = audioService.getPosition();
        if ( position != -1 ) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if ( audioService.isPlaying() ) {
          timeView.postDelayed(progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Syncs the controls with the service only when it holds this playlist; otherwise the controls
   * are left as they are.
   */
  private void refreshPlaybackState() {
    if ( audioService != null && isPlayingThisPlaylist() ) {
      if ( audioService.hasTrack() ) {
        // titleView is null before its first lookup and after playTrackAt or onStop clears it, so
        // the title is written at those points and otherwise left to the broadcasts.
        if ( titleView == null ) {
          setTitleText(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if ( audioService.isPlaying() && timeView != null ) {
          // Removing first keeps a single updater loop; without it every call would add another
          // one-second chain.
          timeView.removeCallbacks(progressUpdater);
          timeView.postDelayed(progressUpdater, 1000L);
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Puts this playlist into the manager's static slot, then asks the manager service to save it
   * under the screen's JSON file name. The slot is filled before startService.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.action.SAVE",
        null, this, Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608837312_e1cc5f43f7_playlist.json");
    Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Builds share text. Title "Song" with artist "A" and year "1999" gives "Song (A, 1999)". Album
   * only gives "Song (Album)". Year only gives "Song (1999)". A shareable URI is appended after a
   * space. With no title the URI is used alone. The result passes through
   * R.string.listening_to; with neither title nor URI it is "", so the callers share the app name.
   */
  private String describeTrack(AudioItem track) {
    String text = "";
    if ( track != null ) {
      String title = track.title;
      if ( title != null && title.length() > 0 ) {
        String artist = track.artist;
        String album = track.album;
        String year = track.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if ( hasArtist || hasAlbum || hasYear ) {
          // With artist, album and year all present the text reads "Song (A, Alb, 1999)".
          String details = title + " (";
          if ( hasArtist ) {
            details = details + artist;
            if ( hasAlbum ) {
              details = details + ", " + album;
            }
            if ( hasYear ) {
              details = details + ", " + year;
            }
          } else if ( !hasAlbum ) {
            if ( hasYear ) {
              details = details + year;
            }
          } else {
            details = details + album;
            if ( hasYear ) {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // Example for a remote item: title "Song" and uri "U" give "Song U".
        text = track.isRemote() ? (title.length() > 0 ? title + " " : title) + track.uri : title;
      } else {
        String uri = track.uri;
        if ( uri != null && uri.length() > 0 ) {
          text = track.uri;
        }
      }
    }
    return text.length() > 0 ? getString(R.string.listening_to, text) : "";
  }

  /**
   * Asks the manager service to load the saved JSON playlist with maxAgeMillis as its age limit;
   * callers pass 86400000 (24 hours) or 0. The receiver adopts the playlist on PLAYLIST_LOADED and
   * expands from resources on PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.action.LOAD",
        null, this, Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.class);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608837312_e1cc5f43f7_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Clears the lookup state on the calling thread, then on the main thread swaps the progress
   * dialog for the info dialog. removeDialog discards the managed progress dialog, so the next
   * showDialog(3) builds and prepares a fresh one.
   */
  private void showStreamInfo(final AudioItem track, final ShoutcastInfo metadata) {
    infoLoadTask = null;
    pendingTrackItem = null;
    if ( handler != null ) {
      handler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(3);
          setStreamTrackInfo(track, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          shouldFetchStreamInfo(track.uri);
        }
      });
    }
  }

  /**
   * Sets the shuffle mode on the activity's and the service's playlist, which may be two objects
   * or the same one, stores its name under PLAYLIST_MODE with a synchronous commit, and shows the
   * message if it is non-empty. The options menu passes null, so it shows nothing.
   */
  private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
    if ( playlist != null ) {
      playlist.shuffleMode = mode;
    }
    Playlist servicePlaylist;
    if ( audioService != null ) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if ( servicePlaylist != null ) {
      servicePlaylist.shuffleMode = mode;
    }
    SharedPreferences preferences = getPlaylistPreferences();
    if ( preferences != null ) {
      SharedPreferences.Editor editor = preferences.edit();
      if ( editor != null ) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ( message != null && message.length() > 0 ) {
      showToast(message);
    }
  }

  /**
   * Same pattern as setPlaylistMode for the repeat mode, except that the service receives it
   * through setRepeatMode rather than a field on its playlist; stored under REPEAT_MODE.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if ( audioService != null ) {
      audioService.setRepeatMode(mode);
    }
    if ( playlist != null ) {
      playlist.repeatMode = mode;
    }
    SharedPreferences preferences = getPlaylistPreferences();
    if ( preferences != null ) {
      SharedPreferences.Editor editor = preferences.edit();
      if ( editor != null ) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ( message != null && message.length() > 0 ) {
      showToast(message);
    }
  }

  /**
   * ShoutcastInfo.empty() is compared by reference. Example: track "Radio" with song "Tune"
   * gives the title "Radio", a blank line, then "Tune". Artist, album and year are blanked so
   * their sections hide.
   */
  private void setStreamTrackInfo(AudioItem track, ShoutcastInfo metadata) {
    String shoutcastText;
    if ( metadata != null && metadata != ShoutcastInfo.empty() ) {
      String newline = System.getProperty("line.separator");
      trackInfoTitle = metadata.getSongTitle().length() > 0
          ? track.title + newline + newline + metadata.getSongTitle()
          : track.title;
      // Five lines: online or offline from status, where any non-zero value counts as online, then
      // current and unique listeners, peak, maximum and bitrate.
      shoutcastText = new StringBuilder()
          .append(getString(metadata.status != 0
              ? R.string.metadata_status_online
              : R.string.metadata_status_offline)).append(newline)
          .append(getString(R.string.metadata_current_listeners,
              metadata.currentListeners, metadata.uniqueListeners)).append(newline)
          .append(getString(R.string.metadata_peak_listeners,
              metadata.peakListeners)).append(newline)
          .append(getString(R.string.metadata_max_listeners,
              metadata.maxListeners)).append(newline)
          .append(getString(R.string.metadata_bitrate,
              metadata.bitrate)).toString();
    } else {
      trackInfoTitle = track.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    // The item's own description is used in both branches.
    trackInfoDescription = track.description;
  }

  /**
   * OK and Cancel share one listener, which tells them apart by its which argument; back or a
   * touch outside goes to cancelListener.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
      DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Exactly one of play and pause is visible. GONE lets the visible one take the other's
   * place. Pause shows only for this playlist playing.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean showPause;
    if ( playing && isPlayingThisPlaylist() ) {
      showPause = true;
    } else {
      showPause = false;
    }
    if ( playButton == null ) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if ( playButton != null ) {
      if ( showPause ) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if ( pauseButton == null ) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if ( pauseButton != null ) {
      if ( showPause ) {
        pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * False when the cache service is not bound or the name is null or empty; otherwise checks the
   * file at the path the service gives. CacheSyncTask calls it from its background thread.
   */
  private boolean isCachedFilePresent(String fileName) {
    return cacheService != null && fileName != null && fileName.length() > 0
        && new File(cacheService.getFilePath(fileName)).exists();
  }

  // Skips the stream status lookup for the last address that failed.
  private boolean shouldFetchStreamInfo(String uri) {
    return uri != null && !uri.equals(lastErrorHtml);
  }

  /**
   * Stores the pair first, since a grant arrives later in onRequestPermissionsResult, which reads
   * the row from pendingTrackIndex. requestType doubles as the permission request code, so 1, 2
   * and 3 must match the cases there.
   */
  private void requestRingtonePermission(int requestType, int trackIndex) {
    this.pendingRingtoneType = requestType;
    this.pendingTrackIndex = trackIndex;
    if ( ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
      // After an earlier denial the reason is explained first, and the system request follows only
      // on OK.
      if ( ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") ) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              // Any answer other than positive ends the request and clears the pending pair.
              case DialogInterface.BUTTON_NEGATIVE:
                {
                  pendingRingtoneType = -1;
                  pendingTrackIndex = -1;
                  return;
                }
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Shoutcastradio_1608837312_e1cc5f43f7.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    pendingRingtoneType);
                return;
              default:
                {
                  pendingRingtoneType = -1;
                  pendingTrackIndex = -1;
                  return;
                }
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
        return;
      }
      // shouldShowRequestPermissionRationale is false on the first request and after the user
      // chose not to be asked again, so the system request is made directly.
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
      return;
    }
    // The permission is already held, so the sound is set at once.
    switch (requestType) {
      case 1:
        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }
    this.pendingRingtoneType = -1;
    this.pendingTrackIndex = -1;
  }

  // Hands the loaded playlist to the audio service, keeping the track it is playing selected.
  private void applyLoadedPlaylist(Playlist loaded) {
    // Nothing happens without a service or a loaded playlist; a service with no playlist simply
    // takes the loaded one.
    if ( audioService != null && loaded != null ) {
      Playlist current = audioService.getPlaylist();
      if ( current != null ) {
        Playlist.prepare();
        // If the service holds a playlist other than the activity's, the loaded list must match it
        // or the method returns and the service keeps its own; when it matches, the current index
        // carries over. If it holds the activity's playlist, the loaded list keeps its own index.
        if ( !current.isEqualTo(playlist) ) {
          if ( !current.matches(loaded) ) {
            return;
          }
          int index = current.getCurrentIndex();
          // The old index is trusted only if its item is the one the service is playing; otherwise
          // that item is searched in the loaded list, first as an item and then by uri. Example:
          // old index 4 holds a different item and the playing uri U sits at row 2 of the loaded
          // list, so index becomes 2. An index isValidIndex rejects is not applied.
          if ( index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem()) ) {
            AudioItem currentItem = audioService.getCurrentItem();
            if ( currentItem != null ) {
              index = loaded.indexOf(currentItem);
              if ( index == -1 ) {
                index = loaded.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          if ( loaded.isValidIndex(index) ) {
            loaded.setCurrentIndex(index);
          }
        }
        // The loaded list takes the service's playback state before it replaces the service's
        // list.
        loaded.playbackState = audioService.getState();
      }
      audioService.setPlaylist(loaded);
      audioService.playerType = 3;
    }
  }

  /**
   * Null or empty messages are ignored; a shown message replaces the text of the one reused toast.
   */
  private void showToast(String message) {
    if ( message != null && message.length() > 0 ) {
      if ( toast == null ) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if ( toast != null ) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * -1 takes the primary color of the toolbar theme; if that theme attribute is missing, iconColor
   * keeps its previous value. The accent color comes from the same theme with iconColor as
   * fallback. Play, pause, stop, title and time take iconColor, and missing views are skipped.
   */
  private void applyThemeColor(int color) {
    if ( color == -1 ) {
      int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if ( themeRes != 0 ) {
        color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeRes));
        iconColor = color;
      }
    } else {
      iconColor = color;
    }
    secondaryIconColor = iconColor;
    int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if ( themeRes != 0 ) {
      secondaryIconColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeRes), iconColor);
    }
    ImageView play = (ImageView) findViewById(R.id.play);
    if ( play != null ) {
      play.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if ( pause != null ) {
      pause.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if ( trackTitle != null ) {
      trackTitle.setTextColor(iconColor);
    }
    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if ( timeCurrent != null ) {
      timeCurrent.setTextColor(iconColor);
    }
    ImageView stop = (ImageView) findViewById(R.id.stop);
    if ( stop != null ) {
      stop.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Explains the request, then on OK opens the system screen for this package's write-settings
   * permission with request code 50; onActivityResult continues from the stored pair. Cancel, back
   * or any other button clears the pair.
   */
  private void requestWriteSettingsPermission(int requestType, int trackIndex) {
    this.pendingRingtoneType = requestType;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE:
            {
              pendingRingtoneType = -1;
              pendingTrackIndex = -1;
              return;
            }
          case DialogInterface.BUTTON_POSITIVE:
            {
              Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
              intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
              startActivityForResult(intent, 50);
              return;
            }
          default:
            {
              pendingRingtoneType = -1;
              pendingTrackIndex = -1;
              return;
            }
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialog) {
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
      }
    });
  }

  /**
   * Looks the view up on first use; with no time view in the layout the call does nothing.
   */
  private void setTimeText(String text) {
    if ( timeView == null ) {
      timeView = (TextView) findViewById(R.id.time_current);
    }
    if ( timeView != null ) {
      timeView.setText(text);
    }
  }

  /**
   * Selects the index in the activity's playlist even when nothing is played. Playing needs an
   * adapter item at that index and a service; the service then gets this playlist and a play
   * intent with the index through startService, which keeps it running apart from the binding.
   */
  private void playTrackAt(int index) {
    if ( playlist != null ) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
    if ( (adapter != null ? adapter.getItem(index) : null) != null && audioService != null ) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing titleView makes the next refreshPlaybackState look the view up again and write
      // the now-playing text.
      titleView = null;
      // When the binding was lost, the same play intent is used to bind again, and
      // onServiceConnected refreshes the controls.
      if ( !serviceBound ) {
        bindRequested = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
        return;
      }
      refreshPlaybackState();
    }
  }

  /**
   * Checks in order: storage mounted, playlist present, index valid, not a live stream, and a
   * phone-capable device for ringtones only. Each failure shows a long toast and stops.
   */
  private void setAsSound(int trackIndex, int soundType) {
    if ( isExternalStorageMounted() ) {
      if ( playlist != null ) {
        AudioItem track;
        if ( playlist.isValidIndex(trackIndex) ) {
          track = playlist.getItem(trackIndex);
        } else {
          track = null;
        }
        if ( track != null ) {
          if ( track.type.isLive() ) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
            return;
          }
          if ( !isPhoneCapable() && soundType == RingtoneManager.TYPE_RINGTONE ) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          // The item, its playlist folder and the RingtoneManager type go to SetRingtoneService as
          // extras.
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", track);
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
    Toast.makeText(this,
        getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG)
        .show();
  }

  /**
   * statusText is updated even when the view is missing, so the text is still saved and restored.
   */
  private void setTitleText(String text) {
    statusText = text;
    if ( titleView == null ) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if ( titleView != null ) {
      titleView.setText(text);
    }
  }

  /**
   * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    int nameRes;
    if ( soundType != RingtoneManager.TYPE_ALARM ) {
      switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
          nameRes = R.string.ringtone;
          break;
        case RingtoneManager.TYPE_NOTIFICATION:
          nameRes = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
      }
    } else {
      nameRes = R.string.alarm_sound;
    }
    return getString(nameRes);
  }

  /**
   * Restores VISIBLE, since a blink tick may have left the time hidden.
   */
  private void stopBlinking() {
    if ( blinkTimer != null && timeView != null ) {
      blinkTimer.stop();
      timeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns "radio_event".
   */
  private static String getEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Builds a descriptor with the current shuffle mode and repeat off, puts it into the manager's
   * static slot before starting the service, and passes the resource ids of the four track arrays.
   * Unlike the plain path in onCreate, no tracks are added here. SAVE_AFTER_EXPANDING asks the
   * manager to save the result, and the refresh progress runs until PLAYLIST_EXPANDED or an
   * ERROR_EXPANDING status.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.name = "Shoutcastradio_1608837312_e1cc5f43f7/radio_playlist_116";
    builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
    builder.shuffleMode = currentSortMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClassName = getClass().getName();
    Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_files);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_titles);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_descriptions);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_types);
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1608837312_e1cc5f43f7_playlist.json");
    intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshProgress();
  }

  /**
   * Puts the seek bar and the time back to zero, looking the bar up again if onStop cleared it.
   */
  private void resetSeekBar() {
    if ( seekBar == null ) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if ( seekBar != null ) {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  /**
   * The adapter is created once with this activity as both click and menu listener; later calls
   * only swap the playlist. The scroll position and the cache states are restored on every call.
   */
  private void refreshAdapter() {
    if ( playlistView == null ) {
      return;
    }
    if ( playlistView.getAdapter() == null ) {
      playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_shoutcastradio_1608837312_e1cc5f43f7));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
      if ( adapter != null ) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    syncCache();
    // Pending auto-play needs both a playlist and a service; if the service is not connected yet,
    // onServiceConnected runs it instead.
    if ( playlist != null && audioService != null ) {
      // Same start rule as in onServiceConnected: only a stopped service, or one paused on another
      // playlist, is told to play.
      if ( autoPlayTrack >= 0 ) {
        boolean sameAsService = playlist.matches(audioService.getPlaylist());
        if ( audioService.isStopped() || audioService.isPaused() && !sameAsService ) {
          playTrackAt(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        // With no auto-play and no resume request, the flags stay as they are.
        if ( !resumePending ) {
          return;
        }
        boolean sameAsService = playlist.matches(audioService.getPlaylist());
        if ( audioService.isStopped() || audioService.isPaused() && !sameAsService ) {
          playTrackAt(0);
        }
      }
      resumePending = false;
    }
  }

  /**
   * Mode 0 is MODE_PRIVATE. Shuffle and repeat modes go into this shared file, apart from the
   * per-activity preferences that hold the scroll position.
   */
  private SharedPreferences getPlaylistPreferences() {
    return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", 0);
  }

  /**
   * Priority: the activity's playlist, then the service's mode, then SEQUENTIAL when neither
   * exists.
   */
  private Playlist.ShuffleMode currentSortMode() {
    Playlist.ShuffleMode mode = null;
    if ( mode == null ) {
      if ( playlist != null ) {
        mode = playlist.shuffleMode;
      } else if ( audioService != null ) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private void startBlinking() {
    if ( blinkTimer != null ) {
      blinkTimer.start();
    }
  }

  /**
   * getPreferences is private to this activity; with nothing saved the list scrolls to row 0.
   */
  private void restoreListPosition() {
    SharedPreferences preferences = getPreferences(0);
    if ( preferences != null ) {
      int position = preferences.getInt("listIndex", 0);
      if ( layoutManager != null ) {
        layoutManager.scrollToPosition(position);
      }
    }
  }

  /**
   * Stores the first fully visible row; -1, returned when no row is fully visible or the list is
   * empty, is stored as 0. playerState and currentTrack are written beside it only when a playlist
   * exists.
   */
  private void saveListPosition() {
    if ( layoutManager != null ) {
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
      if ( firstVisible == -1 ) {
        firstVisible = 0;
      }
      SharedPreferences preferences = getPreferences(0);
      if ( preferences != null ) {
        SharedPreferences.Editor editor = preferences.edit();
        if ( editor != null ) {
          editor.putInt("listIndex", firstVisible);
          if ( playlist != null ) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private void syncCache() {
    // Reconciles the rows' cache states with the cached files and the player, in the background.
    if ( cacheSyncTask != null ) {
      // cancel(true) may interrupt the old pass, and a cancelled AsyncTask gets onCancelled
      // instead of onPostExecute, so only the newest pass redraws the list.
      cacheSyncTask.cancel(true);
    }
    cacheSyncTask = new CacheSyncTask();
    // The pass reaches the activity through this field, which must be set before execute.
    cacheSyncTask.activity = this;
    cacheSyncTask.execute();
  }

  /**
   * True only when the service holds a playlist that matches this one; most updates driven by the
   * service are gated on it.
   */
  private boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Before API 23 there is no write-settings grant to check, so the answer is true.
   */
  private boolean canWriteSettings() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * A missing telephony service counts as capable.
   */
  private boolean isPhoneCapable() {
    TelephonyManager telephony = (TelephonyManager) getSystemService("phone");
    return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted() {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view when the menu already exists; otherwise progressPending
   * lets onCreateOptionsMenu do it once the item is found.
   */
  private void startRefreshProgress() {
    boolean pending;
    if ( refreshItem != null ) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      pending = false;
    } else {
      pending = true;
    }
    progressPending = pending;
  }

  private void stopRefreshProgress() {
    if ( refreshItem != null ) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }
    progressPending = false;
  }

  @Override
  public final void onTrackClick(int position) {
    // Negative positions, such as -1 for a row no longer bound, are ignored.
    if ( position < 0 ) {
      return;
    }
    playTrackAt(position);
    getEventName();
    getString(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
  }

  @Override
  protected final void applyColors(int backgroundColor, int foregroundColor) {
    // A background of -1 keeps the current controls color; a foreground of -1 passes through to
    // applyThemeColor, which then uses the theme.
    if ( backgroundColor != -1 ) {
      controlsColor = backgroundColor;
      LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
      if ( controls != null ) {
        controls.setBackgroundColor(controlsColor);
      }
    }
    applyThemeColor(foregroundColor);
  }

  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
    // Group ids name the action and item ids carry the row position, which onContextItemSelected
    // reads back. An invalid position leaves the menu empty; track info needs a non-null item, and
    // the ringtone entry also needs a phone-capable device.
    if ( playlist != null && playlist.isValidIndex(position) ) {
      AudioItem track = playlist.getItem(position);
      if ( track != null ) {
        menu.setHeaderTitle(track.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ( allowRingtone && isPhoneCapable() ) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if ( allowNotificationSound ) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if ( allowAlarmSound ) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if ( allowShare ) {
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
    return "Radio";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
  }

  @Override
  protected final boolean checkAccess() {
    return adHelper.isAllowed(this, "none");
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 50 is the code requestWriteSettingsPermission opens the settings screen with. With the grant
    // now held and a request pending, it continues to the storage permission step; without the
    // grant the pending pair is dropped.
    if ( requestCode == 50 ) {
      if ( canWriteSettings() ) {
        if ( pendingRingtoneType != -1 && pendingTrackIndex != -1 ) {
          requestRingtonePermission(pendingRingtoneType, pendingTrackIndex);
        }
      } else {
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if ( view != null ) {
      int id = view.getId();
      if ( id == R.id.play ) {
        if ( audioService != null ) {
          // Play hands the activity's playlist to the service and starts at its current index, or
          // 0 without a playlist.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
          startService(intent);
          getEventName();
          getString(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
          return;
        }
      } else if ( id == R.id.pause ) {
        if ( audioService != null ) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          return;
        }
      } else if ( id == R.id.stop ) {
        if ( audioService != null ) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          return;
        }
      } else {
        if ( id == R.id.prev ) {
          // Previous and next go through the service only when it plays this playlist; otherwise
          // only the list's selection moves and the rows are redrawn.
          if ( isPlayingThisPlaylist() ) {
            startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            return;
          }
          if ( playlist != null ) {
            playlist.previous();
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if ( adapter != null ) {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          return;
        }
        if ( id == R.id.next ) {
          if ( isPlayingThisPlaylist() ) {
            startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            return;
          }
          if ( playlist != null ) {
            playlist.advance(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if ( adapter != null ) {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          return;
        }
        if ( id == R.id.indicator_shuffle ) {
          // A toggle: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
          if ( currentSortMode() == Playlist.ShuffleMode.SEQUENTIAL ) {
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            return;
          }
          setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          return;
        }
        if ( id == R.id.indicator_repeat ) {
          // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
          // current mode counts as OFF.
          Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
          switch (repeatMode) {
            case OFF:
              setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              return;
            case ALL_TRACKS:
              setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
            default:
              break;
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // An item id of -1 carries no row position, so the superclass handles the item.
    if ( itemId == -1 ) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Remembering the item and showing dialog 3 makes onPrepareDialog start the info lookup for
    // it.
    if ( groupId == 6 ) {
      if ( playlist != null ) {
        AudioItem track = playlist.getItem(itemId);
        if ( track != null ) {
          pendingTrackItem = track;
          showDialog(3);
        }
      }
      return true;
    }
    switch (groupId) {
      // For the three sound types a missing write-settings grant goes through the settings screen
      // first; with the grant the request goes straight to the storage permission.
      case 1:
        if ( allowRingtone ) {
          if ( canWriteSettings() ) {
            requestRingtonePermission(1, itemId);
            break;
          }
          requestWriteSettingsPermission(1, itemId);
        }
        break;
      case 2:
        if ( allowNotificationSound ) {
          if ( canWriteSettings() ) {
            requestRingtonePermission(2, itemId);
            break;
          }
          requestWriteSettingsPermission(2, itemId);
        }
        break;
      case 3:
        if ( allowAlarmSound ) {
          if ( canWriteSettings() ) {
            requestRingtonePermission(3, itemId);
            break;
          }
          requestWriteSettingsPermission(3, itemId);
        }
        break;
      case 4:
        // An item with neither title nor URI gives an empty description, which is replaced by the
        // listening-to text with the app name.
        if ( allowShare ) {
          Intent intent = null;
          if ( playlist != null ) {
            AudioItem track = playlist.getItem(itemId);
            if ( track != null ) {
              String description = describeTrack(track);
              String shareText = description.length() == 0
                  ? getString(R.string.listening_to, ThemeHelper.getAppName(this, this.labelResId))
                  : description;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if ( intent != null ) {
            startActivity(intent);
          }
        }
        break;
      case 11:
        if ( playlist != null ) {
          AudioItem track = playlist.getItem(itemId);
          if ( track != null && track.isDownloadable() && !track.type.isLive() ) {
            // Each PendingIntent takes a request code from RequestCodes.next(); intents differing
            // only in extras are told apart by request code, so a fresh code keeps this one from
            // reusing an earlier PendingIntent.
            int requestCode = RequestCodes.next();
            Playlist currentPlaylist = playlist;
            String title = track.title;
            Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                null, this, AudioService.class);
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            if ( currentPlaylist != null ) {
              playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
            }
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.getActionPrefix());
            if ( title != null && !title.isEmpty() ) {
              playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
            }
            // The play intent also carries a PendingIntent for the manager's load action on this
            // screen's JSON playlist.
            Intent loadIntent = Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.createLoadIntent(this,
                "Shoutcastradio_1608837312_e1cc5f43f7_playlist.json");
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
            if ( autoplayIntent != null ) {
              // A bound cache service queues the download directly; otherwise the same request
              // goes through startService with the DOWNLOAD action and the autoplay extras.
              if ( cacheService != null ) {
                cacheService.enqueueDownload(track.uri, false, true, autoplayIntent);
              } else {
                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);
                startService(downloadIntent);
              }
              getEventName();
              getString(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      case 12:
        if ( playlist != null ) {
          AudioItem track = playlist.getItem(itemId);
          // Downloads apply only to downloadable items that are not live; other rows are ignored
          // without a message.
          if ( track != null && track.isDownloadable() && !track.type.isLive() ) {
            if ( cacheService == null ) {
              Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
              downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
              startService(downloadIntent);
              break;
            }
            cacheService.download(track.uri);
          }
        }
        break;
      case 13:
        if ( playlist != null && cacheService != null ) {
          AudioItem track = playlist.getItem(itemId);
          if ( track != null ) {
            cacheService.cancelDownload(track.uri);
          }
        }
        break;
      case 14:
      case 15:
        playTrackAt(itemId);
        getEventName();
        getString(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
        break;
      // Pause and stop act only when the row is the current item of this playlist in the service.
      case 16:
        if ( audioService != null && playlist != null
            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId) ) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        if ( audioService != null && playlist != null
            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId) ) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case 18:
        // Rewinding the playing row resets the service position and the cached progress; any other
        // row only has its cached progress set to 0, and only while the cache service is bound.
        // The rows are redrawn only if something changed.
        if ( audioService != null && playlist != null ) {
          boolean changed = false;
          if ( playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId) ) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.resetPosition();
            if ( cacheService != null ) {
              cacheService.setProgress(playlist.getUri(itemId), 0);
            }
            changed = true;
          } else if ( cacheService != null ) {
            cacheService.setProgress(playlist.getUri(itemId), 0);
            changed = true;
          }
          if ( changed ) {
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if ( adapter != null ) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        if ( playlist != null ) {
          AudioItem track = playlist.getItem(itemId);
          if ( track != null ) {
            if ( cacheService == null ) {
              Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
              startService(deleteIntent);
              break;
            }
            cacheService.deleteCachedFile(track.uri);
          }
        }
        break;
      // Unknown groups go to the superclass; every handled group returns true, even when a check
      // made it do nothing.
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcast = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
    // The controls come from a ViewStub filled with radio_controls; an inflated id of -1
    // (View.NO_ID) leaves the inflated root with the id from its own layout. A failed inflate
    // hides the stub.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if ( stub != null ) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(-1);
      if ( stub.inflate() == null ) {
        stub.setVisibility(View.GONE);
      }
    }
    if ( playButton == null ) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if ( playButton != null ) {
      playButton.setOnClickListener(this);
    }
    if ( pauseButton == null ) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if ( pauseButton != null ) {
      pauseButton.setOnClickListener(this);
    }
    if ( stopButton == null ) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if ( stopButton != null ) {
      stopButton.setOnClickListener(this);
    }
    // playlistView is used without null checks elsewhere, so the layout must contain
    // R.id.recycler.
    playlistView = (RecyclerView) findViewById(R.id.recycler);
    playlistView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    playlistView.setLayoutManager(layoutManager);
    if ( labelResId == -1 ) {
      labelResId = ThemeHelper.getThemeId(this);
    }
    boolean restoringInfo;
    // After recreation, a showing dialog or a pending lookup (restoringInfo) makes the playlist
    // load below pass 0 instead of a one-day age.
    if ( savedInstanceState != null ) {
      restoringInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringInfo;
      lastErrorHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if ( pendingTrackItem != null ) {
        restoringInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // The title comes back at once from the saved text; later broadcasts keep it current.
      if ( statusText != null ) {
        setTitleText(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      restoringInfo = false;
    }
    Intent intent = getIntent();
    // AutoPlayTrack is read only on first creation, so recreating the activity does not start the
    // track again.
    if ( intent != null && savedInstanceState == null ) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    resumePending = false;
    // When the manager is not already loading, an expandable playlist is loaded from its saved
    // file and the rest waits for the manager's broadcast, while a plain one is built from the
    // resource arrays on the spot.
    if ( !Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.isLoading(this) ) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_types,
          R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_files);
      if ( playlistExpandable ) {
        refreshPending = true;
        // 86400000 ms is 24 hours.
        loadPlaylist(!showingTrackInfo && !restoringInfo ? 86400000L : 0L);
      } else {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Shoutcastradio_1608837312_e1cc5f43f7/radio_playlist_116";
        Playlist.PlaylistExpander loaded = builder.addTracks(this,
            R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_files,
            R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_titles,
            R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_descriptions,
            R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_types);
        loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
        loaded.shuffleMode = currentSortMode();
        loaded.repeatMode = Playlist.RepeatMode.OFF;
        loaded.ownerClassName = getClass().getName();
        playlist = loaded.build();
        refreshAdapter();
      }
    } else {
      // A load is already running, so no new one starts; on first creation the expandable flag is
      // still computed for the refresh item and the save on stop, and an expansion in progress
      // shows the refresh progress.
      if ( savedInstanceState == null ) {
        refreshPending = playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_types,
            R.array.Shoutcastradio_1608837312_e1cc5f43f7_track_files);
      }
      if ( Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.isExpanding(this) ) {
        startRefreshProgress();
      }
    }
    // The volume keys change playback volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    // "window" is the name behind Context.WINDOW_SERVICE; the rotation at creation is recorded.
    Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
    if ( defaultDisplay != null ) {
      lastRotation = defaultDisplay.getRotation();
    }
    applyThemeColor(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 2:
        // The inflated view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
        // OK and cancel both clear showingTrackInfo, so a later save does not record the dialog as
        // open.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface di, int which) {
            showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface di) {
            showingTrackInfo = false;
          }
        }).create();
        break;
      case 3:
        {
          ProgressDialog progressDialog = new ProgressDialog(this);
          dialog = progressDialog;
          progressDialog.setMessage(getString(R.string.getting_track_info));
          progressDialog.setIndeterminate(true);
          // Cancelling stops the lookup and discards the dialog; with no task running, cancel only
          // closes it.
          progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface di) {
              if ( infoLoadTask != null ) {
                infoLoadTask.cancel(true);
                infoLoadTask = null;
                pendingTrackItem = null;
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
   * The refresh item stays only for expandable playlists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if ( showShareAction ) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if ( shareItem != null ) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if ( shareItem != null ) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    // refreshItem is kept for startRefreshProgress and stopRefreshProgress, and progress requested
    // before the menu existed starts here.
    if ( refreshPending ) {
      refreshItem = menu.findItem(R.id.refresh);
      if ( progressPending ) {
        startRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(menuInflater, menu);
  }

  @Override
  public void onDestroy() {
    // The lookup is cancelled and the service reference dropped; the bindings were already
    // released in onStop.
    if ( infoLoadTask != null ) {
      infoLoadTask.cancel(true);
      infoLoadTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        // This entry only shows the no_current_track toast.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.refresh:
        {
          // The scroll position is saved before the list is rebuilt, so refreshAdapter can scroll
          // back to it.
          saveListPosition();
          expandPlaylist();
          getEventName();
          getString(R.string.Shoutcastradio_1608837312_e1cc5f43f7_activity_title);
          handled = true;
          break;
        }
      case R.id.repeat_mode_all:
        // Repeat entries count as handled only with a playlist; without one the superclass gets
        // them.
        if ( playlist != null ) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if ( playlist != null ) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if ( playlist != null ) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.share:
        {
          String text = "";
          // The service's now-playing text is preferred unless it equals R.string.no_track, and a
          // remote current item adds its URI. When the service has no track, the activity's
          // current item is described instead.
          if ( audioService != null && audioService.hasTrack() ) {
            String nowPlaying = audioService.getNowPlayingText();
            if ( nowPlaying != null && nowPlaying.length() > 0
                && !nowPlaying.equals(getString(R.string.no_track)) ) {
              text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem current = audioService.getCurrentItem();
            if ( current != null && current.isRemote() ) {
              if ( text.length() > 0 ) {
                text = text + " ";
              }
              text = text + current.uri;
            }
          } else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
            text = describeTrack(playlist.getCurrentItem());
          }
          String shareText = text.length() == 0
              ? getString(R.string.listening_to, ThemeHelper.getAppName(this, this.labelResId))
              : text;
          Intent intent = new Intent("android.intent.action.SEND");
          intent.setType("text/plain");
          intent.putExtra("android.intent.extra.TEXT", shareText);
          startActivity(intent);
          handled = true;
          break;
        }
      case R.id.shuffle_mode_off:
        // The shuffle entries set the mode but report unhandled, so the superclass also sees them.
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.stop:
        if ( audioService != null ) {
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

  @Override
  public void onPause() {
    super.onPause();
    // The scroll position is saved on every pause.
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * Each section, heading, rule and text is shown only when its text is non-empty. GONE
   * collapses all three so no blank block remains.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if ( id == 2 ) {
      if ( showingTrackInfo && trackInfoView != null ) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if ( titleText != null ) {
          // An empty or missing title shows R.string.track_has_no_title.
          titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
              : getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
          if ( artistHeading != null ) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if ( artistLine != null ) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if ( artistText != null ) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if ( artistHeading != null ) {
            artistHeading.setVisibility(View.GONE);
          }
          if ( artistLine != null ) {
            artistLine.setVisibility(View.GONE);
          }
          if ( artistText != null ) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
          if ( albumHeading != null ) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if ( albumLine != null ) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if ( albumText != null ) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if ( albumHeading != null ) {
            albumHeading.setVisibility(View.GONE);
          }
          if ( albumLine != null ) {
            albumLine.setVisibility(View.GONE);
          }
          if ( albumText != null ) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
          if ( yearHeading != null ) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if ( yearLine != null ) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if ( yearText != null ) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if ( yearHeading != null ) {
            yearHeading.setVisibility(View.GONE);
          }
          if ( yearLine != null ) {
            yearLine.setVisibility(View.GONE);
          }
          if ( yearText != null ) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
          if ( shoutcastHeading != null ) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if ( shoutcastLine != null ) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if ( shoutcastText != null ) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if ( shoutcastHeading != null ) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if ( shoutcastLine != null ) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if ( shoutcastText != null ) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
          if ( descriptionHeading != null ) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if ( descriptionLine != null ) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if ( descriptionText != null ) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the text is laid out; trackInfoScrollY comes
            // from the saved state, or is 0 for a fresh lookup.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if ( scrollView != null ) {
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        } else {
          if ( descriptionHeading != null ) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if ( descriptionLine != null ) {
            descriptionLine.setVisibility(View.GONE);
          }
          if ( descriptionText != null ) {
            descriptionText.setVisibility(View.GONE);
          }
        }
        return;
      }
    } else if ( id == 3 ) {
      // Dialog 3 is prepared each time it shows; with a pending item it starts the matching
      // lookup, and every lookup path ends by replacing it with dialog 2.
      final AudioItem track = this.pendingTrackItem;
      if ( track != null ) {
        if ( track.type.isLive() ) {
          // A live stream gets a status lookup unless its address equals lastErrorHtml; in that
          // case the dialog opens at once with only the item's own fields.
          if ( shouldFetchStreamInfo(track.uri) ) {
            this.pendingTrackItem = track;
            StreamInfoTask.ResultListener streamListener = new StreamInfoTask.ResultListener() {
              @Override
              public void onResult(ShoutcastInfo metadata) {
                showStreamInfo(track, metadata);
              }

              @Override
              public void onError(String uri, int code) {
                // The task follows an error with onResult(ShoutcastInfo.empty()).
                if ( code == -3 || code == -1 ) {
                  lastErrorHtml = uri;
                }
              }
            };
            StreamInfoTask streamTask = new StreamInfoTask(streamListener);
            infoLoadTask = streamTask;
            streamTask.execute(new String[]{track.uri});
            return;
          }
          showStreamInfo(track, ShoutcastInfo.empty());
          return;
        }
        this.pendingTrackItem = track;
        TrackInfoCallback infoListener = new TrackInfoCallback() {
          @Override
          public void onTrackInfo(TrackInfo info) {
            // A null info (the file could not be read) leaves the item's own title and description.
            final String title = (info != null) ? info.title : null;
            final String album = (info != null) ? info.album : null;
            final String artist = (info != null) ? info.artist : null;
            final String year = (info != null) ? info.year : null;
            infoLoadTask = null;
            pendingTrackItem = null;
            if ( handler != null ) {
              handler.post(new Runnable() {
                @Override
                public final void run() {
                  removeDialog(3);
                  trackInfoTitle = (title != null) ? title : track.title;
                  trackInfoAlbum = album;
                  trackInfoArtist = artist;
                  trackInfoYear = year;
                  trackInfoShoutcast = "";
                  trackInfoDescription = track.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
          }
        };
        // Asset items are read through a file descriptor; other items go by URI to RemoteInfoTask.
        if ( track.isAsset() ) {
          AssetInfoTask assetTask = new AssetInfoTask(infoListener);
          infoLoadTask = assetTask;
          try {
            String uri = track.uri;
            String folder = playlist != null ? playlist.folder : null;
            // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or empty folder
            // opens the uri as it is.
            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
            return;
          } catch (IOException e) {
            e.printStackTrace();
            infoLoadTask = null;
            this.pendingTrackItem = null;
            if ( handler != null ) {
              handler.post(new Runnable() {
                @Override
                public final void run() {
                  removeDialog(3);
                  setStreamTrackInfo(track, ShoutcastInfo.empty());
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
        infoLoadTask = remoteTask;
        remoteTask.execute(new String[]{track.uri});
        return;
      }
      // With nothing pending, as after a restore with no lookup running, the progress dialog is
      // only removed, posted so this happens after the current prepare call.
      if ( handler != null ) {
        handler.post(new Runnable() {
          @Override
          public final void run() {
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
   * Request codes 1, 2 and 3 map to sound types 1, 2 and 4. An empty
   * result array, as from an interrupted request, counts as denied. The pending pair is cleared
   * for every code.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
          setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
          setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
          setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRingtoneType = -1;
    this.pendingTrackIndex = -1;
  }

  @Override
  protected void onRestart() {
    // For expandable playlists the manager's saved status decides: EXPANDED is expanded again,
    // SAVED is reloaded with a one-day age, and any other status does nothing.
    super.onRestart();
    if ( playlistExpandable ) {
      AdManager.refresh();
      PlaylistStatus status = Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.readStatus(this);
      if ( status == PlaylistStatus.EXPANDED ) {
        expandPlaylist();
        return;
      }
      if ( status == PlaylistStatus.SAVED ) {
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
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if ( pendingTrackItem != null ) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putString("LastBad7Html", lastErrorHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live view only while the dialog shows; otherwise no
    // offset is saved and onCreate falls back to 0.
    if ( showingTrackInfo && trackInfoView != null ) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if ( scrollView != null ) {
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
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", refreshPending);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    // bindRequested blocks a second bind while the first connection is still pending.
    if ( !serviceBound && !bindRequested ) {
      bindRequested = true;
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound beside the audio service; its connection syncs the list.
    if ( !cacheServiceBound ) {
      // bindService's result becomes the flag, so a bind that failed is tried again on the next
      // start.
      cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered once per start and removed and nulled in onStop, so
    // the next start registers it again.
    if ( audioReceiver == null ) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
      filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioReceiver = new AudioServiceReceiver();
      if ( audioReceiver != null ) {
        localBroadcast.registerReceiver(audioReceiver, filter);
      }
    }
    if ( ringtoneReceiver == null ) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver();
      if ( ringtoneReceiver != null ) {
        localBroadcast.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if ( playlistReceiver == null ) {
      IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistReceiver = new PlaylistManagerReceiver();
      if ( playlistReceiver != null ) {
        localBroadcast.registerReceiver(playlistReceiver, filter);
      }
    }
    // audioService survives onStop and is cleared only in onDestroy, so the controls can refresh
    // here before the service reconnects.
    refreshPlaybackState();
  }

  @Override
  public void onStop() {
    super.onStop();
    // An expandable playlist is saved on stop unless the manager is already saving or expanding it.
    if ( playlistExpandable && !Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.isSaving(this) ) {
      savePlaylist();
    }
    if ( cacheSyncTask != null ) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // bindRequested also triggers the unbind, covering a bind whose connection has not arrived
    // yet.
    if ( serviceBound || bindRequested ) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if ( cacheServiceBound ) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }
    if ( audioReceiver != null ) {
      localBroadcast.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if ( ringtoneReceiver != null ) {
      localBroadcast.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if ( playlistReceiver != null ) {
      localBroadcast.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    stopBlinking();
    if ( timeView != null ) {
      timeView.removeCallbacks(progressUpdater);
    }
    // The cached views are dropped so they are looked up again; a null titleView also lets the
    // next refreshPlaybackState write the title.
    titleView = null;
    seekBar = null;
    stopRefreshProgress();
  }

  @Override
  protected void onUserLeaveHint() {}

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ( !"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action) ) {
        "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Applies the manager's results: LOADED and EXPANDED adopt the manager's current playlist,
   * NOT_LOADED falls back to expanding from resources, and an ERROR carrying status
   * ERROR_EXPANDING stops the refresh progress.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean loaded = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action);
      boolean handToService = true;
      if ( loaded ) {
        // handToService is decided before the playlist is replaced: false without a service, or
        // when the service holds a playlist that does not match the activity's previous one.
        if ( audioService == null
            || audioService.getPlaylist() != null
            && !audioService.getPlaylist().matches(playlist) ) {
          handToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        // currentSortMode still reads the previous playlist here, so the shuffle mode survives the
        // reload, while repeat is reset to OFF.
        Playlist.ShuffleMode shuffleMode = currentSortMode();
        Playlist managerPlaylist = Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.getCurrentPlaylist();
        if ( managerPlaylist != null ) {
          playlist = managerPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          applyLoadedPlaylist(playlist);
          refreshAdapter();
          // The adopted playlist is saved back right away.
          savePlaylist();
          if ( handToService ) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          refreshPlaybackState();
          if ( audioService != null
              && isPlayingThisPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused ) {
            startBlinking();
          }
        }
        return;
      }
      if ( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action) ) {
        // No usable saved playlist, so it is rebuilt from the resource arrays.
        expandPlaylist();
        return;
      }
      if ( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action) ) {
        if ( audioService == null
            || audioService.getPlaylist() != null
            && !audioService.getPlaylist().matches(playlist) ) {
          handToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = currentSortMode();
        Playlist managerPlaylist = Shoutcastradio_1608837312_e1cc5f43f7_PlaylistManager.getCurrentPlaylist();
        if ( managerPlaylist != null ) {
          playlist = managerPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          applyLoadedPlaylist(playlist);
          // No savePlaylist here; the expand request already carried SAVE_AFTER_EXPANDING.
          refreshAdapter();
          if ( handToService ) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        stopRefreshProgress();
        return;
      }
      if ( !"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)
          && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837312_e1cc5f43f7.PlaylistManager.broadcast.ERROR"
          .equals(action) ) {
        String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
        if ( statusName != null ) {
          // The status extra is an enum name, and valueOf throws IllegalArgumentException for a
          // name it does not know. Only ERROR_EXPANDING gets a response.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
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

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Turns player broadcasts into updates of the controls, and ignores all of them while the
   * service plays some other playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ( !isPlayingThisPlaylist() ) {
        return;
      }
      if ( "com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action) ) {
        String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
        intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
        // The STATE extra must be a PlaybackState name; Enum.valueOf throws NullPointerException
        // when it is missing.
        switch (AudioService.PlaybackState.valueOf(state)) {
          case Preparing:
            if ( audioService != null ) {
              setTitleText(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopBlinking();
            if ( seekBar != null ) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          case Stopped:
            resetSeekBar();
            updatePlayPauseButtons(false);
            stopBlinking();
            // A stopped player blanks the title unless it already shows the no-track message.
            if ( statusText != null
                && !statusText.equals(getString(R.string.no_track)) ) {
              setTitleText("");
            }
            break;
          case Playing:
            {
              // Playing restarts the one-second updater through refreshPlaybackState.
              refreshPlaybackState();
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
        // Every state change redraws all rows.
        RecyclerView.Adapter adapter = playlistView.getAdapter();
        if ( adapter != null ) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ( "com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action) ) {
        if ( seekBar != null ) {
          int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeText(TimeFormatter.format(position));
          return;
        }
        int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
        setTimeText(TimeFormatter.format(position));
        return;
      }
      if ( "com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
        String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no-track message, and new text arriving while stopped is blanked
        // unless the title already shows no-track. Example: stopped with the title "Tune", the
        // text "Next" arrives and the title becomes "".
        if ( nowPlaying != null && nowPlaying.length() != 0 ) {
          if ( audioService != null
              && audioService.getState() == AudioService.PlaybackState.Stopped
              && statusText != null
              && !statusText.equals(getString(R.string.no_track)) ) {
            nowPlaying = "";
          }
        } else {
          nowPlaying = getString(R.string.no_track);
        }
        setTitleText(nowPlaying);
        return;
      }
      // An ERROR broadcast puts its message in the title.
      if ( !"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
          && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action) ) {
        String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
        if ( errorMessage != null ) {
          setTitleText(errorMessage);
        }
      }
    }
  }

  // Brings the cache state of every playlist item in line with the files on disk and the player.
  final class CacheSyncTask extends AsyncTask {
    /**
     * Set by syncCache before execute; the pass reads the activity's playlist, services and
     * isCachedFilePresent through it from the background thread.
     */
    Shoutcastradio_1608837312_e1cc5f43f7 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      // The playlist and the service are read once into locals, so a swap during the pass does not
      // change what the loop walks.
      Playlist currentPlaylist = activity.playlist;
      AudioService currentService = activity.audioService;
      boolean changed = false;
      if ( currentPlaylist != null && activity.cacheService != null ) {
        boolean cachingEnabled = CachePreferences.isCacheEnabled();
        boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
        // With a service the pass also reconciles play states; without one it only checks pinned
        // items.
        if ( currentService != null ) {
          boolean sameAsService = currentPlaylist.matches(currentService.getPlaylist());
          // playingItem is the service's current item only when the service plays this playlist;
          // otherwise it is AudioItem.empty().
          AudioItem playingItem = sameAsService ? currentService.getCurrentItem() : AudioItem.empty();
          int count = currentPlaylist.size();
          changed = false;
          // isCancelled is checked before each row, so a newer syncCache or onStop stops the pass
          // between items.
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = currentPlaylist.getItem(i);
            if ( track != null ) {
              String uri = track.uri;
              boolean isPlayingItem = track.isSameAs(playingItem);
              if ( activity.cacheService.isDownloaded(uri) ) {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                // For a downloaded item, a pinned one is unpinned when caching is off or its file
                // is gone, and an unpinned DOWNLOADED one is pinned if caching is on and the file
                // exists, else reset to NONE. Example: caching on, file missing, unpinned and
                // DOWNLOADED, so it becomes NONE.
                if ( cacheItem.pinned ) {
                  if ( !(cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName)) ) {
                    activity.cacheService.setItemFlag(uri, false);
                    changed = true;
                  }
                } else if ( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
                  if ( cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName) ) {
                    activity.cacheService.setItemFlag(uri, true);
                  } else {
                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState status = cacheItem.state;
                // QUEUED items are queued again only while auto-download is on and only if
                // downloadable and not live. PLAYING or STREAMING left on any other item is reset
                // to STOPPED.
                if ( autoDownloadEnabled && status == CacheItem.CacheState.QUEUED ) {
                  if ( track.isDownloadable() && !track.type.isLive() ) {
                    activity.cacheService.download(track.uri);
                  }
                } else if ( (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                    && (!sameAsService || !isPlayingItem) ) {
                  activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The playing row's status follows the service: STREAMING or PLAYING while it plays,
              // PAUSED while paused; in any other service state the row is left unchanged.
              if ( sameAsService && isPlayingItem ) {
                AudioCacheService service;
                CacheItem.CacheState newStatus;
                if ( currentService.isPlaying() ) {
                  if ( currentService.isStreaming() ) {
                    service = activity.cacheService;
                    newStatus = CacheItem.CacheState.STREAMING;
                  } else {
                    service = activity.cacheService;
                    newStatus = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  if ( !currentService.isPaused() ) {
                    continue;
                  }
                  service = activity.cacheService;
                  newStatus = CacheItem.CacheState.PAUSED;
                }
                service.setItemStatus(uri, newStatus);
                changed = true;
              }
            }
          }
        } else {
          // Without a service only the pin checks run, and an item needing no change skips the
          // changed flag through continue.
          int count = currentPlaylist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = currentPlaylist.getItem(i);
            if ( track != null ) {
              String uri = track.uri;
              if ( activity.cacheService.isDownloaded(uri) ) {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                if ( cacheItem.pinned ) {
                  if ( cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName) ) {
                    continue;
                  }
                  activity.cacheService.setItemFlag(uri, false);
                } else {
                  if ( cacheItem.state != CacheItem.CacheState.DOWNLOADED ) {
                    continue;
                  }
                  if ( cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName) ) {
                    activity.cacheService.setItemFlag(uri, true);
                  } else {
                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if ( activity.playlist != null ) {
        AudioCacheService service = activity.cacheService;
      }
      // changed reaches onPostExecute boxed as a Boolean.
      return changed;
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // The rows are redrawn only for a pass that finished uncancelled and changed something.
      if ( !isCancelled() && changed && activity.playlistView != null ) {
        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
        if ( adapter != null ) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

}
