/*
 * Shows a radio playlist in a RecyclerView and controls a bound AudioService, mostly by sending it
 * started-service intents for play, pause, stop, next and previous. The playlist is either built
 * directly from resource arrays in onCreate, or, when it is expandable, loaded and expanded by the
 * PlaylistManager service; that service's broadcasts replace currentPlaylist, hand it to the audio
 * service and refresh the adapter. AudioService broadcasts drive the track title, the elapsed
 * time, the play/pause buttons and the blinking time shown while paused, while a bound
 * AudioCacheService and CacheSyncTask keep each row's download state current. The context menu and
 * options menu share track text, set a track as a ringtone through permission steps and
 * SetRingtoneService, and show stream or tag details through dialogs 2 and 3. Bindings, receivers
 * and background tasks are created in onStart and torn down in onStop.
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
import android.os.Parcelable;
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

public class Shoutcastradio_1608836645_66fe457135 extends AndromoActivity implements View.OnClickListener,
 PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

 private static boolean enabled = true;
 /**
  * One checker is shared by every instance; checkAccess asks it about the "none" key.
  */
 private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
 /**
  * Overwritten in onStart from PodcastPreferences.
  */
 private PlayerType playerType = PlayerType.STREAM;
 private Playlist currentPlaylist;
 /**
  * A ringtone request that is waiting for a settings screen or a permission answer. The type is 1
  * for ringtone, 2 for notification sound and 3 for alarm sound, and -1 means nothing is pending.
  * The type also serves as the permission request code.
  */
 private int pendingType = -1;
 /**
  * Playlist index of the pending ringtone request; -1 when none is pending.
  */
 private int pendingTrack = -1;
 protected RecyclerView recyclerView;
 protected LinearLayoutManager layoutManager;
 private Toast toast = null;

 private AudioService audioService;
 private AudioServiceReceiver audioReceiver;
 private PlaylistManagerReceiver playlistReceiver;
 private SetRingtoneReceiver ringtoneReceiver;
 private LocalBroadcastManager broadcastManager;

 private ImageButton playButton;
 private ImageButton pauseButton;
 private ImageButton stopButton;
 /**
  * Starting value only; applyThemeColor replaces it, and onCreate calls applyThemeColor.
  */
 private int tintColor = -536870913;
 private int accentColor = -536870913;

 private TextView trackTitleView;
 private TextView timeCurrentView;

 /**
  * True between onServiceConnected and onServiceDisconnected or onStop.
  */
 private boolean serviceBound = false;
 /**
  * Set before bindService so that a second onStart, or playTrack, does not bind again before the
  * connection callback arrives. onStop unbinds when either this flag or serviceBound is set.
  */
 private boolean bindRequested = false;
 private boolean ringtoneEnabled = false;
 private boolean notificationEnabled = false;
 private boolean alarmEnabled = false;
 private boolean shareEnabled = true;
 /**
  * True after onRetainCustomNonConfigurationInstance and reset to false in onPause.
  */
 private boolean retainingInstance;
 /**
  * Records that refresh progress was asked for before the refresh menu item existed.
  * onCreateOptionsMenu replays the request, and the flag survives recreation through the saved
  * state.
  */
 private boolean startProgressWhenReady;
 private MenuItem refreshItem;
 /**
  * Keeps the refresh item in the options menu; it is set whenever the playlist can be expanded.
  */
 private boolean needRefreshAction;
 private boolean playlistExpandable;
 /**
  * When set, the first track starts once both the playlist and the service exist. onCreate always
  * clears it, so only code that sets it later would use it.
  */
 private boolean autoPlayFirst;
 private boolean showShareAction = true;
 /**
  * Index taken from the launching intent's "AutoPlayTrack" extra on a fresh start, with -1 meaning
  * none. refreshAdapter or onServiceConnected consumes it, whichever first has both a playlist and
  * a service.
  */
 private int autoPlayTrack = -1;

 /**
  * The value -1 means unset; onCreate fills it from ThemeHelper.getThemeId, and it is later passed
  * to getAppName for share text.
  */
 int themeColor = -1;
 private int controlsBackground;
 private SeekBar seekBar;
 private String currentTitle;

 /**
  * Scroll offset of the track info dialog's description, kept across recreation through the saved
  * state.
  */
 int trackInfoScrollY;
 /**
  * True while dialog 2 (track info) should be on screen. Both dialog close paths clear it, and
  * onPrepareDialog fills the dialog only when it is set.
  */
 boolean showingTrackInfo;
 private View trackInfoView;
 /**
  * The trackInfo strings hold the text for dialog 2. They are written by showTrackInfo or by the
  * tag callback and are saved and restored with the instance state.
  */
 String trackInfoTitle;
 String trackInfoAlbum;
 String trackInfoArtist;
 String trackInfoYear;
 String trackInfoShoutcast;
 String trackInfoDescription;
 /**
  * The item whose details are being fetched for dialog 3. Result callbacks compare it with their
  * own item to drop stale results, and it is saved so that a fetch resumes after recreation.
  */
 AudioItem trackInfoItem;
 /**
  * The running details fetch. Callbacks treat null or a cancelled task as a sign that the user
  * gave up.
  */
 TrackInfoTask trackInfoTask;
 /**
  * URI of the last stream whose status lookup failed with code -1 or -3; onPrepareDialog skips
  * looking it up again. It is written from the stream task's error callback, and volatile makes
  * the write visible to the main thread.
  */
 volatile String lastBadHtml;

 private boolean cacheBound;
 /**
  * Cleared when the cache service disconnects.
  */
 private CacheSession cacheSession;
 private AudioCacheService cacheService;
 private CacheSyncTask cacheSyncTask;

 /**
  * Whether the next blink tick shows the time; it flips on every tick.
  */
 private boolean timeVisible = false;

 /**
  * Created while the activity is constructed on the main thread, so posted runnables run on the UI
  * thread. Background task callbacks rely on this to touch dialogs.
  */
 private final Handler handler = new Handler();

 /**
  * Display rotation recorded in onCreate.
  */
 private int displayRotation = -1;

 // Keep track of the service connection
 private ServiceConnection audioConnection = new ServiceConnection() {

  @Override
  public final void onServiceConnected(ComponentName className, IBinder iservice) {
   // The binder holds a reference to the service, so the result can be null; the checks below
   // allow for that.
   audioService = (AudioService) ((ServiceBinder) iservice).serviceRef.get();
   serviceBound = true;

   // Refreshes title, time and buttons now that state can be read. The time starts blinking if
   // this playlist is paused.
   updatePlaybackUi();
   if (audioService != null && isPlayingThisPlaylist()
     && audioService.getState() == AudioService.PlaybackState.Paused) {
    startTimeBlinking();
   }

   // Reconciles the two playlists. When the service already has a non-empty playlist that matches
   // ours, this activity adopts the service's instance so that index and state are shared. When
   // the service has none or an empty one, it is given ours. A non-matching, non-empty service
   // playlist is left alone.
   if (currentPlaylist != null && audioService != null) {
    final Playlist servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null && servicePlaylist.size() != 0) {
     if (currentPlaylist.matches(servicePlaylist)) {
      currentPlaylist = servicePlaylist;
      audioService.playerType = 3;
      audioService.setAutoPlay(false);

      final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
       adapter.setPlaylist(servicePlaylist);
     }
    } else {
     audioService.setPlaylist(currentPlaylist);
     audioService.playerType = 3;
     audioService.setAutoPlay(false);
    }
    // This uses the same rule as refreshAdapter: auto-play only when the service is stopped, or
    // paused on a different playlist. The return means an auto-play index takes priority over
    // autoPlayFirst, and both flags are cleared.
    if (autoPlayTrack >= 0) {
     final boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());
     if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
      playTrack(autoPlayTrack);
     }
     autoPlayTrack = -1;
     autoPlayFirst = false;
     return;
    }
    if (autoPlayFirst) {
     playTrack(0);
     autoPlayFirst = false;
    }
   }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
   serviceBound = false;
  }
 };

 // Keep track of the service connection
 private ServiceConnection cacheConnection = new ServiceConnection() {

  @Override
  public final void onServiceConnected(ComponentName className, IBinder iservice) {
   // Switches the service to the shared cache file first, so that merging the per-activity cache
   // file lands in it. Rows are synced only after both steps.
   cacheService = (AudioCacheService) ((ServiceBinder) iservice).serviceRef.get();
   cacheBound = true;
   cacheService.switchFile("audio_cache.dat");
   cacheService.mergeAndDeleteCache("Shoutcastradio_1608836645_66fe457135_cache.dat");
   syncCache();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
   // Clears only the local state; the cacheService reference stays until the next connection.
   cacheBound = false;
   cacheSession = null;
  }
 };

 // Blinks the elapsed time while playback is paused
 private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

  // Each tick flips the time view between visible and invisible. stopTimeBlinking forces it back
  // to visible.
  @Override
  public final void run() {
   if (timeCurrentView != null) {
    timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
    timeVisible = !timeVisible;
   }
  }
 });

 private Runnable progressUpdater = new Runnable() {
  // Updates the seek bar and time once per second. It reschedules itself only while isPlaying is
  // true, so the chain ends by itself on pause or stop. A position of -1 means none is known and
  // shows "0:00".
  @Override
  public final void run() {
   if (audioService != null) {
    if (seekBar != null) {
     final int position = audioService.getPosition();
     if (position != -1) {
      seekBar.setProgress(position);
      setTimeText(TimeFormatter.format(position));
     } else {
      seekBar.setProgress(position);
      setTimeText("0:00");
     }
     if (audioService.isPlaying())
      seekBar.postDelayed(progressUpdater, 1000L);
     return;
    }
    // With no seek bar, only the time text is updated, and the time view carries the next post.
    final int position = audioService.getPosition();
    if (position != -1) {
     setTimeText(TimeFormatter.format(position));
    } else {
     setTimeText("0:00");
    }
    if (audioService.isPlaying())
     timeCurrentView.postDelayed(progressUpdater, 1000L);
   }
  }
 };

 @Override
 protected final boolean checkAccess() {
  // Grants access when the shared checker allows the "none" key for this activity.
  return accessChecker.isAllowed(this, "none");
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
  return getString(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);
 }

 @Override
 protected final void setContentLayout() {
  // This layout holds the music_controls stub, the recycler and the ad container that onCreate
  // looks up.
  setContentView(R.layout.audio_main);
 }

 @Override
 public final void refreshAds() {
  super.refreshAds();
  // Reloads the content ad into the same container that onCreate fills.
  AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
 }

 /**
  * Returns "radio_event".
  */
 private static String eventName() {
  return "Radio".toLowerCase() + "_event";
 }

 /**
  * Does nothing unless the service is playing this activity's playlist. The title is read from the
  * service only when no title view is cached, which is the case after playTrack or onStop cleared
  * it. Any pending updater is removed before a new one is posted so that only one once-a-second
  * chain runs. The play/pause buttons are updated last.
  */
 private void updatePlaybackUi() {
  if (audioService != null && isPlayingThisPlaylist()) {
   if (audioService.hasTrack()) {
    if (trackTitleView == null)
     setTrackTitle(audioService.getNowPlayingText());
    int position = audioService.getPosition();
    String timeString;
    if (position != -1) {
     timeString = TimeFormatter.format(position);
    } else {
     timeString = "0:00";
    }
    setTimeText(timeString);
    if (audioService.isPlaying()) {
     if (timeCurrentView != null) {
      timeCurrentView.removeCallbacks(progressUpdater);
      timeCurrentView.postDelayed(progressUpdater, 1000L);
     }
    }
   } else {
    setTimeText("0:00");
   }
   updateControls(audioService.isPlaying());
  }
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  boolean handled = false;
  switch (item.getItemId()) {
   // Sends the stop action to the service's own class; nothing happens before the service is
   // bound.
   case R.id.stop:
    if (audioService != null)
     startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    handled = true;
    break;

   case R.id.refresh:
    // Saves the list position, then rebuilds the playlist through the manager; the result arrives
    // as PLAYLIST_EXPANDED.
    saveScroll();
    expandPlaylist();
    eventName();
    getString(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);
    handled = true;
    break;

   case R.id.share:

    // The share text prefers the service's now-playing text. When that text is the no_track
    // string, it is left out, and a remote item's URI is appended. Without a service track, the
    // selected playlist item is described. The last fallback is "listening to" plus the app name.
    String description = "";
    if (audioService != null && audioService.hasTrack()) {
     String title = audioService.getNowPlayingText();
     if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
      description = getString(R.string.listening_to, title);
     final AudioItem currentItem = audioService.getCurrentItem();
     if (currentItem != null) {
      if (currentItem.isRemote()) {
       if (description.length() > 0)
        description += " ";
       description += currentItem.uri;
      }
     }
    } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
     description = describeTrack(currentPlaylist.getCurrentItem());
    }
    if (description.length() == 0)
     description = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, description);
    startActivity(shareIntent);

    handled = true;
    break;

   case R.id.goto_current_track:
    // Always just shows the no-current-track message.
    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    handled = true;
    break;

   // The repeat items count as handled only when a playlist exists; otherwise
   // super.onOptionsItemSelected gets them.
   case R.id.repeat_mode_all:
    if (currentPlaylist != null) {
     setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
     handled = true;
    }
    break;

   case R.id.repeat_mode_single:
    if (currentPlaylist != null) {
     setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
     handled = true;
    }
    break;

   case R.id.repeat_mode_off:
    if (currentPlaylist != null) {
     setRepeatMode(Playlist.RepeatMode.OFF, null);
     handled = true;
    }
    break;

   // Shuffle items change the mode but leave handled false, so super.onOptionsItemSelected also
   // receives them.
   case R.id.shuffle_mode_on:
    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
    handled = false;
    break;

   case R.id.shuffle_mode_off:
    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
    handled = false;
    break;
  }

  return handled || super.onOptionsItemSelected(item);
 }

 @Override
 public boolean onContextItemSelected(MenuItem item) {
  // Track menu entries are built in onCreateTrackContextMenu with the track position as item id and the
  // action as group id. The cases below must match those group numbers.
  final int trackIndex = item.getItemId();
  // RecyclerView.NO_POSITION is -1, so the track cases run only for a real item id.
  if (trackIndex != RecyclerView.NO_POSITION) {
   AudioItem selectedItem;
   switch (item.getGroupId()) {
    case 1: // Ringtone
     // The ringtone, notification and alarm cases act only when their feature flag is set. If the
     // app cannot write system settings, it first sends the user to that settings screen and
     // resumes in onActivityResult.
     if (ringtoneEnabled) {
      if (canWriteSettings())
       requestRingtone(1, trackIndex);
      else
       requestWriteSettings(1, trackIndex);
     }
     break;

    case 2: // Notification sound
     if (notificationEnabled) {
      if (canWriteSettings())
       requestRingtone(2, trackIndex);
      else
       requestWriteSettings(2, trackIndex);
     }
     break;

    case 3: // Alarm sound
     if (alarmEnabled) {
      if (canWriteSettings())
       requestRingtone(3, trackIndex);
      else
       requestWriteSettings(3, trackIndex);
     }
     break;

    case 4: // Share
     if (shareEnabled) {
      // The intent stays null when the item or playlist is missing; the toasts explain why and
      // nothing is started.
      Intent shareIntent = null;
      if (currentPlaylist != null) {
       selectedItem = currentPlaylist.getItem(trackIndex);
       if (selectedItem != null) {
        String description = describeTrack(selectedItem);
        if (description.length() == 0)
         description = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
       } else
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      } else
       Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

      if (shareIntent != null)
       startActivity(shareIntent);
     }
     break;

    case 6: // Track info
     if (currentPlaylist != null) {
      selectedItem = currentPlaylist.getItem(trackIndex);
      if (selectedItem != null) {
       trackInfoItem = selectedItem;
       // Opens the progress dialog 3; onPrepareDialog then starts the details fetch for
       // trackInfoItem.
       showDialog(3);
      }
     }
     break;

    case 11: // Download, then play
     if (currentPlaylist != null) {
      selectedItem = currentPlaylist.getItem(trackIndex);
      // Live streams and items that are not downloadable are ignored silently.
      if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
       // Builds a PLAY intent wrapped in a PendingIntent that the cache service fires when the
       // download finishes. It carries the track index, playlist id, manager key prefix, optional
       // title and a second PendingIntent that reloads the playlist file, so playback can start
       // without this activity. Each PendingIntent gets its own request code from
       // RequestCodes.next().
       final int requestCode = RequestCodes.next();
       final Playlist playlist = currentPlaylist;
       final String title = selectedItem.title;
       final Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
       playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
       playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
       if (playlist != null)
        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
       playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
        Shoutcastradio_1608836645_66fe457135_PlaylistManager.getKeyPrefix());
       if (title != null && !title.isEmpty())
        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
       final Intent loadIntent = Shoutcastradio_1608836645_66fe457135_PlaylistManager.createLoadIntent(this,
        "Shoutcastradio_1608836645_66fe457135_playlist.json");
       playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
       final PendingIntent nextPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
       if (nextPendingIntent != null) {
        // When bound, the download is queued directly. Otherwise the cache service is started with
        // the DOWNLOAD action and the same autoplay PendingIntent as an extra.
        if (cacheService != null)
         cacheService.enqueueDownload(selectedItem.uri, false, true, nextPendingIntent);
        else {
         final Intent serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
         serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
         serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
         serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", nextPendingIntent);
         startService(serviceIntent);
        }
        eventName();
        getString(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);
       } else {
        // getService returned null, so there is nothing for the cache service to fire later.
        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
       }
      }
     }
     break;

    case 12: // Download
     if (currentPlaylist != null) {
      selectedItem = currentPlaylist.getItem(trackIndex);
      if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
       // A plain download without autoplay, either direct or through a DOWNLOAD intent with
       // AUTOPLAY false.
       if (cacheService != null)
        cacheService.download(selectedItem.uri);
       else {
        Intent serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
        startService(serviceIntent);
       }
      }
     }
     break;

    case 13:
     // Cancelling needs the bound service; there is no intent fallback.
     if (currentPlaylist != null && cacheService != null) {
      selectedItem = currentPlaylist.getItem(trackIndex);
      if (selectedItem != null)
       cacheService.cancelDownload(selectedItem.uri);
     }
     break;

    case 14: // Play
    case 15:
     playTrack(trackIndex);
     eventName();
     getString(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);
     break;

    case 16: // Pause
     // Pause and stop apply only when the service holds this playlist and the index is playable,
     // so a track from another activity is not affected.
     if (audioService != null && currentPlaylist != null
       && currentPlaylist.matches(audioService.getPlaylist()) && currentPlaylist.canPlay(trackIndex)) {
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      final Intent actionIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
      startService(actionIntent);
     }
     break;

    case 17: // Stop
     if (audioService != null && currentPlaylist != null
       && currentPlaylist.matches(audioService.getPlaylist()) && currentPlaylist.canPlay(trackIndex)) {
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      final Intent actionIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
      startService(actionIntent);
     }
     break;

    case 18: // Reset
     // When this playlist is playing, the service's position is reset and the cached progress is
     // zeroed. Otherwise only the cached progress is zeroed, and that needs the cache service.
     // Rows are redrawn only when one of these happened.
     if (audioService != null && currentPlaylist != null) {
      boolean changed = false;
      if (currentPlaylist.matches(audioService.getPlaylist()) && currentPlaylist.canPlay(trackIndex)) {
       audioService.playerType = 3;
       audioService.setAutoPlay(false);
       audioService.resetPosition();
       if (cacheService != null)
        cacheService.setProgress(currentPlaylist.getUri(trackIndex), 0);
       changed = true;
      } else if (cacheService != null) {
       cacheService.setProgress(currentPlaylist.getUri(trackIndex), 0);
       changed = true;
      }

      if (changed) {
       final RecyclerView.Adapter adapter = recyclerView.getAdapter();
       if (adapter != null)
        adapter.notifyDataSetChanged();
      }
     }
     break;

    case 19: // Delete download
     if (currentPlaylist != null) {
      selectedItem = currentPlaylist.getItem(trackIndex);
      if (selectedItem != null) {
       // Deletes the cached file directly when bound, otherwise through a DELETE intent to the
       // cache service.
       if (cacheService != null)
        cacheService.deleteCachedFile(selectedItem.uri);
       else {
        Intent serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
        startService(serviceIntent);
       }
      }
     }
     break;

    default:
     // Unknown groups go to the superclass unhandled; every case above returns true.
     return super.onContextItemSelected(item);
   }
   return true;
  }

  return super.onContextItemSelected(item);
 }

 /**
  * Builds title plus whatever of album, artist and year exist, then the URI when the item shows
  * it. Example: title "Psalm 1", album "A", no artist, year "1910" gives "Psalm 1 (A, 1910)". With
  * no title only the URI is used. A non-empty result is wrapped in listening_to; otherwise "" is
  * returned.
  */
 private String describeTrack(AudioItem selectedItem) {
  String description = "";
  if (selectedItem != null) {
   final String title = selectedItem.title;
   if (title != null && title.length() > 0) {
    final String album = selectedItem.album;
    final String artist = selectedItem.artist;
    final String year = selectedItem.year;
    final boolean haveAlbum = album != null && album.length() > 0;
    final boolean haveArtist = artist != null && artist.length() > 0;
    final boolean haveYear = year != null && year.length() > 0;

    description = title;
    if (haveAlbum || haveArtist || haveYear) {
     description += " (";
     if (haveAlbum) {
      description += album;
      if (haveArtist)
       description += ", " + artist;
      if (haveYear)
       description += ", " + year;
     } else if (haveArtist) {
      description += artist;
      if (haveYear)
       description += ", " + year;
     } else if (haveYear)
      description += year;
     description += ")";
    }
    if (selectedItem.isRemote()) {
     if (description.length() > 0)
      description += " ";
     description += selectedItem.uri;
    }
   } else {
    final String uri = selectedItem.uri;
    if (uri != null && uri.length() > 0)
     description = selectedItem.uri;
   }
  }
  return description.length() > 0 ? getString(R.string.listening_to, description) : "";
 }

 /**
  * True for any non-null URI other than the last one that failed. While lastBadHtml is null, every
  * non-null URI passes.
  */
 private boolean isNotLastBad(String uri) {
  return uri != null && !uri.equals(lastBadHtml);
 }

 /**
  * Asks the cache service for the file path and checks that it exists. It is false when the
  * service is unbound or the name is null or empty.
  */
 private boolean isCachedFileAvailable(String uri) {
  return cacheService != null && uri != null && uri.length() > 0
    && new File(cacheService.getFilePath(uri)).exists();
 }

 private void showTrackInfo(final AudioItem selectedItem, final ShoutcastInfo shoutcastInfo) {
  // Clears the task and item before posting, so any later callback treats itself as stale. The
  // dialog work is posted because this may run from a background callback.
  trackInfoTask = null;
  trackInfoItem = null;
  if (handler != null) {
   handler.post(new Runnable() {

    @Override
    public void run() {
     removeDialog(3);
     String shoutcast = "";
     // empty() is compared by identity as the "no stream info" marker. Artist, album and year are
     // blanked below, so only title, stream status and description show.
     if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
      // Example: item title "Radio" and song "Song A" give "Radio", two line separators, then
      // "Song A". The status line reads online when status is non-zero, followed by the listener,
      // peak, maximum and bitrate lines.
      final String eol = System.getProperty("line.separator");
      if (shoutcastInfo.getSongTitle().length() > 0)
       trackInfoTitle = selectedItem.title + eol + eol + shoutcastInfo.getSongTitle();
      else
       trackInfoTitle = selectedItem.title;
      shoutcast = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol + getString(
       R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + eol + getString(
       R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + eol + getString(R.string.metadata_max_listeners,
       shoutcastInfo.maxListeners) + eol + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
     } else {
      trackInfoTitle = selectedItem.title;
     }
     trackInfoShoutcast = shoutcast;
     trackInfoArtist = "";
     trackInfoAlbum = "";
     trackInfoYear = "";
     trackInfoDescription = selectedItem.description;
     trackInfoScrollY = 0;
     showingTrackInfo = true;
     showDialog(2);
     isNotLastBad(selectedItem.uri);
    }
   });
  }
 }

 private SharedPreferences preferences() {
  // Shuffle and repeat modes live in this fixed, named preference file. Scroll position uses
  // getPreferences, which is a separate per-activity file.
  return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
 }

 /**
  * Takes the mode from this playlist first, then from the service, and otherwise uses SEQUENTIAL.
  */
 private Playlist.ShuffleMode currentShuffleMode() {
  Playlist.ShuffleMode mode = null;
  if (mode == null) {
   if (currentPlaylist != null)
    mode = currentPlaylist.shuffleMode;
   else if (audioService != null)
    mode = audioService.getShuffleMode();
   else
    mode = Playlist.ShuffleMode.SEQUENTIAL;
  }
  return mode;
 }

 private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
  // Sets the mode on both this playlist and the service's playlist, which may be the same object.
  // It stores the enum name under PLAYLIST_MODE with a synchronous commit. A toast appears only
  // when a message is given; menu calls pass null.
  if (currentPlaylist != null)
   currentPlaylist.shuffleMode = shuffleMode;
  final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
  if (servicePlaylist != null)
   servicePlaylist.shuffleMode = shuffleMode;
  final SharedPreferences prefs = preferences();
  if (prefs != null) {
   final SharedPreferences.Editor editor = prefs.edit();
   if (editor != null) {
    editor.putString("PLAYLIST_MODE", shuffleMode.name());
    editor.commit();
   }
  }

  if (message != null && message.length() > 0)
   showToast(message);
 }

 private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
  // The service gets the mode through its setter, this playlist gets it directly, and the enum
  // name is stored under REPEAT_MODE.
  if (audioService != null)
   audioService.setRepeatMode(repeatMode);
  if (currentPlaylist != null)
   currentPlaylist.repeatMode = repeatMode;
  final SharedPreferences prefs = preferences();
  if (prefs != null) {
   final SharedPreferences.Editor editor = prefs.edit();
   if (editor != null) {
    editor.putString("REPEAT_MODE", repeatMode.name());
    editor.commit();
   }
  }

  if (message != null && message.length() > 0)
   showToast(message);
 }

 private void showConfirm(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
  // OK and Cancel share one listener, which tells them apart by the button argument. Back or a
  // touch outside the dialog goes to the cancel listener instead.
  new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
 }

 private void expandPlaylist() {
  // Publishes an empty named playlist shell as the manager's current playlist, then asks the
  // manager service to fill it from the resource arrays and save it. Repeat is reset to OFF while
  // shuffle keeps its current mode. Refresh progress runs until PLAYLIST_EXPANDED or an
  // ERROR_EXPANDING broadcast.
  final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.action.EXPAND",
   null, getApplicationContext(), Shoutcastradio_1608836645_66fe457135_PlaylistManager.class);
  final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
  expander.name = "Shoutcastradio_1608836645_66fe457135/" + "radio_playlist_104";
  expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
  expander.shuffleMode = currentShuffleMode();
  expander.repeatMode = Playlist.RepeatMode.OFF;
  expander.ownerClassName = getClass().getName();

  Shoutcastradio_1608836645_66fe457135_PlaylistManager.setCurrentPlaylist(expander.build());
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608836645_66fe457135_track_files);
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608836645_66fe457135_track_titles);
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608836645_66fe457135_track_descriptions);
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608836645_66fe457135_track_types);
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836645_66fe457135_playlist.json");
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
  startService(intent);
  startRefreshProgress();
 }

 private void loadPlaylist(long maxTimeForFile) {
  // Asks the manager to load the saved playlist file, passing the maximum age in milliseconds. The
  // reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
  final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.action.LOAD",
   null, this, Shoutcastradio_1608836645_66fe457135_PlaylistManager.class);
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836645_66fe457135_playlist.json");
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxTimeForFile);
  startService(intent);
 }

 private void savePlaylist() {
  final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.action.SAVE",
   null, this, Shoutcastradio_1608836645_66fe457135_PlaylistManager.class);
  intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836645_66fe457135_playlist.json");
  // The manager reads the playlist from this static slot, so it must be set before the service
  // starts.
  Shoutcastradio_1608836645_66fe457135_PlaylistManager.setCurrentPlaylist(currentPlaylist);
  startService(intent);
 }

 private void saveScroll() {
  if (layoutManager != null) {
   // Saves the first fully visible row, or 0 when none is fully visible. With a playlist it also
   // saves the playback state name and current index, all in one synchronous commit.
   int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
   if (listIndex == RecyclerView.NO_POSITION)
    listIndex = 0;
   final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
   if (prefs != null) {
    final SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
     editor.putInt("listIndex", listIndex);
     if (currentPlaylist != null) {
      editor.putString("playerState", currentPlaylist.playbackState.name());
      editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
     }
     editor.commit();
    }
   }
  }
 }

 private void syncCache() {
  // Reconciles the rows' cache states with the cached files and the player, in the background.
  if (cacheSyncTask != null) {
   // Cancels the previous run with interruption so only one task writes cache states at a time.
   cacheSyncTask.cancel(true);
  }
  cacheSyncTask = new CacheSyncTask();
  cacheSyncTask.activity = this;
  cacheSyncTask.execute();
 }

 private void restoreScroll() {
  // Scrolls back to the row saved by saveScroll, or to the top when none was saved.
  final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
  if (prefs != null) {
   int listIndex = prefs.getInt("listIndex", 0);
   if (layoutManager != null)
    layoutManager.scrollToPosition(listIndex);
  }
 }

 private void refreshAdapter() {
  // The adapter is created once with this activity as click and menu listener; later calls only
  // swap its playlist. The scroll is restored and the cache synced on every call.
  if (recyclerView == null)
   return;

  if (recyclerView.getAdapter() == null) {
   recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1608836645_66fe457135));
  } else {
   final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
   if (adapter != null)
    adapter.setPlaylist(currentPlaylist);
  }

  restoreScroll();
  syncCache();

  // Auto-play runs only when the service is stopped, or paused on another playlist. The flags
  // are cleared even when no track was started. With no service yet, the flags stay set for
  // onServiceConnected.
  if (currentPlaylist != null && audioService != null) {
   if (autoPlayTrack >= 0) {
    final boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());
    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
     playTrack(autoPlayTrack);
    }
    autoPlayTrack = -1;
    autoPlayFirst = false;
   } else if (autoPlayFirst) {
    final boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());
    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
     playTrack(0);
    }
    autoPlayFirst = false;
   }
  }
 }

 private boolean isPlayingThisPlaylist() {
  // True only when both exist and the service's playlist matches this one.
  return audioService != null && currentPlaylist != null && currentPlaylist.matches(audioService.getPlaylist());
 }

 @Override
 public void onClick(View view) {
  if (view == null)
   return;
  int id = view.getId();
  if (id == R.id.play) {
   // Play gives the service this playlist and starts the current index, or 0 with no playlist.
   if (audioService != null) {
    audioService.setPlaylist(currentPlaylist);
    audioService.playerType = 3;
    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
    startService(intent);
    eventName();
    getString(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);
   }
  } else if (id == R.id.pause) {
   if (audioService != null)
    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
  } else if (id == R.id.stop) {
   if (audioService != null)
    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
  } else if (id == R.id.prev) {
   // Previous and next go to the service when it plays this playlist. Otherwise only the local
   // selection moves and the rows are redrawn.
   if (isPlayingThisPlaylist())
    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
   else if (currentPlaylist != null) {
    currentPlaylist.previous();
    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
    if (adapter != null)
     adapter.notifyDataSetChanged();
   } else
    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  } else if (id == R.id.next) {
   if (isPlayingThisPlaylist())
    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
   else if (currentPlaylist != null) {
    currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
    if (adapter != null)
     adapter.notifyDataSetChanged();
   } else
    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  } else if (id == R.id.indicator_shuffle) {
   // The shuffle button toggles between SEQUENTIAL and SHUFFLE and confirms the new mode with a
   // toast.
   Playlist.ShuffleMode shuffle = currentShuffleMode();
   if (shuffle == Playlist.ShuffleMode.SEQUENTIAL)
    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
   else
    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
  } else if (id == R.id.indicator_repeat) {
   // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A missing
   // playlist counts as OFF.
   Playlist.RepeatMode repeat = currentPlaylist != null ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
   switch (repeat) {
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

 private void updateControls(boolean isPlaying) {
  // Playing on another playlist counts as not playing here, so the play button stays visible. Play
  // and pause are shown one at a time.
  isPlaying = isPlaying && isPlayingThisPlaylist();
  if (playButton == null)
   playButton = (ImageButton) findViewById(R.id.play);
  if (playButton != null) {
   if (isPlaying) {
    playButton.setVisibility(View.GONE);
   } else {
    playButton.setVisibility(View.VISIBLE);
   }
  }
  if (pauseButton == null)
   pauseButton = (ImageButton) findViewById(R.id.pause);
  if (pauseButton != null) {
   if (isPlaying) {
    pauseButton.setVisibility(View.VISIBLE);
   } else {
    pauseButton.setVisibility(View.GONE);
   }
  }
 }

 private void applyThemeColor(int color) {
  // A color of -1 means the primary color of the toolbar theme is used. If no such theme exists,
  // tintColor keeps its previous value.
  if (color == -1) {
   int themeResource = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
   if (themeResource != 0) {
    color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResource));
    tintColor = color;
   }
  } else {
   tintColor = color;
  }
  // The accent falls back to the tint color unless the toolbar theme supplies one derived from it.
  accentColor = tintColor;
  int themeResource = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
  if (themeResource != 0)
   accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResource), tintColor);

  // The tint goes to the play, pause and stop icons and to the title and time text.
  ImageView playView = (ImageView) findViewById(R.id.play);
  if (playView != null)
   playView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
  ImageView pauseView = (ImageView) findViewById(R.id.pause);
  if (pauseView != null)
   pauseView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
  TextView titleView = (TextView) findViewById(R.id.track_title);
  if (titleView != null)
   titleView.setTextColor(tintColor);
  TextView timeView = (TextView) findViewById(R.id.time_current);
  if (timeView != null)
   timeView.setTextColor(tintColor);
  ImageView stopView = (ImageView) findViewById(R.id.stop);
  if (stopView != null)
   stopView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  broadcastManager = LocalBroadcastManager.getInstance(this);

  setActivityTitle(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);

  // Swaps the stub for the radio controls. If inflation yields nothing, the stub is hidden.
  ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
  if (controlStub != null) {
   controlStub.setLayoutResource(R.layout.radio_controls);
   // With View.NO_ID the inflated controls keep the ids from their own layout.
   controlStub.setInflatedId(View.NO_ID);
   if (controlStub.inflate() == null)
    controlStub.setVisibility(View.GONE);
  }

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

  recyclerView = (RecyclerView) findViewById(R.id.recycler);
  // Rows never change the list's own size, so RecyclerView can skip measuring it again.
  recyclerView.setHasFixedSize(true);
  layoutManager = new LinearLayoutManager(this);
  recyclerView.setLayoutManager(layoutManager);

  if (themeColor == -1)
   themeColor = ThemeHelper.getThemeId(this);

  // Becomes true when a details fetch was in progress at recreation. Together with
  // showingTrackInfo it forces a fresh playlist load.
  boolean gettingTrackInfo = false;
  if (savedInstanceState != null) {
   showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
   // The keys read here must match those written in onSaveInstanceState.
   lastBadHtml = savedInstanceState.getString("LastBad7Html");
   trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
   if (trackInfoItem != null)
    gettingTrackInfo = true;
   trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
   trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
   trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
   trackInfoYear = savedInstanceState.getString("TrackInfoYear");
   trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
   trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
   trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
   currentTitle = savedInstanceState.getString("StatusText");
   if (currentTitle != null)
    setTrackTitle(currentTitle);
   startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
   needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
   playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
  }

  final Intent intent = getIntent();
  // Auto-play is read only on a fresh start, so a rotation does not start the track again.
  if (intent != null && savedInstanceState == null) {
   autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
   intent.getBooleanExtra("fromNotification", false);
  }
  autoPlayFirst = false;

  // While the manager is already loading or expanding, no new request is sent, because its
  // broadcast will deliver the playlist. The flags are computed only on a fresh start, since
  // otherwise they were restored.
  if (Shoutcastradio_1608836645_66fe457135_PlaylistManager.isLoadingOrExpanding(this)) {
   if (savedInstanceState == null) {
    needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836645_66fe457135_track_types, R.array.Shoutcastradio_1608836645_66fe457135_track_files);
   }
   if (Shoutcastradio_1608836645_66fe457135_PlaylistManager.isExpanding(this))
    startRefreshProgress();
  } else {
   playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836645_66fe457135_track_types, R.array.Shoutcastradio_1608836645_66fe457135_track_files);

   if (playlistExpandable) {
    needRefreshAction = true;
    // The maximum age is 0 when a track info dialog was showing or being fetched, and otherwise
    // 86400000 ms, which is one day.
    loadPlaylist((showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L);
   } else {
    // A playlist that cannot be expanded is built in place from the four resource arrays and shown
    // at once.
    final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.name = "Shoutcastradio_1608836645_66fe457135/" + "radio_playlist_104";
    final Playlist.PlaylistExpander trackExpander = expander.addTracks(this, R.array.Shoutcastradio_1608836645_66fe457135_track_files, R.array.Shoutcastradio_1608836645_66fe457135_track_titles,
     R.array.Shoutcastradio_1608836645_66fe457135_track_descriptions, R.array.Shoutcastradio_1608836645_66fe457135_track_types);
    trackExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    trackExpander.shuffleMode = currentShuffleMode();
    trackExpander.repeatMode = Playlist.RepeatMode.OFF;
    trackExpander.ownerClassName = getClass().getName();
    currentPlaylist = trackExpander.build();
    refreshAdapter();
   }
  }

  // Makes the hardware volume keys change the music stream while this screen is in front.
  setVolumeControlStream(AudioManager.STREAM_MUSIC); // volume knobs adjust

  AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

  final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
  if (display != null)
   displayRotation = display.getRotation();
  applyThemeColor(-1);
 }

 @Override
 protected final void applyColors(int backgroundColor, int foregroundColor) {
  // A background of -1 means none was given, and the controls keep their color.
  if (backgroundColor != -1) {
   this.controlsBackground = backgroundColor;
   LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
   if (layout != null)
    layout.setBackgroundColor(controlsBackground);
  }
  applyThemeColor(foregroundColor);
 }

 @Override
 protected Dialog onCreateDialog(int id) {
  // Id 2 is the track info dialog and id 3 is the indeterminate progress dialog shown while
  // details load.
  Dialog dialog;
  switch (id) {
   case 2: // Track info
    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

     @Override
     public final void onClick(DialogInterface dialog, int which) {
      // Both OK and cancel clear the flag so the dialog is not shown again after recreation.
      showingTrackInfo = false;
     }

    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

     @Override
     public final void onCancel(DialogInterface dialog) {
      showingTrackInfo = false;
     }

    }).create();
    break;

   case 3: // Getting track info
    final ProgressDialog progressDialog = new ProgressDialog(this);
    dialog = progressDialog;
    progressDialog.setMessage(getString(R.string.getting_track_info));
    progressDialog.setIndeterminate(true);
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

     @Override
     public final void onCancel(DialogInterface dialog) {
      // Cancelling the progress cancels the task and clears the item, so a late result is dropped
      // by its callback.
      if (trackInfoTask != null) {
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

 @Override
 protected void onPrepareDialog(int id, Dialog dialog) {
  super.onPrepareDialog(id, dialog);
  // For dialog 2, each optional section (artist, album, year, stream status, description) is shown
  // with its heading and line only when its text is non-empty, and hidden otherwise. A missing
  // title shows track_has_no_title.
  if (id == 2) {
   if (showingTrackInfo && trackInfoView != null) {
    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
    if (textView != null)
     textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    if (trackInfoArtist != null && !trackInfoArtist.equals("")) {
     if (artistHeading != null)
      artistHeading.setVisibility(View.VISIBLE);
     if (artistLine != null)
      artistLine.setVisibility(View.VISIBLE);
     if (textView != null) {
      textView.setText(trackInfoArtist);
      textView.setVisibility(View.VISIBLE);
     }
    } else {
     if (artistHeading != null)
      artistHeading.setVisibility(View.GONE);
     if (artistLine != null)
      artistLine.setVisibility(View.GONE);
     if (textView != null)
      textView.setVisibility(View.GONE);
    }
    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    final View albumLine = trackInfoView.findViewById(R.id.album_line);
    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
    if (trackInfoAlbum != null && !trackInfoAlbum.equals("")) {
     if (albumHeading != null)
      albumHeading.setVisibility(View.VISIBLE);
     if (albumLine != null)
      albumLine.setVisibility(View.VISIBLE);
     if (textView != null) {
      textView.setText(trackInfoAlbum);
      textView.setVisibility(View.VISIBLE);
     }
    } else {
     if (albumHeading != null)
      albumHeading.setVisibility(View.GONE);
     if (albumLine != null)
      albumLine.setVisibility(View.GONE);
     if (textView != null)
      textView.setVisibility(View.GONE);
    }
    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    final View yearLine = trackInfoView.findViewById(R.id.year_line);
    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
    if (trackInfoYear != null && !trackInfoYear.equals("")) {
     if (yearHeading != null)
      yearHeading.setVisibility(View.VISIBLE);
     if (yearLine != null)
      yearLine.setVisibility(View.VISIBLE);
     if (textView != null) {
      textView.setText(trackInfoYear);
      textView.setVisibility(View.VISIBLE);
     }
    } else {
     if (yearHeading != null)
      yearHeading.setVisibility(View.GONE);
     if (yearLine != null)
      yearLine.setVisibility(View.GONE);
     if (textView != null)
      textView.setVisibility(View.GONE);
    }
    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    if (trackInfoShoutcast != null && !trackInfoShoutcast.equals("")) {
     if (shoutcastHeading != null)
      shoutcastHeading.setVisibility(View.VISIBLE);
     if (shoutcastLine != null)
      shoutcastLine.setVisibility(View.VISIBLE);
     if (textView != null) {
      textView.setText(trackInfoShoutcast);
      textView.setVisibility(View.VISIBLE);
     }
    } else {
     if (shoutcastHeading != null)
      shoutcastHeading.setVisibility(View.GONE);
     if (shoutcastLine != null)
      shoutcastLine.setVisibility(View.GONE);
     if (textView != null)
      textView.setVisibility(View.GONE);
    }
    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
    if (trackInfoDescription != null && !trackInfoDescription.equals("")) {
     if (descriptionHeading != null)
      descriptionHeading.setVisibility(View.VISIBLE);
     if (descriptionLine != null)
      descriptionLine.setVisibility(View.VISIBLE);
     if (textView != null) {
      textView.setText(trackInfoDescription);
      textView.setVisibility(View.VISIBLE);
      final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
       // Posted so the scroll happens after layout, when the description has its height.
       scrollView.post(new Runnable() {

        @Override
        public void run() {
         scrollView.scrollTo(0, trackInfoScrollY);
        }
       });
      }
     }
    } else {
     if (descriptionHeading != null)
      descriptionHeading.setVisibility(View.GONE);
     if (descriptionLine != null)
      descriptionLine.setVisibility(View.GONE);
     if (textView != null)
      textView.setVisibility(View.GONE);
    }
   }
  } else if (id == 3) { // Getting track info
   final AudioItem selectedItem = trackInfoItem;
   if (selectedItem != null) {
    if (selectedItem.type.isLive()) {
     if (isNotLastBad(selectedItem.uri)) {
      trackInfoItem = selectedItem;
      final StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {

       @Override
       public void onError(String uri, int code) {
        // The task follows an error with onResult(ShoutcastInfo.empty()). An unreachable server
        // (-1) or a bad status page (-3) is not asked again for this uri.
        if (code == -3 || code == -1) {
         lastBadHtml = uri;
        }
       }

       @Override
       public void onResult(ShoutcastInfo shoutcastInfo) {
        // The task callbacks below drop their result when the task was cancelled or when a
        // different track was asked for meanwhile. Either way the progress dialog is closed on the
        // main thread. A cancelled task is no longer held in trackInfoTask.
        if (trackInfoTask == null || trackInfoTask.isCancelled()) {
         trackInfoTask = null;
         if (handler != null) {
          handler.post(new Runnable() {

           @Override
           public void run() {
            removeDialog(3);
           }
          });
         }
        } else if (trackInfoItem == null || !trackInfoItem.isSameAs(selectedItem)) {
         if (handler != null) {
          trackInfoTask = null;
          handler.post(new Runnable() {

           @Override
           public void run() {
            removeDialog(3);
           }
          });
         }
        } else if (handler != null) {
         trackInfoItem = null;
         showTrackInfo(selectedItem, shoutcastInfo);
        }
       }
      };
      final StreamInfoTask task = new StreamInfoTask(listener);
      trackInfoTask = task;
      task.execute(new String[]{selectedItem.uri});
      return;
     }
     // The URI failed before, so the dialog opens at once without stream details.
     showTrackInfo(selectedItem, ShoutcastInfo.empty());
     return;
    }
    trackInfoItem = selectedItem;
    final TrackInfoCallback remoteListener = new TrackInfoCallback() {

     @Override
     public void onTrackInfo(TrackInfo audioFile) {
      // Uses the same stale checks as the stream listener, applied to the tag result.
      if (trackInfoTask == null || trackInfoTask.isCancelled()) {
       trackInfoTask = null;
       if (handler != null) {
        handler.post(new Runnable() {

         @Override
         public void run() {
          removeDialog(3);
         }
        });
       }
      } else if (trackInfoItem == null || !trackInfoItem.isSameAs(selectedItem)) {
       if (handler != null) {
        trackInfoTask = null;
        handler.post(new Runnable() {

         @Override
         public void run() {
          removeDialog(3);
         }
        });
       }
      } else if (handler != null) {
       // Tag results have no stream status, so that section is hidden. A null result hides artist,
       // album and year.
       trackInfoTitle = selectedItem.title;
       trackInfoItem = null;
       trackInfoShoutcast = null;
       if (audioFile != null) {
        trackInfoArtist = audioFile.artist;
        trackInfoAlbum = audioFile.album;
        final String year = audioFile.year;
        // An empty year is treated as unknown and stored as null, which hides the year section.
        trackInfoYear = year.length() != 0 ? year : null;
       } else {
        trackInfoArtist = null;
        trackInfoAlbum = null;
        trackInfoYear = null;
       }
       trackInfoDescription = selectedItem.description;
       trackInfoScrollY = 0;
       // Swapping dialogs is posted to the UI thread because the callback may run elsewhere.
       handler.post(new Runnable() {

        @Override
        public void run() {
         removeDialog(3);
         showingTrackInfo = true;
         showDialog(2);
        }
       });
      }
     }
    };
    if (selectedItem.isAsset()) {
     final AssetInfoTask assetTask = new AssetInfoTask(remoteListener);
     trackInfoTask = assetTask;
     try {
      final String uri = selectedItem.uri;
      final String folder = currentPlaylist != null ? currentPlaylist.folder : null;
      // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; without a folder the uri is
      // used as it is.
      final String fullPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
      assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
      return;
     } catch (IOException e) {
      e.printStackTrace();
      trackInfoTask = null;
      trackInfoItem = null;
      if (handler != null) {
       handler.post(new Runnable() {

        @Override
        public void run() {
         removeDialog(3);
         showTrackInfo(selectedItem, ShoutcastInfo.empty());
        }
       });
      }
      return;
     }
    }
    final RemoteInfoTask remoteTask = new RemoteInfoTask(remoteListener);
    trackInfoTask = remoteTask;
    remoteTask.execute(new String[]{selectedItem.uri});
    return;
   }
   // There is no item to fetch, so only the progress dialog is closed.
   if (handler != null)
    handler.post(new Runnable() {

     @Override
     public void run() {
      removeDialog(3);
     }
    });
  }
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  final MenuInflater menuInflater = getMenuInflater();
  menuInflater.inflate(R.menu.radio_list_options_menu, menu);
  // Share is pinned to the action bar with its own icon, or removed from the menu.
  if (showShareAction) {
   MenuItem shareItem = menu.findItem(R.id.share);
   if (shareItem != null) {
    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    if (shareItem != null) {
     shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
     shareItem.setIcon(R.drawable.ic_share_black_24dp);
    }
   }
  } else
   menu.removeItem(R.id.share);
  // The refresh item is kept only for expandable playlists, and pending progress is replayed now
  // that the item exists.
  if (needRefreshAction) {
   refreshItem = menu.findItem(R.id.refresh);
   if (startProgressWhenReady) {
    startRefreshProgress();
   }
  } else {
   refreshItem = null;
   menu.removeItem(R.id.refresh);
  }
  // The superclass finishes building the menu from the inflater.
  return super.createOptionsMenu(menuInflater, menu);
 }

 @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
  return super.onPrepareOptionsMenu(menu);
 }

 @Override
 public void onDestroy() {
  // Cancels any details fetch so its callback finds no task and only closes the progress dialog.
  if (trackInfoTask != null) {
   trackInfoTask.cancel(true);
   trackInfoTask = null;
  }
  trackInfoItem = null;
  audioService = null;
  super.onDestroy();
 }

 @Override
 public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  // Saved only while a fetch is running; onCreate uses its presence to reload fresh.
  if (trackInfoItem != null)
   outState.putParcelable("GettingTrackInfo", trackInfoItem);
  outState.putString("LastBad7Html", lastBadHtml);
  outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
  // The scroll position is captured only when the info dialog is up.
  if (showingTrackInfo && trackInfoView != null) {
   final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
  outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
  outState.putBoolean("NeedRefreshAction", needRefreshAction);
  outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
  outState.putString("StatusText", currentTitle);
 }

 @Override
 protected void onUserLeaveHint() {
 }

 @Override
 public void onStart() {
  super.onStart();
  // Reads the player type from PodcastPreferences each time the activity starts.
  playerType = PodcastPreferences.getPlayerType(this);
  // Binding with auto-create starts the audio service if needed. The START intent carries player
  // type 3, which matches the intents sent elsewhere.
  if (!serviceBound && !bindRequested) {
   bindRequested = true;
   Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
   intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
   bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
  }
  // The cache service is bound beside the audio service; its connection syncs the list.
  if (!cacheBound) {
   // bindService's return value becomes the flag, so a failed bind is retried on the next onStart.
   cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
  }
  // Each receiver is registered only while its field is null, so repeated onStart calls do not
  // register twice. onStop unregisters them and clears the fields.
  if (audioReceiver == null) {
   final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
   intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
   audioReceiver = new AudioServiceReceiver();
   if (audioReceiver != null)
    broadcastManager.registerReceiver(audioReceiver, intentFilter);
  }
  if (ringtoneReceiver == null) {
   final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
   intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
   ringtoneReceiver = new SetRingtoneReceiver();
   if (ringtoneReceiver != null)
    broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
  }
  if (playlistReceiver == null) {
   final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_LOADED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_SAVED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
   intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.ERROR");
   intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
   playlistReceiver = new PlaylistManagerReceiver();
   if (playlistReceiver != null)
    broadcastManager.registerReceiver(playlistReceiver, intentFilter);
  }

  // Refreshes from an existing service; before the connection this does nothing and
  // onServiceConnected repeats it.
  updatePlaybackUi();
 }

 @Override
 public void onResume() {
  super.onResume();
 }

 @Override
 public void onPause() {
  super.onPause();
  // Saves the list position on every pause; onCreate's path through refreshAdapter reads it back.
  saveScroll();
  retainingInstance = false;
 }

 @Override
 protected void onRestart() {
  super.onRestart();
  // After a restart, an expandable playlist follows the manager's last status: EXPANDED runs the
  // expansion again, and SAVED reloads the file if it is at most one day old.
  if (playlistExpandable) {
   AdManager.refresh();
   final PlaylistStatus playlistStatus = Shoutcastradio_1608836645_66fe457135_PlaylistManager.readStatus(this);
   if (playlistStatus == PlaylistStatus.EXPANDED) {
    expandPlaylist();
   } else if (playlistStatus == PlaylistStatus.SAVED) {
    loadPlaylist(86400000L);
   }
  }
 }

 @Override
 public void onStop() {
  super.onStop();

  // Saves the playlist unless the manager is already saving or expanding it.
  if (playlistExpandable && !Shoutcastradio_1608836645_66fe457135_PlaylistManager.isSavingOrExpanding(Shoutcastradio_1608836645_66fe457135.this))
   savePlaylist();

  if (cacheSyncTask != null) {
   cacheSyncTask.cancel(true);
   cacheSyncTask = null;
  }
  // Unbinds whether the connection completed or was only requested.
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
  // The blink, the updater and the cached title view and seek bar are dropped. The next start
  // looks them up again.
  stopTimeBlinking();
  if (timeCurrentView != null)
   timeCurrentView.removeCallbacks(progressUpdater);
  trackTitleView = null;
  seekBar = null;
  stopRefreshProgress();
 }

 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
 }

 @Override
 public Object onRetainCustomNonConfigurationInstance() {
  retainingInstance = true;
  return super.onRetainCustomNonConfigurationInstance();
 }

 @Override
 public final void onTrackClick(int position) {
  // Negative positions, such as NO_POSITION, are ignored.
  if (position < 0)
   return;
  playTrack(position);
  eventName();
  getString(R.string.Shoutcastradio_1608836645_66fe457135_activity_title);
 }

 private void playTrack(int index) {
  // The index is set on the playlist first so that the service picks it up. The item is read
  // through the adapter, so nothing plays before an adapter exists.
  if (currentPlaylist != null)
   currentPlaylist.setCurrentIndex(index);

  final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
  AudioItem selectedItem = playlistAdapter != null ? playlistAdapter.getItem(index) : null;

  if (selectedItem != null && audioService != null) {
   audioService.setPlaylist(currentPlaylist);
   audioService.playerType = 3;
   audioService.setAutoPlay(false);
   final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
   intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
   startService(intent);
   // Clearing the cached view makes updatePlaybackUi read the new title from the service.
   trackTitleView = null;
   // If the service is not bound yet, the same PLAY intent is used to bind it.
   if (!serviceBound) {
    bindRequested = true;
    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
   } else
    updatePlaybackUi();
  }
 }

 @Override
 public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
  // Group ids must match the cases in onContextItemSelected, and each item id is the track
  // position. Track info is offered only when the item exists.
  if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
   AudioItem selectedItem = currentPlaylist.getItem(position);
   if (selectedItem != null) {
    menu.setHeaderTitle(selectedItem.title);
    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
   } else
    menu.setHeaderTitle(R.string.audio_context_menu_title);
   // The ringtone entry is offered only on devices with telephony.
   if (ringtoneEnabled && isPhoneDevice()) {
    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
   }
   if (notificationEnabled) {
    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
   }
   if (alarmEnabled) {
    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
   }
   if (shareEnabled) {
    menu.add(4, position, 0, R.string.audio_context_menu_share);
   }
  }
 }

 public class SetRingtoneReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
   final String action = intent.getAction();
   if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
   } else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
   }
  }
 }

 public class AudioCacheServiceReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
 }

 public class PlaylistManagerReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
   final String action = intent.getAction();
   // newQueue is computed against the old playlist: it is true when the service has no playlist or
   // still holds the one being replaced. It decides whether the service adopts the new one.
   if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    final boolean newQueue = audioService != null
      && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(currentPlaylist));

    // A loaded playlist always starts with repeat OFF but keeps the current shuffle mode.
    final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
    final Playlist newPlaylist = Shoutcastradio_1608836645_66fe457135_PlaylistManager.getCurrentPlaylist();
    if (newPlaylist != null) {
     currentPlaylist = newPlaylist;
     currentPlaylist.repeatMode = repeatMode;
     currentPlaylist.shuffleMode = shuffleMode;
     updateAudioPlaylistTarget(currentPlaylist);
     refreshAdapter();
     // Saves right away so the file reflects the modes just applied.
     savePlaylist();
     if (newQueue) {
      audioService.setPlaylist(currentPlaylist);
      audioService.playerType = 3;
     }

     updatePlaybackUi();
     if (audioService != null && isPlayingThisPlaylist()
       && audioService.getState() == AudioService.PlaybackState.Paused) {
      startTimeBlinking();
     }
    }
   } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    // No usable saved file was found, so the playlist is rebuilt from the resources.
    expandPlaylist();
   } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    // Expansion follows the same steps as loading but does not save here, because the expander
    // already saves after expanding.
    final boolean newQueue = audioService != null
      && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(currentPlaylist));

    final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
    final Playlist newPlaylist = Shoutcastradio_1608836645_66fe457135_PlaylistManager.getCurrentPlaylist();
    if (newPlaylist != null) {
     currentPlaylist = newPlaylist;
     currentPlaylist.repeatMode = repeatMode;
     currentPlaylist.shuffleMode = shuffleMode;
     updateAudioPlaylistTarget(currentPlaylist);
     refreshAdapter();
     if (newQueue) {
      audioService.setPlaylist(currentPlaylist);
      audioService.playerType = 3;
     }
    }
    stopRefreshProgress();
   } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager.broadcast.ERROR".equals(action)) {
    final String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
    if (statusName != null) {
     // The status name is converted with valueOf; only ERROR_EXPANDING needs action, which is
     // ending the refresh progress.
     final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

 // Hands the playlist to the audio service, keeping the playing track selected
 private void updateAudioPlaylistTarget(Playlist playlist) {
  // When the service holds a different but matching playlist, the track it is playing is selected
  // in the new playlist. The lookup is by item first, then by URI. Example: the service plays the
  // item at index 4 of the old copy, and that item sits at index 2 in the new copy, so 2 is
  // selected. A non-matching service playlist causes an early return and keeps its own queue.
  if (audioService != null && playlist != null) {
   final Playlist servicePlaylist = audioService.getPlaylist();
   if (servicePlaylist != null) {
    Playlist.prepare();
    if (!servicePlaylist.isEqualTo(currentPlaylist)) {
     if (!servicePlaylist.matches(playlist))
      return;
     int index = servicePlaylist.getCurrentIndex();
     if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
      final AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null) {
       index = playlist.indexOf(currentItem);
       if (index == -1)
        index = playlist.indexOfUri(currentItem.uri);
      } else {
       index = -1;
      }
     }
     if (playlist.isValidIndex(index))
      playlist.setCurrentIndex(index);
    }
    // Copies the service's playback state so the rows show the right state.
    playlist.playbackState = audioService.getState();
   }
   audioService.setPlaylist(playlist);
   audioService.playerType = 3;
  }
 }

 private void setTrackTitle(String trackTitle) {
  // Remembered so that the title can be saved and restored across recreation.
  currentTitle = trackTitle;
  if (trackTitleView == null)
   trackTitleView = (TextView) findViewById(R.id.track_title);
  if (trackTitleView != null)
   trackTitleView.setText(trackTitle);
 }

 private void setTimeText(String time) {
  // Each view is looked up lazily and cached; onStop clears some of them.
  if (timeCurrentView == null)
   timeCurrentView = (TextView) findViewById(R.id.time_current);
  if (timeCurrentView != null)
   timeCurrentView.setText(time);
 }

 private void resetProgress() {
  if (seekBar == null)
   seekBar = (SeekBar) findViewById(R.id.seekbar);
  if (seekBar != null)
   seekBar.setProgress(0);
  setTimeText("0:00");
 }

 private void startTimeBlinking() {
  if (blinkTimer != null)
   blinkTimer.start();
 }

 private void stopTimeBlinking() {
  // Stops only when the time view exists, then leaves it visible.
  if (blinkTimer != null && timeCurrentView != null) {
   blinkTimer.stop();
   timeCurrentView.setVisibility(View.VISIBLE);
  }
 }

 private void startRefreshProgress() {
  // If the refresh item already exists, its action view expands now. Otherwise the request is
  // remembered for onCreateOptionsMenu.
  boolean canShowProgress = true;
  if (refreshItem != null) {
   canShowProgress = false;
   android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
  }
  startProgressWhenReady = canShowProgress;
 }

 private void stopRefreshProgress() {
  if (refreshItem != null) {
   // Collapses the refresh action view and drops any remembered request.
   android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
  }
  startProgressWhenReady = false;
 }

 // Synchronizes the cache item states with the playlist in the background
 final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {

  /**
   * Set by syncCache before execute; the task reads the activity's playlist, services and recycler
   * through it.
   */
  Shoutcastradio_1608836645_66fe457135 activity;

  @Override
  protected final Boolean doInBackground(Object... args) {
   boolean changed = false;
   Playlist playlist = activity.currentPlaylist;
   AudioService audioService = activity.audioService;
   if (playlist != null && activity.cacheService != null) {
    boolean isSdcardMounted = CachePreferences.isCacheEnabled();
    boolean continueDownloads = CachePreferences.isAutoDownloadEnabled();
    if (audioService != null) {
     final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
     // With a different playlist in the service, the current-item checks use an empty item.
     final AudioItem nowPlaying = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
     final int trackCount = playlist.size();
     for (int i = 0; i < trackCount; i++) {
      if (isCancelled())
       break;
      final AudioItem item = playlist.getItem(i);
      if (item != null) {
       final String uri = item.uri;
       final boolean isCurrentItem = item.isSameAs(nowPlaying);
       if (activity.cacheService.isDownloaded(uri)) {
        final CacheItem cacheItem = activity.cacheService.getItem(uri);
        if (cacheItem.pinned) {
         boolean available = isSdcardMounted && activity.isCachedFileAvailable(cacheItem.fileName);
         if (!available) {
          activity.cacheService.setItemFlag(uri, false);
          changed = true;
         }
        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
         final boolean available = isSdcardMounted && activity.isCachedFileAvailable(cacheItem.fileName);
         if (available)
          activity.cacheService.setItemFlag(uri, true);
         else
          activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
         changed = true;
        }

        final CacheItem.CacheState state = cacheItem.state;
        if (continueDownloads && state == CacheItem.CacheState.QUEUED) {
         if (item.isDownloadable() && !item.type.isLive())
          activity.cacheService.download(item.uri);
        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrentItem)) {
         activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
         changed = true;
        }
       }
       if (samePlaylist && isCurrentItem) {
        if (audioService.isPlaying()) {
         if (audioService.isStreaming())
          activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
         else
          activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
         changed = true;
        } else if (audioService.isPaused()) {
         activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
         changed = true;
        }
       }
      }
     }
    } else {
     final int trackCount = playlist.size();
     for (int i = 0; i < trackCount; i++) {
      if (isCancelled())
       break;
      final AudioItem item = playlist.getItem(i);
      if (item != null) {
       final String uri = item.uri;
       if (activity.cacheService.isDownloaded(uri)) {
        final CacheItem cacheItem = activity.cacheService.getItem(uri);
        if (cacheItem.pinned) {
         boolean available = isSdcardMounted && activity.isCachedFileAvailable(cacheItem.fileName);
         if (available)
          continue;
         activity.cacheService.setItemFlag(uri, false);
        } else {
         if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
          continue;
         final boolean available = isSdcardMounted && activity.isCachedFileAvailable(cacheItem.fileName);
         if (available)
          activity.cacheService.setItemFlag(uri, true);
         else
          activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
        }
        changed = true;
       }
      }
     }
    }
   } else if (activity.currentPlaylist != null) {
    AudioCacheService service = activity.cacheService;
   }
   return changed;
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Boolean changed) {
   // Rows are redrawn only when the task finished uncancelled and changed some state.
   if (!isCancelled() && changed && activity.recyclerView != null) {
    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
    if (adapter != null)
     adapter.notifyDataSetChanged();
   }
  }
 }

 public class AudioServiceReceiver extends BroadcastReceiver {

  /**
   * Handles events received from the service.
   * @param context The application context
   * @param intent  AudioService broadcast event
   */
  @Override
  public void onReceive(Context context, Intent intent) {
   final String action = intent.getAction();
   // Broadcasts are ignored while the service plays some other playlist.
   if (!isPlayingThisPlaylist())
    return;
   if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
    final String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
    intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
    switch (AudioService.PlaybackState.valueOf(stateName)) {
     // Preparing shows the new title and the pause button and resets the time to "0:00".
     case Preparing:
      if (audioService != null)
       setTrackTitle(audioService.getNowPlayingText());
      updateControls(true);
      stopTimeBlinking();
      if (seekBar != null) {
       seekBar.setProgress(0);
      }
      setTimeText("0:00");
      break;

     case Stopped:
      resetProgress();
      updateControls(false);
      stopTimeBlinking();
      // When stopped, a real title is blanked, while the no_track text stays.
      if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track)))
       setTrackTitle("");
      break;

     case Playing:
      updatePlaybackUi();
      updateControls(true);
      stopTimeBlinking();
      break;

     case Paused:
      updateControls(false);
      startTimeBlinking();
      break;

     default:
      break;
    }
    // Rows are redrawn on every state change so that each row's state icon stays current.
    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
    if (adapter != null)
     adapter.notifyDataSetChanged();
   } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
    // Each position broadcast updates the seek bar when one is present and always updates the
    // time.
    if (seekBar != null) {
     final int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
     seekBar.setProgress(position);
     setTimeText(TimeFormatter.format(position));
    } else {
     final int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
     setTimeText(TimeFormatter.format(position));
    }
   } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
    // An empty text shows no_track. A real text that arrives while stopped, over a real title,
    // blanks the title instead.
    if (title == null || title.length() == 0)
     title = getString(R.string.no_track);
    else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && currentTitle != null && !currentTitle.equals(getString(R.string.no_track)))
     title = "";
    setTrackTitle(title);
   } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
   } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
    // A service error message replaces the track title.
    String errorString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
    if (errorString != null)
     setTrackTitle(errorString);
   }
  }
 }

 private void showToast(String toastText) {
  if (toastText != null && toastText.length() > 0) {
   // One Toast is reused, so quick taps replace its text instead of queuing new toasts.
   if (toast == null)
    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
   if (toast != null) {
    toast.setText(toastText);
    toast.show();
   }
  }
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  // Code 50 comes back from requestWriteSettings. If writing is now allowed the pending ringtone
  // request resumes; otherwise it is dropped.
  if (requestCode == 50) {
   if (canWriteSettings()) {
    if (pendingType != -1 && pendingTrack != -1)
     requestRingtone(pendingType, pendingTrack);
   } else {
    pendingType = -1;
    pendingTrack = -1;
   }
  }

  super.onActivityResult(requestCode, resultCode, data);
 }

 private void requestWriteSettings(int type, final int trackIndex) {
  this.pendingType = type;
  this.pendingTrack = trackIndex;
  // Stores the request, then asks for confirmation. OK opens the system write-settings page for
  // this package, and any other answer or a cancel clears the pending request.
  showConfirm(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

   @Override
   public void onClick(DialogInterface dialog, int which) {
    switch (which) {
     case DialogInterface.BUTTON_POSITIVE:
      final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
      intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
      startActivityForResult(intent, 50);
      break;

     case DialogInterface.BUTTON_NEGATIVE:
     default:
      pendingType = -1;
      pendingTrack = -1;
      break;
    }
   }
  }, new DialogInterface.OnCancelListener() {

   @Override
   public void onCancel(DialogInterface dialog) {
    pendingType = -1;
    pendingTrack = -1;
   }
  });
 }

 private void requestRingtone(int type, int trackIndex) {
  pendingType = type;
  pendingTrack = trackIndex;

  // Setting a sound needs external storage write permission. The type is the permission request
  // code, so onRequestPermissionsResult maps codes 1 to 3 back to sound types. The rationale
  // dialog uses pendingType for the same reason.
  int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
   if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    showConfirm(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

     @Override
     public void onClick(DialogInterface dialog, int which) {
      switch (which) {
       case DialogInterface.BUTTON_POSITIVE:
        ActivityCompat.requestPermissions(Shoutcastradio_1608836645_66fe457135.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
        break;

       case DialogInterface.BUTTON_NEGATIVE:
       default:
        pendingType = -1;
        pendingTrack = -1;
        break;
      }
     }
    }, new DialogInterface.OnCancelListener() {

     @Override
     public void onCancel(DialogInterface dialog) {
      pendingType = -1;
      pendingTrack = -1;
     }
    });
   } else {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
   }
  } else {
   // With permission granted, the sound is set at once and the pending request is cleared.
   switch (type) {
    case 1: // Ringtone
     setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
     break;

    case 2: // Notification sound
     setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
     break;

    case 3: // Alarm sound
     setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
     break;

    default:
     break;
   }
   pendingType = -1;
   this.pendingTrack = -1;
  }
 }

 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  // The pending request is cleared after any result, whether granted or not.
  switch (requestCode) {
   case 1: // Ringtone
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
     setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
    }
    break;

   case 2: // Notification sound
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
     setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
    }
    break;

   case 3: // Alarm sound
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
     setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
    }
    break;

   default:
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    break;
  }
  pendingType = -1;
  this.pendingTrack = -1;
 }

 private void setAsSound(int trackIndex, int ringtoneType) {
  // The checks run in order: storage mounted, playlist present, valid item, not a live stream, and
  // for ringtones a phone device. Each failure shows a toast and stops. SetRingtoneService
  // receives the item, the playlist folder and the type.
  if (!isExternalStorageMounted()) {
   Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundName(ringtoneType)), Toast.LENGTH_LONG).show();
   return;
  }
  if (currentPlaylist == null) {
   Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
   return;
  }
  AudioItem selectedItem = currentPlaylist.isValidIndex(trackIndex) ? currentPlaylist.getItem(trackIndex) : null;

  if (selectedItem == null) {
   Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
   return;
  }
  if (selectedItem.type.isLive()) {
   Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundName(ringtoneType)), Toast.LENGTH_LONG).show();
   return;
  }
  if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
   Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
   return;
  }
  final Intent intent = new Intent(this, SetRingtoneService.class);
  intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", (Parcelable) selectedItem);
  intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
  intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
  startService(intent);
 }

 /**
  * Maps the three RingtoneManager types to their display names; any other type throws
  * IllegalArgumentException.
  */
 private String getSoundName(final int ringtoneType) {
  String name = null;
  switch (ringtoneType) {
   case RingtoneManager.TYPE_RINGTONE:
    name = getString(R.string.ringtone);
    break;

   case RingtoneManager.TYPE_NOTIFICATION:
    name = getString(R.string.notification_sound);
    break;

   case RingtoneManager.TYPE_ALARM:
    name = getString(R.string.alarm_sound);
    break;

   default:
    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
  }
  return name;
 }

 static private boolean isExternalStorageMounted() {
  String storageState = Environment.getExternalStorageState();
  // Only the MEDIA_MOUNTED state counts; read-only media does not.
  return Environment.MEDIA_MOUNTED.equals(storageState);
 }

 private boolean canWriteSettings() {
  // Writing system settings needs a separate user grant only from Android M on; before that it
  // returns true.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
   return Settings.System.canWrite(this);
  }
  return true;
 }

 private boolean isPhoneDevice() {
  TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
  // A missing TelephonyManager also counts as a phone; only PHONE_TYPE_NONE rules it out.
  return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
 }

 @Override
 public void onBackPressed() {
  super.onBackPressed();
 }
}
