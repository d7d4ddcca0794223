/*
 * Drives a radio playlist screen. It builds or loads a playlist from resource arrays, shows it in
 * a RecyclerView, and passes play, pause, stop, skip and per-track actions to a bound AudioService
 * by starting it with action intents. A second bound service, AudioCacheService, keeps track of
 * downloaded copies, and CacheSyncTask matches each row's cache state to the files on disk and to
 * the player's state. A separate playlist manager service loads, saves and expands the playlist
 * and answers with local broadcasts. Binding and receiver registration happen in onStart through
 * doBinds and are undone in onStop, so any code that uses a service must handle a null reference.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * The class is its own listener for three kinds of input: clicks on the control buttons, row
 * clicks from PlaylistAdapter, and each row's context menu.
 */
public class Shoutcastradio_1608835509_e28e68e6b1 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static boolean defaultEnabled = true;
    /**
     * Held in a static field, so every instance shares it. checkAccess asks it whether this screen
     * may be shown, passing the key "none".
     */
    private static AndromoActivity.AccessChecker adPolicy = new AndromoActivity.AccessChecker();

    /**
     * Every load, save and expand request to the playlist manager uses this name, and so does the
     * reload intent built for download-and-play. All of them therefore address the same stored
     * playlist.
     */
    private final static String PLAYLIST_FILENAME = "Shoutcastradio_1608835509_e28e68e6b1_playlist.json";

    /**
     * These keys live in the activity's own getPreferences store and are written by saveListState.
     * In the code here, only KEY_LIST_INDEX is read back, in restoreListScroll.
     */
    private final static String KEY_CURRENT_TRACK = "currentTrack";
    private final static String KEY_LIST_INDEX = "listIndex";
    private final static String KEY_PLAYER_STATE = "playerState";

    // Request code for the write-settings screen
    private final static int REQUEST_CODE_WRITE_SETTINGS = 50;

    // Context menu groups, also used as permission request codes
    private final static int PLAYLIST_MODE_RINGTONE = 1;
    /**
     * The ringtone, notification and alarm values also pass through requestRingtonePermission as
     * permission request codes and come back in onRequestPermissionsResult. They must stay
     * distinct from the other context-menu groups, which are 6 and 11 to 19.
     */
    private final static int PLAYLIST_MODE_NOTIFICATION = 2;
    private final static int PLAYLIST_MODE_ALARM = 3;
    private final static int PLAYLIST_MODE_SHARE = 4;

    /*
     * Dialog IDs
     */
    private final static int D_TRACK_INFO = 2;
    /**
     * D_GETTING_TRACK_INFO is the progress dialog shown while a lookup runs, and D_TRACK_INFO
     * shows the result. Both are managed dialogs: onCreateDialog builds each one once, and
     * onPrepareDialog refreshes it on every showDialog call.
     */
    private final static int D_GETTING_TRACK_INFO = 3;

    /**
     * Holds the last background color that applyColors gave the controls bar. An input of -1
     * leaves it unchanged.
     */
    private int controlsBackground;
    /**
     * Copy of the text last passed to setTrackTitle. It is kept even when no title view exists, so
     * it can be saved as "StatusText" and compared with the no-track string when playback stops.
     */
    private String trackTitleText;
    /**
     * Set when the audio connection completes and cleared in onDestroy. Code that uses it either
     * checks for null or sits behind isPlayingThisPlaylist, which makes that check itself.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Becomes true as soon as bindService returns true, before the connection arrives. onStop uses
     * it to decide whether to unbind.
     */
    private boolean cacheServiceBound;
    /**
     * Set on every cache connection. A disconnect clears only the bound flag, not this reference.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only one sync runs at a time: syncCache cancels the previous task before starting a new one,
     * and onStop cancels it as well.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog. It is inflated in onCreateDialog, filled in
     * onPrepareDialog, and its scroll offset is saved with the instance state while the dialog is
     * showing.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's text. It is reset to 0 for each new lookup and
     * restored after recreation.
     */
    int trackInfoScrollY;
    /**
     * These strings hold the info dialog's content between the lookup and the display, and across
     * recreation. A null or empty value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is saved in the instance state, so a recreated
     * activity that shows the progress dialog again restarts the lookup for it.
     */
    AudioItem pendingTrack;
    /**
     * The running lookup. It is kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Stream URL whose status lookup last failed with code -1 or -3. A later info request for the
     * same URL skips the lookup and shows empty stream info. The field is volatile so a write made
     * from a task callback is visible to other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need the manager. It turns
     * on the load, save and refresh path instead of building the list in place, and it controls
     * the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to start the first track once both the playlist and the service are available. It is
     * cleared once acted on.
     */
    private boolean autoPlayPending;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, whose action view is expanded to show progress. It is null before the
     * menu exists and when the menu has no refresh item.
     */
    private MenuItem miniRefreshAction;
    /**
     * Set when a spinner was requested before the options menu existed. onCreateOptionsMenu then
     * starts the spinner.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item. It follows playlistExpandable and
     * survives recreation.
     */
    private boolean refreshPending;
    /**
     * True while the info dialog should be visible. Its OK and cancel handlers clear it.
     * onPrepareDialog only fills the dialog while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The activity's playlist. It can be replaced by the service's own object when both describe
     * the same list, so changes to modes or the current index then affect the service too.
     */
    private Playlist playlist;
    private CacheSession trackInfoLoaderRef;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Stays at -1 until onCreate stores the value of ThemeHelper.getThemeId here. That stored
     * value is later passed to ThemeHelper.getAppName to build the fallback share text.
     */
    int accentColor = -1;
    /**
     * A value of -1 means no sound request is pending. This pair keeps the requested action and
     * track index while the permission and settings screens run asynchronously.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Initial value, kept when applyThemeColors receives -1 and the toolbar theme attribute cannot
     * be resolved.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * bindRequested is set as soon as bindService is called, while serviceBound is set only once
     * the connection arrives. doBinds skips binding while either one is set, and onStop unbinds
     * when either one is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags control the ringtone, notification, alarm and share entries in the track context
     * menu, and the handlers for those entries. Only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides whether the options menu shows the share item as a pinned action or removes it.
     */
    private boolean shareMenuVisible = true;
    /**
     * Visibility that the blink runnable applies on its next tick. It flips after every tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created when the activity is constructed, so runnables posted to it run on the main thread.
     * showTrackInfo uses it to update dialogs and fields from lookup callbacks.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, or -1 when absent. It
     * is used by setupList or by the service connection, whichever first has both a playlist and a
     * service, and is then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService. On connect it matches the activity's playlist with the
     * service's, refreshes the controls, and handles any pending auto-play request.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Display current player state
            updatePlaybackUi();

            // When the service is paused on this same playlist, restart the blinking elapsed time,
            // just as a Paused broadcast would.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.start();
                }
            }

            // There are three outcomes. If the service has no list, it takes ours. If it holds a
            // matching list, we take its object and give it to the adapter. If it holds a
            // different list, that list is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Service has no playlist yet, so give it ours
                    audioService.setPlaylist(playlist);
                    // These are the same two settings that playTrack applies before asking the
                    // service to play.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(servicePlaylist)) {
                    // Service is playing this playlist, so use its copy
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // Update the adapter to use the service's playlist
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Start a track that was requested before the service was connected
                if (autoPlayTrack >= 0) {
                    // Auto-play starts only when the service is stopped, or is paused on a
                    // different list. A list that is playing, or paused on this same list, is left
                    // alone. Example: launched with AutoPlayTrack 2 while the service is paused on
                    // this list, nothing starts and the index is still discarded.
                    boolean sameList = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else {
                    // With no specific track requested, a pending request plays track 0. No
                    // stopped-or-paused test is made here.
                    if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy, so
            // checks such as isPlayingThisPlaylist can still use it.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. Each connect runs the cache sync again, because row states
     * depend on the service's data.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            // Points the service at the shared cache file name, then passes this screen's own
            // cache file name to mergeAndDeleteCache. The rows are synced afterwards.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835509_e28e68e6b1_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag and trackInfoLoaderRef are cleared here. audioCacheService keeps
            // its reference.
            cacheServiceBound = false;
            trackInfoLoaderRef = null;
        }
    };

    // Blinks the elapsed time while playback is paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick toggles the view between visible and invisible. Callers that stop the
            // timer also set the view to VISIBLE, so the elapsed time is not left hidden.
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reads the position from the service and updates the seek bar and time text. It reposts
     * itself after 1000 ms only while the service reports that it is playing, so a pause or stop
     * ends the loop without any explicit removal.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // getPosition returns -1 when no position is known, and the time then shows as
                    // 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Brings the controls in line with the service, but only when the service holds this playlist.
     * The title is fetched only when trackTitleView is null, which playTrack and onStop arrange,
     * so starting a new track or returning to the screen refreshes the title.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Removing before posting stops a second updater loop from stacking when
                        // this method runs again while one is queued.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Attaches or refreshes the adapter for the current playlist, restores the saved scroll
     * position and starts a cache sync. If the service is already bound, it then handles a pending
     * auto-play request with the same stopped-or-paused-elsewhere rule as the service connection.
     * Otherwise the request waits for onServiceConnected.
     */
    private void setupList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once. Later calls only give it the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1608835509_e28e68e6b1));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        syncCache();

        // A pending auto-play is only handled once both the playlist and the service object exist.
        // Without the service, autoPlayPending and autoPlayTrack stay set for the connection
        // callback.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean serviceAndActivityAreSameList = playlist.matches(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !serviceAndActivityAreSameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean serviceAndActivityAreSameList = playlist.matches(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !serviceAndActivityAreSameList)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        // An AsyncTask instance can only be executed once, so a new task is created every time.
        // Cancelling the old one ends its loop at the next isCancelled check and stops its
        // onPostExecute from refreshing the rows.
        cacheSyncTask = new CacheSyncTask();
        // The task reads playlist, audioService and audioCacheService through this reference on
        // its worker thread.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * The playlist is passed to the manager through its static setCurrentPlaylist slot rather than
     * in the intent, and the slot is filled before the SAVE action starts. The result comes back
     * as a PLAYLIST_SAVED or ERROR broadcast.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.class);
        saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds share text for an item: the title, then whichever of album, artist and year are
     * present, inside parentheses and joined by ", ", then the URL for remote items. Example:
     * title "Song", album "A", no artist or year, remote uri "u" gives "Song (A) u", wrapped by
     * R.string.listening_to. With no title the URL is used alone. With neither, or a null item,
     * the result is "", so callers can use their own fallback.
     */
    private String formatNowPlaying(AudioItem item) {
        StringBuilder sb = new StringBuilder();
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                // Title, followed by album, artist and year when known
                sb.append(item.title);
                String album  = item.album;
                String artist = item.artist;
                String year   = item.year;
                boolean has_album =  (album != null && album.length() > 0);
                boolean has_artist = (artist != null && artist.length() > 0);
                boolean has_year =   (year != null && year.length() > 0);
                if (has_album || has_artist || has_year) {
                    sb.append(" (");
                    if (has_album) {
                        sb.append(album);
                        if (has_artist) {
                            sb.append(", ").append(artist);
                            if (has_year) {
                                sb.append(", ").append(year);
                            }
                        } else if (has_year) {
                            sb.append(", ").append(year);
                        }
                    } else if (has_artist) {
                        sb.append(artist);
                        if (has_year) {
                            sb.append(", ").append(year);
                        }
                    } else if (has_year) {
                        sb.append(year);
                    }
                    sb.append(")");
                }
                if (item.isRemote()) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(item.uri);
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                // No title, so use the url
                sb.append(item.uri);
            }
        }
        String fmt = sb.length() > 0 ? getString(R.string.listening_to, sb.toString()) : "";
        return fmt;
    }

    /**
     * Asks the manager to read the saved playlist file, passing maxAge in milliseconds. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one starts a full
     * expansion. Callers pass 86400000 (one day) or 0.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.class);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Last step of a lookup, called from a task callback or directly. It posts to the main thread,
     * closes the progress dialog, fills the trackInfo fields and opens the info dialog. The task
     * and pendingTrack are cleared first, so a recreation after this point does not restart the
     * lookup.
     */
    private void showTrackInfo(final AudioItem track, final ShoutcastInfo info, final TrackInfo tags) {
        trackInfoTask = null;
        pendingTrack  = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(D_GETTING_TRACK_INFO);
                    // Compared with == against ShoutcastInfo.empty(), the value that callers here
                    // pass for file tracks and failed stream lookups.
                    if (info == null || info == ShoutcastInfo.empty()) {
                        // No stream metadata: show just local info
                        trackInfoTitle      = track.title;
                        trackInfoShoutcast = "";
                    } else {
                        String eol = System.getProperty("line.separator");
                        String trackInfo = info.getSongTitle();
                        // When the stream reports a current song title, it follows the track title
                        // after a blank line made of two line separators.
                        if (trackInfo.length() > 0) {
                            trackInfoTitle = track.title + eol + eol + info.getSongTitle();
                        } else {
                            trackInfoTitle = track.title;
                        }
                        String onlineOfflineText;
                        // A status of 0 reads as offline and any other value as online. The five
                        // stream lines are joined with the platform line separator.
                        if (info.status != 0) {
                            onlineOfflineText = getString(R.string.metadata_status_online);
                        } else {
                            onlineOfflineText = getString(R.string.metadata_status_offline);
                        }
                        trackInfoShoutcast = onlineOfflineText + eol +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eol +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + eol +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + eol +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    // Artist, album and year come from the file tags, and are blanked without them
                    // (streams, or a null info), which hides their rows.
                    trackInfoArtist  = tags != null ? tags.artist : "";
                    trackInfoAlbum   = tags != null ? tags.album : "";
                    trackInfoYear    = tags != null ? tags.year : "";
                    trackInfoDescription = track.description;
                    // Each new result starts the description scrolled to the top.
                    trackInfoScrollY     = 0;
                    // Show the track info dialog
                    showingTrackInfo = true;
                    showDialog(D_TRACK_INFO);
                    isNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlist objects, which may be the
     * same object. The mode name is stored under "PLAYLIST_MODE" with commit, which writes
     * synchronously. A null or empty msg skips the toast, as the options-menu handlers do.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Works like setShuffleMode, except that the service is told through its setRepeatMode call
     * and the name is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument. Back or an
     * outside touch reaches cancelListener instead, so both paths must clear any stored request.
     */
    private void showChoiceDialog(String msg, DialogInterface.OnClickListener listener,
                                  DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this playlist.
     * In every other case play is shown. The buttons are looked up on first use.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isCurrentPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when there is no cache service or no file name. Otherwise it asks the service
     * for the full path and checks that the file exists.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null URL that differs from the one recorded in lastBadHtml. The info flow
     * uses it to skip stream lookups that have already failed.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Second step of setting a sound, after write-settings access. It stores the request, then
     * either asks for WRITE_EXTERNAL_STORAGE and returns, showing a rationale dialog first when
     * the platform advises one, or, if the permission is already held, sets the sound at once. The
     * sound type doubles as the request code, so onRequestPermissionsResult can map the answer
     * back to the right sound.
     */
    private void requestRingtonePermission(int type, int trackIndex) {
        permissionRequestCode = type;
        permissionTrackIndex  = trackIndex;

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // Show a rationale if needed, otherwise request the permission directly
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // User clicked "OK"
                                ActivityCompat.requestPermissions(Shoutcastradio_1608835509_e28e68e6b1.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // User declined
                                permissionRequestCode = -1;
                                permissionTrackIndex  = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // User cancelled the dialog
                        permissionRequestCode = -1;
                        permissionTrackIndex  = -1;
                    }
                };
                showChoiceDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
            return;
        }
        // PLAYLIST_MODE_SHARE and any other value reach the default branch and only clear the
        // stored request.
        switch (type) {
            case PLAYLIST_MODE_RINGTONE:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case PLAYLIST_MODE_NOTIFICATION:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PLAYLIST_MODE_ALARM:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Reset these values; we're done with them.
        permissionRequestCode = -1;
        permissionTrackIndex  = -1;
    }

    /**
     * Gives a freshly loaded or expanded list to the service while keeping its place. Callers have
     * already stored the new list in playlist, so the isEqualTo test compares the service's list
     * with it. When the service holds a different list that does not match the new one, the method
     * returns and the service keeps its own list. With no service list, the new list is handed
     * over directly.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Carries the playing position across. If the service list's index still
                    // points at the service's current item, that index is used. Otherwise the item
                    // is looked up in the new list, first as an item and then by URL. Example: the
                    // current item is found at 2, so the new list's index becomes 2. If it is not
                    // found the index stays -1 and none is set.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Look up the playing item in the new playlist, first by item, then by url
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes on the service's playback state before it replaces the
                // service's list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Reuses one Toast, so a quick series of messages replace each other instead of queueing. Null
     * or empty text is ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Sets the colors of the play, pause and stop icons and of the title and time text. An input
     * of -1 takes the primary color from the toolbar theme attribute. secondaryColor is derived as
     * the accent for that primary, but only the primary color is applied to views here.
     */
    private void applyThemeColors(int inputColor) {
        // If the theme attribute does not resolve, the resource id is 0 and primaryColor keeps its
        // previous value.
        if (inputColor == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                inputColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                primaryColor = inputColor;
            }
        } else {
            primaryColor = inputColor;
        }
        // secondaryColor falls back to the primary color when no accent can be derived.
        secondaryColor = primaryColor;
        int highlightResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (highlightResId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, highlightResId), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * First step of setting a sound when the app may not change system settings. It stores the
     * request, explains why access is needed, and on OK opens the platform's write-settings screen
     * for this package. onActivityResult picks up the stored request when that screen returns.
     */
    private void requestWriteSettingsPermission(int type, int track) {
        // WRITE_SETTINGS can only be granted from the system settings screen
        permissionRequestCode = type;
        permissionTrackIndex  = track;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // User clicked "OK"; bring up the Write Settings screen
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // User declined
                        permissionRequestCode = -1;
                        permissionTrackIndex  = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // User cancelled the dialog
                permissionRequestCode = -1;
                permissionTrackIndex  = -1;
            }
        };
        showChoiceDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Looks up the elapsed-time view on first use, and does nothing when the layout has no such
     * view.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Moves the playlist cursor. Then, only if the adapter has an item at that index and the
     * service object exists, it gives the service the playlist and starts it with the play action
     * and TRACK_INDEX. It needs the recyclerView set up in onCreate. When not yet connected, it
     * binds with the same play intent, so the controls update once the connection arrives.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            // Give the AudioService the playlist, then start playing the track
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi fetch the new track's
            // now-playing text.
            trackTitleView = null;
            if (serviceBound) {
                updatePlaybackUi();
            } else {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index gives an item,
     * the item is not a live stream, and, for ringtones, the device has a phone radio. Each
     * failure shows a long toast. On success SetRingtoneService gets the item, the playlist folder
     * and the sound type, and reports back with RINGTONE_SET or ERROR broadcasts.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem.type.isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Only ringtones need telephony. Notification and alarm sounds skip this check.
        if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    private void setTrackTitle(String text) {
        trackTitleText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
     * other value. The callers here pass only those three.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return getString(resId);
    }

    /**
     * Always returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Starts a full rebuild. The manager receives, through its static slot, a playlist built from
     * an expander with no tracks added but with name, modes and owner class set. It also receives
     * the four resource array ids and the shared file name, with a request to save after
     * expanding. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835509_e28e68e6b1/radio_playlist_78";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835509_e28e68e6b1_track_files);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835509_e28e68e6b1_track_titles);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835509_e28e68e6b1_track_descriptions);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835509_e28e68e6b1_track_types);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshSpinner();
    }

    /**
     * Named private preferences used for the shuffle and repeat settings. They are separate from
     * the activity's own getPreferences store, which holds the list state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Runs on every onStart. It binds the audio service unless already bound or pending, binds the
     * cache service unless bound, and registers any of the three local receivers that is still
     * null. onStop undoes each step and nulls the receivers, so the next start registers fresh
     * ones.
     */
    private void doBinds() {
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            // The start action and the PLAYER_TYPE extra travel on the bind intent. Binding with
            // BIND_AUTO_CREATE creates the service for as long as the binding lasts, without
            // starting it as a started service.
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Local broadcasts only reach receivers in this process. The five audio-service actions go
        // to one receiver, which takes no action on TRACK_CHANGED.
        if (audioServiceReceiver == null) {
            IntentFilter    intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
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
        if (ringtoneReceiver == null) {
            IntentFilter    intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        // Register playlist Broadcast receiver
        if (playlistReceiver == null) {
            IntentFilter    intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Prefers the activity playlist's mode, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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
     * Scrolls to the row index stored by saveListState, or to 0 when none was stored.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollIndex = prefs.getInt(KEY_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, or 0 when no row is fully visible, together with the
     * playlist's playback state name and current index. It runs in onPause and before a refresh,
     * so a rebuilt list can return to the same row.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                // Nothing is fully visible
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt(KEY_LIST_INDEX, index);
                    if (playlist != null) {
                        ed.putString(KEY_PLAYER_STATE, playlist.playbackState.name());
                        ed.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * True only when both objects exist and the service's list matches the activity's. Despite the
     * name, it does not check that anything is playing.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isRightList = false;
        if (audioService != null && playlist != null) {
            isRightList = playlist.matches(audioService.getPlaylist());
        }
        return isRightList;
    }

    /**
     * Before Build.VERSION_CODES.M the permission is granted at install time, so this returns
     * true. From M onward it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
        }
        return hasPermission;
    }

    /**
     * A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view if the menu exists. Otherwise it records the request
     * so onCreateOptionsMenu can start the spinner.
     */
    private void startRefreshSpinner() {
        boolean waitForMenu;
        if (miniRefreshAction != null) {
            MenuItemCompat.expandActionView(miniRefreshAction);
            waitForMenu = false;
        } else {
            // Start it once the options menu has been created
            waitForMenu = true;
        }
        progressWhenReady = waitForMenu;
    }

    /**
     * Collapses the action view when it exists, and always drops any deferred start.
     */
    private void stopRefreshSpinner() {
        if (miniRefreshAction != null) {
            MenuItemCompat.collapseActionView(miniRefreshAction);
        }
        progressWhenReady = false;
    }

    /**
     * Ignores negative indexes, which include RecyclerView.NO_POSITION (-1). Any other index plays
     * that row's track through playTrack.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
    }

    /**
     * A backgroundColor of -1 leaves the controls bar as it is. The foreground color goes to
     * applyThemeColors, where -1 means the color is taken from the toolbar theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsBackground = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackground);
            }
        }
        applyThemeColors(foregroundColor);
    }

    /**
     * Puts the action in the group id and the track index in the item id, and
     * onContextItemSelected reads both back. The info entry needs an item. The sound entries need
     * their allow flags, and the ringtone entry also needs a phone radio.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Group 6 shows the track info
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(PLAYLIST_MODE_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(PLAYLIST_MODE_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(PLAYLIST_MODE_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(PLAYLIST_MODE_SHARE, index, 0, R.string.audio_context_menu_share);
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
        return getString(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
    }

    /**
     * Delegates to the shared access checker with the key "none".
     */
    @Override
    protected final boolean checkAccess() {
        return adPolicy.isAllowed(this, "none");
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
     * Continues a sound request after the write-settings screen. If access is now granted and a
     * request is still stored, it moves on to the storage permission step. Otherwise the stored
     * request is dropped. Every request code, this one included, is then passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            // Returned from the Settings app, so recheck whether permission has been granted.
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    requestRingtonePermission(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex  = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes clicks on the control bar. Play, pause and stop become service intents. Previous and
     * next go to the service when it holds this list, and otherwise only move the local cursor and
     * redraw the rows. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS. Service
     * paths do nothing while the service is not connected.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The play button always gives the service this activity's playlist, even if
                    // the service was playing another list. The index sent is the list's current
                    // one, or 0 when there is no list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent   pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());

                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent   stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());

                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next reach the service only when it holds this list. Otherwise only
                // the local cursor moves, and the rows are redrawn to show it.
                if (isPlayingThisPlaylist()) {
                    // Launch a startservice intent to the AudioService
                    Intent        prevIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());

                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    // Launch a startservice intent to the AudioService
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Check shuffle mode
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // A missing playlist counts as OFF, so the first tap then asks for ONE_TRACK.
                Playlist.RepeatMode repeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeat) {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads the group id as the action and the item id as the track index. An item id of -1, and
     * any unknown group, go to the superclass. Every handled group returns true, even when a guard
     * skipped the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int index = itemId;
        switch (item.getGroupId()) {
            // Stores the track and opens the progress dialog. onPrepareDialog then starts the
            // actual lookup for pendingTrack.
            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        this.pendingTrack = audioItem;
                        showDialog(D_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Each sound option first needs write-settings access. Without it, the settings screen
            // is requested and the flow resumes in onActivityResult. Otherwise the storage
            // permission step follows directly.
            case PLAYLIST_MODE_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PLAYLIST_MODE_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(PLAYLIST_MODE_RINGTONE, index);
                    }
                }
                break;
            case PLAYLIST_MODE_NOTIFICATION:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PLAYLIST_MODE_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(PLAYLIST_MODE_NOTIFICATION, index);
                    }
                }
                break;
            case PLAYLIST_MODE_ALARM:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PLAYLIST_MODE_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(PLAYLIST_MODE_ALARM, index);
                    }
                }
                break;
            case PLAYLIST_MODE_SHARE:
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String previousText = formatNowPlaying(audioItem);
                            // An item with neither title nor URL gives an empty string, so the
                            // share text falls back to "listening to" plus the app name.
                            if (previousText.length() == 0) {
                                previousText = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, accentColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, previousText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Downloads the track and then plays it. The play intent carries the track, the
            // playlist id, the manager prefix, an optional title and a PendingIntent that reloads
            // the saved playlist. It is wrapped in a PendingIntent and given to the cache service
            // as its auto-play intent. Live streams and items that cannot be downloaded are
            // skipped.
            case 11:
                // Download the track and play it when done
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Separate request codes from RequestCodes.next() keep each PendingIntent
                        // distinct. With flags of 0, an existing PendingIntent whose intent
                        // matches, extras aside, would otherwise be reused with its old extras.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.getPrefix());
                        // The title extra is added only when non-empty, so the receiver sees it as
                        // absent rather than blank.
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode,
                                playIntent, 0);
                        if (autoPlayIntent != null) {
                            // A bound cache service takes the request directly. Otherwise the
                            // service is started with an equivalent DOWNLOAD intent carrying the
                            // same URL and auto-play intent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Downloads without auto-play, by a direct call when bound or by a DOWNLOAD intent
            // with AUTOPLAY false when not.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound service. Without it, the request has no effect.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the row's track.
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
                break;
            // Pause, and stop in group 17, are sent only when the row is the current track of the
            // list the service holds. Other rows are ignored.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean serviceAndActivityAreSameList = playlist.matches(audioService.getPlaylist());
                    boolean trackIsPlaying = serviceAndActivityAreSameList && playlist.isCurrentIndex(index);
                    if (trackIsPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean serviceAndActivityAreSameList = playlist.matches(audioService.getPlaylist());
                    boolean trackIsPlaying = serviceAndActivityAreSameList && playlist.isCurrentIndex(index);
                    if (trackIsPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Resets a row's progress. If the row is the service's current track, the service's
            // position is reset too. In either case the cache progress goes to 0 when the cache
            // service is bound, and the rows are redrawn if anything changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean modified = false;
                    boolean serviceAndActivityAreSameList = playlist.matches(audioService.getPlaylist());
                    boolean trackIsPlaying = serviceAndActivityAreSameList && playlist.isCurrentIndex(index);
                    if (trackIsPlaying) {
                        // Stop the track before resetting its download state
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        modified = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        modified = true;
                    }
                    if (modified) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, by a direct call when bound or by a DELETE intent
            // otherwise.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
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
     * Sets up the layout and list, restores saved state, then gets a playlist. When the manager is
     * idle, an expandable playlist is loaded from file and arrives by broadcast, while a plain one
     * is built at once from the four resource arrays and shown. When the manager is busy, its
     * coming broadcast fills the list, and only the flags and spinner are restored here. Binding
     * happens later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
        // The controls are inflated from a stub, so the radio_controls layout replaces it in the
        // view tree.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated view keep the id from its own layout instead of taking the
            // stub's.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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

        // recyclerView is used here and in playTrack and the click handlers without a null check,
        // so the layout must provide R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (accentColor == -1) {
            accentColor = ThemeHelper.getThemeId(this);
        }
        boolean trackInfoPending;
        // The keys read here must match those written in onSaveInstanceState. A restored
        // pendingTrack counts as a pending info request, just like a showing dialog.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml      = savedInstanceState.getString("LastBad7Html");
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                trackInfoPending = true;
            }
            trackInfoTitle     = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum     = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist    = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear      = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY   = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitleText      = savedInstanceState.getString("StatusText");
            if (trackTitleText != null) {
                setTrackTitle(trackTitleText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending    = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so recreation does not start
        // playback again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Skipped while the manager is already loading or expanding, so a second request is not
        // sent on top of one in progress.
        if (!Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835509_e28e68e6b1_track_types, R.array.Shoutcastradio_1608835509_e28e68e6b1_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // The maximum age is one day (86400000 ms) normally, and 0 when the info dialog is
                // showing or pending after recreation.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835509_e28e68e6b1/radio_playlist_78";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this, R.array.Shoutcastradio_1608835509_e28e68e6b1_track_files,
                        R.array.Shoutcastradio_1608835509_e28e68e6b1_track_titles,
                        R.array.Shoutcastradio_1608835509_e28e68e6b1_track_descriptions,
                        R.array.Shoutcastradio_1608835509_e28e68e6b1_track_types);
                withTracks.expandMode = Playlist.ExpandMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = Playlist.RepeatMode.OFF;
                withTracks.ownerClassName = getClass().getName();
                playlist = withTracks.build();
                setupList();
            }
        } else {
            // On a fresh launch during a load or expansion the flags are recomputed. After
            // recreation they were already restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835509_e28e68e6b1_track_types, R.array.Shoutcastradio_1608835509_e28e68e6b1_track_files);
                refreshPending = playlistExpandable;
            }
            // Shows the spinner only for an expansion in progress, not for a plain load.
            if (Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to take the color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Builds the two managed dialogs once. Their content is set in onPrepareDialog on every show.
     * Closing the info dialog with OK or cancel clears showingTrackInfo. Cancelling the progress
     * dialog cancels a running lookup and discards it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog    dialog = null;
        switch (id) {
            case D_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;

            case D_GETTING_TRACK_INFO:
                ProgressDialog  progressDialog;
                progressDialog = new ProgressDialog(this);
                dialog         = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a running task is cancelled and discarded. With no task, the dialog
                        // just closes and pendingTrack is left as it was.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask     = null;
                            pendingTrack = null;
                            removeDialog(D_GETTING_TRACK_INFO);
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

    /**
     * Pins the share item to the bar or removes it. The refresh item is kept only while
     * refreshPending is set, and a spinner requested before this call starts now. The base class
     * finishes the menu with createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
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
        // The menu item must be captured before startRefreshSpinner, which expands it only when
        // miniRefreshAction is non-null.
        if (refreshPending) {
            miniRefreshAction = menu.findItem(R.id.refresh);
            // Start the spinner that was requested before the menu existed
            if (progressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            miniRefreshAction = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any lookup so its result is not delivered, and drops the service reference.
     * Unbinding has already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        this.pendingTrack = null;

        audioService     = null;

        super.onDestroy();
    }

    /**
     * Returns true for handled items. Shuffle items, and repeat items when there is no playlist,
     * report false, so the base class also handles them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int     itemId  = item.getItemId();
        boolean handled = true;

        switch (itemId) {
            case R.id.share:
                String previousText = "";
                // Prefers the service's now-playing text unless it is empty or the no-track
                // placeholder, and adds the stream URL for remote items. This holds even when the
                // service is playing a different list.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        previousText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (previousText.length() > 0) {
                            previousText = previousText + " ";
                        }
                        previousText = previousText + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    previousText = formatNowPlaying(playlist.getCurrentItem());
                }
                // Final fallback: "listening to" plus the app name, so the share text is never
                // empty.
                if (previousText.length() == 0) {
                    previousText = getString(R.string.listening_to, ThemeHelper.getAppName(this, accentColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, previousText);
                startActivity(intent);
                break;

            // Always just reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // Saves the scroll position before the list is rebuilt by expansion.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608835509_e28e68e6b1_activity_title);
                break;
            // Shuffle menu choices change the mode silently, since no message is passed.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(stopIntent);
                }
                break;

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the list position each time the screen leaves the foreground, and clears the
     * retained-instance mark.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainedInstance = false;
    }

    /**
     * For the info dialog, copies the stored strings into the view. For the progress dialog,
     * starts the lookup for pendingTrack: StreamInfoTask for live streams, AssetInfoTask for
     * assets and RemoteInfoTask for anything else, all ending in showTrackInfo. Managed dialogs
     * are shown again after recreation, so a restored pendingTrack restarts its lookup here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case D_TRACK_INFO:
                // Skipped unless the dialog should be showing, so a dismissed dialog is not
                // refilled.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView;
                    View     headingView;
                    View     lineView;

                    String title;
                    int visibility;
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A null or empty title falls back to the track_has_no_title string.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }
                    // Artist
                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section follows the same pattern: a non-empty string shows the heading,
                    // divider line and text, and an empty or null string hides all three.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        visibility = View.VISIBLE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(visibility);
                        }
                    } else {
                        visibility = View.GONE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Album
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        visibility = View.VISIBLE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(visibility);
                        }
                    } else {
                        visibility = View.GONE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Year
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        visibility = View.VISIBLE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(visibility);
                        }
                    } else {
                        visibility = View.GONE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Shoutcast
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        visibility = View.VISIBLE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(visibility);
                        }
                    } else {
                        visibility = View.GONE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Description
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        visibility = View.VISIBLE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(visibility);

                            // The scroll is posted so it runs after the new text is laid out.
                            // ScrollView.scrollTo clamps to the current content height, so an
                            // earlier call could stop short.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView fv = scrollView;
                                fv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fv.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        visibility = View.GONE;
                        if (headingView != null) {
                            headingView.setVisibility(visibility);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                }
                break;
            case D_GETTING_TRACK_INFO: {
                final AudioItem track = this.pendingTrack;
                if (track != null) {
                    // Live streams: a URL that failed before gets empty stream info at once, and
                    // any other URL is fetched by a StreamInfoTask.
                    if (track.type.isLive()) {
                        if (isNewHtml(track.uri)) {
                            this.pendingTrack = track;
                            // The listener shows the result with no file tags. An error is
                            // followed by onResult, so the dialog still appears.
                            StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                                @Override
                                public void onResult(ShoutcastInfo info) {
                                    trackInfoTask     = null;
                                    showTrackInfo(track, info, null);
                                }

                                @Override
                                public void onError(String uri, int code) {
                                    // The task follows an error with onResult(ShoutcastInfo.empty()).
                                    // An unreachable server (-1) or a bad status page (-3) is kept.
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = uri;
                                    }
                                }
                            });
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{track.uri});
                        } else {
                            showTrackInfo(track, ShoutcastInfo.empty(), null);
                        }
                        break;
                    }
                    // File tracks read tags instead of stream status: assets through a file
                    // descriptor, and everything else by URL.
                    this.pendingTrack = track;
                    TrackInfoCallback callback = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo info) {
                            trackInfoTask     = null;
                            // File tags carry no stream figures: the dialog shows their artist, album and year.
                            showTrackInfo(track, ShoutcastInfo.empty(), info);
                        }
                    };
                    if (track.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String    filePath = track.uri;
                            String    playlistFolder = playlist != null ? playlist.folder : null;
                            // The asset path is prefixed with the playlist folder when one is set.
                            // Example: folder "music" and uri "a.mp3" give "music/a.mp3". A null
                            // or empty folder leaves "a.mp3".
                            String    assetPath = playlistFolder != null && !"".equals(playlistFolder)
                                    ? playlistFolder + "/" + filePath : filePath;
                            // openFd throws IOException for a missing asset, or for one stored
                            // compressed. The catch then shows the info dialog without tags.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask     = null;
                            this.pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(track, ShoutcastInfo.empty(), null);
                                    }
                                });
                            }
                        }
                        break;
                    }
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{track.uri});
                } else {
                    // No track was selected
                    if (handler != null) {
                        // With no track, the progress dialog is replaced by the info dialog
                        // holding whatever fields are already stored. This is posted so it runs
                        // after the current prepare call returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(D_GETTING_TRACK_INFO);
                                showDialog(D_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the sound type stored by requestRingtonePermission, and a grant uses the
     * track index remembered at that time. A denial, or an empty result array, only clears the
     * stored request. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] results) {
        // If request is cancelled, the result array is empty.
        switch (reqCode) {
            case PLAYLIST_MODE_RINGTONE:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PLAYLIST_MODE_NOTIFICATION:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PLAYLIST_MODE_ALARM:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(reqCode, permissions, results);
                break;
        }
        // Reset these values; we're done with them.
        permissionRequestCode = -1;
        permissionTrackIndex  = -1;
    }

    /**
     * For expandable playlists, refreshes ads and acts on the manager's stored status: an expanded
     * list is expanded again, and a saved one is reloaded with a one-day maximum age. Any other
     * status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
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

    /**
     * Marks that a configuration change is keeping state. onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info-flow state and the menu flags under the keys that onCreate reads back.
     * pendingTrack is written only when set, so a restored null means no lookup was in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (this.pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // last stored offset is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", trackTitleText);
    }

    /**
     * Reloads the player type, binds the services and registers the receivers. It then shows
     * whatever state the service holds if already connected, and otherwise the connection callback
     * does so.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        doBinds();

        updatePlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services and unregisters every receiver. It
     * also stops the blink with the time left visible, and stops the progress loop and the
     * spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Disconnect from AudioService and unregister the Broadcast receivers
        if (serviceBound || bindRequested) {
            // unbindService is called whenever bindService was, even if the connection never
            // completed.
            unbindService(audioConnection);
            serviceBound  = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (blinkTask != null) {
            blinkTask.stop();
        }
        if (timeCurrentView != null) {
            timeCurrentView.setVisibility(View.VISIBLE);
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        // The title view and seek bar are forgotten so they are looked up again after a restart,
        // and the title refreshes on the next updatePlaybackUi.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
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
     * Handles the manager's results. A loaded list replaces the activity's list, is synced with
     * the service and saved again. A failed load starts an expansion. An expanded list replaces
     * the list and stops the spinner. An ERROR carrying the status ERROR_EXPANDING also stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Load succeeded.
                boolean serviceAndActivityAreSameList = true;
                // The same-list test runs before the list is replaced, against the old playlist. A
                // service with no list counts as the same list. With no service, or a service on
                // another list, the service is not given the new list afterwards.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    serviceAndActivityAreSameList = false;
                }
                // Repeat is reset to OFF and the current shuffle mode is kept, whatever the file
                // held.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupList();
                    savePlaylist();
                    if (serviceAndActivityAreSameList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // As on connect, a service paused on this list restarts the blinking time
                    // display.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Load failed, so start expansion
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // List has been expanded, so use it here
                boolean serviceAndActivityAreSameList = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    serviceAndActivityAreSameList = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608835509_e28e68e6b1_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupList();
                    if (serviceAndActivityAreSameList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpinner();
                return;
            }
            // Only the ERROR action passes this test, because an ERROR action never equals
            // PLAYLIST_SAVED.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835509_e28e68e6b1.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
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
     * Applies service broadcasts to the controls, but only while the service holds this activity's
     * playlist. State changes update the buttons, blink and progress, then redraw the rows.
     * Position updates move the seek bar and time. Now-playing changes update the title. Errors
     * show their message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another list are dropped, so a different screen's playback never
            // changes these controls.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name, because valueOf throws
                // for null or unknown names.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows pause, stops the blink, resets progress to 0:00 and takes
                    // the new now-playing text.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTask != null && timeCurrentView != null) {
                            blinkTask.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Reset progress bar
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTask != null && timeCurrentView != null) {
                            blinkTask.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Paused shows play and starts the blink, which keeps running until Playing,
                    // Preparing, Stopped or onStop stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    // Stopped resets progress, shows play, and clears the title unless it already
                    // shows the no-track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTask != null && timeCurrentView != null) {
                            blinkTask.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change, so each row's play state follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The seek bar is moved only if one was found. The time text is always updated from
            // the SEEK_POSITION extra, which defaults to 0.
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string. While stopped, any other text blanks
                // the title unless it already reads no-track. Example: stopped with title "Song"
                // shown and new text "Next", the title becomes "".
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                }
                setTrackTitle(title);
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String err = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (err != null) {
                    setTrackTitle(err);
                }
            }
        }
    }

    /**
     * Runs off the main thread over every playlist row. It corrects cache states against the files
     * on disk and the player, and returns whether anything changed. onPostExecute redraws the rows
     * only in that case, and only if the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608835509_e28e68e6b1 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean listChanged = false;
            // Nothing is done without both a playlist and a cache service, and the result is then
            // false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload   = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean serviceIsSameAsActivity = playlist.matches(audioService.getPlaylist());
                    // When the service plays another list, rows are compared against
                    // AudioItem.empty() rather than the service's current item.
                    AudioItem serviceCurrentItem = serviceIsSameAsActivity
                            ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean trackIsPlaying = audioItem.isSameAs(serviceCurrentItem);
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // A flagged entry whose file is gone, or any flagged entry while
                                // caching is off, loses its flag.
                                if (cacheItem.pinned) {
                                    // Downloaded before; does the file still exist?
                                    if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        listChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unflagged DOWNLOADED entry is flagged when its file
                                    // exists and caching is on. Otherwise its state returns to
                                    // NONE. Either way the list counts as changed.
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    listChanged = true;
                                }
                                // The state tested is the one read before the updates above. With
                                // auto-download on, a queued, downloadable, non-live item is
                                // downloaded. A row marked PLAYING or STREAMING that is not the
                                // service's current item is set to STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!serviceIsSameAsActivity || !trackIsPlaying)) {
                                    // Not actually playing any more
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    listChanged = true;
                                }
                            }
                            // The service's current track takes its state from the player:
                            // STREAMING or PLAYING while playing, PAUSED while paused.
                            if (serviceIsSameAsActivity && trackIsPlaying) {
                                // Set the state from the player
                                CacheItem.CacheState playState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        playState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused: the row keeps the state the
                                    // cache service holds.
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    playState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(url, playState);
                                listChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run, and play states are left
                    // as they are.
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // Same file rules as above: a flagged entry with its file present
                                // and caching on is skipped, otherwise it loses its flag.
                                if (cacheItem.pinned) {
                                    // Downloaded before; does the file still exist?
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(url, false);
                                } else {
                                    // Only unflagged DOWNLOADED entries are examined. They are
                                    // flagged when the file exists, and otherwise set back to
                                    // NONE.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                listChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return listChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the rows only for a finished, uncancelled run that changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean listChanged = (Boolean) result;
            if (!isCancelled() && listChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
