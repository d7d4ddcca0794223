/*
 * Runs a radio station screen: a track list, player controls, a time readout and per-track actions
 * such as info, share, download and set-as-sound. The playlist is either built from resource
 * arrays or loaded and expanded by a playlist manager service, whose result comes back through a
 * static slot and a local broadcast. Playback runs in the bound AudioService and cache states in
 * the bound AudioCacheService. Both bind in onStart and unbind in onStop, along with three
 * receivers. Connections, receivers and CacheSyncTask write the shared fields and redraw the list,
 * mostly only while the service plays this station.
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

public class Shoutcastradio_1608837624_cba4b8de83 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean initialized = true;
    /**
     * Shared by every instance; checkAccess asks it whether the screen may open for the access
     * level "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * Background color of the player controls. applyColors sets it only when it receives a color
     * other than -1.
     */
    private int controlsBackground;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText and compared with the no_track string when the player stops.
     */
    private String nowPlayingText;
    /**
     * Player instance taken from the binder in onServiceConnected. Only onDestroy clears it: a
     * disconnect and the unbinding in onStop both leave the reference in place.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True once bindService for the cache service has returned true or its connection has come up.
     * A disconnect and onStop reset it.
     */
    private boolean cacheBound;
    /**
     * Null until the cache connection is up. While it is null, the context-menu download and
     * delete actions start the cache service with intents instead.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one pass runs: syncCache cancels the previous task before starting a new one, and
     * onStop cancels and drops it.
     */
    private Shoutcastradio_1608837624_cba4b8de83.CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog (id 2). onCreateDialog inflates it, onPrepareDialog
     * fills it, and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view. It is set to 0 for each new item and
     * carried across recreation, so the description reopens where it was.
     */
    int trackInfoScrollY;
    /**
     * Texts the info dialog shows. The title falls back to track_has_no_title; for every other
     * field, an empty or null value hides that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String artistName;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind the progress dialog (id 3). onPrepareDialog reads it
     * to choose a fetch, and it is saved under GettingTrackInfo across recreation.
     */
    AudioItem pendingItem;
    /**
     * Running fetch task. It is cancelled when the progress dialog is cancelled and in onDestroy,
     * and cleared once its result is shown.
     */
    TrackInfoTask infoTask;
    /**
     * Holds the URI of the last live stream whose status lookup failed with code -1 or -3, not
     * page content. A URI equal to it is not queried again.
     */
    volatile String lastBadHtml;
    /**
     * Whether the list needs the playlist manager to load or expand it, rather than a plain build
     * from resource arrays. Saved across recreation.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu. It is null when that item was removed or the menu does
     * not exist yet; beginProgress and endProgress expand and collapse it.
     */
    private MenuItem refreshItem;
    /**
     * Set when progress must start but the refresh item does not exist yet. onCreateOptionsMenu
     * checks it and starts the progress there.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefresh;
    /**
     * True while the info dialog is open. Its OK button or a cancel clears it. It is saved so that
     * a recreated screen loads the playlist with no age limit.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate reads the theme id. It is used to name the app in share texts.
     */
    int themeId = -1;
    /**
     * Pending set-as-sound request: type 1 ringtone, 2 notification, 3 alarm, plus the track
     * index; -1 in both means none. The type also serves as the permission request code, so
     * onRequestPermissionsResult can map the answer back.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast, created on first use, is reused by showToast for every message.
     */
    private Toast toast = null;
    /**
     * Initial value until applyThemeColor sets a theme or given color. secondaryColor is
     * recomputed from it in the same call.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound means the connection is up; bindRequested means bindService was called and the
     * connection may not have arrived yet. Checking both keeps onStart from binding twice and lets
     * onStop unbind a pending binding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries and their handling in onContextItemSelected.
     * The ringtone entry also needs telephony when the menu is built.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareAllowed gates the share context entry. shareMenuEnabled either pins the share action in
     * the options menu or removes it.
     */
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;
    /**
     * Visibility the next blink tick applies to the time readout; every tick flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     * Fetch callbacks use it to touch dialogs.
     */
    private final Handler uiHandler = new Handler();
    private int orientation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh launch.
     * onServiceConnected or setupList consumes it and resets it to -1, whichever first finds both
     * the playlist and the service.
     */
    private int autoPlayTrack = -1;
    /**
     * Player service connection. On connect it updates the controls, then reconciles this screen's
     * playlist with the one the service holds.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Shoutcastradio_1608837624_cba4b8de83.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1608837624_cba4b8de83.this.serviceBound = true;
            Shoutcastradio_1608837624_cba4b8de83.this.updatePlaybackViews();
            // A paused player on this station is shown by blinking the time readout.
            if (Shoutcastradio_1608837624_cba4b8de83.this.audioService != null
                    && Shoutcastradio_1608837624_cba4b8de83.this.isPlayingThisStation()
                    && Shoutcastradio_1608837624_cba4b8de83.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1608837624_cba4b8de83.this.startBlinking();
            }
            // Runs only when both sides exist. A non-empty service playlist that matches this
            // station replaces the local one, so the list shows the service's current track and
            // state. An empty service gets this playlist. A service holding another station is
            // left alone.
            if (Shoutcastradio_1608837624_cba4b8de83.this.playlist != null
                    && Shoutcastradio_1608837624_cba4b8de83.this.audioService != null) {
                Playlist servicePlaylist = Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Shoutcastradio_1608837624_cba4b8de83.this.playlist.matches(servicePlaylist)) {
                        Shoutcastradio_1608837624_cba4b8de83.this.playlist = servicePlaylist;
                        Shoutcastradio_1608837624_cba4b8de83.this.audioService.playerType = 3;
                        Shoutcastradio_1608837624_cba4b8de83.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1608837624_cba4b8de83.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1608837624_cba4b8de83.this.audioService.setPlaylist(Shoutcastradio_1608837624_cba4b8de83.this.playlist);
                    Shoutcastradio_1608837624_cba4b8de83.this.audioService.playerType = 3;
                    Shoutcastradio_1608837624_cba4b8de83.this.audioService.setAutoPlay(false);
                }
                // Launch auto-play runs only if the service is stopped, or paused on a different
                // playlist. Example: with AutoPlayTrack 2 and the service paused on this same
                // station, the pause stays; paused on another station, track 2 starts. The request
                // is consumed either way.
                if (Shoutcastradio_1608837624_cba4b8de83.this.autoPlayTrack >= 0) {
                    boolean servicePlaylistEqual = Shoutcastradio_1608837624_cba4b8de83.this.playlist.matches(Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPlaylist());
                    if (Shoutcastradio_1608837624_cba4b8de83.this.audioService.isStopped() || Shoutcastradio_1608837624_cba4b8de83.this.audioService.isPaused() && !servicePlaylistEqual) {
                        Shoutcastradio_1608837624_cba4b8de83.this.playTrack(Shoutcastradio_1608837624_cba4b8de83.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608837624_cba4b8de83.this.autoPlayTrack = -1;
                    Shoutcastradio_1608837624_cba4b8de83.this.autoPlayPending = false;
                    // Returning skips the autoPlayPending check below; that flag is cleared here
                    // as well.
                    return;
                }
                if (Shoutcastradio_1608837624_cba4b8de83.this.autoPlayPending) {
                    Shoutcastradio_1608837624_cba4b8de83.this.playTrack(0);
                    Shoutcastradio_1608837624_cba4b8de83.this.autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the old instance.
            Shoutcastradio_1608837624_cba4b8de83.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Points the cache service at the shared audio_cache.dat and merges this screen's own
            // cache file into it. Only then does it reconcile the list rows, so the sync reads the
            // merged entries.
            Shoutcastradio_1608837624_cba4b8de83.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1608837624_cba4b8de83.this.cacheBound = true;
            Shoutcastradio_1608837624_cba4b8de83.this.audioCacheService.switchFile("audio_cache.dat");
            Shoutcastradio_1608837624_cba4b8de83.this.audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837624_cba4b8de83_cache.dat");
            Shoutcastradio_1608837624_cba4b8de83.this.syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608837624_cba4b8de83.this.cacheBound = false;
            // The session is dropped with the binding. With cacheBound false, the next onStart
            // binds again.
            Shoutcastradio_1608837624_cba4b8de83.this.cacheSession = null;
        }
    };
    /**
     * Each tick applies blinkVisible and then flips it. It starts false, so the first tick hides
     * the readout; stopBlinking makes it visible again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608837624_cba4b8de83.this.timeCurrentView != null) {
                Shoutcastradio_1608837624_cba4b8de83.this.timeCurrentView.setVisibility(Shoutcastradio_1608837624_cba4b8de83.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                Shoutcastradio_1608837624_cba4b8de83.this.blinkVisible = !Shoutcastradio_1608837624_cba4b8de83.this.blinkVisible;
            }
        }
    });
    /**
     * Polls the player position once a second while playing and rewrites the seek bar and time
     * readout. It reschedules itself only while isPlaying is true, so a pause or stop ends the
     * loop. A position of -1 shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608837624_cba4b8de83.this.audioService != null) {
                if (Shoutcastradio_1608837624_cba4b8de83.this.seekBar != null) {
                    int pos = Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPosition();
                    if (pos != -1) {
                        Shoutcastradio_1608837624_cba4b8de83.this.seekBar.setProgress(pos);
                        Shoutcastradio_1608837624_cba4b8de83.this.setTimeText(TimeFormatter.format(pos));
                    } else {
                        Shoutcastradio_1608837624_cba4b8de83.this.seekBar.setProgress(pos);
                        Shoutcastradio_1608837624_cba4b8de83.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1608837624_cba4b8de83.this.audioService.isPlaying()) {
                        Shoutcastradio_1608837624_cba4b8de83.this.seekBar.postDelayed(Shoutcastradio_1608837624_cba4b8de83.this.progressRunnable, 1000L);
                    }
                    return;
                }
                int pos = Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPosition();
                if (pos != -1) {
                    Shoutcastradio_1608837624_cba4b8de83.this.setTimeText(TimeFormatter.format(pos));
                } else {
                    Shoutcastradio_1608837624_cba4b8de83.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1608837624_cba4b8de83.this.audioService.isPlaying()) {
                    Shoutcastradio_1608837624_cba4b8de83.this.timeCurrentView.postDelayed(Shoutcastradio_1608837624_cba4b8de83.this.progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Refreshes the title, time readout, progress loop and play/pause buttons from the service,
     * but only while it plays this station. Otherwise the controls keep what they show.
     */
    private void updatePlaybackViews() {
        if (this.audioService != null && this.isPlayingThisStation()) {
            if (this.audioService.hasTrack()) {
                // The title is pulled from the service only after trackTitleView was dropped, as
                // playTrack and onStop do. Otherwise broadcasts keep it current.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                this.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    // Removing before posting keeps a single progress loop even when this method
                    // runs several times.
                    this.timeCurrentView.removeCallbacks(this.progressRunnable);
                    this.timeCurrentView.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Asks the playlist manager to write the playlist to its JSON file. The playlist travels in
     * the manager's static slot rather than in the intent, so the slot is set before the service
     * is started.
     */
    private void saveListPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837624_cba4b8de83_playlist.json");
        Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Example: title "T", album "A", artist "B", year "Y" gives "T (A, B, Y)". With only a year it
     * gives "T (Y)". URL items add a space and the URI. Without a title, the URI alone is used.
     * The result is wrapped in the listening_to string; a null item, or one with neither title
     * nor URI, gives "", so the callers share the app name.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artistName = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artistName;
                        }

                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasArtist) {
                        title = title + artistName;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }

                    title = title + ")";
                }

                nowPlayingText = title;
                // Remote items add their URI even after a title. Example: a remote item titled
                // "News" with no tags gives "News" followed by a space and its URI.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        nowPlayingText = title + " ";
                    }

                    nowPlayingText = nowPlayingText + audioItem.uri;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }

        return nowPlayingText.length() > 0 ? this.getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing an age limit in milliseconds. The
     * result comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837624_cba4b8de83_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Receives a live stream's status from the fetch task. It clears the fetch state and posts the
     * dialog switch to the UI thread.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog drops the progress dialog entirely, so the next request builds
                    // it again through onCreateDialog. The fields are filled before showDialog(2)
                    // so that onPrepareDialog reads the new values.
                    Shoutcastradio_1608837624_cba4b8de83.this.removeDialog(3);
                    Shoutcastradio_1608837624_cba4b8de83.this.setTrackInfo(audioItem, shoutcastInfo);
                    Shoutcastradio_1608837624_cba4b8de83.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608837624_cba4b8de83.this.showingTrackInfo = true;
                    Shoutcastradio_1608837624_cba4b8de83.this.showDialog(2);
                    Shoutcastradio_1608837624_cba4b8de83.this.isDifferentFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to this playlist and to the service's playlist, which may be a
     * different object, and stores its name under PLAYLIST_MODE. The toast shows only for a
     * non-empty message, so menu callers pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Works like setShuffleMode, but the service is told through setRepeatMode and the name is
     * stored under REPEAT_MODE. The service and the playlist are each updated only if present.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Fills the info fields for a live stream. With status data, the title gains the current song
     * after a blank line. Example: station "Jazz" playing "Song" gives "Jazz", an empty line, then
     * "Song". The status text lists online state, listeners, peak, maximum and bitrate, one per
     * line. Artist, album and year are emptied so those sections hide.
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        String infoText;
        // The identity check treats the shared empty value, which the error path delivers, the
        // same as no data.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String line = System.getProperty("line.separator");
            this.trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0
                    ? audioItem.title + line + line + shoutcastInfo.getSongTitle() : audioItem.title;
            infoText = new StringBuilder()
                    .append(this.getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(line)
                    .append(this.getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners)).append(line)
                    .append(this.getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)).append(line)
                    .append(this.getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)).append(line)
                    .append(this.getString(R.string.metadata_bitrate, shoutcastInfo.bitrate)).toString();
        } else {
            this.trackInfoTitle = audioItem.title;
            infoText = "";
        }
        this.trackInfoShoutcast = infoText;
        this.artistName = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument. Back or a
     * touch outside calls the cancel listener instead.
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only while playing this station; otherwise the play button shows.
     * Example: with the service playing another station, playing is true but isPlayingThisStation
     * is false, so play stays visible. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && this.isPlayingThisStation();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only with the cache service bound, a non-empty name, and a file at the path the service
     * gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * A null URI counts as not different, so no status lookup runs for it.
     */
    private boolean isDifferentFromLastBad(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Records the request, then checks that external storage may be written. Without permission,
     * it shows the rationale dialog when the system asks for one, or requests directly with the
     * type as request code. With permission, it calls setAsSound at once and clears the pending
     * request.
     */
    private void saveWithPermission(int type, int trackIndex) {
        this.pendingType = type;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showAlertDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any other answer, and cancelling, drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1608837624_cba4b8de83.this.pendingType = -1;
                                Shoutcastradio_1608837624_cba4b8de83.this.pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending fields stay set; onRequestPermissionsResult uses
                                // them and then clears them.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608837624_cba4b8de83.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Shoutcastradio_1608837624_cba4b8de83.this.pendingType);
                                return;
                            default:
                                Shoutcastradio_1608837624_cba4b8de83.this.pendingType = -1;
                                Shoutcastradio_1608837624_cba4b8de83.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingType = -1;
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Type numbers map to RingtoneManager types; any other type does nothing except clear the
        // pending request.
        switch (type) {
            case 1:
                this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Hands a newly installed playlist to the service while keeping the service's place in it. The
     * service's playlist may match this station without being equal to the new one. In that case
     * the service's current item is found in the new list and made current there. The playback
     * state is copied over in either case.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    // A service busy with another station keeps its playlist; returning here also
                    // skips setPlaylist.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: if service index 4 still holds the item it plays, 4 is kept. If
                    // index 4 now holds another item, that item is searched for in the new list,
                    // then its URI. An index of -1, or one outside the new list, leaves the
                    // current index as it was.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.playbackState = this.audioService.getState();
            }
            // When the service has no playlist, the new one is handed over directly without the
            // checks above.
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 3;
        }
    }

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
     * Tints the controls. A value of -1 means the primary color comes from the toolbar theme; with
     * no toolbar theme, the old primaryColor stays. The secondary color is the theme's accent, or
     * the primary color without a theme. Every tinted view below uses the primary color.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                this.primaryColor = themeColor;
            }
        } else {
            this.primaryColor = themeColor;
        }

        this.secondaryColor = this.primaryColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.primaryColor);
        }

        ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }

        textView = (TextView) this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }

        imageView = (ImageView) this.findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks the user to grant system settings write access. The positive button opens the system
     * page for this package with request code 50, and onActivityResult resumes from there.
     * Negative, any other button and cancelling drop the pending request.
     */
    private void showWriteSettingsDialog(int type, int trackIndex) {
        this.pendingType = type;
        this.pendingTrackIndex = trackIndex;
        this.showAlertDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingType = -1;
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608837624_cba4b8de83.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingType = -1;
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1608837624_cba4b8de83.this.pendingType = -1;
                Shoutcastradio_1608837624_cba4b8de83.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * The time view is looked up once; if it is missing, the call does nothing.
     */
    private void setTimeText(String timeText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(timeText);
        }
    }

    /**
     * Plays a list position: moves the local cursor, hands the playlist to the service and sends
     * it the play action with the index. This needs a connected service and an adapter item at
     * that index; otherwise nothing starts.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping the title view makes updatePlaybackViews pull the new title from the
            // service.
            this.trackTitleView = null;
            // If the connection is not up yet, the same intent is used to bind. onServiceConnected
            // then refreshes the controls.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
                return;
            }
            this.updatePlaybackViews();
        }
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, an item is at the index,
     * the item is not live, and for ringtones the device has telephony. Each failure shows its own
     * long toast. On success, the item, folder and type go to SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * The text is stored first, so it is saved and compared even when no title view exists.
     */
    private void setTrackTitle(String title) {
        this.nowPlayingText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any type other than ringtone, notification
     * or alarm throws IllegalArgumentException.
     */
    private String getSoundName(int type) {
        int typeNameId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    typeNameId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    typeNameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            typeNameId = R.string.alarm_sound;
        }

        return this.getString(typeNameId);
    }

    /**
     * Stopping leaves the readout visible whatever phase the blink was in. Before the time view
     * has been found, the call does nothing.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.timeCurrentView != null) {
            this.blinkTimer.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds "radio_event" from the lower-cased activity type.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager. An empty playlist
     * definition with this screen's name, modes and owner goes into the static slot. The EXPAND
     * intent names the arrays and asks for a save afterwards. Progress starts now and ends on
     * PLAYLIST_EXPANDED or an expand error.
     */
    private void refreshPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Shoutcastradio_1608837624_cba4b8de83/radio_playlist_124";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837624_cba4b8de83_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837624_cba4b8de83_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837624_cba4b8de83_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837624_cba4b8de83_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837624_cba4b8de83_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.beginProgress();
    }

    /**
     * Puts the seek bar and time readout back to zero; the Stopped state uses it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (this.cacheSyncTask != null) {
            // cancel(true) stops the old pass: its loops check isCancelled, and its onPostExecute
            // skips the redraw.
            this.cacheSyncTask.cancel(true);
        }
        this.cacheSyncTask = new CacheSyncTask();
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }

    /**
     * Binds the playlist to the list: it creates the adapter once and later only swaps its
     * playlist, then restores the scroll position and resyncs cache states. With both playlist and
     * service present, it consumes launch auto-play, or starts track 0 when autoPlayPending is
     * set, under the same stopped-or-paused-elsewhere rule as onServiceConnected.
     */
    private void setupList() {
        if (this.recyclerView == null) {
            // Nothing is set up before onCreate has found the list view.
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608837624_cba4b8de83));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListPosition();
        this.syncCache();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean servicePlaylistEqual = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !servicePlaylistEqual) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    // Without a pending request, autoPlayPending is already false, so returning
                    // early changes nothing.
                    return;
                }
                boolean servicePlaylistEqual = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !servicePlaylistEqual) {
                    this.playTrack(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * Named preference file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from the
     * activity's own preferences that store the list position.
     */
    private SharedPreferences getPreferences() {
        return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Takes the shuffle mode from the local playlist first, then from the service, then falls back
     * to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Scrolls to the row saved by saveListPosition in the activity's own preferences, or to row 0
     * when none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);

            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible (-1). With a playlist, it
     * also saves the playback state name and the current index.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }

            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * True only when the service is known, this screen has a playlist and the service's playlist
     * matches it. The player receiver, prev, next and the button states depend on it.
     */
    private boolean isPlayingThisStation() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 there is no such permission, so access counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the plain "mounted" state counts; read-only storage does not.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    // Without a refresh item yet, the progress is started once the options menu exists.
    private void beginProgress() {
        boolean startWhenReady;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        this.progressWhenReady = startWhenReady;
    }

    /**
     * Also clears the deferred flag, so a later menu creation does not restart progress.
     */
    private void endProgress() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressWhenReady = false;
    }

    /**
     * Negative indexes from the list are ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        this.playTrack(trackIndex);
        getEventName();
        this.getString(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
    }

    /**
     * A color of -1 leaves the controls' background as laid out. The secondary color goes to
     * applyThemeColor, where -1 means take the color from the theme.
     */
    @Override
    protected final void applyColors(int color, int secondaryColor) {
        if (color != -1) {
            this.controlsBackground = color;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.controlsBackground);
            }
        }
        this.applyThemeColor(secondaryColor);
    }

    /**
     * Adds the track's actions. The group id names the action and the item id carries the list
     * position, which onContextItemSelected decodes. Groups are 6 info, 1 ringtone, 2
     * notification, 3 alarm and 4 share. A null item gets a generic header and no info entry, but
     * still gets the other entries.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneAllowed && this.hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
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
        return this.getString(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Reloads the content ad into its container after the base class refresh.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes back from the write-settings page. If access is now granted and a
     * request is pending, it moves on to the storage permission step; otherwise the request is
     * dropped. The base class still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingTrackIndex != -1) {
                    this.saveWithPermission(this.pendingType, this.pendingTrackIndex);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the service its play action with the playlist's current index, or 0 without a
     * playlist; pause and stop send plain actions. Previous and next go through the service only
     * while it plays this station; otherwise they move the local cursor and redraw the list.
     * Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play, pause and stop do nothing before the service connection is up.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    getEventName();
                    this.getString(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisStation()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisStation()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item id of -1 carries no track position and goes to the base class.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // Info stores the item and shows the progress dialog; onPrepareDialog for id 3 starts the
        // fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem trackInfoItem = this.playlist.getItem(itemId);
                if (trackInfoItem != null) {
                    this.pendingItem = trackInfoItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Setting a sound needs system settings write access first, then storage permission.
            // Either step may detour through a dialog and resume in onActivityResult or
            // onRequestPermissionsResult.
            case 1:
                if (this.ringtoneAllowed) {
                    if (this.canWriteSettings()) {
                        this.saveWithPermission(1, itemId);
                    } else {
                        this.showWriteSettingsDialog(1, itemId);
                    }
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (this.canWriteSettings()) {
                        this.saveWithPermission(2, itemId);
                    } else {
                        this.showWriteSettingsDialog(2, itemId);
                    }
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (this.canWriteSettings()) {
                        this.saveWithPermission(3, itemId);
                    } else {
                        this.showWriteSettingsDialog(3, itemId);
                    }
                }
                break;
            // Shares the item's listening text, or a listening text naming the app when the item
            // yields none.
            case 4:
                if (this.shareAllowed) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            String s = this.getNowPlayingText(item);
                            String text = s.length() == 0
                                    ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId)) : s;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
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
            // Download then play. It builds a PendingIntent that plays this index, carrying the
            // playlist id, manager prefix, title and a second PendingIntent that reloads the saved
            // playlist. The cache service fires it once the download is done. Each PendingIntent
            // gets its own request code from RequestCodes, so the system does not reuse one for
            // the other. Live and non-downloadable items are skipped.
            case 11:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.type.isLive()) {
                        int requestCode = RequestCodes.next();
                        Playlist audioPlaylist = this.playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (audioPlaylist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", audioPlaylist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837624_cba4b8de83_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service != null) {
                            // When bound, the cache service queues the download directly. When
                            // unbound, it is started with a DOWNLOAD intent carrying the same
                            // PendingIntent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.enqueueDownload(item.uri, false, true, service);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", service);
                                this.startService(downloadIntent);
                            }
                            getEventName();
                            this.getString(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, for downloadable non-live items, either directly or through a
            // DOWNLOAD intent.
            case 12:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.type.isLive()) {
                        if (this.audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        } else {
                            this.audioCacheService.download(item.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it, the choice does nothing.
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem currentTrack = this.playlist.getItem(itemId);
                    if (currentTrack != null) {
                        this.audioCacheService.cancelDownload(currentTrack.uri);
                    }
                }
                break;
            case 14:
            case 15:
                this.playTrack(itemId);
                getEventName();
                this.getString(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
                break;
            case 16:
                // Pause and stop apply only when the service plays this station and the chosen row
                // is its current track.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                // Resets playback progress to 0. For this station's current track, the service
                // position is reset too. For other tracks, only the cache's stored progress is
                // reset, which needs the cache service. The list redraws only when something
                // changed.
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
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
                // Deletes the cached file, either directly or through a DELETE intent when the
                // cache service is not bound.
                if (this.playlist != null) {
                    AudioItem deleteItem = this.playlist.getItem(itemId);
                    if (deleteItem != null) {
                        if (this.audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", deleteItem.uri);
                            this.startService(deleteIntent);
                        } else {
                            this.audioCacheService.deleteCachedFile(deleteItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every group handled above, including a gated one that did nothing, consumes the
        // selection.
        return true;
    }

    /**
     * Builds the screen and starts getting a playlist. Views and listeners come first, then saved
     * state, then the playlist: loaded, built directly, or awaited from a manager already at work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three receivers register with this manager, so they hear only broadcasts sent inside
        // the app.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
        // The controls come from a stub filled with radio_controls; if inflation yields no view,
        // the stub is hidden.
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated root keeps the id from its own layout instead of
            // taking the stub's id.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        // Row changes do not alter the list view's own size, so it need not be measured again for
        // them.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // A themeId already set is kept; -1 means read it now.
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        boolean restoredState;
        // restoredState becomes true if the info dialog was open or a fetch was pending, and feeds
        // the age choice for the load below.
        if (savedInstanceState != null) {
            restoredState = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoredState;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoredState = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.artistName = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.nowPlayingText = savedInstanceState.getString("StatusText");
            if (this.nowPlayingText != null) {
                // The restored title shows at once, before the service connects.
                this.setTrackTitle(this.nowPlayingText);
            }

            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoredState = false;
        }

        Intent launchIntent = this.getIntent();
        // Auto-play is read only on a fresh launch, so recreating the screen does not restart a
        // track.
        if (launchIntent != null && savedInstanceState == null) {
            this.autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = false;
        // If the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist. Otherwise an expandable list is loaded from the saved file,
        // and a plain one is built straight from the resource arrays and shown at once.
        if (!Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837624_cba4b8de83_track_types, R.array.Shoutcastradio_1608837624_cba4b8de83_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                // A saved playlist is reused for up to one day unless state was restored.
                this.loadPlaylist(!this.showingTrackInfo && !restoredState ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608837624_cba4b8de83/radio_playlist_124";
                Playlist.PlaylistExpander builder = expander.addTracks(this, R.array.Shoutcastradio_1608837624_cba4b8de83_track_files, R.array.Shoutcastradio_1608837624_cba4b8de83_track_titles, R.array.Shoutcastradio_1608837624_cba4b8de83_track_descriptions, R.array.Shoutcastradio_1608837624_cba4b8de83_track_types);
                builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                builder.shuffleMode = this.getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = this.getClass().getName();
                this.playlist = builder.build();
                this.setupList();
            }
        } else {
            // On a fresh start while the manager is busy, the flags are computed here; after
            // recreation they came from the saved state.
            if (savedInstanceState == null) {
                this.needRefresh = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837624_cba4b8de83_track_types, R.array.Shoutcastradio_1608837624_cba4b8de83_track_files);
            }

            // A running expansion shows progress now, or once the menu exists.
            if (Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.isExpanding(this)) {
                this.beginProgress();
            }
        }

        // The volume keys control playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.orientation = display.getRotation();
        }

        // -1 derives the control colors from the toolbar theme.
        this.applyThemeColor(-1);
    }

    /**
     * Builds the two managed dialogs. Dialog 2 shows track info and clears showingTrackInfo on OK
     * or cancel. Dialog 3 is an indeterminate progress dialog. onPrepareDialog fills both before
     * each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Shoutcastradio_1608837624_cba4b8de83.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1608837624_cba4b8de83.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait stops the fetch and removes the dialog so it is rebuilt next
                // time. Without a running task, the dialog just closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Shoutcastradio_1608837624_cba4b8de83.this.infoTask != null) {
                            Shoutcastradio_1608837624_cba4b8de83.this.infoTask.cancel(true);
                            Shoutcastradio_1608837624_cba4b8de83.this.infoTask = null;
                            Shoutcastradio_1608837624_cba4b8de83.this.pendingItem = null;
                            Shoutcastradio_1608837624_cba4b8de83.this.removeDialog(3);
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
     * When enabled, the share action is pinned to the bar with its icon; otherwise it is removed.
     * The refresh item is kept only when needRefresh is set. Progress deferred by beginProgress
     * starts here, now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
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

        if (this.needRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.beginProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any fetch and drops the pending item and the service reference before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * goto_current_track only reports that there is none. Refresh saves the scroll position before
     * expanding. The repeat items need a playlist; without one they go to the base class. Stop
     * sends the service its stop action when connected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.refreshPlaylist();
                getEventName();
                this.getString(R.string.Shoutcastradio_1608837624_cba4b8de83_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Share text comes from the service's track, if it has one: its now-playing text in
            // listening_to (skipped when it equals no_track), plus the URI for remote items.
            // Otherwise it comes from the playlist's current item, else from the app name.
            // Example: a remote stream with text "Jazz" gives listening_to("Jazz"), a space, then
            // the URI.
            case R.id.share: {
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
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
                    shareText = this.getNowPlayingText(this.playlist.getCurrentItem());
                }
                String text = shareText.length() == 0
                        ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId)) : shareText;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            // The shuffle items set the mode and then also pass the item to the base class.
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Anything not handled here goes to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause, so a later setupList scrolls back there.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills managed dialogs before each showing. For 2, it sets the title and shows or hides the
     * artist, album, year, status and description sections by whether their text is empty. For 3,
     * it starts the fetch for pendingItem: stream status for live items, or tag reading for asset
     * and remote files.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    titleTextView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }

                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.artistName != null && this.artistName.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setText(this.artistName);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new description text is laid
                        // out.
                        final ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, Shoutcastradio_1608837624_cba4b8de83.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                // A live stream whose URI failed before skips the network and shows its info with
                // empty status.
                if (audioItem.type.isLive()) {
                    if (this.isDifferentFromLastBad(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        // The result arrives through showTrackInfo, which closes the progress
                        // dialog and opens the info dialog.
                        StreamInfoTask.ResultListener streamCallback = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(ShoutcastInfo shoutcastInfo) {
                                Shoutcastradio_1608837624_cba4b8de83.this.showTrackInfo(audioItem, shoutcastInfo);
                            }

                            @Override
                            public void onError(String uri, int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()). An
                                // unreachable server (-1) or a bad status page (-3) is not asked again.
                                if (code == -3 || code == -1) {
                                    // After this, isDifferentFromLastBad is false for this URI, so
                                    // the next request takes the offline path above.
                                    Shoutcastradio_1608837624_cba4b8de83.this.lastBadHtml = uri;
                                }
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallback);
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingItem = audioItem;
                TrackInfoCallback infoCallback = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // A null info (the file could not be read) leaves the tags empty and shows
                        // the item's own title.
                        String title = (info != null) ? info.title : audioItem.title;
                        String artist = (info != null) ? info.artist : null;
                        String album = (info != null) ? info.album : null;
                        String year = (info != null) ? info.year : null;
                        Shoutcastradio_1608837624_cba4b8de83.this.infoTask = null;
                        Shoutcastradio_1608837624_cba4b8de83.this.pendingItem = null;
                        Shoutcastradio_1608837624_cba4b8de83.this.removeDialog(3);
                        Shoutcastradio_1608837624_cba4b8de83.this.trackInfoTitle = title;
                        Shoutcastradio_1608837624_cba4b8de83.this.artistName = artist;
                        Shoutcastradio_1608837624_cba4b8de83.this.trackInfoAlbum = album;
                        Shoutcastradio_1608837624_cba4b8de83.this.trackInfoYear = year;
                        Shoutcastradio_1608837624_cba4b8de83.this.trackInfoShoutcast = "";
                        Shoutcastradio_1608837624_cba4b8de83.this.trackInfoDescription = audioItem.description;
                        Shoutcastradio_1608837624_cba4b8de83.this.trackInfoScrollY = 0;
                        Shoutcastradio_1608837624_cba4b8de83.this.showingTrackInfo = true;
                        Shoutcastradio_1608837624_cba4b8de83.this.showDialog(2);
                    }
                };
                // Assets are opened through a file descriptor at the playlist folder plus the URI.
                // Example: folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; an empty or null
                // folder opens "a.mp3".
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallback);
                    this.infoTask = assetInfoTask;
                    try {
                        String path = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    infoCallback.onTrackInfo(null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other file is read from its URI in the background.
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(infoCallback);
                this.infoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no item to fetch, the progress dialog is removed. The removal is posted, so it
            // runs after the current show call ends.
            if (this.uiHandler != null) {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1608837624_cba4b8de83.this.removeDialog(3);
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
     * The request code is the pending type, so 1, 2 and 3 map back to ringtone, notification and
     * alarm. The sound is set only on a grant. The pending request is cleared whatever the answer,
     * even for codes passed to the base class.
     */
    @Override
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
                break;
        }

        this.pendingType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Back from the background, an expandable list is refreshed. An EXPANDED manager status
     * expands again, and a SAVED one reloads the file with a one-day limit; other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.refreshPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog texts, the fetch item, the last failed status URI, the progress and refresh
     * flags, and the title text. The scroll offset is read from the live view and written only
     * while the info dialog is open; otherwise onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.artistName);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.nowPlayingText);
    }

    /**
     * Binds the player and cache services and registers the three local receivers, each only once;
     * onStop reverses all of it. The player binding carries a START action with player type 3.
     * bindRequested blocks a second bind while the connection is still pending.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!this.cacheBound) {
            // cacheBound takes bindService's result, so a failed bind is tried again on the next
            // onStart.
            this.cacheBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }

        // Player broadcasts: state, now-playing text, position, track change and error.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Controls refresh now in case the service is still connected from before.
        this.updatePlaybackViews();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels cache sync, unbinds both services and unregisters the receivers. It then
     * stops blinking and the progress loop and drops the cached title view and seek bar, so the
     * next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.isSavingOrExpanding(this)) {
            this.saveListPlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // bindRequested alone also counts, since bindService was called even if the connection
        // never arrived.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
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

        this.stopBlinking();
        if (this.timeCurrentView != null) {
            this.timeCurrentView.removeCallbacks(this.progressRunnable);
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.endProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts.
     */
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
     * Turns the playlist manager's results into the screen's playlist. A loaded or expanded
     * playlist is taken from the manager's static slot and given repeat OFF and the current
     * shuffle mode. It is then synced with the service and bound to the list, and a loaded one is
     * saved again. A missing saved playlist triggers expansion from resources; an expand error
     * ends progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean syncService = true;
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service gets the new playlist only
                // if it holds none, or one matching the old playlist. Example: a service playing
                // another station keeps it; a service with no playlist gets this one.
                if (Shoutcastradio_1608837624_cba4b8de83.this.audioService == null
                        || Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPlaylist() != null
                        && !Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPlaylist().matches(Shoutcastradio_1608837624_cba4b8de83.this.playlist)) {
                    syncService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837624_cba4b8de83.this.getShuffleMode();
                Playlist playlist = Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1608837624_cba4b8de83.this.playlist = playlist;
                    Shoutcastradio_1608837624_cba4b8de83.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608837624_cba4b8de83.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608837624_cba4b8de83.this.syncServicePlaylist(Shoutcastradio_1608837624_cba4b8de83.this.playlist);
                    Shoutcastradio_1608837624_cba4b8de83.this.setupList();
                    Shoutcastradio_1608837624_cba4b8de83.this.saveListPlaylist();
                    if (syncService) {
                        Shoutcastradio_1608837624_cba4b8de83.this.audioService.setPlaylist(Shoutcastradio_1608837624_cba4b8de83.this.playlist);
                        Shoutcastradio_1608837624_cba4b8de83.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608837624_cba4b8de83.this.updatePlaybackViews();
                    // A paused player on this station resumes the blink after the reload.
                    if (Shoutcastradio_1608837624_cba4b8de83.this.audioService != null
                            && Shoutcastradio_1608837624_cba4b8de83.this.isPlayingThisStation()
                            && Shoutcastradio_1608837624_cba4b8de83.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1608837624_cba4b8de83.this.startBlinking();
                    }
                }
                return;
            }
            // With no usable saved playlist, the list is built from the resource arrays instead.
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Shoutcastradio_1608837624_cba4b8de83.this.refreshPlaylist();
                return;
            }
            // Same as a load, but no save follows, since the expand request itself asked for one;
            // progress ends here.
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Shoutcastradio_1608837624_cba4b8de83.this.audioService == null
                        || Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPlaylist() != null
                        && !Shoutcastradio_1608837624_cba4b8de83.this.audioService.getPlaylist().matches(Shoutcastradio_1608837624_cba4b8de83.this.playlist)) {
                    syncService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837624_cba4b8de83.this.getShuffleMode();
                Playlist playlist = Shoutcastradio_1608837624_cba4b8de83_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1608837624_cba4b8de83.this.playlist = playlist;
                    Shoutcastradio_1608837624_cba4b8de83.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608837624_cba4b8de83.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608837624_cba4b8de83.this.syncServicePlaylist(Shoutcastradio_1608837624_cba4b8de83.this.playlist);
                    Shoutcastradio_1608837624_cba4b8de83.this.setupList();
                    if (syncService) {
                        Shoutcastradio_1608837624_cba4b8de83.this.audioService.setPlaylist(Shoutcastradio_1608837624_cba4b8de83.this.playlist);
                        Shoutcastradio_1608837624_cba4b8de83.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1608837624_cba4b8de83.this.endProgress();
                return;
            }
            // PLAYLIST_SAVED needs no action. An error ends progress only when its status says the
            // expansion failed.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837624_cba4b8de83.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1608837624_cba4b8de83.this.endProgress();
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
     * Applies player broadcasts to the controls and ignores all of them while the service plays
     * another station. State changes set the title, buttons, blink and time, then redraw the list.
     * Position updates move the seek bar and readout, text changes set the title, and errors show
     * their message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1608837624_cba4b8de83.this.isPlayingThisStation()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing already counts as playing for the buttons and zeroes the readout.
                    case Preparing:
                        if (Shoutcastradio_1608837624_cba4b8de83.this.audioService != null) {
                            Shoutcastradio_1608837624_cba4b8de83.this.setTrackTitle(Shoutcastradio_1608837624_cba4b8de83.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1608837624_cba4b8de83.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1608837624_cba4b8de83.this.stopBlinking();
                        if (Shoutcastradio_1608837624_cba4b8de83.this.seekBar != null) {
                            Shoutcastradio_1608837624_cba4b8de83.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608837624_cba4b8de83.this.setTimeText("0:00");
                        break;
                    case Stopped:
                        Shoutcastradio_1608837624_cba4b8de83.this.resetProgress();
                        Shoutcastradio_1608837624_cba4b8de83.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1608837624_cba4b8de83.this.stopBlinking();
                        // Stopped clears the title unless it already shows no_track.
                        if (Shoutcastradio_1608837624_cba4b8de83.this.nowPlayingText != null
                                && !Shoutcastradio_1608837624_cba4b8de83.this.nowPlayingText.equals(Shoutcastradio_1608837624_cba4b8de83.this.getString(R.string.no_track))) {
                            Shoutcastradio_1608837624_cba4b8de83.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Shoutcastradio_1608837624_cba4b8de83.this.updatePlaybackViews();
                        Shoutcastradio_1608837624_cba4b8de83.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1608837624_cba4b8de83.this.stopBlinking();
                        break;
                    case Paused:
                        Shoutcastradio_1608837624_cba4b8de83.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1608837624_cba4b8de83.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, so each row reflects the new state.
                RecyclerView.Adapter adapter = Shoutcastradio_1608837624_cba4b8de83.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1608837624_cba4b8de83.this.seekBar != null) {
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608837624_cba4b8de83.this.seekBar.setProgress(position);
                    Shoutcastradio_1608837624_cba4b8de83.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                Shoutcastradio_1608837624_cba4b8de83.this.setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text arriving while the player is stopped
                // blanks the title, unless the title already shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (Shoutcastradio_1608837624_cba4b8de83.this.audioService != null
                            && Shoutcastradio_1608837624_cba4b8de83.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Shoutcastradio_1608837624_cba4b8de83.this.nowPlayingText != null
                            && !Shoutcastradio_1608837624_cba4b8de83.this.nowPlayingText.equals(Shoutcastradio_1608837624_cba4b8de83.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Shoutcastradio_1608837624_cba4b8de83.this.getString(R.string.no_track);
                }
                Shoutcastradio_1608837624_cba4b8de83.this.setTrackTitle(nowPlayingText);
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1608837624_cba4b8de83.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles each playlist row's cache entry with the cache settings, the file on disk and the
     * player, in the background. It returns whether any entry changed, and onPostExecute then
     * redraws the list. The activity's fields are read, and the cache service called, from the
     * worker thread.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task holds the activity for its whole run.
         */
        Shoutcastradio_1608837624_cba4b8de83 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                // Both cache preferences are read once per pass.
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean queueEnabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean thisPlaylist = playlist.matches(audioService.getPlaylist());
                    // Items are compared with the service's current item only when the service
                    // plays this playlist; otherwise AudioItem.empty() is used for the comparison.
                    AudioItem currentItem = thisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // For a downloaded entry, a pinned one is unpinned when caching is off
                            // or its file is gone. An unpinned DOWNLOADED one is pinned when
                            // caching is on and its file exists, otherwise reset to NONE. Example:
                            // turning caching off unpins every pinned row.
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a QUEUED downloadable non-live item
                                // starts downloading. A PLAYING or STREAMING entry that is not the
                                // service's current item is marked STOPPED.
                                if (queueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!thisPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item of this playlist takes the service's state:
                            // STREAMING or PLAYING while playing, PAUSED while paused. When the
                            // player is stopped, the entry is left as is.
                            if (thisPlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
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
                    // Without a player, only pins are reconciled, by the same rules as above.
                    int size = playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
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
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // Autoboxed to Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Redraws only for a pass that was not cancelled and changed something, and only while
            // the list view exists.
            if (!this.isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
