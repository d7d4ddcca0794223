/*
 * Shows a radio playlist in a RecyclerView with play, pause and stop controls. Playback runs
 * through a bound AudioService, and downloads are tracked through a bound AudioCacheService.
 * onCreate either builds the playlist from resource arrays or asks the playlist manager service to
 * load or expand it; PlaylistManagerReceiver then takes the result and hands it to the audio
 * service and the adapter. onStart binds both services and registers the local broadcast
 * receivers, and onStop undoes each step, so bindings and receivers exist only between those two
 * calls. Commands go to the audio service as intents, and its broadcasts update the title, time
 * and buttons. Track details come through a progress dialog: preparing it starts a background
 * fetch, and the fetch's callbacks open the info dialog.
 */
package com.solromex.bible.louis.segond1910;

import android.Manifest;
import android.app.AlertDialog;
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
 * Serves as its own click, track-click and track-menu listener, so the PlaylistAdapter rows and
 * the control buttons all call back into this activity.
 */
public class Shoutcastradio_1608837816_8c4d54b414
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Name of the SharedPreferences file behind getPrefs, where setRepeatMode and setShuffleMode
     * persist their mode names.
     */
    static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.AudioActivity";
    /**
     * Bundle keys from here through STATUS_TEXT carry dialog, menu and title state through
     * onSaveInstanceState and back in onCreate. LIST_INDEX is the exception: it lives in the
     * activity's own preferences.
     */
    private static final String SHOW_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String LIST_INDEX = "listIndex";
    private static final String NEED_REFRESH = "NeedRefreshAction";
    private static final String PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Keys in the getPrefs file; each holds the name() of a Playlist enum constant.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    /**
     * Written by saveScroll into getPreferences alongside LIST_INDEX: the playlist's playback
     * state name and its current index. The index can be -1, the value other code here treats as
     * no current track.
     */
    static final String PLAYER_STATE = "playerState";
    static final String CURRENT_TRACK = "currentTrack";
    /**
     * Ids for the managed dialogs. showDialog with GETTING_TRACK_INFO_DIALOG_ID starts the fetch
     * in onPrepareDialog, and the fetch result opens TRACK_INFO_DIALOG_ID.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
    /**
     * File name the playlist manager service is given for the LOAD, SAVE and EXPAND intents here,
     * and also for createLoadIntent.
     */
    private static final String PLAYLIST_FILE_NAME = "Shoutcastradio_1608837816_8c4d54b414_playlist.json";
    /**
     * Name put on each Playlist built by a PlaylistExpander in this class.
     */
    private static final String PLAYLIST_KEY = "Shoutcastradio_1608837816_8c4d54b414/radio_playlist_132";
    private static boolean firstLaunch = true;
    /**
     * Static, so shared by all instances; checkAccess asks it with the argument "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * Stays -1 until onCreate resolves it with ThemeHelper; used to look up the app name for share
     * text.
     */
    int themeId = -1;
    /**
     * Action code (1 ringtone, 2 notification, 3 alarm) and track index, carried across the
     * permission dialogs and the write-settings screen. -1 in both means nothing is pending;
     * dialog cancels, refusals and permission results reset them.
     */
    private int pendingRequestCode = -1;
    private int pendingTrack = -1;
    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Null until showToast first needs it.
     */
    private Toast toast = null;
    /**
     * Tint for the control icons and text, and the accent color derived from it; these are their
     * values until applyTheme recomputes both.
     */
    private int iconColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    /**
     * Background color last applied to the music_controls layout by applyColors.
     */
    private int controlsColor;
    /**
     * Track-info dialog state. trackInfoItem is the item whose details are being fetched, and the
     * strings are what onPrepareDialog shows. All of them are saved in onSaveInstanceState and
     * restored in onCreate, so the dialog survives recreation.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The fetch currently running for trackInfoItem, or null. The progress dialog's cancel
     * listener and onDestroy cancel it, and the result handlers set it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Content view of the track-info dialog, inflated once in onCreateDialog. onPrepareDialog
     * fills it, and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the dialog's ScrollView: 0 for a freshly fetched track, the saved value
     * after recreation.
     */
    int trackInfoScrollY;
    /**
     * Stream URI recorded by StreamInfoCallback.onError, which isNewHtml treats as already tried.
     * volatile makes a write from one thread visible to reads on another.
     */
    volatile String lastHtml;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the broadcast
     * handlers compare it with the no_track string.
     */
    private String statusText;
    /**
     * True when the resource track list must be expanded by the playlist manager service instead
     * of built in place. It decides the load path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * bindRequested is set before bindService, so onStop unbinds even if the connection never
     * arrived; serviceBound is set by the connection callbacks. onStart binds only when both are
     * false.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These gate the context menu entries and their handlers; with these values only the share
     * entry is offered.
     */
    private boolean allowRingtone = false;
    private boolean allowNotification = false;
    private boolean allowAlarm = false;
    private boolean allowShare = true;
    /**
     * Whether the share item appears in the options menu; when false, onCreateOptionsMenu removes
     * it.
     */
    private boolean showShare = true;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 for none. Whichever of
     * onServiceConnected or refreshAdapter first sees both a playlist and the service consumes it
     * and resets it to -1. autoPlayFirst asks for track 0 the same way.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayFirst;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    /**
     * Visibility the next blink tick applies to timeView; it flips on each tick.
     */
    private boolean blinkOn = false;
    /**
     * Bound to the looper of the thread that creates the activity; fetch callbacks post their
     * dialog work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate, -1 until then.
     */
    private int rotation = -1;
    /**
     * Set from the binder on connection and cleared in onDestroy. While it is null no playback
     * commands can be sent, and most methods check for that first.
     */
    private AudioService audioService;
    /**
     * Connection to AudioService. On connect it refreshes the controls and reconciles the
     * service's playlist with this activity's, then runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder holds the service through serviceRef; the null checks below cover a
            // missing reference.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Update user interface.
            updateUi();

            // A paused track of this playlist makes the time text blink, as the Paused broadcast
            // does.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // If the service already holds a non-empty playlist matching ours, the activity adopts
            // the service's instance, so both share one current index and state. A non-empty but
            // different service playlist is left alone. An empty or missing one is replaced by
            // ours.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // 3 is the player type this class gives the service each time it assigns a
                        // playlist; auto-play on the service is switched off alongside.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Plays the requested track only when the service is stopped, or paused on another
                // playlist, so playback already under way is not interrupted. Example:
                // autoPlayTrack is 2 while the service plays this playlist. Neither condition
                // holds, nothing starts, and autoPlayTrack still drops to -1.
                if (autoPlayTrack >= 0) {
                    boolean matches = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps the old reference until onDestroy or the
            // next connection.
            serviceBound = false;
        }
    };
    private AudioServiceReceiver audioReceiver;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private CacheSession cacheSession;
    private CacheSyncTask cacheSyncTask;
    private TextView titleView;
    private TextView timeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    /**
     * Each tick toggles timeView between visible and invisible; stopBlinking stops the timer and
     * forces it visible again. Nothing happens while timeView is null.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeView != null) {
                timeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Polls the service position once a second while it plays. It reposts itself on the seek bar
     * or, without one, on the time view.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // getPosition gives -1 when there is no position; the bar then receives -1 and
                    // the time reads 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }

                    // Reposting only while playing means a pause or stop ends the chain after one
                    // more run; updateUi restarts it.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Brings the title, time and buttons in line with the service, but only when the service is
     * playing this playlist; otherwise the views stay as they are.
     */
    private void updateUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is refetched only when titleView is null, which playTrack and onStop
                // cause by dropping the reference; setTrackTitle then finds the view again.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");

                if (audioService.isPlaying() && timeView != null) {
                    // Removing before posting keeps a single polling chain on the time view when
                    // updateUi runs repeatedly.
                    timeView.removeCallbacks(progressRunnable);
                    timeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }
    /**
     * Connection to AudioCacheService. On connect it selects the shared cache file, folds the
     * per-activity cache file into it, then starts a cache sync. On disconnect it drops the flag
     * and the session.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837816_8c4d54b414_cache.dat");
            // The sync does its cache work only when audioCacheService is set, so it runs here,
            // after the assignment.
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    // Listener to know when the set ringtone action is finished
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it together with
     * playlistExpandable.
     */
    private boolean refreshAction;
    /**
     * The refresh menu item, whose expanded action view serves as the progress indicator. It is
     * null before the menu exists or when the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a startProgress call made before refreshItem existed; onCreateOptionsMenu replays
     * it, and stopProgress clears it.
     */
    private boolean progressWhenReady;
    /**
     * True while the track-info dialog is meant to be showing; cleared by its OK button and by
     * cancel.
     */
    boolean showingTrackInfo;

    /**
     * Asks the playlist manager service to write the current playlist to PLAYLIST_FILE_NAME. The
     * playlist goes through the manager's static setter rather than the intent, and it is set
     * before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Create string describing a track - artist, album, description (if any).
     * @return the string
     */
    private String describeTrack(AudioItem item) {
        String itemTitle = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Example: title Song, no album, artist Choir and year 1910 give Song (Choir,
                // 1910); adding album Live gives Song (Live, Choir, 1910). With none of the three,
                // the title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                itemTitle = title;
                // Remote items also get their URI appended after a space, for example Song (Choir)
                // followed by the URI.
                if (item.isRemote()) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += item.uri;
                }
            } else {
                // Without a title the URI alone is used, with no album, artist or year part and no
                // remote suffix.
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    itemTitle = item.uri;
                }
            }
        }
        // An empty description stays empty instead of becoming the listening_to string with
        // nothing in it; callers fall back to the app name in that case.
        String description = itemTitle.length() > 0 ? getString(R.string.listening_to, itemTitle) : "";
        return description;
    }

    /**
     * Asks the playlist manager service to load the saved playlist, passing maxAge in
     * milliseconds; 24 * 60 * 60 * 1000 is one day, 86,400,000. The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Receives the audio service's local broadcasts. Each one is dropped unless the service is
     * playing this activity's playlist, so another playlist's playback does not change these
     * controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be the exact name of a PlaybackState constant.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new now-playing text and the pause button, stops any
                    // blinking, and resets the bar and time to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayButtons(false);
                        stopBlinking();
                        // After a stop the title is blanked, unless it already shows the no_track
                        // text, which is left in place.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Playing:
                        updateUi();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    // Paused keeps the position and starts blinking the time instead of resetting
                    // it.
                    case Paused:
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, so the list reflects the new state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches show the broadcast position as text; only the first also moves the
                // bar. A missing extra counts as 0.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A non-empty one arriving while the service is
                // stopped becomes a blank title, unless the title already reads no_track.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if ((audioService != null)
                        && (audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (statusText != null)
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Receives the result of setting a ringtone; the result is not acted upon.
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
     * Receives the playlist manager service's broadcasts. Loaded and expanded playlists are picked
     * up from the manager's static current playlist, not from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old playlist before it is replaced. It is true when the
                // service has no playlist or one matching the old one; in that case the service
                // gets the new object below.
                boolean mustReassign = ((audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().matches(playlist)));
                // Repeat starts OFF on every load. Shuffle is read before the assignment below, so
                // it carries over from the old playlist or the service.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist tempPlaylist = Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.getCurrentPlaylist();

                if (tempPlaylist != null) {
                    playlist = tempPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // setServicePlaylist can copy the service's current index into the new
                    // playlist before the adapter redraws, so the playing row stays marked.
                    setServicePlaylist(playlist);

                    refreshAdapter();

                    // A loaded playlist is written back at once. The expanded branch below does
                    // not save, since expandPlaylist already asks the service to save after
                    // expanding.
                    savePlaylist();
                    if (mustReassign) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so the track list is expanded from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean mustReassign = ((audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist tempPlaylist = Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.getCurrentPlaylist();

                if (tempPlaylist != null) {
                    playlist = tempPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setServicePlaylist(playlist);

                    refreshAdapter();

                    if (mustReassign) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Ends the refresh spinner started by expandPlaylist, whether or not a playlist
                // was available.
                stopProgress();
            } else if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This local shadows the statusText field. valueOf needs the extra to name a
                // PlaylistStatus constant; only ERROR_EXPANDING has an effect, stopping the
                // spinner.
                String statusText = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Task that syncs the playlist with the cache.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608837816_8c4d54b414 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean updated = false;
            // Without a bound cache service nothing is checked, and the result is false.
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    // When the service is on another playlist, playingItem is an empty item, so no
                    // track here counts as the playing one.
                    boolean playingCurrentPlaylist = currentPlaylist.matches(audioService.getPlaylist());
                    AudioItem playingItem = playingCurrentPlaylist ?
                            audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = currentPlaylist.size();

                    // The loop stops early once the task is cancelled, as syncCache and onStop do.
                    for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String sourceUri = trackItem.uri;
                            boolean isPlayingItem = trackItem.isSameAs(playingItem);
                            if (activity.audioCacheService.isDownloaded(sourceUri)) {
                                CacheItem item = activity.audioCacheService.getItem(sourceUri);
                                // Pinned entries are unpinned when caching is off or their file is
                                // gone. An unpinned DOWNLOADED entry is pinned if its file exists
                                // and reset to NONE otherwise.
                                if (item.pinned) {
                                    if (!(cacheEnabled && activity.hasCachedFile(item.fileName))) {
                                        activity.audioCacheService.setItemFlag(sourceUri, false);
                                        updated = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // check if file is still in cache
                                    if (cacheEnabled && activity.hasCachedFile(item.fileName)) {
                                        activity.audioCacheService.setItemFlag(sourceUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = item.state;
                                // With auto-download on, a queued entry starts downloading, but
                                // only for downloadable, non-live tracks. A PLAYING or STREAMING
                                // entry that is not the track the service is playing from this
                                // list drops to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLive()) {
                                        activity.audioCacheService.download(trackItem.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) ||
                                        (state == CacheItem.CacheState.STREAMING)) &&
                                        (!playingCurrentPlaylist || !isPlayingItem)) {
                                    activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                            // The track the service is playing from this list gets STREAMING or
                            // PLAYING while playing, and PAUSED while paused. In any other service
                            // state its entry is left unchanged.
                            if (playingCurrentPlaylist && isPlayingItem) {
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (audioService.isPaused()) {
                                    newState = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }
                                activity.audioCacheService.setItemStatus(sourceUri, newState);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the pinned and DOWNLOADED reconciliation
                    // runs. The continue statements skip tracks that need no change, so updated
                    // stays false for them.
                    int trackCount = currentPlaylist.size();
                    for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String sourceUri = trackItem.uri;
                            if (activity.audioCacheService.isDownloaded(sourceUri)) {
                                CacheItem item = activity.audioCacheService.getItem(sourceUri);
                                if (item.pinned) {
                                    if (cacheEnabled && activity.hasCachedFile(item.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(sourceUri, false);
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // check if file is still in cache
                                    if (cacheEnabled && activity.hasCachedFile(item.fileName)) {
                                        activity.audioCacheService.setItemFlag(sourceUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else if (currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updated;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The rows are redrawn only when an entry changed and the task was not cancelled, and
            // only while the list view exists.
            Boolean updated = (Boolean) result;
            if (!isCancelled() && updated && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty name, and an existing file at the path the
     * service maps the name to.
     */
    private boolean hasCachedFile(String fileName) {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Start the expand playlist service to expand the list of
     * static tracks.
     */
    private void expandPlaylist() {
        // The new playlist is built from the expander with no tracks added and handed over through
        // the manager's static setter. The track arrays travel as resource ids, and the service is
        // told to save once expanded. The spinner runs until PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status stops it.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = PLAYLIST_KEY;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Playlist newPlaylist = expander.build();
        Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608837816_8c4d54b414_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608837816_8c4d54b414_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608837816_8c4d54b414_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608837816_8c4d54b414_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    private void resetProgress() {
        // The seek bar is looked up again because onStop drops the reference.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopBlinking() {
        // Does nothing while timeView has not been looked up, so the timer keeps running in that
        // case.
        if (blinkTimer != null && timeView != null) {
            blinkTimer.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // Only one sync runs at a time: the previous task is cancelled, and its loop and
            // onPostExecute both check isCancelled.
            cacheSyncTask.cancel(true);
        }
        // An AsyncTask runs only once, so each sync needs a new instance.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the current playlist. It then
     * restores the scroll, starts a cache sync and runs any pending auto-play. Without the list
     * view it does nothing.
     */
    private void refreshAdapter() {
        if (recycler == null) {
            return;
        }
        if (recycler.getAdapter() == null) {
            int rowResId = R.layout.audio_list_row_shoutcastradio_1608837816_8c4d54b414;
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, rowResId);
            recycler.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScroll();
        syncCache();
        if (playlist != null && audioService != null) {
            // Same rule as in onServiceConnected: the requested track plays only if the service is
            // stopped or paused on another playlist, and the request is cleared either way.
            // Without autoPlayFirst the method returns here.
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    return;
                }
                boolean matches = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Request write Settings permission as a separate step, then if it is granted request
     * write sound permission, and then finally set audio file as sound or ringtone (or alarm).
     *
     * @param requestCode request code for requesting write external storage permission
     * @param track track index of track to set as sound
     */
    private void requestWriteSettings(final int requestCode, int track) {
        // Stored before the dialog, so the result in onActivityResult can continue the same
        // request.
        pendingRequestCode = requestCode;
        pendingTrack = track;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        // Request code 50 is the one onActivityResult checks before resuming with
                        // requestSoundPermission.
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrack = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrack = -1;
            }
        };
        showPermissionDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Mode-private preferences file named PREFS_NAME, distinct from getPreferences, which
     * saveScroll and restoreScroll use.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Shuffle mode comes from this playlist first, then from the service, else SEQUENTIAL.
     * Example: no playlist yet and a service in SHUFFLE gives SHUFFLE.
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
     * Scrolls to the first-visible index saved by saveScroll, or to row 0 when none was saved.
     */
    private void restoreScroll() {
        int index = 0;

        SharedPreferences data = getPreferences(MODE_PRIVATE);

        if (data != null) {
            index = data.getInt(LIST_INDEX, 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveScroll() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list; it is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences data = getPreferences(MODE_PRIVATE);

            if (data != null) {
                SharedPreferences.Editor dataView = data.edit();

                if (dataView != null) {
                    dataView.putInt(LIST_INDEX, index);
                    // With a playlist, its playback state name and current index are saved too.
                    if (playlist != null) {
                        dataView.putString(PLAYER_STATE, playlist.playbackState.name());
                        dataView.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are stored before this method
                    // returns.
                    dataView.commit();
                }
            }
        }
    }

    /**
     * True when the service is known and holds a playlist that matches this activity's; false if
     * either is missing.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Hands playlist to the service, first carrying over the service's current track. If the
     * service holds a different playlist that does not match, the method returns without touching
     * the service.
     */
    private void setServicePlaylist(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();

                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service playlist's index is kept if it points at the item the service is
                    // actually playing. Otherwise the playing item is looked up in the new
                    // playlist, first as an item and then by URI. Example: service index 4 names a
                    // different item, and the playing item sits at 6 in the new list, so the new
                    // index is 6.
                    int updatedIndex = servicePlaylist.getCurrentIndex();
                    if ((updatedIndex == -1) ||
                            !AudioItem.areSame(servicePlaylist.getItem(updatedIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            updatedIndex = playlist.indexOf(audioItem);
                            if (updatedIndex == -1) {
                                updatedIndex = playlist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            updatedIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // as it was.
                    if (playlist.isValidIndex(updatedIndex)) {
                        playlist.setCurrentIndex(updatedIndex);
                    }
                }
                // The service's playback state is copied whenever the service had a playlist,
                // equal or not.
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    private boolean canWriteSettings() {
        boolean canWrite;

        // Below VERSION_CODES.M the runtime check does not exist, so writing settings is treated
        // as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    private boolean hasPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no
        // phone.
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expanding the refresh item's action view acts as the busy indicator; before the menu exists,
     * the request is kept in progressWhenReady.
     */
    public void startProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    public void stopProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    private boolean isNewHtml(String uri) {
        // True for a non-null URI different from lastHtml. A URI recorded by
        // StreamInfoCallback.onError returns false, so its stream details are not fetched again.
        return (uri != null) && !uri.equals(lastHtml);
    }

    @Override
    public final void onTrackClick(int itemId) {
        // Negative ids from the adapter are ignored; any other id starts that track.
        if (itemId < 0) {
            return;
        }
        playTrack(itemId);
        eventName();
        getString(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);
    }

    /**
     * With storage permission already granted, action codes 1, 2 and 3 set the track as ringtone,
     * notification and alarm sound at once, then clear the pending request. Otherwise the
     * permission is requested with the same code, after an explanation dialog when the system asks
     * for one, and onRequestPermissionsResult finishes the job.
     */
    private void requestSoundPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrack = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldShow) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses pendingRequestCode, not requestCode, because this runs
                                // later from the dialog; it was set at the top of the method.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608837816_8c4d54b414.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrack = -1;
                    }
                };
                showPermissionDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {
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
            pendingRequestCode = -1;
            pendingTrack = -1;
        }
    }

    private void showToast(String toastText) {
        // reuse one toast so the message is updated
        if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(Shoutcastradio_1608837816_8c4d54b414.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private void applyTheme(int color) {
        // With color -1 the tint is the toolbar theme's primary color; if the theme attribute is
        // missing, iconColor keeps its previous value. The accent is derived from the tint when
        // the theme exists. Play, pause, stop, title and time are then tinted, each only if
        // present in the layout.
        if (color == -1) {
            int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attr != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, attr));
                iconColor = color;
            }
        } else {
            iconColor = color;
        }
        accentColor = iconColor;
        int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (attr != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attr), iconColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(iconColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(iconColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls' background as it is. The foreground goes to
        // applyTheme, where -1 also means take the color from the theme.
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsColor);
            }
        }
        applyTheme(foregroundColor);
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
        return getString(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        // Access is decided by the shared checker with the argument "none".
        return accessChecker.isAllowed(this, "none");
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
    protected void onRestart() {
        super.onRestart();
        // Coming back to an expandable playlist refreshes ads and reconciles with the manager.
        // Status EXPANDED triggers a fresh expansion, SAVED reloads with a one-day maximum age,
        // and any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    private void showTrackInfo(AudioItem trackItem, final ShoutcastInfo shoutcastInfo) {
        // The fetch is over, so the task and item are released before the UI work is posted.
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            final AudioItem item = trackItem;
            // Posted through the handler, so the dialog changes run on the handler's thread; the
            // progress dialog is removed before the info dialog is shown.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    String newLine = System.getProperty("line.separator");
                    String shoutcastText = "";
                    if ((shoutcastInfo != null) && (shoutcastInfo != ShoutcastInfo.empty())) {
                        // With a song title the title becomes title, blank line, song title.
                        // Without one it is the track title alone.
                        trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ?
                                item.title + newLine + newLine + shoutcastInfo.getSongTitle() :
                                item.title;
                        // Five lines: online when status is non-zero, else offline; current and
                        // unique listeners; peak; maximum; bitrate.
                        shoutcastText = getString((shoutcastInfo.status != 0) ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                getString(R.string.metadata_current_listeners,
                                        shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newLine +
                                getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newLine +
                                getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newLine +
                                getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Stream details carry no artist, album or year, so onPrepareDialog hides
                    // those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new track opens the dialog scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and this playlist and stores its name under REPEAT_MODE_KEY.
     * It shows statusText as a toast when non-empty; the options menu passes null to skip the
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences data = getPrefs();
        if (data != null) {
            SharedPreferences.Editor dataView = data.edit();

            if (dataView != null) {
                dataView.putString(REPEAT_MODE_KEY, repeatMode.name());
                dataView.commit();
            }
        }

        if ((statusText != null) && (statusText.length() > 0)) {
            showToast(statusText);
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument; back or
        // an outside touch goes to cancelListener.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Sets the mode on this playlist and, separately, on the service's playlist, which may be a
     * different object. It then persists the name under PLAYLIST_MODE_KEY and toasts as
     * setRepeatMode does.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences data = getPrefs();
        if (data != null) {
            SharedPreferences.Editor dataView = data.edit();

            if (dataView != null) {
                dataView.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
                dataView.commit();
            }
        }
        if ((statusText != null) && (statusText.length() > 0)) {
            showToast(statusText);
        }
    }

    private void updatePlayButtons(boolean playing) {
        // Exactly one of play and pause is visible: pause only while playing this activity's
        // playlist. Buttons are looked up lazily and skipped if absent.
        boolean showPause = playing && isPlayingThisPlaylist();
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

    /**
     * Context items use the group id as the action code and the item id as the track index, as
     * onCreateTrackContextMenu adds them. Codes 1 to 4 and 6 come from that menu. Codes 11 to 19 are
     * handled here, and any other code goes to the superclass. An item id of -1 goes to the
     * superclass unchanged.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int track = item.getItemId();

        if (track == -1) {
            return super.onContextItemSelected(item);
        }
        int requestCode = item.getGroupId();
        switch (requestCode) {
            case 1:
                // Ringtone, notification and alarm all run the same chain. Without write-settings
                // permission the settings screen comes first; otherwise the flow goes straight to
                // the storage permission step.
                if (allowRingtone) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, track);
                    } else {
                        requestWriteSettings(1, track);
                    }
                }
                break;
            case 2:
                if (allowNotification) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, track);
                    } else {
                        requestWriteSettings(2, track);
                    }
                }
                break;
            case 3:
                if (allowAlarm) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, track);
                    } else {
                        requestWriteSettings(3, track);
                    }
                }
                break;
            case 4:
                if (allowShare) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(track);
                        if (audioItem != null) {
                            // describeTrack gives an empty text for an item with neither title nor
                            // URI; the share then names the app instead.
                            String itemTitle = describeTrack(audioItem);
                            if (itemTitle.length() == 0) {
                                itemTitle = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, itemTitle);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            case 6:
                // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(track);
                    if (audioItem != null) {
                        // onPrepareDialog for this id reads trackInfoItem and starts the fetch, so
                        // the item must be set before showDialog.
                        trackInfoItem = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;
            default:
                switch (requestCode) {
                    case 14:
                    case 15:
                        // play item
                        playTrack(track);
                        eventName();
                        getString(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);
                        break;
                    case 11:
                        // download the item, then play it
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(track);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                // Download-then-play: the play intent for this track becomes a
                                // PendingIntent that the cache service receives with the download.
                                // Each PendingIntent gets its own code from RequestCodes.next(),
                                // and a second one, for the manager's load action, rides along as
                                // an extra.
                                int playRequestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String title = audioItem.title;
                                Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                        null, this, AudioService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", track);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                                if (currentPlaylist != null) {
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.getActionPrefix());
                                if ((title != null) && !title.isEmpty()) {
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                                }
                                Intent loadIntent = Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.createLoadIntent(this,
                                        PLAYLIST_FILE_NAME);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent pending = PendingIntent.getService(this, playRequestCode, intent, 0);
                                // With a bound cache service the download is queued directly;
                                // otherwise a DOWNLOAD intent carries the same PendingIntent with
                                // AUTOPLAY set.
                                if (pending != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(audioItem.uri, false, true, pending);
                                    } else {
                                        Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pending);
                                        startService(downloadIntent);
                                    }
                                    eventName();
                                    getString(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        // download item
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(track);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                // Without a bound cache service the download goes through an
                                // intent with AUTOPLAY false; with one, the direct call is used.
                                if (audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    audioCacheService.download(audioItem.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs a bound cache service; without one the request is
                        // ignored.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(track);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    case 16:
                        // pause item if it is the current one
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(track)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        // stop item if it is the current one
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(track)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 18:
                        // reset autocache
                        if (audioService != null && playlist != null) {
                            boolean update = false;
                            if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(track)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(track), 0);
                                }
                                update = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(track), 0);
                                update = true;
                            }
                            if (update) {
                                RecyclerView.Adapter adapter = recycler.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        // delete file
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(track);
                            if (audioItem != null) {
                                // Same pattern as downloading: a DELETE intent when the cache
                                // service is not bound, a direct call when it is.
                                if (audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    startService(deleteIntent);
                                } else {
                                    audioCacheService.deleteCachedFile(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        // Group ids outside the handled codes go to the superclass; handled ones
                        // return true below.
                        return super.onContextItemSelected(item);
                }
        }
        return true;
    }

    private void setTrackTitle(String title) {
        // Recorded before the lookup, so broadcasts compare against the intended text even when
        // the view is missing.
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setTimeText(String time) {
        // The view is looked up lazily and skipped if the layout lacks it.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }

        if (timeView != null) {
            timeView.setText(time);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Play hands this playlist to the service and starts at its current index, or at 0
                // when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    eventName();
                    getString(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service when it is on this playlist. Otherwise only the
                // local current index moves and the rows are redrawn, with no playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from getShuffleMode,
                // with a toast naming the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it
                // starts from OFF and goes to ONE_TRACK.
                Playlist.RepeatMode repeat = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is pinned to the action bar with its icon; when sharing is off it is
        // removed.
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

        // refreshItem is kept only when a refresh action exists, and a spinner requested before
        // the menu existed starts now.
        if (refreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class's createOptionsMenu produces the return value.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.shuffle_mode_off) {
            // The shuffle items leave handled false, so the superclass also receives them; the
            // repeat items count as handled only with a playlist.
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, null);
        } else if (id == R.id.shuffle_mode_on) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(shuffleMode, null);
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.share) {
            // Share text is the service's now-playing text wrapped in listening_to, unless that
            // text is empty or no_track, plus the URI for a remote item. Without a service track
            // it is the description of this playlist's current item, and failing both it names the
            // app.
            String itemTitle = "";
            if (audioService != null && audioService.hasTrack()) {
                String trackTitle = audioService.getNowPlayingText();
                if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                    itemTitle = getString(R.string.listening_to, trackTitle);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if ((audioItem != null) && audioItem.isRemote()) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                itemTitle = describeTrack(playlist.getCurrentItem());
            }
            if (itemTitle.length() == 0) {
                itemTitle = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, itemTitle);

            startActivity(intent);
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll is saved before expanding, so refreshAdapter can restore it once the new
            // list arrives.
            saveScroll();
            expandPlaylist();
            eventName();
            getString(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);

            handled = true;
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    private void playTrack(int track) {
        // Marks track as current. If the adapter has that row and the service is known, it then
        // hands over the playlist and sends PLAY with the index; otherwise only the index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem audioItem = (adapter != null) ? adapter.getItem(track) : null;
        if (audioItem != null && audioService != null) {
            // navigate to new track
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", track);
            startService(playIntent);

            // clear title until we get updated
            titleView = null;

            // When not yet bound, a bind with the same intent follows, and the UI catches up in
            // onServiceConnected instead of here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateUi();
        }
    }

    private void setAsSound(final int track, int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, valid index with an
        // item, not a live stream, and a phone when the type is ringtone. Each failure shows a
        // toast; success hands the item, the playlist folder and the type to SetRingtoneService.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(track) ? playlist.getItem(track) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // a ringtone needs a phone
                    if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
                    ringtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(ringtoneIntent);

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundLabel(int type) {
        int labelResId;
        // Maps TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to label strings; any other type
        // throws IllegalArgumentException.
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    labelResId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    labelResId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            labelResId = R.string.alarm_sound;
        }
        return getString(labelResId);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int track) {
        // The group id is the action code and the item id the track index, as
        // onContextItemSelected expects. An invalid index leaves the menu empty. Track info is
        // offered only when the item exists, and the ringtone entry also needs a phone.
        if ((playlist != null) && playlist.isValidIndex(track)) {
            AudioItem audioItem = playlist.getItem(track);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, track, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasPhone()) {
                menu.add(1, track, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(2, track, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(3, track, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, track, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll and playlist position are saved on every pause.
        saveScroll();

        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving it.
        if (playlistExpandable && !Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // The sync task holds the activity, so it is cancelled and dropped here.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        stopBlinking();
        if (timeView != null) {
            timeView.removeCallbacks(progressRunnable);
        }
        // A bind that was requested but not yet connected is unbound too, which is why
        // bindRequested counts here.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        // Each receiver is unregistered and nulled, so onStart registers a fresh one.
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // View references are dropped, so the next setTrackTitle and resetProgress look them up
        // again; updateUi also refetches the title while titleView is null.
        titleView = null;

        seekBar = null;

        stopProgress();
    }

    @Override
    public void onStart() {
        // Binds the audio service with its START action and player type 3, binds the cache
        // service, registers the three local receivers, then refreshes the controls. Each step is
        // skipped if already done, so a repeated call does not double-register.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            // bindService's boolean result becomes cacheBound directly, so a failed bind leaves it
            // false and onStop will not unbind.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837816_8c4d54b414.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        // The item is saved only while a fetch is pending; a non-null item on restore counts as
        // pending track info.
        if (trackInfoItem != null) {
            saveInstanceState.putParcelable(TRACK_INFO, trackInfoItem);
        }
        saveInstanceState.putString(LAST_BAD7_HTML, lastHtml);

        saveInstanceState.putBoolean(SHOW_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll is read from the live view only while the dialog shows; otherwise
        // the bundle has no scroll key and onCreate uses 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                saveInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        saveInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        saveInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        saveInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        saveInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        saveInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        saveInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        saveInstanceState.putBoolean(PROGRESS_WHEN_READY, progressWhenReady);
        saveInstanceState.putBoolean(NEED_REFRESH, refreshAction);
        saveInstanceState.putBoolean(EXPANDABLE, playlistExpandable);

        saveInstanceState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the coming recreation as a configuration change; onPause clears the flag.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1, 2 and 3 finish the sound setting with pendingTrack once granted; other codes go
        // to the superclass. The pending request is cleared afterward in every case.
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrack = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608837816_8c4d54b414_activity_title);

        // The controls are inflated into the ViewStub; if inflation yields nothing, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the ids from their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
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

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize lets the list skip a relayout when only its contents change.
        recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        // true when track info was showing or being fetched before the restart
        boolean trackInfoPending;
        // Restores the track-info dialog state, the title text, the spinner request and the
        // refresh and expandable flags saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(SHOW_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO);
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(PROGRESS_WHEN_READY);
            refreshAction = savedInstanceState.getBoolean(NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // Auto-play comes from the launch intent only on a fresh start, not on recreation.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // If the manager is not already loading, an expandable list is loaded from its saved file
        // with a one-day maximum age, or 0 when track info was showing or pending. A fixed list is
        // built here from the four resource arrays and shown at once. While the manager is
        // loading, only the flags and the spinner are set, and the broadcast brings the list.
        if (!Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608837816_8c4d54b414_track_types, R.array.Shoutcastradio_1608837816_8c4d54b414_track_files);
            if (playlistExpandable) {
                refreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = PLAYLIST_KEY;
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608837816_8c4d54b414_track_files, R.array.Shoutcastradio_1608837816_8c4d54b414_track_titles,
                        R.array.Shoutcastradio_1608837816_8c4d54b414_track_descriptions, R.array.Shoutcastradio_1608837816_8c4d54b414_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                this.playlist = expander.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                refreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608837816_8c4d54b414_track_types, R.array.Shoutcastradio_1608837816_8c4d54b414_track_files);
            }

            if (Shoutcastradio_1608837816_8c4d54b414_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Volume keys then control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 lets applyTheme take the tint from the toolbar theme.
        applyTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case TRACK_INFO_DIALOG_ID: {
                // The info dialog's view is inflated here once and reused by onPrepareDialog each
                // time the dialog is shown.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel mark the dialog as closed, so
                                // onSaveInstanceState will not bring it back.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG_ID: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops a running fetch, forgets its item and removes the
                        // dialog, so the next request builds it anew; with no task running, the
                        // cancel only closes it.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG_ID: {
                // Each section (artist, album, year, stream details, description) shows only for
                // non-empty text; empty or null text hides its heading, line and text. A missing
                // title falls back to track_has_no_title.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        String trackText = (trackInfoTitle != null) &&
                                (trackInfoTitle.length() > 0) ?
                                trackInfoTitle : getString(R.string.track_has_no_title);
                        title.setText(trackText);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll applies after the new text is laid out,
                                // restoring trackInfoScrollY; only the description branch does
                                // this.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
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
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case GETTING_TRACK_INFO_DIALOG_ID: {
                // Runs each time the progress dialog is shown and picks the fetch by item kind:
                // live stream, bundled asset or remote file.
                final AudioItem trackItem = trackInfoItem;
                if (trackItem != null) {
                    if (trackItem.type.isLive()) {
                        // A live stream whose URI equals lastHtml skips the network and shows the
                        // info dialog with empty stream details.
                        if (isNewHtml(trackItem.uri)) {
                            trackInfoItem = trackItem;
                            StreamInfoCallback callback = new StreamInfoCallback(trackItem);
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(trackItem, ShoutcastInfo.empty());
                        }
                    } else {
                        trackInfoItem = trackItem;
                        TrackInfoCallback callback = new TrackInfoCallback(trackItem);
                        if (trackItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String sourceUri = trackItem.uri;
                                String folderName = (playlist != null) ? playlist.folder : null;
                                // Assets sit under the playlist's folder when one is set: folder
                                // audio and URI a.mp3 open audio/a.mp3. A null or empty folder
                                // opens the URI as is.
                                String fullUri = (folderName != null) && !"".equals(folderName) ?
                                        folderName + "/" + sourceUri : sourceUri;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(fullUri)});
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the fetch and swaps the
                                // progress dialog for an error naming the URI.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Shoutcastradio_1608837816_8c4d54b414.this);
                                            builder = builder.setTitle(R.string.error_getting_track_info_title);
                                            AlertDialog alert = builder.create();
                                            String msg = getString(R.string.audio_file_error, trackItem.uri);
                                            alert.setMessage(msg);
                                            alert.show();
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // With no item to describe, the error replaces the progress dialog.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Shoutcastradio_1608837816_8c4d54b414.this);
                                builder = builder.setTitle(R.string.error_getting_track_info_title);
                                AlertDialog alert = builder.create();
                                String msg = getString(R.string.error_creating_audio_item);
                                alert.setMessage(msg);
                                alert.show();
                                removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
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

    @Override
    public void onDestroy() {
        // A fetch still running is cancelled, so its callback does not show dialogs after the
        // activity is gone.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    private static String eventName() {
        // Returns radio_event.
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen: if the permission is now granted and a request
        // is pending, the storage step follows; otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrack != -1)) {
                    requestSoundPermission(pendingRequestCode, pendingTrack);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives stream details for a live item and passes them to showTrackInfo with the item the
     * callback was created for.
     */
    protected class StreamInfoCallback
            implements StreamInfoTask.ResultListener {
        AudioItem trackItem;

        StreamInfoCallback(AudioItem trackItem) {
            this.trackItem = trackItem;
        }

        public final void onResult(ShoutcastInfo shoutcastInfo) {
            showTrackInfo(trackItem, shoutcastInfo);
        }

        /**
         * The task follows an error with onResult(ShoutcastInfo.empty()). An unreachable server
         * (-1) or a bad status page (-3) is not asked again.
         */
        public final void onError(String uri, int code) {
            if ((code == -3) || (code == -1)) {
                lastHtml = uri;
            }
        }
    }

    /**
     * Receives file tags for a non-live item. A null result shows an error naming the URI.
     * Otherwise null fields become empty strings, and the info dialog opens with the item's own
     * description and no stream section.
     */
    protected class TrackInfoCallback
            implements com.solromex.bible.louis.segond1910.TrackInfoCallback {
        AudioItem trackItem;

        TrackInfoCallback(AudioItem trackItem) {
            this.trackItem = trackItem;
        }

        public final void onTrackInfo(TrackInfo trackItemDetail) {
            // The fetch is over, so the task and item are released before any UI work is posted.
            trackInfoTask = null;
            trackInfoItem = null;

            if (trackItemDetail == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Shoutcastradio_1608837816_8c4d54b414.this);
                            builder = builder.setTitle(R.string.error_getting_track_info_title);
                            AlertDialog alert = builder.create();
                            String msg = getString(R.string.audio_track_detail_error, trackItem.uri);
                            alert.setMessage(msg);
                            alert.show();
                        }
                    });
                }
            } else {
                final String title = (trackItemDetail.title != null) ? trackItemDetail.title : "";
                final String artist = (trackItemDetail.artist != null) ? trackItemDetail.artist : "";
                final String album = (trackItemDetail.album != null) ? trackItemDetail.album : "";
                final String year = (trackItemDetail.year != null) ? trackItemDetail.year : "";
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                            trackInfoTitle = title;
                            trackInfoArtist = artist;
                            trackInfoAlbum = album;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = trackItem.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(TRACK_INFO_DIALOG_ID);
                        }
                    });
                }
            }
        }
    }
}
