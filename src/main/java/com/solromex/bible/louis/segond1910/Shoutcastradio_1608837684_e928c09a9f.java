/*
 * Runs a radio screen that lists a playlist of streams and tracks, plays them through a bound
 * AudioService and follows their cached files through a bound AudioCacheService. onCreate either
 * builds the playlist straight from resource arrays or asks the PlaylistManager service to load or
 * expand it; that result comes back as a local broadcast to PlaylistManagerReceiver, which adopts
 * it, reconciles it with the service's playlist and redraws the list. onStart binds both services
 * and registers three local receivers, and onStop unbinds and unregisters them, saving the
 * playlist first when it is expandable. The playlist, audioService and audioCacheService fields
 * are shared by the list, the control buttons, the context menu, the track info dialogs and the
 * background CacheSyncTask. Binding completes asynchronously, so most paths null-check the
 * services before use.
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

public class Shoutcastradio_1608837684_e928c09a9f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

   private static boolean ready = true;
   /**
    * Static, so every instance of this screen shares one checker; checkAccess asks it with the key
    * "none".
    */
   private static AndromoActivity.AccessChecker premiumChecker = new AndromoActivity.AccessChecker();
   /**
    * Set only by applyColors, and only when it receives a background color other than -1; it is
    * then painted onto the music_controls layout.
    */
   private int controlsBackgroundColor;
   /**
    * Last text passed to setTrackTitle, kept even when no title view exists so it survives
    * rotation under "StatusText". The Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it
    * with the no_track string to decide whether to blank the title.
    */
   private String statusText;
   /**
    * Taken from the binder in onServiceConnected and set to null in onDestroy. Binding is
    * asynchronous, so this is null for a while after onStart and every use is null-checked.
    */
   private AudioService audioService;
   private AudioServiceReceiver audioServiceReceiver;
   /**
    * Set from the return value of bindService in onStart, set again on connection, and cleared on
    * disconnect and in onStop; onStart binds only while it is false.
    */
   private boolean cacheServiceBound;
   private AudioCacheService audioCacheService;
   private SetRingtoneReceiver setRingtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   private LocalBroadcastManager broadcastManager;
   /**
    * At most one sync runs at a time: syncCache cancels the previous task before starting a new
    * one, and onStop cancels it and clears this field.
    */
   private Shoutcastradio_1608837684_e928c09a9f.CacheSyncTask cacheSyncTask;
   /**
    * Inflated in onCreateDialog for dialog 2 and kept so onPrepareDialog can fill its sections and
    * onSaveInstanceState can read its scroll offset.
    */
   private View trackInfoView;
   /**
    * Scroll offset of the track info dialog. It is read from the live ScrollView on save, restored
    * in onCreate, reapplied by a posted scrollTo when the dialog is prepared, and reset to 0
    * whenever fresh info is shown.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   /**
    * Multi-line stream status text built by setTrackInfo for live items; it is empty for other
    * items, which hides that section of the dialog.
    */
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched; non-null from the menu choice until the result arrives.
    * onSaveInstanceState stores it only when non-null, so a rotation during a fetch makes onCreate
    * treat the dialog as being restored.
    */
   AudioItem trackInfoItem;
   /**
    * The fetch in flight for dialog 3. Cancelling the progress dialog and onDestroy both cancel
    * it; result handlers clear it before showing dialog 2.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Uri of the last live stream whose info fetch reported error code -3 or -1. A later request
    * for that same uri skips the network and shows empty stream info. volatile makes a write from
    * one thread visible to reads on another.
    */
   volatile String lastBadHtml;
   /**
    * True when the track resource arrays need PlaylistManager to expand them. It then decides
    * whether onCreate loads through the service, whether onRestart reloads, and whether onStop
    * saves the playlist.
    */
   private boolean playlistIsExpandable;
   /**
    * Asks for track 0 to be played once both the playlist and the service are ready; each path
    * that reads it sets it back to false.
    */
   private boolean autoPlayFirst;
   private boolean retainingInstance;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   /**
    * The refresh action item, null until onCreateOptionsMenu finds it, and also null when the menu
    * drops the refresh item.
    */
   private MenuItem refreshMenuItem;
   /**
    * Records that the refresh spinner was requested before the menu existed, so
    * onCreateOptionsMenu can start it once the item is found; saved across rotation.
    */
   private boolean startProgressWhenReady;
   /**
    * Keeps the refresh item in the options menu. It is set when the playlist is expandable and is
    * saved across rotation.
    */
   private boolean needRefreshAction;
   /**
    * True while dialog 2 is open; cleared by its OK button or by cancelling it. onCreate also
    * passes a max age of 0 instead of 86400000 to loadPlaylist while this is restored as true.
    */
   boolean showingTrackInfo;
   /**
    * This screen's playlist. It may be replaced by the service's instance when the two match, or
    * by the one PlaylistManager loaded or expanded, so other code must not keep a reference to an
    * older one.
    */
   private Playlist playlist;
   private CacheSession cacheObserver;
   /**
    * These views are looked up lazily with findViewById on first use; onStop nulls trackTitleView
    * and seekBar so they are looked up again, and playTrack nulls trackTitleView so updatePlayerUi
    * rewrites the title.
    */
   private SeekBar seekBar;
   private TextView currentTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * -1 means unresolved. onCreate fills it from ThemeHelper.
    */
   int themeId = -1;
   /**
    * Request code 1, 2 or 3 (ringtone, notification, alarm) waiting on a permission answer, or -1
    * for none. Paired with pendingTrackIndex and cleared together on every outcome.
    */
   private int pendingRequestCode = -1;
   /**
    * Playlist index of the track waiting on a permission answer; the permission result callbacks
    * carry no position, so they read it from here.
    */
   private int pendingTrackIndex = -1;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * Created once by showToast and reused, so each new message replaces the text of the same
    * Toast.
    */
   private Toast toast = null;
   /**
    * Replaced by applyThemeColors: with the toolbar theme's primary color when it is called with
    * -1 and the theme attribute resolves, otherwise with the color passed in.
    */
   private int accentColor = -536870913;
   /**
    * Set by applyThemeColors to the toolbar theme's accent color, falling back to accentColor when
    * that attribute is missing.
    */
   private int secondaryColor = -536870913;
   /**
    * True between onServiceConnected and either onServiceDisconnected or onStop.
    */
   private boolean serviceBound = false;
   /**
    * Set when a bind to AudioService is issued and cleared only in onStop, so onStart and
    * playTrack never issue a second bind while one is pending or live.
    */
   private boolean serviceBindRequested = false;
   /**
    * These flags gate both adding the ringtone, notification, alarm and share items in
    * onCreateTrackContextMenu and acting on them in onContextItemSelected.
    */
   private boolean ringtoneMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean alarmMenuEnabled = false;
   private boolean shareMenuEnabled = true;
   private boolean showShareAction = true;
   /**
    * Visibility the blink timer applies on its next tick; it flips after every tick.
    */
   private boolean titleBlinkVisible = false;
   /**
    * Created while the activity is constructed on the main thread, so runnables posted from task
    * callbacks run on that thread and can touch dialogs and views.
    */
   private final Handler handler = new Handler();
   /**
    * Display rotation captured in onCreate from the default display.
    */
   private int rotation = -1;
   /**
    * Index from the launch intent extra "AutoPlayTrack", or -1. Whichever of onServiceConnected or
    * refreshPlaylistAdapter first sees both playlist and service consumes it and resets it to -1,
    * so it plays at most once.
    */
   private int autoPlayTrack = -1;

   /**
    * Ties this screen's playlist to the bound AudioService. If the service already holds a
    * playlist that isSameAs this one, the service's instance is adopted. If it holds none, this
    * screen's playlist is handed over. An index from the launch intent is then played if the
    * service is stopped, or paused on another playlist.
    */
   private ServiceConnection serviceConnection = new ServiceConnection() {
      // Marks the service bound, refreshes the controls and resumes blinking before touching
      // playlists, so the controls reflect the service even while this screen's playlist is still
      // null because it is loading.
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
         // serviceRef.get() is not checked here; the steps below each test audioService for null
         // before using it.
         audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
         serviceBound = true;
         updatePlayerUi();
         // The service may already be paused on this playlist from an earlier visit; blinking the
         // time restores that paused look.
         if(audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
         }

         if(playlist != null && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service playlist with items is only adopted when it matches this one; a different
            // non-empty playlist is left playing and this screen keeps its own.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
               if(playlist.matches(servicePlaylist)) {
                  playlist = servicePlaylist;
                  // Every hand-over in this screen sets playerType to 3 and turns autoplay off on
                  // the service.
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                  if(adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            } else {
               // The service has no playlist or an empty one, so this screen's playlist becomes
               // the service's.
               audioService.setPlaylist(playlist);
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
            }

            // stopped || (paused && !samePlaylist). Launched with AutoPlayTrack 2: a stopped
            // service plays track 2, a service paused on another playlist also plays track 2,
            // while a playing service or one paused on this playlist leaves the index unplayed;
            // either way the index is cleared.
            if(autoPlayTrack >= 0) {
               boolean samePlaylist = playlist.matches(audioService.getPlaylist());
               if(audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                  playTrack(autoPlayTrack);
               }
               autoPlayTrack = -1;
               autoPlayFirst = false;
               // Returning here means an explicit launch index always wins over autoPlayFirst.
               return;
            }

            if(autoPlayFirst) {
               playTrack(0);
               autoPlayFirst = false;
            }
         }
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // serviceBindRequested stays set, so onStart does not bind again until onStop has unbound
         // and cleared both flags.
         serviceBound = false;
      }
   };

   private ServiceConnection cacheServiceConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
         // Same ServiceBinder pattern as the audio service connection.
         audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
         cacheServiceBound = true;
         // The switchFile and mergeAndDeleteCache calls run before syncCache, so the rows are
         // reconciled only after the cache file has been switched and the per-screen file merged.
         audioCacheService.switchFile("audio_cache.dat");
         audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837684_e928c09a9f_cache.dat");
         syncCache();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         cacheServiceBound = false;
         // Dropped with the connection; nothing in this screen refers to it afterwards.
         cacheObserver = null;
      }
   };

   // Toggles the current time text on and off while playback is paused
   private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
         // Skipped until the time view has been found. titleBlinkVisible starts false, so the
         // first tick hides the text and the second shows it again.
         if(currentTimeView != null) {
            TextView view;
            int visibility;
            if(titleBlinkVisible) {
               view = currentTimeView;
               visibility = View.VISIBLE;
            } else {
               view = currentTimeView;
               visibility = View.INVISIBLE;
            }

            view.setVisibility(visibility);
            titleBlinkVisible = !titleBlinkVisible;
         }
      }
   });

   private Runnable progressUpdater = new Runnable() {
      @Override
      public final void run() {
         // Refreshes the position once, then reposts itself every 1000 ms only while the service
         // reports playing, so the loop ends by itself on pause or stop. A position of -1 shows
         // "0:00".
         if(audioService != null) {
            if(seekBar != null) {
               int position = audioService.getPosition();
               if(position != -1) {
                  seekBar.setProgress(position);
                  setTimeText(TimeFormatter.format(position));
               } else {
                  seekBar.setProgress(position);
                  setTimeText("0:00");
               }

               // The repost goes through the seek bar when it exists and through the time view
               // otherwise; onStop removes callbacks from the time view.
               if(audioService.isPlaying()) {
                  seekBar.postDelayed(Shoutcastradio_1608837684_e928c09a9f.this.progressUpdater, 1000L);
               }
               return;
            }

            // Without a seek bar only the time text is refreshed.
            int position = audioService.getPosition();
            if(position != -1) {
               setTimeText(TimeFormatter.format(position));
            } else {
               setTimeText("0:00");
            }

            if(audioService.isPlaying()) {
               currentTimeView.postDelayed(Shoutcastradio_1608837684_e928c09a9f.this.progressUpdater, 1000L);
            }
         }
      }
   };

   private void updatePlayerUi() {
      // Does nothing unless the service is playing this screen's playlist, so a service busy with
      // another playlist never overwrites these controls.
      if(this.audioService != null && this.isPlayingCurrentPlaylist()) {
         if(this.audioService.hasTrack()) {
            // A title is written only while the title view is not cached yet; playTrack and onStop
            // null that cache, which makes the next call rewrite the title.
            if(this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int position = this.audioService.getPosition();
            this.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if(this.audioService.isPlaying() && this.currentTimeView != null) {
               // Removing first keeps at most one pending progressUpdater from this path, however
               // often updatePlayerUi runs.
               this.currentTimeView.removeCallbacks(this.progressUpdater);
               this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
            }
         } else {
            this.setTimeText("0:00");
         }

         // updatePlayPauseButtons repeats the current-playlist check, so pause shows only for
         // playback of this list.
         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }
   }

   private void savePlaylist() {
      // The playlist object is not sent in the intent; it is handed over through the static
      // setCurrentPlaylist, and the intent carries only the SAVE action and the file name.
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.action.SAVE", (Uri)null, this, Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837684_e928c09a9f_playlist.json");
      // Set before startService so the manager finds this playlist when the SAVE intent is
      // handled.
      Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   /**
    * Builds the share line. A title "Song" with album "A" and year "1999" gives "Song (A, 1999)".
    * With no title the uri is used alone. When isRemote is set, a space and the uri are
    * appended. A null item, or one with neither title nor uri, gives "".
    */
   private String describeTrack(AudioItem item) {
      String text = "";
      if(item != null) {
         String title = item.title;
         if(title != null && title.length() > 0) {
            String album = item.album;
            String artist = item.artist;
            String year = item.year;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            String result = title;
            // With album and artist and year: "Song (A, B, 1999)"; with artist and year only:
            // "Song (B, 1999)"; with year only: "Song (1999)". Empty strings count as missing.
            if(hasAlbum || hasArtist || hasYear) {
               result = title + " (";
               if(hasAlbum) {
                  result += album;
                  if(hasArtist) {
                     result += ", " + artist;
                  }

                  if(hasYear) {
                     result += ", " + year;
                  }
               } else if(hasArtist) {
                  result += artist;
                  if(hasYear) {
                     result += ", " + year;
                  }
               } else if(hasYear) {
                  result += year;
               }

               result += ")";
            }

            text = result;
            // Remote items get a space and their uri after the text, so a share shows where the
            // stream can be heard.
            if(item.isRemote()) {
               text = result;
               if(result.length() > 0) {
                  text = result + " ";
               }

               text += item.uri;
            }
         } else {
            String uri = item.uri;
            if(uri != null && uri.length() > 0) {
               text = item.uri;
            }
         }
      }

      // Non-empty text is wrapped by the listening_to format; an empty result stays empty so
      // callers can substitute the app name.
      return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
   }

   /**
    * The age reaches PlaylistManager as MAX_AGE_MILLISECS; onCreate passes 86400000 (24 hours)
    * normally and 0 while track info is shown or being restored, and onRestart passes 86400000.
    * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.action.LOAD", (Uri)null, this, Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.class);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837684_e928c09a9f_playlist.json");
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   private boolean isPlayingCurrentPlaylist() {
      // Uses matches rather than identity, so an adopted or reloaded instance of the same playlist
      // still counts; false when either side is missing.
      return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
   }

   /**
    * Clears the task and item at once, so a rotation from now on does not restart the fetch. The
    * dialog work is posted to the handler because this is called from a task's result listener: it
    * drops the progress dialog 3, fills the fields and shows dialog 2 scrolled to the top.
    */
   private void prepareTrackInfo(final AudioItem audio, final ShoutcastInfo info) {
      this.trackInfoTask = null;
      this.trackInfoItem = null;
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public final void run() {
               removeDialog(3);
               setTrackInfo(audio, info);
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(2);
               isDifferentFromLastBad(audio.uri);
            }
         });
      }

   }

   private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
      String shoutcast;
      // Compares by reference with ShoutcastInfo.empty(); for that instance or null only the
      // item's title is used and the stream section is left empty.
      if(info != null && info != ShoutcastInfo.empty()) {
         String separator = System.getProperty("line.separator");
         // Item title "Radio X" with song title "Song" gives "Radio X", two line separators, then
         // "Song"; an empty song title leaves just "Radio X".
         this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
         // Five lines: online or offline (status not 0 means online), current and unique
         // listeners, peak, maximum and bitrate, joined with the platform line separator.
         shoutcast = new StringBuilder()
               .append(this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
               .append(this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(separator)
               .append(this.getString(R.string.metadata_peak_listeners, info.peakListeners)).append(separator)
               .append(this.getString(R.string.metadata_max_listeners, info.maxListeners)).append(separator)
               .append(this.getString(R.string.metadata_bitrate, info.bitrate)).toString();
      } else {
         this.trackInfoTitle = item.title;
         shoutcast = "";
      }

      this.trackInfoShoutcast = shoutcast;
      // Artist, album and year are blanked so onPrepareDialog hides those sections for stream
      // info.
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.description;
   }

   /**
    * The mode is written to both this screen's playlist and the service's, so they agree even when
    * they are different instances, then stored under "PLAYLIST_MODE" with commit, which writes
    * synchronously. Null or empty toastText shows no toast.
    */
   private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
      if(this.playlist != null) {
         this.playlist.shuffleMode = shuffleMode;
      }

      Playlist servicePlaylist;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }

      if(servicePlaylist != null) {
         servicePlaylist.shuffleMode = shuffleMode;
      }

      SharedPreferences prefs = this.getPrefs();
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            editor.commit();
         }
      }

      if(toastText != null && toastText.length() > 0) {
         this.showToast(toastText);
      }

   }

   /**
    * The service is told through setRepeatMode instead of a field, then the local playlist is
    * updated and the mode stored under "REPEAT_MODE".
    */
   private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if(this.playlist != null) {
         this.playlist.repeatMode = repeatMode;
      }

      SharedPreferences prefs = this.getPrefs();
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if(toastText != null && toastText.length() > 0) {
         this.showToast(toastText);
      }

   }

   /**
    * Both buttons share one listener, which tells them apart by the which argument; the cancel
    * listener covers back or an outside tap.
    */
   private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener canceller) {
      (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(canceller).create().show();
   }

   /**
    * Exactly one of play and pause is visible, never both. Pause shows only when playback is
    * running on this screen's playlist.
    */
   private void updatePlayPauseButtons(boolean isPlaying) {
      boolean isVisible = isPlaying && this.isPlayingCurrentPlaylist();
      // Looked up lazily because this can run before onCreate has cached the buttons, for example
      // from a broadcast.
      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(isVisible) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(isVisible) {
            this.pauseButton.setVisibility(View.VISIBLE);
            return;
         }

         this.pauseButton.setVisibility(View.GONE);
      }

   }

   private boolean isCachedFileAvailable(String uri) {
      // Resolves the path through the cache service and checks the file on disk; false when the
      // cache service is not bound or the name is null or empty. CacheSyncTask passes the cached
      // file name here.
      return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
   }

   private boolean isDifferentFromLastBad(String html) {
      // A null uri gives false, so an item with no uri goes straight to empty stream info instead
      // of a fetch.
      return html != null && !html.equals(this.lastBadHtml);
   }

   /**
    * The pending fields are recorded first because the answer arrives later through
    * onRequestPermissionsResult, which reads pendingTrackIndex. Already granted: the sound is set
    * at once and the pending fields cleared. Not granted: either a rationale dialog runs first or
    * the system request is made directly.
    */
   private void requestStoragePermissionAndSet(int requestCode, int position) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackIndex = position;
      if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  switch(which) {
                  // Any other answer drops the pending request.
                  case DialogInterface.BUTTON_NEGATIVE:
                     pendingRequestCode = -1;
                     pendingTrackIndex = -1;
                     return;
                  case DialogInterface.BUTTON_POSITIVE:
                     // Uses pendingRequestCode, so the result comes back with the same 1, 2 or 3
                     // that onRequestPermissionsResult maps to a sound type.
                     ActivityCompat.requestPermissions(Shoutcastradio_1608837684_e928c09a9f.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                     return;
                  default:
                     pendingRequestCode = -1;
                     pendingTrackIndex = -1;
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

         // Asked without a rationale; the answer arrives in onRequestPermissionsResult.
         ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
         return;
      }

      // Codes 1, 2 and 3 map to ringtone, notification and alarm, the same mapping the context
      // menu groups and onRequestPermissionsResult use; other codes do nothing.
      switch(requestCode) {
      case 1:
         this.setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
         break;
      case 2:
         this.setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
         break;
      case 3:
         this.setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
         break;
      default:
         break;
      }

      this.pendingRequestCode = -1;
      this.pendingTrackIndex = -1;
   }

   /**
    * Hands newPlaylist to the service while keeping the track the service is on. When the
    * service's current playlist is neither equal to this screen's old one nor a match for the new
    * one, nothing is handed over. With no current service playlist, newPlaylist is handed over as
    * is.
    */
   private void syncServicePlaylist(Playlist newPlaylist) {
      if(this.audioService != null && newPlaylist != null) {
         Playlist current = this.audioService.getPlaylist();
         if(current != null) {
            Playlist.prepare();
            // Compared with the old this.playlist, which callers replace only after reading
            // getShuffleMode, so this detects a service playlist that is some other instance.
            if(!current.isEqualTo(this.playlist)) {
               if(!current.matches(newPlaylist)) {
                  return;
               }

               // Service at index 4 whose item is the service's current item: index 4 carries over
               // to newPlaylist if valid there. Otherwise newPlaylist is searched for that item,
               // first by identity and then by uri; if neither finds it, -1 leaves newPlaylist's
               // index untouched.
               int index = current.getCurrentIndex();
               if(index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem item = this.audioService.getCurrentItem();
                  if(item != null) {
                     index = newPlaylist.indexOf(item);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(item.uri);
                     }
                  } else {
                     index = -1;
                  }
               }

               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The service's state is copied onto the new playlist in every branch that reaches
            // here, so rows show the right playing or paused state.
            newPlaylist.playbackState = this.audioService.getState();
         }

         this.audioService.setPlaylist(newPlaylist);
         this.audioService.playerType = 3;
      }
   }

   /**
    * Empty or null text is ignored; otherwise the shared Toast gets the new text and is shown
    * again.
    */
   private void showToast(String text) {
      if(text != null && text.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(text);
            this.toast.show();
         }
      }
   }

   /**
    * -1 means derive the accent from the toolbar theme's primary color; if the toolbar_theme
    * attribute does not resolve, accentColor keeps its previous value. The result tints the play,
    * pause and stop icons with SRC_IN and colours the title and time text.
    */
   private void applyThemeColors(int color) {
      if(color == -1) {
         int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if(toolbarThemeId != 0) {
            color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
            this.accentColor = color;
         }
      } else {
         this.accentColor = color;
      }

      this.secondaryColor = this.accentColor;
      int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if(toolbarThemeId != 0) {
         this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeId), this.accentColor);
      }

      ImageView icon = (ImageView)this.findViewById(R.id.play);
      if(icon != null) {
         icon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      icon = (ImageView)this.findViewById(R.id.pause);
      if(icon != null) {
         icon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

      TextView text = (TextView)this.findViewById(R.id.track_title);
      if(text != null) {
         text.setTextColor(this.accentColor);
      }

      text = (TextView)this.findViewById(R.id.time_current);
      if(text != null) {
         text.setTextColor(this.accentColor);
      }

      icon = (ImageView)this.findViewById(R.id.stop);
      if(icon != null) {
         icon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
      }

   }

   /**
    * The answer comes back through onActivityResult with request code 50, which re-reads the
    * permission and, if granted, goes on to the storage permission with the pending values.
    */
   private void requestWriteSettingsPermission(int requestCode, int position) {
      this.pendingRequestCode = requestCode;
      this.pendingTrackIndex = position;
      this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            switch(which) {
            case DialogInterface.BUTTON_NEGATIVE:
               pendingRequestCode = -1;
               pendingTrackIndex = -1;
               return;
            case DialogInterface.BUTTON_POSITIVE:
               Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
               // Points the system settings screen at this app's own package.
               intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
               startActivityForResult(intent, 50);
               return;
            default:
               pendingRequestCode = -1;
               pendingTrackIndex = -1;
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

   /**
    * Lazily finds the time view; silently does nothing when the controls layout has no such view.
    */
   private void setTimeText(String text) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(text);
      }

   }

   /**
    * The local index is set first so the row highlight follows even when nothing is played.
    * Playing needs an adapter item at index and a service. The title cache is dropped so
    * updatePlayerUi rewrites it; when not yet bound, the same play intent is also used to bind and
    * the UI is refreshed in onServiceConnected instead.
    */
   private void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      // recyclerView is set in onCreate, so this assumes onCreate has run.
      PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      if((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.playerType = 3;
         this.audioService.setAutoPlay(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
         this.startService(intent);
         this.trackTitleView = null;
         if(!this.serviceBound) {
            this.serviceBindRequested = true;
            this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
            return;
         }

         this.updatePlayerUi();
      }
   }

   /**
    * Checks run in this order: external storage mounted, playlist present, valid index, not a live
    * stream, and telephony for ringtones. Each failure shows a long toast and stops.
    */
   private void setTrackAsSound(int position, int soundType) {
      if(isExternalStorageMounted()) {
         if(this.playlist != null) {
            AudioItem item;
            if(this.playlist.isValidIndex(position)) {
               item = this.playlist.getItem(position);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.type.isLive()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                  return;
               }

               if(!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  return;
               }

               // The item, the playlist folder and the type travel as extras to
               // SetRingtoneService, which reports back with RINGTONE_SET or ERROR broadcasts.
               Intent intent = new Intent(this, SetRingtoneService.class);
               intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
               intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
               intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
               this.startService(intent);
               return;
            }

            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
         }

         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }

      Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
   }

   private void setTrackTitle(String title) {
      // Stored before the view check so the text is saved across rotation even when no title view
      // exists.
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   /**
    * Alarm is tested first and ringtone and notification in the switch; any other value throws,
    * for example "Invalid type: 99". Callers only pass the three RingtoneManager constants.
    */
   private String getSoundTypeName(int soundType) {
      int resId;
      if(soundType != RingtoneManager.TYPE_ALARM) {
         switch(soundType) {
         case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;
         default:
            throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
         }
      } else {
         resId = R.string.alarm_sound;
      }

      return this.getString(resId);
   }

   private void stopBlinking() {
      // Forcing VISIBLE after stopping keeps the time from staying hidden when the timer stops on
      // an invisible phase.
      if(this.blinkTimer != null && this.currentTimeView != null) {
         this.blinkTimer.stop();
         this.currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   private static String getEventName() {
      // Lowercases "Radio", giving "radio_event".
      return "Radio".toLowerCase() + "_event";
   }

   /**
    * Builds an empty playlist shell with the name, automatic expand mode, the current shuffle
    * mode, repeat OFF and this class as owner, hands it over through the static, and passes the
    * resource array ids as extras. SAVE_AFTER_EXPANDING asks the manager to save once done;
    * PLAYLIST_EXPANDED or ERROR_EXPANDING later stops the spinner started here.
    */
   private void expandPlaylist() {
      Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.class);
      Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
      builder.name = "Shoutcastradio_1608837684_e928c09a9f/radio_playlist_126";
      builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
      builder.shuffleMode = this.getShuffleMode();
      builder.repeatMode = Playlist.RepeatMode.OFF;
      builder.ownerClassName = this.getClass().getName();
      Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.setCurrentPlaylist(builder.build());
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837684_e928c09a9f_track_files);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837684_e928c09a9f_track_titles);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837684_e928c09a9f_track_descriptions);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837684_e928c09a9f_track_types);
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837684_e928c09a9f_playlist.json");
      intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(intent);
      this.startRefreshProgress();
   }

   /**
    * Lazily finds the seek bar and zeroes it along with the time text.
    */
   private void resetProgress() {
      if(this.seekBar == null) {
         this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      }

      if(this.seekBar != null) {
         this.seekBar.setProgress(0);
      }

      this.setTimeText("0:00");
   }

   /**
    * The first call creates the adapter with this screen as click and menu listener; later calls
    * only swap the playlist into it. Restoring the scroll and starting a cache sync follow every
    * change. The launch index is honoured under the same rule as in onServiceConnected, and
    * autoPlayFirst likewise plays track 0 only when the service is stopped or paused on another
    * playlist.
    */
   private void refreshPlaylistAdapter() {
      if(this.recyclerView == null) {
         return;
      }

      if(this.recyclerView.getAdapter() == null) {
         this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608837684_e928c09a9f));
      } else {
         PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
         if(adapter != null) {
            adapter.setPlaylist(this.playlist);
         }
      }

      this.restoreListPosition();
      this.syncCache();
      if(this.playlist != null && this.audioService != null) {
         if(this.autoPlayTrack >= 0) {
            boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
               this.playTrack(this.autoPlayTrack);
            }

            this.autoPlayTrack = -1;
         } else {
            if(!this.autoPlayFirst) {
               return;
            }

            boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
               this.playTrack(0);
            }
         }

         // Reached only with a service, after either the launch index or autoPlayFirst was
         // considered, so track 0 is never tried later.
         this.autoPlayFirst = false;
      }
   }

   private void syncCache() {
      // Reconciles the rows' cache states with the cached files and the player, in the background.
      if(this.cacheSyncTask != null) {
         // cancel(true) may interrupt the running task, and a cancelled AsyncTask does not run
         // onPostExecute, so only the newest sync can redraw the list.
         this.cacheSyncTask.cancel(true);
      }

      this.cacheSyncTask = new CacheSyncTask();
      // The task reads the playlist and both services through this reference from its background
      // thread.
      this.cacheSyncTask.activity = this;
      this.cacheSyncTask.execute();
   }

   private SharedPreferences getPrefs() {
      // A named preferences file, separate from the activity's own getPreferences file that
      // holds list state.
      return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
   }

   /**
    * Precedence: this screen's playlist, then the service, then SEQUENTIAL when neither exists.
    */
   private Playlist.ShuffleMode getShuffleMode() {
      Playlist.ShuffleMode shuffleMode = null;
      if(shuffleMode == null) {
         if(this.playlist != null) {
            shuffleMode = this.playlist.shuffleMode;
         } else if(this.audioService != null) {
            shuffleMode = this.audioService.getShuffleMode();
         } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }

      return shuffleMode;
   }

   private void startBlinking() {
      if(this.blinkTimer != null) {
         this.blinkTimer.start();
      }
   }

   /**
    * Reads "listIndex" from the activity's own preferences, defaulting to 0, and scrolls there;
    * saveListState writes it.
    */
   private void restoreListPosition() {
      SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
      if(prefs != null) {
         int listIndex = prefs.getInt("listIndex", 0);
         if(this.layoutManager != null) {
            this.layoutManager.scrollToPosition(listIndex);
         }
      }
   }

   /**
    * Stores the first fully visible row, or 0 when none is fully visible (-1), plus the playlist's
    * playback state name and current index, committing synchronously.
    */
   private void saveListState() {
      if(this.layoutManager != null) {
         int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
         if(firstVisible == -1) {
            firstVisible = 0;
         }

         SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
         if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
               editor.putInt("listIndex", firstVisible);
               if(this.playlist != null) {
                  editor.putString("playerState", this.playlist.playbackState.name());
                  editor.putInt("currentTrack", this.playlist.getCurrentIndex());
               }

               editor.commit();
            }
         }
      }
   }

   private boolean canWriteSettings() {
      // Before Android 6.0 (API 23) there is no runtime write-settings check, so it counts as
      // granted.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
   }

   /**
    * A missing TelephonyManager counts as having telephony.
    */
   private boolean hasTelephony() {
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private static boolean isExternalStorageMounted() {
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      return "mounted".equals(Environment.getExternalStorageState());
   }

   /**
    * Expanding the refresh item's action view shows its progress; without the item yet, the
    * request is remembered and replayed by onCreateOptionsMenu.
    */
   private void startRefreshProgress() {
      boolean pending;
      if(this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
         pending = false;
      } else {
         pending = true;
      }

      this.startProgressWhenReady = pending;
   }

   /**
    * Collapses the progress if the item exists and drops any deferred request.
    */
   private void stopRefreshProgress() {
      if(this.refreshMenuItem != null) {
         android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
      }

      this.startProgressWhenReady = false;
   }

   @Override
   public final void onTrackClick(int position) {
      // Negative positions, such as RecyclerView's NO_POSITION (-1), are ignored.
      if(position < 0) {
         return;
      }

      this.playTrack(position);
      getEventName();
      this.getString(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
   }

   @Override
   protected final void applyColors(int backgroundColor, int foregroundColor) {
      // -1 leaves the controls background as it is; the foreground goes to applyThemeColors, where
      // -1 means derive it from the theme.
      if(backgroundColor != -1) {
         this.controlsBackgroundColor = backgroundColor;
         LinearLayout layout = (LinearLayout)this.findViewById(R.id.music_controls);
         if(layout != null) {
            layout.setBackgroundColor(this.controlsBackgroundColor);
         }
      }

      this.applyThemeColors(foregroundColor);
   }

   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
      // Each menu item's id is the row position and its group is the action, so
      // onContextItemSelected can read both back. Invalid positions get an empty menu. The info
      // item appears only for a non-null item, and the ringtone item also needs telephony.
      if(this.playlist != null && this.playlist.isValidIndex(position)) {
         AudioItem item = this.playlist.getItem(position);
         if(item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneMenuEnabled && this.hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationMenuEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmMenuEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareMenuEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
         }
      }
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
      return this.getString(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
   }

   @Override
   protected final boolean checkAccess() {
      // Checks access through the shared static checker.
      return premiumChecker.isAllowed(this, "none");
   }

   @Override
   protected final void setContentLayout() {
      this.setContentView(R.layout.audio_main);
   }

   @Override
   public final void refreshAds() {
      // After the base refresh, the content ad is reloaded into the contentAdLayout container.
      super.refreshAds();
      AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request 50 comes from requestWriteSettingsPermission. resultCode is not consulted; the
      // permission is read directly, and if granted the storage permission step continues with the
      // pending values, otherwise they are dropped.
      if(requestCode == 50) {
         if(this.canWriteSettings()) {
            if(this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
               this.requestStoragePermissionAndSet(this.pendingRequestCode, this.pendingTrackIndex);
            }
         } else {
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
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
      if(view != null) {
         int id = view.getId();
         // Play hands this screen's playlist to the service and plays its current index, or 0
         // without a playlist.
         if(id == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.playerType = 3;
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
               this.startService(intent);
               getEventName();
               this.getString(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            // While the service plays this playlist, previous and next go through the service;
            // otherwise only the local index moves and the rows are redrawn, and with no playlist
            // a long toast is shown.
            if(this.isPlayingCurrentPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
               return;
            }

            if(this.playlist != null) {
               this.playlist.previous();
               RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
               return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         } else if(id == R.id.next) {
            if(this.isPlayingCurrentPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
               return;
            }

            if(this.playlist != null) {
               this.playlist.advance(Playlist.AdvanceReason.MANUAL);
               RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
               return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         } else if(id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, reading the mode through getShuffleMode's
            // precedence.
            if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
               this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
               return;
            }

            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
         } else if(id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with OFF assumed when there
            // is no playlist.
            Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch(repeatMode) {
            case OFF:
               this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               return;
            case ALL_TRACKS:
               this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Items without a row id go to the base class.
      if(itemId == -1) {
         return super.onContextItemSelected(item);
      }

      int groupId = item.getGroupId();
      // Group 6 records the item and shows the progress dialog 3; onPrepareDialog then starts the
      // actual fetch.
      if(groupId == 6) {
         if(this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(itemId);
            if(audioItem != null) {
               this.trackInfoItem = audioItem;
               this.showDialog(3);
            }
         }
         return true;
      }

      switch(groupId) {
      case 1:
         // The ringtone, notification and alarm groups chain permissions: write settings first if
         // needed, then storage, then setTrackAsSound.
         if(this.ringtoneMenuEnabled) {
            if(this.canWriteSettings()) {
               this.requestStoragePermissionAndSet(1, itemId);
            } else {
               this.requestWriteSettingsPermission(1, itemId);
            }
         }
         break;
      case 2:
         if(this.notificationMenuEnabled) {
            if(this.canWriteSettings()) {
               this.requestStoragePermissionAndSet(2, itemId);
            } else {
               this.requestWriteSettingsPermission(2, itemId);
            }
         }
         break;
      case 3:
         if(this.alarmMenuEnabled) {
            if(this.canWriteSettings()) {
               this.requestStoragePermissionAndSet(3, itemId);
            } else {
               this.requestWriteSettingsPermission(3, itemId);
            }
         }
         break;
      case 4:
         if(this.shareMenuEnabled) {
            Intent intent = null;
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(itemId);
               if(audioItem != null) {
                  String text = this.describeTrack(audioItem);
                  // An item that describes to nothing falls back to "listening to" with the app
                  // name.
                  String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId)) : text;
                  intent = new Intent("android.intent.action.SEND");
                  intent.setType("text/plain");
                  intent.putExtra("android.intent.extra.TEXT", shareText);
               } else {
                  Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if(intent != null) {
               this.startActivity(intent);
            }
         }
         break;
      // Group 11 downloads a non-live, downloadable track and plays it when done. The PLAY intent
      // carries the index, player type, playlist id, manager prefix, title and a pending load
      // intent so the player can reload this playlist. Each PendingIntent gets its own
      // RequestCodes.next() code, because PendingIntents whose intents differ only in extras and
      // share a request code are treated as the same one.
      case 11:
         if(this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(itemId);
            if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
               int requestCode = RequestCodes.next();
               Playlist currentPlaylist = this.playlist;
               String title = audioItem.title;
               Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
               playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
               playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
               if(currentPlaylist != null) {
                  playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
               }

               playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.getActionPrefix());
               if(title != null && !title.isEmpty()) {
                  playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
               }

               Intent loadIntent = Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837684_e928c09a9f_playlist.json");
               playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
               PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
               if(pendingIntent != null) {
                  // A bound cache service takes the download directly; otherwise a DOWNLOAD intent
                  // with AUTOPLAY true starts it.
                  if(this.audioCacheService != null) {
                     this.audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
                  } else {
                     Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                     downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                     downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
                     this.startService(downloadIntent);
                  }

                  getEventName();
                  this.getString(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
               } else {
                  Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
               }
            }
         }
         break;
      case 12:
         if(this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(itemId);
            if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
               // Group 12 downloads without autoplay, through an intent when the cache service is
               // not bound.
               if(this.audioCacheService == null) {
                  Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                  downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                  this.startService(downloadIntent);
               } else {
                  this.audioCacheService.download(audioItem.uri);
               }
            }
         }
         break;
      case 13:
         // Cancelling a download needs the bound cache service; otherwise the choice is consumed
         // with no action.
         if(this.playlist != null && this.audioCacheService != null) {
            AudioItem audioItem = this.playlist.getItem(itemId);
            if(audioItem != null) {
               this.audioCacheService.cancelDownload(audioItem.uri);
            }
         }
         break;
      case 14:
      case 15:
         this.playTrack(itemId);
         getEventName();
         this.getString(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
         break;
      case 16:
         // Pause and stop act only when this row is the current track of the playlist the service
         // is playing.
         if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
         }
         break;
      case 17:
         if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         break;
      case 18:
         // Group 18 rewinds: for the row the service is on, the service position and cached
         // progress are both reset; for any other row only the cached progress, which needs the
         // cache service. Rows are redrawn only when something was reset.
         if(this.audioService != null && this.playlist != null) {
            boolean changed = false;
            if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
               this.audioService.playerType = 3;
               this.audioService.setAutoPlay(false);
               this.audioService.resetPosition();
               if(this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
               }

               changed = true;
            } else if(this.audioCacheService != null) {
               this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
               changed = true;
            }

            if(changed) {
               RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
         }
         break;
      case 19:
         if(this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(itemId);
            if(audioItem != null) {
               // Deletion goes through a DELETE intent when the cache service is not bound.
               if(this.audioCacheService == null) {
                  Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                  this.startService(deleteIntent);
               } else {
                  this.audioCacheService.deleteCachedFile(audioItem.uri);
               }
            }
         }
         break;
      default:
         return super.onContextItemSelected(item);
      }

      return true;
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Fetched before onStart, which registers every receiver through it.
      this.broadcastManager = LocalBroadcastManager.getInstance(this);
      this.setActivityTitle(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      // Inflates the radio controls into the stub; when inflation yields nothing the stub is
      // hidden so it takes no space.
      if(stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(View.NO_ID);
         if(stub.inflate() == null) {
            stub.setVisibility(View.GONE);
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      if(this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }

      if(this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }

      this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
      this.recyclerView.setHasFixedSize(true);
      this.layoutManager = new LinearLayoutManager(this);
      this.recyclerView.setLayoutManager(this.layoutManager);
      // The theme id is resolved once and later used to look up the app name for share text.
      if(this.themeId == -1) {
         this.themeId = ThemeHelper.getThemeId(this);
      }

      boolean restoringTrackInfo;
      // Restores the track info state. restoringTrackInfo is true when dialog 2 was showing or a
      // fetch was pending, and it later makes loadPlaylist use a max age of 0.
      if(bundle != null) {
         restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
         this.showingTrackInfo = restoringTrackInfo;
         // The key "LastBad7Html" must match the one written in onSaveInstanceState.
         this.lastBadHtml = bundle.getString("LastBad7Html");
         this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
         if(this.trackInfoItem != null) {
            restoringTrackInfo = true;
         }

         this.trackInfoTitle = bundle.getString("TrackInfoTitle");
         this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
         this.trackInfoArtist = bundle.getString("TrackInfoArtist");
         this.trackInfoYear = bundle.getString("TrackInfoYear");
         this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
         this.trackInfoDescription = bundle.getString("TrackInfoDescription");
         this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
         this.statusText = bundle.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
         this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      Intent intent = this.getIntent();
      // Read only on a fresh launch, so a rotation does not replay the launch index.
      if(intent != null && bundle == null) {
         this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }

      this.autoPlayFirst = false;
      // When PlaylistManager is idle: an expandable playlist is loaded through the service, and
      // the result arrives later through PlaylistManagerReceiver; a plain one is built straight
      // from the resource arrays and shown at once.
      if(!Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837684_e928c09a9f_track_types, R.array.Shoutcastradio_1608837684_e928c09a9f_track_files);
         if(this.playlistIsExpandable) {
            this.needRefreshAction = true;
            this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
         } else {
            Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
            builder.name = "Shoutcastradio_1608837684_e928c09a9f/radio_playlist_126";
            Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, R.array.Shoutcastradio_1608837684_e928c09a9f_track_files, R.array.Shoutcastradio_1608837684_e928c09a9f_track_titles, R.array.Shoutcastradio_1608837684_e928c09a9f_track_descriptions, R.array.Shoutcastradio_1608837684_e928c09a9f_track_types);
            resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
            resourceBuilder.shuffleMode = this.getShuffleMode();
            resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
            resourceBuilder.ownerClassName = this.getClass().getName();
            this.playlist = resourceBuilder.build();
            this.refreshPlaylistAdapter();
         }
      } else {
         // PlaylistManager is already loading or expanding, so no new request is made; a fresh
         // launch recomputes expandability, and a running expansion gets the spinner.
         if(bundle == null) {
            this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837684_e928c09a9f_track_types, R.array.Shoutcastradio_1608837684_e928c09a9f_track_files);
         }

         if(Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.isExpanding(this)) {
            this.startRefreshProgress();
         }
      }

      // The volume keys change media volume on this screen.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
      // "window" is Context.WINDOW_SERVICE.
      Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(defaultDisplay != null) {
         this.rotation = defaultDisplay.getRotation();
      }

      // -1 makes applyThemeColors derive the colours from the toolbar theme.
      this.applyThemeColors(-1);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      // Dialog 2 keeps its inflated view in trackInfoView; OK and cancel both clear
      // showingTrackInfo so it is not restored after rotation.
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
               showingTrackInfo = false;
            }
         }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
               showingTrackInfo = false;
            }
         }).create();
         break;
      // Dialog 3 is an indeterminate progress shown while info loads. Cancelling it cancels the
      // task and removes the dialog so the next showDialog(3) builds a fresh one.
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
               if(trackInfoTask != null) {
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
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = this.getMenuInflater();
      menuInflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share item is forced into the action bar with a share icon, or removed when
      // showShareAction is off.
      if(this.showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      // The refresh item is kept only when needed; a spinner requested before the menu existed
      // starts now.
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.startProgressWhenReady) {
            this.startRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(menuInflater, menu);
   }

   @Override
   public void onDestroy() {
      // The fetch task and blink timer are stopped and the service reference dropped before the
      // base destroy.
      if(this.trackInfoTask != null) {
         this.trackInfoTask.cancel(true);
         this.trackInfoTask = null;
      }

      this.trackInfoItem = null;
      if(this.blinkTimer != null) {
         this.blinkTimer.stop();
      }

      this.audioService = null;
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      case R.id.refresh:
         // Refresh saves the list position first, then asks PlaylistManager to expand the playlist
         // again.
         this.saveListState();
         this.expandPlaylist();
         getEventName();
         this.getString(R.string.Shoutcastradio_1608837684_e928c09a9f_activity_title);
         handled = true;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(Playlist.RepeatMode.OFF, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.share:
         String text = "";
         // With a track in the service, the now playing text is used unless it is the no_track
         // string, and a remote item's uri is appended after a space: "Song" gives the
         // listening_to text for "Song", a space, then the uri. Without one, the local current
         // item is described.
         if(this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
               text = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.isRemote()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text = text + currentItem.uri;
            }
         } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.describeTrack(this.playlist.getCurrentItem());
         }

         String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId)) : text;
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("text/plain");
         intent.putExtra("android.intent.extra.TEXT", shareText);
         this.startActivity(intent);
         handled = true;
         break;
      // For the shuffle items handled stays false, so super.onOptionsItemSelected also receives
      // them.
      case R.id.shuffle_mode_off:
         this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.shuffle_mode_on:
         this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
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
      // Saving on every pause means the list position survives whatever follows the pause.
      this.saveListState();
      this.retainingInstance = false;
   }

   /**
    * Every call refills dialog 2 from the trackInfo fields, so a dialog restored after rotation
    * shows the saved values. Each section is shown only when its text is non-empty and is GONE
    * otherwise, with no space left for it.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         // Nothing is filled unless the dialog is meant to be showing and its view exists.
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               // An empty or null title shows the track_has_no_title string instead.
               titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  // The scroll is posted so it runs after the dialog lays out its text; scrolling
                  // earlier would be clamped against an empty view.
                  final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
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
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         // Dialog 3 starts the fetch for trackInfoItem: live items ask the stream for status,
         // assets read tags from the packaged file, and other items read remote tags. With no item
         // the progress dialog is just removed.
         final AudioItem item = this.trackInfoItem;
         if(item != null) {
            if(item.type.isLive()) {
               // A stream uri equal to lastBadHtml skips the network and shows empty stream info.
               if(this.isDifferentFromLastBad(item.uri)) {
                  this.trackInfoItem = item;
                  StreamInfoTask.ResultListener infoListener = new StreamInfoTask.ResultListener() {
                     @Override
                     public void onResult(ShoutcastInfo info) {
                        prepareTrackInfo(item, info);
                     }

                     @Override
                     public void onError(String uri, int code) {
                        // The task follows an error with onResult(ShoutcastInfo.empty()).
                        if(code == -3 || code == -1) {
                           // Only codes -3 and -1 mark the uri; other errors leave it eligible for
                           // a retry.
                           lastBadHtml = uri;
                        }
                     }
                  };
                  StreamInfoTask shoutcastTask = new StreamInfoTask(infoListener);
                  this.trackInfoTask = shoutcastTask;
                  shoutcastTask.execute(new String[]{item.uri});
                  return;
               }

               this.prepareTrackInfo(item, ShoutcastInfo.empty());
               return;
            }

            this.trackInfoItem = item;
            TrackInfoCallback metadataListener = new TrackInfoCallback() {
               @Override
               public void onTrackInfo(TrackInfo metadata) {
                  trackInfoTask = null;
                  trackInfoItem = null;
                  removeDialog(3);
                  // With no metadata, the item's own title, artist, album and year are shown.
                  TrackInfo source = metadata != null ? metadata : new TrackInfo(item.title, item.artist, item.album, item.year);
                  trackInfoTitle = source.title;
                  trackInfoAlbum = source.album;
                  trackInfoArtist = source.artist;
                  trackInfoYear = source.year;
                  trackInfoShoutcast = "";
                  trackInfoDescription = item.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
               }
            };
            if(item.isAsset()) {
               AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
               this.trackInfoTask = assetTask;
               try {
                  String uri = item.uri;
                  String audioFolder = this.playlist != null ? this.playlist.folder : null;
                  // Folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or empty folder
                  // opens "a.mp3".
                  String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + uri : uri;
                  assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                  return;
               } catch (IOException e) {
                  e.printStackTrace();
                  this.trackInfoTask = null;
                  this.trackInfoItem = null;
                  if(this.handler != null) {
                     this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                           removeDialog(3);
                           metadataListener.onTrackInfo(null);
                        }
                     });
                  }
                  return;
               }
            }

            RemoteInfoTask remoteTask = new RemoteInfoTask(metadataListener);
            this.trackInfoTask = remoteTask;
            remoteTask.execute(new String[]{item.uri});
            return;
         }

         if(this.handler != null) {
            this.handler.post(new Runnable() {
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
    * An empty grantResults array is treated as a denial. The pending fields are cleared whatever
    * the outcome.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
      case 1:
         if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The result carries no track position, so pendingTrackIndex recorded by
            // requestStoragePermissionAndSet is used.
            this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
         }
         break;
      case 2:
         if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
         }
         break;
      case 3:
         if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
         }
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         break;
      }

      this.pendingRequestCode = -1;
      this.pendingTrackIndex = -1;
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists reload on return: an EXPANDED status expands again, SAVED
      // reloads with a 24 hour age, and any other status does nothing.
      if(this.playlistIsExpandable) {
         AdManager.refresh();
         PlaylistStatus status = Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
            return;
         }

         if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      // Marks that a configuration change is retaining this instance; onPause clears it.
      this.retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // Stored only while a fetch is pending, so onCreate can tell a restore from a fresh start.
      if(this.trackInfoItem != null) {
         bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
      }

      bundle.putString("LastBad7Html", this.lastBadHtml);
      bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // The scroll offset is taken from the live dialog only while it shows; otherwise the key is
      // absent and onCreate reads the default 0.
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      bundle.putString("TrackInfoTitle", this.trackInfoTitle);
      bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      bundle.putString("TrackInfoArtist", this.trackInfoArtist);
      bundle.putString("TrackInfoYear", this.trackInfoYear);
      bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", this.trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
      bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
      bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
      bundle.putString("StatusText", this.statusText);
   }

   /**
    * The START intent binds with BIND_AUTO_CREATE. serviceBindRequested stops a second
    * bind while the first connection is still pending.
    */
   @Override
   public void onStart() {
      super.onStart();
      // Read on every start, so a preference change is picked up when the screen returns.
      this.playerType = PodcastPreferences.getPlayerType(this);
      if(!this.serviceBound && !this.serviceBindRequested) {
         this.serviceBindRequested = true;
         Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
         this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
      }

      // The cache service is bound beside the audio service; its connection syncs the list.
      if(!this.cacheServiceBound) {
         this.cacheServiceBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
      }

      // Each receiver is registered once per start; onStop unregisters it and nulls the field,
      // which lets the next onStart register again.
      if(this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
         filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new AudioServiceReceiver();
         if(this.audioServiceReceiver != null) {
            this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new SetRingtoneReceiver();
         if(this.setRingtoneReceiver != null) {
            this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new PlaylistManagerReceiver();
         if(this.playlistManagerReceiver != null) {
            this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      // Covers a service that is already bound when the screen restarts.
      this.updatePlayerUi();
   }

   @Override
   public void onStop() {
      super.onStop();
      // An expandable playlist is saved on stop unless PlaylistManager is already saving or
      // expanding.
      if(this.playlistIsExpandable && !Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      // Cancelled so a background sync does not outlive the bindings it reads.
      if(this.cacheSyncTask != null) {
         this.cacheSyncTask.cancel(true);
         this.cacheSyncTask = null;
      }

      // A binding, or a bind that is still pending, is unbound and both flags are cleared, so the
      // next onStart binds again.
      if(this.serviceBound || this.serviceBindRequested) {
         this.unbindService(this.serviceConnection);
         this.serviceBound = false;
         this.serviceBindRequested = false;
      }

      if(this.cacheServiceBound) {
         this.unbindService(this.cacheServiceConnection);
         this.cacheServiceBound = false;
      }

      if(this.audioServiceReceiver != null) {
         this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      // Stops the progress loop posted on the time view; the seek bar reference is dropped just
      // below.
      if(this.currentTimeView != null) {
         this.currentTimeView.removeCallbacks(this.progressUpdater);
      }

      this.trackTitleView = null;
      this.seekBar = null;
      // Collapses the refresh spinner and forgets any deferred request.
      this.stopRefreshProgress();
   }

   @Override
   protected void onUserLeaveHint() {
   }

   /**
    * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   /**
    * Handles PlaylistManager results. LOADED and EXPANDED adopt the manager's playlist with repeat
    * OFF and the current shuffle mode, reconcile it with the service and redraw; NOT_LOADED falls
    * back to expanding from resources; an ERROR with status ERROR_EXPANDING stops the spinner.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         boolean loaded = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
         boolean updateService = true;
         if(loaded) {
            // The service is updated only when it exists and has no playlist or one matching this
            // screen's old playlist, so a service busy with another playlist is left alone.
            if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
               updateService = false;
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            // Read before the playlist is replaced, so the old playlist's shuffle mode carries
            // over.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            Playlist loadedPlaylist = Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncServicePlaylist(playlist);
               refreshPlaylistAdapter();
               // A loaded playlist is saved again after adoption; an expanded one is not, because
               // expandPlaylist already asks the manager to save after expanding.
               savePlaylist();
               if(updateService) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }

               updatePlayerUi();
               if(audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                  startBlinking();
               }
            }
            return;
         }

         if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            expandPlaylist();
            return;
         }

         if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
               updateService = false;
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            Playlist loadedPlaylist = Shoutcastradio_1608837684_e928c09a9f_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncServicePlaylist(playlist);
               refreshPlaylistAdapter();
               if(updateService) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }
            }

            // The spinner stops even when the manager returned no playlist.
            stopRefreshProgress();
            return;
         }

         if(!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
               && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837684_e928c09a9f.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
            if(status != null) {
               // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is not one
               // of its constants.
               PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
               switch(playlistStatus) {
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
    * Reacts to AudioService broadcasts only while the service plays this screen's playlist, so
    * another screen's playback never changes these controls.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(!isPlayingCurrentPlaylist()) {
            return;
         }

         if("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
            intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
            switch(AudioService.PlaybackState.valueOf(state)) {
            // Preparing shows the pause button and zeroes progress before any position arrives.
            case Preparing:
               if(audioService != null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               updatePlayPauseButtons(true);
               stopBlinking();
               if(seekBar != null) {
                  seekBar.setProgress(0);
               }

               setTimeText("0:00");
               break;
            // Stopped resets progress, shows play, and blanks the title unless it already reads
            // no_track.
            case Stopped:
               resetProgress();
               updatePlayPauseButtons(false);
               stopBlinking();
               if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
                  setTrackTitle("");
               }
               break;
            case Playing:
               updatePlayerUi();
               updatePlayPauseButtons(true);
               stopBlinking();
               break;
            // Paused shows play and starts blinking the time.
            case Paused:
               updatePlayPauseButtons(false);
               startBlinking();
               break;
            default:
               break;
            }

            // Every state change redraws the rows so their play state follows the service.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
            return;
         }

         if("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
            if(seekBar != null) {
               // A missing position reads as 0, shown as "0:00".
               int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
               seekBar.setProgress(position);
               setTimeText(TimeFormatter.format(position));
               return;
            }

            int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
            setTimeText(TimeFormatter.format(position));
            return;
         }

         if("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
            // A null or empty text becomes no_track; a real text is blanked while the service is
            // stopped, unless the title already reads no_track.
            if(nowPlaying != null && nowPlaying.length() != 0) {
               if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                     && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            } else {
               nowPlaying = getString(R.string.no_track);
            }

            setTrackTitle(nowPlaying);
            return;
         }

         if(!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
               && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
            // Errors replace the title with the service's message; a null message leaves it
            // unchanged.
            String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
               setTrackTitle(errorMessage);
            }
         }
      }
   }

   // Brings the cache state of each playlist item in line with the files on disk and the player state
   final class CacheSyncTask extends AsyncTask {
      Shoutcastradio_1608837684_e928c09a9f activity;

      /**
       * Runs off the main thread and reads the activity's playlist and services directly. For each
       * downloaded item it reconciles the cache flag and state with the file on disk, then marks
       * the item the service is on as STREAMING, PLAYING or PAUSED. The loop stops early once
       * cancelled.
       */
      @Override
      protected final Object doInBackground(Object[] params) {
         Playlist currentPlaylist = activity.playlist;
         AudioService audioService = activity.audioService;
         boolean changed = false;
         if(currentPlaylist != null && activity.audioCacheService != null) {
            boolean cachingEnabled = CachePreferences.isCacheEnabled();
            boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
            if(audioService != null) {
               boolean isCurrentPlaylist = currentPlaylist.matches(audioService.getPlaylist());
               // For another playlist, currentItem is AudioItem.empty(); each later use of
               // isCurrentItem is also guarded by isCurrentPlaylist.
               AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
               int count = currentPlaylist.size();
               changed = false;
               for(int i = 0; i < count && !isCancelled(); i++) {
                  AudioItem item = currentPlaylist.getItem(i);
                  if(item != null) {
                     String uri = item.uri;
                     boolean isCurrentItem = item.isSameAs(currentItem);
                     if(activity.audioCacheService.isDownloaded(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if(cacheItem.pinned) {
                           // A flagged item whose file is missing, or with caching disabled, has
                           // setItemFlag(uri, false) called and counts as a change.
                           if(!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                              activity.audioCacheService.setItemFlag(uri, false);
                              changed = true;
                           }
                        } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           // An unflagged DOWNLOADED item is flagged when caching is on and its
                           // file exists, otherwise reset to NONE; both count as a change.
                           if(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              activity.audioCacheService.setItemFlag(uri, true);
                           } else {
                              activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                           }

                           changed = true;
                        }

                        CacheItem.CacheState state = cacheItem.state;
                        // With auto-download on, QUEUED items that are downloadable and not live
                        // start downloading; this alone does not count as a change.
                        if(autoDownload && state == CacheItem.CacheState.QUEUED) {
                           if(item.isDownloadable() && !item.type.isLive()) {
                              activity.audioCacheService.download(item.uri);
                           }
                        } else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                           activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                           changed = true;
                        }
                     }

                     if(isCurrentPlaylist && isCurrentItem) {
                        AudioCacheService service;
                        CacheItem.CacheState newState;
                        // Streaming playback is marked STREAMING and local playback PLAYING.
                        if(audioService.isPlaying()) {
                           if(audioService.isStreaming()) {
                              service = activity.audioCacheService;
                              newState = CacheItem.CacheState.STREAMING;
                           } else {
                              service = activity.audioCacheService;
                              newState = CacheItem.CacheState.PLAYING;
                           }
                        } else {
                           if(!audioService.isPaused()) {
                              // Neither playing nor paused: the current item keeps whatever state
                              // it had.
                              continue;
                           }

                           service = activity.audioCacheService;
                           newState = CacheItem.CacheState.PAUSED;
                        }

                        service.setItemStatus(uri, newState);
                        changed = true;
                     }
                  }
               }
            } else {
               // Without a service only the flag and DOWNLOADED reconciliation runs; the play
               // states are left as they are.
               int count = currentPlaylist.size();
               changed = false;
               for(int i = 0; i < count && !isCancelled(); i++) {
                  AudioItem item = currentPlaylist.getItem(i);
                  if(item != null) {
                     String uri = item.uri;
                     if(activity.audioCacheService.isDownloaded(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if(cacheItem.pinned) {
                           if(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              continue;
                           }

                           activity.audioCacheService.setItemFlag(uri, false);
                        } else {
                           if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                              continue;
                           }

                           if(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                              activity.audioCacheService.setItemFlag(uri, true);
                           } else {
                              activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                           }
                        }

                        changed = true;
                     }
                  }
               }
            }
         } else if(activity.playlist != null) {
            AudioCacheService service = activity.audioCacheService;
         }

         return changed;
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         // Runs on the main thread; the rows are redrawn only when the sync changed something and
         // was not cancelled.
         Boolean changed = (Boolean)result;
         if(!isCancelled() && changed && activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
}
