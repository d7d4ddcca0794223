/*
 * Runs a radio playlist screen. It gets its playlist either built directly from the track resource
 * arrays or through PlaylistManager service intents whose results come back as local broadcasts,
 * and it binds AudioService for playback and AudioCacheService for per-track cache state. Playlist
 * changes are handed to the service and the RecyclerView adapter, and service broadcasts drive the
 * play/pause buttons, the title, the time label and the row states. onStart binds both services
 * and registers three receivers; onStop saves the playlist, unbinds and unregisters them, so the
 * two must stay paired. Ringtone, notification and alarm requests pass through a write-settings
 * step and a storage-permission step, carried between callbacks in pendingPermissionRequest and
 * pendingPosition. The track info dialog is filled by background tasks that read stream status or
 * file tags.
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

/**
 * The activity passes itself to PlaylistAdapter in refreshPlaylistAdapter, so row taps arrive in
 * onTrackClick and row menus in onCreateTrackContextMenu. The play, pause and stop buttons wired
 * in onCreate all land in onClick, which branches on the view id.
 */
public class Shoutcastradio_1608837046_a98fa699e8 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    private static final String INSTANCE_GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Bundle key for lastFailedSource. Keeping it across recreation means isNewFailedSource still
     * reports that uri as already failed after the activity is rebuilt.
     */
    private static final String INSTANCE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String INSTANCE_NEED_REFRESH = "NeedRefreshAction";
    private static final String MEDIATYPE_LABEL = "Radio";
    /**
     * The same name goes to the load, save and expand intents and to createLoadIntent, so all of
     * them work on one saved playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608837046_a98fa699e8_playlist.json";
    /**
     * Bundle keys for the track info dialog's texts and scroll offset. onSaveInstanceState writes
     * them and onCreate reads them back, so a dialog open during recreation can be refilled
     * without a new fetch.
     */
    private static final String TRACKINFO_ALBUM_PREF = "TrackInfoAlbum";
    private static final String TRACKINFO_ARTIST_PREF = "TrackInfoArtist";
    private static final String TRACKINFO_DESCRIPTION_PREF = "TrackInfoDescription";
    private static final String TRACKINFO_SCROLLY_PREF = "TrackInfoScrollY";
    private static final String TRACKINFO_SHOUTCAST_PREF = "TrackInfoShoutcast";
    private static final String TRACKINFO_TITLE_PREF = "TrackInfoTitle";
    private static final String TRACKINFO_YEAR_PREF = "TrackInfoYear";
    private static boolean initialized = true;
    private static AndromoActivity.AccessChecker adConfig = new AndromoActivity.AccessChecker();
    private int controlsBackgroundColor;
    private String statusText;
    /**
     * Filled in audioConnection.onServiceConnected and set to null only in onDestroy; a disconnect
     * leaves it pointing at the old instance. It is null between onCreate and the first
     * connection, so its users null-check it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from bindService's return value in onStart, before onServiceConnected runs, so a second
     * onStart does not bind again and onStop knows to unbind. It goes false on disconnect and in
     * onStop.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * At most one sync runs at a time: syncCache cancels the previous task before starting a new
     * one, and onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * trackInfoScrollY and the trackInfo strings hold the content of the track info dialog.
     * fillStreamInfo writes the strings, onPrepareDialog copies them into the views, and
     * onSaveInstanceState stores them with the scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose details are being fetched. It is set when the info menu item is chosen and
     * cleared in showTrackInfoDialog or when the progress dialog is cancelled, so a non-null value
     * means a fetch is under way. onSaveInstanceState keeps it and onCreate treats it like an open
     * dialog.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * The uri of the last stream whose info request failed with one of the codes checked in
     * onError. It is declared volatile, so a write made on another thread is visible to the reader
     * in isNewFailedSource.
     */
    volatile String lastFailedSource;
    /**
     * Whether the playlist goes through the PlaylistManager service (load, expand, save) instead
     * of being built directly from the track arrays. It is computed by Playlist.isExpandable in
     * onCreate or restored from the bundle, and onRestart and onStop act only when it is set.
     */
    private boolean playlistExpandable;
    private boolean playOnLoad;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation was asked for before the menu item existed.
     * onCreateOptionsMenu sees it and starts the animation once refreshMenuItem is found.
     */
    private boolean progressPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu. onCreate sets it
     * only for expandable playlists.
     */
    private boolean refreshActionNeeded;
    /**
     * True while the track info dialog is up. showTrackInfoDialog sets it, and the dialog's OK
     * button and cancel clear it. onPrepareDialog fills the views only when it is set, and
     * onCreate passes a max age of 0 to the playlist load when it was restored as true.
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
     * -1 until onCreate fills it from ThemeHelper.getThemeId; the share paths use it to look up
     * the app name for their fallback text.
     */
    int mediaType = -1;
    /**
     * Both are -1 when nothing is pending. The type 1, 2 or 3 stands for ringtone, notification or
     * alarm, and it doubles as the permission request code, so onRequestPermissionsResult can map
     * the answer back to the right sound type.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPosition = -1;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One Toast is created on first use and reused; showMessage only swaps its text, so quick
     * repeated messages replace each other instead of queueing.
     */
    private Toast toast = null;
    private int toolbarColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound flips only in the connection callbacks, so bindRequested marks a bind that was
     * issued but not yet connected. Either flag stops onStart from binding twice, and onStop
     * unbinds when either is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionShown = true;
    /**
     * The visibility the next blink tick applies; each tick flips it, so the label alternates
     * between shown and hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper; the dialog runnables below rely on that to touch views.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The AutoPlayTrack index from a fresh launch intent, or -1 for none. It needs both a playlist
     * and a bound service, so whichever of refreshPlaylistAdapter and onServiceConnected runs when
     * both exist consumes it and resets it to -1.
     */
    private int autoPlayIndex = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Shoutcastradio_1608837046_a98fa699e8.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1608837046_a98fa699e8.this.serviceBound = true;
            // Refreshes the title, time and play/pause buttons as soon as a service exists;
            // updatePlaybackUi itself does nothing unless the service is playing this activity's
            // playlist.
            Shoutcastradio_1608837046_a98fa699e8.this.updatePlaybackUi();
            // A paused session of this playlist restarts the blinking time label, which onStop had
            // stopped.
            if (Shoutcastradio_1608837046_a98fa699e8.this.audioService != null && Shoutcastradio_1608837046_a98fa699e8.this.isPlaybackActive() && Shoutcastradio_1608837046_a98fa699e8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1608837046_a98fa699e8.this.startBlinking();
            }
            if (Shoutcastradio_1608837046_a98fa699e8.this.playlist != null && Shoutcastradio_1608837046_a98fa699e8.this.audioService != null) {
                Playlist activePlaylist = Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPlaylist();
                // When the service holds no tracks, it takes this activity's playlist. When it
                // already runs a matching playlist, the activity adopts the service's instance
                // instead, so both share one object with its current index and state, and the
                // adapter is pointed at that object.
                if (activePlaylist == null || activePlaylist.size() == 0) {
                    Shoutcastradio_1608837046_a98fa699e8.this.audioService.setPlaylist(Shoutcastradio_1608837046_a98fa699e8.this.playlist);
                    Shoutcastradio_1608837046_a98fa699e8.this.audioService.playerType = 3;
                    Shoutcastradio_1608837046_a98fa699e8.this.audioService.setAutoPlay(false);
                } else if (Shoutcastradio_1608837046_a98fa699e8.this.playlist.matches(activePlaylist)) {
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist = activePlaylist;
                    Shoutcastradio_1608837046_a98fa699e8.this.audioService.playerType = 3;
                    Shoutcastradio_1608837046_a98fa699e8.this.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1608837046_a98fa699e8.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
                // The requested track plays only when the service is stopped, or paused on another
                // playlist; a session of this playlist that is playing or paused is left alone.
                // For example, with AutoPlayTrack=2 while paused on this playlist, nothing plays
                // and the index is still reset to -1.
                if (Shoutcastradio_1608837046_a98fa699e8.this.autoPlayIndex >= 0) {
                    boolean isCurrentPlaylist = Shoutcastradio_1608837046_a98fa699e8.this.playlist.matches(Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPlaylist());
                    if (Shoutcastradio_1608837046_a98fa699e8.this.audioService.isStopped() || (Shoutcastradio_1608837046_a98fa699e8.this.audioService.isPaused() && !isCurrentPlaylist)) {
                        Shoutcastradio_1608837046_a98fa699e8.this.playTrack(Shoutcastradio_1608837046_a98fa699e8.this.autoPlayIndex);
                    }
                    Shoutcastradio_1608837046_a98fa699e8.this.autoPlayIndex = -1;
                    Shoutcastradio_1608837046_a98fa699e8.this.playOnLoad = false;
                } else if (Shoutcastradio_1608837046_a98fa699e8.this.playOnLoad) {
                    Shoutcastradio_1608837046_a98fa699e8.this.playTrack(0);
                    Shoutcastradio_1608837046_a98fa699e8.this.playOnLoad = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            Shoutcastradio_1608837046_a98fa699e8.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Gets the cache service instance from the binder and marks the connection live before
            // using it.
            Shoutcastradio_1608837046_a98fa699e8.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1608837046_a98fa699e8.this.cacheBound = true;
            // The shared cache file is selected before the per-screen file is merged, and
            // syncCache runs last so the rows reflect the merged state.
            Shoutcastradio_1608837046_a98fa699e8.this.audioCacheService.switchFile("audio_cache.dat");
            Shoutcastradio_1608837046_a98fa699e8.this.audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837046_a98fa699e8_cache.dat");
            Shoutcastradio_1608837046_a98fa699e8.this.syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608837046_a98fa699e8.this.cacheBound = false;
            Shoutcastradio_1608837046_a98fa699e8.this.cacheSession = null;
        }
    };
    // Toggles the elapsed-time label on and off while playback is paused.
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608837046_a98fa699e8.this.timeCurrentView != null) {
                // INVISIBLE keeps the label's space, so the
                // controls do not shift while it blinks.
                Shoutcastradio_1608837046_a98fa699e8.this.timeCurrentView.setVisibility(Shoutcastradio_1608837046_a98fa699e8.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                Shoutcastradio_1608837046_a98fa699e8.this.blinkVisible = !Shoutcastradio_1608837046_a98fa699e8.this.blinkVisible;
            }
        }
    });
    /**
     * Polls the service position once a second. It reposts itself only while isPlaying() is true,
     * so the loop ends by itself on pause or stop, and onStop removes any pending run.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608837046_a98fa699e8.this.audioService != null) {
                if (Shoutcastradio_1608837046_a98fa699e8.this.seekBar != null) {
                    int currentPosition = Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPosition();
                    // getPosition returns -1 when there is no position; the label then
                    // reads "0:00".
                    if (currentPosition != -1) {
                        Shoutcastradio_1608837046_a98fa699e8.this.seekBar.setProgress(currentPosition);
                        Shoutcastradio_1608837046_a98fa699e8.this.setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        Shoutcastradio_1608837046_a98fa699e8.this.seekBar.setProgress(currentPosition);
                        Shoutcastradio_1608837046_a98fa699e8.this.setTimeText("0:00");
                    }
                    // Reposted on the seek bar when one exists; the branch below uses the time
                    // label instead.
                    if (Shoutcastradio_1608837046_a98fa699e8.this.audioService.isPlaying()) {
                        Shoutcastradio_1608837046_a98fa699e8.this.seekBar.postDelayed(Shoutcastradio_1608837046_a98fa699e8.this.progressUpdater, 1000L);
                    }
                    return;
                }
                int currentPosition = Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPosition();
                if (currentPosition != -1) {
                    Shoutcastradio_1608837046_a98fa699e8.this.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    Shoutcastradio_1608837046_a98fa699e8.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1608837046_a98fa699e8.this.audioService.isPlaying()) {
                    Shoutcastradio_1608837046_a98fa699e8.this.timeCurrentView.postDelayed(Shoutcastradio_1608837046_a98fa699e8.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Acts only when the service is playing this activity's playlist. Without a track it just
     * zeroes the label; with one it writes the time and, while playing, restarts the one-second
     * progress loop. The play/pause pair is synced in both cases.
     */
    private void updatePlaybackUi() {
        if (this.audioService != null && isPlaybackActive()) {
            if (this.audioService.hasTrack()) {
                // trackTitleView also serves as a "title already written" marker: playTrack and
                // onStop reset it to null, so the next call rewrites the title once from the
                // service's now-playing text.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int currentPosition = this.audioService.getPosition();
                setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    // Removing before posting keeps repeated calls from stacking several progress
                    // loops on the same view.
                    this.timeCurrentView.removeCallbacks(this.progressUpdater);
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            setPlayPauseVisible(this.audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name. The playlist itself is handed to the manager through
     * setCurrentPlaylist before the service starts, so that call must come first.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.class);
        saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    /**
     * Builds "title (artist, album, year)" with empty parts left out and appends the uri for
     * remote items. For example, title "Song", empty artist, album "Live", year "1999" gives "Song
     * (Live, 1999)". A track with no title falls back to its uri. A non-empty label is wrapped in
     * the listening_to string.
     */
    private String formatTrackLabel(AudioItem item) {
        String label = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String trackArtist = item.artist;
                String trackAlbum = item.album;
                String trackYear = item.year;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String extras = title + " (";
                    if (hasArtist) {
                        extras = extras + trackArtist;
                        if (hasAlbum) {
                            extras = extras + ", " + trackAlbum;
                        }
                        if (hasYear) {
                            extras = extras + ", " + trackYear;
                        }
                    } else if (hasAlbum) {
                        extras = extras + trackAlbum;
                        if (hasYear) {
                            extras = extras + ", " + trackYear;
                        }
                    } else if (hasYear) {
                        extras = extras + trackYear;
                    }
                    title = extras + ")";
                }
                label = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String trackUri = item.uri;
                if (trackUri != null && trackUri.length() > 0) {
                    label = item.uri;
                }
            }
        }
        // When both title and uri are empty, the result is "", so the callers share the app name.
        return label.length() > 0 ? getString(R.string.listening_to, label) : "";
    }

    /**
     * The age limit goes to the manager as MAX_AGE_MILLISECS. Callers pass 86400000 (24 hours) for
     * a normal start or restart and 0 when the info dialog is being restored. The answer comes
     * back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxSavedMillis) {
        Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.class);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxSavedMillis);
        startService(loadIntent);
    }

    /**
     * Called from the info tasks' callbacks. Clearing trackInfoTask and trackInfoItem first marks
     * the fetch as finished, so onSaveInstanceState no longer saves it. The UI work is posted to
     * the main-thread handler.
     */
    private void showTrackInfoDialog(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo, final TrackInfo tags) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The order matters. The progress dialog is removed, the fields are filled,
                    // the scroll is reset to the top, and showingTrackInfo is set before
                    // showDialog(2), because onPrepareDialog fills the views only when that flag
                    // is set.
                    Shoutcastradio_1608837046_a98fa699e8.this.removeDialog(3);
                    Shoutcastradio_1608837046_a98fa699e8.this.fillStreamInfo(audioItem, shoutcastInfo, tags);
                    Shoutcastradio_1608837046_a98fa699e8.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608837046_a98fa699e8.this.showingTrackInfo = true;
                    Shoutcastradio_1608837046_a98fa699e8.this.showDialog(2);
                    Shoutcastradio_1608837046_a98fa699e8.this.isNewFailedSource(audioItem.uri);
                }
            });
        }
    }

    /**
     * Writes the mode into this activity's playlist and the service's one, which can be separate
     * objects, and stores it under PLAYLIST_MODE with a synchronous commit. A null or empty
     * message makes the change silent, as the options-menu items use it.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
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
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Same pattern as setShuffleMode, except the service receives the mode through setRepeatMode
     * and the key is REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    // Fills the track info dialog fields, with the file tags when given.
    private void fillStreamInfo(AudioItem item, ShoutcastInfo info, TrackInfo tags) {
        String shoutcastText;
        // Compared by reference: the shared ShoutcastInfo.empty() instance, which the task
        // delivers after an error, counts as "no stream info" just like null.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSep = System.getProperty("line.separator");
            // With a song title the dialog title becomes two lines apart. For example, item "Radio
            // X" and song "A - B" give "Radio X", an empty line, then "A - B". Without a song
            // title it is the item title alone.
            this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSep + lineSep + info.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSep)
                    .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(lineSep)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(lineSep)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(lineSep)
                    .append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        // Artist, album and year come from the file tags. Without tags they are cleared, so values
        // from the previously shown track do not leak into this dialog.
        this.trackInfoArtist = tags != null ? tags.artist : "";
        this.trackInfoAlbum = tags != null ? tags.album : "";
        this.trackInfoYear = tags != null ? tags.year : "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument. The
     * back key or a touch outside the dialog goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, yesListener).setNegativeButton(android.R.string.cancel, yesListener).setOnCancelListener(cancelListener).create().show();
    }

    private void setPlayPauseVisible(boolean toPause) {
        // The pause button shows only while this activity's playlist is the one playing; otherwise
        // play shows.
        boolean isPaused = toPause && isPlaybackActive();
        // Buttons are looked up lazily. When the controls layout has no such view, that button is
        // just skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPaused) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPaused) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty file name and a file that exists at the
     * path the service reports for it.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    private boolean isNewFailedSource(String source) {
        return source != null && !source.equals(this.lastFailedSource);
    }

    /**
     * The pending type and position are stored before the check, so the dialog and the permission
     * callbacks can finish the job later. When permission is already granted, the sound is set at
     * once and the pending pair is cleared.
     */
    private void ensureStoragePermission(int type, int position) {
        this.pendingPermissionRequest = type;
        this.pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case 1:
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.pendingPermissionRequest = -1;
            this.pendingPosition = -1;
            return;
        }
        // When Android suggests explaining the request, the user sees the reason first, and only
        // OK triggers the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The request code is the pending type (1 to 3), which
                            // onRequestPermissionsResult turns back into the RingtoneManager type.
                            ActivityCompat.requestPermissions(Shoutcastradio_1608837046_a98fa699e8.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest = -1;
                            Shoutcastradio_1608837046_a98fa699e8.this.pendingPosition = -1;
                            break;
                        default:
                            Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest = -1;
                            Shoutcastradio_1608837046_a98fa699e8.this.pendingPosition = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest = -1;
                    Shoutcastradio_1608837046_a98fa699e8.this.pendingPosition = -1;
                }
            });
        } else {
            // The request code is again the sound type, for the same mapping in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
        }
    }

    /**
     * Hands a new playlist to the service while keeping its place. A null service or playlist does
     * nothing. When the service has no playlist, the new one is installed directly. Otherwise the
     * service's playback state is copied into the new list first.
     */
    private void setPlaylistInService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist activePlaylist = this.audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.prepare();
                // When the service's list differs from this.playlist and does not even match the
                // new one, the service is playing something else, and the method returns without
                // touching it.
                if (!activePlaylist.isEqualTo(this.playlist)) {
                    if (!activePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is kept only when it still points at the
                    // service's current item. Otherwise the item is searched in the new list,
                    // first as an item, then by uri. For example, a track at index 4 of the old
                    // list that sits at index 2 in the new one gives 2; a miss leaves the index
                    // unchanged.
                    int index = activePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(activePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Empty or null messages are ignored. The shared toast has its text replaced and is shown
     * again.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * A color of -1 means "derive it": the primary color of the toolbar theme becomes
     * toolbarColor. When the theme is absent, toolbarColor keeps its earlier value.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.toolbarColor = color;
            }
        } else {
            this.toolbarColor = color;
        }
        // accentColor defaults to the toolbar color and is replaced by the theme's accent when a
        // toolbar theme exists. Only toolbarColor tints the controls below.
        this.accentColor = this.toolbarColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.toolbarColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            // SRC_IN keeps the icon's shape and replaces its pixels with the given color.
            play.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.toolbarColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(this.toolbarColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The OK button opens the system screen for changing system settings, scoped to this package,
     * with request code 50. onActivityResult checks the result and continues with the storage
     * step. Declining or dismissing drops the pending request.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        this.pendingPermissionRequest = type;
        this.pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The settings screen expects a "package:" uri naming the app it should
                        // show.
                        permissionIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608837046_a98fa699e8.this.startActivityForResult(permissionIntent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1608837046_a98fa699e8.this.pendingPosition = -1;
                        return;
                    default:
                        Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1608837046_a98fa699e8.this.pendingPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1608837046_a98fa699e8.this.pendingPermissionRequest = -1;
                Shoutcastradio_1608837046_a98fa699e8.this.pendingPosition = -1;
            }
        });
    }

    private void setTimeText(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    /**
     * The playlist's current index is moved first, so the service sees the chosen track. The track
     * itself is read from the adapter. Without a track or a service nothing is sent, although the
     * index has already moved.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem selectedTrack = adapter != null ? adapter.getItem(trackIndex) : null;
        if (selectedTrack != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Clearing the cached title view makes the next updatePlaybackUi rewrite the title
            // from the service.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // If the service is not bound, the same intent binds it. The UI is then
                // refreshed in onServiceConnected instead of here.
                bindService(playIntent, this.audioConnection, BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * The checks run in order: storage mounted, a playlist, a valid item, not a live stream, and
     * telephony for ringtones. Each failure shows its own toast and stops. The work goes to
     * SetRingtoneService, with the item, the playlist folder and the sound type as extras.
     */
    private void setTrackAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ringtones need a phone; notification and alarm sounds are allowed on devices
                    // without one.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    setRingtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(setRingtoneIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * statusText keeps the last title so it survives recreation through the bundle and can be
     * compared with no_track in the service receiver.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws for any other value; every caller
     * passes one of those constants.
     */
    private String getSoundTypeName(int type) {
        int nameRes;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(nameRes);
    }

    /**
     * Shows the label again after stopping, since a blink may have left it INVISIBLE. Nothing
     * happens before the label has been looked up.
     */
    private void stopBlinking() {
        if (this.blinkController != null && this.timeCurrentView != null) {
            this.blinkController.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always "radio_event": MEDIATYPE_LABEL "Radio" lowercased plus "_event".
     */
    private static String getEventPrefix() {
        return MEDIATYPE_LABEL.toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager. The playlist header
     * (name, modes, owner) is passed statically, and the four arrays are passed as resource ids.
     * The service saves the result itself, because SAVE_AFTER_EXPANDING is set, and announces it
     * with PLAYLIST_EXPANDED. The refresh animation runs until that broadcast or an
     * ERROR_EXPANDING status arrives.
     */
    private void startPlaylistExpansion() {
        Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608837046_a98fa699e8/radio_playlist_107";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();
        // Must come before startService, because the expand intent does not carry the playlist
        // header.
        Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837046_a98fa699e8_track_files);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837046_a98fa699e8_track_titles);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837046_a98fa699e8_track_descriptions);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837046_a98fa699e8_track_types);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Zeroes the seek bar, looking it up first, and the time label.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (this.cacheTask != null) {
            // cancel(true) stops the previous pass, which checks isCancelled each loop and skips
            // its onPostExecute redraw.
            this.cacheTask.cancel(true);
        }
        this.cacheTask = new CacheSyncTask();
        // The activity is set before execute, because doInBackground reads the playlist and both
        // services through it.
        this.cacheTask.activity = this;
        this.cacheTask.execute();
    }

    /**
     * Installs or updates the adapter, scrolls back to the saved row and resyncs cache states.
     * Then it handles autoplay, which needs both a playlist and a service. Whichever of this
     * method and onServiceConnected runs second starts the track.
     */
    private void refreshPlaylistAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608837046_a98fa699e8));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        syncCache();
        // Unlike onServiceConnected, the playOnLoad case here also requires the service to be
        // stopped, or paused on another playlist, before track 0 plays.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayIndex >= 0) {
                boolean isCurrentPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(this.autoPlayIndex);
                }
                this.autoPlayIndex = -1;
                this.playOnLoad = false;
            } else if (this.playOnLoad) {
                boolean isCurrentPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                this.playOnLoad = false;
            }
        }
    }

    /**
     * A fixed, named preference file in private mode (0), separate from the activity's own
     * getPreferences file used for the list position.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", 0);
    }

    /**
     * The first available mode is used: this playlist's mode, then the service's, then SEQUENTIAL
     * when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            return Playlist.ShuffleMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    private void startBlinking() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }

    /**
     * Reads listIndex from the activity's own preferences, defaulting to row 0, and scrolls there.
     * It does nothing when no layout manager exists.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible (-1). When a playlist
     * exists, its playback state and current index are stored with it. Nothing is written without
     * a layout manager.
     */
    private void saveListPosition() {
        int listIndex;
        if (this.layoutManager != null) {
            int savedPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (savedPosition != -1) {
                listIndex = savedPosition;
            } else {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * True only when a service is bound, a playlist exists and the service's playlist matches it.
     * Most UI updates and the service receiver are gated on this.
     */
    private boolean isPlaybackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) the write-settings permission is granted at install, so no check
     * is needed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService("phone");
        // A missing TelephonyManager counts as telephony. Only PHONE_TYPE_NONE reports a
        // device without phone service.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * The options menu may not exist yet when expansion starts, for example from onCreate. In that
     * case the request is kept in progressPending and replayed by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean savePendingState;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            savePendingState = false;
        } else {
            savePendingState = true;
        }
        this.progressPending = savePendingState;
    }

    /**
     * Also clears progressPending, so a later menu rebuild does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressPending = false;
    }

    /**
     * Negative indexes, such as -1, are ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventPrefix();
        getString(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
    }

    /**
     * A toolbarColor of -1 leaves the controls background unchanged; the control color goes to
     * applyThemeColor, where -1 means "take it from the theme".
     */
    @Override
    protected final void applyColors(int toolbarColor, int controlColor) {
        if (toolbarColor != -1) {
            this.controlsBackgroundColor = toolbarColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.controlsBackgroundColor);
            }
        }
        applyThemeColor(controlColor);
    }

    /**
     * Each entry carries the row position as its item id and the action as its group id, which
     * onContextItemSelected decodes. An invalid position adds nothing.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem trackItem = this.playlist.getItem(position);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.title);
                // Group 6 (track info) appears only when the row has an item. Ringtone also needs
                // telephony, and each sound or share entry needs its enable flag.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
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
        return MEDIATYPE_LABEL;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return adConfig.isAllowed(this, "none");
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

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. When
     * the permission is now held and a request is pending, the flow goes on to the storage check;
     * otherwise the pending request is dropped. The result is always passed on to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingPosition != -1) {
                    ensureStoragePermission(this.pendingPermissionRequest, this.pendingPosition);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the service this playlist and its current index. Pause and stop go straight to
     * the service. Previous and next, shuffle and repeat are handled below.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getEventPrefix();
                    getString(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When this playlist is playing, the service moves the track. Otherwise only the
                // local playlist index moves and the rows redraw; nothing starts playing.
                if (isPlaybackActive()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as shuffle, so a tap turns it off.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Without a playlist the mode counts as OFF, so the first tap asks for ONE_TRACK.
                // The cycle runs OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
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

    /**
     * The item id holds the row position from onCreateTrackContextMenu; -1 means the item did not
     * come from a row menu, so the base class handles it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info starts with the progress dialog (id 3); its onPrepareDialog launches the
        // fetch for trackInfoItem.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem selectedItem = this.playlist.getItem(position);
                if (selectedItem != null) {
                    this.trackInfoItem = selectedItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Groups 1 to 3 set a sound. Without write-settings access the user is sent to the
            // settings screen first; with it, the storage permission step follows directly.
            case 1:
                if (this.ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (this.shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem shareItem = this.playlist.getItem(position);
                        if (shareItem != null) {
                            String label = formatTrackLabel(shareItem);
                            // An empty label, which happens when the item has neither title nor
                            // uri, falls back to "listening to" plus the app name.
                            String shareText = label.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getAppName(this, this.mediaType)) : label;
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
                        startActivity(shareIntent);
                    }
                }
                break;
            // Group 11 downloads a downloadable, non-live track and attaches a PendingIntent that
            // starts AudioService's PLAY action for this row. That PLAY intent also carries the
            // playlist id, the manager prefix, the title and a PendingIntent for loading the saved
            // playlist.
            case 11:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        // Each PendingIntent gets its own code from RequestCodes.next(), so the
                        // two created here do not match and replace each other.
                        int requestCode = RequestCodes.next();
                        Playlist cachePlaylist = this.playlist;
                        String trackTitle = selectedItem.title;
                        Intent pmIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        pmIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                        pmIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (cachePlaylist != null) {
                            pmIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", cachePlaylist.id);
                        }
                        pmIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.getPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            pmIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", trackTitle);
                        }
                        Intent loadIntent = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        pmIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pi = PendingIntent.getService(this, requestCode, pmIntent, 0);
                        if (pi != null) {
                            if (this.audioCacheService != null) {
                                // A bound cache service queues the download directly. Otherwise
                                // the same request is sent as a DOWNLOAD intent with AUTOPLAY and
                                // the PendingIntent.
                                this.audioCacheService.enqueueDownload(selectedItem.uri, false, true, pi);
                            } else {
                                Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pi);
                                startService(cacheIntent);
                            }
                            getEventPrefix();
                            getString(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Group 12 downloads without autoplay, either directly through the bound service or
            // through a DOWNLOAD intent.
            case 12:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        if (this.audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            this.audioCacheService.download(selectedItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; otherwise the choice is ignored.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem selectedItem = this.playlist.getItem(position);
                    if (selectedItem != null) {
                        this.audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both start the selected row.
            case 14:
            case 15:
                playTrack(position);
                getEventPrefix();
                getString(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
                break;
            // Pause and stop act only when this row is the current track of the playlist the
            // service is running; for other rows the choice is ignored.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // Restarts a track from zero. For the current track of the playing playlist the
            // service position is reset too. For any other row only the stored cache progress is
            // zeroed, which needs a bound cache service. The rows redraw only when something
            // changed.
            case 18:
                boolean updateList = false;
                if (this.audioService != null && this.playlist != null) {
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                        updateList = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        updateList = true;
                    }
                    if (updateList) {
                        RecyclerView.Adapter list = this.recyclerView.getAdapter();
                        if (list != null) {
                            list.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, directly through the bound service or, when none is bound,
            // through a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position);
                    if (selectedItem != null) {
                        if (this.audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                            startService(cacheIntent);
                        } else {
                            this.audioCacheService.deleteCachedFile(selectedItem.uri);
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
     * The controls stub is inflated before the buttons are looked up, because they live in
     * radio_controls. The recycler view is set up before any playlist is built, because
     * refreshPlaylistAdapter needs it. Saved state is restored next, then the playlist source is
     * chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
        // The radio controls are inflated into the stub; if inflation gives no view, the stub is
        // hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // Not null-checked: the content layout is expected to contain the recycler.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.mediaType == -1) {
            this.mediaType = ThemeHelper.getThemeId(this);
        }
        boolean restoreLastPos;
        // restoreLastPos ends up true when the info dialog was showing or an info fetch was under
        // way; a fresh start leaves it false.
        if (savedInstanceState != null) {
            restoreLastPos = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoreLastPos;
            this.lastFailedSource = savedInstanceState.getString(INSTANCE_LAST_BAD_7_HTML);
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable(INSTANCE_GETTING_TRACK_INFO);
            if (this.trackInfoItem != null) {
                restoreLastPos = true;
            }
            this.trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE_PREF);
            this.trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM_PREF);
            this.trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST_PREF);
            this.trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR_PREF);
            this.trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST_PREF);
            this.trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION_PREF);
            this.trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLLY_PREF, 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshActionNeeded = savedInstanceState.getBoolean(INSTANCE_NEED_REFRESH);
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoreLastPos = false;
        }
        Intent intent = getIntent();
        // Read only on a fresh start, so rotating the screen does not replay the autoplay request.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        this.playOnLoad = false;
        // When the manager is not already loading or expanding for this screen, the playlist
        // source is chosen now; otherwise the activity waits for the manager's broadcast.
        if (!Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837046_a98fa699e8_track_types, R.array.Shoutcastradio_1608837046_a98fa699e8_track_files);
            if (this.playlistExpandable) {
                this.refreshActionNeeded = true;
                // 86400000 ms is 24 hours. While the info dialog is being restored, 0 is passed
                // instead.
                loadPlaylist(!this.showingTrackInfo && !restoreLastPos ? 86400000L : 0L);
            } else {
                // A list that needs no expansion is built synchronously from the four resource
                // arrays and shown at once; the refresh item then stays hidden.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608837046_a98fa699e8/radio_playlist_107";
                Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608837046_a98fa699e8_track_files, R.array.Shoutcastradio_1608837046_a98fa699e8_track_titles, R.array.Shoutcastradio_1608837046_a98fa699e8_track_descriptions, R.array.Shoutcastradio_1608837046_a98fa699e8_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager is busy, for example after a rotation. On a fresh start only the flags
            // are computed, since a recreated activity has them from the bundle, and the refresh
            // animation resumes if an expansion is running.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837046_a98fa699e8_track_types, R.array.Shoutcastradio_1608837046_a98fa699e8_track_files);
                this.refreshActionNeeded = this.playlistExpandable;
            }
            if (Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The volume keys control playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        // -1 makes applyThemeColor take the control color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Dialog 2 is the track info sheet. Its inflated view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState, and OK or cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Shoutcastradio_1608837046_a98fa699e8.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1608837046_a98fa699e8.this.showingTrackInfo = false;
                    }
                }).create();
            // Dialog 3 is the indeterminate "getting track info" spinner. Cancelling it stops the
            // task, forgets the item and removes the dialog, so the next showDialog(3) builds and
            // prepares a fresh one.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1608837046_a98fa699e8.this.trackInfoTask != null) {
                            Shoutcastradio_1608837046_a98fa699e8.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608837046_a98fa699e8.this.trackInfoTask = null;
                            Shoutcastradio_1608837046_a98fa699e8.this.trackInfoItem = null;
                            Shoutcastradio_1608837046_a98fa699e8.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share item is pinned to the toolbar with its icon, or removed when shareActionShown is
     * false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareActionShown) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists; once it is found, an animation
        // requested earlier is started on it.
        if (this.refreshActionNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch so its callback does not post a dialog for a destroyed
     * activity, then drops the service reference.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Items marked handled stop here; the rest also reach the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            // This screen always reports that there is no current track to jump to.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before re-expanding, so restoreListPosition in
                // refreshPlaylistAdapter returns to the same row.
                saveListPosition();
                startPlaylistExpansion();
                getEventPrefix();
                getString(R.string.Shoutcastradio_1608837046_a98fa699e8_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                // The share text comes from the service's now-playing text when a track is loaded,
                // unless that text equals no_track; a remote item appends its uri. Otherwise the
                // playlist's current item is formatted, and the fallback is the app name.
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackName = this.audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackName);
                    }
                    AudioItem playingTrack = this.audioService.getCurrentItem();
                    if (playingTrack != null && playingTrack.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + playingTrack.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = formatTrackLabel(this.playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.mediaType));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle items leave handled false, so the base class sees them too.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll row, playback state and current index each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Runs before each showing of a managed dialog. For dialog 3 it starts the fetch for
     * trackInfoItem; for dialog 2 it copies the stored strings into the views.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id != 2) {
            if (id == 3) {
                final AudioItem audioItem = this.trackInfoItem;
                if (audioItem != null) {
                    // Live streams get server status from StreamInfoTask unless their uri failed
                    // before; a known-bad uri shows the dialog at once with empty stream info.
                    if (audioItem.type.isLive()) {
                        if (isNewFailedSource(audioItem.uri)) {
                            this.trackInfoItem = audioItem;
                            StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                                @Override
                                public final void onResult(ShoutcastInfo shoutcastInfo) {
                                    Shoutcastradio_1608837046_a98fa699e8.this.showTrackInfoDialog(audioItem, shoutcastInfo, null);
                                }

                                @Override
                                public final void onError(String uri, int code) {
                                    // The task follows an error with onResult(ShoutcastInfo.empty()).
                                    // An unreachable server (-1) or a bad page (-3) is not asked again.
                                    if (code == -3 || code == -1) {
                                        Shoutcastradio_1608837046_a98fa699e8.this.lastFailedSource = uri;
                                    }
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(listener);
                            this.trackInfoTask = task;
                            task.execute(new String[]{audioItem.uri});
                            return;
                        }
                        // Known-failed stream: no request, so the dialog shows the item title and
                        // description only.
                        showTrackInfoDialog(audioItem, ShoutcastInfo.empty(), null);
                        return;
                    }
                    this.trackInfoItem = audioItem;
                    TrackInfoCallback infoListener = new TrackInfoCallback() {
                        @Override
                        public final void onTrackInfo(TrackInfo trackInfo) {
                            Shoutcastradio_1608837046_a98fa699e8.this.showTrackInfoDialog(audioItem, ShoutcastInfo.empty(), trackInfo);
                        }
                    };
                    // Files get tags through a task. Assets are opened from the app's assets
                    // folder, and other uris go to RemoteInfoTask.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        this.trackInfoTask = assetTask;
                        try {
                            String assetPath = audioItem.uri;
                            String sourceFolder = this.playlist != null ? this.playlist.folder : null;
                            // The asset path is prefixed with the playlist folder when there is
                            // one. For example, folder "radio" and uri "a.mp3" give "radio/a.mp3".
                            if (sourceFolder != null && !"".equals(sourceFolder)) {
                                assetPath = sourceFolder + "/" + assetPath;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Shoutcastradio_1608837046_a98fa699e8.this.showTrackInfoDialog(audioItem, ShoutcastInfo.empty(), null);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    RemoteInfoTask uriTask = new RemoteInfoTask(infoListener);
                    this.trackInfoTask = uriTask;
                    uriTask.execute(new String[]{audioItem.uri});
                    return;
                }
                // No item to fetch, for example after a restore without one. The spinner is
                // removed in a posted run, which executes after this prepare call returns.
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Shoutcastradio_1608837046_a98fa699e8.this.removeDialog(3);
                        }
                    });
                }
            }
            return;
        }
        // The views are filled only while showingTrackInfo is set and the dialog view exists.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
                // An empty or null title shows the track_has_no_title string.
                titleTextView.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
            }
            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            // Each section's heading, divider and text are hidden (GONE) when the value is
            // empty, so no blank headings show.
            if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistTextView != null) {
                    artistTextView.setVisibility(View.GONE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistTextView != null) {
                    artistTextView.setText(this.trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            }
            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumTextView != null) {
                    albumTextView.setVisibility(View.GONE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumTextView != null) {
                    albumTextView.setText(this.trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            }
            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearTextView != null) {
                    yearTextView.setVisibility(View.GONE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearTextView != null) {
                    yearTextView.setText(this.trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            }
            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(this.trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            }
            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(View.GONE);
                }
                return;
            }
            // The saved scroll offset is reapplied only in this branch, that is when a description
            // is shown.
            if (descriptionHeading != null) {
                descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
                descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionTextView != null) {
                descriptionTextView.setText(this.trackInfoDescription);
                descriptionTextView.setVisibility(View.VISIBLE);
                final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Posted so it runs after the dialog's layout pass; scrolling before layout
                    // has no content height to scroll into.
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.scrollTo(0, Shoutcastradio_1608837046_a98fa699e8.this.trackInfoScrollY);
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

    /**
     * The request code is the pending sound type. An empty result array, as from an interrupted
     * request, counts as a denial. The pending pair is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPosition = -1;
    }

    /**
     * Only expandable playlists react. The manager's saved status decides the next step: EXPANDED
     * triggers a fresh expansion and SAVED reloads with the 24-hour limit; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpansion();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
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
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The fetch item is stored only while a fetch is under way. The dialog's scroll offset is read
     * from the live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable(INSTANCE_GETTING_TRACK_INFO, this.trackInfoItem);
        }
        outState.putString(INSTANCE_LAST_BAD_7_HTML, this.lastFailedSource);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACKINFO_SCROLLY_PREF, this.trackInfoScrollY);
            }
        }
        outState.putString(TRACKINFO_TITLE_PREF, this.trackInfoTitle);
        outState.putString(TRACKINFO_ALBUM_PREF, this.trackInfoAlbum);
        outState.putString(TRACKINFO_ARTIST_PREF, this.trackInfoArtist);
        outState.putString(TRACKINFO_YEAR_PREF, this.trackInfoYear);
        outState.putString(TRACKINFO_SHOUTCAST_PREF, this.trackInfoShoutcast);
        outState.putString(TRACKINFO_DESCRIPTION_PREF, this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean(INSTANCE_NEED_REFRESH, this.refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with its START action, then the cache service, then registers the
     * three local receivers. Each receiver is created only when its field is null, matching
     * onStop, which unregisters and nulls them.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.streamType = PodcastPreferences.getPlayerType(this);
        // serviceBound changes only in the callback, so bindRequested stops a second bind while
        // the first connection is still on its way.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(playIntent, this.audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!this.cacheBound) {
            // bindService's return value becomes cacheBound, so a failed bind is retried on the
            // next onStart.
            this.cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Brings the controls up to date at once; until the service connects this is a no-op, and
        // onServiceConnected repeats it.
        updatePlaybackUi();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding it, cancels the cache
     * sync, unbinds both services and unregisters the receivers. It also halts the blink and
     * progress loops and drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // A pending bind is unbound too. bindRequested is reset together with serviceBound.
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        stopBlinking();
        // Only the label's queue is cleared here.
        if (this.timeCurrentView != null) {
            this.timeCurrentView.removeCallbacks(this.progressUpdater);
        }
        // Dropping these references makes the next use look the views up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears progressPending.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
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
     * Receives the PlaylistManager results and installs each new playlist in the activity, the
     * service and the adapter.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it asks whether the service had no
                // playlist or was running the previous one.
                boolean startPlaying = Shoutcastradio_1608837046_a98fa699e8.this.audioService != null && (Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPlaylist() == null || Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPlaylist().matches(Shoutcastradio_1608837046_a98fa699e8.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the replacement, so the previous playlist's shuffle mode carries
                // over; the repeat mode is always reset to OFF.
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837046_a98fa699e8.this.getPlaylistMode();
                Playlist savedPlaylist = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist = savedPlaylist;
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist.shuffleMode = shuffleMode;
                    // The order matters. The service gets the list first, keeping its current
                    // track, then the adapter refreshes, which may start autoplay, and the loaded
                    // list is saved back.
                    Shoutcastradio_1608837046_a98fa699e8.this.setPlaylistInService(Shoutcastradio_1608837046_a98fa699e8.this.playlist);
                    Shoutcastradio_1608837046_a98fa699e8.this.refreshPlaylistAdapter();
                    Shoutcastradio_1608837046_a98fa699e8.this.savePlaylist();
                    // When the service had no playlist or was on the previous one, it is pointed
                    // directly at the new instance.
                    if (startPlaying) {
                        Shoutcastradio_1608837046_a98fa699e8.this.audioService.setPlaylist(Shoutcastradio_1608837046_a98fa699e8.this.playlist);
                        Shoutcastradio_1608837046_a98fa699e8.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608837046_a98fa699e8.this.updatePlaybackUi();
                    if (Shoutcastradio_1608837046_a98fa699e8.this.audioService != null && Shoutcastradio_1608837046_a98fa699e8.this.isPlaybackActive() && Shoutcastradio_1608837046_a98fa699e8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1608837046_a98fa699e8.this.startBlinking();
                    }
                }
                return;
            }
            // No usable saved copy, so the playlist is rebuilt from the resources.
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Shoutcastradio_1608837046_a98fa699e8.this.startPlaylistExpansion();
                return;
            }
            // Same install as PLAYLIST_LOADED but without saving, since the expand request asked
            // the service to save. The refresh animation ends whether or not a playlist arrived.
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startPlaying = Shoutcastradio_1608837046_a98fa699e8.this.audioService != null && (Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPlaylist() == null || Shoutcastradio_1608837046_a98fa699e8.this.audioService.getPlaylist().matches(Shoutcastradio_1608837046_a98fa699e8.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837046_a98fa699e8.this.getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1608837046_a98fa699e8_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist = expandedPlaylist;
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608837046_a98fa699e8.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608837046_a98fa699e8.this.setPlaylistInService(Shoutcastradio_1608837046_a98fa699e8.this.playlist);
                    Shoutcastradio_1608837046_a98fa699e8.this.refreshPlaylistAdapter();
                    if (startPlaying) {
                        Shoutcastradio_1608837046_a98fa699e8.this.audioService.setPlaylist(Shoutcastradio_1608837046_a98fa699e8.this.playlist);
                        Shoutcastradio_1608837046_a98fa699e8.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1608837046_a98fa699e8.this.stopRefreshAnimation();
                return;
            }
            // Only the ERROR broadcast gets in here; of its statuses, only ERROR_EXPANDING stops
            // the refresh animation.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837046_a98fa699e8.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1608837046_a98fa699e8.this.stopRefreshAnimation();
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
     * Mirrors AudioService broadcasts in the controls and rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist are ignored, so a different screen's playback does
            // not change these controls.
            if (!Shoutcastradio_1608837046_a98fa699e8.this.isPlaybackActive()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(status)) {
                    // Preparing shows the pause button and the service's title and zeroes the
                    // progress before the audio starts.
                    case Preparing:
                        if (Shoutcastradio_1608837046_a98fa699e8.this.audioService != null) {
                            Shoutcastradio_1608837046_a98fa699e8.this.setTrackTitle(Shoutcastradio_1608837046_a98fa699e8.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1608837046_a98fa699e8.this.setPlayPauseVisible(true);
                        Shoutcastradio_1608837046_a98fa699e8.this.stopBlinking();
                        if (Shoutcastradio_1608837046_a98fa699e8.this.seekBar != null) {
                            Shoutcastradio_1608837046_a98fa699e8.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608837046_a98fa699e8.this.setTimeText("0:00");
                        break;
                    // Stopped resets progress, shows play and blanks the title unless it already
                    // reads no_track.
                    case Stopped:
                        Shoutcastradio_1608837046_a98fa699e8.this.resetProgress();
                        Shoutcastradio_1608837046_a98fa699e8.this.setPlayPauseVisible(false);
                        Shoutcastradio_1608837046_a98fa699e8.this.stopBlinking();
                        if (Shoutcastradio_1608837046_a98fa699e8.this.statusText != null && !Shoutcastradio_1608837046_a98fa699e8.this.statusText.equals(Shoutcastradio_1608837046_a98fa699e8.this.getString(R.string.no_track))) {
                            Shoutcastradio_1608837046_a98fa699e8.this.setTrackTitle("");
                        }
                        break;
                    // Playing goes through updatePlaybackUi, which restarts the one-second
                    // progress loop.
                    case Playing:
                        Shoutcastradio_1608837046_a98fa699e8.this.updatePlaybackUi();
                        Shoutcastradio_1608837046_a98fa699e8.this.setPlayPauseVisible(true);
                        Shoutcastradio_1608837046_a98fa699e8.this.stopBlinking();
                        break;
                    // Paused shows play and starts the blinking time label.
                    case Paused:
                        Shoutcastradio_1608837046_a98fa699e8.this.setPlayPauseVisible(false);
                        Shoutcastradio_1608837046_a98fa699e8.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, so the per-row state follows the player.
                RecyclerView.Adapter adapter = Shoutcastradio_1608837046_a98fa699e8.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The seek position goes to the bar when one exists and always to the time label.
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1608837046_a98fa699e8.this.seekBar != null) {
                    int progress = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608837046_a98fa699e8.this.seekBar.setProgress(progress);
                    Shoutcastradio_1608837046_a98fa699e8.this.setTimeText(TimeFormatter.format(progress));
                    return;
                }
                int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                Shoutcastradio_1608837046_a98fa699e8.this.setTimeText(TimeFormatter.format(seekPosition));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String msg = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While stopped, a title that is not no_track is
                // blanked instead.
                if (msg == null || msg.length() == 0) {
                    msg = Shoutcastradio_1608837046_a98fa699e8.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1608837046_a98fa699e8.this.audioService != null && Shoutcastradio_1608837046_a98fa699e8.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608837046_a98fa699e8.this.statusText != null && !Shoutcastradio_1608837046_a98fa699e8.this.statusText.equals(Shoutcastradio_1608837046_a98fa699e8.this.getString(R.string.no_track))) {
                    msg = "";
                }
                Shoutcastradio_1608837046_a98fa699e8.this.setTrackTitle(msg);
                return;
            }
            // Only the ERROR broadcast reaches this branch; its message, when present, replaces
            // the title.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1608837046_a98fa699e8.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings cache entries in line with the files on disk and the player's state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute. The task reads the playlist and both services through
         * it, including on the background thread.
         */
        Shoutcastradio_1608837046_a98fa699e8 activity;

        /**
         * Walks the playlist once. Downloaded entries are reconciled with the cache preferences
         * and the files on disk, and the active track's entry is given the player's state. Returns
         * whether any entry changed, so onPostExecute can skip a needless redraw.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            Playlist currentPlaylist = this.activity.playlist;
            AudioService currentService = this.activity.audioService;
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                boolean keepFiles = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (currentService != null) {
                    boolean playlistsMatched = currentPlaylist.matches(currentService.getPlaylist());
                    // When the lists differ, currentTrack is AudioItem.empty(), and the
                    // playing-state block below is skipped because playlistsMatched is false.
                    AudioItem currentTrack = playlistsMatched ? currentService.getCurrentItem() : AudioItem.empty();
                    int trackCount = currentPlaylist.size();
                    // isCancelled is checked on each pass, so syncCache or onStop can stop a long
                    // list early.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String trackUri = track.uri;
                            boolean matchesActive = track.isSameAs(currentTrack);
                            if (this.activity.audioCacheService.isDownloaded(trackUri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUri);
                                // For a flagged entry, setItemFlag(false) runs when keeping files
                                // is off or the file is gone from disk.
                                if (cacheItem.pinned) {
                                    if (!(keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemFlag(trackUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unflagged DOWNLOADED entry is flagged when the file is
                                    // kept and present; otherwise its state drops to NONE.
                                    if (keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(trackUri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // With auto-download on, a QUEUED downloadable, non-live track is
                                // downloaded now.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        this.activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playlistsMatched || !matchesActive)) {
                                    // A row still marked PLAYING or STREAMING that is not the
                                    // active track of the matching playlist is set to STOPPED.
                                    this.activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The active track takes STREAMING or PLAYING from the service while
                            // it plays, or PAUSED while paused; other states leave the entry as it
                            // is.
                            if (playlistsMatched && matchesActive) {
                                if (currentService.isPlaying()) {
                                    if (currentService.isStreaming()) {
                                        this.activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (currentService.isPaused()) {
                                    this.activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no service bound, only the flag-and-file reconcile runs; no playback
                    // states are written.
                    int trackCount = currentPlaylist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String trackUri = track.uri;
                            if (this.activity.audioCacheService.isDownloaded(trackUri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUri);
                                if (cacheItem.pinned) {
                                    if (keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemFlag(trackUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(trackUri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The raw AsyncTask hands the Boolean back as Object. This runs on the main thread and
            // redraws only when the pass was not cancelled and something changed.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
