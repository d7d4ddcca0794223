/*
 * Runs a radio playlist screen that plays tracks through a bound AudioService and keeps each row's
 * cache state in line with a bound AudioCacheService. onCreate builds the controls, then either
 * asks the playlist manager service to load a saved playlist or builds one straight from resource
 * arrays. A loaded or expanded playlist comes back by local broadcast to PlaylistManagerReceiver,
 * which installs it, syncs it with the audio service and refreshes the list. onStart binds both
 * services and registers three receivers, and onStop undoes each of these, saving an expandable
 * playlist first. Playback changes come back as broadcasts that update the title, time, buttons
 * and a pause blinker, while ringtone, notification and alarm actions pass through a
 * write-settings and storage permission chain held in pendingPermissionRequest and
 * pendingTrackIndex.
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

public class Shoutcastradio_1608837068_e60657c2ad extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
   /*====================================================
        Class constants
     ====================================================*/
   private static final String MODE_PREFERENCES = "com.solromex.bible.louis.segond1910.AudioActivity";
   /**
    * Key under which setRepeatMode stores the RepeatMode name.
    */
   private static final String MODE_REPEAT_KEY = "REPEAT_MODE";
   /**
    * Key under which setPlayOrder stores the ShuffleMode name.
    */
   private static final String MODE_PLAYLIST_KEY = "PLAYLIST_MODE";
   /**
    * Keys in the activity's private preferences written by saveListPosition; of these three, only
    * LIST_INDEX_KEY is read back here, by restoreListPosition.
    */
   private static final String LIST_INDEX_KEY = "listIndex";
   private static final String PLAYER_STATE_KEY = "playerState";
   private static final String CURRENT_TRACK_KEY = "currentTrack";
   /**
    * File the playlist manager loads from and saves to; expandPlaylist and the play-in-background
    * load intent use the same name.
    */
   private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608837068_e60657c2ad_playlist.json";
   /**
    * Cache file owned by this screen; once the cache service connects, it is merged into the
    * shared cache file and deleted.
    */
   private static final String CACHE_FILENAME = "Shoutcastradio_1608837068_e60657c2ad_cache.dat";
   /**
    * Request code for the system write-settings screen, matched in onActivityResult to resume the
    * pending sound action.
    */
   private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
   // player type handed to the audio service:
   private static final int PLAYER_TYPE_ID = 3;
   // runtime permission request codes:
   private static final int WRITE_STORAGE_RINGTONE = 1;
   /**
    * Each of these codes also picks the sound type: applyWithStoragePermission and
    * onRequestPermissionsResult map them to the ringtone, notification and alarm types of
    * RingtoneManager.
    */
   private static final int WRITE_STORAGE_NOTIFICATION = 2;
   private static final int WRITE_STORAGE_ALARM = 3;
   // dialogs:
   private static final int DIALOG_TRACK_INFO = 2;
   /**
    * Ids for the managed dialogs: DIALOG_GET_TRACK_INFO shows a spinner while onPrepareDialog
    * starts the fetch, and DIALOG_TRACK_INFO shows the result.
    */
   private static final int DIALOG_GET_TRACK_INFO = 3;

   private static boolean initialized = true;
   /**
    * Static, so one checker serves every instance; checkAccess asks it with the "none" key.
    */
   private static AndromoActivity.AccessChecker adGate = new AndromoActivity.AccessChecker();

   /**
    * Background colour for the controls strip, stored by applyColors whenever a colour other than
    * -1 arrives.
    */
   private int controlsBackgroundColor;

   /**
    * -1 means the theme has not been read yet; onCreate fills it from ThemeHelper, and the share
    * actions use it to look up the app name.
    */
   int themeIndex = -1;

   /**
    * The sound action and track index waiting on a permission. -1 means nothing is waiting; both
    * are set before a request and reset to -1 on completion, denial or cancel.
    */
   private int pendingPermissionRequest = -1;
   private int pendingTrackIndex = -1;

   /**
    * Replaced in onStart from PodcastPreferences; the service itself is always given
    * PLAYER_TYPE_ID.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * Last text put in the title view; setTrackTitle keeps it even when the view is missing, and it
    * is saved in the instance state.
    */
   private String statusText;
   /**
    * Set from the binder on connect and cleared in onDestroy; every use checks it for null,
    * because it can be null before binding or after teardown.
    */
   private AudioService audioService;
   private AudioCacheService cacheService;
   /**
    * Null means not registered: onStart registers a receiver only when its field is null, and
    * onStop unregisters it and nulls the field, so each registration is matched by one
    * unregistration.
    */
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver setRingtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   private LocalBroadcastManager localBroadcastManager;
   /**
    * One toast reused by showToast so that a new message replaces the old one.
    */
   private Toast toast = null;
   /**
    * Tint for the play, pause and stop buttons and the title and time text; applyThemeColor
    * replaces it.
    */
   private int primaryColor = 0xdfffffff;
   private int textColor = 0xdfffffff;

   /**
    * True once onServiceConnected has run.
    */
   private boolean serviceBound = false;
   /**
    * True from the bindService call until onStop; onStop unbinds when either this or serviceBound
    * is set, since a bind may still be waiting for its connection.
    */
   private boolean serviceBindPending = false;
   /**
    * Takes the return value of bindService, becomes true on connect and false on disconnect.
    */
   private boolean cacheServiceBound;

   /**
    * These flags decide which context menu entries are added and whether their handlers act; with
    * ringtone, notification and alarm false, those entries are left out and their cases do
    * nothing.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationSoundAllowed = false;
   private boolean alarmSoundAllowed = false;
   private boolean shareAllowed = true;
   private boolean showShareOption = true;
   /**
    * Set when a progress display was asked for before the refresh menu item existed;
    * onCreateOptionsMenu replays it once the menu is built.
    */
   private boolean startProgressWhenReady;
   /**
    * Keeps the refresh item in the options menu; it is set for expandable playlists.
    */
   private boolean needRefreshAction;
   /**
    * True from onRetainCustomNonConfigurationInstance until the next onPause.
    */
   private boolean retainingInstance;
   /**
    * Flipped by the blinker on each tick to alternate the time view's visibility.
    */
   private boolean blinkVisible = false;
   /**
    * When set, the next point where both the playlist and the service exist plays track 0.
    */
   private boolean autoPlayPending;
   private boolean playlistExpandable;

   /**
    * Created with the activity, so it posts to the activity's thread; setTrackInfo and the fetch
    * error paths use it to run dialog work after the current callback returns.
    */
   private final Handler handler = new Handler();

   /**
    * Replaced whole by load and expand broadcasts, or by the service's copy when the two match.
    */
   private Playlist playlist;
   /**
    * Display rotation recorded in onCreate.
    */
   private int lastRotation = -1;

   protected RecyclerView trackList;
   protected LinearLayoutManager layoutManager;
   /**
    * Null until the menu is built, or when the refresh item was removed.
    */
   private MenuItem refreshMenuItem;
   /**
    * Inflated each time DIALOG_TRACK_INFO is created and filled by onPrepareDialog.
    */
   private View trackInfoView;
   /**
    * The item whose info is being fetched; it stays set while a fetch is running and is saved as a
    * parcelable, so a recreated activity counts as having track info in progress.
    */
   AudioItem trackInfoItem;
   /**
    * Texts for the info dialog; a null or empty value hides its section. All are saved and
    * restored with the instance state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the info dialog's description, saved and restored across recreation.
    */
   int trackInfoScrollY;
   /**
    * The running fetch, cancelled when the progress dialog is cancelled or the activity is
    * destroyed.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Cleared when the cache service disconnects.
    */
   CacheSession pendingTask;
   // Bad HTML responses are remembered, to avoid continually poking URLs that don't have usable
   // ShoutCast metadata:
   volatile String lastBadHtml;
   /**
    * True while the info dialog should be shown; onPrepareDialog fills the view only when it is
    * set.
    */
   boolean showingTrackInfo;
   /**
    * Track index from the "AutoPlayTrack" extra on a fresh start, -1 for none; it is used once, in
    * onServiceConnected or refreshList, and then reset.
    */
   private int autoPlayTrack = -1;

   /* ================================================================================
        AudioService callbacks
    ================================================================================*/
   private ServiceConnection audioServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
         // The reference from the binder can still yield null, so each later step checks
         // audioService.
         audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
         serviceBound = true;
         // Does nothing unless the service is playing this screen's playlist.
         refreshPlaybackUi();

         // A paused track of this playlist makes the time display blink:
         if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinker != null) {
               blinker.start();
            }
         }

         // The service's playlist is reconciled here so that both sides agree before any autoplay
         // runs.
         if (playlist != null && audioService != null) {
            final Playlist svcPlaylist = audioService.getPlaylist();
            // An empty service takes this playlist but does not start playing.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
               audioService.setPlaylist(playlist);
               audioService.playerType = PLAYER_TYPE_ID;
               audioService.setAutoPlay(false);
            }
            else if (playlist.matches(svcPlaylist)) {
               playlist = svcPlaylist;
               audioService.playerType = PLAYER_TYPE_ID;
               audioService.setAutoPlay(false);
               PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(svcPlaylist);
               }
            }
            // The check reads as stopped OR (paused AND on another playlist). Example: a service
            // paused on this same playlist is left alone so its position is kept, while a paused
            // service on another playlist is switched to the requested track. Both autoplay flags
            // are cleared either way.
            if (autoPlayTrack >= 0) {
               final boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
               if (audioService.isStopped() || audioService.isPaused() && !playlistsMatch) {
                  playTrack(autoPlayTrack);
               }
               autoPlayTrack = -1;
               autoPlayPending = false;
            }
            else if (autoPlayPending) {
               playTrack(0);
               autoPlayPending = false;
            }
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
         // audioService itself is kept; only the bound flag drops.
         serviceBound = false;
      }
   };

   /* ================================================================================
        AudioCacheService callbacks
    ================================================================================*/
   private ServiceConnection cacheServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
         cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
         cacheServiceBound = true;

         // Switches the service to the shared cache file, merges this screen's cache into it, then
         // reconciles the rows, in that order so the sync sees the merged entries.
         cacheService.switchFile("audio_cache.dat");
         cacheService.mergeAndDeleteCache(CACHE_FILENAME);
         syncCache();
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
         cacheServiceBound = false;
         // Dropped because it belongs to the lost connection.
         pendingTask = null;
      }
   };

   /*====================================================
        UI controls
     ====================================================*/
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private TextView timeView;
   private TextView titleView;
   private SeekBar seekBar;

   /**
    * Makes the time text blink while paused; each tick flips visibility, and every stop of the
    * blinker sets the view back to VISIBLE.
    */
   private BlinkTimer blinker = new BlinkTimer(new Runnable() {
      @Override
      public void run() {
         if (timeView != null) {
            timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
         }
      }
   });

   /**
    * Updates the seek bar and time once a second; it posts itself again only while the service is
    * playing, so it ends on its own when playback pauses or stops.
    */
   private Runnable progressUpdater = new Runnable() {
      @Override
      public void run() {
         if (audioService != null) {
            if (seekBar != null) {
               final int position = audioService.getPosition();
               // -1 means the service has no position, shown as "0:00".
               if (position != -1) {
                  seekBar.setProgress(position);
                  setTimeText(TimeFormatter.format(position));
               }
               else {
                  seekBar.setProgress(position);
                  setTimeText("0:00");
               }
               // Reposted on the seek bar when it exists, otherwise on the time view further down.
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater, 1000);
               }
            }
            else {
               final int position = audioService.getPosition();
               if (position != -1) {
                  setTimeText(TimeFormatter.format(position));
               }
               else {
                  setTimeText("0:00");
               }
               if (audioService.isPlaying()) {
                  timeView.postDelayed(progressUpdater, 1000);
               }
            }
         }
      }
   };

   /**
    * Brings the title, time and buttons in line with the service, but only when the service is
    * playing this playlist.
    */
   private void refreshPlaybackUi() {
      if (audioService != null && isPlayingThisPlaylist()) {
         if (audioService.hasTrack()) {
            // The title is rewritten only after the cached view was dropped; onStop and playTrack
            // null titleView to force this.
            if (titleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            }
            else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying() && timeView != null) {
               // Removing first keeps two update chains from running at once when this is called
               // repeatedly.
               timeView.removeCallbacks(progressUpdater);
               timeView.postDelayed(progressUpdater, 1000);
            }
         }
         else {
            setTimeText("0:00");
         }
         // The buttons still check the playlist match inside updatePlayPauseButtons.
         final boolean isPlaying = audioService.isPlaying();
         updatePlayPauseButtons(isPlaying);
      }
   }

   /*====================================================
        Fragment and Activity code
    ====================================================*/
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Local broadcasts connect this screen with the audio, ringtone and playlist manager
      // services.
      localBroadcastManager = LocalBroadcastManager.getInstance(this);

      setActivityTitle(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);

      // The controls stub is inflated with the radio layout; setInflatedId(NO_ID) keeps whatever
      // id that layout's root already has.
      ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
      if (controlsStub != null) {
         controlsStub.setLayoutResource(R.layout.radio_controls);
         controlsStub.setInflatedId(View.NO_ID);
         View stubView = controlsStub.inflate();
         if (stubView == null) {
            controlsStub.setVisibility(View.GONE);
         }
      }

      // Each button is looked up only if it is not already held, and clicks go to onClick.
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

      trackList = (RecyclerView)findViewById(R.id.recycler);
      trackList.setHasFixedSize(true);

      // A vertical linear list; saveListPosition and restoreListPosition read and set its scroll
      // position.
      layoutManager = new LinearLayoutManager(this);
      trackList.setLayoutManager(layoutManager);

      if (themeIndex == -1) {
         themeIndex = ThemeHelper.getThemeId(this);
      }

      boolean restoredTrackInfo = false;
      // Restores the track info state and menu flags saved by onSaveInstanceState, using the same
      // keys.
      if (savedInstanceState != null) {
         restoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         showingTrackInfo = restoredTrackInfo;
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         // A fetch that was running when the activity went away also counts as restored info.
         if (trackInfoItem != null) {
            restoredTrackInfo = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         // The saved title is shown straight away, before the service connects.
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      Intent startIntent = getIntent();
      // Intent extras are read only on a fresh start, so recreating the activity does not autoplay
      // again.
      if (startIntent != null && savedInstanceState == null) {
         autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
         startIntent.getBooleanExtra("fromNotification", false);
      }
      autoPlayPending = false;

      // If the playlist manager is not already loading, the flag is worked out fresh: an
      // expandable playlist is loaded from file, and any other playlist is built in memory here.
      if (!Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.isLoading(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837068_e60657c2ad_track_types, R.array.Shoutcastradio_1608837068_e60657c2ad_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // A restored instance forces a fresh load; otherwise a saved playlist up to a day old is used:
            final long maxAge = (!showingTrackInfo && !restoredTrackInfo) ? 86400000L : 0L;
            loadPlaylist(maxAge);
         }
         else {
            // This playlist isn't expandable, so always restore from its resources:
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            // The same name is given in expandPlaylist, so both ways of building produce a
            // playlist with one identity.
            expander.name = "Shoutcastradio_1608837068_e60657c2ad/radio_playlist_108";
            Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Shoutcastradio_1608837068_e60657c2ad_track_files, R.array.Shoutcastradio_1608837068_e60657c2ad_track_titles,
                  R.array.Shoutcastradio_1608837068_e60657c2ad_track_descriptions, R.array.Shoutcastradio_1608837068_e60657c2ad_track_types);
            resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
            // The playlist field is still null and the service is not yet bound at this point, so
            // getPlayOrder returns SEQUENTIAL.
            resourceExpander.shuffleMode = getPlayOrder();
            resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
            resourceExpander.ownerClassName = getClass().getName();
            playlist = resourceExpander.build();
            // The list is filled at once, since no broadcast will arrive for a playlist built this
            // way.
            refreshList();
         }
      }
      else {
         // While a load is running, only a fresh start recomputes the flag; a recreated activity
         // keeps the value it saved.
         if (savedInstanceState == null) {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837068_e60657c2ad_track_types, R.array.Shoutcastradio_1608837068_e60657c2ad_track_files);
         }
         // An expansion already under way shows the refresh progress straight away.
         if (Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.isExpanding(this)) {
            collapseRefreshAction();
         }
      }

      // Volume keys control the music stream:
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      // Fills the content ad slot; refreshAds repeats the same call.
      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

      WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null) {
         // Rotation is read only when a display is available.
         lastRotation = display.getRotation();
      }
      // -1 asks applyThemeColor to take the primary colour from the toolbar theme.
      applyThemeColor(-1); // default

   } // onCreate()

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      // When sharing is shown, the share item is forced into the action bar with its icon.
      if (showShareOption) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      boolean superResult;
      // The refresh item stays only for expandable playlists; a progress request made before the
      // menu existed is replayed now that refreshMenuItem is set.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            collapseRefreshAction();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      // The base class builds its own menu items on top of these.
      superResult = super.createOptionsMenu(inflater, menu);
      return superResult;

   } // onCreateOptionsMenu()

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      final Intent intent;
      switch (item.getItemId()) {
         // The scroll position is saved before the expansion replaces the list, so refreshList can
         // restore it.
         case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            Shoutcastradio_1608837068_e60657c2ad.getEventName();
            Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);
            handled = true;
            break;

         // Share text comes first from the service's now-playing text, then from the playlist's
         // current item, and last from the app name.
         case R.id.share:
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareText = "";
            if (audioService != null && audioService.hasTrack()) {
               final String trackText = audioService.getNowPlayingText();
               // The service text is used unless it is empty or the placeholder no_track string.
               if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {
                  shareText = getString(R.string.listening_to, trackText);
               }
               AudioItem audioItem = audioService.getCurrentItem();
               // A remote item adds its URI after the wrapped text. Example: text "Song" gives
               // listening_to("Song") followed by a space and the URI; with no usable text the
               // result is the bare URI, unwrapped.
               if (audioItem != null && audioItem.isRemote()) {
                  if (shareText.length() > 0) {
                     shareText += " ";
                  }
                  shareText += audioItem.uri;
               }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1) {
               // describeTrack already wraps its result in listening_to.
               shareText = describeTrack(playlist.getCurrentItem());
            }
            // An empty result at this point falls back to listening_to with the app name.
            if (shareText.length() == 0) {
               final String appName = ThemeHelper.getAppName(this, themeIndex);
               shareText = getString(R.string.listening_to, appName);
            }
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);
            handled = true;
            break;

         case R.id.stop:
            // Stop is sent as a service intent with the service's own stop action, not as a direct
            // call.
            if (audioService != null) {
               Intent stopPlaybackIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopPlaybackIntent);
            }
            handled = true;
            break;

         case R.id.repeat_mode_off:
            // Repeat modes change only when a playlist exists.
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;

         case R.id.shuffle_mode_on:
            setPlayOrder(Playlist.ShuffleMode.SHUFFLE, null);
            break;

         case R.id.shuffle_mode_off:
            setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;

         // Always answers with the no_current_track message.
         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

         default:
            break;
      }

      // Items not handled here go to the base class.
      return handled || super.onOptionsItemSelected(item);
   }

   @Override
   protected Dialog onCreateDialog(int id) {

      Dialog d;
      switch (id) {
         // The inflated view is kept in trackInfoView so onPrepareDialog can fill it. Both OK and
         // cancel clear showingTrackInfo.
         case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            d = new android.support.v7.app.AlertDialog.Builder(this)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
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

         case DIALOG_GET_TRACK_INFO:
            // An indeterminate spinner; cancelling it stops the fetch, clears the item and removes
            // the dialog so the next showDialog builds it again.
            ProgressDialog pd = new ProgressDialog(this);
            d = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                  // Only acts while a fetch is in flight; otherwise the dialog simply closes.
                  if (trackInfoTask != null) {
                     trackInfoTask.cancel(true);
                     trackInfoTask = null;
                     trackInfoItem = null;
                     removeDialog(DIALOG_GET_TRACK_INFO);
                  }
               }
            });
            break;

         default:
            // Other ids are left to the base class.
            d = super.onCreateDialog(id);
      }
      return d;
   }

   @Override
   protected void onPrepareDialog(int id, final Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
         case DIALOG_TRACK_INFO:
            // Filled only while showingTrackInfo is set; the title falls back to
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
               // title:
               TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (text != null) {
                  text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
               }

               // artist:
               View heading = trackInfoView.findViewById(R.id.artist_heading);
               View line = trackInfoView.findViewById(R.id.artist_line);
               text = (TextView)trackInfoView.findViewById(R.id.artist_text);
               // Each section below follows one rule: a non-empty value shows its heading, divider
               // and text, and an empty or null value hides all three.
               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (text != null) {
                     text.setText(trackInfoArtist);
                     text.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (text != null) {
                     text.setVisibility(View.GONE);
                  }
               }

               // album:
               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               text = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (text != null) {
                     text.setText(trackInfoAlbum);
                     text.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (text != null) {
                     text.setVisibility(View.GONE);
                  }
               }

               // year:
               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               text = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (text != null) {
                     text.setText(trackInfoYear);
                     text.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (text != null) {
                     text.setVisibility(View.GONE);
                  }
               }

               // ShoutCast:
               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (text != null) {
                     text.setText(trackInfoShoutcast);
                     text.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (text != null) {
                     text.setVisibility(View.GONE);
                  }
               }

               // description:
               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               text = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (text != null) {
                     text.setText(trackInfoDescription);
                     text.setVisibility(View.VISIBLE);
                     // restore the saved scroll position:
                     final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     // The scroll is posted so it runs after the dialog's content has been laid
                     // out.
                     if (scroll != null) {
                        scroll.post(new Runnable() {
                           @Override
                           public void run() {
                              scroll.scrollTo(0, trackInfoScrollY);
                           }
                        });
                     }
                  }
               }
               else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (text != null) {
                     text.setVisibility(View.GONE);
                  }
               }
            }
            break;

         case DIALOG_GET_TRACK_INFO:
            // The fetch starts when the progress dialog is prepared, so every
            // showDialog(DIALOG_GET_TRACK_INFO) begins a new one.
            final AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
               // Live streams ask the server for ShoutCast data, unless this URI is the one that
               // last gave bad HTML; then empty info is shown at once.
               if (trackItem.type.isLive()) {
                  if (isNewBadHtml(trackItem.uri)) {
                     trackInfoItem = trackItem;
                     StreamInfoTask.ResultListener callbacks = new StreamInfoTask.ResultListener() {
                        @Override
                        public void onResult(final ShoutcastInfo info) {
                           setTrackInfo(trackItem, info, null);
                        }

                        @Override
                        public void onError(String uri, int code) {
                           // The task follows an error with onResult(ShoutcastInfo.empty()). An
                           // unreachable server (-1) or a bad page (-3) is not asked again.
                           if (code == -3 || code == -1) {
                              lastBadHtml = uri;
                           }
                        }
                     };
                     // The task is stored so the cancel listener and onDestroy can stop it.
                     StreamInfoTask streamTask = new StreamInfoTask(callbacks);
                     trackInfoTask = streamTask;
                     streamTask.execute(new String[]{trackItem.uri});
                  }
                  else {
                     setTrackInfo(trackItem, ShoutcastInfo.empty(), null);
                  }
               }
               else {
                  // Non-live items read file tags instead: bundled assets through a file
                  // descriptor, and anything else through its URI.
                  trackInfoItem = trackItem;
                  TrackInfoCallback callbacks = new TrackInfoCallback() {
                     @Override
                     public void onTrackInfo(final TrackInfo info) {
                        // Non-stream tracks pass null stream info, so the dialog shows the title,
                        // description and file tags.
                        setTrackInfo(trackItem, null, info);
                     }
                  };
                  if (trackItem.isAsset()) {
                     // asset file
                     AssetInfoTask assetTask = new AssetInfoTask(callbacks);
                     trackInfoTask = assetTask;
                     try {
                        final String uri = trackItem.uri;
                        final String folder = playlist != null ? playlist.folder : null;
                        // Assets sit under the playlist's folder when it has one. Example: folder
                        // "radio" with URI "a.mp3" opens "radio/a.mp3"; a null or empty folder
                        // opens "a.mp3".
                        final String assetName = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                     }
                     catch (IOException e) {
                        // When the asset cannot be opened, the fetch state is cleared and, after
                        // this method returns, the spinner is removed and the info is shown
                        // without tags.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                           handler.post(new Runnable() {
                              @Override
                              public void run() {
                                 removeDialog(DIALOG_GET_TRACK_INFO);
                                 setTrackInfo(trackItem, null, null);
                              }
                           });
                        }
                     }
                  }
                  else {
                     // remote file
                     RemoteInfoTask remoteTask = new RemoteInfoTask(callbacks);
                     trackInfoTask = remoteTask;
                     remoteTask.execute(new String[]{trackItem.uri});
                  }
               }
            }
            else {
               // With no item to fetch, for example after a restore without one, the spinner is
               // removed and an error toast is shown.
               if (handler != null) {
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        removeDialog(DIALOG_GET_TRACK_INFO);
                        Toast.makeText(Shoutcastradio_1608837068_e60657c2ad.this, R.string.error_unable_to_get_track_info, Toast.LENGTH_LONG).show();
                     }
                  });
               }
            }
            break;

         default:
            break;
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      boolean handled = false;

      // Track menu items carry the track index as their item id and the action as their group id,
      // as added in onCreateTrackContextMenu.
      final int contextTrack = item.getItemId();
      // A menu item with an id of -1 is not a track entry and goes to the base class.
      if (contextTrack != -1) {
         boolean listChanged = false;
         Intent intent = null;
         switch (item.getGroupId()) {
            // Setting a sound first needs system write-settings access, then the storage
            // permission; each step keeps the action and track in the pending fields.
            case 1: // ringtone
               if (ringtoneAllowed) {
                  if (isWriteSettingsAllowed()) {
                     applyWithStoragePermission(WRITE_STORAGE_RINGTONE, contextTrack);
                  }
                  else {
                     requestWriteSettingsPermission(WRITE_STORAGE_RINGTONE, contextTrack);
                  }
               }
               break;

            case 2: // notification sound
               if (notificationSoundAllowed) {
                  if (isWriteSettingsAllowed()) {
                     applyWithStoragePermission(WRITE_STORAGE_NOTIFICATION, contextTrack);
                  }
                  else {
                     requestWriteSettingsPermission(WRITE_STORAGE_NOTIFICATION, contextTrack);
                  }
               }
               break;

            case 3: // alarm sound
               if (alarmSoundAllowed) {
                  if (isWriteSettingsAllowed()) {
                     applyWithStoragePermission(WRITE_STORAGE_ALARM, contextTrack);
                  }
                  else {
                     requestWriteSettingsPermission(WRITE_STORAGE_ALARM, contextTrack);
                  }
               }
               break;

            // Shares the describeTrack text for the chosen row, falling back to the app name.
            case 4: // share...
               if (shareAllowed) {
                  if (playlist != null) {
                     AudioItem selectedItem = playlist.getItem(contextTrack);
                     if (selectedItem != null) {
                        String shareText = describeTrack(selectedItem);
                        if (shareText.length() == 0) {
                           String appName = ThemeHelper.getAppName(this, themeIndex);
                           shareText = getString(R.string.listening_to, appName);
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;

            // Storing the item and then showing the progress dialog starts the fetch in
            // onPrepareDialog.
            case 6: // track info...
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(contextTrack);
                  if (selectedItem != null) {
                     trackInfoItem = selectedItem;
                     showDialog(DIALOG_GET_TRACK_INFO);
                  }
               }
               break;

            // Downloads the track and plays it when the download completes: a PLAY intent for the
            // audio service is wrapped in a PendingIntent and handed to the cache service, along
            // with a PendingIntent that reloads this playlist from its file.
            case 11: // play in background
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(contextTrack);
                  if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                     // Each PendingIntent gets its own request code from RequestCodes.next().
                     final int requestCode = RequestCodes.next();
                     final Playlist taskPlaylist = playlist;
                     final String trackTitle = selectedItem.title;
                     final Intent cacheTrackIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                     cacheTrackIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", contextTrack);
                     cacheTrackIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_ID);
                     if (taskPlaylist != null) {
                        cacheTrackIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", taskPlaylist.id);
                     }
                     cacheTrackIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.getPrefsName());
                     if (trackTitle != null && !trackTitle.isEmpty()) {
                        cacheTrackIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", trackTitle);
                     }
                     final Intent playlistLoader = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                     cacheTrackIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), playlistLoader, 0));
                     final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, cacheTrackIntent, 0);
                     // A bound cache service takes the download directly; otherwise a DOWNLOAD
                     // intent starts the service with AUTOPLAY and the play intent.
                     if (pendingIntent != null) {
                        if (cacheService != null) {
                           cacheService.enqueueDownload(selectedItem.uri, false, true, pendingIntent);
                        }
                        else {
                           intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                           intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                           intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
                           startService(intent);
                        }

                        Shoutcastradio_1608837068_e60657c2ad.getEventName();
                        Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);
                     }
                     else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                     }
                  }
               }
               break;

            // Plain download: the same bound-or-intent choice as above, with AUTOPLAY false.
            case 12: // download
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(contextTrack);
                  if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                     if (cacheService == null) {
                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                     else {
                        cacheService.download(selectedItem.uri);
                     }
                  }
               }
               break;

            // Cancelling a queued download needs the bound service; otherwise nothing happens.
            case 13: // unqueue
               if (playlist != null && cacheService != null) {
                  AudioItem selectedItem = playlist.getItem(contextTrack);
                  if (selectedItem != null) {
                     cacheService.cancelDownload(selectedItem.uri);
                  }
               }
               break;

            // Both entries play the chosen row.
            case 14:
            case 15:
               playTrack(contextTrack);
               Shoutcastradio_1608837068_e60657c2ad.getEventName();
               Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);
               break;

            // Pause and stop act only when the service holds this playlist and the row is its
            // current track.
            case 16: // pause
               if (audioService != null && playlist != null
                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(contextTrack)) {
                  audioService.playerType = PLAYER_TYPE_ID;
                  audioService.setAutoPlay(false);
                  intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;

            case 17: // stop
               if (audioService != null && playlist != null
                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(contextTrack)) {
                  audioService.playerType = PLAYER_TYPE_ID;
                  audioService.setAutoPlay(false);
                  intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;

            // Resets the stored playback progress for the row. For the current track on this
            // playlist the service position is reset too, and the list is redrawn when anything
            // changed.
            case 18: // free up space...
               if (audioService != null && playlist != null) {
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(contextTrack)) {
                     audioService.playerType = PLAYER_TYPE_ID;
                     audioService.setAutoPlay(false);
                     audioService.resetPosition();
                     if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(contextTrack), 0);
                     }
                     listChanged = true;
                  }
                  else if (cacheService != null) {
                     cacheService.setProgress(playlist.getUri(contextTrack), 0);
                     listChanged = true;
                  }
                  if (listChanged) {
                     RecyclerView.Adapter adapter = trackList.getAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            // Deletes the cached copy, through the bound service or else by a DELETE intent.
            case 19: // remove from cache
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(contextTrack);
                  if (selectedItem != null) {
                     if (cacheService == null) {
                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                        startService(intent);
                     }
                     else {
                        cacheService.deleteCachedFile(selectedItem.uri);
                     }
                  }
               }
               break;

            default:
               return super.onContextItemSelected(item);
         }
         // Any handled group returns true, even when its flag stopped the action.
         handled = true;
      }
      else {
         return super.onContextItemSelected(item);
      }
      return handled;

   } // onContextItemSelected()

   @Override
   protected void onUserLeaveHint() {
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onStart() {
      super.onStart();

      // Read on each start; the service is still given PLAYER_TYPE_ID.
      playerType = PodcastPreferences.getPlayerType(this);

      // Binds at most once until onStop; the pending flag covers the gap before
      // onServiceConnected, so a second onStart does not bind again.
      if (!serviceBound && !serviceBindPending) {
         serviceBindPending = true;
         Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_ID);
         bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // The cache service is bound beside the audio service; its connection syncs the list.
      if (!cacheServiceBound) {
         // The flag keeps whether bindService succeeded, so onStop unbinds only a real binding.
         cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // Service state, position, now-playing text, track changes and errors arrive on these
      // actions.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null) {
            localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         setRingtoneReceiver = new SetRingtoneReceiver();
         if (setRingtoneReceiver != null) {
            localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null) {
         // Load, failed load, save, expand and error results from the playlist manager.
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistManagerReceiver = new PlaylistManagerReceiver();
         if (playlistManagerReceiver != null) {
            localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
         }
      }

      // Brings the controls up to date with a service that is already bound.
      refreshPlaybackUi();
   }

   @Override
   public void onStop() {
      super.onStop();
      // An expandable playlist is saved on stop unless a save is already running.
      if (playlistExpandable) {
         if (!Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.isSaving(this)) {
            savePlaylist();
         }
      }

      // The running cache sync is cancelled, so it cannot touch the list after the screen stops.
      if (cacheTask != null) {
         cacheTask.cancel(true);
         cacheTask = null;
      }

      // Stops the blinker and leaves the time text visible.
      if (blinker != null && timeView != null) {
         blinker.stop();
         timeView.setVisibility(View.VISIBLE);
      }
      if (timeView != null) {
         timeView.removeCallbacks(progressUpdater);
      }

      // Unbinds when the bind succeeded or is still pending, then clears both flags so onStart
      // binds again.
      if (serviceBound || serviceBindPending) {
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindPending = false;
      }
      if (cacheServiceBound) {
         unbindService(cacheServiceConnection);
         cacheServiceBound = false;
      }
      if (audioServiceReceiver != null) {
         localBroadcastManager.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      // Dropping the cached views makes the next refresh look them up and rewrite the title.
      titleView = null;
      seekBar = null;
      // Ends any refresh progress shown in the menu.
      expandRefreshAction();

   } // onStop()

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Keeps the list scroll position and current track in the activity's preferences.
      saveListPosition();
      retainingInstance = false;
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // A fetch in progress is saved, so onCreate treats the restored state as having track info.
      if (trackInfoItem != null) {
         savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      savedInstanceState.putString("LastBad7Html", lastBadHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read only while the info dialog is showing; otherwise the last value
      // in the field is saved.
      if (showingTrackInfo && trackInfoView != null) {
         final View scroll = trackInfoView.findViewById(R.id.scrollview);
         if (scroll != null) {
            trackInfoScrollY = scroll.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      // Marks that the activity is being recreated for a configuration change.
      retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only an expandable playlist is reloaded on restart: an EXPANDED status expands again, and
      // a SAVED status reloads the file with a one-day age limit.
      if (playlistExpandable) {
         AdManager.refresh();
         final PlaylistStatus loadStatus = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.readStatus(this);
         if (loadStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (loadStatus == PlaylistStatus.SAVED) {
            // The playlist has been saved, so load it into memory again:
            loadPlaylist(86400000L);
         }
      }
   }

   @Override
   public void onDestroy() {
      // The fetch is cancelled and the service reference dropped before the base class tears down.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;
      audioService = null;
      super.onDestroy();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      switch (requestCode) {
         case WRITE_STORAGE_RINGTONE:
            // An empty result array counts as denied; a grant runs the sound action for the saved
            // track.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               applyAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;

         case WRITE_STORAGE_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               applyAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

         case WRITE_STORAGE_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               applyAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;

         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }
      // The pending pair is cleared after every result, granted or not.
      pendingPermissionRequest = -1;
      pendingTrackIndex = -1;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      switch (requestCode) {
         case WRITE_SETTINGS_REQUEST_CODE:
            // On return from the system settings page, the check runs again; if write access was
            // granted, the saved action moves on to the storage permission step.
            if (isWriteSettingsAllowed()) {
               if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                  applyWithStoragePermission(pendingPermissionRequest, pendingTrackIndex);
               }
            }
            else {
               pendingPermissionRequest = -1;
               pendingTrackIndex = -1;
            }
            break;

         default:
            break;
      }
      super.onActivityResult(requestCode, resultCode, intent);
   }

   /*====================================================
         Helper methods
    ====================================================*/
   private static String getEventName() {
      // Returns "radio_event".
      return "Radio".toLowerCase() + "_event";
   }

   private void savePlaylist() {
      Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.action.SAVE",
         null, this, Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.class);
      saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // The playlist is handed over through the static setter before the service starts, so the
      // SAVE action finds it.
      Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.setCurrentPlaylist(playlist);
      startService(saveIntent);
   }

   private void loadPlaylist(long maxAgeMillis) {
      Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.action.LOAD",
         null, this, Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.class);
      loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
      loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(loadIntent);
   }

   /**
    * Builds share text such as "Title (Artist, Album, 1999)". Missing parts are left out, e.g.
    * "Title (1999)", and with no details it is just "Title". URL items add their URI after a
    * space, and an untitled item falls back to its URI. A non-empty result goes through
    * listening_to; an empty one is returned as "".
    */
   private String describeTrack(AudioItem item) {
      String label = "";

      if (item != null) {
         String title = item.title;
         if (title != null && title.length() > 0) {
            final String artist = item.artist;
            final String album = item.album;
            final String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Example: title "T" with album "A" and year "1999" but no artist gives "T (A, 1999)".
            if (hasArtist || hasAlbum || hasYear) {
               String details = title + " (";
               if (hasArtist) {
                  details += artist;
                  if (hasAlbum) {
                     details += ", " + album;
                  }
                  if (hasYear) {
                     details += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  details += album;
                  if (hasYear) {
                     details += ", " + year;
                  }
               }
               else if (hasYear) {
                  details += year;
               }
               title = details + ")";
            }
            // Add the URL of tracks that have one:
            label = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
         }
         else {
            // An untitled item falls back to its URI.
            final String uri = item.uri;
            if (uri != null && uri.length() > 0) {
               label = item.uri;
            }
         }
      }

      // Only a non-empty label is wrapped; otherwise "" is returned so callers can fall back.
      label = label.length() > 0 ? getString(R.string.listening_to, label) : "";
      return label;
   }

   private void setTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
      // The fetch fields are cleared first, so cancel paths and onDestroy no longer touch the
      // finished task.
      trackInfoTask = null;
      trackInfoItem = null;
      if (handler != null) {
         // The dialog work is posted to the handler, so it runs on the activity's thread after the
         // callback returns.
         handler.post(new Runnable() {
            @Override
            public void run() {
               removeDialog(DIALOG_GET_TRACK_INFO);
               boolean showInfo = true;
               String audioInfo = "";
               String shoutcastInfo = "";
               // Real ShoutCast data fills both fields; the result of ShoutcastInfo.empty() is
               // recognised by reference and treated as no data.
               if (info != null && info != ShoutcastInfo.empty()) {
                  String lineDelim = System.getProperty("line.separator");
                  final String name = info.getSongTitle();
                  // Example: item title "Station" and song "Song" give "Station", two line
                  // separators, then "Song"; an empty song title leaves just "Station".
                  audioInfo = name.length() > 0 ? item.title + lineDelim + lineDelim + info.getSongTitle() : item.title;

                  // A non-zero status reads as online. The lines that follow add current and
                  // unique listeners, peak, maximum and bitrate, one per line.
                  shoutcastInfo = Shoutcastradio_1608837068_e60657c2ad.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                  shoutcastInfo += lineDelim;
                  shoutcastInfo += Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                  shoutcastInfo += lineDelim;
                  shoutcastInfo += Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.metadata_peak_listeners, info.peakListeners);
                  shoutcastInfo += lineDelim;
                  shoutcastInfo += Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.metadata_max_listeners, info.maxListeners);
                  shoutcastInfo += lineDelim;
                  shoutcastInfo += Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.metadata_bitrate, info.bitrate);
               }
               else {
                  audioInfo = item.title;
               }
               trackInfoTitle = audioInfo;
               trackInfoShoutcast = shoutcastInfo;
               // Artist, album and year come from the file tags. Without tags they are emptied,
               // which hides those sections.
               trackInfoArtist = tags != null ? tags.artist : "";
               trackInfoAlbum = tags != null ? tags.album : "";
               trackInfoYear = tags != null ? tags.year : "";
               trackInfoDescription = item.description;

               // A new dialog starts at the top of the description.
               trackInfoScrollY = 0;
               showingTrackInfo = showInfo;
               Shoutcastradio_1608837068_e60657c2ad.this.showDialog(DIALOG_TRACK_INFO);

               isNewBadHtml(item.uri);
            }
         });
      }
   }

   private void applyWithStoragePermission(int requestCode, int trackIndex) {
      // The pair is stored first, because both the rationale dialog and onRequestPermissionsResult
      // read it later.
      pendingPermissionRequest = requestCode;
      pendingTrackIndex = trackIndex;
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         // When Android asks for an explanation, a confirm dialog comes first; OK requests the
         // permission and any other outcome clears the pending pair.
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int button) {
                  switch (button) {
                     case Dialog.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Shoutcastradio_1608837068_e60657c2ad.this,
                           new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionRequest);
                        break;

                     case Dialog.BUTTON_NEGATIVE:
                     default:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                  }
               }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                  pendingPermissionRequest = -1;
                  pendingTrackIndex = -1;
               }
            };
            final int parameterId = R.string.file_save_permission_request;
            final String message = getString(parameterId);
            showConfirmDialog(message, buttonClickListener, cancelListener);
         }
         else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(Shoutcastradio_1608837068_e60657c2ad.this,
               new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
         }
      }
      else {
         // Permission has already been granted:
         switch (requestCode) {
            // The permission is already held, so the sound is applied at once and the pending pair
            // is cleared.
            case WRITE_STORAGE_RINGTONE:
               applyAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
               break;

            case WRITE_STORAGE_NOTIFICATION:
               applyAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
               break;

            case WRITE_STORAGE_ALARM:
               applyAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
               break;

            default:
               break;
         }
         pendingPermissionRequest = -1;
         pendingTrackIndex = -1;
      }
   }

   private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
      pendingPermissionRequest = requestCode;
      pendingTrackIndex = trackIndex;
      DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int button) {
            switch (button) {
               case Dialog.BUTTON_POSITIVE:
                  // Opens the system write-settings page for this package; the result comes back
                  // to onActivityResult under WRITE_SETTINGS_REQUEST_CODE.
                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                  startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                  break;

               case Dialog.BUTTON_NEGATIVE:
               default:
                  pendingPermissionRequest = -1;
                  pendingTrackIndex = -1;
                  break;
            }
         }
      };
      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
         }
      };
      final int parameterId = R.string.write_settings_permission_request;
      final String message = getString(parameterId);
      showConfirmDialog(message, buttonClickListener, cancelListener);
   }

   private void showConfirmDialog(String message,
                                  DialogInterface.OnClickListener buttonClickListener, DialogInterface.OnCancelListener cancelListener) {
      // One listener serves both buttons and tells them apart by the button value.
      new android.support.v7.app.AlertDialog.Builder(this)
         .setMessage(message)
         .setPositiveButton(android.R.string.ok, buttonClickListener)
         .setNegativeButton(android.R.string.cancel, buttonClickListener)
         .setOnCancelListener(cancelListener)
         .create().show();
   }

   private boolean isPlayingThisPlaylist() {
      // False when either side is missing; otherwise it depends on Playlist.matches.
      return audioService != null && playlist != null ? playlist.matches(audioService.getPlaylist()) : false;
   }

   private void collapseRefreshAction() {
      // Expands the refresh item's action view to show progress; when the item does not exist yet,
      // startProgressWhenReady is set so onCreateOptionsMenu does it later.
      boolean collapsed = true;
      if (refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
         collapsed = false;
      }
      startProgressWhenReady = collapsed;
   }

   private void expandRefreshAction() {
      // Collapses the refresh action view and clears the pending progress request.
      if (refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      startProgressWhenReady = false;
   }

   private void setTimeText(String text) {
      // The view is looked up once and cached; onStop does not clear this one.
      if (timeView == null) {
         timeView = (TextView)findViewById(R.id.time_current);
      }
      if (timeView != null) {
         timeView.setText(text);
      }
   }

   private void setTrackTitle(String title) {
      // statusText is kept even without a view, so the instance state still carries the title.
      statusText = title;
      if (titleView == null) {
         titleView = (TextView)findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(title);
      }
   }

   private void updatePlayPauseButtons(boolean isPlaying) {
      // The pause button shows only when the service is playing this playlist. Example: a service
      // playing another playlist leaves the play button visible here.
      isPlaying = isPlaying && isPlayingThisPlaylist();

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (isPlaying) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   private void playTrack(int trackIndex) {
      if (playlist != null) {
         // The local current index moves even when no service is bound.
         playlist.setCurrentIndex(trackIndex);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
      // The item comes from the adapter, so nothing plays until the list has one.
      final AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
      if (audioItem != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE_ID;
            audioService.setAutoPlay(false);

            // The track index goes in the intent, and the service is started with it.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Forces the next refresh to rewrite the title.
            titleView = null;
            // Not yet connected: binds with the same intent, and onServiceConnected then refreshes
            // the controls.
            if (!serviceBound) {
               serviceBindPending = true;
               bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
               refreshPlaybackUi();
            }
         }
      }
   }

   private boolean isWriteSettingsAllowed() {
      boolean allowed = true;
      // Write-settings access is a runtime setting only from API 23 (M); earlier versions always
      // allow it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         allowed = Settings.System.canWrite(this);
      }
      return allowed;
   }

   private void applyAsSound(int trackIndex, int soundType) {
      // Checks in order: external storage mounted, playlist present, valid index, not a live
      // stream, and a phone for ringtones; each failure shows its own toast.
      if (isExternalStorageMounted()) {
         if (playlist != null) {
            AudioItem selectedItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (selectedItem != null) {
               if (!selectedItem.type.isLive()) {
                  // Only ringtones need telephony; notification and alarm sounds go ahead on any
                  // device.
                  if (hasCellularPhone() || soundType != RingtoneManager.TYPE_RINGTONE) {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", selectedItem);
                     intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                     intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
                     startService(intent);
                  }
                  else {
                     // Ringtones can't be set on devices without a phone:
                     String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                     Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  final String typeName = getSoundTypeLabel(soundType);
                  final String msg = getString(R.string.unable_to_set_live_stream, typeName);
                  Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         final String typeName = getSoundTypeLabel(soundType);
         final String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
         Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      }
   }

   private String getSoundTypeLabel(int soundType) {
      final int labelId;
      switch (soundType) {
         case RingtoneManager.TYPE_RINGTONE:
            labelId = R.string.ringtone;
            break;

         case RingtoneManager.TYPE_NOTIFICATION:
            labelId = R.string.notification_sound;
            break;

         case RingtoneManager.TYPE_ALARM:
            labelId = R.string.alarm_sound;
            break;

         default:
            // Any other type throws; the callers here pass only the three RingtoneManager types.
            throw new IllegalArgumentException("Invalid type: " + soundType);
      }
      return getString(labelId);
   }

   private boolean hasCellularPhone() {
      // Assumes a phone when no TelephonyManager is available.
      boolean hasPhone = true;
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
         hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
      }
      return hasPhone;
   }

   private static boolean isExternalStorageMounted() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }

   private void expandPlaylist() {
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.action.EXPAND",
         null, getApplicationContext(), Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.class);
      // A template playlist is passed through the static setter, and the service builds it from
      // the resource arrays and saves it afterwards; the result arrives as PLAYLIST_EXPANDED.
      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
      expander.name = "Shoutcastradio_1608837068_e60657c2ad/radio_playlist_108";
      expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
      expander.shuffleMode = getPlayOrder();
      expander.repeatMode = Playlist.RepeatMode.OFF;
      expander.ownerClassName = this.getClass().getName();
      Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.setCurrentPlaylist(expander.build());
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837068_e60657c2ad_track_files);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837068_e60657c2ad_track_titles);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837068_e60657c2ad_track_descriptions);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837068_e60657c2ad_track_types);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // Shows progress on the refresh item until the expansion finishes.
      collapseRefreshAction();
   }

   private void refreshList() {
      // Does nothing before the list view exists.
      if (trackList == null) {
         return;
      }
      // The first call creates the adapter with this activity as both click and menu listener;
      // later calls only swap the playlist.
      if (trackList.getAdapter() == null) {
         PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608837068_e60657c2ad);
         trackList.setAdapter(adapter);
      }
      else {
         PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
         if (adapter != null) {
            adapter.setPlaylist(playlist);
         }
      }
      // Scroll position is restored, then cache states are reconciled in the background.
      restoreListPosition();
      syncCache();

      if (playlist != null && audioService != null) {
         // Unlike onServiceConnected, the pending track 0 also checks the service state, so a
         // service playing or paused on this playlist is not restarted.
         if (autoPlayTrack >= 0) {
            final boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !playlistsMatch) {
               playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
         } else if (autoPlayPending) {
            final boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !playlistsMatch) {
               playTrack(0);
            }
         } else {
            return;
         }
         autoPlayPending = false;
      }
   }

   // Brings the audio service's playlist in line with a newly loaded or expanded playlist:
   private void syncServicePlaylist(Playlist newPlaylist) {
      // Callers assign the playlist field before calling, so playlist and newPlaylist are the same
      // object here.
      if (audioService != null && newPlaylist != null) {
         final Playlist svcPlaylist = audioService.getPlaylist();
         if (svcPlaylist != null) {
            Playlist.prepare();
            // When the service holds another version, it must match the new playlist or the
            // service is left untouched; then the playing track is found in the new list.
            if (!svcPlaylist.isEqualTo(playlist)) {
               if (!svcPlaylist.matches(newPlaylist)) {
                  return;
               }
               int playTrackId = svcPlaylist.getCurrentIndex();
               // The service's own index is kept if it still points at the playing item; otherwise
               // the item is searched by identity and then by URI. Example: the playing URI moved
               // from index 4 to 2, so the new playlist's current index becomes 2.
               if (playTrackId == -1 || !AudioItem.areSame(svcPlaylist.getItem(playTrackId), audioService.getCurrentItem())) {
                  final AudioItem playingTrack = audioService.getCurrentItem();
                  if (playingTrack != null) {
                     playTrackId = newPlaylist.indexOf(playingTrack);
                     if (playTrackId == -1) {
                        playTrackId = newPlaylist.indexOfUri(playingTrack.uri);
                     }
                  } else {
                     playTrackId = -1;
                  }
               }
               if (newPlaylist.isValidIndex(playTrackId)) {
                  newPlaylist.setCurrentIndex(playTrackId);
               }
            }
            // The new playlist takes the service's playback state, then replaces the service's
            // playlist.
            newPlaylist.playbackState = audioService.getState();
         }
         audioService.setPlaylist(newPlaylist);
         audioService.playerType = PLAYER_TYPE_ID;
      }
   }

   private boolean isNewBadHtml(String url) {
      // A null URI counts as not new, so it is never fetched; only the most recent bad URI is
      // remembered.
      return url != null && !url.equals(lastBadHtml);
   }

   private void applyThemeColor(int color) {
      // -1 takes the primary colour from the toolbar theme; if the theme attribute is missing, the
      // previous primaryColor stays.
      if (color == -1) {
         final int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (toolbarTheme != 0) {
            color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            primaryColor = color;
         }
      }
      else {
         primaryColor = color;
      }
      textColor = primaryColor;
      final int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
         textColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
      }

      // UI elements whose color should match the theme:
      final ImageView btn = (ImageView)findViewById(R.id.play);
      // Play, pause, stop, title and time are tinted with primaryColor when present.
      if (btn != null) {
         btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
      final ImageView pbtn = (ImageView)findViewById(R.id.pause);
      if (pbtn != null) {
         pbtn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
      final TextView title = (TextView)findViewById(R.id.track_title);
      if (title != null) {
         title.setTextColor(primaryColor);
      }
      final TextView time = (TextView)findViewById(R.id.time_current);
      if (time != null) {
         time.setTextColor(primaryColor);
      }
      final ImageView sbtn = (ImageView)findViewById(R.id.stop);
      if (sbtn != null) {
         sbtn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
   }

   private void saveListPosition() {
      if (layoutManager != null) {
         // NO_POSITION, as in an empty list, is saved as 0.
         int savedIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
         if (savedIndex == RecyclerView.NO_POSITION) {
            savedIndex = 0;
         }
         SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
         if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
               editor.putInt(LIST_INDEX_KEY, savedIndex);
               if (playlist != null) {
                  editor.putString(PLAYER_STATE_KEY, playlist.playbackState.name());
                  editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
               }
               // commit writes synchronously, so the values are stored before onPause returns.
               editor.commit();
            }
         }
      }
   }

   private void restoreListPosition() {
      SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
         // 0, the top of the list, when nothing was saved.
         int savedIndex = preferences.getInt(LIST_INDEX_KEY, 0);
         if (layoutManager != null) {
            layoutManager.scrollToPosition(savedIndex);
         }
      }
   }

   private SharedPreferences getModePreferences() {
      // Mode 0 is Context.MODE_PRIVATE.
      return getSharedPreferences(MODE_PREFERENCES, 0);
   }

   private Playlist.ShuffleMode getPlayOrder() {
      // The order comes from the playlist, then the service, then SEQUENTIAL.
      Playlist.ShuffleMode order = null;
      if (order == null) {
         if (playlist != null) {
            order = playlist.shuffleMode;
         }
         else if (audioService != null) {
            order = audioService.getShuffleMode();
         }
         else {
            order = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }
      return order;
   }

   private void setPlayOrder(Playlist.ShuffleMode order, String message) {
      // Both the screen's playlist and the service's copy are updated, so they agree even when
      // they are different objects.
      if (playlist != null) {
         playlist.shuffleMode = order;
      }
      final Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (svcPlaylist != null) {
         svcPlaylist.shuffleMode = order;
      }

      SharedPreferences preferences = getModePreferences();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString(MODE_PLAYLIST_KEY, order.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   private void setRepeatMode(Playlist.RepeatMode mode, String message) {
      // The service and the local playlist are both updated, and the mode name is stored.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.repeatMode = mode;
      }

      SharedPreferences preferences = getModePreferences();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString(MODE_REPEAT_KEY, mode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         // A single toast is reused so that quick changes replace the previous message:
         if (toast == null) {
            // Created once with empty text; later calls change the text and show it again.
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /*====================================================
        Broadcast receiver
    ====================================================*/
   @SuppressWarnings("unused")
   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Reacts only while the service plays this playlist, so broadcasts about other playlists
         // leave this screen unchanged.
         String intentAction = intent.getAction();

         if (!isPlayingThisPlaylist()) {
            return;
         }
         if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(intentAction)) {
            String stateSpec = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
            intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
            // valueOf needs an exact PlaybackState name; a missing or unknown string throws.
            AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateSpec);
            switch (playbackState) {
               // Stopped resets the seek bar and time, shows the play button, stops the blinker
               // and clears the title unless it already shows no_track.
               case Stopped:
                  if (seekBar == null) {
                     seekBar = (SeekBar)findViewById(R.id.seekbar);
                  }
                  if (seekBar != null) {
                     seekBar.setProgress(0);
                  }
                  setTimeText("0:00");
                  updatePlayPauseButtons(false);
                  if (blinker != null && timeView != null) {
                     blinker.stop();
                     timeView.setVisibility(View.VISIBLE);
                  }
                  if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                     setTrackTitle("");
                  }
                  break;

               // Paused swaps in the play button and starts the blinker.
               case Paused:
                  updatePlayPauseButtons(false);
                  if (blinker != null) {
                     blinker.start();
                  }
                  break;

               // Playing refreshes the controls, which also restarts the once-a-second update.
               case Playing:
                  refreshPlaybackUi();
                  updatePlayPauseButtons(true);
                  if (blinker != null && timeView != null) {
                     blinker.stop();
                     timeView.setVisibility(View.VISIBLE);
                  }
                  break;

               // Preparing shows the coming title and the pause button early and zeroes the time.
               case Preparing:
                  if (audioService != null) {
                     setTrackTitle(audioService.getNowPlayingText());
                  }
                  updatePlayPauseButtons(true);
                  if (blinker != null && timeView != null) {
                     blinker.stop();
                     timeView.setVisibility(View.VISIBLE);
                  }
                  if (seekBar != null) {
                     seekBar.setProgress(0);
                  }
                  setTimeText("0:00");
                  break;

               default:
                  break;
            }

            // Every state change redraws the rows so their play indicators follow.
            final RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(intentAction)) {
            // The position extra updates the seek bar when present, and the time text in either
            // case.
            if (seekBar != null) {
               int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
               seekBar.setProgress(position);
               setTimeText(TimeFormatter.format(position));
            }
            else {
               int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
               setTimeText(TimeFormatter.format(position));
            }
         }
         else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
            // Empty text becomes no_track; while stopped, any other text blanks the title unless
            // it already shows no_track.
            String songTitle = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
            if (songTitle == null || songTitle.length() == 0) {
               songTitle = getString(R.string.no_track);
            }
            else {
               if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                  if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                     songTitle = "";
                  }
               }
            }
            setTrackTitle(songTitle);
         }
         else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(intentAction)) {
            // nothing to do here
         }
         else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(intentAction)) {
            // The error message replaces the title.
            String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
            if (message != null) {
               setTrackTitle(message);
            }
         }
      }
   }

   @SuppressWarnings("unused")
   public class AudioCacheServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
      }
   }

   private CacheSyncTask cacheTask;

   private void syncCache() {
      // Reconciles the rows' cache states with the cached files and the player, in the background.
      if (cacheTask != null) {
         // Cancels the previous run so that only the newest one updates the list.
         cacheTask.cancel(true);
      }
      // The task captures the playlist and service as they are now; later changes wait for the
      // next sync.
      cacheTask = new CacheSyncTask(this);
      cacheTask.execute();
   }

   /**
    * Static so it does not hold the activity implicitly; it keeps an explicit reference and a
    * snapshot of the playlist and service taken when it was built.
    */
   final static class CacheSyncTask
           extends AsyncTask {
      Shoutcastradio_1608837068_e60657c2ad activity;
      final Playlist playlist;
      final AudioService audioService;
      CacheSyncTask(Shoutcastradio_1608837068_e60657c2ad activity) {
         this.activity = activity;
         this.playlist = activity.playlist;
         this.audioService = activity.audioService;
      }
      @Override
      protected Object doInBackground(Object[] args) {
         boolean itemsChanged = false;
         // Nothing happens without a playlist and a bound cache service; the result stays false.
         if (playlist != null && activity.cacheService != null) {
            boolean cacheEnabled = CachePreferences.isCacheEnabled();
            boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
            if (audioService != null) {
               boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
               // When the service plays another playlist, a placeholder item is used. currentTrack
               // is only acted on together with playlistsMatch.
               AudioItem currentItem = playlistsMatch ? audioService.getCurrentItem() : AudioItem.empty();
               final int trackCount = playlist.size();
               // The loop checks for cancellation on each row and stops early.
               for (int i = 0; i < trackCount && !isCancelled(); i++) {
                  AudioItem item = playlist.getItem(i);
                  if (item == null) {
                     continue;
                  }
                  final String itemUri = item.uri;
                  final boolean currentTrack = item.isSameAs(currentItem);
                  if (activity.cacheService.isDownloaded(itemUri)) {
                     CacheItem cacheItem = activity.cacheService.getItem(itemUri);
                     // A pinned entry is unpinned when caching is off or its file is gone.
                     if (cacheItem.pinned) {
                        boolean keepCachedItem = cacheEnabled;
                        if (keepCachedItem) {
                           keepCachedItem =
                                   (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                           (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                        }
                        if (!keepCachedItem) {
                           activity.cacheService.setItemFlag(itemUri, false);
                           itemsChanged = true;
                        }
                     }
                     else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                        boolean keepCachedItem = cacheEnabled;
                        if (keepCachedItem) {
                           keepCachedItem =
                                   (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                           (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                        }
                        if (keepCachedItem) {
                           activity.cacheService.setItemFlag(itemUri, true);
                        }
                        else {
                           activity.cacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                        }
                        itemsChanged = true;
                     }
                     // This state comes from the item as read before this row's updates.
                     final CacheItem.CacheState cacheStatus = cacheItem.state;
                     // With auto-download on, a queued, downloadable, non-live entry starts
                     // downloading.
                     if (autoDownload && cacheStatus == CacheItem.CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.type.isLive()) {
                           activity.cacheService.download(item.uri);
                        }
                     }
                     else if (cacheStatus == CacheItem.CacheState.PLAYING || cacheStatus == CacheItem.CacheState.STREAMING) {
                        if (!playlistsMatch || !currentTrack) {
                           activity.cacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
                           itemsChanged = true;
                        }
                     }
                  }
                  // The current row follows the service: STREAMING or PLAYING while playing,
                  // PAUSED while paused.
                  if (playlistsMatch && currentTrack) {
                     if (audioService.isPlaying()) {
                        if (audioService.isStreaming()) {
                           activity.cacheService.setItemStatus(itemUri, CacheItem.CacheState.STREAMING);
                        }
                        else {
                           activity.cacheService.setItemStatus(itemUri, CacheItem.CacheState.PLAYING);
                        }
                        itemsChanged = true;
                     }
                     else if (audioService.isPaused()) {
                        activity.cacheService.setItemStatus(itemUri, CacheItem.CacheState.PAUSED);
                        itemsChanged = true;
                     }
                  }
               }
            }
            else { // audio service hasn't started
               // Without a service, only the pin and reset pass runs.
               final int trackCount = playlist.size();
               for (int i = 0; i < trackCount && !isCancelled(); i++) {
                  AudioItem item = playlist.getItem(i);
                  if (item == null) {
                     continue;
                  }
                  final String itemUri = item.uri;
                  if (activity.cacheService.isDownloaded(itemUri)) {
                     CacheItem cacheItem = activity.cacheService.getItem(itemUri);
                     if (cacheItem.pinned) {
                        boolean keepCachedItem = cacheEnabled;
                        if (keepCachedItem) {
                           keepCachedItem =
                                   (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                           (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                        }
                        if (!keepCachedItem) {
                           activity.cacheService.setItemFlag(itemUri, false);
                           itemsChanged = true;
                        }
                     }
                     else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                        boolean keepCachedItem = cacheEnabled;
                        if (keepCachedItem) {
                           keepCachedItem =
                                   (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) &&
                                           (new File(activity.cacheService.getFilePath(cacheItem.fileName))).exists();
                        }
                        if (keepCachedItem) {
                           activity.cacheService.setItemFlag(itemUri, true);
                        }
                        else {
                           activity.cacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                        }
                        itemsChanged = true;
                     }
                  }
               }
            }
         }
         else if (playlist != null) {
            final AudioCacheService service = activity.cacheService;
         }
         return itemsChanged;
      }

      @Override
      protected void onCancelled() {
      }

      @Override
      protected void onPostExecute(Object result) {
         // Runs on the main thread; the list is redrawn only when the run was not cancelled and
         // something changed.
         final Boolean itemsChanged = (Boolean)result;
         if (!isCancelled() && itemsChanged && activity.trackList != null) {
            RecyclerView.Adapter adapter = activity.trackList.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }

   @SuppressWarnings("unused")
   public class PlaylistManagerReceiver
      extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String intentAction = intent.getAction();

         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // Worked out before the playlist field is replaced, so it compares the service's
            // playlist with the old version; a service with no playlist also counts.
            final boolean syncPlayStatus = audioService == null ? false :
               (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

            // Repeat is forced OFF, and the shuffle mode comes from the previous playlist through
            // getPlayOrder.
            final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            final Playlist.ShuffleMode playOrder = getPlayOrder();
            final Playlist loadedPlaylist = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = playOrder;
               syncServicePlaylist(playlist);

               // The list is refreshed, then the playlist is saved again, before the service is
               // updated.
               refreshList();
               savePlaylist();
               if (syncPlayStatus) {
                  // The audio service is working with a previous version of this playlist, so to keep it
                  // in sync, update it:
                  audioService.setPlaylist(playlist);
                  audioService.playerType = PLAYER_TYPE_ID;
               }
               refreshPlaybackUi();
               // A service paused on this playlist starts the blinker again.
               if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                  if (blinker != null) {
                     blinker.start();
                  }
               }
            }
         }
         else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // The load failed, so expand the playlist instead:
            expandPlaylist();
         }
         else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            // Same as a load, except that no save is started here (the expand request already
            // asked for one) and refresh progress ends even when no playlist arrived.
            final boolean syncPlayStatus = audioService == null ? false :
               (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

            final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            final Playlist.ShuffleMode playOrder = getPlayOrder();
            final Playlist savedPlaylist = Shoutcastradio_1608837068_e60657c2ad_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
               playlist = savedPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = playOrder;
               syncServicePlaylist(playlist);
               refreshList();
               if (syncPlayStatus) {
                  // The audio service is working with a previous version of this playlist, so to keep it
                  // in sync, update it:
                  audioService.setPlaylist(playlist);
                  audioService.playerType = PLAYER_TYPE_ID;
               }
            }
            expandRefreshAction();
         }
         else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            // nothing to do here
         }
         else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837068_e60657c2ad.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // Only ERROR_EXPANDING has an effect, which is to end the refresh progress; valueOf
            // throws on a status name it does not know.
            final String statusStr = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
               switch (status) {
                  case ERROR_EXPANDING:
                     expandRefreshAction();
                     break;

                  default:
                     break;
               }
            }
         }
      }
   }

   @SuppressWarnings("unused")
   public class SetRingtoneReceiver
      extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String intentAction = intent.getAction();

         if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(intentAction);
         }
      }
   }

   @Override
   public void onTrackClick(int index) {
      // Negative indexes, such as a row with no adapter position, are ignored.
      if (index < 0) {
         return;
      }
      playTrack(index);
      Shoutcastradio_1608837068_e60657c2ad.getEventName();
      Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);
   }

   @Override
   public void onCreateTrackContextMenu(ContextMenu menu, int position) {

      // Each entry's group id is the action and its item id the row index, as
      // onContextItemSelected expects; track info is added only when the row has an item.
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.title); // track title
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs a phone.
         if (ringtoneAllowed && hasCellularPhone()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationSoundAllowed) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmSoundAllowed) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareAllowed) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /*====================================================
        Abstract methods
    ====================================================*/
   @Override
   public String[] getActivityClassNames() {
      final int idActRes = R.array.activity_000_classes;
      // Class names come from the shared activity array resource.
      final String[] classNames = getResources().getStringArray(idActRes);
      return classNames;
   }

   @Override
   protected String getActivityTitle() {
      return getString(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);
   }

   @Override
   protected void applyColors(int backgroundColor, int foregroundColor) {
      // A background of -1 leaves the controls strip as it is; the foreground always goes to
      // applyThemeColor, where -1 means the theme colour.
      if (backgroundColor != -1) {
         controlsBackgroundColor = backgroundColor;
         final LinearLayout controlsLayout =
            (LinearLayout)findViewById(R.id.music_controls);
         if (controlsLayout != null) {
            controlsLayout.setBackgroundColor(controlsBackgroundColor);
         }
      }
      applyThemeColor(foregroundColor);
   }

   @Override
   protected String getActivityType() {
      return "Radio";
   }

   @Override
   protected boolean checkAccess() {
      // Access is decided by the shared checker.
      return adGate.isAllowed(this, "none");
   }

   @Override
   protected void setContentLayout() {
      // Layout for the base class to inflate.
      setContentView(R.layout.audio_main);
   }

   @Override
   public void refreshAds() {
      // Reloads the content ad after the base class refresh.
      super.refreshAds();

      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
   }

   /*====================================================
        OnClickListener code
    ====================================================*/
   @Override
   public void onClick(View widget) {
      Intent intent = null;
      if (widget != null) {
         int widgetId = widget.getId();
         // Play hands this playlist to the service and plays its current index; with no playlist
         // it sends index 0.
         if (widgetId == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.playerType = PLAYER_TYPE_ID;
               intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               final int playTrack = playlist != null ? playlist.getCurrentIndex() : 0;
               intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playTrack);
               intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_ID);
               startService(intent);

               Shoutcastradio_1608837068_e60657c2ad.getEventName();
               Shoutcastradio_1608837068_e60657c2ad.this.getString(R.string.Shoutcastradio_1608837068_e60657c2ad_activity_title);
            }
         }
         else if (widgetId == R.id.pause) {
            // Pause and stop only act when a service is bound.
            if (audioService != null) {
               intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (widgetId == R.id.stop) {
            if (audioService != null) {
               intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (widgetId == R.id.prev) {
            // When the service plays this playlist it moves to the previous track; otherwise only
            // the local index moves and the rows are redrawn.
            if (isPlayingThisPlaylist()) {
               intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null) {
               playlist.previous();

               RecyclerView.Adapter adapter = trackList.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (widgetId == R.id.next) {
            // Same split as previous: the service advances when it plays this playlist, otherwise
            // the playlist advances as a manual step.
            if (isPlayingThisPlaylist()) {
               intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null) {
               playlist.advance(Playlist.AdvanceReason.MANUAL);

               RecyclerView.Adapter adapter = trackList.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (widgetId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new mode.
            if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
               final String msg = getString(R.string.audio_shuffle_is_on);
               setPlayOrder(Playlist.ShuffleMode.SHUFFLE, msg);
            }
            else {
               final String msg = getString(R.string.audio_shuffle_is_off);
               setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, msg);
            }
         }
         else if (widgetId == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist it starts
            // from OFF, so ONE_TRACK is chosen.
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode) {
               case OFF:
                  mode = Playlist.RepeatMode.ONE_TRACK;
                  setRepeatMode(mode, getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  mode = Playlist.RepeatMode.ALL_TRACKS;
                  setRepeatMode(mode, getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  mode = Playlist.RepeatMode.OFF;
                  setRepeatMode(mode, getString(R.string.repeat_is_off));
                  break;

               default:
                  break;
            }
         }
      }
   }
}
