/*
 * Runs a radio playlist screen: it lists tracks in a RecyclerView, drives playback through a bound
 * AudioService, and drives downloads through a bound AudioCacheService. Both services are bound in
 * onStart and unbound in onStop. The playlist is either built at once from packaged resource
 * arrays or requested from the PlaylistManager service, which answers with local broadcasts and
 * hands the playlist over through its static shared-playlist slot. Service state comes back
 * through AudioServiceReceiver broadcasts and the once-a-second progressUpdater, which refresh the
 * title, time text, seek bar and play/pause buttons. Track context menus start track-info tasks
 * that feed a dialog, and also sharing, downloads, and sound settings that pass through permission
 * prompts. CacheSyncTask reconciles the cache flags of every row in the background.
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
 * The activity is its own click listener for the control buttons, and also its own track-click and
 * track-menu listener; refreshList passes `this` for all three roles when it creates the
 * PlaylistAdapter.
 */
public class Shoutcastradio_1608836610_c04493c8d2 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
   private static boolean enabled = true;

   /**
    * Static, so every instance of this activity shares one checker; checkAccess asks it with the
    * key "none".
    */
   private static AndromoActivity.AccessChecker adManager = new AndromoActivity.AccessChecker();

   // Request code of the write settings screen
   private static final int REQUEST_WRITE_SETTINGS = 50;
   // Player type used for all playback
   private static final int PLAYER_TYPE_STREAM = 3;
   // Value meaning that no color was given
   private static final int NO_COLOR = -1;

   // Recycler view
   protected RecyclerView recyclerView;
   /**
    * Kept so saveListPosition can read the first fully visible row and restoreListPosition can
    * scroll back to it. Both use the "listIndex" entry in this activity's own preferences.
    */
   protected LinearLayoutManager layoutManager;
   // Music controls colour
   private int musicControlsColor;
   // Audio services
   private AudioService audioService;
   /**
    * Registered in onStart only when this is null, then unregistered and set back to null in
    * onStop, so at most one registration exists at a time.
    */
   private AudioServiceReceiver audioServiceReceiver;
   /**
    * Set in onServiceConnected and cleared on disconnect or in onStop. The audioService reference
    * itself survives until onDestroy.
    */
   private boolean audioServiceBound;
   // Audio cache service
   private AudioCacheService audioCacheService;
   /**
    * Assigned from bindService's return value in onStart, so it becomes true once the bind request
    * is accepted, before onServiceConnected runs.
    */
   private boolean cacheServiceBound;
   // Ringtone receiver
   private SetRingtoneReceiver setRingtoneReceiver;
   // Playlist receiver
   private PlaylistManagerReceiver PlaylistManagerReceiver;
   // Broadcast manager
   private LocalBroadcastManager broadcastManager;
   // Cache session, cleared when the cache service disconnects
   private CacheSession cacheLoader;
   // Task that syncs the cache status with the playlist
   private CacheSyncTask cacheTask;

   // Seekbar
   private SeekBar seekBar;
   // Current track time text
   private TextView timeCurrentView;
   // Scrolling track title text
   private TextView trackTitleView;
   // Current track text
   private String currentTrackText;
   // Play button
   private ImageButton playButton;
   // Pause button
   private ImageButton pauseButton;

   /**
    * Set before each bindService call, in onStart and in playTrack, and cleared only in onStop
    * together with audioServiceBound; onStop unbinds when either flag is set.
    */
   private boolean bindInProgress;

   /**
    * Carries a sound-setting request across the permission dialog, the write-settings screen and
    * onRequestPermissionsResult; -1 means no request is pending. onActivityResult resumes a
    * request only when both values differ from -1.
    */
   private int pendingRequestCode = -1;
   /**
    * Index of the playlist track waiting to become a ringtone, notification or alarm sound, or -1
    * when none.
    */
   private int pendingTrackIndex = -1;


   // Audio preference
   private PlayerType playbackPreference = PlayerType.STREAM;


   // Refresh menu item
   private MenuItem refreshMenuItem;
   // Whether to start showing progress when refresh action is ready
   private boolean progressWhenReady;
   // Whether playlist is refreshable
   private boolean needRefreshAction;
   // Whether saved playlist can expire
   private boolean playlistExpandable;
   // Whether to start playing first item in playlist after loading
   private boolean autoPlayFirst;

   // Playlist
   private Playlist playlist;

   // Toast reused for status messages
   private Toast toast = null;

   /**
    * Both colors are overwritten by applyThemeColor, which onCreate calls. primaryColor then tints
    * the control icons and the title and time text.
    */
   private int primaryColor = 0xDFFFFFFF;
   private int accentColor = 0xDFFFFFFF;

   // Enable set ringtone menu items
   private boolean ringtoneMenuEnabled = false;
   // Enable set notification sound menu items
   private boolean notificationMenuEnabled = false;
   // Enable set alarm sound menu items
   private boolean alarmMenuEnabled = false;
   // Enable share menu item
   private boolean shareMenuEnabled = true;
   // Enable share options menu item
   private boolean shareActionEnabled = true;

   // Index of track to autoplay (from notification), -1 if none
   private int autoPlayTrackIndex = -1;


   // Refresh the seekbar
   private Runnable progressUpdater = new Runnable() {
      // Reads the service position and shows it on the seek bar and the time text, then reposts
      // itself every 1000 ms while the service reports isPlaying. Once playback pauses or stops
      // the chain ends, and refreshPlaybackUi must restart it. The repost goes through the seek
      // bar when one exists, otherwise through the time view.
      @Override
      public final void run() {
         // If audio service is present
         if (audioService != null) {
            // If seek bar is present
            if (seekBar != null) {
               // getPosition returns -1 when there is no position. That case shows "0:00" instead
               // of a formatted time, while the raw -1 is still passed to the seek bar.
               int currentPosition = audioService.getPosition();

               // If have position
               if (currentPosition != -1) {
                  seekBar.setProgress(currentPosition);
                  setTimeText(TimeFormatter.format(currentPosition));
               } else {
                  seekBar.setProgress(currentPosition);
                  setTimeText("0:00");
               }
               // If playing, post the runnable again to keep updating
               if (audioService.isPlaying()) {
                  // A single delayed post per run keeps exactly one pending update while playing;
                  // refreshPlaybackUi removes any pending copy before it posts a new one.
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
               return;
            }
            // Otherwise no seek bar
            int currentPosition = audioService.getPosition();

            if (currentPosition != -1) {
               setTimeText(TimeFormatter.format(currentPosition));
            } else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
               timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
         }
      }
   };


   /**
    * Acts only when the service's playlist matches this one, so another screen's playback never
    * changes these controls. The title is read only when trackTitleView is null, which playTrack
    * and onStop use as the marker for a title refresh. The button state is updated last, from
    * isPlaying.
    */
   private void refreshPlaybackUi() {
      // If audio service is present and playing this content
      if (audioService != null && isPlaylistPlaying()) {
         // If have content
         if (audioService.hasTrack()) {
            // If track title is not present
            if (trackTitleView == null) {
               // setTrackTitle looks the view up again and stores the text in currentTrackText, so
               // the saved instance state keeps it.
               setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();

            // Set time text
            setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // If still playing and time view is present, keep it updated
            if (audioService.isPlaying() && timeCurrentView != null) {
               // Removing before posting keeps a single update chain. Without it, each call would
               // add another runnable, and the time would be refreshed several times per second.
               timeCurrentView.removeCallbacks(progressUpdater);
               timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
         } else {
            setTimeText("0:00");
         }

         // Refresh ui buttons
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }


   // Implement service connection
   private ServiceConnection audioConnection = new ServiceConnection() {
      // Runs each time the bind completes. It refreshes the controls, starts blinking when
      // playback of this playlist is paused, and then settles which playlist instance the service
      // and the activity share. Any autoplay request from the start intent is performed once here,
      // or later in refreshList when the playlist arrives after the service.
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         // The binder must be a ServiceBinder, because any other binder type fails this cast.
         audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
         // Set flag
         audioServiceBound = true;
         refreshPlaybackUi();
         // If paused, start blinking
         if (audioService != null && isPlaylistPlaying()
               && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
         }
         // Three cases follow. If the service has no playlist or an empty one, it receives this
         // one. If its playlist matches this one, the activity adopts the service's instance so
         // that both work on the same object. If the service holds a different playlist, it is
         // left untouched.
         if (playlist != null && audioService != null) {
            // Get current playlist, if present
            Playlist currentPlaylist = audioService.getPlaylist();

            // If current playlist is not present or is empty
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
               // Set playlist for service
               audioService.setPlaylist(playlist);
               // playerType and autoplay are reset on every hand-off of a playlist to the
               // service. The same pair is set in playTrack and in the context menu actions.
               audioService.playerType = PLAYER_TYPE_STREAM;
               audioService.setAutoPlay(false);
            }
            // Otherwise keep the service playlist if it is the same one
            else {
               if (playlist.matches(currentPlaylist)) {
                  // After this assignment, shuffle, repeat and index changes made through the
                  // playlist field also apply to the object the service plays.
                  playlist = currentPlaylist;

                  audioService.playerType = PLAYER_TYPE_STREAM;
                  audioService.setAutoPlay(false);

                  // The adapter must show the adopted instance too; otherwise the rows would keep
                  // reflecting the activity's discarded copy.
                  PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.setPlaylist(currentPlaylist);
                  }
               }
            }

            // If have autoplay index
            if (autoPlayTrackIndex >= 0) {
               // Because && binds tighter than ||, the condition reads: stopped, or (paused and on
               // another playlist). For example, when the service is paused on this same playlist,
               // nothing is restarted and the paused position stays; when the service is playing,
               // nothing happens.
               boolean samePlaylist = playlist.matches(audioService.getPlaylist());
               if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                  playTrack(autoPlayTrackIndex);
               }

               // Reset autoplay index
               autoPlayTrackIndex = -1;
               // Don't autoplay first
               autoPlayFirst = false;
            }
            // If set to autoplay first track
            else if (autoPlayFirst) {
               playTrack(0);

               // Clear autoplay flag
               autoPlayFirst = false;
            }
         }
      }

      // Clear flag
      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // Only the flag is cleared. audioService keeps pointing at the old object, and the null
         // checks elsewhere do not detect the disconnect.
         audioServiceBound = false;
      }
   };

   // Implement cache service connection
   private ServiceConnection cacheConnection = new ServiceConnection() {
      // Runs once the cache service binds. It points the service at its data and metadata files
      // and then starts a cache sync. An earlier syncCache from refreshList found no cache
      // service, so its task changed nothing.
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
         // Set flag
         cacheServiceBound = true;

         // Set cache file path
         audioCacheService.switchFile("audio_cache.dat");
         // Set cache metadata file path
         audioCacheService.mergeAndDeleteCache(CACHE_METADATA_FILENAME);
         // The sync starts only after both file calls above, so the background task reads the
         // cache after they have run.
         syncCache();
      }

      // Clear flag
      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // Dropping the session reference here means nothing keeps a session from the lost
         // connection.
         cacheServiceBound = false;
         cacheLoader = null;
      }
   };

   // Timer for blinking time when paused
   private BlinkTimer blinker = new BlinkTimer(new Runnable() {
      // Each tick toggles the time text between visible and invisible while paused; the interval
      // comes from BlinkTimer. stopBlinking forces the text back to VISIBLE, so the toggle never
      // leaves it hidden after playback resumes.
      @Override
      public final void run() {
         if (timeCurrentView != null) {
            timeCurrentView.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
            // Toggle status flag
            controlsVisible = !controlsVisible;
         }
      }
   });

   // Music control buttons
   private ImageButton stopButton;
   // Blinking status flag
   private boolean controlsVisible = false;


   // Cache metadata filename
   private static final String CACHE_METADATA_FILENAME = "Shoutcastradio_1608836610_c04493c8d2_cache.dat";
   // Whether the activity is being recreated for a configuration change
   private boolean retainingConfig;
   // Main handler
   private final Handler handler = new Handler();
   // Current source index
   int sourceIndex = -1;
   /**
    * Filled in onCreate from the default display's rotation, and stays -1 if no display is
    * returned.
    */
   private int initialRotation = -1;

   // Dialog ids
   private static final int DIALOG_TRACK_INFO = 2;
   /**
    * These ids go through showDialog, onCreateDialog, onPrepareDialog and removeDialog. The
    * progress dialog is removed once the info is ready, so the next request creates it again.
    */
   private static final int DIALOG_GETTING_TRACK_INFO = 3;
   // Track info dialog views
   private View trackInfoView;
   /**
    * Kept outside the dialog so onSaveInstanceState can store it and onPrepareDialog can restore
    * the scroll offset after recreation; showTrackInfo resets it to 0 for each new dialog.
    */
   int trackInfoScrollY;
   /**
    * The trackInfo* strings are filled by setTrackInfo, saved and restored across recreation, and
    * read by onPrepareDialog. An empty or null value hides that section of the dialog.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   // Item being processed when getting track info
   AudioItem gettingTrackItem;
   // Get track info task
   TrackInfoTask trackInfoTask;
   // Url of the last track whose info could not be read
   volatile String lastFailedUrl;
   // Whether the track info dialog is showing
   boolean showingTrackInfo;


   // Save the playlist to file
   private void savePlaylist() {
      // The playlist travels to the manager through the static shared slot, not as an extra, so
      // setSharedPlaylist must run before startService. The manager then writes the playlist to
      // the named json file.
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1608836610_c04493c8d2_playlist.json");
      Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.setSharedPlaylist(playlist);
      startService(intent);
   }

   // Build share text for a track
   private String buildTrackDescription(AudioItem item) {
      String description = "";
      if (item != null) {
         String title = item.title;
         if (title != null && title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Append details in parentheses
            if (hasArtist || hasAlbum || hasYear) {
               String details = title + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (!hasAlbum) {
                  if (hasYear) {
                     details = details + year;
                  }
               } else {
                  details = details + album;
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               }
               title = details + ")";
            }
            // The title is non-empty in this branch, so a remote item always gets "title uri" with
            // one space; a local item gets the title alone.
            description = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
         } else {
            // Without a title the uri is used on its own, whether or not the item is remote.
            String url = item.uri;
            if (url != null && url.length() > 0) {
               description = item.uri;
            }
         }
      }
      // A non-empty result is wrapped in the listening_to format. The text is empty for a null
      // item, or for an item with neither title nor url, and then "" is returned.
      return description.length() > 0 ? getString(R.string.listening_to, description) : "";
   }

   // Load the saved playlist
   private void loadPlaylist(long maxAgeMillis) {
      // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by
      // PlaylistManagerReceiver. NOT_LOADED leads to expandPlaylist. onCreate and onRestart pass
      // 86,400,000 ms (24 h), and onCreate passes 0 while a track-info dialog is pending.
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1608836610_c04493c8d2_playlist.json");
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   // Show the track info dialog on the ui thread
   private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
      // The task reference and the pending item are cleared at once, before the posted work runs,
      // so a cancel arriving in between finds no task to cancel. This may be called from task
      // callbacks, so all dialog work is posted to the main handler.
      trackInfoTask = null;
      gettingTrackItem = null;
      if (handler != null) {
         handler.post(new Runnable() {
            @Override
            public final void run() {
               // The progress dialog is removed rather than dismissed, so the next request builds
               // it again and onPrepareDialog starts a fresh task.
               removeDialog(DIALOG_GETTING_TRACK_INFO);
               setTrackInfo(item, info, tags);
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(DIALOG_TRACK_INFO);
               differsFromLastFailure(item.uri);
            }
         });
      }
   }

   // Set the track info dialog fields
   private void setTrackInfo(AudioItem item, ShoutcastInfo info, TrackInfo tags) {
      // With stream info, the title becomes the item title, two line separators, then the stream's
      // song title when that is non-empty. The stream block has five lines: online or offline (any
      // non-zero status counts as online), current and unique listeners, peak, max, and bitrate.
      String shoutcastText;
      // ShoutcastInfo.empty() is compared by reference as the marker for no stream info.
      if (info != null && info != ShoutcastInfo.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
               : item.title;
         shoutcastText = new StringBuilder()
               .append(getString(info.status != 0
                     ? R.string.metadata_status_online
                     : R.string.metadata_status_offline)).append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     info.currentListeners, info.uniqueListeners)).append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(lineSeparator)
               .append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
      } else {
         trackInfoTitle = item.title;
         shoutcastText = "";
      }
      trackInfoShoutcast = shoutcastText;
      // Artist, album and year come from the file tags; without tags they are empty, so those
      // sections are hidden in the dialog.
      trackInfoArtist = tags != null ? tags.artist : "";
      trackInfoAlbum = tags != null ? tags.album : "";
      trackInfoYear = tags != null ? tags.year : "";
      trackInfoDescription = item.description;
   }

   /**
    * The mode is set on the activity's playlist and on the service's playlist, which may be the
    * same object. It is then stored under "PLAYLIST_MODE" with a synchronous commit, and a toast
    * follows only for a non-empty message; the options menu passes null, so it shows no toast.
    */
   private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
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
      SharedPreferences preferences = getAudioPreferences();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Unlike shuffle, the service receives the mode through setRepeatMode rather than through its
    * playlist field. The mode is stored under "REPEAT_MODE", and a null message means no toast.
    */
   private void setRepeatMode(Playlist.RepeatMode mode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.repeatMode = mode;
      }
      SharedPreferences preferences = getAudioPreferences();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * One listener serves both buttons and tells them apart by `which`. Dismissing with back or
    * outside the dialog goes only to cancelListener, so callers clear their pending request in
    * both places.
    */
   private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
         DialogInterface.OnCancelListener cancelListener) {
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
   }

   // Show play or pause button
   private void updatePlayPauseButtons(boolean playing) {
      // The pause button shows only when the service is playing this playlist. If another playlist
      // is playing, this screen still shows play.
      boolean showPause = playing && isPlaylistPlaying();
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

   // Whether a cached file exists for the given cache entry
   private boolean isCachedFileAvailable(String localFile) {
      // False when the cache service is not bound or the name is null or empty. Otherwise it asks
      // the service for the full path and checks the file system, which is why CacheSyncTask calls
      // it off the main thread.
      return audioCacheService != null && localFile != null && localFile.length() > 0
            && new File(audioCacheService.getFilePath(localFile)).exists();
   }

   /**
    * A null url never counts as different, and any non-null url differs while no failure has been
    * recorded. onPrepareDialog uses this to skip stream queries for the url that last failed.
    */
   private boolean differsFromLastFailure(String url) {
      return url != null && !url.equals(lastFailedUrl);
   }

   // Request storage permission, then set the sound
   private void applySoundSetting(int requestCode, int trackIndex) {
      // The request is stored before any prompt, because the dialog callbacks and
      // onRequestPermissionsResult run later and read these fields, not the parameters.
      pendingRequestCode = requestCode;
      pendingTrackIndex = trackIndex;
      // Without storage permission the method returns before setting anything. It either explains
      // first and requests on OK, or requests straight away. The grant result arrives in
      // onRequestPermissionsResult under the ContextItemValues code, which doubles as the
      // permission request code.
      if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(getString(R.string.file_save_permission_request),
                  new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                     // Reads the field rather than the parameter, because this runs after the
                     // method has returned.
                     ActivityCompat.requestPermissions(Shoutcastradio_1608836610_c04493c8d2.this,
                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                     break;
                  default:
                     pendingRequestCode = -1;
                     pendingTrackIndex = -1;
                     break;
                  }
               }
            }, new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialog) {
                  pendingRequestCode = -1;
                  pendingTrackIndex = -1;
               }
            });
            return;
         }
         ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
         return;
      }
      // Maps the request code to a RingtoneManager type; unknown codes do nothing but still clear
      // the pending request below.
      switch (requestCode) {
      case ContextItemValues.RINGTONE:
         setSoundFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
         break;
      case ContextItemValues.NOTIFICATION:
         setSoundFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
         break;
      case ContextItemValues.ALARM:
         setSoundFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
         break;
      default:
         break;
      }
      // Clearing here stops onActivityResult or a later permission result from applying the same
      // request a second time.
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
   }

   /**
    * One Toast is reused, so a new message replaces the text of the visible toast instead of
    * queueing another one.
    */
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

   // Update view
   private void applyThemeColor(int newColor) {
      // If default color, take it from the toolbar theme
      if (newColor == NO_COLOR) {
         // NO_COLOR means that the primary color is taken from the toolbar theme. When the
         // toolbar_theme attribute resolves to 0, primaryColor keeps its previous value.
         int toolBarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (toolBarTheme != 0) {
            newColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolBarTheme));
            primaryColor = newColor;
         }
      } else {
         primaryColor = newColor;
      }

      // Start with same color
      accentColor = primaryColor;

      // The accent color starts equal to the primary color and is derived from the toolbar theme
      // only when that theme exists.
      int toolBarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (toolBarTheme != 0) {
         accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolBarTheme), primaryColor);
      }

      // Set ui icons
      ImageView playIcon = (ImageView)findViewById(R.id.play);
      if (playIcon != null) {
         // SRC_IN keeps the icon's shape and alpha but replaces every visible pixel with
         // primaryColor; the same is done for pause and stop.
         playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
      if (pauseIcon != null) {
         pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
      TextView titleIcon = (TextView)findViewById(R.id.track_title);
      if (titleIcon != null) {
         titleIcon.setTextColor(primaryColor);
      }
      TextView timeIcon = (TextView)findViewById(R.id.time_current);
      if (timeIcon != null) {
         timeIcon.setTextColor(primaryColor);
      }
      ImageView stopIcon = (ImageView)findViewById(R.id.stop);
      if (stopIcon != null) {
         stopIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
   }

   // Ask the user to allow writing system settings
   private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
      // OK opens the system write-settings page for this package through startActivityForResult.
      // onActivityResult then checks the permission again and resumes through applySoundSetting,
      // which may still ask for storage access. Cancel or back clears the pending request.
      pendingRequestCode = requestCode;
      pendingTrackIndex = trackIndex;
      showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
               intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
               startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
               break;
            default:
               pendingRequestCode = -1;
               pendingTrackIndex = -1;
               break;
            }
         }
      }, new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
         }
      });
   }

   private void setTimeText(String text) {
      // The view is looked up on demand, so this can run before onCreate has cached it; if the
      // layout has no such view, the text is dropped.
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(text);
      }
   }

   // Start track
   private void playTrack(int trackIndex) {
      // If playlist is present, select the track
      if (playlist != null) {
         // The playlist index moves even when nothing is sent to the service afterwards, so the
         // rows reflect the selection either way.
         playlist.setCurrentIndex(trackIndex);
      }
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      // Nothing is sent when the adapter has no item at trackIndex or no service reference exists
      // yet; onServiceConnected and refreshList retry only autoplay requests. The playlist is
      // handed over and the playerType and autoplay pair is reset before every start.
      if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.playerType = PLAYER_TYPE_STREAM;
         audioService.setAutoPlay(false);

         // Play track
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
         // The track index goes as the TRACK_INDEX extra of a play-action intent sent to the
         // service's own class.
         startService(intent);

         // Clear current text
         trackTitleView = null;

         // If service is not bound, bind so it will not terminate immediately
         if (!audioServiceBound) {
            // After onStop the reference survives but the binding does not. Binding with the same
            // intent lets onServiceConnected refresh the controls instead of the refreshPlaybackUi
            // call below.
            bindInProgress = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            return;
         }
         // trackTitleView was just cleared, so this refresh also reads the new now-playing text
         // from the service.
         refreshPlaybackUi();
      }
   }

   // Set a track as ringtone, notification or alarm sound
   private void setSoundFromTrack(int trackIndex, int soundType) {
      // Checks run in this order: external storage mounted, playlist present, valid index and
      // item, item not live, and ringtone only on a phone. Each failure shows a long toast and
      // returns. On success SetRingtoneService receives the item, the playlist folder and the
      // sound type.
      if (isExternalStorageMounted()) {
         if (playlist != null) {
            AudioItem item;
            if (playlist.isValidIndex(trackIndex)) {
               item = playlist.getItem(trackIndex);
            } else {
               item = null;
            }
            if (item != null) {
               if (item.type.isLive()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                        Toast.LENGTH_LONG).show();
                  return;
               }
               // isPhone also counts a missing TelephonyManager as a phone, so only devices that
               // report PHONE_TYPE_NONE are refused a ringtone.
               if (!isPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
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
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
            Toast.LENGTH_LONG).show();
   }

   private void setTrackTitle(String text) {
      // The text is stored even when the view is missing, so onSaveInstanceState and the Stopped
      // and NOW_PLAYING checks see it.
      currentTrackText = text;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }

   /**
    * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM have names, and any other value throws
    * IllegalArgumentException. The callers in this class pass only those three.
    */
   private String getSoundTypeName(int soundType) {
      int nameRes;
      if (soundType != RingtoneManager.TYPE_ALARM) {
         switch (soundType) {
         case RingtoneManager.TYPE_RINGTONE:
            nameRes = R.string.ringtone;
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            nameRes = R.string.notification_sound;
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
         }
      } else {
         nameRes = R.string.alarm_sound;
      }
      return getString(nameRes);
   }

   private void stopBlinking() {
      // The blinker is stopped only when the time view exists. The forced VISIBLE undoes a pending
      // invisible phase of the toggle.
      if (blinker != null && timeCurrentView != null) {
         blinker.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   private void startBlinking() {
      if (blinker != null) {
         // Idempotence depends on BlinkTimer; the Paused broadcast and onServiceConnected may both
         // call this.
         blinker.start();
      }
   }

   private void resetProgress() {
      // Finds the seek bar on demand, resets it to 0, and shows "0:00", matching the Stopped
      // state.
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeText("0:00");
   }

   // Hand the new playlist to the service, keeping its current track
   private void syncServicePlaylist(Playlist newPlaylist) {
      // Hands a freshly loaded or expanded playlist to the service without losing its place. If
      // the service holds another activity's playlist (no match), it returns early and the service
      // is left alone. If the service has no playlist, the new one is handed over directly.
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.prepare();
            if (!servicePlaylist.isEqualTo(playlist)) {
               if (!servicePlaylist.matches(newPlaylist)) {
                  return;
               }
               // The service playlist's index is carried over when it still points at the
               // service's current item. Otherwise the item is searched for in the new list, first
               // as an item, then by uri. For example, with service index -1 and the current
               // item's uri at position 4 of the new list, the new list's index becomes 4.
               int index = servicePlaylist.getCurrentIndex();
               if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     index = newPlaylist.indexOf(currentItem);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(currentItem.uri);
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1, or one past the new list's end, leaves the new playlist's own
               // index unchanged.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // The new playlist takes the service's playback state, so that saveListPosition stores
            // the real state.
            newPlaylist.playbackState = audioService.getState();
         }
         audioService.setPlaylist(newPlaylist);
         audioService.playerType = PLAYER_TYPE_STREAM;
      }
   }

   private static String getEventKey() {
      // Always returns "radio_event".
      return "Radio".toLowerCase() + "_event";
   }

   // Expand the playlist from the packaged track arrays
   private void expandPlaylist() {
      // The shared slot holds a playlist shell carrying the name, modes and owner class; the
      // manager fills it from the four packaged arrays and saves it to the json file because of
      // SAVE_AFTER_EXPANDING. The answer comes back as PLAYLIST_EXPANDED or ERROR. The application
      // context is used for the intent.
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.class);
      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
      expander.name = "Shoutcastradio_1608836610_c04493c8d2/radio_playlist_103";
      expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
      expander.shuffleMode = currentShuffleMode();
      // Each expansion resets repeat to OFF and keeps the shuffle mode from currentShuffleMode.
      expander.repeatMode = Playlist.RepeatMode.OFF;
      expander.ownerClassName = getClass().getName();
      Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.setSharedPlaylist(expander.build());
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1608836610_c04493c8d2_track_files);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1608836610_c04493c8d2_track_titles);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1608836610_c04493c8d2_track_descriptions);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1608836610_c04493c8d2_track_types);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1608836610_c04493c8d2_playlist.json");
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // Shows progress on the refresh item, or marks it pending when the menu does not exist yet;
      // the EXPANDED and ERROR_EXPANDING broadcasts collapse it.
      expandRefreshAction();
   }

   // Show the playlist in the list
   private void refreshList() {
      // Puts the current playlist into the list, restores the saved scroll position, and starts a
      // cache sync. It then performs any autoplay request that onServiceConnected could not
      // perform because the playlist had not arrived yet. Nothing plays without a service
      // reference, and the autoplay request then waits.
      if (recyclerView == null) {
         return;
      }
      if (recyclerView.getAdapter() == null) {
         // The adapter is created only once; later calls swap its playlist so that the scroll
         // state and the listeners stay in place.
         recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
               R.layout.audio_list_row_shoutcastradio_1608836610_c04493c8d2));
      } else {
         PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
         if (adapter != null) {
            adapter.setPlaylist(playlist);
         }
      }
      restoreListPosition();
      syncCache();
      if (playlist != null && audioService != null) {
         // This uses the same rule as onServiceConnected: play only when the service is stopped,
         // or paused on another playlist. The index is consumed either way.
         if (autoPlayTrackIndex >= 0) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
               playTrack(autoPlayTrackIndex);
            }
            autoPlayTrackIndex = -1;
         } else {
            if (!autoPlayFirst) {
               return;
            }
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
               playTrack(0);
            }
         }
         autoPlayFirst = false;
      }
   }

   private void syncCache() {
      // Reconciles the rows' cache states with the cached files and the player, in the background.
      if (cacheTask != null) {
         // cancel(true) makes the running loop stop at its next isCancelled check, so two tasks
         // overlap for at most one iteration.
         cacheTask.cancel(true);
      }
      cacheTask = new CacheSyncTask();
      cacheTask.activity = this;
      cacheTask.execute();
   }

   private SharedPreferences getAudioPreferences() {
      // The file name is fixed, so every screen that opens it by this name shares the stored
      // shuffle and repeat modes.
      return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
   }

   /**
    * Uses the activity's playlist first, then the service's mode, and SEQUENTIAL when neither
    * exists. expandPlaylist and the manager receiver use it so that a rebuilt playlist keeps the
    * user's shuffle choice.
    */
   private Playlist.ShuffleMode currentShuffleMode() {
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

   private void restoreListPosition() {
      // Position 0 is used when nothing has been saved yet, so a first launch shows the top of the
      // list.
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
         int position = preferences.getInt("listIndex", 0);
         if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
         }
      }
   }

   private void saveListPosition() {
      if (layoutManager != null) {
         // -1 means that no row is fully visible, for example when a single row is taller than the
         // list; it is stored as 0. The playlist's state name and current index are stored beside
         // it with a synchronous commit.
         int position = layoutManager.findFirstCompletelyVisibleItemPosition();
         if (position == -1) {
            position = 0;
         }
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
               editor.putInt("listIndex", position);
               if (playlist != null) {
                  editor.putString("playerState", playlist.playbackState.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               editor.commit();
            }
         }
      }
   }

   // Whether the service is playing this playlist
   private boolean isPlaylistPlaying() {
      // True whenever the service's playlist matches this one, whether playing, paused or stopped;
      // every play-state decision here also checks isPlaying or getState.
      return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
   }

   private boolean canWriteSettings() {
      // Before API 23 the write permission comes with the install, so no runtime check is made.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
   }

   private boolean isPhone() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device without
      // telephony.
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private static boolean isExternalStorageMounted() {
      // Only MEDIA_MOUNTED counts; read-only media and other states report false.
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }

   private void expandRefreshAction() {
      boolean pending;
      // Before onCreateOptionsMenu has run there is no refresh item, so progressWhenReady is set
      // and the menu creation expands the item later; the flag is also saved across recreation.
      if (refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
         pending = false;
      } else {
         // Menu is not ready yet, show progress once it is
         pending = true;
      }
      progressWhenReady = pending;
   }

   private void collapseRefreshAction() {
      // Clearing progressWhenReady also cancels a pending expansion that a menu created later
      // would otherwise perform.
      if (refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      progressWhenReady = false;
   }


   // Play a track clicked in the list
   @Override
   public final void onTrackClick(int index) {
      // Bounds check
      if (index < 0) {
         // Only negative indexes are rejected here. An index past the end still reaches playTrack,
         // which passes it to playlist.setCurrentIndex and then sends nothing to the service when
         // the adapter returns no item.
         return;
      }

      // Play track
      playTrack(index);

      String event = getEventKey();

      getString(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);
   }

   @Override
   protected final void applyColors(int newMusicControlsColor, int newThemeColor) {
      if (newMusicControlsColor != NO_COLOR) {
         // Save colour
         musicControlsColor = newMusicControlsColor;

         LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
         if (musicControls != null) {
            musicControls.setBackgroundColor(musicControlsColor);
         }
      }

      // Update ui
      applyThemeColor(newThemeColor);
   }

   // Create context menu
   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
      // If playlist is present
      if (playlist != null && playlist.isValidIndex(position)) {
         // Get selected item
         AudioItem item = playlist.getItem(position);
         // If item is present
         if (item != null) {
            // Set menu title
            menu.setHeaderTitle(item.title);
            // Add track info item
            menu.add(MenuContextItemValues.TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
         } else {
            // With a null item only the generic title is set and the track-info entry is left out;
            // the sound and share entries below still follow their flags.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // Set ringtone enabled if flag is set and is phone
         if (ringtoneMenuEnabled && isPhone()) {
            // Each entry uses its action as group id and the track position as item id;
            // onContextItemSelected switches on the group and uses the item id as the playlist
            // index. Ringtone requires a phone as well as the flag.
            menu.add(MenuContextItemValues.RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
         }
         // Set notification enabled if flag is set
         if (notificationMenuEnabled) {
            menu.add(MenuContextItemValues.NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
         }
         // Set alarm enabled if flag is set
         if (alarmMenuEnabled) {
            menu.add(MenuContextItemValues.ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
         }
         // Set share enabled if flag is set
         if (shareMenuEnabled) {
            menu.add(MenuContextItemValues.SHARE, position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   // Group ids of the track context menu items
   private class MenuContextItemValues {
      /**
       * Group ids of context menu entries. TRACK_INFO, RINGTONE, NOTIFICATION, ALARM and SHARE are
       * the ones added in onCreateTrackContextMenu, and all values are matched in
       * onContextItemSelected. RINGTONE, NOTIFICATION and ALARM share their numbers with
       * ContextItemValues.
       */
      public static final int RINGTONE = 1;
      public static final int NOTIFICATION = 2;
      public static final int ALARM = 3;
      public static final int SHARE = 4;
      public static final int TRACK_INFO = 6;
      public static final int DOWNLOAD_AND_PLAY = 11;
      public static final int DOWNLOAD = 12;
      public static final int CANCEL_DOWNLOAD = 13;
      public static final int PLAY = 14;
      public static final int PLAY_NOW = 15;
      public static final int PAUSE = 16;
      public static final int STOP = 17;
      public static final int RESET = 18;
      public static final int DELETE = 19;
   }


   // Request codes of the sound setting actions
   private class ContextItemValues {
      /**
       * Used as pendingRequestCode values and as request codes for the storage permission, so
       * onRequestPermissionsResult can tell the three sound types apart.
       */
      public static final int RINGTONE = 1;
      public static final int NOTIFICATION = 2;
      public static final int ALARM = 3;
   }


   @Override
   public final String[] getActivityClassNames() {
      // The class list comes straight from the activity_000_classes array resource.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final String getActivityType() {
      return "Radio";
   }

   @Override
   protected final String getActivityTitle() {
      return getString(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);
   }

   @Override
   protected final boolean checkAccess() {
      // Access is decided by the shared static checker for the key "none".
      return adManager.isAllowed(this, "none");
   }


   @Override
   protected final void setContentLayout() {
      // onCreate looks up music_controls, play, pause, stop, recycler and contentAdLayout in this
      // layout.
      setContentView(R.layout.audio_main);
   }

   @Override
   public final void refreshAds() {
      // The content ad is loaded after super's refresh, so it uses the colors applied by the
      // current theme.
      super.refreshAds();
      // Initialize ad after default theme or any custom themes are applied
      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
   }


   // This handles the write settings screen result
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only the write-settings screen is handled here, and resultCode is ignored: the permission
      // is checked again directly. When it was granted, the stored request resumes through
      // applySoundSetting, which may still ask for storage access. super receives every result.
      if (requestCode == REQUEST_WRITE_SETTINGS) {
         // If can write settings
         if (canWriteSettings()) {
            // If have pending sound request code and track index
            if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
               // Complete pending ringtone request
               applySoundSetting(pendingRequestCode, pendingTrackIndex);
            }
         }
         // Otherwise cannot write settings
         else {
            // Clear any pending ringtone request
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
         }
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   // Get service control clicks
   @Override
   public void onClick(View view) {
      // If view is present
      if (view != null) {
         // Get view id
         int id = view.getId();
         // Play button
         if (id == R.id.play) {
            // The playlist is handed over on each press, and playback starts at the playlist's
            // current index. That index may be -1, the value used elsewhere for no selection; 0 is
            // sent only without a playlist. Unlike playTrack, this path neither resets autoplay
            // nor binds the service.
            if (audioService != null) {
               // Set playlist for service
               audioService.setPlaylist(playlist);
               audioService.playerType = PLAYER_TYPE_STREAM;

               Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

               // Resume from the current track of the playlist
               int index = 0;
               if (playlist != null) { 
                  index = playlist.getCurrentIndex();
               }
               startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);

               startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_STREAM);
               startService(startIntent);

               String event = getEventKey();

               getString(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);
            }
         }
         // Pause button
         else if (id == R.id.pause) {
            if (audioService != null) {
               // Pause and stop go to the service whatever playlist it is playing; only the button
               // visibility depends on isPlaylistPlaying.
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         // Stop button
         else if (id == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }
         }
         // Previous button
         else if (id == R.id.prev) {
            // If playing this content
            if (isPlaylistPlaying()) {
               // Play previous track in playlist
               Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               // When the service plays this playlist, it moves to the previous track itself.
               // Otherwise only the local selection moves and the rows are redrawn; nothing starts
               // playing.
               startService(prevIntent);
            } 
            // Move playlist back, if present
            else if (playlist != null) {
               playlist.previous();

               // Refresh playlist
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         // Next button
         else if (id == R.id.next) {
            // If playing this content
            if (isPlaylistPlaying()) {
               // Play next track
               Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(nextIntent);
            } 
            // Advance playlist, if present
            else if (playlist != null) {
               // MANUAL is passed as the reason, so the playlist can tell a user's skip from an
               // automatic advance.
               playlist.advance(Playlist.AdvanceReason.MANUAL);

               // Refresh list
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         // Shuffle indicator
         else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode newMode;
            String message;
            // If shuffle is sequential
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
               newMode = Playlist.ShuffleMode.SHUFFLE;
               message = getString(R.string.audio_shuffle_is_on);
            } else {
               newMode = Playlist.ShuffleMode.SEQUENTIAL;
               message = getString(R.string.audio_shuffle_is_off);
            }
            // Set mode
            setShuffleMode(newMode, message);
         }
         // Repeat indicator, which cycles from the current repeat mode
         else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode newMode;
            String message;
            // Each tap moves on from the playlist's current mode, or from OFF without a playlist.
            Playlist.RepeatMode currentRepeatMode = playlist != null
                  ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            // Successive taps cycle OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each
            // with its own toast.
            switch (currentRepeatMode) {
            case ONE_TRACK:
               newMode = Playlist.RepeatMode.ALL_TRACKS;
               message = getString(R.string.repeating_all_songs);
               break;
            case ALL_TRACKS:
               newMode = Playlist.RepeatMode.OFF;
               message = getString(R.string.repeat_is_off);
               break;
            case OFF:
            default:
               newMode = Playlist.RepeatMode.ONE_TRACK;
               message = getString(R.string.repeating_current_song);
               break;
            }
            // Set mode
            setRepeatMode(newMode, message);
         }
      }
   }

   // Activity context menu item click listener
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // Get menu item id
      int itemId = item.getItemId();
      // If id is present
      if (itemId != -1) {
         // The item id carries the track position and the group id carries the action. An id of -1
         // or an unknown group goes to super, and every handled group returns true even when its
         // checks let nothing happen.
         switch (item.getGroupId()) {
         // Track info context menu item click
         case MenuContextItemValues.TRACK_INFO:
            if (playlist != null) {
               AudioItem trackItem = playlist.getItem(itemId);
               if (trackItem != null) {
                  // Get track info and show in dialog when complete
                  gettingTrackItem = trackItem;
                  // The progress dialog comes first; onPrepareDialog sees gettingTrackItem and
                  // starts the matching background task, which later replaces it with the info
                  // dialog.
                  showDialog(DIALOG_GETTING_TRACK_INFO);
               }
            }
            break;
         // Set track as ringtone context menu item click
         case MenuContextItemValues.RINGTONE:
            if (ringtoneMenuEnabled) {
               // The ringtone, notification and alarm entries follow one pattern. With
               // write-settings access the storage flow starts at once; without it the user is
               // sent to the settings page first, and onActivityResult resumes the same request.
               if (canWriteSettings()) {
                  applySoundSetting(ContextItemValues.RINGTONE, itemId);
               } else {
                  requestWriteSettingsPermission(ContextItemValues.RINGTONE, itemId);
               }
            }
            break;
         // Set track as notification sound context menu item click
         case MenuContextItemValues.NOTIFICATION:
            if (notificationMenuEnabled) {
               if (canWriteSettings()) {
                  applySoundSetting(ContextItemValues.NOTIFICATION, itemId);
               } else {
                  requestWriteSettingsPermission(ContextItemValues.NOTIFICATION, itemId);
               }
            }
            break;
         // Set track as alarm sound context menu item click
         case MenuContextItemValues.ALARM:
            if (alarmMenuEnabled) {
               if (canWriteSettings()) {
                  applySoundSetting(ContextItemValues.ALARM, itemId);
               } else {
                  requestWriteSettingsPermission(ContextItemValues.ALARM, itemId);
               }
            }
            break;
         // Share song context menu item click
         case MenuContextItemValues.SHARE:
            if (shareMenuEnabled) {
               Intent intent = null;
               Playlist currentPlaylist = this.playlist;
               if (currentPlaylist != null) {
                  AudioItem selectedItem = currentPlaylist.getItem(itemId);
                  if (selectedItem != null) {
                     // Build description from track info
                     String trackDescription = buildTrackDescription(selectedItem);
                     // If message is empty, use content name
                     if (trackDescription.length() == 0) {
                        // Used when the item has neither title nor uri; the app name comes from
                        // the theme index recorded in onCreate.
                        trackDescription = getString(R.string.listening_to, ThemeHelper.getAppName(this, sourceIndex));
                     }
                     // Create share intent
                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               // If intent was created
               if (intent != null) {
                  startActivity(intent);
               }
            }
            break;
         // Download and play context menu item click
         case MenuContextItemValues.DOWNLOAD_AND_PLAY:
            if (playlist != null) {
               AudioItem playlistAudioItem = playlist.getItem(itemId);
               // If item is valid and is downloadable
               if (playlistAudioItem != null && playlistAudioItem.isDownloadable() && !playlistAudioItem.type.isLive()) {
                  // Get pending intent to autoplay downloaded file
                  int requestCode = RequestCodes.next();
                  Playlist currentPlaylist = this.playlist;
                  String playlistTitle = playlistAudioItem.title;
                  // The PLAY intent names the track by index and carries the playlist id and the
                  // manager prefix, so the service can find the playlist even when this activity
                  // is gone.
                  Intent startIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                  startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
                  startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_STREAM);
                  if (currentPlaylist != null) {
                     startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                  }
                  startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.getPrefix());
                  if (playlistTitle != null && !playlistTitle.isEmpty()) {
                     startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", playlistTitle);
                  }
                  Intent loadIntent = Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.createLoadIntent(this,
                        "Shoutcastradio_1608836610_c04493c8d2_playlist.json");
                  startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                  PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, startIntent, 0);
                  // A null result ends the case with an error toast; break leaves the switch, and
                  // the method still returns true.
                  if (autoPlayIntent == null) {
                     Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                     break;
                  }
                  // Service will autoplay after the download
                  if (audioCacheService != null) {
                     audioCacheService.enqueueDownload(playlistAudioItem.uri, false, true, autoPlayIntent);
                  }
                  // Otherwise send the request to the cache service
                  else {
                     Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", playlistAudioItem.uri);
                     cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                     cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);
                     startService(cacheIntent);
                  }
                  getEventKey();
                  getString(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);
               }
            }
            break;
         // Download context menu item click
         case MenuContextItemValues.DOWNLOAD:
            if (playlist != null) {
               AudioItem downloadItem = playlist.getItem(itemId);
               if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLive()) {
                  // As above, but without autoplay: an intent when the cache service is not bound,
                  // a direct call when it is. Live streams and items that are not downloadable are
                  // skipped.
                  if (audioCacheService == null) {
                     Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", downloadItem.uri);
                     cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                     startService(cacheIntent);
                  } else {
                     audioCacheService.download(downloadItem.uri);
                  }
               }
            }
            break;
         // Cancel download context menu item click
         case MenuContextItemValues.CANCEL_DOWNLOAD:
            // Cancelling needs the bound cache service; without it this entry does nothing.
            if (playlist != null && audioCacheService != null) {
               AudioItem cancelAudioItem = playlist.getItem(itemId);
               if (cancelAudioItem != null) {
                  audioCacheService.cancelDownload(cancelAudioItem.uri);
               }
            }
            break;
         // Play context menu item click
         case MenuContextItemValues.PLAY:
         case MenuContextItemValues.PLAY_NOW:
            playTrack(itemId);
            getEventKey();
            getString(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);
            break;
         // Pause context menu item click
         case MenuContextItemValues.PAUSE:
            // Pause and stop act only when the service plays this playlist and the chosen row is
            // its current track, so these entries cannot stop another screen's playback.
            if (audioService != null && playlist != null
                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
               audioService.playerType = PLAYER_TYPE_STREAM;
               audioService.setAutoPlay(false);
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
         // Stop context menu item click
         case MenuContextItemValues.STOP:
            if (audioService != null && playlist != null
                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
               audioService.playerType = PLAYER_TYPE_STREAM;
               audioService.setAutoPlay(false);
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
         // Reset context menu item click
         case MenuContextItemValues.RESET:
            if (audioService != null && playlist != null) {
               boolean requiresUpdate = false;
               // For the current track both the player position and the cached progress go back to
               // 0; for any other track only the cached progress does, which needs the cache
               // service. The rows are redrawn only when something changed.
               if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                  audioService.playerType = PLAYER_TYPE_STREAM;
                  audioService.setAutoPlay(false);
                  audioService.resetPosition();
                  if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getUri(itemId), 0);
                  }
                  requiresUpdate = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getUri(itemId), 0);
                  requiresUpdate = true;
               }
               // Update ui if requested
               if (requiresUpdate) {
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // Delete context menu item click
         case MenuContextItemValues.DELETE:
            if (playlist != null) {
               AudioItem deleteAudioItem = playlist.getItem(itemId);
               if (deleteAudioItem != null) {
                  // If service is not present
                  if (audioCacheService == null) {
                     Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                           null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", deleteAudioItem.uri);
                     startService(cacheIntent);
                  }
                  // Otherwise service is present
                  else {
                     audioCacheService.deleteCachedFile(deleteAudioItem.uri);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }
         return true;
      }

      return super.onContextItemSelected(item);
   }

   // Create controls and list
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Must be obtained before onStart registers the three receivers on it.
      broadcastManager = LocalBroadcastManager.getInstance(this);

      // Set title
      setActivityTitle(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);

      // Expand music controls
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      // The stub becomes the radio_controls layout. With NO_ID the inflated root keeps whatever id
      // that layout gives it instead of taking the stub's id.
      if (stub != null) {
         // Set radio controls
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(View.NO_ID);
         // Show controls, if inflated correctly
         if (stub.inflate() == null) {
            stub.setVisibility(View.GONE);
         }
      }
      // Play button
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         // Only play, pause and stop are wired here; the other ids handled in onClick depend on
         // listeners set up elsewhere.
         playButton.setOnClickListener(this);
      }
      // Pause button
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      // Stop button
      if (stopButton == null) {
         stopButton = (ImageButton)findViewById(R.id.stop);
      }
      if (stopButton != null) {
         stopButton.setOnClickListener(this);
      }

      // Get recycler view
      recyclerView = (RecyclerView)findViewById(R.id.recycler);

      // Improve performance if content does not change layout size
      recyclerView.setHasFixedSize(true);

      // Initialize linear layout manager
      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      if (sourceIndex == -1) {
         // The theme index is fetched once per instance and later used by ThemeHelper.getAppName
         // as the share fallback text.
         sourceIndex = ThemeHelper.getThemeId(this);
      }

      // Whether track info is showing or being retrieved
      boolean trackInfoPending;
      // If have saved instance
      if (savedInstanceState != null) {
         // Restore showing state
         trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
         // trackInfoPending becomes true when the dialog was showing or a fetch was still running;
         // either case makes the playlist load below use a maximum age of 0.
         showingTrackInfo = trackInfoPending;
         // Restore dialog track url
         lastFailedUrl = savedInstanceState.getString("LastBad7Html");
         // Restore track info dialog item
         gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         // A saved fetch item means the progress dialog was up, so the managed dialog restore will
         // run onPrepareDialog again and start a new task for it.
         if (gettingTrackItem != null) {
            trackInfoPending = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         // Restore status text
         currentTrackText = savedInstanceState.getString("StatusText");
         if (currentTrackText != null) {
            // Puts the saved status text back into the title view straight away, before any
            // service broadcast arrives.
            setTrackTitle(currentTrackText);
         }
         // Restore refresh action icon
         progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         // Restore toggle refresh action if needed
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         // Restore playlist expandable
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         trackInfoPending = false;
      }


      // Track to autoplay, if given
      Intent startingIntent = getIntent();
      if (startingIntent != null && savedInstanceState == null) {
         // Read only on a fresh launch, so recreation after rotation does not trigger the autoplay
         // again; -1 means no request.
         autoPlayTrackIndex = startingIntent.getIntExtra("AutoPlayTrack", -1);
         startingIntent.getBooleanExtra("fromNotification", false);
      }

      autoPlayFirst = false;

      // If playlist manager has no pending work
      if (!Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.isLoadingOrExpanding(this)) {
         // When the manager is idle, the playlist source is chosen now. An expandable playlist is
         // loaded from its saved file (86,400,000 ms = 24 h maximum age) and shown when
         // PLAYLIST_LOADED arrives; a fixed one is built in place. When the manager is busy, its
         // broadcast delivers the playlist later.
         playlistExpandable = Playlist.isExpandable(this,
               R.array.Shoutcastradio_1608836610_c04493c8d2_track_types,
               R.array.Shoutcastradio_1608836610_c04493c8d2_track_files);
         // If playlist can expire
         if (playlistExpandable) {
            // Allow user to manually refresh list
            needRefreshAction = true;

            // Allow cached file to be used for up to one day
            loadPlaylist(showingTrackInfo || trackInfoPending ? 0L : 24 * 60 * 60 * 1000L);
         } else {
            // Create playlist with hard-coded items
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            // A fixed playlist is built synchronously from the four arrays and shown at once,
            // without involving the manager.
            expander.name = "Shoutcastradio_1608836610_c04493c8d2/radio_playlist_103";
            Playlist.PlaylistExpander tracksExpander = expander.addTracks(this,
                  R.array.Shoutcastradio_1608836610_c04493c8d2_track_files, R.array.Shoutcastradio_1608836610_c04493c8d2_track_titles,
                  R.array.Shoutcastradio_1608836610_c04493c8d2_track_descriptions, R.array.Shoutcastradio_1608836610_c04493c8d2_track_types);
            tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
            tracksExpander.shuffleMode = currentShuffleMode();
            tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
            tracksExpander.ownerClassName = getClass().getName();
            playlist = tracksExpander.build();
            // Refresh list
            refreshList();
         }
      } else {
         // Initial launch
         if (savedInstanceState == null) {
            // Only a fresh launch computes the flags here; on recreation they come from the saved
            // state.
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                  R.array.Shoutcastradio_1608836610_c04493c8d2_track_types,
                  R.array.Shoutcastradio_1608836610_c04493c8d2_track_files);
         }
         // Show refresh progress while expanding
         if (Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.isExpanding(this)) {
            // A restart during expansion shows refresh progress again until PLAYLIST_EXPANDED
            // arrives.
            expandRefreshAction();
         }
      }
      // Set same stream for all volume actions
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      // Initialize ad after default theme or any custom themes are applied
      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         // Initialize display rotation
         initialRotation = display.getRotation();
      }

      // NO_COLOR makes applyThemeColor take the primary and accent colors from the toolbar theme.
      applyThemeColor(NO_COLOR);
   }

   // Dialogs
   @Override
   protected Dialog onCreateDialog(int id) {
      // Managed dialogs are created once per id and reused by later showDialog calls until
      // removeDialog; onPrepareDialog fills them each time they are shown.
      Dialog dialog;
      switch (id) {
      case DIALOG_TRACK_INFO:
         // Inflate view for track info dialog
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         // Create dialog
         dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
               // Clear visible flag
               showingTrackInfo = false;
            }
         }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
               // Clear visible flag
               showingTrackInfo = false;
            }
         }).create();
         break;
      case DIALOG_GETTING_TRACK_INFO:
         // Create progress dialog
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         // A cancel stops the running task and removes the dialog, so the next request creates it
         // again. Without a task, cancelling only dismisses it.
         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
               // If task is present
               if (trackInfoTask != null) {
                  trackInfoTask.cancel(true);
                  trackInfoTask = null;
                  gettingTrackItem = null;
                  removeDialog(DIALOG_GETTING_TRACK_INFO);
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

   // Create options menu
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate menu resource file
      MenuInflater inflater = getMenuInflater();
      // The share item is forced into the action bar with its icon, or removed when sharing is
      // off. The refresh item exists only when needRefreshAction is set, and progress waiting for
      // the menu is shown now.
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      // Set share action
      if (shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         }
         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
         }
      } else {
         menu.removeItem(R.id.share);
      }

      // Set refresh menu item if updating list
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         // If progress is expected
         if (progressWhenReady) {
            expandRefreshAction();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      // The inflater and menu go on to the base class's createOptionsMenu, whose result is
      // returned.
      return super.createOptionsMenu(inflater, menu);
   }

   @Override
   public void onDestroy() {
      // If track info task is still active
      if (trackInfoTask != null) {
         // Cancel task
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      gettingTrackItem = null;

      audioService = null;

      super.onDestroy();
   }

   // Menu item click
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Each branch sets handled when it consumed the item. The shuffle entries set the mode but
      // leave handled false, so super.onOptionsItemSelected also sees them.
      boolean handled = false;
      Intent intent;
      // Handle menu item selection
      switch (item.getItemId()) {

      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;

         // Refresh menu item
      case R.id.refresh:
         // Save position of list
         saveListPosition();

         // Expand playlist
         expandPlaylist();

         String event = getEventKey();
         String tag = getString(R.string.Shoutcastradio_1608836610_c04493c8d2_activity_title);
         handled = true;
         break;
         // Share menu item
      case R.id.share:
         // Initialize message
         String message = "";
         // If audio service is present and has content
         if (audioService != null && audioService.hasTrack()) {
            // Get now playing text
            String nowPlayingText = audioService.getNowPlayingText();
            // Append now playing text, if present
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) { 
               message = getString(R.string.listening_to, nowPlayingText);
            }
            // Get now playing item
            AudioItem nowPlayingItem = audioService.getCurrentItem();
            // If item is present and has url
            if (nowPlayingItem != null && nowPlayingItem.isRemote()) {
               // Append url
               if (message.length() > 0) {
                  message += " ";
               }
               message += nowPlayingItem.uri;
            }
         }
         // Otherwise if playlist has a current track
         else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // message is still empty here, so this appends the full track description.
            message += buildTrackDescription(playlist.getCurrentItem());
         }
         // If message is empty
         if (message.length() == 0) {
            // Set message to content name
            message = getString(R.string.listening_to, ThemeHelper.getAppName(this, sourceIndex));
         }

         // Create share intent
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");
         // Add message
         shareIntent.putExtra(Intent.EXTRA_TEXT, message);
         // Start activity
         startActivity(shareIntent);

         handled = true;
         break;
         // Stop playback menu item click
      case R.id.stop:
         if (audioService != null) {
            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }
         handled = true;
         break;
         // Set repeat mode off
      case R.id.repeat_mode_off:
         // The repeat entries need a playlist, and count as handled only when one exists.
         if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.OFF, null);
            handled = true;
         }
         break;
         // Set repeat mode to one track
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            handled = true;
         }
         break;
         // Set repeat mode to all tracks
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
         break;
         // Set shuffle mode off
      case R.id.shuffle_mode_off:
         setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
         break;
         // Set shuffle mode on
      case R.id.shuffle_mode_on:
         setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
         break;
      default:
         break;
      }
      return handled || super.onOptionsItemSelected(item);
   }

   // Called when leaving the activity
   @Override
   public void onPause() {
      // Saving on every pause keeps the scroll position and the playback state current even if the
      // process is killed afterwards.
      super.onPause();

      // Update list position
      saveListPosition();

      // Clear retaining config
      retainingConfig = false;
   }

   // Set dynamic view values before they will be shown in the dialog
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      // Fills the info dialog from the trackInfo* fields each time it is shown, or starts the
      // fetch task when the progress dialog is shown. For the info dialog, nothing changes unless
      // showingTrackInfo is set and the view exists.
      super.onPrepareDialog(id, dialog);

      // Check dialog id
      if (id == DIALOG_TRACK_INFO) {
         // If track info is not showing or view is missing
         if (!showingTrackInfo || trackInfoView == null) {
            return;
         }

         // Get title text view
         TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
         if (titleTextView != null) {
            String titleText;
            // A null or empty title shows the track_has_no_title placeholder instead of a blank
            // header.
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
               titleText = trackInfoTitle;
            } else {
               // Otherwise set place holder title
               titleText = getString(R.string.track_has_no_title);
            }
            titleTextView.setText(titleText);
         }

         // Update artist text
         View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
         View artistLine = trackInfoView.findViewById(R.id.artist_line);
         TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
         // Artist, album, year, stream info and description share one rule: heading, divider and
         // text are VISIBLE with non-empty text, and all three are GONE otherwise, so no empty
         // section keeps its space.
         if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
               artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
               artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
               artistText.setText(trackInfoArtist);
               artistText.setVisibility(View.VISIBLE);
            }
         }
         else {
            if (artistHeading != null) {
               artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
               artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
               artistText.setVisibility(View.GONE);
            }
         }

         // Update album text
         View albumHeading = trackInfoView.findViewById(R.id.album_heading);
         View albumLine = trackInfoView.findViewById(R.id.album_line);
         TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
         if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
               albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
               albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
               albumText.setText(trackInfoAlbum);
               albumText.setVisibility(View.VISIBLE);
            }
         }
         else {
            if (albumHeading != null) {
               albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
               albumLine.setVisibility(View.GONE);
            }
            if (albumText != null) {
               albumText.setVisibility(View.GONE);
            }
         }

         // Update year text
         View yearHeading = trackInfoView.findViewById(R.id.year_heading);
         View yearLine = trackInfoView.findViewById(R.id.year_line);
         TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
         if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
               yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
               yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
               yearText.setText(trackInfoYear);
               yearText.setVisibility(View.VISIBLE);
            }
         }
         else {
            if (yearHeading != null) {
               yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
               yearLine.setVisibility(View.GONE);
            }
            if (yearText != null) {
               yearText.setVisibility(View.GONE);
            }
         }

         // Update shoutcast text
         View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
         View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
         TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
         if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
               shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
               shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
               shoutcastText.setText(trackInfoShoutcast);
               shoutcastText.setVisibility(View.VISIBLE);
            }
         }
         else {
            if (shoutcastHeading != null) {
               shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
               shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
               shoutcastText.setVisibility(View.GONE);
            }
         }

         // Update description text
         View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
         View descriptionLine = trackInfoView.findViewById(R.id.description_line);
         TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
         if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
               descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
               descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
               descriptionText.setText(trackInfoDescription);
               descriptionText.setVisibility(View.VISIBLE);
               final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
               // Restore the scroll position once the view is laid out
               if (scrollView != null) {
                  // Posting defers scrollTo until layout has run; before that the scroll view has
                  // no content height and the saved offset would be lost.
                  scrollView.post(new Runnable() {
                     @Override
                     public final void run() {
                        scrollView.scrollTo(0, trackInfoScrollY);
                     }
                  });
               }
            }
         }
         else {
            if (descriptionHeading != null) {
               descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
               descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
               descriptionText.setVisibility(View.GONE);
            }
         }
      } else if (id == DIALOG_GETTING_TRACK_INFO) {
         // If item is present
         if (gettingTrackItem != null) {
            // Live streams are queried with StreamInfoTask unless their url is the one that last
            // failed, in which case empty stream info is shown at once. Other items read file
            // tags, from the packaged asset or from the remote uri. Each task reference is stored
            // so that cancelling the progress dialog can stop it.
            final AudioItem audioItem = gettingTrackItem;

            // If item is a live stream
            if (audioItem.type.isLive()) {
               // Only retry if the url differs from the last one that failed
               boolean retry = differsFromLastFailure(audioItem.uri);
               if (retry) {
                  this.gettingTrackItem = audioItem;
                  // Retrieve stream track info
                  StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                     @Override
                     public void onResult(ShoutcastInfo trackInfo) {
                        // Stream queries supply only server data, so no file tags are passed.
                        showTrackInfo(audioItem, trackInfo, null);
                     }

                     @Override
                     public void onError(String uri, int code) {
                        // The task follows an error with onResult(ShoutcastInfo.empty()). An
                        // unreachable server (-1) or a bad status page (-3) is not asked again.
                        if (code == -3 || code == -1) {
                           // Recorded only for codes -1 and -3; other error codes allow the same
                           // url to be queried again next time.
                           lastFailedUrl = uri;
                        }
                     }
                  });
                  // Save reference so task can be canceled
                  trackInfoTask = streamTask;
                  streamTask.execute(audioItem.uri);
               } else {
                  showTrackInfo(audioItem, ShoutcastInfo.empty(), null);
               }
            } 
            else {
               gettingTrackItem = audioItem;
               TrackInfoCallback delegate = new TrackInfoCallback() {
                  @Override
                  public void onTrackInfo(TrackInfo trackInfo) {
                     // File tags carry no server data; a null trackInfo (the error path) shows no tags.
                     showTrackInfo(audioItem, ShoutcastInfo.empty(), trackInfo);
                  }
               };
               // If audio item is a packaged asset
               if (audioItem.isAsset()) {
                  AssetInfoTask task = new AssetInfoTask(delegate);
                  // Save reference so task can be canceled
                  trackInfoTask = task;
                  try {
                     // Get audio file
                     String url = audioItem.uri;
                     String importFolder = playlist != null ? playlist.folder : null;
                     // A non-empty folder becomes a prefix. For example, folder "radio" and uri
                     // "a.mp3" open "radio/a.mp3"; a null or empty folder opens "a.mp3".
                     String importPrefix =
                           importFolder == null || "".equals(importFolder)? "" : importFolder +"/";
                     // openFd needs an uncompressed asset; a compressed one throws
                     // FileNotFoundException, which lands in the catch below.
                     AssetFileDescriptor afd = getAssets().openFd(importPrefix +url);
                     task.execute(afd);
                  } catch (IOException e) {
                     // On failure the fetch state is cleared and the dialog removal with its toast
                     // is posted, so it runs after onPrepareDialog returns rather than during it.
                     e.printStackTrace();
                     trackInfoTask = null;
                     gettingTrackItem = null;
                     if (handler != null) {
                        handler.post(new Runnable() {
                           @Override
                           public void run() {
                              removeDialog(DIALOG_GETTING_TRACK_INFO);
                              Toast.makeText(Shoutcastradio_1608836610_c04493c8d2.this, R.string.error_unable_to_retrieve_audio_track, Toast.LENGTH_LONG).show();
                           }
                        });
                     }
                  }
               }
               // Otherwise audio item is remote
               else {
                  RemoteInfoTask task = new RemoteInfoTask(delegate);
                  // Save reference so task can be canceled
                  trackInfoTask = task;
                  task.execute(audioItem.uri);
               }
            }
         }
         // Otherwise item is not present
         else {
            // A missing item, for example after a restore without one, ends the same way as a
            // failed asset read.
            if (handler != null) {
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     removeDialog(DIALOG_GETTING_TRACK_INFO);
                     Toast.makeText(Shoutcastradio_1608836610_c04493c8d2.this, R.string.error_unable_to_retrieve_audio_track, Toast.LENGTH_LONG).show();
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

   // Handle storage permission response for sound requests
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // The grant applies to the track saved in pendingTrackIndex before the request. A denial
      // does nothing. Codes that are not sound requests go to super, and the pending request is
      // cleared for every code.
      switch (requestCode) {
      case ContextItemValues.RINGTONE:
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
         } 
         break;
      case ContextItemValues.NOTIFICATION:
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
         }  
         break;
      case ContextItemValues.ALARM:
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
         }  
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         break;
      }
      // Clear any pending ringtone request
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
   }

   // Recover expired playlist
   @Override
   protected void onRestart() {
      // Only expandable playlists are rechecked. EXPANDED from the manager's status means
      // expanding again; SAVED means loading the file with the 24-hour maximum age; any other
      // status leaves the playlist as it is.
      super.onRestart();
      // If playlist is expandable
      if (playlistExpandable) {
         AdManager.refresh();

         PlaylistStatus playlistStatus =
               Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
            return;
         }
         if (playlistStatus == PlaylistStatus.SAVED) {
            // Reload playlist from file
            loadPlaylist(24 * 60 * 60 * 1000L);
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
      // Set flag
      retainingConfig = true;

      return super.onRetainCustomNonConfigurationInstance();
   }

   // Save instance
   @Override
   public void onSaveInstanceState(Bundle outState) {
      // These keys must match the ones onCreate reads. The scroll offset is saved only while the
      // info dialog is visible; otherwise onCreate falls back to 0.
      super.onSaveInstanceState(outState);

      // If getting track item is present
      if (gettingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", gettingTrackItem);
      }
      outState.putString("LastBad7Html", lastFailedUrl);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // If track info is visible, save its scroll position
      if (showingTrackInfo && trackInfoView != null) {
         View v = trackInfoView.findViewById(R.id.scrollview);
         if (v != null) {
            trackInfoScrollY = v.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      // Save track info fields
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", currentTrackText);
   }

   // Called when entering the activity
   @Override
   public void onStart() {
      super.onStart();

      // Retrieve preference for player to use
      playbackPreference = PodcastPreferences.getPlayerType(this);

      // If audio service is not connected or being bound
      if (!audioServiceBound && !bindInProgress) {
         bindInProgress = true;
         // Start and bind to audio service so it will not terminate immediately
         Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_STREAM);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      // The cache service is bound beside the audio service; its connection syncs the list.
      if (!cacheServiceBound) {
         // A false return leaves the flag false, so the next onStart tries again.
         cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Register service receiver
      if (audioServiceReceiver == null) {
         // Broadcasts go through LocalBroadcastManager, so only this process's services can reach
         // these receivers. Each receiver is created and registered once per start and removed in
         // onStop.
         IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");

         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null) {
            broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      // Register set ringtone service receiver
      if (setRingtoneReceiver == null) {
         IntentFilter ringtoneIntentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
         ringtoneIntentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
         ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         setRingtoneReceiver = new SetRingtoneReceiver();
         if (setRingtoneReceiver != null) {
            broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
         }
      }

      // Register playlist manager receiver
      if (PlaylistManagerReceiver == null) {
         IntentFilter managerIntentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_LOADED");
         managerIntentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         managerIntentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_SAVED");
         managerIntentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         managerIntentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.ERROR");
         managerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         PlaylistManagerReceiver = new PlaylistManagerReceiver();
         if (PlaylistManagerReceiver != null) {
            broadcastManager.registerReceiver(PlaylistManagerReceiver, managerIntentFilter);
         }
      }

      // Update ui to match service status
      refreshPlaybackUi();
   }

   // Disconnect from service
   @Override
   public void onStop() {
      super.onStop();

      // Save playlist if it can expire and the manager is not saving it
      if (playlistExpandable && !Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      // If cache task is present
      if (cacheTask != null) {
         // The sync task is stopped here, because the cache service is about to be unbound.
         cacheTask.cancel(true);
         cacheTask = null;
      }

      // If audio service is bound or being bound
      if (audioServiceBound || bindInProgress) {
         // unbindService is called even when the bind has not connected yet, since bindService had
         // already registered the connection.
         unbindService(audioConnection);
         audioServiceBound = false;
         bindInProgress = false;
      }

      if (cacheServiceBound) {
         unbindService(cacheConnection);
         cacheServiceBound = false;
      }

      // Unregister audio service receiver
      if (audioServiceReceiver != null) {
         broadcastManager.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      // Unregister set ringtone service receiver
      if (setRingtoneReceiver != null) {
         broadcastManager.unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }

      // Unregister playlist manager receiver
      if (PlaylistManagerReceiver != null) {
         broadcastManager.unregisterReceiver(PlaylistManagerReceiver);
         PlaylistManagerReceiver = null;
      }

      // onStart and onServiceConnected start the updates and the blinking again
      if (timeCurrentView != null) {
         // The progress updates and the blinking are both stopped while hidden; onStart and
         // onServiceConnected start them again as needed.
         timeCurrentView.removeCallbacks(progressUpdater);
      }
      stopBlinking();

      // Clear references
      trackTitleView = null;
      seekBar = null;

      // Clear refresh progress
      collapseRefreshAction();
   }

   @Override
   protected void onUserLeaveHint() {}

   // Receive ringtone status broadcast
   public class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   // Receive playlist expanded, loaded and saved broadcast
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      /**
       * Handles the manager's answers: a load or an expansion installs the new playlist, a failed
       * load falls back to expanding the packaged arrays, and an expansion error clears refresh
       * progress.
       */
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         // If playlist is loaded
         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service should take the new playlist
            boolean updateService = !(audioService == null
                  || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));
            Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode newShuffleMode = currentShuffleMode();
            Playlist loadedPlaylist = Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.getSharedPlaylist();
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               // The loaded playlist gets repeat OFF and the current shuffle mode before the
               // service sees it.
               playlist.repeatMode = newRepeatMode;
               playlist.shuffleMode = newShuffleMode;
               syncServicePlaylist(playlist);
               refreshList();
               // The loaded playlist is saved back right away.
               savePlaylist();
               if (updateService) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = PLAYER_TYPE_STREAM;
               }
               refreshPlaybackUi();
               if (audioService != null && isPlaylistPlaying()
                     && audioService.getState() == AudioService.PlaybackState.Paused) {
                  startBlinking();
               }
            }
            return;
         }
         // Otherwise if playlist is not loaded
         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            expandPlaylist();
            return;
         }
         // Otherwise if playlist is expanded
         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same hand-off as for a load, without saving, because the expand request already
            // asked the manager to save; progress is collapsed even when no playlist arrived.
            boolean updateService = !(audioService == null
                  || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));
            Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode newShuffleMode = currentShuffleMode();
            Playlist loadedPlaylist = Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.getSharedPlaylist();
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = newRepeatMode;
               playlist.shuffleMode = newShuffleMode;
               syncServicePlaylist(playlist);
               refreshList();
               if (updateService) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = PLAYER_TYPE_STREAM;
               }
            }
            // Clear refresh progress
            collapseRefreshAction();
            return;
         }
         // Otherwise if an error occurred
         if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
               && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
               // The STATUS extra must hold a PlaylistStatus name; Enum.valueOf throws for any
               // other text. Only ERROR_EXPANDING changes the UI.
               PlaylistStatus statusCode = PlaylistStatus.valueOf(statusValue);
               switch (statusCode) {
               case ERROR_EXPANDING:
                  // Clear refresh progress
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

   // Receive service broadcast
   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Broadcasts are ignored unless the service's playlist matches this one, so another
         // screen's playback never changes these controls.
         String action = intent.getAction();

         // Ignore broadcast if not playing this content
         if (!isPlaylistPlaying()) {
            return;
         }

         // If state change
         if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
            intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

            // The STATE extra must hold an AudioService.PlaybackState name; valueOf throws for
            // anything else. Preparing shows pause and zero progress, Stopped shows play and
            // clears the title, Playing restarts the updater, and Paused starts blinking. Every
            // state redraws the rows afterwards.
            switch (AudioService.PlaybackState.valueOf(stateText)) {
            case Preparing:
               if (audioService != null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               updatePlayPauseButtons(true);
               stopBlinking();
               // Reset seek bar
               if (seekBar != null) {
                  seekBar.setProgress(0);
               }
               setTimeText("0:00");
               break;
            case Stopped:
               resetProgress();
               updatePlayPauseButtons(false);
               stopBlinking();
               // Reset now playing text if needed
               if (currentTrackText != null && !currentTrackText.equals(getString(R.string.no_track))) {
                  setTrackTitle("");
               }
               break;
            case Playing:
               refreshPlaybackUi();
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

            // Refresh view
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
            return;
         }

         // If position update
         if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
            // If seekbar is present
            if (seekBar != null) {
               // A missing SEEK_POSITION extra counts as 0 and shows "0:00".
               int currentPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

               seekBar.setProgress(currentPosition);
               setTimeText(TimeFormatter.format(currentPosition));
            }
            // Otherwise no seek bar, only update time
            else {
               int currentPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

               setTimeText(TimeFormatter.format(currentPosition));
            }
            return;
         }

         // If now playing text update
         if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // An empty or missing text shows the no_track placeholder. Non-empty text that arrives
            // while the service is stopped clears the title instead, unless it already shows the
            // placeholder.
            String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");

            // If have title
            if (title != null && title.length() != 0) {
               // If service is stopped, clear text
               if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                     currentTrackText != null && !currentTrackText.equals(getString(R.string.no_track))) {
                  title = "";
               }
            }
            // Otherwise use no track placeholder
            else {
               title = getString(R.string.no_track);
            }

            setTrackTitle(title);
            return;
         }

         // If an error occurred
         if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
               && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
            // Errors replace the title text; a missing message leaves the title unchanged.
            String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
            // Show message in status area
            if (message != null) {
               setTrackTitle(message);
            }
         }
      }
   }

   // Syncs the cache status of the playlist items with the files and the player
   final class CacheSyncTask extends AsyncTask {
      /**
       * Set by syncCache before execute. doInBackground reads this activity's playlist, service
       * and cache references from the worker thread.
       */
      Shoutcastradio_1608836610_c04493c8d2 activity;

      @Override
      protected final Object doInBackground(Object[] params) {
         Playlist currentPlaylist = activity.playlist;
         AudioService audioService = activity.audioService;
         boolean changed = false;
         if (currentPlaylist != null && activity.audioCacheService != null) {
            boolean storageAvailable = CachePreferences.isCacheEnabled();
            boolean downloadAllowed = CachePreferences.isAutoDownloadEnabled();
            if (audioService != null) {
               boolean playingThis = currentPlaylist.matches(audioService.getPlaylist());
               // When the service plays another playlist, rows are compared with AudioItem.empty()
               // instead of the service's item.
               AudioItem currentItem = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
               int count = currentPlaylist.size();
               changed = false;
               for (int i = 0; i < count && !isCancelled(); i++) {
                  AudioItem item = currentPlaylist.getItem(i);
                  if (item != null) {
                     String url = item.uri;
                     boolean isCurrent = item.isSameAs(currentItem);
                     if (activity.audioCacheService.isDownloaded(url)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        if (cacheItem.pinned) {
                           // Clear downloaded flag if file is missing
                           if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                              activity.audioCacheService.setItemFlag(url, false);
                              changed = true;
                           }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              activity.audioCacheService.setItemFlag(url, true);
                           } else {
                              activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                           }
                           changed = true;
                        }
                        CacheItem.CacheState status = cacheItem.state;
                        if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                           if (item.isDownloadable() && !item.type.isLive()) {
                              activity.audioCacheService.download(item.uri);
                           }
                        } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                              && (!playingThis || !isCurrent)) {
                           activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                           changed = true;
                        }
                     }
                     // Mirror the player state on the current item
                     if (playingThis && isCurrent) {
                        AudioCacheService service;
                        CacheItem.CacheState newStatus;
                        if (audioService.isPlaying()) {
                           if (audioService.isStreaming()) {
                              service = activity.audioCacheService;
                              newStatus = CacheItem.CacheState.STREAMING;
                           } else {
                              service = activity.audioCacheService;
                              newStatus = CacheItem.CacheState.PLAYING;
                           }
                        } else {
                           if (!audioService.isPaused()) {
                              continue;
                           }
                           service = activity.audioCacheService;
                           newStatus = CacheItem.CacheState.PAUSED;
                        }
                        service.setItemStatus(url, newStatus);
                        changed = true;
                     }
                  }
               }
            } else {
               // Without a service only file availability is reconciled; no queued download starts
               // and no player state is mirrored.
               int count = currentPlaylist.size();
               changed = false;
               for (int i = 0; i < count && !isCancelled(); i++) {
                  AudioItem item = currentPlaylist.getItem(i);
                  if (item != null) {
                     String url = item.uri;
                     if (activity.audioCacheService.isDownloaded(url)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        if (cacheItem.pinned) {
                           if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              continue;
                           }
                           activity.audioCacheService.setItemFlag(url, false);
                        } else {
                           if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                              continue;
                           }
                           if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              activity.audioCacheService.setItemFlag(url, true);
                           } else {
                              activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                           }
                        }
                        changed = true;
                     }
                  }
               }
            }
         } else if (activity.playlist != null) {
            AudioCacheService service = activity.audioCacheService;
         }
         // Boxed to Boolean as the AsyncTask result, and unboxed again in onPostExecute.
         return changed;
      }

      @Override
      protected final void onCancelled() {}

      @Override
      protected final void onPostExecute(Object result) {
         Boolean changed = (Boolean) result;
         // The rows are redrawn only when this task finished uncancelled and changed at least one
         // entry.
         if (!isCancelled() && changed && activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
}
