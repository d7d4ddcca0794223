/*
 * Runs a radio screen that lists tracks in a RecyclerView and controls playback through a bound
 * AudioService, while a bound AudioCacheService keeps per-track download and play state. onStart
 * binds both services and registers three local broadcast receivers, and onStop saves an
 * expandable playlist, cancels the cache sync and releases the bindings and receivers. The
 * playlist is either built directly from resource arrays or, when expandable, obtained from the
 * playlist manager service, whose LOADED, NOT_LOADED and EXPANDED broadcasts replace the list,
 * pass it to the audio service and refresh the adapter. Play, pause, stop, previous and next reach
 * the audio service as intents, and its state broadcasts drive the title, the elapsed-time text,
 * the blink timer and the play/pause buttons. Context menu entries set tracks as sounds behind
 * write-settings and storage permission prompts, show track info dialogs fed by background tasks,
 * build share text and manage cached downloads.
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

import com.solromex.bible.louis.segond1910.AudioService.PlaybackState;
import com.solromex.bible.louis.segond1910.Playlist.AdvanceReason;
import com.solromex.bible.louis.segond1910.Playlist.ExpandMode;
import com.solromex.bible.louis.segond1910.Playlist.PlaylistExpander;
import com.solromex.bible.louis.segond1910.Playlist.RepeatMode;
import com.solromex.bible.louis.segond1910.Playlist.ShuffleMode;
import com.solromex.bible.louis.segond1910.PlaylistAdapter.TrackClickListener;
import com.solromex.bible.louis.segond1910.PlaylistAdapter.TrackMenuListener;

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1608835304_a37c592a41 extends AndromoActivity implements View.OnClickListener, TrackClickListener, TrackMenuListener {
   /**
    * -1 means not chosen yet; onCreate fills it from ThemeHelper.getThemeId only while it is still
    * -1, and the share fallbacks pass it to ThemeHelper.getAppName.
    */
   int playerType = -1;
   /**
    * Together with pendingTrackIndex this carries a "set as sound" request (1 ringtone, 2
    * notification, 3 alarm) across the write-settings screen, the storage permission dialog and
    * the permission result. Both hold -1 when nothing is pending, and every path that finishes or
    * declines the request sets both back to -1.
    */
   private int pendingRequestCode = -1;
   private int pendingTrackIndex = -1;
   /**
    * Background color of the music controls, set by applyColors whenever it receives a primary
    * color other than -1.
    */
   private int accentColor;
   /**
    * Starts as STREAM and is replaced on every onStart by the value from
    * PodcastPreferences.getPlayerType.
    */
   private PlayerType streamType;
   /**
    * Last text passed to setTrackTitle. It is saved in the instance state so the title survives
    * recreation, and the Stopped and NOW_PLAYING_TEXT_CHANGED handling compares it with the
    * no_track string.
    */
   private String statusText;
   /**
    * One Toast created on first use and reused by showToast, so a new shuffle or repeat message
    * replaces the visible one instead of queuing behind it.
    */
   private Toast toast;
   /**
    * Keeps the constructor's starting value until applyThemeColor runs; it then tints the play,
    * pause and stop buttons and colors the title and time text.
    */
   private int themeColor;
   private int secondaryColor;
   private AudioService audioService;
   /**
    * serviceBound is true only between onServiceConnected and onServiceDisconnected or onStop;
    * bindRequested marks a bind that was sent but may not have connected yet.
    */
   private boolean serviceBound;
   private boolean bindRequested;
   private AudioCacheService audioCacheService;
   /**
    * Holds the result of bindService and is also set by the cache connection callback; onStop
    * unbinds only while it is true.
    */
   private boolean cacheBound;
   private LocalBroadcastManager broadcastManager;
   private AudioServiceReceiver audioReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   /**
    * At most one sync runs at a time: syncCache cancels the previous task before it starts a new
    * one, and onStop cancels it.
    */
   private CacheSyncTask cacheSyncTask;
   /**
    * Feature toggles: the three sound options start off and the two share options start on. The
    * context menu adds an entry only while its toggle is on, and onContextItemSelected checks the
    * toggle again before acting.
    */
   private boolean ringtoneEnabled;
   private boolean notificationEnabled;
   private boolean alarmEnabled;
   private boolean shareContextEnabled;
   private boolean shareMenuEnabled;
   /**
    * Content view of the track info dialog (id 2), inflated in onCreateDialog and filled from the
    * trackInfo fields in onPrepareDialog.
    */
   private View trackInfoView;
   /**
    * Scroll offset of the info dialog; onSaveInstanceState captures it and onPrepareDialog
    * restores it, while new info resets it to 0.
    */
   int trackInfoScrollY;
   /**
    * The trackInfo strings are what the info dialog shows. Every loader writes all of them before
    * showDialog(2), and they are saved and restored so the dialog can be rebuilt after recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched. showDialog(3) reads it in onPrepareDialog to choose a
    * loader, and it is cleared on result, error or cancel; it is also saved as a Parcelable so a
    * load in progress restarts after recreation.
    */
   AudioItem pendingInfoItem;
   /**
    * The running info task, kept so that cancelling the progress dialog or destroying the activity
    * can cancel it.
    */
   TrackInfoTask infoLoadTask;
   /**
    * Written from info-task callbacks, hence volatile. isNewTrack returns false for a URI equal to
    * this value, and a live item then shows empty stream info without starting a new
    * StreamInfoTask.
    */
   volatile String lastBadHtml;
   /**
    * True when the resource arrays call for an expanded playlist; the list then comes from the
    * playlist manager and is saved in onStop.
    */
   private boolean playlistExpandable;
   /**
    * When set and autoPlayTrack is negative, refreshPlaylistView and the audio connection start
    * track 0.
    */
   private boolean autoPlayPending;
   private boolean retainingInstance;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   private TextView trackTitleView;
   private TextView timeCurrentView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private MenuItem refreshMenuItem;
   /**
    * True when the refresh animation was requested before the refresh menu item existed;
    * onCreateOptionsMenu starts the animation once the item is found.
    */
   private boolean progressPending;
   /**
    * Controls whether the options menu keeps the refresh item; it follows playlistExpandable.
    */
   private boolean needRefreshAction;
   /**
    * True while the info dialog is meant to be visible; OK and cancel clear it, and
    * onPrepareDialog fills the dialog only while it is true.
    */
   boolean showingTrackInfo;
   private Playlist playlist;
   private CacheSession cacheSession;
   private SeekBar seekBar;
   private static boolean defaultFlag = true;
   /**
    * Shared checker behind checkAccess.
    */
   private static AccessChecker adHelper = new AccessChecker();

   /**
    * Sets field defaults and builds the two service connections, the blink runnable and the
    * progress runnable; none of them touches views until the activity is running.
    */
   public Shoutcastradio_1608835304_a37c592a41() {
      this.streamType = PlayerType.STREAM;
      this.toast = null;
      this.themeColor = -536870913;
      this.secondaryColor = -536870913;
      this.serviceBound = false;
      this.bindRequested = false;
      this.cacheBound = false;
      this.ringtoneEnabled = false;
      this.notificationEnabled = false;
      this.alarmEnabled = false;
      this.shareContextEnabled = true;
      this.shareMenuEnabled = true;
      this.titleBlinkVisible = false;
      this.handler = new Handler();
      this.lastRotation = -1;
      this.autoPlayTrack = -1;
      // On connection the service is taken from the binder's serviceRef, and the screen's state is
      // refreshed before the playlists are reconciled so the title, time and buttons match the
      // service first.
      this.audioConnection = new ServiceConnection() {
         public final void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder audioBinder = (ServiceBinder)binder;
            Shoutcastradio_1608835304_a37c592a41.this.audioService = (AudioService)audioBinder.serviceRef.get();
            Shoutcastradio_1608835304_a37c592a41.this.serviceBound = true;
            Shoutcastradio_1608835304_a37c592a41.this.refreshPlaybackState();
            if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null && Shoutcastradio_1608835304_a37c592a41.this.isPlayingThisPlaylist()) {
               // A paused service does not blink the time text, so the blinker is stopped.
               if (Shoutcastradio_1608835304_a37c592a41.this.audioService.getState() == PlaybackState.Paused && Shoutcastradio_1608835304_a37c592a41.this.blinker != null) {
                  Shoutcastradio_1608835304_a37c592a41.this.blinker.stop();
               }
            }

            if (Shoutcastradio_1608835304_a37c592a41.this.playlist != null && Shoutcastradio_1608835304_a37c592a41.this.audioService != null) {
               Playlist servicePlaylist = Shoutcastradio_1608835304_a37c592a41.this.audioService.getPlaylist();
               // If the service already holds a non-empty playlist that matches this one, the
               // activity adopts the service's instance so both share the current index and state.
               // If the service holds nothing or an empty list, this playlist is given to it. A
               // non-matching list is left in the service untouched.
               if (servicePlaylist != null && servicePlaylist.size() != 0) {
                  if (Shoutcastradio_1608835304_a37c592a41.this.playlist.matches(servicePlaylist)) {
                     Shoutcastradio_1608835304_a37c592a41.this.playlist = servicePlaylist;
                     // Every path that hands this playlist to the service also sets playerType to
                     // 3, the same value that goes into PLAYER_TYPE extras.
                     Shoutcastradio_1608835304_a37c592a41.this.audioService.playerType = 3;
                     Shoutcastradio_1608835304_a37c592a41.this.audioService.setAutoPlay(false);
                     PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1608835304_a37c592a41.this.recyclerView.getAdapter();
                     if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                     }
                  }
               } else {
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.setPlaylist(Shoutcastradio_1608835304_a37c592a41.this.playlist);
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.playerType = 3;
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.setAutoPlay(false);
               }

               // autoPlayTrack comes from the launch intent and is consumed once. It plays only
               // when the service is stopped, or paused on another playlist, because && binds
               // tighter than ||. Example: service paused on another list and autoPlayTrack 2
               // starts track 2, while a playing service is left alone; either way the value drops
               // to -1.
               if (Shoutcastradio_1608835304_a37c592a41.this.autoPlayTrack >= 0) {
                  boolean samePlaylist = Shoutcastradio_1608835304_a37c592a41.this.playlist.matches(Shoutcastradio_1608835304_a37c592a41.this.audioService.getPlaylist());
                  if (Shoutcastradio_1608835304_a37c592a41.this.audioService.isStopped() || Shoutcastradio_1608835304_a37c592a41.this.audioService.isPaused() && !samePlaylist) {
                     Shoutcastradio_1608835304_a37c592a41.this.playTrack(Shoutcastradio_1608835304_a37c592a41.this.autoPlayTrack);
                  }
                  Shoutcastradio_1608835304_a37c592a41.this.autoPlayTrack = -1;
                  Shoutcastradio_1608835304_a37c592a41.this.autoPlayPending = false;
               } else if (Shoutcastradio_1608835304_a37c592a41.this.autoPlayPending) {
                  Shoutcastradio_1608835304_a37c592a41.this.playTrack(0);
                  Shoutcastradio_1608835304_a37c592a41.this.autoPlayPending = false;
               }

            }
         }

         public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608835304_a37c592a41.this.serviceBound = false;
         }
      };
      // On connection the cache service is switched to audio_cache.dat and given this screen's own
      // cache file name through mergeAndDeleteCache before syncCache runs, because the sync task
      // needs audioCacheService to be non-null.
      this.cacheConnection = new ServiceConnection() {
         public final void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder cacheBinder = (ServiceBinder)binder;
            Shoutcastradio_1608835304_a37c592a41.this.audioCacheService = (AudioCacheService)cacheBinder.serviceRef.get();
            Shoutcastradio_1608835304_a37c592a41.this.cacheBound = true;
            Shoutcastradio_1608835304_a37c592a41.this.audioCacheService.switchFile("audio_cache.dat");
            Shoutcastradio_1608835304_a37c592a41.this.audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835304_a37c592a41_cache.dat");
            Shoutcastradio_1608835304_a37c592a41.this.syncCache();
         }

         public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608835304_a37c592a41.this.cacheBound = false;
            // The session belongs to the lost connection, so it is dropped with it.
            Shoutcastradio_1608835304_a37c592a41.this.cacheSession = null;
         }
      };
      // Each tick toggles the time text. titleBlinkVisible flips after every tick, so false gives
      // INVISIBLE and sets true, and the next tick gives VISIBLE.
      this.blinker = new BlinkTimer(new Runnable() {
         public final void run() {
            if (Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView != null) {
               if (Shoutcastradio_1608835304_a37c592a41.this.titleBlinkVisible) {
                  Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView.setVisibility(View.VISIBLE);
               } else {
                  // INVISIBLE rather than GONE, so the time text keeps its space and the layout
                  // does not jump on each blink.
                  Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView.setVisibility(View.INVISIBLE);
               }

               Shoutcastradio_1608835304_a37c592a41.this.titleBlinkVisible = !Shoutcastradio_1608835304_a37c592a41.this.titleBlinkVisible;
            }

         }
      });
      // Once a second this reads the service position and shows it in the seek bar and the time
      // text, where -1 means no position and shows 0:00. It posts itself again only while the
      // service is playing, so a pause or stop ends the loop. The post goes through the seek bar
      // when one exists, otherwise through the time view.
      this.progressRunnable = new Runnable() {
         public final void run() {
            if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null) {
               if (Shoutcastradio_1608835304_a37c592a41.this.seekBar != null) {
                  int position = Shoutcastradio_1608835304_a37c592a41.this.audioService.getPosition();
                  if (position != -1) {
                     Shoutcastradio_1608835304_a37c592a41.this.seekBar.setProgress(position);
                     Shoutcastradio_1608835304_a37c592a41.this.setTimeText(formatElapsed(position));
                  } else {
                     Shoutcastradio_1608835304_a37c592a41.this.seekBar.setProgress(position);
                     Shoutcastradio_1608835304_a37c592a41.this.setTimeText("0:00");
                  }

                  if (Shoutcastradio_1608835304_a37c592a41.this.audioService.isPlaying()) {
                     Shoutcastradio_1608835304_a37c592a41.this.seekBar.postDelayed(Shoutcastradio_1608835304_a37c592a41.this.progressRunnable, 1000L);
                  }

               } else {
                  int position = Shoutcastradio_1608835304_a37c592a41.this.audioService.getPosition();
                  if (position != -1) {
                     Shoutcastradio_1608835304_a37c592a41.this.setTimeText(formatElapsed(position));
                  } else {
                     Shoutcastradio_1608835304_a37c592a41.this.setTimeText("0:00");
                  }

                  if (Shoutcastradio_1608835304_a37c592a41.this.audioService.isPlaying()) {
                     Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView.postDelayed(Shoutcastradio_1608835304_a37c592a41.this.progressRunnable, 1000L);
                  }

               }
            }
         }
      };
   }

   @Override
   public final String[] getActivityClassNames() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final String getActivityType() {
      return "Radio";
   }

   @Override
   protected final String getActivityTitle() {
      return this.getString(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);
   }

   /**
    * Delegates the access check to the shared AccessChecker with the key "none".
    */
   @Override
   protected final boolean checkAccess() {
      return adHelper.isAllowed(this, "none");
   }

   @Override
   protected final void setContentLayout() {
      this.setContentView(R.layout.audio_main);
   }

   /**
    * After the base refresh, the content ad is loaded again into contentAdLayout.
    */
   @Override
   public final void refreshAds() {
      super.refreshAds();
      AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
   }

   /**
    * A primary color of -1 keeps the current accent; the caption color goes to applyThemeColor,
    * where -1 means reading the color from the theme.
    */
   @Override
   protected final void applyColors(int colorPrimary, int colorCaption) {
      if (colorPrimary != -1) {
         this.accentColor = colorPrimary;
         LinearLayout musicControls = (LinearLayout)this.findViewById(R.id.music_controls);
         if (musicControls != null) {
            musicControls.setBackgroundColor(this.accentColor);
         }
      }

      this.applyThemeColor(colorCaption);
   }

   /**
    * The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
    * the item id carries the track index, so onContextItemSelected recovers both from one
    * MenuItem. An invalid index adds nothing, and the ringtone entry also needs hasPhoneNetwork.
    */
   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
      if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
         AudioItem item = this.playlist.getItem(trackIndex);
         if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (this.ringtoneEnabled && this.hasPhoneNetwork()) {
            menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
         }

         if (this.notificationEnabled) {
            menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
         }

         if (this.alarmEnabled) {
            menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
         }

         if (this.shareContextEnabled) {
            menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
         }

      }
   }

   /**
    * Named preferences that persist PLAYLIST_MODE and REPEAT_MODE; the list position uses the
    * activity's own getPreferences instead.
    */
   private SharedPreferences getAudioPrefs() {
      return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
   }

   /**
    * The shuffle mode comes from the local playlist, otherwise from the service, otherwise
    * SEQUENTIAL.
    */
   private ShuffleMode getPlaylistMode() {
      ShuffleMode playlistMode = null;
      if (playlistMode == null) {
         if (this.playlist != null) {
            playlistMode = this.playlist.shuffleMode;
         } else if (this.audioService != null) {
            playlistMode = this.audioService.getShuffleMode();
         } else {
            playlistMode = ShuffleMode.SEQUENTIAL;
         }
      }

      return playlistMode;
   }

   /**
    * Reads listIndex from the activity-private preferences, default 0, and scrolls there; it does
    * nothing before the layout manager exists.
    */
   private void restoreListScroll() {
      SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
         int listIndex = prefs.getInt("listIndex", 0);
         if (this.layoutManager != null) {
            this.layoutManager.scrollToPosition(listIndex);
         }
      }

   }

   /**
    * Stores the first fully visible row, or 0 when there is none (an empty list, or a row taller
    * than the screen). It also stores the playlist's playback state name and current index. commit
    * writes synchronously, so the values are on disk before the activity pauses further.
    */
   private void saveListScroll() {
      if (this.layoutManager != null) {
         int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
         if (index == RecyclerView.NO_POSITION) {
            index = 0;
         }

         SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
         if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
               editor.putInt("listIndex", index);
               if (this.playlist != null) {
                  editor.putString("playerState", this.playlist.playbackState.name());
                  editor.putInt("currentTrack", this.playlist.getCurrentIndex());
               }

               editor.commit();
            }
         }
      }

   }

   /**
    * Play gives the playlist to the service and sends a play intent with the current index. Pause
    * and stop only send their actions. Previous and next go to the service only while it holds
    * this playlist, otherwise they move the local current index and redraw the rows. Shuffle
    * toggles, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS to OFF.
    */
   public void onClick(View v) {
      if (v != null) {
         int viewId = v.getId();
         if (viewId == R.id.play) {
            if (this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.playerType = 3;
               Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               // Without a playlist, play asks for index 0.
               int index = 0;
               if (this.playlist != null) {
                  index = this.playlist.getCurrentIndex();
               }

               playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
               playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
               this.startService(playIntent);
               this.getEventName();
               this.getString(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);
            }

         } else if (viewId == R.id.pause) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }

         } else if (viewId == R.id.stop) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }

         } else if (viewId == R.id.prev) {
            RecyclerView.Adapter adapter;
            // isPlayingThisPlaylist is false when audioService is null, so the service is never
            // dereferenced here without a connection.
            if (this.isPlayingThisPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
               return;
            }

            if (this.playlist != null) {
               this.playlist.previous();
               adapter = this.recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

         } else if (viewId == R.id.next) {
            RecyclerView.Adapter adapter;
            if (this.isPlayingThisPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
               return;
            }

            if (this.playlist != null) {
               this.playlist.advance(AdvanceReason.MANUAL);
               adapter = this.recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

         } else if (viewId == R.id.indicator_shuffle) {
            // Each tap persists the new mode and toasts the matching on or off message.
            if (this.getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
               this.setShuffleMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setShuffleMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }

         } else if (viewId == R.id.indicator_repeat) {
            // A missing playlist counts as OFF, so the first tap selects ONE_TRACK.
            switch (this.playlist != null ? this.playlist.repeatMode : RepeatMode.OFF) {
               case OFF:
                  this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                  break;
            }

         }
      }
   }

   /**
    * Records the pending request and asks the user first. OK opens the system write-settings
    * screen for this package with request code 50, and onActivityResult continues from there.
    * Cancel, any other button or dismissing the dialog drops the pending request.
    */
   private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackIndex = trackIndex;
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
         public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
               // Any answer other than positive drops the pending action.
               case DialogInterface.BUTTON_NEGATIVE:
                  Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode = -1;
                  Shoutcastradio_1608835304_a37c592a41.this.pendingTrackIndex = -1;
                  break;
               case DialogInterface.BUTTON_POSITIVE:
                  Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                  intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                  Shoutcastradio_1608835304_a37c592a41.this.startActivityForResult(intent, 50);
                  break;
               default:
                  Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode = -1;
                  Shoutcastradio_1608835304_a37c592a41.this.pendingTrackIndex = -1;
                  break;
            }

         }
      };
      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
         public final void onCancel(DialogInterface dialog) {
            Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode = -1;
            Shoutcastradio_1608835304_a37c592a41.this.pendingTrackIndex = -1;
         }
      };
      this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), listener, cancelListener);
   }

   /**
    * Before API 23 (M) there is no runtime write-settings grant, so writing is always allowed.
    */
   private boolean canWriteSettings() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
   }

   /**
    * A missing TelephonyManager counts as having a phone, so only a device that reports no phone
    * type is excluded.
    */
   private boolean hasPhoneNetwork() {
      boolean hasPhone = false;
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      if (telephonyManager == null) {
         hasPhone = true;
      } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
         hasPhone = true;
      }

      return hasPhone;
   }

   /**
    * Only request code 50 is handled here. If the user granted write-settings and a request is
    * still pending, it moves on to the storage-permission step; otherwise the pending values are
    * cleared. The base class is called for every result.
    */
   public void onActivityResult(int requestCode, final int resultCode, Intent data) {
      if (requestCode == 50) {
         if (this.canWriteSettings()) {
            if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
               this.setAsWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
            }
         } else {
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   private static boolean isExternalStorageMounted() {
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      return "mounted".equals(Environment.getExternalStorageState());
   }

   /**
    * Second gate of the "set as sound" flow. Without storage permission it shows a rationale
    * dialog or asks directly, using requestCode 1 to 3 as the permission request code so
    * onRequestPermissionsResult maps it back to the same sound type. With permission it sets the
    * sound at once and clears the pending request.
    */
   private void setAsWithPermission(int requestCode, int trackIndex) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackIndex = trackIndex;
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               public final void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                     case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835304_a37c592a41.this.pendingTrackIndex = -1;
                        break;
                     case DialogInterface.BUTTON_POSITIVE:
                        // pendingRequestCode still equals the requestCode stored on entry, because
                        // the dialog's other paths only ever reset it.
                        ActivityCompat.requestPermissions(Shoutcastradio_1608835304_a37c592a41.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode);
                        break;
                     default:
                        Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835304_a37c592a41.this.pendingTrackIndex = -1;
                        break;
                  }

               }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
               public final void onCancel(DialogInterface dialog) {
                  Shoutcastradio_1608835304_a37c592a41.this.pendingRequestCode = -1;
                  Shoutcastradio_1608835304_a37c592a41.this.pendingTrackIndex = -1;
               }
            };
            this.showConfirmDialog(this.getString(R.string.file_save_permission_request), listener, cancelListener);
         } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
         }

      } else {
         // Maps the request code to a RingtoneManager type, for example 2 to TYPE_NOTIFICATION;
         // any other code sets nothing but still clears the pending values.
         switch (requestCode) {
            case 1:
               this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
               break;
            case 2:
               this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case 3:
               this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
         }

         this.pendingRequestCode = -1;
         this.pendingTrackIndex = -1;
      }
   }

   /**
    * An empty grantResults array (an interrupted request) counts as a denial. The pending values
    * are cleared after every code, including those passed to the base class.
    */
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      this.pendingRequestCode = -1;
      this.pendingTrackIndex = -1;
   }

   /**
    * One listener handles both buttons and tells them apart by the which argument; back or outside
    * taps go to the cancel listener.
    */
   private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok, listener);
      builder.setNegativeButton(android.R.string.cancel, listener);
      builder.setOnCancelListener(cancelListener);
      Dialog dialog = builder.create();
      dialog.show();
   }

   /**
    * Elapsed-time text comes from TimeFormatter, in the same unit that getPosition and
    * SEEK_POSITION supply.
    */
   private static String formatElapsed(int elapsed) {
      return TimeFormatter.format(elapsed);
   }

   /**
    * Null or empty text is ignored.
    */
   private void showToast(String text) {
      if (text != null && text.length() > 0) {
         if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (this.toast != null) {
            this.toast.setText(text);
            this.toast.show();
         }

      }
   }

   /**
    * With -1 the color is the primary color of the toolbar_theme context; if that attribute is
    * missing (0), themeColor keeps its previous value. secondaryColor starts equal to themeColor
    * and then takes the theme's accent, with themeColor passed as the fallback. SRC_IN keeps each
    * icon's shape and replaces its color.
    */
   private void applyThemeColor(int color) {
      int colorAttr;
      int colorValueId;
      if (color == -1) {
         colorAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (colorAttr != 0) {
            Context themedContext = ThemeUtils.getThemedContext(this, colorAttr);
            int newColor = ThemeUtils.getPrimaryColor(themedContext);
            this.themeColor = newColor;
         }
      } else {
         this.themeColor = color;
      }

      this.secondaryColor = this.themeColor;
      colorValueId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (colorValueId != 0) {
         Context themedContext = ThemeUtils.getThemedContext(this, colorValueId);
         this.secondaryColor = ThemeUtils.getAccentColor(themedContext, this.themeColor);
      }

      ImageView playButton = (ImageView)this.findViewById(R.id.play);
      if (playButton != null) {
         playButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView pauseButton = (ImageView)this.findViewById(R.id.pause);
      if (pauseButton != null) {
         pauseButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
      }

      TextView titleView = (TextView)this.findViewById(R.id.track_title);
      if (titleView != null) {
         titleView.setTextColor(this.themeColor);
      }

      TextView timeView = (TextView)this.findViewById(R.id.time_current);
      if (timeView != null) {
         timeView.setTextColor(this.themeColor);
      }

      ImageView stopButton = (ImageView)this.findViewById(R.id.stop);
      if (stopButton != null) {
         stopButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
      }

   }

   /**
    * Order matters here: controls and the list are set up first, then saved state is restored,
    * then the launch intent is read, and only then is the playlist built or requested, so the
    * adapter and the auto-play values exist before any playlist arrives.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.broadcastManager = LocalBroadcastManager.getInstance(this);
      this.setActivityTitle(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);

      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         // NO_ID lets the inflated view keep the id from its own layout.
         stub.setInflatedId(View.NO_ID);
         View stubView = stub.inflate();
         if (stubView == null) {
            stub.setVisibility(View.GONE);
         }
      }

      // Each button is looked up once and registered with this activity, whose onClick dispatches
      // by view id.
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      if (this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }

      if (this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }

      // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so row
      // updates do not trigger a layout of the whole list.
      this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
      this.recyclerView.setHasFixedSize(true);
      this.layoutManager = new LinearLayoutManager(this);
      this.recyclerView.setLayoutManager(this.layoutManager);
      if (this.playerType == -1) {
         this.playerType = ThemeHelper.getThemeId(this);
      }

      // True when an info load was in progress at save time; it also forces a fresh playlist load
      // below.
      boolean gettingTrackInfo = false;
      if (savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         // The key must match the one written in onSaveInstanceState exactly.
         this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
         this.pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if (this.pendingInfoItem != null) {
            gettingTrackInfo = true;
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
            this.setTrackTitle(this.statusText);
         }

         this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      Intent intent = this.getIntent();
      // Auto-play is read only on a fresh launch, so a rotation does not start the track again.
      if (intent != null && savedInstanceState == null) {
         this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }

      this.autoPlayPending = false;
      // 86400000 ms is 24 hours, the default maximum age of the saved playlist.
      long maxAgeMillis = 86400000L;
      // When the manager is idle, an expandable list is requested from the saved file, with the
      // maximum age dropped to 0 when the info dialog was showing or loading. Otherwise the list
      // is built directly from the four resource arrays and shown at once, without the manager.
      if (!Shoutcastradio_1608835304_a37c592a41_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835304_a37c592a41_track_types, R.array.Shoutcastradio_1608835304_a37c592a41_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            if (this.showingTrackInfo || gettingTrackInfo) {
               maxAgeMillis = 0L;
            }

            this.loadSavedPlaylist(maxAgeMillis);
         } else {
            PlaylistExpander namedBuilder = new PlaylistExpander(this);
            namedBuilder.name = "Shoutcastradio_1608835304_a37c592a41/radio_playlist_76";
            Playlist.PlaylistExpander playlistBuilder = namedBuilder.addTracks(this, R.array.Shoutcastradio_1608835304_a37c592a41_track_files, R.array.Shoutcastradio_1608835304_a37c592a41_track_titles, R.array.Shoutcastradio_1608835304_a37c592a41_track_descriptions, R.array.Shoutcastradio_1608835304_a37c592a41_track_types);
            playlistBuilder.expandMode = ExpandMode.AUTOMATIC;
            playlistBuilder.shuffleMode = this.getPlaylistMode();
            playlistBuilder.repeatMode = RepeatMode.OFF;
            playlistBuilder.ownerClassName = this.getClass().getName();
            this.playlist = playlistBuilder.build();
            this.refreshPlaylistView();
         }
      } else {
         // The manager is already busy, so its broadcast will deliver the list. Only a fresh
         // launch recomputes the expandable flags; after recreation the restored flags stand.
         if (savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835304_a37c592a41_track_types, R.array.Shoutcastradio_1608835304_a37c592a41_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }

         if (Shoutcastradio_1608835304_a37c592a41_PlaylistManager.isExpanding(this)) {
            // The menu usually does not exist yet, so this only sets progressPending and
            // onCreateOptionsMenu starts the animation.
            this.startRefreshAnimation();
         }
      }

      // The volume keys change media volume on this screen.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
      WindowManager windowManager = (WindowManager)this.getSystemService("window");
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         this.lastRotation = display.getRotation();
      }

      // Applies theme colors first; a later applyColors call with a caption color other than -1
      // overrides them.
      this.applyThemeColor(-1);
   }

   @Override
   protected void onUserLeaveHint () {
      // Override and do nothing so that the default action doesn't happen.
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   /**
    * Share is pinned to the action bar with its icon, or removed when disabled. The refresh item
    * is kept only for expandable playlists, and an animation requested earlier starts now that the
    * item exists.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      if (this.shareMenuEnabled) {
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

      if (this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if (this.progressPending) {
            this.startRefreshAnimation();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(inflater, menu);
   }

   /**
    * Runs on every showDialog. Dialog 2 is refilled from the trackInfo fields each time, and
    * dialog 3 (progress) starts the info load for pendingInfoItem.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == 2) {
         if (this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               // An empty or missing title shows track_has_no_title instead of a blank header.
               if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            // Each section below follows one rule. Heading, line and text are shown for a
            // non-empty value and set to GONE for null or empty, so a dialog reused for
            // another track never keeps stale rows.
            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if (artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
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

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if (albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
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

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if (yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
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

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if (shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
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

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if (descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  // The scroll is posted so it runs after the dialog lays out its text; before
                  // layout there would be nothing to scroll.
                  final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     scrollView.post(new Runnable() {
                        public final void run() {
                           scrollView.scrollTo(0, Shoutcastradio_1608835304_a37c592a41.this.trackInfoScrollY);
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

               if (descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }

            }
         }
      } else if (id == 3) {
         // A live item queries the stream with StreamInfoTask unless isNewTrack rejects its URI,
         // in which case empty stream info is shown at once. Other items read tags through
         // AssetInfoTask for assets or RemoteInfoTask otherwise. With no pending item the progress
         // dialog is simply removed.
         final AudioItem item = this.pendingInfoItem;
         if (item != null) {
            if (item.type.isLive()) {
               if (this.isNewTrack(item.uri)) {
                  this.pendingInfoItem = item;
                  StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                     public final void onError(String error, int code) {
                        // Only codes -1 (unreachable) and -3 (bad page) record lastBadHtml.
                        if (error != null && (code == -1 || code == -3)) {
                           Shoutcastradio_1608835304_a37c592a41.this.lastBadHtml = error;
                        }

                        // The handler was created with the activity on the main thread, so
                        // callbacks close the progress dialog on the UI thread whatever thread
                        // they run on.
                        Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask = null;
                        Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem = null;
                        if (Shoutcastradio_1608835304_a37c592a41.this.handler != null) {
                           Shoutcastradio_1608835304_a37c592a41.this.handler.post(new Runnable() {
                              public final void run() {
                                 Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                              }
                           });
                        }

                     }

                     public final void onResult(ShoutcastInfo info) {
                        Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask = null;
                        if (Shoutcastradio_1608835304_a37c592a41.this.handler != null) {
                           Shoutcastradio_1608835304_a37c592a41.this.handler.post(new Runnable() {
                              public final void run() {
                                 Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                              }
                           });
                        }

                        // A result is shown only if this item is still the pending one; after a
                        // cancel (pending null) or a newer request, the stale result is dropped.
                        if (Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem == item) {
                           Shoutcastradio_1608835304_a37c592a41.this.showTrackInfo(item, info);
                        }

                        Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem = null;
                     }
                  };
                  StreamInfoTask task = new StreamInfoTask(listener);
                  this.infoLoadTask = task;
                  task.execute(new String[]{item.uri});
               } else {
                  this.showTrackInfo(item, ShoutcastInfo.empty());
               }
            } else {
               this.pendingInfoItem = item;
               TrackInfoCallback listener = new TrackInfoCallback() {
                  // lastBadHtml is recorded only when there was no connection. Remote items get
                  // the offline message when not connected and the generic one otherwise; local
                  // items always get the generic message.
                  public final void trackInfoError(String error, final boolean connected) {
                     if (error != null && !connected) {
                        Shoutcastradio_1608835304_a37c592a41.this.lastBadHtml = error;
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask = null;
                     Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem = null;
                     if (Shoutcastradio_1608835304_a37c592a41.this.handler != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.handler.post(new Runnable() {
                           public final void run() {
                              Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                              if (item.isRemote()) {
                                 if (connected) {
                                    Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                                 } else {
                                    Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.unable_to_get_track_info_offline, Toast.LENGTH_LONG).show();
                                 }
                              } else {
                                 Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                              }

                           }
                        });
                     }

                  }

                  // For a remote item with noInfo false: connected but remote false gives
                  // please_connect_to_internet, connected gives unable_to_get_track_info, and not
                  // connected gives the offline message. Local items and noInfo cases get the
                  // short no_track_info_available.
                  public final void trackInfoEmpty(String error, final boolean connected, final boolean remote, final boolean noInfo) {
                     if (error != null && !connected) {
                        Shoutcastradio_1608835304_a37c592a41.this.lastBadHtml = error;
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask = null;
                     Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem = null;
                     if (Shoutcastradio_1608835304_a37c592a41.this.handler != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.handler.post(new Runnable() {
                           public final void run() {
                              Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                              if (item.isRemote() && !noInfo) {
                                 if (connected && !remote) {
                                    Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
                                 } else if (connected) {
                                    Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                                 } else {
                                    Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.unable_to_get_track_info_offline, Toast.LENGTH_LONG).show();
                                 }
                              } else {
                                 Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.no_track_info_available, Toast.LENGTH_SHORT).show();
                              }

                           }
                        });
                     }

                  }

                  public final void onTrackInfo(TrackInfo info) {
                     // Null info is the task's error path.
                     if (info == null) {
                        trackInfoError(item.uri, true);
                        return;
                     }
                     // A file that was read but holds no tags has no info to show.
                     if (info.title.length() == 0 && info.artist.length() == 0 && info.album.length() == 0 && info.year.length() == 0) {
                        trackInfoEmpty(null, true, item.isRemote(), true);
                        return;
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask = null;
                     if (Shoutcastradio_1608835304_a37c592a41.this.handler != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.handler.post(new Runnable() {
                           public final void run() {
                              Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                           }
                        });
                     }

                     // An empty tag title falls back to the playlist title.
                     if (info.title != null && info.title.length() > 0) {
                        Shoutcastradio_1608835304_a37c592a41.this.trackInfoTitle = info.title;
                     } else {
                        Shoutcastradio_1608835304_a37c592a41.this.trackInfoTitle = item.title;
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoAlbum = info.album;
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoArtist = info.artist;
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoYear = info.year;
                     // File tracks have no stream data, so the Shoutcast section is set empty and
                     // onPrepareDialog hides it.
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoShoutcast = "";
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoDescription = item.description;
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoScrollY = 0;
                     Shoutcastradio_1608835304_a37c592a41.this.showingTrackInfo = true;
                     Shoutcastradio_1608835304_a37c592a41.this.showDialog(2);
                     Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem = null;
                  }
               };
               if (item.isAsset()) {
                  AssetInfoTask task = new AssetInfoTask(listener);
                  this.infoLoadTask = task;

                  try {
                     String filePath = item.uri;
                     // The playlist folder prefixes the asset path; for example folder "audio" and
                     // uri "a.mp3" open "audio/a.mp3", while a null or empty folder uses the uri
                     // as is.
                     if (this.playlist != null && this.playlist.folder != null && !"".equals(this.playlist.folder)) {
                        filePath = this.playlist.folder + "/" + item.uri;
                     }

                     AssetFileDescriptor afd = this.getAssets().openFd(filePath);
                     task.execute(new AssetFileDescriptor[]{afd});
                  } catch (IOException e) {
                     e.printStackTrace();
                     this.infoLoadTask = null;
                     this.pendingInfoItem = null;
                     if (this.handler != null) {
                        this.handler.post(new Runnable() {
                           public final void run() {
                              Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                              Toast.makeText(Shoutcastradio_1608835304_a37c592a41.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                           }
                        });
                     }
                  }
               } else {
                  RemoteInfoTask task = new RemoteInfoTask(listener);
                  this.infoLoadTask = task;
                  task.execute(new String[]{item.uri});
               }
            }
         } else if (this.handler != null) {
            this.handler.post(new Runnable() {
               public final void run() {
                  Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
               }
            });
         }
      }

   }

   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Each dialog is built once per id and reused until removeDialog. Dialog 2 wraps the inflated
    * info layout, and both OK and cancel clear showingTrackInfo. Dialog 3 is an indeterminate
    * progress dialog whose cancel stops the running task and forgets the pending item.
    */
   protected Dialog onCreateDialog(int id) {
      Dialog newDialog;
      switch (id) {
         case 2:
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setView(this.trackInfoView);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               public final void onClick(DialogInterface dialog, int which) {
                  Shoutcastradio_1608835304_a37c592a41.this.showingTrackInfo = false;
               }
            });
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
               public final void onCancel(DialogInterface dialog) {
                  Shoutcastradio_1608835304_a37c592a41.this.showingTrackInfo = false;
               }
            };
            builder.setOnCancelListener(cancelListener);
            newDialog = builder.create();
            break;
         case 3: {
            ProgressDialog progress = new ProgressDialog(this);
            newDialog = progress;
            progress.setMessage(this.getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
               public final void onCancel(DialogInterface dialog) {
                  if (Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask != null) {
                     Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask.cancel(true);
                     Shoutcastradio_1608835304_a37c592a41.this.infoLoadTask = null;
                     Shoutcastradio_1608835304_a37c592a41.this.pendingInfoItem = null;
                     Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
                  }

               }
            };
            progress.setOnCancelListener(progressCancelListener);
            break;
         }
         default:
            newDialog = super.onCreateDialog(id);
      }

      return newDialog;
   }

   /**
    * The playlist travels through the manager's static setLoadedPlaylist rather than the intent;
    * the intent names only the JSON file, and the reply arrives as PLAYLIST_SAVED.
    */
   private void savePlaylist() {
      Intent playlistIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835304_a37c592a41_PlaylistManager.class);
      playlistIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835304_a37c592a41_playlist.json");
      Shoutcastradio_1608835304_a37c592a41_PlaylistManager.setLoadedPlaylist(this.playlist);
      this.startService(playlistIntent);
   }

   /**
    * The manager answers with PLAYLIST_LOADED (list available from getLoadedPlaylist) or
    * PLAYLIST_NOT_LOADED, which the receiver turns into an expansion.
    */
   private void loadSavedPlaylist(long maxAgeMillis) {
      Intent load = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835304_a37c592a41_PlaylistManager.class);
      load.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835304_a37c592a41_playlist.json");
      load.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(load);
   }

   /**
    * Shuffle items leave handled false, so the base class still sees them after the mode is
    * applied below. Repeat items count as handled only with a playlist. Share text prefers the
    * service's now-playing text plus a remote URI, then the local current item, then the app name.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      ShuffleMode newMode = null;
      RepeatMode newRepeat = null;
      boolean handled = false;
      switch (item.getItemId()) {
         // The scroll position is saved before expanding so the list returns there when the
         // expanded playlist arrives.
         case R.id.refresh:
            this.saveListScroll();
            this.expandPlaylist();
            this.getEventName();
            this.getString(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);
            handled = true;
            break;
         case R.id.goto_current_track:
            // This item always just reports no_current_track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         case R.id.shuffle_mode_off:
            newMode = ShuffleMode.SEQUENTIAL;
            break;
         case R.id.shuffle_mode_on:
            newMode = ShuffleMode.SHUFFLE;
            break;
         case R.id.repeat_mode_off:
            if (this.playlist != null) {
               newRepeat = RepeatMode.OFF;
               handled = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (this.playlist != null) {
               newRepeat = RepeatMode.ONE_TRACK;
               handled = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (this.playlist != null) {
               newRepeat = RepeatMode.ALL_TRACKS;
               handled = true;
            }
            break;
         case R.id.share:
            String shareText = "";
            if (this.audioService != null && this.audioService.hasTrack()) {
               String title = this.audioService.getNowPlayingText();
               // The no_track placeholder is not shared. For example, title "Song" on a remote
               // item with uri U gives listening_to("Song") followed by a space and U.
               if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                  shareText = this.getString(R.string.listening_to, title);
               }

               AudioItem currentItem = this.audioService.getCurrentItem();
               if (currentItem != null && currentItem.isRemote()) {
                  if (shareText.length() > 0) {
                     shareText = shareText + " ";
                  }

                  shareText = shareText + currentItem.uri;
               }
            } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
               shareText = this.describeNowPlaying(this.playlist.getCurrentItem());
            }

            if (shareText.length() == 0) {
               shareText = this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.playerType));
            }

            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", shareText);
            this.startActivity(sendIntent);
            handled = true;
            break;
         case R.id.stop:
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }

            handled = true;
      }

      if (newMode != null) {
         this.setShuffleMode(newMode, null);
      }

      if (newRepeat != null) {
         this.setRepeatMode(newRepeat, null);
      }

      return handled || super.onOptionsItemSelected(item);
   }

   /**
    * Sets the mode on the local and the service playlists, which may be the same object, persists
    * PLAYLIST_MODE and toasts only when a message is given; the buttons pass one, the menu passes
    * null.
    */
   private void setShuffleMode(ShuffleMode mode, String toastIfSuccess) {
      if (this.playlist != null) {
         this.playlist.shuffleMode = mode;
      }

      Playlist servicePlaylist = null;
      if (this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      if (servicePlaylist != null) {
         servicePlaylist.shuffleMode = mode;
      }

      SharedPreferences prefs = this.getAudioPrefs();
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastIfSuccess != null && toastIfSuccess.length() > 0) {
         this.showToast(toastIfSuccess);
      }

   }

   /**
    * The service receives the mode through its setter, the local playlist directly, and
    * REPEAT_MODE is persisted the same way as the shuffle mode.
    */
   private void setRepeatMode(RepeatMode mode, String toastIfSuccess) {
      if (this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if (this.playlist != null) {
         this.playlist.repeatMode = mode;
      }

      SharedPreferences prefs = this.getAudioPrefs();
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastIfSuccess != null && toastIfSuccess.length() > 0) {
         this.showToast(toastIfSuccess);
      }

   }

   /**
    * With no menu item yet, progressPending stays true and onCreateOptionsMenu starts the
    * animation later.
    */
   private void startRefreshAnimation() {
      boolean startLater = true;
      if (this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
         startLater = false;
      }

      this.progressPending = startLater;
   }

   /**
    * Collapses the refresh action view and clears any deferred start.
    */
   private void stopRefreshAnimation() {
      if (this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
      }

      this.progressPending = false;
   }

   public void onStart() {
      super.onStart();
      this.streamType = PodcastPreferences.getPlayerType(this);
      // bindRequested covers the gap between bindService and onServiceConnected, so a quick stop
      // and start cannot bind twice.
      if (!this.serviceBound && !this.bindRequested) {
         this.bindRequested = true;
         // The bind intent carries the START action and player type 3.
         Intent intentService = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
         intentService.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
         this.bindService(intentService, this.audioConnection, Context.BIND_AUTO_CREATE);
      }

      // The cache service is bound beside the audio service; its connection syncs the list.
      if (!this.cacheBound) {
         // cacheBound takes bindService's return value, so a failed bind leaves it false and the
         // next onStart tries again.
         this.cacheBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is created and registered with the LocalBroadcastManager only while its
      // field is null, which prevents a double registration; onStop unregisters it and nulls the
      // field.
      if (this.audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioReceiver = new AudioServiceReceiver();
         if (this.audioReceiver != null) {
            this.broadcastManager.registerReceiver(this.audioReceiver, filter);
         }
      }

      if (this.ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new SetRingtoneReceiver();
         if (this.ringtoneReceiver != null) {
            this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
         }
      }

      if (this.playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new PlaylistManagerReceiver();
         if (this.playlistReceiver != null) {
            this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
         }
      }

      // audioService may still hold the reference kept from before onStop, so the screen can show
      // the last known state before the new connection arrives.
      this.refreshPlaybackState();
   }

   /**
    * An expandable list is saved only when the manager is neither saving nor expanding. Then the
    * cache sync is cancelled, the audio and cache services are unbound, all three receivers are
    * unregistered and the progress loop is removed.
    */
   public void onStop() {
      super.onStop();
      if (this.playlistExpandable && !Shoutcastradio_1608835304_a37c592a41_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if (this.cacheSyncTask != null) {
         this.cacheSyncTask.cancel(true);
         this.cacheSyncTask = null;
      }

      // Unbinding happens once a bind was requested or connected. Both flags are cleared so the
      // next onStart binds again.
      if (this.serviceBound || this.bindRequested) {
         this.unbindService(this.audioConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }

      if (this.cacheBound) {
         this.unbindService(this.cacheConnection);
         this.cacheBound = false;
      }

      if (this.audioReceiver != null) {
         this.broadcastManager.unregisterReceiver(this.audioReceiver);
         this.audioReceiver = null;
      }

      if (this.ringtoneReceiver != null) {
         this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if (this.playlistReceiver != null) {
         this.broadcastManager.unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }

      if (this.timeCurrentView != null) {
         this.timeCurrentView.removeCallbacks(this.progressRunnable);
      }

      // refreshPlaybackState rewrites the title only while trackTitleView is null, so clearing it
      // makes the next refresh set the title again.
      this.trackTitleView = null;
      this.seekBar = null;
      this.stopRefreshAnimation();
   }

   public void onPause() {
      super.onPause();
      // The scroll position is saved on every pause, not just when leaving the screen.
      this.saveListScroll();
      this.retainingInstance = false;
   }

   public void onResume() {
      super.onResume();
   }

   /**
    * For expandable lists the manager's saved status decides what happens: EXPANDED expands again,
    * SAVED reloads the file with the 24-hour limit, and any other status does nothing.
    */
   protected void onRestart() {
      super.onRestart();
      if (this.playlistExpandable) {
         AdManager.refresh();
         PlaylistStatus status = Shoutcastradio_1608835304_a37c592a41_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            this.loadSavedPlaylist(86400000L);
         }
      }

   }

   /**
    * The dialog scroll is captured only while the info dialog is showing; otherwise no
    * TrackInfoScrollY is written and onCreate restores 0.
    */
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (this.pendingInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
      }

      outState.putString("LastBad7Html", this.lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if (this.showingTrackInfo && this.trackInfoView != null) {
         View infoScrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if (infoScrollView != null) {
            this.trackInfoScrollY = infoScrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   public Object onRetainCustomNonConfigurationInstance() {
      this.retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   /**
    * Negative indices are ignored.
    */
   @Override
   public final void onTrackClick(int trackIndex) {
      if (trackIndex >= 0) {
         this.playTrack(trackIndex);
         this.getEventName();
         this.getString(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);
      }
   }

   /**
    * The info task is cancelled and the service reference dropped before the base teardown, and
    * the blinker is stopped so it no longer toggles the time view.
    */
   @Override
   public void onDestroy() {
      if (this.infoLoadTask != null) {
         this.infoLoadTask.cancel(true);
         this.infoLoadTask = null;
      }

      this.pendingInfoItem = null;
      this.audioService = null;
      if (this.blinker != null) {
         this.blinker.stop();
      }
      super.onDestroy();
   }

   /**
    * statusText is recorded even when the view is missing, so the title is still saved and
    * restored.
    */
   private void setTrackTitle(String title) {
      this.statusText = title;
      if (this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if (this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   private void setTimeText(String text) {
      if (this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }

      if (this.timeCurrentView != null) {
         this.timeCurrentView.setText(text);
      }

   }

   /**
    * Sets the local current index and takes the row's item from the adapter; nothing plays without
    * both an item and a service. The service gets the playlist before the play intent. If the
    * service is not bound, the same intent is used to bind, and otherwise the screen is refreshed
    * at once.
    */
   private void playTrack(int itemIndex) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(itemIndex);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      AudioItem item = null;
      if (adapter != null) {
         item = adapter.getItem(itemIndex);
      }

      if (item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.playerType = 3;
         this.audioService.setAutoPlay(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemIndex);
         this.startService(intent);
         // Forces refreshPlaybackState to write the new track's title.
         this.trackTitleView = null;
         if (!this.serviceBound) {
            this.bindRequested = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
         } else {
            this.refreshPlaybackState();
         }

      }
   }

   private static String getEventName() {
      // Lowercases the fixed text "Radio" and appends "_event", giving "radio_event".
      String eventName = "Radio".toLowerCase();
      eventName = eventName + "_event";
      return eventName;
   }

   /**
    * Null is never new; any other URL is new unless it equals lastBadHtml.
    */
   private boolean isNewTrack(String url) {
      return url != null && !url.equals(this.lastBadHtml);
   }

   /**
    * The fields are filled on the handler so they change on the UI thread after the progress
    * dialog is gone. Real stream info, compared by identity with ShoutcastInfo.empty(), adds the
    * song below the station title and a block of status, listeners, peak, maximum and bitrate
    * lines. Artist, album and year are set empty so those sections hide.
    */
   private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
      this.infoLoadTask = null;
      this.pendingInfoItem = null;
      if (this.handler != null) {
         this.handler.post(new Runnable() {
            public final void run() {
               Shoutcastradio_1608835304_a37c592a41.this.removeDialog(3);
               if (info != null && info != ShoutcastInfo.empty()) {
                  String nl = System.getProperty("line.separator");
                  if (info.getSongTitle().length() > 0) {
                     // Example: station "Radio X" and song "Song" give "Radio X", a blank line,
                     // then "Song".
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoTitle = item.title + nl + nl + info.getSongTitle();
                  } else {
                     Shoutcastradio_1608835304_a37c592a41.this.trackInfoTitle = item.title;
                  }

                  // The online or offline label depends on status being non-zero, and each
                  // formatted line is joined with the platform line separator.
                  Shoutcastradio_1608835304_a37c592a41.this.trackInfoShoutcast = Shoutcastradio_1608835304_a37c592a41.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl + Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.metadata_current_listeners, new Object[]{info.currentListeners, info.uniqueListeners}) + nl + Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.metadata_peak_listeners, new Object[]{info.peakListeners}) + nl + Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.metadata_max_listeners, new Object[]{info.maxListeners}) + nl + Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.metadata_bitrate, new Object[]{info.bitrate});
               } else {
                  Shoutcastradio_1608835304_a37c592a41.this.trackInfoTitle = item.title;
                  Shoutcastradio_1608835304_a37c592a41.this.trackInfoShoutcast = "";
               }

               Shoutcastradio_1608835304_a37c592a41.this.trackInfoArtist = "";
               Shoutcastradio_1608835304_a37c592a41.this.trackInfoAlbum = "";
               Shoutcastradio_1608835304_a37c592a41.this.trackInfoYear = "";
               Shoutcastradio_1608835304_a37c592a41.this.trackInfoDescription = item.description;
               Shoutcastradio_1608835304_a37c592a41.this.trackInfoScrollY = 0;
               Shoutcastradio_1608835304_a37c592a41.this.showingTrackInfo = true;
               Shoutcastradio_1608835304_a37c592a41.this.showDialog(2);
               Shoutcastradio_1608835304_a37c592a41.this.isNewTrack(item.uri);
            }
         });
      }

   }

   /**
    * Builds share text such as "Song (Artist, Album, 1999)", including each part only when it is
    * non-empty; with only a year it gives "Song (1999)". Remote items add a space and the URL.
    * Without a title the URL alone is used. A non-empty result is wrapped in listening_to;
    * otherwise "" is returned.
    */
   private String describeNowPlaying(AudioItem item) {
      String nowPlaying = "";
      if (item != null) {
         String title = item.title;
         String artist = item.artist;
         String album = item.album;
         String year = item.year;
         if (title != null && title.length() > 0) {
            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveYear = year != null && year.length() > 0;
            if (haveArtist || haveAlbum || haveYear) {
               title = title + " (";
               if (haveArtist) {
                  title = title + artist;
                  if (haveAlbum) {
                     title = title + ", " + album;
                  }

                  if (haveYear) {
                     title = title + ", " + year;
                  }
               } else if (haveAlbum) {
                  title = title + album;
                  if (haveYear) {
                     title = title + ", " + year;
                  }
               } else if (haveYear) {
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

            nowPlaying = title;
         } else if (item.uri != null && item.uri.length() > 0) {
            nowPlaying = item.uri;
         }
      }

      return nowPlaying.length() > 0 ? this.getString(R.string.listening_to, nowPlaying) : "";
   }

   /**
    * Builds an empty shell playlist with the same name and settings as the direct build in
    * onCreate and hands it to the manager statically; the intent carries the four resource array
    * ids and the file name, with SAVE_AFTER_EXPANDING true. The application context is used for
    * the intent, and the reply comes as PLAYLIST_EXPANDED.
    */
   private void expandPlaylist() {
      Intent expanderIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608835304_a37c592a41_PlaylistManager.class);
      PlaylistExpander playlistBuilder = new PlaylistExpander(this);
      playlistBuilder.name = "Shoutcastradio_1608835304_a37c592a41/radio_playlist_76";
      playlistBuilder.expandMode = ExpandMode.AUTOMATIC;
      playlistBuilder.shuffleMode = this.getPlaylistMode();
      playlistBuilder.repeatMode = RepeatMode.OFF;
      playlistBuilder.ownerClassName = this.getClass().getName();
      Shoutcastradio_1608835304_a37c592a41_PlaylistManager.setLoadedPlaylist(playlistBuilder.build());
      expanderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835304_a37c592a41_track_files);
      expanderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835304_a37c592a41_track_titles);
      expanderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835304_a37c592a41_track_descriptions);
      expanderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835304_a37c592a41_track_types);
      expanderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835304_a37c592a41_playlist.json");
      expanderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(expanderIntent);
      this.startRefreshAnimation();
   }

   /**
    * The adapter is created the first time and afterwards only given the new playlist. Then the
    * scroll is restored, the cache states are synced and any pending auto-play is applied under
    * the same rule as the audio connection.
    */
   private void refreshPlaylistView() {
      if (this.recyclerView == null) {
         return;
      }
      if (this.recyclerView.getAdapter() == null) {
         this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608835304_a37c592a41));
      } else {
         PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
         if (adapter != null) {
            adapter.setPlaylist(this.playlist);
         }
      }

      this.restoreListScroll();
      this.syncCache();
      if (this.playlist != null && this.audioService != null) {
         boolean samePlaylist;
         if (this.autoPlayTrack >= 0) {
            samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            // && binds tighter than ||, so this reads stopped || (paused && !samePlaylist), where
            // samePlaylist holds the isSameAs result. A playing service is never interrupted
            // here.
            if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
               this.playTrack(this.autoPlayTrack);
            }

            // autoPlayTrack is consumed even when the service was busy and nothing started.
            this.autoPlayTrack = -1;
         } else {
            if (!this.autoPlayPending) {
               return;
            }

            samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
               this.playTrack(0);
            }
         }

         this.autoPlayPending = false;
      }
   }

   /**
    * The item id carries the track index and the group id the action, as written when the menu was
    * built. An id of -1 goes to the base class, and every listed group returns true even when its
    * toggle blocked the action.
    */
   public boolean onContextItemSelected(MenuItem item) {
      int trackIndex = item.getItemId();
      if (trackIndex == -1) {
         return super.onContextItemSelected(item);
      } else {
         boolean changed;
         Intent intent;
         boolean playing;
         Intent shareIntent;
         switch (item.getGroupId()) {
            case 1:
               // Write-settings permission is checked first, and setAsWithPermission then checks
               // storage permission.
               if (this.ringtoneEnabled) {
                  if (this.canWriteSettings()) {
                     this.setAsWithPermission(1, trackIndex);
                  } else {
                     this.requestWriteSettingsPermission(1, trackIndex);
                  }
               }
               break;
            case 2:
               if (this.notificationEnabled) {
                  if (this.canWriteSettings()) {
                     this.setAsWithPermission(2, trackIndex);
                  } else {
                     this.requestWriteSettingsPermission(2, trackIndex);
                  }
               }
               break;
            case 3:
               if (this.alarmEnabled) {
                  if (this.canWriteSettings()) {
                     this.setAsWithPermission(3, trackIndex);
                  } else {
                     this.requestWriteSettingsPermission(3, trackIndex);
                  }
               }
               break;
            case 6:
               if (this.playlist != null) {
                  AudioItem selectedItem = this.playlist.getItem(trackIndex);
                  if (selectedItem != null) {
                     // showDialog(3) shows the progress dialog, and onPrepareDialog starts the
                     // load for this item.
                     this.pendingInfoItem = selectedItem;
                     this.showDialog(3);
                  }
               }
               break;
            case 11:
               if (this.playlist != null) {
                  AudioItem selectedItem = this.playlist.getItem(trackIndex);
                  // Download-then-play applies only to downloadable, non-live items. The play
                  // intent and a load-playlist intent are wrapped as PendingIntents, each with a
                  // fresh code from RequestCodes.next(), so they do not replace earlier
                  // PendingIntents that have equal intents. The cache service then gets the
                  // download, directly when bound or through a DOWNLOAD intent.
                  if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                     final int requestCode = RequestCodes.next();
                     Playlist currentPlaylist = this.playlist;
                     final String title = selectedItem.title;
                     Intent autoplayIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                     autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                     autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                     if (currentPlaylist != null) {
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                     }

                     autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835304_a37c592a41_PlaylistManager.getActionPrefix());
                     if (title != null && !title.isEmpty()) {
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                     }

                     Intent playlistIntent = Shoutcastradio_1608835304_a37c592a41_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835304_a37c592a41_playlist.json");
                     int loadCode = RequestCodes.next();
                     PendingIntent loadIntent = PendingIntent.getService(this, loadCode, playlistIntent, 0);
                     autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", loadIntent);
                     PendingIntent autoplayPending = PendingIntent.getService(this, requestCode, autoplayIntent, 0);
                     if (autoplayPending != null) {
                        if (this.audioCacheService != null) {
                           this.audioCacheService.enqueueDownload(selectedItem.uri, false, true, autoplayPending);
                        } else {
                           intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                           intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                           intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayPending);
                           this.startService(intent);
                        }

                        this.getEventName();
                        this.getString(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);
                     } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                     }
                  }
               }
               break;
            case 12:
               if (this.playlist != null) {
                  AudioItem selectedItem = this.playlist.getItem(trackIndex);
                  // Plain download with the same eligibility rule, either through the bound
                  // service or through a DOWNLOAD intent with AUTOPLAY false.
                  if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.download(selectedItem.uri);
                     } else {
                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                        this.startService(intent);
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs the bound cache service; there is no intent fallback.
               if (this.playlist != null && this.audioCacheService != null) {
                  AudioItem selectedItem = this.playlist.getItem(trackIndex);
                  if (selectedItem != null) {
                     this.audioCacheService.cancelDownload(selectedItem.uri);
                  }
               }
               break;
            case 14:
            case 15:
               this.playTrack(trackIndex);
               this.getEventName();
               this.getString(R.string.Shoutcastradio_1608835304_a37c592a41_activity_title);
               break;
            case 16:
               if (this.audioService != null && this.playlist != null) {
                  // Pause and stop act only when this row is the current track of the playlist the
                  // service holds.
                  playing = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                  if (playing) {
                     this.audioService.playerType = 3;
                     this.audioService.setAutoPlay(false);
                     shareIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                     this.startService(shareIntent);
                  }
               }
               break;
            case 17:
               if (this.audioService != null && this.playlist != null) {
                  playing = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                  if (playing) {
                     this.audioService.playerType = 3;
                     this.audioService.setAutoPlay(false);
                     shareIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                     this.startService(shareIntent);
                  }
               }
               break;
            case 18:
               if (this.audioService != null && this.playlist != null) {
                  // Resets progress to 0. For the current track the service position is reset and
                  // the cached progress cleared too; for any other row the cached progress alone
                  // is cleared, which needs the cache service. Rows are redrawn only when
                  // something changed.
                  changed = false;
                  playing = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                  if (playing) {
                     this.audioService.playerType = 3;
                     this.audioService.setAutoPlay(false);
                     this.audioService.resetPosition();
                     changed = true;
                     if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                     }
                  } else if (this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                     changed = true;
                  }

                  if (changed) {
                     RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 19:
               if (this.playlist != null) {
                  AudioItem selectedItem = this.playlist.getItem(trackIndex);
                  // Deletes the cached file through the bound service or, when unbound, through a
                  // DELETE intent.
                  if (selectedItem != null) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.deleteCachedFile(selectedItem.uri);
                     } else {
                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                        this.startService(intent);
                     }
                  }
               }
               break;
            case 4:
               // Share text comes from describeNowPlaying and falls back to the app name; a
               // missing item or playlist gives a toast and no share sheet.
               if (this.shareContextEnabled) {
                  shareIntent = null;
                  String shareText = "";
                  if (this.playlist != null) {
                     AudioItem theitem = this.playlist.getItem(trackIndex);
                     if (theitem != null) {
                        shareText = this.describeNowPlaying(theitem);
                        if (shareText.length() == 0) {
                           shareText = this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.playerType));
                        }

                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if (shareIntent != null) {
                     this.startActivity(shareIntent);
                  }
               }
               break;
            default:
               return super.onContextItemSelected(item);
         }

         return true;
      }
   }

   /**
    * Checks run in order: external storage mounted, a playlist, a valid item, not a live stream,
    * and for ringtones a phone network. The item, the playlist folder and the type then go to
    * SetRingtoneService, which reports back through the RINGTONE_SET or ERROR broadcast.
    */
   private void setAsSound(int trackIndex, int type) {
      if (isExternalStorageMounted()) {
         if (this.playlist != null) {
            AudioItem theItem = null;
            if (this.playlist.isValidIndex(trackIndex)) {
               theItem = this.playlist.getItem(trackIndex);
            }

            if (theItem != null) {
               if (theItem.type.isLive()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
               } else if (!this.hasPhoneNetwork() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", theItem);
                  intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                  intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Any type other than ringtone, notification or alarm throws IllegalArgumentException;
    * setAsSound only ever passes those three.
    */
   private String getSoundTypeName(int type) {
      int nameResID = 0;
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            nameResID = R.string.ringtone;
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            nameResID = R.string.notification_sound;
            break;
         case RingtoneManager.TYPE_ALARM:
            nameResID = R.string.alarm_sound;
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
      }

      return this.getString(nameResID);
   }

   /**
    * Acts only while the service holds this playlist. The title is written only when
    * trackTitleView is null, and a position of -1 shows 0:00. Callbacks are removed before the
    * progress runnable is posted, so repeated refreshes keep a single once-a-second loop.
    */
   private void refreshPlaybackState() {
      if (this.audioService != null && this.isPlayingThisPlaylist()) {
         if (this.audioService.hasTrack()) {
            String title;
            if (this.trackTitleView == null) {
               title = this.audioService.getNowPlayingText();
               this.setTrackTitle(title);
            }

            int position = this.audioService.getPosition();
            if (position != -1) {
               title = formatElapsed(position);
               this.setTimeText(title);
            } else {
               this.setTimeText("0:00");
            }

            if (this.audioService.isPlaying() && this.timeCurrentView != null) {
               this.timeCurrentView.removeCallbacks(this.progressRunnable);
               this.timeCurrentView.postDelayed(this.progressRunnable, 1000L);
            }
         } else {
            this.setTimeText("0:00");
         }

         this.updatePlayButtons(this.audioService.isPlaying());
      }
   }

   private void syncCache() {
      // Reconciles the rows' cache states with the cached files and the player, in the background.
      if (this.cacheSyncTask != null) {
         // The previous sync is cancelled so two tasks never write cache states for the same rows
         // at once.
         this.cacheSyncTask.cancel(true);
      }
      this.cacheSyncTask = new CacheSyncTask();
      // The task keeps the activity, playlist and service as they are now; a playlist swapped in
      // later is covered by the next syncCache call.
      this.cacheSyncTask.activity = this;
      this.cacheSyncTask.playlist = this.playlist;
      this.cacheSyncTask.audioService = this.audioService;
      this.cacheSyncTask.execute();
   }

   private boolean isPlayingThisPlaylist() {
      // True whenever the service holds a playlist matching this one, whatever its playback state.
      return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
   }

   /**
    * Exactly one of play and pause is visible: pause only while playing this list, play otherwise.
    */
   private void updatePlayButtons(boolean playing) {
      boolean show;
      if (playing && this.isPlayingThisPlaylist()) {
         show = true;
      } else {
         show = false;
      }

      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if (this.playButton != null) {
         if (show) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if (this.pauseButton != null) {
         if (show) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   // Hands a freshly loaded playlist to the audio service, keeping its current track where possible.
   private void syncServicePlaylist(Playlist newPlaylist) {
      if (this.audioService != null && newPlaylist != null) {
         // If the service's list equals ours, only the playback state is copied. If it differs and
         // does not match the new list, nothing is handed over and the service keeps its own list.
         // Otherwise the current index is kept when it still points at the service's current item,
         // or searched for in the new list by item and then by URI.
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.prepare();
            if (!servicePlaylist.isEqualTo(this.playlist)) {
               if (!servicePlaylist.matches(newPlaylist)) {
                  return;
               }

               int currentIndex = servicePlaylist.getCurrentIndex();
               // Example: the service's index is -1 and its current item A sits at position 2 of
               // the new list, so 2 becomes the new current index; an item that cannot be found
               // leaves -1, which is not applied.
               if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
                  AudioItem item = this.audioService.getCurrentItem();
                  currentIndex = -1;
                  if (item != null) {
                     currentIndex = newPlaylist.indexOf(item);
                     if (currentIndex == -1) {
                        currentIndex = newPlaylist.indexOfUri(item.uri);
                     }
                  }
               }

               if (newPlaylist.isValidIndex(currentIndex)) {
                  newPlaylist.setCurrentIndex(currentIndex);
               }
            }

            newPlaylist.playbackState = this.audioService.getState();
         }

         // The service receives the new playlist even when it held none before.
         this.audioService.setPlaylist(newPlaylist);
         this.audioService.playerType = 3;
      }
   }

   /**
    * Toggles the time text while playback is preparing, playing or stopped; it is stopped on pause
    * and in onDestroy.
    */
   private BlinkTimer blinker;
   private boolean titleBlinkVisible;
   /**
    * Created in the constructor on the main thread; dialog removals and info updates are posted
    * through it.
    */
   private final Handler handler;
   private Runnable progressRunnable;
   private int lastRotation;
   /**
    * Track index from the launch intent, or -1 when there is none; it is consumed by the first
    * auto-play check.
    */
   private int autoPlayTrack;
   private ServiceConnection audioConnection;
   private ServiceConnection cacheConnection;

   public class SetRingtoneReceiver extends BroadcastReceiver {
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver {
      public void onReceive(Context context, Intent intent) {
      }
   }

   /**
    * LOADED and EXPANDED share the main steps: decide whether the service may take the list, take
    * the manager's loaded playlist, reset it to repeat OFF and the current shuffle mode, reconcile
    * it with the service and refresh the list. NOT_LOADED starts an expansion, SAVED needs
    * nothing, and an ERROR with status ERROR_EXPANDING stops the refresh animation.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      public void onReceive(Context context, Intent intent) {
         boolean updateService = false;

         String action = intent.getAction();
         RepeatMode repeatMode;
         ShuffleMode shuffleMode;
         Playlist newPlaylist;
         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            updateService = false;
            if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null) {
               // The decision is made against the old local list before it is replaced: the
               // service may take the new one when it holds no list or a matching one, and never
               // when there is no service.
               if (Shoutcastradio_1608835304_a37c592a41.this.audioService.getPlaylist() != null && !Shoutcastradio_1608835304_a37c592a41.this.audioService.getPlaylist().matches(Shoutcastradio_1608835304_a37c592a41.this.playlist)) {
                  updateService = false;
               } else {
                  updateService = true;
               }
            }

            repeatMode = RepeatMode.OFF;
            shuffleMode = Shoutcastradio_1608835304_a37c592a41.this.getPlaylistMode();
            newPlaylist = Shoutcastradio_1608835304_a37c592a41_PlaylistManager.getLoadedPlaylist();
            if (newPlaylist != null) {
               Shoutcastradio_1608835304_a37c592a41.this.playlist = newPlaylist;
               // A loaded list always starts with repeat OFF, whatever REPEAT_MODE was saved.
               Shoutcastradio_1608835304_a37c592a41.this.playlist.repeatMode = repeatMode;
               Shoutcastradio_1608835304_a37c592a41.this.playlist.shuffleMode = shuffleMode;
               Shoutcastradio_1608835304_a37c592a41.this.syncServicePlaylist(Shoutcastradio_1608835304_a37c592a41.this.playlist);
               Shoutcastradio_1608835304_a37c592a41.this.refreshPlaylistView();
               // The loaded list is written back through the manager right after it is shown.
               Shoutcastradio_1608835304_a37c592a41.this.savePlaylist();
               if (updateService) {
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.setPlaylist(Shoutcastradio_1608835304_a37c592a41.this.playlist);
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.playerType = 3;
               }

               Shoutcastradio_1608835304_a37c592a41.this.refreshPlaybackState();
               // Once the state is refreshed, a paused service gets a still time text.
               if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null && Shoutcastradio_1608835304_a37c592a41.this.isPlayingThisPlaylist() && Shoutcastradio_1608835304_a37c592a41.this.audioService.getState() == PlaybackState.Paused && Shoutcastradio_1608835304_a37c592a41.this.blinker != null) {
                  Shoutcastradio_1608835304_a37c592a41.this.blinker.stop();
               }
            }

            return;
         }

         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            Shoutcastradio_1608835304_a37c592a41.this.expandPlaylist();
            return;
         }

         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updateService = false;
            if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null) {
               if (Shoutcastradio_1608835304_a37c592a41.this.audioService.getPlaylist() != null && !Shoutcastradio_1608835304_a37c592a41.this.audioService.getPlaylist().matches(Shoutcastradio_1608835304_a37c592a41.this.playlist)) {
                  updateService = false;
               } else {
                  updateService = true;
               }
            }

            repeatMode = RepeatMode.OFF;
            shuffleMode = Shoutcastradio_1608835304_a37c592a41.this.getPlaylistMode();
            newPlaylist = Shoutcastradio_1608835304_a37c592a41_PlaylistManager.getLoadedPlaylist();
            if (newPlaylist != null) {
               Shoutcastradio_1608835304_a37c592a41.this.playlist = newPlaylist;
               Shoutcastradio_1608835304_a37c592a41.this.playlist.repeatMode = repeatMode;
               Shoutcastradio_1608835304_a37c592a41.this.playlist.shuffleMode = shuffleMode;
               Shoutcastradio_1608835304_a37c592a41.this.syncServicePlaylist(Shoutcastradio_1608835304_a37c592a41.this.playlist);
               Shoutcastradio_1608835304_a37c592a41.this.refreshPlaylistView();
               if (updateService) {
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.setPlaylist(Shoutcastradio_1608835304_a37c592a41.this.playlist);
                  Shoutcastradio_1608835304_a37c592a41.this.audioService.playerType = 3;
               }
            }

            // The animation stops even when no playlist came back.
            Shoutcastradio_1608835304_a37c592a41.this.stopRefreshAnimation();
            return;
         }

         if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            ;
         } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835304_a37c592a41.PlaylistManager.broadcast.ERROR".equals(action)) {
            action = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
            if (action != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(action);
               switch (status) {
                  case ERROR_EXPANDING:
                     Shoutcastradio_1608835304_a37c592a41.this.stopRefreshAnimation();
                  default:
                     break;
               }
            }
         }

      }
   }

   /**
    * Every broadcast is ignored unless the service holds this playlist. A state change is parsed
    * from its name and updates the title, buttons, blinker, seek bar and time, and the rows are
    * redrawn afterwards. Position changes update the time, the now-playing text becomes the title,
    * and an error message replaces the title.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (Shoutcastradio_1608835304_a37c592a41.this.isPlayingThisPlaylist()) {
            String newStatus;
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
               action = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
               intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
               newStatus = null;
               PlaybackState state = PlaybackState.valueOf(action);
               switch (state) {
                  // While preparing, the service's now-playing text becomes the title, pause is
                  // shown, and the time starts blinking at 0:00.
                  case Preparing:
                     if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null) {
                        newStatus = Shoutcastradio_1608835304_a37c592a41.this.audioService.getNowPlayingText();
                        Shoutcastradio_1608835304_a37c592a41.this.setTrackTitle(newStatus);
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.updatePlayButtons(true);
                     if (Shoutcastradio_1608835304_a37c592a41.this.blinker != null && Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.blinker.start();
                        Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView.setVisibility(View.VISIBLE);
                     }

                     if (Shoutcastradio_1608835304_a37c592a41.this.seekBar != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.seekBar.setProgress(0);
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.setTimeText("0:00");
                     break;
                  case Playing:
                     Shoutcastradio_1608835304_a37c592a41.this.refreshPlaybackState();
                     Shoutcastradio_1608835304_a37c592a41.this.updatePlayButtons(true);
                     if (Shoutcastradio_1608835304_a37c592a41.this.blinker != null && Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.blinker.start();
                        Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView.setVisibility(View.VISIBLE);
                     }
                     break;
                  // On stop the seek bar is looked up again, because onStop cleared it, and reset.
                  // Any title other than the no_track text is blanked.
                  case Stopped:
                     if (Shoutcastradio_1608835304_a37c592a41.this.seekBar == null) {
                        Shoutcastradio_1608835304_a37c592a41.this.seekBar = (SeekBar)Shoutcastradio_1608835304_a37c592a41.this.findViewById(R.id.seekbar);
                     }

                     if (Shoutcastradio_1608835304_a37c592a41.this.seekBar != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.seekBar.setProgress(0);
                     }

                     Shoutcastradio_1608835304_a37c592a41.this.setTimeText("0:00");
                     Shoutcastradio_1608835304_a37c592a41.this.updatePlayButtons(false);
                     if (Shoutcastradio_1608835304_a37c592a41.this.blinker != null && Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.blinker.start();
                        Shoutcastradio_1608835304_a37c592a41.this.timeCurrentView.setVisibility(View.VISIBLE);
                     }

                     if (Shoutcastradio_1608835304_a37c592a41.this.statusText != null && !Shoutcastradio_1608835304_a37c592a41.this.statusText.equals(Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.no_track))) {
                        Shoutcastradio_1608835304_a37c592a41.this.setTrackTitle("");
                     }
                     break;
                  // Pause stops the blinker but does not reset the time view's visibility.
                  case Paused:
                     Shoutcastradio_1608835304_a37c592a41.this.updatePlayButtons(false);
                     if (Shoutcastradio_1608835304_a37c592a41.this.blinker != null) {
                        Shoutcastradio_1608835304_a37c592a41.this.blinker.stop();
                     }
               }

               RecyclerView.Adapter adapter = Shoutcastradio_1608835304_a37c592a41.this.recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
               if (Shoutcastradio_1608835304_a37c592a41.this.seekBar != null) {
                  // A missing SEEK_POSITION extra reads as 0 and shows 0:00.
                  int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                  Shoutcastradio_1608835304_a37c592a41.this.seekBar.setProgress(position);
                  newStatus = formatElapsed(position);
                  Shoutcastradio_1608835304_a37c592a41.this.setTimeText(newStatus);
               } else {
                  int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                  newStatus = formatElapsed(position);
                  Shoutcastradio_1608835304_a37c592a41.this.setTimeText(newStatus);
               }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               newStatus = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
               // An empty text shows no_track. While stopped, a new text is blanked unless the
               // current title is the no_track text, so the title stays empty after a stop.
               if (newStatus == null || newStatus.length() == 0) {
                  newStatus = Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.no_track);
               } else if (Shoutcastradio_1608835304_a37c592a41.this.audioService != null && Shoutcastradio_1608835304_a37c592a41.this.audioService.getState() == PlaybackState.Stopped && Shoutcastradio_1608835304_a37c592a41.this.statusText != null && !Shoutcastradio_1608835304_a37c592a41.this.statusText.equals(Shoutcastradio_1608835304_a37c592a41.this.getString(R.string.no_track))) {
                  newStatus = "";
               }

               Shoutcastradio_1608835304_a37c592a41.this.setTrackTitle(newStatus);
            } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
               ;
            } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
               newStatus = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
               if (newStatus != null) {
                  Shoutcastradio_1608835304_a37c592a41.this.setTrackTitle(newStatus);
               }
            }

         }
      }
   }

   /**
    * Reconciles each row's cache state with the files on disk and the service's playback in the
    * background. doInBackground returns whether anything changed, and onPostExecute redraws the
    * rows only then and only if the task was not cancelled.
    */
   final class CacheSyncTask extends AsyncTask {
      Shoutcastradio_1608835304_a37c592a41 activity;
      Playlist playlist;
      AudioService audioService;

      protected final void onPostExecute(Object result) {
         Boolean changedResult = (Boolean)result;
         if (!this.isCancelled() && changedResult && this.activity.recyclerView != null) {
            RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }

      }

      protected final void onCancelled() {
      }

      protected final Object doInBackground(Object[] params) {
         boolean changed = false;
         // Work needs both a playlist and a bound cache service; otherwise the result is false.
         if (this.playlist != null && this.activity.audioCacheService != null) {
            boolean performDelete = CachePreferences.isCacheEnabled();
            boolean performDownload = CachePreferences.isAutoDownloadEnabled();
            AudioItem current;
            boolean onThisList;
            // current is the service's current item when the service holds this list, a
            // placeholder from AudioItem.empty() when it holds another list, and null without a
            // service, in which case isCurrent is forced false.
            if (this.audioService != null) {
               onThisList = this.playlist.matches(this.audioService.getPlaylist());
               if (onThisList) {
                  current = this.audioService.getCurrentItem();
               } else {
                  current = AudioItem.empty();
               }
            } else {
               onThisList = false;
               current = null;
            }

            int count = this.playlist.size();

            // The cancel flag is checked before each row, so a cancelled sync stops partway and
            // its result is ignored.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.playlist.getItem(i);
               if (item != null) {
                  String url = item.uri;
                  boolean isCurrent;
                  if (this.audioService != null) {
                     isCurrent = item.isSameAs(current);
                  } else {
                     isCurrent = false;
                  }

                  if (this.activity.audioCacheService.isDownloaded(url)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                     if (cacheItem.pinned) {
                        // exists is false whenever performDelete is false. So when CachePreferences
                        // disallows cached files, every kept item loses its flag and every
                        // downloaded item drops to NONE.
                        boolean exists = performDelete && this.activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(this.activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                        if (!exists) {
                           this.activity.audioCacheService.setItemFlag(url, false);
                           changed = true;
                        }
                     } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                        boolean exists = performDelete && this.activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(this.activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                        if (exists) {
                           this.activity.audioCacheService.setItemFlag(url, true);
                        } else {
                           this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                        }

                        changed = true;
                     }

                     if (this.audioService != null) {
                        CacheItem.CacheState state = cacheItem.state;
                        // With auto-download on, a QUEUED item that is downloadable and not live
                        // starts downloading. An item still marked PLAYING or STREAMING that is no
                        // longer the current track on this list is set to STOPPED.
                        if (performDownload && state == CacheItem.CacheState.QUEUED) {
                           if (item.isDownloadable() && !item.type.isLive()) {
                              this.activity.audioCacheService.download(item.uri);
                           }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!onThisList || !isCurrent)) {
                           this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // The current track on this list is marked STREAMING or PLAYING from the
                  // service, or PAUSED, whether or not it was downloaded.
                  if (onThisList && isCurrent) {
                     if (this.audioService.isPlaying()) {
                        if (this.audioService.isStreaming()) {
                           this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                        } else {
                           this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
                        }

                        changed = true;
                     } else if (this.audioService.isPaused()) {
                        this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else if (this.playlist != null) {
            AudioCacheService service = this.activity.audioCacheService;
         }

         return changed;
      }
   }
}
